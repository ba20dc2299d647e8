package com.zalmevik.hiphone.base.activity;

import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.common.UpdateNotificationUtil;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.util.Const;
import com.zalmevik.hiphone.base.util.DownloadNotificationManager;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.InverseColorProgressBar;
import com.zalmevik.hiphone.base.view.NoScrollViewPager;
import com.zalmevik.hiphone.base.view.OrderDownloadDialog;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.HiCommonService;

public class AppDetailActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, UtilTools.CPDListener {

    private LayoutHandleDetail mLayoutHandleDetail;
    private LayoutHandleComment mLayoutHandleComment;
    private LayoutHandleRecommend mLayoutHandleRecommend;

    private View mLayoutTopBar;
    private View mLayoutTopBarColor;

    private View mTabsContainer;
    private View mLayoutContainer;

    private View mLayoutBottom;

    private InverseColorProgressBar mPbBottomDownload;
    private NoScrollViewPager mViewPager;

    private static int Position_Pager_Detail = 0;
    private static int Position_Pager_Comment = 1;
    private static int Position_Pager_Recommend = 2;

    private String mParentType;
    private String mParentMsg;
    private String mAttachData;
    private int mOwner;
    private MobileAppInfo mMobileAppInfo;

    private final MySimpleOnGestureListener mMySimpleOnGestureListener = new MySimpleOnGestureListener();
    private boolean isWash = false;
    private boolean isAppointment = false;
    private boolean isGestureOnScroll = false;
    private int from = -1;

    /**
     * Handles the bottom download button. The action follows the status read on each click, not a
     * cached one, so a click always acts on the task's current state.
     */
    private class AppStatusManager {
        public Const.AppStatusDis mAppStatusDis;
        public DownloadTask mDownloadTask = null;

