/*
 * Shows the app store's download tasks as a list with two sections, in-progress and download
 * record, and links scrolling to the host's header. Each refresh pulls tasks from
 * DownloadProcessUtil and asks UtilTools for each app's status. It then sorts each group newest
 * first and rebuilds the shared mDataList as header rows (types 0 and 1) followed by task rows
 * (type 2). The adapter reads that same list, and a DataSetObserver toggles the no-task prompt.
 * Broadcasts for package changes, silent installs and new download tasks trigger redraws or full
 * refreshes. Scroll deltas are summed to tell the host activity, through
 * FragmentManageDownloadInterface, when to show or hide its header.
 */
package com.zalmevik.hiphone.base.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.adapter.FragmentManageDownloadListAdapter;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.util.Const;
import com.zalmevik.hiphone.base.util.DownloadProcessUtil;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FragmentManageDownload extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Host activity cast in onAttach; it receives show/hide header requests.
     */
    private FragmentManageDownloadInterface fragmentManageDownloadInterface;

    /**
     * Rows rendered by the adapter, which is built on this same list object; refreshData clears
     * and refills it in place, so the adapter never needs a new list.
     */
    private final List<FragmentManageDownloadListAdapter.ManageDownloadItemData> mDataList = Collections.synchronizedList(new ArrayList<FragmentManageDownloadListAdapter.ManageDownloadItemData>());

    private FragmentManageDownloadListAdapter mFragmentManageDownloadListAdapter;

    /**
     * Bound to the main looper so posted work runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private RelativeLayout mTvNoTaskPrompt;

    private ListView mListView;

    private TextView mNoDataTv;

    /**
     * Pixel threshold the accumulated scroll must exceed before the header is toggled; it is set
     * in onActivityCreated.
     */
    private int mMiniY;

    /**
     * Running scroll total in the current direction, reset when direction flips or after a toggle.
     */
    private int mscrollY;

    /**
     * scrollY from the previous onScroll, used to compute the per-event delta.
     */
    private int mLastScrollY;

    CollapsingToolbarLayout mCollapsingToolbarLayout;

    ImageView mColorBackIv;

    int mSensityY;

    boolean show = true;

    /**
     * Height of each row, keyed by adapter position, recorded whenever that row is the first
     * visible one; rows never seen first are missing.
     */
    private SparseIntArray heights = new SparseIntArray();

    /**
     * Guards refreshData against re-entry while a rebuild is in progress.
     */
    private boolean isRefreshing = false;
    /**
     * Any package install, update or removal can change a row's displayed state, so the list is
     * only redrawn; the data is not rebuilt.
     */
    private final BroadcastReceiver mInstallOrUninstallReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            HiLog.d("CEXX ---> mInstallOrUninstallReceiver ---> action : " + action);
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                if (mFragmentManageDownloadListAdapter != null) {
                    mFragmentManageDownloadListAdapter.notifyDataSetChanged();
                }
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                if (mFragmentManageDownloadListAdapter != null) {
                    mFragmentManageDownloadListAdapter.notifyDataSetChanged();
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // A removal that is part of an update carries EXTRA_REPLACING=true and is followed
                // by an add/replace broadcast, so only real uninstalls redraw here.
                if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    if (mFragmentManageDownloadListAdapter != null) {
                        mFragmentManageDownloadListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    private final BroadcastReceiver mScilentInstallReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            HiLog.d("CEXX ---> mScilentInstallReceiver ---> action : " + action);
            if ("com.zalmevik.appstore.SCILENT_INSTALL".equals(action)) {
                // Any result other than 1 or 0 is ignored.
                int result = intent.getExtras().getInt("installResult");
                // 1: install succeeded, 0: install failed
                if (result == 1) {
                    if (mFragmentManageDownloadListAdapter != null) {
                        // A successful install changes which section the task belongs to, so the
                        // rows are rebuilt rather than just redrawn.
                        refreshData();
                    }
                } else if (result == 0) {
                    if (mFragmentManageDownloadListAdapter != null) {
                        mFragmentManageDownloadListAdapter.notifyDataSetChanged();
                    }
                }
            } else if (UtilTools.getNewDownloadTaskActionName(HiAppBaseStore.context).equals(action)) {
                // A newly created download task must be added to the list, so this also rebuilds.
                refreshData();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiLog.d("CEXX ---> FragmentManageDownload ---> onCreate");
        // The adapter is created before any view exists so onCreateView can attach it and
        // refreshData can notify it.
        mFragmentManageDownloadListAdapter = new FragmentManageDownloadListAdapter(getActivity(), mDataList);
        // Fires on every notifyDataSetChanged; the prompt is hidden only when at least one task
        // row (type 2) exists, since the two section headers are always present once there is
        // data.
        mFragmentManageDownloadListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                boolean have = false;
                if (mDataList != null) {
                    for (FragmentManageDownloadListAdapter.ManageDownloadItemData data : mDataList) {
                        // type 2 is a task item
                        if (data.mType == 2) {
                            have = true;
                            break;
                        }
                    }
                }

                if (have) {
                    mTvNoTaskPrompt.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                } else {
                    mTvNoTaskPrompt.setVisibility(View.VISIBLE);
                }
            }
        });

        // Receivers are registered here and removed in onDestroy, tying them to the fragment's
        // whole lifetime rather than its visibility.
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HiLog.d("CEXX ---> FragmentManageDownload ---> onDestroy");
        if (mFragmentManageDownloadListAdapter != null) {
            // Lets the adapter free its own resources before the receivers go away.
            mFragmentManageDownloadListAdapter.release();
        }
        unregisterReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        HiLog.d("CEXX ---> FragmentManageDownload ---> onResume");
        // Rebuild on return to the foreground, since downloads may have progressed or finished
        // meanwhile.
        refreshData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        HiLog.d("CEXX ---> FragmentManageDownload ---> onHiddenChanged ---> hidden : " + hidden);
        // Fragments switched with hide/show do not get onResume, so data is rebuilt when the
        // fragment becomes visible again.
        if (!hidden) {
            refreshData();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HiLog.d("CEXX ---> FragmentManageDownload ---> onCreateView");
        View mFragmentView;
        // Two layouts exist; only the colour layout has a back button and collapsing toolbar, so
        // mColorBackIv and mCollapsingToolbarLayout stay null on ink screens.
        if (ResourceManager.getInstance().isNotInkScreen()) {
            mFragmentView = inflater.inflate(R.layout.fragment_manage_download_color, container, false);

            mColorBackIv = (ImageView) mFragmentView.findViewById(R.id.iv_color_back);
            mColorBackIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AppExitManager.getInstance().finishActivity(FragmentManageDownload.this.getActivity());
                }
            });

            mCollapsingToolbarLayout = (CollapsingToolbarLayout) mFragmentView.findViewById(R.id.coll_toolbar_layout);
            mCollapsingToolbarLayout.setTitle(getResources().getString(R.string.manage_topbtn_download));

        } else {
            mFragmentView = inflater.inflate(R.layout.fragment_manage_download, container, false);
        }

        mTvNoTaskPrompt = (RelativeLayout) mFragmentView.findViewById(R.id.fragment_manage_download_no_task_prompt);

        mListView = (ListView) mFragmentView.findViewById(R.id.fragment_manage_download_list);

        mNoDataTv = (TextView) mFragmentView.findViewById(R.id.textView1);
        ResourceManager.getInstance().setCommonNoDataTextViewColor(mNoDataTv);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            }

            // Estimates the list's vertical scroll offset, which ListView does not expose.
            // Example: rows 0 and 1 were recorded at 100 and 120 px, row 2 is first with top -30,
            // padding 0, so scrollY = 220 + 30 = 250. Rows without a recorded height count as 0,
            // so the value is only approximate.
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                View firstView = view.getChildAt(0);
                // An empty list has no child and no offset to measure.
                if (firstView == null) {
                    return;
                }
                heights.put(firstVisibleItem, firstView.getHeight());
                int scrollTotalY = 0;
                // Sum the recorded heights of the items above the first visible one
                for (int i = 0; i < firstVisibleItem; i++) {
                    scrollTotalY += heights.get(i, 0);
                }
                int scrollY = scrollTotalY - firstView.getTop() + view.getPaddingTop();
                autoShowAndHideHeader(scrollY, scrollY - mLastScrollY);
                mLastScrollY = scrollY;
            }
        });
        mListView.setAdapter(mFragmentManageDownloadListAdapter);
        mListView.setOnItemClickListener(this);
        return mFragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement FragmentManageDownloadInterface, or this cast throws
        // ClassCastException.
        fragmentManageDownloadInterface = (FragmentManageDownloadInterface) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HiLog.d("CEXX ---> FragmentManageDownload ---> onActivityCreated");
        // First fill of the list once the activity exists.
        refreshData();
        // A second notify is queued on the main looper so it runs after the current lifecycle
        // step, when the list view is laid out.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFragmentManageDownloadListAdapter.notifyDataSetChanged();
            }
        });
        // Threshold in pixels for autoShowAndHideHeader; until this runs it is 0.
        mMiniY = getResources().getDimensionPixelSize(R.dimen.demen_25);
    }

    @Override
    public void setVisiable(boolean visable) {
    }

    @Override
    public void reloadNet() {
    }

    @Override
    public void notHaveNet() {
    }

    @Override
    public boolean onTouch(MotionEvent motionevent) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HiLog.d("CEXX ---> FragmentManageDownload ---> onItemClick ---> position : " + position);
        // A click can arrive for a position the last rebuild removed; such clicks are ignored.
        if (mDataList == null || mDataList.size() <= position) {
            return;
        }
        FragmentManageDownloadListAdapter.ManageDownloadItemData data = mDataList.get(position);
        if (data == null) {
            return;
        }

        // Header rows (types 0 and 1) are not clickable; only task rows open the app's detail
        // page.
        if (data.mType == 2 && data.mDownloadTask != null) {
            String parentMsg;
            int positionTmp = -1;
            // Locate the record section header (type 1)
            for (FragmentManageDownloadListAdapter.ManageDownloadItemData data1 : mDataList) {
                if (data1.mType == 1) {
                    positionTmp = mDataList.indexOf(data1);
                    break;
                }
            }
            // Converts the list position into a zero-based index among task rows by skipping the
            // headers before it. Example: three in-progress tasks at 1–3, record header at 4,
            // first record at 5 gives "3". A task at position 2 gives "1".
            if (positionTmp > -1 && position > positionTmp) {
                parentMsg = String.valueOf(position - 2);
            } else {
                parentMsg = String.valueOf(position - 1);
            }
            DownloadTask downloadTask = data.mDownloadTask;
            // A missing subscriber id is passed on as owner 0.
            int owner = downloadTask.getSubscriberId() != null ? downloadTask.getSubscriberId().intValue() : 0;
            Log.d("CEXX", "CEXX ---> FragmentManageDownload ---> onItemClick ---> parentMsg : " + parentMsg);
            MobileAppInfo mobileAppInfo = new MobileAppInfo();
            mobileAppInfo.setId(downloadTask.getAppId());
            mobileAppInfo.setPackageName(downloadTask.getAppPackName());
            mobileAppInfo.setOwner(owner);
            // Builds a minimal MobileAppInfo from the task (id, package, owner) and hands off to
            // UtilTools for navigation; "16" and parentMsg are passed through unchanged.
            UtilTools.newJumpInfoType(mobileAppInfo, parentMsg, getActivity(), "16", false,null);
        }
    }

    /**
     * Forces the host header to show, for example when the fragment is switched to.
     */
    public void refreshTopShow() {
        if (fragmentManageDownloadInterface != null) {
            fragmentManageDownloadInterface.autoShowAndHideHeaderFragmentManageDownloadInterfaceInterface(true);
        } else {
            HiLog.d("fragmentManageDownloadInterface is null");
        }
    }

    /**
     * Rebuilds mDataList from scratch: partition tasks by current app status, sort each part, then
     * lay out header 0, in-progress rows, header 1 and record rows before notifying the adapter.
     * Any exception is logged and swallowed, and the re-entry flag is still cleared afterwards.
     */
    public void refreshData() {
        if (isRefreshing) return;
        isRefreshing = true;
        try {
            HiLog.d("CEXX ---> FragmentManageDownload ---> refreshData");

            List<DownloadTask> downlodTasks = DownloadProcessUtil.getDownlodTasks();
            // With no tasks or a null result, mDataList is emptied and the adapter redrawn, so the
            // no-task prompt shows.
            if (downlodTasks != null && downlodTasks.size() > 0) {

                // Cleared only once new tasks are in hand, so the rows are replaced in one pass.
                mDataList.clear();

                List<DownloadTask> processingTasks = new ArrayList<DownloadTask>();
                List<DownloadTask> recordTasks = new ArrayList<DownloadTask>();

                final List<DownloadTask> downloadTasks = downlodTasks;
                for (DownloadTask downloadTask : downloadTasks) {
                    String packageName = downloadTask.getAppPackName();
                    long versionCode = -1;
                    try {
                        // The session id doubles as the version code for status lookup; a
                        // non-numeric value leaves it at -1.
                        versionCode = Long.valueOf(downloadTask.getSessionId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MobileAppInfo mobileAppInfo = new MobileAppInfo();
                    mobileAppInfo.setPackageName(packageName);
                    mobileAppInfo.setVersionCode(versionCode);
                    mobileAppInfo.setVersionName(downloadTask.getAppVersion());
                    mobileAppInfo.setTargetApkPatchVersion(downloadTask.getTargetApkPatchVersion());
                    Const.AppStatusDis status = UtilTools.checkAppStatusDis(mobileAppInfo);

                    // Continue, Pause, Retry and Waiting count as in progress; every other status,
                    // such as finished or installed, goes to the record section.
                    if (Const.AppStatusDis.AppStatusDis_Continue.equals(status) || Const.AppStatusDis.AppStatusDis_Pause.equals(status) || Const.AppStatusDis.AppStatusDis_Retry.equals(status) || Const.AppStatusDis.AppStatusDis_Waiting.equals(status)) {
                        processingTasks.add(downloadTask);
                    } else {
                        recordTasks.add(downloadTask);
                    }
                }
                HiLog.d("CEXX ---> FragmentManageDownload ---> refreshData ---> processingTasks.size : " + processingTasks.size());
                HiLog.d("CEXX ---> FragmentManageDownload ---> refreshData ---> recordTasks.size : " + recordTasks.size());
                if (processingTasks.size() >= 2) {
                    System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                    // Newest first: the comparator compares rhs to lhs, so a task with the larger
                    // create date sorts ahead. Sorting is skipped for fewer than two tasks.
                    Collections.sort(processingTasks, new Comparator<DownloadTask>() {
                        @Override
                        public int compare(DownloadTask lhs, DownloadTask rhs) {
                            Date date1 = new Date(lhs.getCreateDate());
                            Date date2 = new Date(rhs.getCreateDate());
                            return date2.compareTo(date1);
                        }
                    });
                }

                if (recordTasks.size() >= 2) {
                    System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                    Collections.sort(recordTasks, new Comparator<DownloadTask>() {
                        @Override
                        public int compare(DownloadTask lhs, DownloadTask rhs) {
                            Date date1 = new Date(lhs.getCreateDate());
                            Date date2 = new Date(rhs.getCreateDate());
                            return date2.compareTo(date1);
                        }
                    });
                }

                FragmentManageDownloadListAdapter.ManageDownloadItemData data;
                // Header of the in-progress section (type 0)
                data = new FragmentManageDownloadListAdapter.ManageDownloadItemData();
                // Both headers are always added, even for an empty section, which the
                // DataSetObserver depends on when it looks for task rows.
                data.mType = 0;
                mDataList.add(data);

                if (processingTasks != null && processingTasks.size() > 0) {
                    // The header carries its section's task count; it is set only when the section
                    // has tasks.
                    data.size = processingTasks.size();
                    for (DownloadTask downloadTask : processingTasks) {
                        FragmentManageDownloadListAdapter.ManageDownloadItemData data2 = new FragmentManageDownloadListAdapter.ManageDownloadItemData();
                        data2.mType = 2;
                        data2.mDownloadTask = downloadTask;
                        mDataList.add(data2);
                    }
                }
                // Header of the download record section (type 1)
                data = new FragmentManageDownloadListAdapter.ManageDownloadItemData();
                data.mType = 1;
                mDataList.add(data);

                if (recordTasks != null && recordTasks.size() > 0) {
                    data.size = recordTasks.size();
                    for (DownloadTask downloadTask : recordTasks) {
                        FragmentManageDownloadListAdapter.ManageDownloadItemData data2 = new FragmentManageDownloadListAdapter.ManageDownloadItemData();
                        data2.mType = 2;
                        data2.mDownloadTask = downloadTask;
                        mDataList.add(data2);
                    }
                }
                if (mFragmentManageDownloadListAdapter != null) {
                    mFragmentManageDownloadListAdapter.notifyDataSetChanged();
                }
            } else {
                // With no tasks or a null result, the list is emptied and redrawn, so the no-task
                // prompt shows.
                mDataList.clear();
                if (mFragmentManageDownloadListAdapter != null) {
                    mFragmentManageDownloadListAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isRefreshing = false;
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package");
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        getActivity().registerReceiver(mInstallOrUninstallReceiver, intentFilter);

        IntentFilter silentInstallIntentFilter = new IntentFilter();
        silentInstallIntentFilter.addAction("com.zalmevik.appstore.SCILENT_INSTALL");
        // Both actions go to the same receiver, which tells them apart by action string.
        silentInstallIntentFilter.addAction(UtilTools.getNewDownloadTaskActionName(HiAppBaseStore.context));
        getActivity().registerReceiver(mScilentInstallReceiver, silentInstallIntentFilter);
    }

    private void unregisterReceiver() {

        // Both receivers were registered on the same activity in onCreate and must be removed
        // before it is destroyed.
        getActivity().unregisterReceiver(mInstallOrUninstallReceiver);
        getActivity().unregisterReceiver(mScilentInstallReceiver);
    }


    /**
     * Sums scroll deltas in one direction and toggles the host header once the sum passes mMiniY.
     * A change of direction restarts the sum at the new delta. Example with mMiniY 50: deltas 20,
     * 20, 20 give 20, 40, 60, and the header is hidden at 60. Scrolling back with a negative sum
     * of that size shows it. From a sum of 0, the signum product is 0, so the delta is simply
     * added.
     */
    private void autoShowAndHideHeader(int scrollTotalY, int dy) {
        if (Math.signum(dy) * Math.signum(mscrollY) < 0) {
            mscrollY = dy;
        } else {
            mscrollY += dy;
        }
        if (Math.abs(mscrollY) > mMiniY) {
            boolean flag = mscrollY > 0;
            fragmentManageDownloadInterface.autoShowAndHideHeaderFragmentManageDownloadInterfaceInterface(!flag);
            // Resets after each toggle so the next one needs a fresh run past the threshold.
            mscrollY = 0;
        }
    }

    /**
     * Implemented by the host activity; show=true asks it to reveal its header and false to hide
     * it.
     */
    public interface FragmentManageDownloadInterface {

        void autoShowAndHideHeaderFragmentManageDownloadInterfaceInterface(boolean show);
    }
}
