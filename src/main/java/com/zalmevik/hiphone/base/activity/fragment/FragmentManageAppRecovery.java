/*
 * Finds APK files under two system preload directories, including subfolders, and lists those
 * whose package status check returns zero, so the user can install them again. Parsing the files
 * is slow, so a static cache, sDataList, is filled on a worker thread by whichever thread claims
 * the scan first. That can be the thread the constructor starts or the one refreshData starts.
 * refreshData copies the cache, drops entries with a nonzero status, and posts the result to the
 * main thread to update the list and switch the visible views. A package broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, removes an entry when its package is added
 * and re-runs refreshData when a package is removed and not being replaced.
 */
package com.zalmevik.hiphone.base.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.adapter.FragmentManageRecoveryListAdapter;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.util.ScilentFileInstallThread;
import com.zalmevik.hiphone.base.util.ScilentInstallThread;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.logging.HiLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as its own item-click and click listener; the item handler only logs the position and
 * onClick is empty.
 */
public class FragmentManageAppRecovery extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = "FragmentAppRecovery";
    /**
     * 已卸载的Fragment本地数据列表
     */
    private final List<FragmentManageRecoveryListAdapter.ManageRecoveryItemData> mDataList = Collections.synchronizedList(new ArrayList<FragmentManageRecoveryListAdapter.ManageRecoveryItemData>());
    /**
     * Scan results shared by every instance of the fragment for the life of the process; it is
     * also the lock that claimLocalApkScan and both scanning threads hold, and it is filled only
     * while it is still empty.
     */
    private final static ArrayList<FragmentManageRecoveryListAdapter.ManageRecoveryItemData> sDataList = new ArrayList<>();

    private FragmentManageRecoveryListAdapter mFragmentManageRecoveryListAdapter;

    private ListView mListView;
    private TextView mTvTotalRecoveryCount;
    private View mTvTotalRecoveryCountContainer;
    private View mloadingPb;
    private TextView mNoDataTv;
    private RelativeLayout mTvNoAppPrompt;
    private FragmentManageRecoveryInterface fragmentManageRecoveryInterface;
    /**
     * Estimated scroll offset of the list in pixels, written by the scroll listener in
     * onCreateView.
     */
    private int mLastScrollY;
    /**
     * Distance the count text slides up when autoShowAndHideHeader hides it.
     */
    private int mSensityY;
    private int mMiniY;
    private int mscrollY;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Current header state; it starts true, so a first call to autoShowAndHideHeader(true) returns
     * without animating.
     */
    private boolean show = true;
    /**
     * Height of each row, keyed by adapter position, recorded as that row reaches the top of the
     * list; the scroll listener sums these to estimate the offset.
     */
    private final SparseIntArray heights = new SparseIntArray();
    /**
     * Touched only on the main thread: set when refreshData starts and cleared in its posted
     * runnable, so a new refresh can't start while the previous result is still being applied.
     */
    private boolean isRefreshing = false;
    /**
     * Volatile so the polling loop in refreshData sees the scanning thread clear it.
     */
    private static volatile boolean isGettingLocalApks = false;

    /**
     * Test-and-set under sDataList's monitor: the first caller gets true and sets the flag; later
     * callers get false until the scanner clears it. Two threads therefore never scan the
     * directories at once.
     */
    private static boolean claimLocalApkScan() {
        synchronized (sDataList) {
            if (isGettingLocalApks) {
                return false;
            }
            isGettingLocalApks = true;
            return true;
        }
    }

    ImageView mColorBackIv;
    CollapsingToolbarLayout mCollapsingToolbarLayout;

    /**
     * Starts scanning early, while the cache is empty, without waiting for the result; refreshData
     * later either finds the cache filled or waits for this scan.
     */
    public FragmentManageAppRecovery() {
        if (sDataList.size() <= 0) {
            new Thread() {
                @Override
                public void run() {
                    //系统保存apk所在地址
                    final File dirsys = new File("/system/preload");
                    final File dirProduct = new File("/system/product/preload");

                    // If another thread already holds the claim, this thread ends without scanning
                    // and leaves the cache to that thread.
                    if (claimLocalApkScan()) {
                        isGettingLocalApks = true;
                        ArrayList<FragmentManageRecoveryListAdapter.ManageRecoveryItemData> listsys = getApksFile(dirsys);
                        ArrayList<FragmentManageRecoveryListAdapter.ManageRecoveryItemData> listproduct = getApksFile(dirProduct);
                        // The emptiness check is repeated under the lock so that results from a
                        // second completed scan are not appended a second time.
                        synchronized (sDataList) {
                            if (sDataList.size() <= 0) {
                                try {
                                    sDataList.addAll(listsys);
                                    sDataList.addAll(listproduct);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Clearing the flag lets a refreshData thread waiting in its sleep loop go
                        // on and read the cache.
                        isGettingLocalApks = false;
                    }
                }
            }.start();
        }
    }

    /**
     * 应用安装卸载广播接收器
     */
    private final BroadcastReceiver mInstallOrRecoveryReceiver = new BroadcastReceiver() {
        // Package broadcasts for a receiver registered this way arrive on the main thread, so the
        // views are touched directly here.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            HiLog.d("CEXX ---> mInstallOrRecoveryReceiver ---> action : " + action);
            // For these broadcasts the data URI has the "package" scheme, so the scheme-specific
            // part is the package name.
            final String data = intent.getData().getSchemeSpecificPart();
            //收到安装广播时，从列表中移除已安装的应用
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                try {
                    // Removes only the first entry whose package name matches the installed
                    // package, then updates the count and falls back to the empty prompt if
                    // nothing is left.
                    for (FragmentManageRecoveryListAdapter.ManageRecoveryItemData itemData : mDataList) {
                        if (!TextUtils.isEmpty(data) && data.equals(itemData.packageName)) {
                            itemData.isInstalling = false;
                            mDataList.remove(itemData);
                            mFragmentManageRecoveryListAdapter.notifyDataSetChanged();
                            mTvTotalRecoveryCount.setText(String.format(HiAppBaseStore.mApp.getResources().getString(R.string.fragment_manage_uninstall_app_total_count), mDataList.size()));
                            if (mDataList.size() == 0) {
                                mTvNoAppPrompt.setVisibility(View.VISIBLE);
                                mTvTotalRecoveryCountContainer.setVisibility(View.GONE);
                                mListView.setVisibility(View.GONE);
                            }
                            // Breaking right after remove stops the for-each before its iterator
                            // advances again, which would otherwise throw
                            // ConcurrentModificationException.
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // A removal that is part of an update carries EXTRA_REPLACING=true and is skipped.
                // ACTION_PACKAGE_REPLACED matches neither branch, so it causes no change.
                if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    // The refresh is posted to run after this broadcast returns; refreshData then
                    // rebuilds the list, so a removed preload package can reappear.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshData();
                        }
                    });
                }
            }
        }
    };

    /**
     * 安装监听器
     */
    private final ScilentFileInstallThread.InstallListener mInstallListener = new ScilentFileInstallThread.InstallListener() {
        // Left empty; a successful install is reflected when the receiver gets
        // ACTION_PACKAGE_ADDED for that package.
        @Override
        public void onInstalled(String PkgName) {

        }

        @Override
        public void onInstallFailed(final String packageName, final int returnCode) {
            // Posts to the main looper so that the adapter refresh and the toast run on the UI
            // thread, whichever thread reports the failure.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(packageName)) {
                        return;
                    }
                    // Iterating a Collections.synchronizedList requires holding its own monitor,
                    // which also keeps refreshData's clear and addAll from running during the
                    // loop.
                    synchronized (mDataList) {
                        for (FragmentManageRecoveryListAdapter.ManageRecoveryItemData itemData : mDataList) {
                            if (itemData != null && packageName.equals(itemData.packageName)) {
                                itemData.isInstalling = false;
                                mFragmentManageRecoveryListAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    // The toast text comes from the return code and is shown even when no list
                    // entry matched the package.
                    UtilTools.showMyToast(HiAppStore.context, ScilentInstallThread.getInstallFailedReason(HiAppStore.context, returnCode), false, 0);
                }
            });
        }
    };

    /**
     * 复选框管理器
     */
    private final FragmentManageRecoveryListAdapter.CheckCountListener mCheckCountListener = new FragmentManageRecoveryListAdapter.CheckCountListener() {
        @Override
        public void allItemChecked(boolean isAll) {

        }
    };

    /**
     * Creates the adapter around the same mDataList instance that refreshData later clears and
     * refills, so each change needs notifyDataSetChanged. The receiver is registered here and
     * unregistered in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiLog.d("CEXX ---> FragmentManageRecovery ---> onCreate");
        mFragmentManageRecoveryListAdapter = new FragmentManageRecoveryListAdapter(getActivity(), mDataList, mInstallListener, mCheckCountListener);
        registerReceiver();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // FragmentManageRecoveryInterface.
        fragmentManageRecoveryInterface = (FragmentManageRecoveryInterface) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HiLog.d("CEXX ---> FragmentManageRecovery ---> onDestroy");
        if (mFragmentManageRecoveryListAdapter != null) {
            mFragmentManageRecoveryListAdapter.release();
        }
        unregisterReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HiLog.d("CEXX ---> FragmentManageRecovery ---> onCreateView");
        View view;
        // Non-ink screens get the color layout with a back button and a collapsing toolbar title;
        // ink screens get the plain layout, so mColorBackIv and mCollapsingToolbarLayout stay null
        // there.
        if (ResourceManager.getInstance().isNotInkScreen()) {
            view = inflater.inflate(R.layout.fragment_manage_app_recovery_color, container, false);
            mColorBackIv = (ImageView) view.findViewById(R.id.iv_color_back);
            mColorBackIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppExitManager.getInstance().finishActivity(getActivity());
                }
            });
            mCollapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.coll_toolbar_layout);
            mCollapsingToolbarLayout.setTitle(getResources().getString(R.string.manage_topbtn_recovery));
        } else {
            view = inflater.inflate(R.layout.fragment_manage_app_recovery, container, false);
        }

        mTvTotalRecoveryCount = (TextView) view.findViewById(R.id.fragment_manage_recovery_app_count);
        ResourceManager.getInstance().setTextViewGravity(mTvTotalRecoveryCount);

        mTvTotalRecoveryCountContainer = view.findViewById(R.id.fragment_manage_recovery_app_count_container);
        ResourceManager.getInstance().setViewStyleHeight(mTvTotalRecoveryCountContainer);

        mTvNoAppPrompt = (RelativeLayout) view.findViewById(R.id.fragment_manage_recovery_no_app_prompt);
        mloadingPb = view.findViewById(R.id.pb_loading);
        mNoDataTv = (TextView) view.findViewById(R.id.textView1);
        ResourceManager.getInstance().setCommonNoDataTextViewColor(mNoDataTv);

        mListView = (ListView) view.findViewById(R.id.fragment_manage_recovery_list);
        // On this ink device the divider is black; its height is 0 in the A7 style and one of two
        // one-pixel dimensions otherwise, depending on whether the screen is a color ink screen.
        if (HiAppBaseStore.isInk202N) {
            mListView.setDivider(new ColorDrawable(Color.BLACK));
            if (ResourceManager.getInstance().isInkA7Style()) {
                mListView.setDividerHeight(0);
            } else {
                if (ResourceManager.getInstance().isInkColorScreen()) {
                    mListView.setDividerHeight(HiAppBaseStore.mApp.getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline3));
                } else {
                    mListView.setDividerHeight(HiAppBaseStore.mApp.getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline2));
                }
            }
        }
        mSensityY = getResources().getDimensionPixelSize(R.dimen.demen_40);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                final View topChild = absListView.getChildAt(0);
                if (null == topChild) {
                    return;
                }
                //第0-firstVisibleItem项的高度和
                int scrollTop = 0;
                // Estimates scroll offset from the recorded row heights; rows that have never
                // reached the top count as 0. Example: firstVisibleItem=3, rows 0–2 recorded at
                // 100 px each, top child's top at -40, padding 0 gives 300 + 40 = 340.
                heights.put(firstVisibleItem, topChild.getHeight());
                for (int i = 0; i < firstVisibleItem; i++) {
                    scrollTop += heights.get(i, 0);
                }
                int top = scrollTop - topChild.getTop() + absListView.getPaddingTop();
                mLastScrollY = top;
            }
        });
        mListView.setAdapter(mFragmentManageRecoveryListAdapter);
        mListView.setOnItemClickListener(this);
        //设置卸载个数，初始化为空
        mTvTotalRecoveryCount.setText(String.format(getActivity().getResources().getString(R.string.fragment_manage_uninstall_app_total_count), 0));
        // Runs on each view creation; the isRefreshing guard drops the call if a refresh is
        // already running.
        refreshData();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HiLog.d("CEXX ---> FragmentManageRecovery ---> onActivityCreated");
        mMiniY = getResources().getDimensionPixelSize(R.dimen.demen_25);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        HiLog.d("CEXX ---> FragmentManageRecovery ---> onItemClick ---> position : " + position);
    }

    @Override
    public void notHaveNet() {
    }

    @Override
    public void reloadNet() {
    }

    @Override
    public void setVisiable(boolean visiable) {

    }

    @Override
    public boolean onTouch(MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Slides the count text back to its resting position and asks the host activity to show its
     * header; it logs instead when the fragment was never attached.
     */
    public void refreshTopShow() {
        if (null != mTvTotalRecoveryCount) {
            ViewCompat.animate(mTvTotalRecoveryCount).
                    translationY(0).
                    setDuration(100).
                    setInterpolator(new DecelerateInterpolator())
                    .withLayer()
                    .start();
        }
        if (fragmentManageRecoveryInterface != null) {
            fragmentManageRecoveryInterface.autoShowAndHideHeaderRecovery(true);
        } else {
            HiLog.d("fragmentManageRecoveryInterface is null");
        }
    }

    /**
     * Walks the directory tree recursively and returns one entry per readable APK. A missing or
     * unlistable directory makes listFiles return null, giving an empty list. Names are matched
     * case-insensitively, so "A.APK" counts, and files that getPackageArchiveInfo can't parse are
     * skipped.
     */
    private ArrayList<FragmentManageRecoveryListAdapter.ManageRecoveryItemData> getApksFile(File fromFile) {
        ArrayList<FragmentManageRecoveryListAdapter.ManageRecoveryItemData> filelist = new ArrayList<>();
        if (fromFile != null) {
            File[] fileArr = fromFile.listFiles();
            if (fileArr != null && fileArr.length > 0) {
                PackageManager pm = HiAppStore.mApp.getPackageManager();
                for (int i = 0; i < fileArr.length; ++i) {
                    if (fileArr[i].isDirectory()) {
                        filelist.addAll(getApksFile(fileArr[i]));
                    } else {
                        String name = fileArr[i].getName();
                        if (!TextUtils.isEmpty(name) && name.toLowerCase().endsWith(".apk")) {
                            PackageInfo apkinfo = null;
                            try {
                                apkinfo = pm.getPackageArchiveInfo(fileArr[i].getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (apkinfo != null) {
                                ApplicationInfo appInfo = apkinfo.applicationInfo;
                                // An archive's ApplicationInfo has no source path, so both paths
                                // are set to the file before loadLabel reads the label from the
                                // APK's resources.
                                appInfo.sourceDir = fileArr[i].getAbsolutePath();
                                appInfo.publicSourceDir = fileArr[i].getAbsolutePath();
                                FragmentManageRecoveryListAdapter.ManageRecoveryItemData data = new FragmentManageRecoveryListAdapter.ManageRecoveryItemData();
                                data.packageName = apkinfo.packageName;
                                data.file = fileArr[i];
                                data.isInstalling = false;
                                data.packageInfo = apkinfo;

                                data.name = appInfo.loadLabel(pm).toString();
                                data.lastModified = fileArr[i].lastModified();
                                data.fileSize = fileArr[i].length();
                                filelist.add(data);
                            }
                        }
                    }
                }
            }
        }
        return filelist;
    }

    /**
     * Shows the loading view, then builds the list on a worker thread and applies it on the main
     * thread. The null check on mloadingPb covers calls made before onCreateView has found the
     * views.
     */
    private void refreshData() {
        HiLog.d("CEXX ---> FragmentManageRecovery ---> refreshData");
        if (isRefreshing) {
            return;
        }
        isRefreshing = true;
        if (mloadingPb != null) {
            mloadingPb.setVisibility(View.VISIBLE);
            mTvNoAppPrompt.setVisibility(View.GONE);
            mTvTotalRecoveryCountContainer.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        }

        new Thread() {
            @Override
            public void run() {
                //应用列表
                //系统保存apk所在地址
                final File dirsys = new File("/system/preload");
                final File dirProduct = new File("/system/product/preload");
                final ArrayList<FragmentManageRecoveryListAdapter.ManageRecoveryItemData> list = new ArrayList<>();

                // When the cache is empty and another thread holds the scan claim, this thread
                // polls every 100 ms until that scan finishes; otherwise it scans the directories
                // itself. If the cache stays empty, the list comes out empty.
                if (sDataList.size() <= 0) {
                    if (!claimLocalApkScan()) {
                        while (isGettingLocalApks) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.d(TAG, "isGettingLocalApks:" + isGettingLocalApks);
                    } else {
                        isGettingLocalApks = true;
                        ArrayList<FragmentManageRecoveryListAdapter.ManageRecoveryItemData> listsys = getApksFile(dirsys);
                        ArrayList<FragmentManageRecoveryListAdapter.ManageRecoveryItemData> listproduct = getApksFile(dirProduct);
                        synchronized (sDataList) {
                            if (sDataList.size() <= 0) {
                                sDataList.addAll(listsys);
                                sDataList.addAll(listproduct);
                            }
                        }

                        isGettingLocalApks = false;
                    }
                }
                // Copies under the lock so that filtering below never changes the shared cache.
                synchronized (sDataList) {
                    list.addAll(sDataList);
                }

                // Iterates from the end so that remove(i) only shifts entries already visited.
                // Null entries, and entries whose checkAppStatus result is nonzero, are dropped.
                for (int i = list.size() - 1; i >= 0; i--) {
                    FragmentManageRecoveryListAdapter.ManageRecoveryItemData manageRecoveryItemData = (FragmentManageRecoveryListAdapter.ManageRecoveryItemData) list.get(i);
                    if (manageRecoveryItemData != null) {
                        int appstatus = UtilTools.checkAppStatus(manageRecoveryItemData.packageName, 0, 0, null);
                        //如果已在应用中，则不显示
                        if (appstatus != 0) {
                            list.remove(i);
                        }
                    } else {
                        list.remove(i);
                    }
                }

                // The adapter's list is replaced on this worker thread; the adapter is told only
                // later, in the posted runnable.
                mDataList.clear();
                mDataList.addAll(list);
                try {
                    // View changes and the isRefreshing reset run on the main looper: an empty
                    // result shows the no-app prompt, otherwise the count and list are shown.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mloadingPb != null) {
                                mloadingPb.setVisibility(View.GONE);
                            }
                            if (mFragmentManageRecoveryListAdapter != null) {
                                mFragmentManageRecoveryListAdapter.notifyDataSetChanged();
                            }
                            if (mDataList.size() == 0) {
                                mTvNoAppPrompt.setVisibility(View.VISIBLE);
                                mTvTotalRecoveryCountContainer.setVisibility(View.GONE);
                                mListView.setVisibility(View.GONE);
                            } else {
                                mTvNoAppPrompt.setVisibility(View.GONE);
                                mTvTotalRecoveryCountContainer.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.VISIBLE);
                                mTvTotalRecoveryCount.setText(String.format(HiAppBaseStore.mApp.getResources().getString(R.string.fragment_manage_uninstall_app_total_count), mDataList.size()));
                            }
                            isRefreshing = false;
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 注册广播接收器
     */
    private void registerReceiver() {
        // Package broadcasts carry a "package:" data URI, so without addDataScheme this filter
        // would match none of them.
        IntentFilter filter = new IntentFilter();
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        getActivity().registerReceiver(mInstallOrRecoveryReceiver, filter);
    }

    /**
     * 注销广播接收器
     */
    private void unregisterReceiver() {
        getActivity().unregisterReceiver(mInstallOrRecoveryReceiver);
    }

    /**
     * Implemented by the host activity, which onAttach casts to this type; refreshTopShow calls it
     * with true.
     */
    public interface FragmentManageRecoveryInterface {

        void autoShowAndHideHeaderRecovery(boolean show);

    }

    /**
     * Returns early when the requested state equals the current one; otherwise it animates the
     * count text over 100 ms to 0, or up by mSensityY to hide it.
     */
    private void autoShowAndHideHeader(boolean show) {
        if (show == this.show) {
            return;
        }
        this.show = show;
        if (this.show) {
            ViewCompat.animate(mTvTotalRecoveryCount).
                    translationY(0).
                    setDuration(100).
                    setInterpolator(new DecelerateInterpolator())
                    .withLayer()
                    .start();
        } else {
            ViewCompat.animate(mTvTotalRecoveryCount).
                    translationY(-mSensityY).
                    setDuration(100).
                    setInterpolator(new DecelerateInterpolator())
                    .withLayer()
                    .start();
        }
    }
}
