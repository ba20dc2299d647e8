/*
 * Lists the apps installed on the device so the user can sort them by time, size or name, pick
 * several in a selection mode and uninstall them. refreshData loads and sorts the app list on a
 * worker thread, then posts the result to the main thread. There it replaces the contents of
 * mDataList, which the list adapter shares by reference, and setOriginStatusWithData resets the
 * screen. Uninstalls run either as silent tasks on ScilentInstallThreadPool, confirmed through a
 * dialog, or as one system delete screen per app. A package broadcast receiver and the uninstall
 * listener then remove entries and track pending package names, so the uninstall button is
 * re-enabled only after the last pending uninstall ends.
 */
package com.zalmevik.hiphone.base.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.adapter.FragmentManageUninstallListAdapter;
import com.zalmevik.hiphone.base.bean.MobileAppInfoUpgrade;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.listener.ScrollViewListener;
import com.zalmevik.hiphone.base.util.ScilentInstallThreadPool;
import com.zalmevik.hiphone.base.util.ScilentUninstallThread;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.SortComparator;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.ButtonBottomLineColor;
import com.zalmevik.hiphone.base.view.CommonDialog;
import com.zalmevik.hiphone.base.view.ObservableScrollView;
import com.zalmevik.hitv.logging.HiLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The hosting activity must implement FragmentManageUninstallInterface, because onAttach casts the
 * context to it without a check and would throw ClassCastException otherwise.
 */
