/*
 * Shows the manage screen's update page, with apps that have an update and apps whose updates are
 * ignored. These rows live in two local copies of the shared HiAppBaseStore lists. Each copy is
 * bound by its own AppUpdateAdapter into a plain vertical layout, and both layouts sit inside one
 * scroll view. The adapters report moves and opened details through a main-thread handler. A
 * broadcast receiver either recopies the lists or just redraws the rows. loadData refreshes the
 * shared lists on a background thread and posts back to recopy them. updateAll starts every app's
 * update that can still start, as a booking or a download chosen by the mobile-data flow setting.
 * Scroll distances are summed to ask the host activity to show or hide its header.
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
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.adapter.AppUpdateAdapter;
import com.zalmevik.hiphone.base.bean.MobileAppInfoUpgrade;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.listener.OnUpdateNumberListener;
import com.zalmevik.hiphone.base.listener.ScrollViewListener;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.util.Const;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.NoNetSettingView;
import com.zalmevik.hiphone.base.view.ObservableScrollView;
import com.zalmevik.hiphone.base.view.OrderDownloadDialog;
import com.zalmevik.hiphone.base.view.TitleView;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.HiCommonService;

import java.util.ArrayList;
import java.util.List;

/**
 * The update page of the manage screen (KEY_TYPE 0): the apps that have an update (type 0 rows)
 * with update all, then the apps whose updates the user ignores (type 1 rows). Rows come from
 * HiAppBaseStore.updateList and skipUpdateList, which UtilTools.getUpdateList refreshes; a row's
 * own buttons update, ignore or restore one app.
 */
public class FragmentManageUpdate extends BaseFragment {
    private static final String TAG = "FragmentManageUpdate";

    /** Sent by AppUpdateAdapter when a row moved between the two lists. */
    private static final int MSG_LIST_CHANGED = 1001;
    /** Sent by AppUpdateAdapter when a row of the update list opened or closed its details. */
    private static final int MSG_UPDATE_DETAIL = 1003;
    /** Same for the ignored list. */
    private static final int MSG_SKIP_DETAIL = 1004;
    /** Checktype of the update request, the same as the main page's. */
    private static final int CHECK_TYPE = 2;

    /**
     * Set only when the host activity implements the interface, so every use checks it for null.
     */
    private FragmentManageUpdateInterface fragmentManageUpdateInterface;

    /**
     * Both adapters hold these two list objects, so they are cleared and refilled in place by
     * copyFromStore and never replaced; final keeps that so.
     */
    private final List<MobileAppInfoUpgrade> mUpdateList = new ArrayList<MobileAppInfoUpgrade>();
    private final List<MobileAppInfoUpgrade> mSkipList = new ArrayList<MobileAppInfoUpgrade>();
    /**
     * The first adapter binds the update rows (type 0), the second binds the ignored rows (type
     * 1).
     */
    private AppUpdateAdapter mUpdateAdapter;
    private AppUpdateAdapter mSkipAdapter;

    /**
     * Null until onCreateView runs; refreshUI and bindRows return early while it is null.
     */
    private LinearLayout mUpdateRows;
    private LinearLayout mSkipRows;
    private View mUpdateHeader;
    private TextView mUpdateCountTv;
    private Button mUpdateAllBtn;
    private TextView mSkipHeaderTv;
    private TextView mNoDataTv;
    private ProgressBar mLoading;
    private NoNetSettingView mNoNetView;
    private ObservableScrollView mScrollView;

    /**
     * Ignored rows stay hidden and unbound until the ignored header is tapped; each tap flips this
     * flag.
     */
    private boolean mShowSkipList = false;
    /**
     * Blocks overlapping loads, and decides whether an empty page shows the spinner or the no-data
     * text.
     */
    private boolean mIsLoading = false;
    /**
     * The scroll distance (demen_25, in pixels) that must add up in one direction before the
     * header is shown or hidden.
     */
    private int mMiniY;
    private int mScrollYSum;
    private int mLastScrollY;