        public void downloadBtnClicked() {

            // Re-read on every click because the task can change state in the background between
            // clicks.
            mAppStatusDis = UtilTools.checkAppStatusDis(mMobileAppInfo);

            //正在安装点击按钮时
            if (Const.AppStatusDis.AppStatusDis_Installing.equals(mAppStatusDis)) {
                // 安装中不做处理
            } else if (Const.AppStatusDis.AppStatusDis_Install.equals(mAppStatusDis)) {
                //安装
                UtilTools.installClick(mDownloadTask);
                // Only when PERMISSION is 0 does the button switch to "installing" and lock.
                // Otherwise its label is left as it was.
                if (HiAppBaseStore.PERMISSION == 0) {
                    mPbBottomDownload.setText(getResources().getString(R.string.app_detail_download_installing));
                    mPbBottomDownload.setEnabled(false);
                }

            } else if (Const.AppStatusDis.AppStatusDis_Waiting.equals(mAppStatusDis)
                    || Const.AppStatusDis.AppStatusDis_Pause.equals(mAppStatusDis)) {
                // The Waiting and Pause display states both lead to pausing the task.
                HiCommonService.getInstance().getDownloadService().pauseDownloadTask(mDownloadTask);
            } else if (Const.AppStatusDis.AppStatusDis_Continue.equals(mAppStatusDis)
                    || Const.AppStatusDis.AppStatusDis_Retry.equals(mAppStatusDis)) {
                // On mobile data with a task that is not yet subscribed, the flow type decides. 0
                // asks through a dialog, 2 downloads at once, 1 subscribes the task. Any other
                // value does nothing on this click.
                if (HiAppBaseStore.MOBILE_STATUS && !UtilTools.isSubscribeTask(mDownloadTask)) {
                    if (SettingUtils.getFlowType(getApplication()) == 0) {
                        new OrderDownloadDialog(new OrderDownloadDialog.OnOrderClickListener() {
                            @Override
                            public void onClick(View view, boolean needWait) {
                                // First dialog button: mark the task as subscribed and drop its
                                // progress notification instead of downloading now.
                                UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, true);
                                refreshDownloadBtn();
                                if (mDownloadTask != null) {
                                    // The notification id is the task id narrowed to int, so it
                                    // must match the id used when the notification was posted.
                                    DownloadNotificationManager.getInstance(HiAppBaseStore.mApp)
                                            .cancelNotification((int) mDownloadTask.getTaskId());
                                }
                            }
                        }, new OrderDownloadDialog.OnOrderClickListener() {
                            @Override
                            public void onClick(View v, boolean needWait) {
                                UtilTools.doDowbloadTaskNew(mDownloadTask, AppDetailActivity.this, -1);
                            }
                        }, mDownloadTask).show(AppDetailActivity.this);
                    } else if (SettingUtils.getFlowType(getApplication()) == 2) {
                        UtilTools.doDowbloadTaskNew(mDownloadTask, AppDetailActivity.this, -1);
                    } else if (SettingUtils.getFlowType(getApplication()) == 1) {
                        UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, true);
                        refreshDownloadBtn();
                    }
                } else {
                    // Not on mobile data, or already subscribed: clear the subscription first so
                    // the task starts right away.
                    if (UtilTools.isSubscribeTask(mDownloadTask)) {
                        UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, false);
                    }
                    UtilTools.doDowbloadTaskNew(mDownloadTask, AppDetailActivity.this, -1);
                }
            } else if (Const.AppStatusDis.AppStatusDis_Download.equals(mAppStatusDis)) {
                // The task is built lazily on the first click, and the listener is attached only
                // then. Later clicks reuse it, so the listener is never added twice.
                if (mDownloadTask == null) {
                    // Parent type and message are passed through only for "12". Every other source
                    // is recorded as "19" with an empty message.
                    if ("12".equals(mParentType)) {
                        // Only this fresh-download path forwards from, mAttachData and mOwner. The
                        // update and appointment paths pass -1, "" and -1L.
                        mDownloadTask = UtilTools.getDownloadTaskByMobileAppInfo(mMobileAppInfo, 0, mParentType, mParentMsg, HiAppBaseStore.PERMISSION, from, isWash, true, mAttachData, mOwner);
                    } else {
                        mDownloadTask = UtilTools.getDownloadTaskByMobileAppInfo(mMobileAppInfo, 0, "19", "", HiAppBaseStore.PERMISSION, from, isWash, true, mAttachData, mOwner);
                    }
                    mDownloadTask.addDownloadListener(mDownloadListener);
                }
                if (HiAppBaseStore.MOBILE_STATUS && !UtilTools.isSubscribeTask(mDownloadTask)) {
                    if (SettingUtils.getFlowType(getApplication()) == 0) {
                        new OrderDownloadDialog(new OrderDownloadDialog.OnOrderClickListener() {
                            @Override
                            public void onClick(View view, boolean needWait) {
                                UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, true);
                                refreshDownloadBtn();
                                checkIfShowToast();
                            }
                        }, new OrderDownloadDialog.OnOrderClickListener() {
                            @Override
                            public void onClick(View v, boolean needWait) {
                                DownloadTask downloadTask = mDownloadTask;
                                AppDetailActivity activity = AppDetailActivity.this;
                                UtilTools.doDowbloadTaskNew(downloadTask, activity, -1);
                                checkIfShowToast();
                            }
                        }, mDownloadTask).show(AppDetailActivity.this);
                    } else if (SettingUtils.getFlowType(getApplication()) == 2) {
                        UtilTools.doDowbloadTaskNew(mDownloadTask, AppDetailActivity.this, -1);
                        checkIfShowToast();
                    } else if (SettingUtils.getFlowType(getApplication()) == 1) {
                        UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, true);
                        refreshDownloadBtn();
                        checkIfShowToast();
                    }
                } else {
                    if (UtilTools.isSubscribeTask(mDownloadTask)) {
                        UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, false);
                    }
                    UtilTools.doDowbloadTaskNew(mDownloadTask, AppDetailActivity.this, -1);
                    checkIfShowToast();
                }
                // After starting a download, jump to the recommend page and pin the tabs again,
                // because that page has a different layout.
                mViewPager.setCurrentItem(Position_Pager_Recommend);
                // 重新计算悬浮位置
                mMySimpleOnGestureListener.moveTabsToTop();
            } else if (Const.AppStatusDis.AppStatusDis_Open.equals(mAppStatusDis)) {
                UtilTools.runApk(AppDetailActivity.this, mMobileAppInfo.getPackageName());
            } else if (Const.AppStatusDis.AppStatusDis_Update.equals(mAppStatusDis) || Const.AppStatusDis.AppStatusDis_Patch_Update.equals(mAppStatusDis)) {
                if (mDownloadTask == null) {
                    if ("12".equals(mParentType)) {
                        mDownloadTask = UtilTools.getDownloadTaskByMobileAppInfo(mMobileAppInfo, 1, mParentType, mParentMsg, HiAppBaseStore.PERMISSION, -1, isWash, true, "", -1L);
                    } else {
                        mDownloadTask = UtilTools.getDownloadTaskByMobileAppInfo(mMobileAppInfo, 1, "19", "", HiAppBaseStore.PERMISSION, -1, isWash, true, "", -1L);
                    }
                    mDownloadTask.addDownloadListener(mDownloadListener);
                }
                if (HiAppBaseStore.MOBILE_STATUS && !UtilTools.isSubscribeTask(mDownloadTask)) {
                    if (SettingUtils.getFlowType(getApplication()) == 0) {
                        new OrderDownloadDialog(new OrderDownloadDialog.OnOrderClickListener() {
                            @Override
                            public void onClick(View view, boolean needWait) {
                                UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, true);
                                refreshDownloadBtn();
                                checkIfShowToast();
                            }
                        }, new OrderDownloadDialog.OnOrderClickListener() {
                            @Override
                            public void onClick(View v, boolean needWait) {
                                UtilTools.doDowbloadTaskNew(mDownloadTask, AppDetailActivity.this, -1);
                                checkIfShowToast();
                            }
                        }, mDownloadTask).show(AppDetailActivity.this);
                    } else if (SettingUtils.getFlowType(getApplication()) == 2) {
                        UtilTools.doDowbloadTaskNew(mDownloadTask, AppDetailActivity.this, -1);
                        checkIfShowToast();
                    } else if (SettingUtils.getFlowType(getApplication()) == 1) {
                        UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, true);
                        refreshDownloadBtn();
                        checkIfShowToast();
                    }
                } else {
                    if (UtilTools.isSubscribeTask(mDownloadTask)) {
                        UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, false);
                    }
                    UtilTools.doDowbloadTaskNew(mDownloadTask, AppDetailActivity.this, -1);
                    checkIfShowToast();
                }
                // Unlike the download branch, this does not pin the tabs after switching pages.
                mViewPager.setCurrentItem(Position_Pager_Recommend);
            } else if (Const.AppStatusDis.AppStatusDis_Patching.equals(mAppStatusDis)) {
                // 补丁合并中不做处理
            } else if (Const.AppStatusDis.AppStatusDis_Appointment.equals(mAppStatusDis)) {
                // 预约
                if (mDownloadTask == null) {
                    if ("12".equals(mParentType)) {
                        mDownloadTask = UtilTools.getDownloadTaskByMobileAppInfo(mMobileAppInfo, 0, mParentType, mParentMsg, HiAppBaseStore.PERMISSION, -1, isWash, true, "", -1L);
                    } else {
                        mDownloadTask = UtilTools.getDownloadTaskByMobileAppInfo(mMobileAppInfo, 0, "19", "", HiAppBaseStore.PERMISSION, -1, isWash, true, "", -1L);
                    }
                    mDownloadTask.addDownloadListener(mDownloadListener);
                }
                // An appointment locks the pager and the button and resets the progress, so the
                // user cannot swipe away or book twice.
                mPbBottomDownload.setVisibility(View.VISIBLE);
                mPbBottomDownload.setText(getString(R.string.app_detail_download_appointmented));
                isAppointment = true;
                mViewPager.setNoScroll(true);
                mPbBottomDownload.setProgress(0);
                if (mDownloadTask != null) {
                    // Captured before the callback so the report uses this task's package even if
                    // mDownloadTask is replaced later.
                    final String appPackName = mDownloadTask.getAppPackName();
                    DownloadTask downloadTask = mDownloadTask;
                    UtilTools.doDowbloadTaskNew(downloadTask, new UtilTools.CPDListener() {
                        @Override
                        public void cpdDownloadRefresh(int progress) {

                            // The appointment timer and report run from the download callback, not
                            // at click time.
                            UpdateNotificationUtil.startAppointmentTime(AppDetailActivity.this);
                            //预约上报
                            BusinessLogReport.reportAppointment(appPackName);
                        }

                    }, -1);
                }

                mPbBottomDownload.setEnabled(false);
                checkIfShowToast();
            }
        }
    }


    /**
     * 实现APP交互行为与布局滑动联动
     */
    private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Screen Y of the tabs and the container from the last scroll. -1 until the first upward
         * or downward scroll sets them.
         */
        private int edgeTabsContainer = -1;
        private int edgeLayoutContainer = -1;
        /**
         * Pixels, not dp, because getLocationOnScreen works in pixels.
         */
        private final int MarginTopTabsContainer = 20;

        /**
         * tabs悬浮至滑动距离顶端
         */
        public void moveTabsToTop() {
            // Snaps the tabs to the pinned position in one step, without waiting for a drag.
            int[] LTopBar = new int[2];
            int[] LTabsContainer = new int[2];
            int edgeLimit;
            // On ink screens the plain top bar is the reference. Otherwise the colored top bar is.
            if (ResourceManager.getInstance().isNotInkScreen()) {
                mLayoutTopBarColor.getLocationOnScreen(LTopBar);
                edgeLimit = LTopBar[1] + mLayoutTopBarColor.getHeight() + MarginTopTabsContainer;
            } else {
                mLayoutTopBar.getLocationOnScreen(LTopBar);
                edgeLimit = LTopBar[1] + mLayoutTopBar.getHeight() + MarginTopTabsContainer;
            }

            mTabsContainer.getLocationOnScreen(LTabsContainer);
            // Example: tabs at y=900 and a limit of 500 give 400. The container grows 400 taller
            // and moves 400 up, so its bottom edge stays where it was.
            int allOffsetOnceHeight = LTabsContainer[1] - edgeLimit;
            // Tabs already at or above the limit are left alone.
            if (allOffsetOnceHeight > 0) {
                ViewGroup.LayoutParams params = mLayoutContainer.getLayoutParams();
                params.height = mLayoutContainer.getHeight() + allOffsetOnceHeight;
                mLayoutContainer.setLayoutParams(params);
                mLayoutContainer.setTranslationY(mLayoutContainer.getY() - allOffsetOnceHeight);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceXf, float distanceYf) {
            // Truncated to int, so a move of less than one pixel becomes 0 and ends in the final
            // branch, which returns false.
            int distanceY = (int) distanceYf;

            boolean result = false;
            // Set on every scroll, including ones that are rejected below.
            isGestureOnScroll = true;
            HiLog.d("CEXX => onScroll => isGestureOnScroll : " + isGestureOnScroll);

            HiLog.d("CEXX => onScroll => distanceYf : " + distanceYf + " mLayoutContainer:" + mLayoutContainer.getHeight());

            // Only non-ink screens get the per-scroll color change.
            if (ResourceManager.getInstance().isNotInkScreen()) {
                onScrollChange(distanceY);
            }

            // 纵向移动距离须大于横向移动距离
            if (Math.abs(distanceXf) > Math.abs(distanceY)) {
                result = false;
                return result;
            }

            // For GestureDetector, a positive distanceY means the finger moved up.
            if (distanceY > 0) {
                // 屏幕向上滑动
                int[] LTopBar = new int[2];
                int[] LTabsContainer = new int[2];
                int edgeLimit = 0;

                if (ResourceManager.getInstance().isNotInkScreen()) {
                    mLayoutTopBarColor.getLocationOnScreen(LTopBar);
                    edgeLimit = LTopBar[1] + MarginTopTabsContainer + mLayoutTopBarColor.getHeight();
                } else {
                    mLayoutTopBar.getLocationOnScreen(LTopBar);
                    edgeLimit = LTopBar[1] + MarginTopTabsContainer + mLayoutTopBar.getHeight();
                }

                mTabsContainer.getLocationOnScreen(LTabsContainer);
                edgeTabsContainer = LTabsContainer[1];

                int allOffsetOnceHeight = 0;
                //当ContainerTabs贴合TopBar时,直接返回false让下层onScrollView滑动
                if (edgeTabsContainer <= edgeLimit) {
                    int[] LContainer = new int[2];
                    int[] LBottom = new int[2];
                    mLayoutContainer.getLocationOnScreen(LContainer);
                    mLayoutBottom.getLocationOnScreen(LBottom);

                    // 容器底部超出底栏时缩小高度
                    if (LContainer[1] + mLayoutContainer.getHeight() > LBottom[1]) {
                        HiLog.d("CEXX => mLayoutContainer height adjust 0");

                        // Example: container top 300 and height 1500 end at 1800. With the bar at
                        // 1700, the height drops to 1400.
                        int allOffsetOnceHeightA = LContainer[1] + mLayoutContainer.getHeight() - LBottom[1] ;
                        ViewGroup.LayoutParams containerParams = mLayoutContainer.getLayoutParams();
                        containerParams.height = mLayoutContainer.getHeight() - (allOffsetOnceHeightA);
                        mLayoutContainer.setLayoutParams(containerParams);
                        result = false;
                        return result;

                    // 容器底部未到底栏时增加高度
                    }else if(LContainer[1] + mLayoutContainer.getHeight() < LBottom[1]){
                        HiLog.d("CEXX => mLayoutContainer height adjust 1");
                        int allOffsetOnceHeightB = LBottom[1] - (LContainer[1] + mLayoutContainer.getHeight()) ;
                        ViewGroup.LayoutParams containerParams = mLayoutContainer.getLayoutParams();
                        containerParams.height = mLayoutContainer.getHeight() + (allOffsetOnceHeightB);
                        mLayoutContainer.setLayoutParams(containerParams);
                        result = false;
                        return result;
                    }
                } else {

                    // 处于中间状态，本app不处于顶部，也不处于底部
                    allOffsetOnceHeight = edgeTabsContainer - distanceY;
                    // 限制TabsContainer不超过标题栏下方
                    if (allOffsetOnceHeight < edgeLimit) {
                        // Clamp so the tabs stop exactly at the limit. Example: tabs 600, drag
                        // 120, limit 500 give 480, so the drag becomes 100.
                        distanceY += (allOffsetOnceHeight - edgeLimit);
                    }

                    // Moving up by distanceY while growing by the same amount keeps the
                    // container's bottom edge fixed.
                    mLayoutContainer.setTranslationY(mLayoutContainer.getY() - distanceY);
                    //增加整个container的高度
                    ViewGroup.LayoutParams params = mLayoutContainer.getLayoutParams();
                    params.height = mLayoutContainer.getHeight() + distanceY;
                    mLayoutContainer.setLayoutParams(params);
                    result = true;
                }
            } else if (distanceY < 0) {
                // 屏幕向下滑动
                int allOffsetOnceHeight = 0;
                int[] LTopBar = new int[2];
                int[] LContainer = new int[2];

                int edgeLimit = 0;
                if (ResourceManager.getInstance().isNotInkScreen()) {
                    mLayoutTopBarColor.getLocationOnScreen(LTopBar);
                    // No margin on the way down: this limit is for the container's top, not the
                    // tabs.
                    edgeLimit = LTopBar[1] + mLayoutTopBarColor.getHeight();
                } else {
                    mLayoutTopBar.getLocationOnScreen(LTopBar);
                    edgeLimit = LTopBar[1] + mLayoutTopBar.getHeight();
                }


                mLayoutContainer.getLocationOnScreen(LContainer);
                edgeLayoutContainer = LContainer[1];

                // 本App处于顶部，既mLayoutContainer已经固定，那么直接让滚动View接管
                if (edgeLayoutContainer >= edgeLimit || (mViewPager.getCurrentItem() == Position_Pager_Detail  && mLayoutHandleDetail.mContainerDetail.getScrollY() > 0)
                        //避免Fragment的mListView向下滚动，导致下层滚动View接手滚动，带动mLayoutContainer向下移动
                        || (mViewPager.getCurrentItem() == Position_Pager_Comment && (mLayoutHandleComment.mListView.getFirstVisiblePosition() > 0 || mLayoutHandleComment.mHeaderView.getTop() < 0)
                        || (mViewPager.getCurrentItem() == Position_Pager_Recommend && mLayoutHandleRecommend.mDetailRecommendListView.getScrollY() > 0))) {
                    result = false;
                } else {
                    // distanceY is negative here, so this is where the container top would land.
                    allOffsetOnceHeight = edgeLayoutContainer - distanceY;
                    if (allOffsetOnceHeight > edgeLimit) {
                        // Clamp so the container top stops at the limit. Example: top 480, drag
                        // -40, limit 500 give 520, so the drag becomes -20.
                        distanceY = distanceY + (allOffsetOnceHeight - edgeLimit);
                    }
                    mLayoutContainer.setTranslationY(mLayoutContainer.getY() - distanceY);
                    ViewGroup.LayoutParams params = mLayoutContainer.getLayoutParams();
                    // With a negative distanceY this shrinks the height by the same amount the
                    // container moves down.
                    params.height = mLayoutContainer.getHeight() + distanceY;
                    //增加整个container的高度
                    mLayoutContainer.setLayoutParams(params);
                    result = true;
                }
            } else {
                result = false;
            }

            return result;
        }
    }

}