public class FragmentManageUninstall extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Created in onCreate and replaced by a new instance in onConfigurationChanged when the
     * orientation changes; every instance wraps the same mDataList.
     */
    private FragmentManageUninstallListAdapter mFragmentManageUninstallListAdapter;
    /**
     * Package names of silent uninstalls that were queued but have not yet been reported as
     * removed or failed. The button stays disabled while this is non-empty, and it is touched only
     * from main-thread code.
     */
    private final List<String> mUninstallingPackagename = new ArrayList<>();

    /**
     * Passed by reference to the adapter, so refreshData refills it in place instead of assigning
     * a new list; the adapter only sees changes after notifyDataSetChanged.
     */
    private final List<FragmentManageUninstallListAdapter.ManageUninstallItemData> mDataList = Collections.synchronizedList(new ArrayList<>());

    private ListView mListView;
    private Button mBtnUninstall;
    private LinearLayout mLLSortTime, mLLSortSize, mLLSortName;
    private AppCompatImageView mIVSortTime, mIVSortSize, mIVSortName;
    private AppCompatImageView mBatchIcon;
    private View mViewLineTime, mViewLineSize;

    private TextView mTvTotalUninstallCount;
    private TextView mGradientTitleTv;
    private TextView tvTitle;
    private RelativeLayout mTvNoAppPrompt;
    private TextView mNoDataTv;
    private RelativeLayout mBottomBarRl;

    RelativeLayout mGradientTitleRl;
    private View mTitleLayoutBack, mTitleLayoutSelect;
    private View mTvTotalUninstallCountContainer;

    private View mRightSortIcon;
    private View mBottomUninstallIcon;
    private TextView mTVLeftCancel;
    private TextView mTVRightSelect;
    private TextView mTVMiddleSelectNum;

    private View mSortLayout;
    private RelativeLayout mRlUninstallSortTips;
    private ImageView mIVSortTips;

    /**
     * Bound to the main looper so that results from the refresh thread and the uninstall callbacks
     * run on the UI thread, where the views and mDataList are changed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Registered in onCreate and unregistered in onDestroy, so it keeps receiving package events
     * even while the fragment's view is torn down and rebuilt.
     */
    private final BroadcastReceiver mInstallOrUninstallReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            HiLog.d("CEXX ---> mInstallOrUninstallReceiver ---> action : "+action);
            Uri data = intent.getData();
            // Package broadcasts carry a "package:<name>" URI, and the scheme-specific part of
            // that URI is the bare package name.
            final String packageName = data.getSchemeSpecificPart();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // A new install changes the set of apps, so the whole list is reloaded and
                // re-sorted instead of being patched.
                refreshData();
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // EXTRA_REPLACING is true when the removal is the first half of an update, in
                // which case the app stays installed and its entry is kept.
                boolean isUpgrade = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (!isUpgrade) {
                    // Finds the first entry for the removed package. The loop breaks straight
                    // after removing from the list it is iterating, so the iterator is never
                    // advanced past the change.
                    for (FragmentManageUninstallListAdapter.ManageUninstallItemData manageUninstallItemData : mDataList) {
                        MobileAppInfo mobileAppInfo = manageUninstallItemData.mMobileAppInfoUpgrade.getMobileAppInfo();
                        if (mobileAppInfo != null && !TextUtils.isEmpty(packageName) && packageName.equals(mobileAppInfo.getPackageName())) {
                            mDataList.remove(manageUninstallItemData);
                            mTvTotalUninstallCount.setText(String.format(HiAppBaseStore.mApp.getResources().getString(R.string.fragment_manage_uninstall_app_total_count), mDataList.size()));
                            // When the last app is gone, the screen switches to the empty prompt
                            // and hides the count, list, sort icon, tip and bottom bar.
                            if (mDataList.size()==0){
                                mTVRightSelect.setText(R.string.manage_all_select_uninstall);
                                mTvNoAppPrompt.setVisibility(View.VISIBLE);
                                mRightSortIcon.setVisibility(View.GONE);
                                mRlUninstallSortTips.setVisibility(View.GONE);
                                mTvTotalUninstallCountContainer.setVisibility(View.GONE);
                                mBottomBarRl.setVisibility(View.GONE);
                                mListView.setVisibility(View.GONE);
                            }
                            mFragmentManageUninstallListAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    // remove returns false for a package that was not queued from this screen, for
                    // example one removed elsewhere. Such a removal therefore never re-enables the
                    // button, and only the last pending silent uninstall returns the screen to its
                    // normal mode.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mUninstallingPackagename.remove(packageName) && mUninstallingPackagename.size() == 0) {
                                mBtnUninstall.setEnabled(true);
                                setOriginStatusWithData();
                            }
                        }
                    });
                }
            }
        }
    };
    /**
     * Values stored through SettingUtils.setUninstallSortType and passed to SortComparator; the
     * same stored value picks which check icon is shown.
     */
    private static final int SORT_TYPE_TIME = 0;
    private static final int SORT_TYPE_SIZE = 1;
    private static final int SORT_TYPE_NAME = 2;

    /*
     * 滚动监听会显示标题文案
     * */
    int mScrollY;
    private int mMiniY;
    /**
     * Set in onCreateView from a dimension resource; autoShowAndHideHeader slides the count text
     * up by this many pixels to hide it.
     */
    private int mSensityY;
    private final SparseIntArray heights = new SparseIntArray();
    /**
     * Accumulated distance in pixels, in either direction, after which onScrollChange swaps the
     * gradient title and the top bar title.
     */
    private final int mScrollHeight = 300;
    /**
     * Current header state, so autoShowAndHideHeader can skip starting an animation when the state
     * does not change.
     */
    private boolean show = true;
    private ObservableScrollView mScrollView;
    /**
     * Previous scroll y, used to turn the absolute positions from the scroll listener into a
     * per-event delta.
     */
    private int mLastScrollY;
    /**
     * Orientation seen last, so onConfigurationChanged rebuilds the adapter only when the
     * orientation really changes and not on other configuration changes.
     */
    private int mOrientation = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiLog.d("CEXX ---> FragmentManageUninstall ---> onCreate");
        mOrientation = getActivity().getResources().getConfiguration().orientation;
        // The adapter exists before any view, so onCreateView can attach it and refreshData's
        // callback can notify it.
        mFragmentManageUninstallListAdapter = new FragmentManageUninstallListAdapter(getActivity(), mDataList, mUnInstallListener, mCheckCountListener);
        registerReceiver();
    }
    private FragmentManageUninstallInterface fragmentManageUninstallInterface;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host as the callback target for refreshTopShow.
        fragmentManageUninstallInterface = (FragmentManageUninstallInterface) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HiLog.d("CEXX ---> FragmentManageUninstall ---> onDestroy");
        unregisterReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HiLog.d("CEXX ---> FragmentManageUninstall ---> onCreateView");
        View view;
        if (ResourceManager.getInstance().isNotInkScreen()){
            view = inflater.inflate(R.layout.fragment_manage_uninstall_color_ture, container, false);
            mGradientTitleRl = view.findViewById(R.id.gradient_title_rl);
            mGradientTitleTv = view.findViewById(R.id.gradient_title_tv);
            mGradientTitleTv.setText(getResources().getString(R.string.manage_topbtn_uninstall));
            mScrollView = view.findViewById(R.id.scrollview);
            mScrollView.setScrollViewListener(new ScrollViewListener() {
                @Override
                public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                    // Passes the change since the last event: a move from y 100 to y 120 reports
                    // +20, and a move back to 90 reports -30.
                    onScrollChange(y-mLastScrollY);
                    mLastScrollY = y;
                }
            });
        }else{
            view = inflater.inflate(R.layout.fragment_manage_uninstall, container, false);
        }
        initView(view);
        mSensityY = getResources().getDimensionPixelSize(R.dimen.demen_40);
        initEnentListeners();

        // Shows a count of 0 until the background load posts the real list.
        mTvTotalUninstallCount.setText(String.format(getActivity().getResources().getString(R.string.fragment_manage_uninstall_app_total_count), 0));

        refreshData();
        return view;
    }

    /**
     * Looks up every view and applies the ResourceManager styles. The extra
     * HiAppBaseStore.isInk202N branch also sets the list divider, the title bar height and the
     * thickness and colour of the bottom line for the current ink screen style.
     */
    private void initView(View view) {
        mTvTotalUninstallCount = (TextView) view.findViewById(R.id.fragment_manage_uninstall_app_count);
        ResourceManager.getInstance().setTextViewGravity(mTvTotalUninstallCount);
        mTvNoAppPrompt = (RelativeLayout) view.findViewById(R.id.fragment_manage_uninstall_no_app_prompt);
        mBottomBarRl = (RelativeLayout) view.findViewById(R.id.fragment_manage_uninstall_bottom_rl);
        mBtnUninstall = (ButtonBottomLineColor) view.findViewById(R.id.fragment_manage_uninstall_bottom_rl_btn);

        mRightSortIcon = view.findViewById(R.id.app_detail_top_bar_btn_sort);
        mSortLayout = view.findViewById(R.id.uninstall_sort_choose);

        mRlUninstallSortTips = (RelativeLayout) view.findViewById(R.id.manage_change_location);
        mIVSortTips = (ImageView) view.findViewById(R.id.manage_change_location_close);
        mBatchIcon = (AppCompatImageView) view.findViewById(R.id.batch_icon);
        mNoDataTv = view.findViewById(R.id.textView2);
        ResourceManager.getInstance().setCommonNoDataTextViewColor(mNoDataTv);
        mTvTotalUninstallCountContainer = view.findViewById(R.id.fragment_manage_uninstall_app_count_container);
        ResourceManager.getInstance().setViewStyleHeight(mTvTotalUninstallCountContainer);
        mTitleLayoutBack = view.findViewById(R.id.top_bar_layout_title_1);
        mTitleLayoutSelect = view.findViewById(R.id.top_bar_layout_title_2);
        tvTitle = view.findViewById(R.id.tv_title);
        mTVLeftCancel = (TextView) view.findViewById(R.id.left_cancel);
        mTVRightSelect = (TextView) view.findViewById(R.id.right_select_all);
        mTVMiddleSelectNum = (TextView) view.findViewById(R.id.middle_select_num);

        mBottomUninstallIcon = view.findViewById(R.id.fragment_manage_uninstall_bottom_uninstall);

        mListView = (ListView) view.findViewById(R.id.fragment_manage_uninstall_list);

        mLLSortTime = (LinearLayout) view.findViewById(R.id.ll_uninstall_sort_time);
        mLLSortSize = (LinearLayout) view.findViewById(R.id.ll_uninstall_sort_size);
        mLLSortName = (LinearLayout) view.findViewById(R.id.ll_uninstall_sort_name);
        mViewLineTime = view.findViewById(R.id.view_line_1);
        mViewLineSize = view.findViewById(R.id.view_line_2);
        // The sort popup's separator lines are hidden on the non-ink layout.
        if (ResourceManager.getInstance().isNotInkScreen()){
            mViewLineTime.setVisibility(View.INVISIBLE);
            mViewLineSize.setVisibility(View.INVISIBLE);
        }
        mIVSortTime = (AppCompatImageView) view.findViewById(R.id.iv_uninstall_sort_time);
        mIVSortSize = (AppCompatImageView) view.findViewById(R.id.iv_uninstall_sort_size);
        mIVSortName = (AppCompatImageView) view.findViewById(R.id.iv_uninstall_sort_name);

        ResourceManager.getInstance().setBtnBgNormalFillBlue(mBtnUninstall);
        ResourceManager.getInstance().setUninstallSortRightIcon(mIVSortTime);
        ResourceManager.getInstance().setUninstallSortRightIcon(mIVSortSize);
        ResourceManager.getInstance().setUninstallSortRightIcon(mIVSortName);
        ResourceManager.getInstance().setBatchIcon(mBatchIcon);
        AppCompatImageView batchIcon =(AppCompatImageView) view.findViewById(R.id.actionbar_right_img);
        if (batchIcon != null) {
            ResourceManager.getInstance().setRightSortIcon(batchIcon);
        }
        if (HiAppBaseStore.isInk202N){
            AppCompatImageView batchLeftIcon =(AppCompatImageView) view.findViewById(R.id.actionbar_left_img);
            if (batchLeftIcon != null) {
                batchLeftIcon.setImageResource(R.drawable.ic_elink_svg_back_img);
            }
            // Black divider. Its height is 0 for the A7 style, the commononepxfordividerline3 size
            // on colour ink screens and commononepxfordividerline2 otherwise; colour ink screens
            // also get a blue uninstall button text.
            mListView.setDivider(new ColorDrawable(0xFF000000));
            if (ResourceManager.getInstance().isInkA7Style()){
                mListView.setDividerHeight(0);
            }else if (ResourceManager.getInstance().isInkColorScreen()){
                mBtnUninstall.setTextColor(this.getContext().getResources().getColor(R.color.elink_color_0000ff));
                mListView.setDividerHeight(HiAppBaseStore.mApp.getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline3));
            }else{
                mListView.setDividerHeight(HiAppBaseStore.mApp.getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline2));
            }
            ViewGroup.LayoutParams layoutParams = mTitleLayoutBack.getLayoutParams();
            if (ResourceManager.getInstance().isInkA7Style()) {
                layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.demen_68);
            }else{
                layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.demen_44);
            }
            mTitleLayoutBack.setLayoutParams(layoutParams);

            ResourceManager.getInstance().setPopWindowViewBg(mSortLayout);

            // Thickness and colour of the bottom line depend on the screen type; the chosen
            // thickness is written into the line's layout height below.
            int divider = 0;
            View llButtomLine = view.findViewById(R.id.ll_buttom_line);
            if (ResourceManager.getInstance().isInkScreen()){
                llButtomLine.setBackgroundColor(this.getContext().getResources().getColor(R.color.black));
                divider = getContext().getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline2);
            }else if (ResourceManager.getInstance().isInkColorScreen()){
                llButtomLine.setBackgroundColor(this.getContext().getResources().getColor(R.color.black));
                divider = getContext().getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline3);
            }else {
                llButtomLine.setBackgroundColor(this.getContext().getResources().getColor(R.color.color_dadada));
                divider = getContext().getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline);
            }
            ViewGroup.LayoutParams layoutParams2 = llButtomLine.getLayoutParams();
            layoutParams2.height = divider;
            llButtomLine.setLayoutParams(layoutParams2);
        }
    }

    /**
     * Attaches the adapter and routes every clickable control to onClick. It then shows the check
     * icon for the saved sort type, and any unknown stored value falls back to the time icon.
     */
    private void initEnentListeners() {
        mListView.setAdapter(mFragmentManageUninstallListAdapter);

        mListView.setOnItemClickListener(this);
        mTVRightSelect.setOnClickListener(this);
        mBtnUninstall.setOnClickListener(this);

        mRightSortIcon.setOnClickListener(this);
        mBottomUninstallIcon.setOnClickListener(this);
        mTVLeftCancel.setOnClickListener(this);

        mLLSortTime.setOnClickListener(this);
        mLLSortSize.setOnClickListener(this);
        mLLSortName.setOnClickListener(this);
        mIVSortTips.setOnClickListener(this);

        switch (SettingUtils.getUninstallSortType(HiAppBaseStore.mApp)){
            case SORT_TYPE_SIZE:
                mIVSortTime.setVisibility(View.GONE);
                mIVSortSize.setVisibility(View.VISIBLE);
                mIVSortName.setVisibility(View.GONE);
                break;
            case SORT_TYPE_NAME:
                mIVSortTime.setVisibility(View.GONE);
                mIVSortSize.setVisibility(View.GONE);
                mIVSortName.setVisibility(View.VISIBLE);
                break;
            case SORT_TYPE_TIME:
            default:
                mIVSortTime.setVisibility(View.VISIBLE);
                mIVSortSize.setVisibility(View.GONE);
                mIVSortName.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HiLog.d("CEXX ---> FragmentManageUninstall ---> onActivityCreated");
        mMiniY = getResources().getDimensionPixelSize(R.dimen.demen_25);
    }

    /*
     * AdapterView.OnItemClickListener
     * */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HiLog.d("CEXX ---> FragmentManageUninstall ---> onItemClick ---> position : "+position);
    }

    /*
     * View.OnClickListener
     * */
    @Override
    public void onClick(View view) {
        if (view.equals(mBtnUninstall)) {
            // Takes a snapshot of the checked items now, so the dialog callback uninstalls exactly
            // what was checked when the button was pressed, even if mDataList changes while the
            // dialog is open.
            final List<FragmentManageUninstallListAdapter.ManageUninstallItemData> muidList = new ArrayList<>();
            for (FragmentManageUninstallListAdapter.ManageUninstallItemData item : mDataList) {
                if (item.isChecked) {
                    muidList.add(item);
                }
            }

            // With nothing checked the button does nothing, and no dialog or system screen is
            // opened.
            if (muidList.size() == 0) return;
            String appName;
            int number;
            // The prompt names the first checked app and the total count; checking three apps
            // builds the message from the first app's name and 3.
            appName = muidList.get(0).mMobileAppInfoUpgrade.getName();
            number = muidList.size();
            // When UNINSTALLPERMISSION is 0, apps are removed silently after one confirmation
            // dialog. Otherwise each app opens its own system uninstall screen through
            // ACTION_DELETE with NEW_TASK.
            if (HiAppBaseStore.UNINSTALLPERMISSION == 0) {
                String title = getActivity().getResources().getString(R.string.fragment_manage_uninstall_ensure_prompt);
                String messge = String.format(getActivity().getResources().getString(R.string.fragment_manage_uninstall_ensure_multiple), appName, number);
                CommonDialog mCommonDialog = new CommonDialog(title, messge);
                mCommonDialog.setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        for (FragmentManageUninstallListAdapter.ManageUninstallItemData item : muidList) {
                            MobileAppInfo mobileAppInfo = item.mMobileAppInfoUpgrade.getMobileAppInfo();
                            if (mobileAppInfo != null && !TextUtils.isEmpty(mobileAppInfo.getPackageName())) {
                                // Each queued package is recorded so that the receiver and
                                // onUninstallFailed can tell when the last one has finished and
                                // re-enable the button.
                                mUninstallingPackagename.add(mobileAppInfo.getPackageName());
                                ScilentInstallThreadPool.addScilentInstallTask(new ScilentUninstallThread(mobileAppInfo.getPackageName(), mUnInstallListener));
                                item.isUninstalling = true;
                                // Disabled for the whole batch; the receiver or the failure
                                // callback enables it again only when mUninstallingPackagename
                                // becomes empty.
                                mBtnUninstall.setEnabled(false);
                                mBtnUninstall.setText(getActivity().getResources().getString(R.string.fragment_manage_uninstall_uninstalling));
                            }
                        }
                        mFragmentManageUninstallListAdapter.notifyDataSetChanged();
                    }
                });
                mCommonDialog.show(getActivity());
            } else {
                for (FragmentManageUninstallListAdapter.ManageUninstallItemData item : muidList) {
                    MobileAppInfo mobileAppInfo = item.mMobileAppInfoUpgrade.getMobileAppInfo();
                    if (mobileAppInfo != null && !TextUtils.isEmpty(mobileAppInfo.getPackageName())) {
                        Uri packageUri = Uri.parse("package:" + mobileAppInfo.getPackageName());
                        Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                    }
                    // Unchecked right away on this path, because the result only arrives later as
                    // a package broadcast that removes the entry.
                    item.isChecked = false;
                }
            }
            mFragmentManageUninstallListAdapter.notifyDataSetChanged();
        } else if (view.equals(mTVRightSelect)) {
            // The label works as a toggle: if it currently reads "select all", every item is
            // checked, otherwise every item is unchecked. mCheckCountListener flips the label
            // afterwards.
            boolean isSelectAll = true;
            if (!mTVRightSelect.getText().equals(getString(R.string.manage_all_select_uninstall))) {
                isSelectAll = false;
            }
            for (FragmentManageUninstallListAdapter.ManageUninstallItemData item : mDataList) {
                item.isChecked = isSelectAll;
            }
            mFragmentManageUninstallListAdapter.notifyDataSetChanged();
        } else if (view.equals(mBottomUninstallIcon)) {
            // Enters selection mode, which shows the checkboxes and the uninstall button.
            setSelectStatusWithData();
        } else if (view.equals(mRightSortIcon)) {
            // Toggles the sort choice popup; picking a sort option hides it again.
            if (mSortLayout.getVisibility() == View.VISIBLE) {
                mSortLayout.setVisibility(View.GONE);
            } else {
                mSortLayout.setVisibility(View.VISIBLE);
            }
            mRightSortIcon.invalidate();
        } else if (view.equals(mTVLeftCancel)) {
            setOriginStatusWithData();
        } else if (view.equals(mLLSortTime)) {
            // Each sort option stores its type, moves the check icon, closes the popup and
            // reloads, because refreshData reads the stored type when it builds the comparator.
            SettingUtils.setUninstallSortType(HiAppBaseStore.mApp, SORT_TYPE_TIME);
            mIVSortTime.setVisibility(View.VISIBLE);
            mIVSortSize.setVisibility(View.GONE);
            mIVSortName.setVisibility(View.GONE);
            mSortLayout.setVisibility(View.GONE);
            refreshData();
        } else if (view.equals(mLLSortSize)) {
            SettingUtils.setUninstallSortType(HiAppBaseStore.mApp, SORT_TYPE_SIZE);
            mIVSortTime.setVisibility(View.GONE);
            mIVSortSize.setVisibility(View.VISIBLE);
            mIVSortName.setVisibility(View.GONE);
            mSortLayout.setVisibility(View.GONE);
            refreshData();
        } else if (view.equals(mLLSortName)) {
            SettingUtils.setUninstallSortType(HiAppBaseStore.mApp, SORT_TYPE_NAME);
            mIVSortTime.setVisibility(View.GONE);
            mIVSortSize.setVisibility(View.GONE);
            mIVSortName.setVisibility(View.VISIBLE);
            mSortLayout.setVisibility(View.GONE);
            refreshData();
        }else if (view.equals(mIVSortTips)) {
            // Dismissal is stored, and setOriginStatusWithData checks it so the tip stays hidden
            // on later refreshes.
            SettingUtils.closeUninstallSortToast(HiAppBaseStore.mApp);
            mRlUninstallSortTips.setVisibility(View.GONE);
        }
    }

    @Override
    public void notHaveNet() {
    }

    @Override
    public void reloadNet() {
    }
    /**
     * True from the start of a load until its result has been applied on the main thread; it is
     * read and written only from the main thread.
     */
    private boolean isRefreshing = false;
    /**
     * Set when a reload is asked for while one is running, so another reload follows it.
     */
    private boolean isRefreshPending = false;

    /**
     * Moves the count text back to its resting position over 100 ms and asks the host to show its
     * header; if no host is attached, it only logs.
     */
    public void refreshTopShow(){
        if (mTvTotalUninstallCount!=null){
            ViewCompat.animate(mTvTotalUninstallCount)
                    .translationY(0)
                    .setDuration(100)
                    .setInterpolator(new DecelerateInterpolator())
                    .withLayer()
                    .start();
        }
        if (fragmentManageUninstallInterface!= null){
            fragmentManageUninstallInterface.autoShowAndHideHeaderFragmentManageUninstallInterface(true);
        }else{
            HiLog.d("fragmentManageUninstallInterface is null");
        }
    }
    /**
     * Collapses overlapping requests. A call made while a load is running only sets
     * isRefreshPending, so three ADDED broadcasts during one load cause just one extra load after
     * it.
     */
    private void refreshData() {
        HiLog.d("CEXX ---> FragmentManageUninstall ---> refreshData");
        if (isRefreshing) {
            isRefreshPending = true;
            return;
        }
        isRefreshing = true;
        new Thread() {
            @Override
            public void run() {
                // Runs on a new thread so that reading the app list does not block the UI.
                List<MobileAppInfoUpgrade> list = UtilTools.getLocalAppList(HiAppBaseStore.mApp, 0, false);
                // A null result leaves newList null, so the posted step keeps the current items
                // but still resets the screen.
                final List<FragmentManageUninstallListAdapter.ManageUninstallItemData> newList = list == null ? null : new ArrayList<FragmentManageUninstallListAdapter.ManageUninstallItemData>();
                if (list != null) {
                    for (MobileAppInfoUpgrade item : list) {
                        FragmentManageUninstallListAdapter.ManageUninstallItemData data = new FragmentManageUninstallListAdapter.ManageUninstallItemData();
                        data.mMobileAppInfoUpgrade = item;
                        data.isChecked = false;
                        data.isUninstalling = false;
                        newList.add(data);
                    }
                    // Lists with fewer than two items are already in order. Before sorting, the
                    // process-wide property asking for the legacy merge sort is set, and the
                    // comparator is built from the saved sort type.
                    if (newList.size() >= 2) {
                        System.setProperty("java.util.Arrays.useLegacyMergeSort","true");
                        Collections.sort(newList, new SortComparator(SettingUtils.getUninstallSortType(HiAppBaseStore.mApp)));
                    }
                }
                try {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (newList != null) {
                                // Clears and refills the shared list instead of assigning a new
                                // one, because the adapter holds this exact list.
                                mDataList.clear();
                                mDataList.addAll(newList);
                            }
                            // Leaves selection mode and clears every check, so a reload drops any
                            // selection in progress.
                            setOriginStatusWithData();
                            // Cleared before the pending check, so the call below starts a new
                            // load instead of only setting the pending flag again.
                            isRefreshing = false;
                            if (isRefreshPending) {
                                isRefreshPending = false;
                                refreshData();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The "package" data scheme is required: package broadcasts carry a package: URI, and a filter
     * with no scheme only matches intents without data.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        getActivity().registerReceiver(mInstallOrUninstallReceiver, filter);
    }

    private void unregisterReceiver() {
        getActivity().unregisterReceiver(mInstallOrUninstallReceiver);
    }

    /**
     * Puts the screen into its normal, non-selection mode. With no items it shows the empty prompt
     * and hides the list controls; otherwise it shows the list and the count, hides the checkboxes
     * and clears every check.
     */
    private void setOriginStatusWithData() {
        if (mDataList.size() == 0) {
            mTvNoAppPrompt.setVisibility(View.VISIBLE);
            mTvTotalUninstallCountContainer.setVisibility(View.GONE);
            mBottomBarRl.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mRightSortIcon.setVisibility(View.GONE);
            mSortLayout.setVisibility(View.GONE);

            mBottomUninstallIcon.setVisibility(View.GONE);
            mBtnUninstall.setVisibility(View.GONE);

            mTitleLayoutBack.setVisibility(View.VISIBLE);
            mRlUninstallSortTips.setVisibility(View.GONE);
            mTitleLayoutSelect.setVisibility(View.GONE);
            mTVMiddleSelectNum.setText(R.string.fragment_uninstall_select_title);
            mTVRightSelect.setText(R.string.manage_all_select_uninstall);
        } else {
            mTvNoAppPrompt.setVisibility(View.GONE);
            mTvTotalUninstallCountContainer.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
            mRightSortIcon.setVisibility(View.VISIBLE);
            mBottomBarRl.setVisibility(View.VISIBLE);

            mBtnUninstall.setText(HiAppBaseStore.mApp.getResources().getString(R.string.manage_more_uninstall));
            mTVMiddleSelectNum.setText(R.string.fragment_uninstall_select_title);
            mTVRightSelect.setText(R.string.manage_all_select_uninstall);
            mTitleLayoutBack.setVisibility(View.VISIBLE);
            // The sort tip appears only if the user has not dismissed it and the device is not
            // isInk202N.
            if (SettingUtils.isCloseUninstallSortToast(HiAppBaseStore.mApp) || HiAppBaseStore.isInk202N){
                mRlUninstallSortTips.setVisibility(View.GONE);
            }else{
                mRlUninstallSortTips.setVisibility(View.VISIBLE);
            }
            mTitleLayoutSelect.setVisibility(View.GONE);

            mBottomUninstallIcon.setVisibility(View.VISIBLE);
            mBtnUninstall.setVisibility(View.GONE);
            mSortLayout.setVisibility(View.GONE);

            mTvTotalUninstallCount.setText(String.format(
                    HiAppBaseStore.mApp.getResources().getString(R.string.fragment_manage_uninstall_app_total_count),
                    mDataList.size()));

            for (FragmentManageUninstallListAdapter.ManageUninstallItemData item : mDataList) {
                item.isCheckBoxVisible = false;
                item.isChecked = false;
            }
        }

        // The adapter is notified last, so the cleared checkbox flags above are drawn in the same
        // pass.
        if (mFragmentManageUninstallListAdapter != null) {
            mFragmentManageUninstallListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Enters selection mode: it shows the cancel, count and select-all title bar, swaps the bottom
     * icon for the uninstall button, and shows every checkbox unchecked. The icon is set visible
     * and then hidden, so the visibility set last is the one that holds.
     */
    private void setSelectStatusWithData() {
        mBtnUninstall.setText(HiAppBaseStore.mApp.getResources().getString(R.string.manage_more_uninstall));
        mTVMiddleSelectNum.setText(R.string.fragment_uninstall_select_title);
        mTVRightSelect.setText(R.string.manage_all_select_uninstall);
        mTitleLayoutBack.setVisibility(View.GONE);
        mRlUninstallSortTips.setVisibility(View.GONE);

        mTitleLayoutSelect.setVisibility(View.VISIBLE);

        mBottomUninstallIcon.setVisibility(View.VISIBLE);
        mBtnUninstall.setVisibility(View.GONE);
        mSortLayout.setVisibility(View.GONE);

        mBottomUninstallIcon.setVisibility(View.GONE);
        mBtnUninstall.setVisibility(View.VISIBLE);

        for (FragmentManageUninstallListAdapter.ManageUninstallItemData item : mDataList) {
            item.isCheckBoxVisible = true;
            item.isChecked = false;
        }
        mFragmentManageUninstallListAdapter.notifyDataSetChanged();
    }

    /**
     * Ignores a call whose state matches show. Otherwise it slides the count text to 0 when
     * showing, or up by mSensityY when hiding, each over 100 ms.
     */
    private void autoShowAndHideHeader(boolean show) {
        if (show == this.show) {
            return;
        }
        this.show = show;
        if (this.show) {
            ViewCompat.animate(mTvTotalUninstallCount)
                    .translationY(0)
                    .setDuration(100)
                    .setInterpolator(new DecelerateInterpolator())
                    .withLayer()
                    .start();
        } else {
            ViewCompat.animate(mTvTotalUninstallCount)
                    .translationY(-mSensityY)
                    .setDuration(100)
                    .setInterpolator(new DecelerateInterpolator())
                    .withLayer()
                    .start();
        }
    }

    /**
     * Shared by the adapter and every ScilentUninstallThread. Success needs no work here because
     * the PACKAGE_REMOVED broadcast removes the entry; only a failure has to undo the pending
     * state.
     */
    private final ScilentUninstallThread.UnInstallListener mUnInstallListener = new ScilentUninstallThread.UnInstallListener() {
        @Override
        public void onUninstalled(final String packageName) {
        }

        @Override
        public void onUninstallFailed(final String packageName) {
            // Posted so that the item flag, the pending list and the button are changed on the
            // main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(packageName)) {
                        for (FragmentManageUninstallListAdapter.ManageUninstallItemData manageUninstallItemData : mDataList) {
                            MobileAppInfo mobileAppInfo = manageUninstallItemData.mMobileAppInfoUpgrade.getMobileAppInfo();
                            if (mobileAppInfo != null && packageName.equals(mobileAppInfo.getPackageName())) {
                                // Clears the uninstalling flag for the first entry with this
                                // package so it draws as a normal row again.
                                manageUninstallItemData.isUninstalling = false;
                                break;
                            }
                        }
                        mUninstallingPackagename.remove(packageName);

                        // Only when no silent uninstall is left pending are the button and title
                        // put back to their idle text.
                        if (mUninstallingPackagename.size() == 0) {
                            mBtnUninstall.setEnabled(true);
                            mBtnUninstall.setText(HiAppBaseStore.mApp.getResources().getString(R.string.manage_more_uninstall));
                            mTVMiddleSelectNum.setText(R.string.fragment_uninstall_select_title);
                        }
                        mFragmentManageUninstallListAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    /**
     * Called by the adapter after the checks change. It sets the select-all label from
     * isAllChecked and counts the checked items itself for the button and title text.
     */
    private final FragmentManageUninstallListAdapter.CheckCountListener mCheckCountListener = new FragmentManageUninstallListAdapter.CheckCountListener() {
        @Override
        public void allItemChecked(boolean isAllChecked) {
            if (isAllChecked){
                mTVRightSelect.setText(R.string.fragment_uninstall_select_none);
            }else {
                mTVRightSelect.setText(R.string.manage_all_select_uninstall);
            }
            int count = 0;
            for (FragmentManageUninstallListAdapter.ManageUninstallItemData item: mDataList){
                if (item.isChecked){
                    count++;
                }
            }
            if (count>0){
                // A disabled button means a batch is still uninstalling, so it keeps the
                // uninstalling text instead of a count. When idle, three checked items give the
                // button label followed by " (3)".
                if (mBtnUninstall.isEnabled()){
                    String countStr = HiAppBaseStore.mApp.getResources().getString(R.string.manage_more_uninstall) + " (" + count + ")";
                    mBtnUninstall.setText(countStr );
                    mTVMiddleSelectNum.setText(String.format(HiAppBaseStore.mApp.getResources().getString(R.string.fragment_uninstall_select_title_num),count));
                }else {
                    String countStr = HiAppBaseStore.mApp.getResources().getString(R.string.fragment_manage_uninstall_uninstalling);
                    mBtnUninstall.setText(countStr);
                }
            }else {
                mBtnUninstall.setText(HiAppBaseStore.mApp.getResources().getString(R.string.manage_more_uninstall));
                mTVMiddleSelectNum.setText(R.string.fragment_uninstall_select_title);
            }
        }
    };

    @Override
    public boolean onTouch(MotionEvent event) {
        // Never consumes the touch event.
        return false;
    }

    @Override
    public void setVisiable(boolean visiable) {

    }

    /**
     * 滚动监听会显示标题文案：
     * 累计同一方向的滑动距离，超过300后切换渐变标题与顶栏标题的显示
     */
    public void onScrollChange(int oldy) {

        // 滑动方向改变时重新累计
        if ((Math.signum(oldy) * Math.signum(mScrollY) < 0)) {
            mScrollY = oldy;
        } else {
            mScrollY += oldy;
        }

        if ((mScrollY > mScrollHeight) || (mScrollY < -mScrollHeight)) {
            boolean showTopBar = mScrollY <= 0;//向下滑动时为负数,上滑时为正数
            if (showTopBar) {//显示渐变标题，隐藏顶栏标题
                mGradientTitleTv.setTextColor(Color.BLACK);
                tvTitle.setTextColor(Color.TRANSPARENT);
                ViewCompat.animate(mGradientTitleRl)
                        .translationY(0)
                        .setDuration(0)
                        .setInterpolator(new DecelerateInterpolator())
                        .withLayer()
                        .start();
            } else {//隐藏渐变标题，显示顶栏标题
                mGradientTitleTv.setTextColor(Color.TRANSPARENT);
                ViewCompat.animate(mGradientTitleRl)
                        .translationY(-mGradientTitleRl.getBottom())
                        .setDuration(0)
                        .setInterpolator(new DecelerateInterpolator())
                        .withLayer()
                        .start();
                tvTitle.setTextColor(Color.BLACK);
            }
            // Reset after each swap, so another full 300 pixels of scrolling is needed before the
            // next one.
            mScrollY = 0;//清零，然后重新开始监听标题明暗
        }
    }
    /**
     * Implemented by the hosting activity; refreshTopShow calls it with true to ask the host to
     * show its header.
     */
    public interface FragmentManageUninstallInterface{
        void autoShowAndHideHeaderFragmentManageUninstallInterface(boolean visible);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On an orientation change a new adapter is built over the same mDataList and attached to
        // the list, so checks and uninstalling flags carry over.
        if(mFragmentManageUninstallListAdapter != null && mOrientation != newConfig.orientation) {
            mFragmentManageUninstallListAdapter = new FragmentManageUninstallListAdapter(getActivity(), mDataList, mUnInstallListener, mCheckCountListener);
            mListView.setAdapter(mFragmentManageUninstallListAdapter);
            mFragmentManageUninstallListAdapter.notifyDataSetChanged();
        }
        mOrientation = newConfig.orientation;
    }
}