    /**
     * Runs on the main looper, so messages from the adapters and the load result touch views on
     * the UI thread. A move between the lists needs a full refreshUI to update counts and headers;
     * opening details only rebinds the rows.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LIST_CHANGED:
                    refreshUI();
                    break;
                case MSG_UPDATE_DETAIL:
                case MSG_SKIP_DETAIL:
                    bindRows();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered on the host activity in onCreate and unregistered in onDestroy. The update-change
     * action means the shared lists changed, so they are recopied. The update-all and
     * silent-install actions only redraw the rows, because row statuses may have changed.
     */
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            HiLog.d(TAG, "onReceive " + action);
            if (UtilTools.getUpdateChangeAction(HiAppBaseStore.mApp).equals(action)) {
                // The shared lists changed (a row reached Open, an app was installed or removed).
                copyFromStore();
                refreshUI();
            } else {
                notifyRows();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves the header callbacks unused.
        if (context instanceof FragmentManageUpdateInterface) {
            fragmentManageUpdateInterface = (FragmentManageUpdateInterface) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each adapter is given its own list first and the other list second, and both post to
        // mHandler.
        mUpdateAdapter = new AppUpdateAdapter(mHandler, mUpdateList, mSkipList, getActivity(), 0, null);
        mSkipAdapter = new AppUpdateAdapter(mHandler, mSkipList, mUpdateList, getActivity(), 1, null);
        // One observer serves both adapters: any notifyDataSetChanged only rebinds the rows in
        // place, which avoids rebuilding the headers.
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                bindRows();
            }
        };
        mUpdateAdapter.registerDataSetObserver(observer);
        mSkipAdapter.registerDataSetObserver(observer);
        // Registered here rather than with the view, so it keeps listening until onDestroy.
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        mMiniY = getResources().getDimensionPixelSize(R.dimen.demen_25);
        int padding = getResources().getDimensionPixelOffset(R.dimen.demen_12);

        // The page, the no-data text, the spinner and the no-network view are stacked in this
        // frame; views added later draw on top of earlier ones.
        FrameLayout root = new FrameLayout(context);
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        root.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The manage screen hides its own title bar on colour screens, so the page brings one.
        if (ResourceManager.getInstance().isNotInkScreen()) {
            TitleView titleView = new TitleView(context);
            page.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelOffset(R.dimen.demen_44)));
            TextView title = (TextView) titleView.findViewById(R.id.tv_title);
            if (title != null) {
                title.setText(HiAppBaseStore.getApplication().isStore() ? R.string.manage_topbtn_update_noupdate
                        : R.string.manage_topbtn_game_update_noupdate);
            }
            View back = titleView.findViewById(R.id.actionbar_left);
            if (back != null) {
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppExitManager.getInstance().finishActivity(getActivity());
                    }
                });
            }
        }

        // A height of 0 with weight 1 gives the scroll view the height left under the optional
        // title bar.
        mScrollView = new ObservableScrollView(context);
        page.addView(mScrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        mScrollView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The count text takes all the width left by weight, which pushes the update-all button to
        // the right end.
        LinearLayout updateHeader = new LinearLayout(context);
        updateHeader.setOrientation(LinearLayout.HORIZONTAL);
        updateHeader.setGravity(Gravity.CENTER_VERTICAL);
        updateHeader.setPadding(padding, padding, padding, padding);
        mUpdateCountTv = new TextView(context);
        updateHeader.addView(mUpdateCountTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        mUpdateAllBtn = new Button(context);
        mUpdateAllBtn.setId(R.id.btn_update_all);
        ResourceManager.getInstance().setBtnNormalBgFill(mUpdateAllBtn);
        mUpdateAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAll();
            }
        });
        updateHeader.addView(mUpdateAllBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mUpdateHeader = updateHeader;
        content.addView(updateHeader);

        mUpdateRows = new LinearLayout(context);
        mUpdateRows.setOrientation(LinearLayout.VERTICAL);
        content.addView(mUpdateRows);

        // Tapping the ignored header shows or hides the ignored rows, then refreshUI binds them.
        mSkipHeaderTv = new TextView(context);
        mSkipHeaderTv.setPadding(padding, padding, padding, padding);
        mSkipHeaderTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowSkipList = !mShowSkipList;
                refreshUI();
            }
        });
        content.addView(mSkipHeaderTv);

        mSkipRows = new LinearLayout(context);
        mSkipRows.setOrientation(LinearLayout.VERTICAL);
        content.addView(mSkipRows);

        mNoDataTv = new TextView(context);
        mNoDataTv.setText(R.string.no_data);
        mNoDataTv.setGravity(Gravity.CENTER);
        mNoDataTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.demen_18));
        ResourceManager.getInstance().setCommonNoDataTextViewColor(mNoDataTv);
        root.addView(mNoDataTv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mLoading = new ProgressBar(context);
        root.addView(mLoading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mNoNetView = new NoNetSettingView(context);
        mNoNetView.setVisibility(View.GONE);
        root.addView(mNoNetView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Passes the change since the previous y, so the header logic sees a signed step for each
        // scroll event.
        mScrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                autoShowAndHideHeader(y - mLastScrollY);
                mLastScrollY = y;
            }
        });

        // The rows already in the shared lists are shown at once, before the network load
        // finishes.
        copyFromStore();
        refreshUI();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no network the page shows the no-network view instead of loading.
        if (UtilTools.isNetWorkAvailable(getActivity())) {
            loadData();
        } else {
            notHaveNet();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds each row, so download and install states changed while away are shown.
        notifyRows();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending adapter messages and any posted load result. A result posted later still
        // checks isAdded before touching the page.
        mHandler.removeCallbacksAndMessages(null);
        if (mUpdateAdapter != null) {
            mUpdateAdapter.release();
        }
        if (mSkipAdapter != null) {
            mSkipAdapter.release();
        }
        unregisterReceiver();
    }

    /**
     * Asks the server again which installed apps have updates, on a background thread, then shows
     * the refreshed shared lists.
     */
    private void loadData() {
        // A second call while a load runs does nothing; the running load's result refreshes the
        // page.
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        // The spinner replaces the no-data text only when there are no rows to show.
        if (mUpdateList.isEmpty() && mSkipList.isEmpty() && mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
            mNoDataTv.setVisibility(View.GONE);
        }
        // The application context is used because the thread may outlive the activity.
        final Context context = getActivity().getApplicationContext();
        new Thread() {
            @Override
            public void run() {
                // Blocks this background thread while the shared lists are refreshed.
                UtilTools.getUpdateList(context, 1, CHECK_TYPE);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the isAdded check, so a later load is not blocked even if
                        // the fragment has left.
                        mIsLoading = false;
                        if (!isAdded()) {
                            return;
                        }
                        copyFromStore();
                        refreshUI();
                    }
                });
            }
        }.start();
    }

    private void copyFromStore() {
        mUpdateList.clear();
        mUpdateList.addAll(HiAppBaseStore.updateList);
        mSkipList.clear();
        mSkipList.addAll(HiAppBaseStore.skipUpdateList);
    }

    /**
     * Sets every header and overlay from the two list sizes, then binds the rows. Example: with 3
     * updates, 0 ignored and no load running, the update header shows with a button label built
     * from 3, the ignored header and the no-data text are hidden, and the parent gets 3.
     */
    private void refreshUI() {
        if (mUpdateRows == null) {
            return;
        }
        int updateCount = mUpdateList.size();
        int skipCount = mSkipList.size();
        // The spinner shows only while a load runs and both lists are empty.
        mLoading.setVisibility(mIsLoading && updateCount == 0 && skipCount == 0 ? View.VISIBLE : View.GONE);

        mUpdateHeader.setVisibility(updateCount > 0 ? View.VISIBLE : View.GONE);
        mUpdateCountTv.setText(HiAppBaseStore.getApplication().isStore() ? R.string.manage_topbtn_update_noupdate
                : R.string.manage_topbtn_game_update_noupdate);
        mUpdateAllBtn.setText(getResources().getString(R.string.manage_topbtn_update, updateCount));
        refreshUpdateAllButton();

        mSkipHeaderTv.setVisibility(skipCount > 0 ? View.VISIBLE : View.GONE);
        // Shows the ignored label followed by the count in brackets, for example a label then "
        // (2)".
        mSkipHeaderTv.setText(getResources().getString(R.string.manage_update_skip_udpate) + " (" + skipCount + ")");
        mSkipRows.setVisibility(mShowSkipList ? View.VISIBLE : View.GONE);

        // No-data shows only when nothing is loading, both lists are empty, and the no-network
        // view is not already covering the page.
        mNoDataTv.setVisibility(!mIsLoading && updateCount == 0 && skipCount == 0
                && mNoNetView.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);

        bindRows();
        // Sends the update count to the parent fragment for its own display.
        showNumber(updateCount);
    }

    /**
     * Binds the rows the way a ListView would, reusing each position's row view. The rows sit in
     * plain layouts so both lists scroll together in one scroll view.
     */
    private void bindRows() {
        if (mUpdateRows == null) {
            return;
        }
        bindRows(mUpdateRows, mUpdateAdapter);
        if (mShowSkipList) {
            bindRows(mSkipRows, mSkipAdapter);
        }
    }

    /**
     * Binds the rows the way a ListView would, passing each position's current child as the view
     * to reuse. If the adapter returns a different view, it replaces the old child at the same
     * index; surplus children are then removed from the end. Example: with 3 children and a count
     * of 2, positions 0 and 1 are rebound and child 2 is removed. With 3 children and a count of
     * 4, position 3 gets null, and the new view is added at index 3.
     */
    private static void bindRows(LinearLayout rows, AppUpdateAdapter adapter) {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = rows.getChildAt(i);
            View row = adapter.getView(i, old, rows);
            if (row != old) {
                if (old != null) {
                    // The old child is removed before the new one is added at the same index, so
                    // row order is kept.
                    rows.removeViewAt(i);
                }
                rows.addView(row, i);
            }
        }
        while (rows.getChildCount() > count) {
            rows.removeViewAt(rows.getChildCount() - 1);
        }
    }

    private void notifyRows() {
        if (mUpdateAdapter != null) {
            mUpdateAdapter.notifyDataSetChanged();
        }
        if (mSkipAdapter != null) {
            mSkipAdapter.notifyDataSetChanged();
        }
    }

    private void showNumber(int number) {
        Fragment parent = getParentFragment();
        // A parent that does not implement the listener gets no count.
        if (parent instanceof OnUpdateNumberListener) {
            ((OnUpdateNumberListener) parent).showNumber(number);
        }
    }

    /**
     * True for the statuses from which an update can still be started, whether fresh, resumed or
     * retried; every other status is skipped by update all.
     */
    private static boolean canStart(Const.AppStatusDis status) {
        switch (status) {
            case AppStatusDis_Update:
            case AppStatusDis_Download:
            case AppStatusDis_Patch_Update:
            case AppStatusDis_Retry:
            case AppStatusDis_Continue:
                return true;
            default:
                return false;
        }
    }

    /**
     * Update all is offered while at least one app of the list can still start its update.
     */
    private void refreshUpdateAllButton() {
        // The button stays enabled as long as any single app can still start, and stops at the
        // first one found.
        boolean enable = false;
        for (MobileAppInfoUpgrade upgrade : mUpdateList) {
            if (canStart(UtilTools.checkAppStatusDis(upgrade.getMobileAppInfo()))) {
                enable = true;
                break;
            }
        }
        mUpdateAllBtn.setEnabled(enable);
    }

    /**
     * Starts the update of every app of the list that is not already on its way, as the row's own
     * button does: on mobile data the flow setting decides (0 ask once for all, 1 book them for
     * Wi-Fi, 2 download now).
     */
    private void updateAll() {
        // Without a network a toast is shown and no task is built.
        if (!UtilTools.isNetWorkAvailable(getActivity())) {
            UtilTools.showMyToast(getActivity(), getString(R.string.no_net_connect_hint), false, 0);
            return;
        }
        final List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        for (int i = 0; i < mUpdateList.size(); i++) {
            MobileAppInfo app = mUpdateList.get(i).getMobileAppInfo();
            if (!canStart(UtilTools.checkAppStatusDis(app))) {
                continue;
            }
            // An existing task for the same package and version code is reused, so no second task
            // is made for that app; otherwise a new one is built.
            DownloadTask task = HiCommonService.getInstance().getDownloadContext()
                    .getDownloadTaskByPackageNameAndVersionCode(app.getPackageName(), app.getVersionCode());
            if (task == null) {
                task = UtilTools.getDownloadTaskByMobileAppInfoNew(app, 1, "14", "" + i,
                        HiAppBaseStore.PERMISSION, -1, false, false, "", -1L, null);
            }
            if (task != null) {
                // The update adapter listens to each task, so the rows follow its progress.
                task.addDownloadListener(mUpdateAdapter);
                tasks.add(task);
            }
        }
        // Nothing to start, so no dialog or broadcast is sent.
        if (tasks.isEmpty()) {
            return;
        }
        // On mobile data the flow setting chooses the action: 0 opens a dialog whose first choice
        // books and whose second downloads, 1 books at once, and 2 falls through to download. Any
        // other value does nothing. Off mobile data the tasks are downloaded at once.
        if (HiAppBaseStore.MOBILE_STATUS) {
            int flowType = SettingUtils.getFlowType(getActivity());
            if (flowType == 0) {
                OrderDownloadDialog dialog = new OrderDownloadDialog(new OrderDownloadDialog.OnOrderClickListener() {
                    @Override
                    public void onClick(View view, boolean hasCheck) {
                        subscribeAll(tasks);
                    }
                }, new OrderDownloadDialog.OnOrderClickListener() {
                    @Override
                    public void onClick(View view, boolean hasCheck) {
                        downloadAll(tasks);
                    }
                }, tasks);
                dialog.show((FragmentActivity) getActivity());
                return;
            } else if (flowType == 1) {
                subscribeAll(tasks);
                return;
            } else if (flowType != 2) {
                return;
            }
        }
        downloadAll(tasks);
    }

    /**
     * Marks each task as booked instead of starting it.
     */
    private void subscribeAll(List<DownloadTask> tasks) {
        for (DownloadTask task : tasks) {
            UtilTools.updateDownloadTaskSubscribeType(task, true);
        }
        afterUpdateAll();
    }

    private void downloadAll(List<DownloadTask> tasks) {
        for (DownloadTask task : tasks) {
            // A task booked earlier is unbooked before it is downloaded now.
            if (UtilTools.isSubscribeTask(task)) {
                UtilTools.updateDownloadTaskSubscribeType(task, false);
            }
            UtilTools.doDowbloadTaskNew(task, new UtilTools.CPDListener() {
                @Override
                public void cpdDownloadRefresh(int userVip) {
                    // Rows are redrawn when the download callback reports back.
                    notifyRows();
                }
            }, -1);
        }
        afterUpdateAll();
    }

    /**
     * The broadcast also reaches this fragment's own receiver, which redraws the rows once more.
     */
    private void afterUpdateAll() {
        notifyRows();
        if (getActivity() != null) {
            getActivity().sendBroadcast(new Intent(Const.APPUPDATE_BUTTON_ALL));
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Const.APPUPDATE_BUTTON_ALL);
        filter.addAction(UtilTools.getUpdateChangeAction(HiAppBaseStore.mApp));
        filter.addAction("com.zalmevik.appstore.SCILENT_INSTALL");
        getActivity().registerReceiver(mUpdateReceiver, filter);
    }

    private void unregisterReceiver() {
        // Unregistering a receiver that is not registered throws; the error is logged and ignored.
        try {
            getActivity().unregisterReceiver(mUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds up scroll steps while they keep one direction; a step the other way starts a new sum.
     * Once the sum passes mMiniY, the host is told to show the header if the sum is negative
     * (scrolling up) or hide it if positive, and the sum resets. Example with mMiniY at 25: steps
     * +10, +10, +10 give 30, which hides the header. A sum of +20 followed by a step of -8
     * restarts at -8. A zero sum always adds the next step, since the sign product is 0.
     */
    private void autoShowAndHideHeader(int dy) {
        if (Math.signum(dy) * Math.signum(mScrollYSum) < 0) {
            mScrollYSum = dy;
        } else {
            mScrollYSum += dy;
        }
        if (Math.abs(mScrollYSum) > mMiniY) {
            if (fragmentManageUpdateInterface != null) {
                fragmentManageUpdateInterface.autoShowAndHideHeaderFragmentManageUpdateInterface(mScrollYSum < 0);
            }
            mScrollYSum = 0;
        }
    }

    /**
     * Asks the host to show its header again.
     */
    public void refreshTopShow() {
        if (fragmentManageUpdateInterface != null) {
            fragmentManageUpdateInterface.autoShowAndHideHeaderFragmentManageUpdateInterface(true);
        } else {
            HiLog.d("fragmentManageUpdateInterface is null");
        }
    }

    @Override
    public void setVisiable(boolean isShow) {
    }

    @Override
    public void reloadNet() {
        if (mNoNetView != null) {
            mNoNetView.setVisibility(View.GONE);
        }
        if (isAdded()) {
            loadData();
        }
    }

    @Override
    public void notHaveNet() {
        // Rows already known stay usable; the no-network view covers only an empty page.
        if (mNoNetView != null && mUpdateList.isEmpty() && mSkipList.isEmpty()) {
            // The no-data text and spinner are hidden so they do not show through the no-network
            // view.
            mNoNetView.setVisibility(View.VISIBLE);
            mNoDataTv.setVisibility(View.GONE);
            mLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        return false;
    }

    /**
     * Implemented by the host activity so the page can show or hide the shared header.
     */
    public interface FragmentManageUpdateInterface {
        void autoShowAndHideHeaderFragmentManageUpdateInterface(boolean isShow);
    }
}
