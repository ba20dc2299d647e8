/*
 * A list-row view for one app with an available update. It fills in the icon, name, "local-new"
 * version, size and release notes from a MobileAppInfoUpgrade and lets the details area expand or
 * collapse. It also drives one action button whose label and progress follow the status that
 * UtilTools.checkAppStatusDis reports. A click branches on that status to open the app, start,
 * resume or subscribe a download (with a mobile-data prompt), install, or pause. After most
 * actions it calls initBtnStatus again and often broadcasts "appupdate.button.all". initView must
 * run before a click or a refresh, because both read the app field.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.TabInfo;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.bean.MobileAppInfoUpgrade;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.Const;
import com.zalmevik.hiphone.base.util.DownloadNotificationManager;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.download.bean.DownloadListener;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.HiCommonService;

/**
 * One row of the update list. initView binds the data and initDownloadTask prepares the task and
 * listener; the constructor wires the button's click behaviour once.
 */
public class AppUpdateItemView extends LinearLayout {

    /**
     * Value of mType that labels the ignore button as "skip update". It also makes initBtnStatus
     * remove the app from HiAppBaseStore.updateList once the app can be opened.
     */
    public static final int TYPE_UPDATE = 0;
    /**
     * Value of mType for the skipped-apps list; the ignore button then gets the delete label.
     * initView treats any value other than TYPE_UPDATE the same way.
     */
    public static final int TYPE_UPDATE_SKIP = 1;

    public ImageView appIconIv;
    public TextView appNameTv;
    private TextView mTvAppointment;
    private TextView appVersionTv;

    /**
     * Set once in initView to the formatted full package size; initBtnStatus never rewrites it, it
     * only toggles the downloadSizeFlTv frame.
     */
    private TextViewDelLine mAppSizeOldTvSize;
    /**
     * Rewritten by initBtnStatus on every refresh: the patch file size in the two patch states,
     * the full package size in the other handled states.
     */
    private TextView appSizeTvSizeCheck;

    private TextView appDetailIv_1;
    public ButtonBottomLineColor mBtnDetail;
    public ButtonBottomLineColor mBtnIgnore;
    /**
     * Action button whose text and progress (0 when reset, 100 for done states) are set only by
     * initBtnStatus; its click handler re-reads the status rather than trusting the label.
     */
    private InverseColorProgressBar updateButton;

    private AppCompatImageView showDetailIv;
    private FrameLayout downloadSizeFlTv;

    /**
     * Listener given to initDownloadTask; added to the row's task on download clicks and to the
     * looked-up task on each initBtnStatus call.
     */
    private DownloadListener downloadListener;

    /**
     * Row data set by initView; its expanded flag holds the open or closed state of the details,
     * so a reused view can restore it.
     */
    private MobileAppInfoUpgrade app;

    /**
     * Set by initDownloadTask, or built on the first click in an update or download state; the
     * retry, continue, install and pause branches use it as already set.
     */
    private DownloadTask downloadTask;

    public RelativeLayout rlShowDetailN;
    /**
     * List position, passed as a string when a download task is built.
     */
    private int position;
    /**
     * Context from initView, used for the network check, the toast and the broadcasts; the
     * broadcast sites null-check it.
     */
    private Context mContext;

    private View convertView;
    /**
     * Starts as TYPE_UPDATE until initView passes the list type.
     */
    private int mType = TYPE_UPDATE;
    /**
     * Passed into task creation, so initView must set it before initDownloadTask for the task to
     * carry it.
     */
    private TabInfo mTabInfo;
    /**
     * Inflates item_app_update into this layout, looks up the child views and installs the click
     * handler; no data is bound until initView.
     */
    public AppUpdateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_app_update, this);
        appIconIv = (ImageView) findViewById(R.id.iv_app_icon);
        appNameTv = (TextView) findViewById(R.id.tv_app_name);
        mTvAppointment = (TextView) findViewById(R.id.item_app_update_appointment_des);

        appVersionTv = (TextView) findViewById(R.id.tv_app_version);
        mAppSizeOldTvSize = (TextViewDelLine) findViewById(R.id.tv_app_size_old_size);
        appSizeTvSizeCheck = (TextView) findViewById(R.id.tv_app_size_new);

        appDetailIv_1 = (TextView) findViewById(R.id.tv_app_detail_1);
        mBtnDetail = (ButtonBottomLineColor) findViewById(R.id.item_update_btn_detail);
        mBtnIgnore = (ButtonBottomLineColor) findViewById(R.id.item_update_btn_ignore);
        updateButton = (InverseColorProgressBar) findViewById(R.id.btn_update);
        // On non-ink screens the button gets a fixed size from demen_48 by demen_24; otherwise the
        // size from the layout XML stays.
        if (ResourceManager.getInstance().isNotInkScreen())
        {
            ViewGroup.LayoutParams lp = updateButton.getLayoutParams();
            lp.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_48);
            lp.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
            updateButton.setLayoutParams(lp);
        }
        showDetailIv = (AppCompatImageView) findViewById(R.id.iv_show_detail);
        downloadSizeFlTv = (FrameLayout) findViewById(R.id.fl_app_size_old_size);
        rlShowDetailN = (RelativeLayout) findViewById(R.id.rl_show_detail);

        // Detail and ignore buttons share the bottom-line style from ResourceManager.
        ResourceManager.getInstance().setBtnBottomLineStyle(mBtnDetail);
        ResourceManager.getInstance().setBtnBottomLineStyle(mBtnIgnore);

        updateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status is computed fresh from the MobileAppInfo at click time, so a stale label
                // can't pick the wrong action.
                Const.AppStatusDis sratus = UtilTools.checkAppStatusDis(app.getMobileAppInfo());
                switch (sratus) {
                    case AppStatusDis_Open:
                        // Launches the installed app by package name.
                        UtilTools.runApk(getContext(), app.getMobileAppInfo().getPackageName());
                        break;
                    case AppStatusDis_Update:
                    case AppStatusDis_Download:
                    case AppStatusDis_Patch_Update:
                        // Lazily builds a task with the same arguments initDownloadTask uses, so a
                        // first click works even without a prior initDownloadTask call.
                        if (downloadTask == null) {
                            downloadTask = UtilTools.getDownloadTaskByMobileAppInfoNew(
                                    app.getMobileAppInfo(), 1, "14", "" +position, HiAppBaseStore.PERMISSION,-1,false,false,"",-1L, mTabInfo);
                        }
                        // Adds the row's listener (if any) so progress updates from this task
                        // reach the caller.
                        if(downloadListener != null) downloadTask.addDownloadListener(downloadListener);
                        // When HiAppBaseStore.MOBILE_STATUS is set and the task isn't already
                        // subscribed, the flow-type setting decides what happens. Otherwise the
                        // download starts at once, clearing any subscription first.
                        if (HiAppBaseStore.MOBILE_STATUS&& !UtilTools.isSubscribeTask(downloadTask)) {
                            if (UtilTools.isNetWorkAvailable(mContext)) {
                                // Flow type 0 asks each time, 1 subscribes for later and 2
                                // downloads immediately; any other value does nothing.
                                int flowType = SettingUtils
                                        .getFlowType(getContext());
                                // The dialog's first listener marks the task as subscribed and
                                // refreshes the button; the second starts the download and
                                // refreshes through the CPD callback.
                                if (flowType == 0) {
                                    // 每次弹出提示框
                                    OrderDownloadDialog dialog = new OrderDownloadDialog(new OrderDownloadDialog.OnOrderClickListener() {
                                        @Override
                                        public void onClick(View view, boolean isChecked) {
                                            // 在线预定
                                            UtilTools.updateDownloadTaskSubscribeType(downloadTask,true);
                                            initBtnStatus();

                                        }
                                    }, new OrderDownloadDialog.OnOrderClickListener() {
                                        @Override
                                        public void onClick(View view, boolean isChecked) {
                                            //立即下载
                                            UtilTools.doDowbloadTaskNew(
                                                    downloadTask, new UtilTools.CPDListener() {
                                                        @Override
                                                        public void cpdDownloadRefresh(int userVip) {
                                                            initBtnStatus();
                                                        }
                                                    }, -1);
                                        }
                                    }, downloadTask);
                                    // The cast needs the view's context to be a FragmentActivity,
                                    // or this throws ClassCastException.
                                    dialog.show(((FragmentActivity) getContext()));
                                } else if (flowType == 2) {//立即下载
                                    UtilTools.doDowbloadTaskNew(
                                            downloadTask, new UtilTools.CPDListener() {
                                                @Override
                                                public void cpdDownloadRefresh(int userVip) {
                                                    initBtnStatus();
                                                }
                                            }, -1);
                                } else if (flowType == 1) {//在线预约

                                    UtilTools.updateDownloadTaskSubscribeType(downloadTask,true);
                                    initBtnStatus();
                                }
                            }else{
                                // Without a network only a toast is shown; the task is left
                                // unchanged.
                                UtilTools.showMyToast(mContext, mContext.getString(R.string.no_net_connect_hint), false, 0);
                            }
                        } else {
                            //点击了预约任务，需要取消
                            if (UtilTools.isSubscribeTask(downloadTask)) {
                                // Clears an existing subscription so the task runs now instead of
                                // waiting.
                                UtilTools.updateDownloadTaskSubscribeType(downloadTask,false);
                            }
                            // The CPDListener callback re-runs initBtnStatus so the button catches
                            // up once the download call reports back.
                            UtilTools.doDowbloadTaskNew(downloadTask,new UtilTools.CPDListener() {
                                @Override
                                public void cpdDownloadRefresh(int userVip) {
                                    initBtnStatus();
                                }
                            } , -1);

                        }

                        break;

                    // Same mobile-data flow as above, but no task is created here; it also
                    // broadcasts "appupdate.button.all" after each action and cancels the task's
                    // notification when subscribing.
                    case AppStatusDis_Retry:
                    case AppStatusDis_Continue:
                        if (HiAppBaseStore.MOBILE_STATUS&& !UtilTools.isSubscribeTask(downloadTask)) {
                            if (UtilTools.isNetWorkAvailable(mContext)) {
                                int flowType = SettingUtils.getFlowType(getContext());
                                if (flowType == 0) {
                                    // 每次弹出提示框
                                    OrderDownloadDialog dialog = new OrderDownloadDialog(new OrderDownloadDialog.OnOrderClickListener() {
                                        @Override
                                        public void onClick(View view, boolean isChecked) {
                                            //在线订阅
                                            UtilTools.updateDownloadTaskSubscribeType(downloadTask,true);
                                            initBtnStatus();
                                            if (downloadTask != null) {
                                                // The notification id is the task id narrowed to
                                                // int, matching how it is cancelled in both
                                                // subscribe paths.
                                                DownloadNotificationManager.getInstance(HiAppBaseStore.mApp).cancelNotification((int)downloadTask.getTaskId());
                                            }
                                            if (mContext != null) {
                                                // Broadcast so other parts of the app that listen
                                                // for this action can refresh their update-all
                                                // state.
                                                Intent intent = new Intent("appupdate.button.all");
                                                mContext.sendBroadcast(intent);
                                            }

                                        }
                                    }, new OrderDownloadDialog.OnOrderClickListener() {
                                        @Override
                                        public void onClick(View view, boolean isChecked) {
                                            //强制下载
                                            UtilTools.doDowbloadTaskNew(downloadTask ,new UtilTools.CPDListener() {
                                                @Override
                                                public void cpdDownloadRefresh(int userVip) {
                                                    initBtnStatus();
                                                }
                                            }, -1);
                                            if (mContext != null) {
                                                Intent intent = new Intent("appupdate.button.all");
                                                mContext.sendBroadcast(intent);
                                            }
                                        }
                                    }, downloadTask);
                                    dialog.show((FragmentActivity) AppUpdateItemView.this.getContext());
                                } else if (flowType == 2) {//立即下载
                                    UtilTools.doDowbloadTaskNew(downloadTask ,new UtilTools.CPDListener() {
                                        @Override
                                        public void cpdDownloadRefresh(int userVip) {
                                            initBtnStatus();
                                        }
                                    },-1);
                                    if (mContext != null) {
                                        Intent intent = new Intent("appupdate.button.all");
                                        mContext.sendBroadcast(intent);
                                    }
                                } else if (flowType == 1) {//在线预约
                                    UtilTools.updateDownloadTaskSubscribeType(downloadTask,true);
                                    initBtnStatus();
                                    if (downloadTask != null) {
                                        DownloadNotificationManager.getInstance(HiAppBaseStore.mApp).cancelNotification((int)downloadTask.getTaskId());
                                    }
                                    if (mContext != null) {
                                        Intent intent = new Intent("appupdate.button.all");
                                        mContext.sendBroadcast(intent);
                                    }

                                }
                            } else {
                                UtilTools.showMyToast(getContext(), getContext().getString(R.string.no_net_connect_hint), false, 0);
                            }
                        } else {
                    		//点击了预约任务，需要取消
                            if (UtilTools.isSubscribeTask(downloadTask)) {
                                // Clears the subscription before resuming, as in the update
                                // branch.
                                UtilTools.updateDownloadTaskSubscribeType(downloadTask,false);
                            }
                            UtilTools.doDowbloadTaskNew(downloadTask ,new UtilTools.CPDListener() {
                                @Override
                                public void cpdDownloadRefresh(int userVip) {
                                    initBtnStatus();
                                }
                            }, -1);
                            if (mContext != null) {
                                Intent intent = new Intent("appupdate.button.all");
                                mContext.sendBroadcast(intent);
                            }
                        }
                        break;
                    case AppStatusDis_Install:
                        // Hands the downloaded package to the installer through
                        // UtilTools.installClick.
                        UtilTools.installClick(downloadTask);
                        // The button is refreshed right away only when HiAppBaseStore.PERMISSION
                        // is 0.
                        if(HiAppBaseStore.PERMISSION == 0){
                            initBtnStatus();
                        }
                        break;
                    // A click in the waiting state pauses the task, broadcasts the change, then
                    // refreshes the button.
                    case AppStatusDis_Waiting:

                        HiCommonService.getInstance().getDownloadService().pauseDownloadTask(downloadTask);
                        if (mContext != null) {
                            Intent intent = new Intent("appupdate.button.all");
                            mContext.sendBroadcast(intent);
                        }
                        initBtnStatus();
                        break;
                    // The in-progress state (shown as a percentage) also pauses on click, with the
                    // same broadcast and refresh.
                    case AppStatusDis_Pause:
                        HiCommonService.getInstance().getDownloadService().pauseDownloadTask(downloadTask);

                        if (mContext != null) {
                            Intent intent = new Intent("appupdate.button.all");
                            mContext.sendBroadcast(intent);
                        }
                        initBtnStatus();
                        break;
                    // Clicks while patching do nothing; the installing state has no case and is
                    // ignored as well.
                    case  AppStatusDis_Patching:

                        break;
                }
            }
        });
    }

    /**
     * Binds one upgrade entry to the row and restores its expanded state, then sets the button.
     * type picks the ignore-button label; context and tabInfo are kept for later clicks and task
     * creation.
     */
    public void initView(View convertView, MobileAppInfoUpgrade app, int position, Context context, int type,TabInfo tabInfo) {
        mTabInfo = tabInfo;
        this.convertView = convertView;
        this.app = app;
        this.position = position;
        this.mContext = context;
        mType = type;
        if(mType == TYPE_UPDATE){
            mBtnIgnore.setText(R.string.manage_update_skip_udpate);
        }else{
            mBtnIgnore.setText(R.string.manage_update_skip_app_delete);
        }
        // Loads the icon from its URL into appIconIv through the shared ImageDownloadHandler.
        ImageDownloadHandler.getInstance(HiAppBaseStore.context).downloadAppIcon(this.app.getMobileAppInfo().getIconUrl(), appIconIv);
        appNameTv.setText(UtilTools.stringCovert(this.app.getName()));
        // Shows local and new version joined by a dash, e.g. "1.0" and "1.2" give "1.0-1.2".
        appVersionTv.setText(this.app.getLocalVersionName() + "-" + this.app.getMobileAppInfo().getVersionName());

        // Full package size, formatted by appSizeToString and placed in the size string resource.
        mAppSizeOldTvSize.setText(getResources().getString(R.string.manage_update_item_detail_size, UtilTools.appSizeToString(this.app.getMobileAppInfo().getPackageSize())));

        String str = UtilTools.stringCovert(this.app.getMobileAppInfo().getReleaseNotes());
        appDetailIv_1.setText(str);

        // Restores the expanded state from the model so a reused view matches this entry. Empty
        // release notes keep the notes view hidden even when expanded.
        if (this.app.isExpanded()) {
            if (TextUtils.isEmpty(appDetailIv_1.getText())) {
                appDetailIv_1.setVisibility(View.GONE);
            } else {
                appDetailIv_1.setVisibility(View.VISIBLE);
            }

            mBtnDetail.setVisibility(View.VISIBLE);
            mBtnIgnore.setVisibility(View.VISIBLE);

            ResourceManager.getInstance().setArrowCloseIcon(showDetailIv);
            ResourceManager.getInstance().setTextViewColor(mBtnDetail);
            ResourceManager.getInstance().setTextViewColor(mBtnIgnore);
        } else {
            appDetailIv_1.setVisibility(View.GONE);
            mBtnDetail.setVisibility(View.GONE);
            mBtnIgnore.setVisibility(View.GONE);
            ResourceManager.getInstance().setArrowOpenIcon(showDetailIv);
        }

        // Runs last so the button reflects the app that was just bound.
        initBtnStatus();
    }

    /**
     * Refreshes the size text, the appointment label and the button from the current status. The
     * task is looked up again from the download context by package name and version code, so it
     * can differ from the downloadTask field. When none is found, task is null.
     */
    private void initBtnStatus() {
        DownloadTask task = HiCommonService.getInstance().getDownloadContext().getDownloadTaskByPackageNameAndVersionCode(
                app.getMobileAppInfo().getPackageName(), app.getMobileAppInfo().getVersionCode());
        if (task != null) {
            // Adds the row's listener to the looked-up task too, so an existing download reports
            // to this row.
            if(downloadListener != null) task.addDownloadListener(downloadListener);
        }
        Const.AppStatusDis sratus = UtilTools.checkAppStatusDis(app.getMobileAppInfo());
        Log.d("CEXX", "CEXX => initBtnStatus => staus : " + sratus + " " + app.getMobileAppInfo().getPackageName());
        // Resets to enabled with progress 0, so states that set no progress show an empty bar.
        updateButton.setEnabled(true);
        updateButton.setProgress(0);
        switch (sratus) {
            case AppStatusDis_Open:
                appSizeTvSizeCheck.setText(getResources().getString(R.string.manage_update_item_detail_size,
                        UtilTools.appSizeToString(app.getMobileAppInfo().getPackageSize())));
                downloadSizeFlTv.setVisibility(View.GONE);
                this.updateButton.setText(R.string.app_detail_download_open);
                updateButton.setProgress(100);
                mTvAppointment.setVisibility(View.GONE);
                updateButton.setEnabled(true);
                // Only in the update list: once the app can be opened, the first updateList entry
                // with the same package name is removed and the badge count is recalculated.
                // changeIconNum runs even when nothing matched.
                if(mType == TYPE_UPDATE){
                    String packagename = app.getMobileAppInfo().getPackageName();
                    int index = 0;
                    //从升级列表中移除
                    for(;index < HiAppBaseStore.updateList.size();index ++){
                        if(packagename.equals(HiAppBaseStore.updateList.get(index).getMobileAppInfo().getPackageName())){
                            HiAppBaseStore.updateList.remove(index);
                            HiLog.d("AppStatusDis_Open not show in updatelist:"+packagename);
                            // Stops after the first match; continuing would skip the element
                            // shifted into the removed index.
                            break;
                        }
                    }
                    UtilTools.changeIconNum();
                }

                break;
            case AppStatusDis_Update:
            case AppStatusDis_Download:
                appSizeTvSizeCheck.setText(getResources().getString(R.string.manage_update_item_detail_size,
                        UtilTools.appSizeToString(app.getMobileAppInfo().getPackageSize())));
                downloadSizeFlTv.setVisibility(View.GONE);
                this.updateButton.setText(R.string.btn_text_update);
                // The appointment label is shown only for a subscribed task; a null task counts as
                // whatever isSubscribeTask returns for null.
                if (UtilTools.isSubscribeTask(task)) {
                    mTvAppointment.setVisibility(View.VISIBLE);
                }else{
                    mTvAppointment.setVisibility(View.GONE);
                }
                break;
            // Patch update: the size frame is shown and the size text switches to the patch file
            // size instead of the full package size.
            case AppStatusDis_Patch_Update:
                downloadSizeFlTv.setVisibility(View.VISIBLE);
                if(appSizeTvSizeCheck!=null) {
                    appSizeTvSizeCheck.setText(UtilTools.appSizeToString(app.getMobileAppInfo().getPatchFileSize()));
                }
                this.updateButton.setText(R.string.btn_text_update);
                if (UtilTools.isSubscribeTask(task)) {
                    mTvAppointment.setVisibility(View.VISIBLE);
                }else{
                    mTvAppointment.setVisibility(View.GONE);
                }
                break;
            case AppStatusDis_Waiting:

                downloadSizeFlTv.setVisibility(View.GONE);

                this.updateButton.setText(R.string.waiting);
                appSizeTvSizeCheck.setText(getResources().getString(R.string.manage_update_item_detail_size,
                        UtilTools.appSizeToString(app.getMobileAppInfo().getPackageSize())));
                // Progress is shown only when the download context has a task for this version.
                if (task != null) {
                    this.updateButton.setProgress((int) task.getProgress());
                }
                mTvAppointment.setVisibility(View.GONE);
                break;
            case AppStatusDis_Pause:

                downloadSizeFlTv.setVisibility(View.GONE);
                appSizeTvSizeCheck.setText(getResources().getString(R.string.manage_update_item_detail_size,
                        UtilTools.appSizeToString(app.getMobileAppInfo().getPackageSize())));
                if (task != null) {
                    // Bar and label use the same truncated value, e.g. progress 37 gives a bar at
                    // 37 and the label "37%". Without a task the label keeps its previous text.
                    int progress = (int) task.getProgress();
                    this.updateButton.setProgress(progress);
                    this.updateButton.setText(progress + "%");
                }
                mTvAppointment.setVisibility(View.GONE);
                break;
            case AppStatusDis_Retry:
                downloadSizeFlTv.setVisibility(View.GONE);
                appSizeTvSizeCheck.setText(getResources().getString(R.string.manage_update_item_detail_size,
                        UtilTools.appSizeToString(app.getMobileAppInfo().getPackageSize())));
                this.updateButton.setText(R.string.app_detail_download_retry);
                // Retry keeps the appointment label when the failed task was a subscribed one, and
                // shows how far the download got.
                boolean isSubscribe = UtilTools.isSubscribeTask(task);
                Log.d("CEXX", "CEXX => initBtnStatus => UtilTools.isSubscribeTask(task) : " + isSubscribe);
                if (isSubscribe) {
                    mTvAppointment.setVisibility(View.VISIBLE);
                }else{
                    mTvAppointment.setVisibility(View.GONE);
                }
                if (task != null) {
                    this.updateButton.setProgress((int) task.getProgress());
                }
                break;
            case AppStatusDis_Continue:

                downloadSizeFlTv.setVisibility(View.GONE);

                appSizeTvSizeCheck.setText(getResources().getString(R.string.manage_update_item_detail_size,
                        UtilTools.appSizeToString(app.getMobileAppInfo().getPackageSize())));
                if (UtilTools.isSubscribeTask(task)) {
                    mTvAppointment.setVisibility(View.VISIBLE);
                }else{
                    mTvAppointment.setVisibility(View.GONE);
                }
                // Continue shows the stored progress so the user sees where it will resume.
                this.updateButton.setText(R.string.app_detail_download_continue);
                if (task != null) {
                    this.updateButton.setProgress((int) task.getProgress());
                }
                break;

            case AppStatusDis_Install:

                downloadSizeFlTv.setVisibility(View.GONE);
                appSizeTvSizeCheck.setText(getResources().getString(R.string.manage_update_item_detail_size,
                        UtilTools.appSizeToString(app.getMobileAppInfo().getPackageSize())));
                this.updateButton.setText(R.string.app_detail_download_install);
                this.updateButton.setProgress(100);
                // task is used here without a null check, so this state depends on the download
                // context holding a task for this package and version.
                task.setStoreType(0);
                mTvAppointment.setVisibility(View.GONE);
                break;

            case AppStatusDis_Installing:

                appSizeTvSizeCheck.setText(getResources().getString(R.string.manage_update_item_detail_size,
                        UtilTools.appSizeToString(app.getMobileAppInfo().getPackageSize())));
                downloadSizeFlTv.setVisibility(View.GONE);
                this.updateButton.setText(R.string.app_detail_download_installing);
                updateButton.setEnabled(true);
                // Same dependency on a non-null task as the install state; the bar is full while
                // installing.
                task.setStoreType(0);
                this.updateButton.setProgress(100);
                mTvAppointment.setVisibility(View.GONE);
                break;
            case AppStatusDis_Patching:
                // While patching the size text shows the patch size and the frame stays visible,
                // as in the patch update state.
                updateButton.setEnabled(true);
                this.updateButton.setText(R.string.app_detail_download_patching);
                if(appSizeTvSizeCheck!=null) {
                    appSizeTvSizeCheck.setText(UtilTools.appSizeToString(app.getMobileAppInfo().getPatchFileSize()));
                }
                downloadSizeFlTv.setVisibility(View.VISIBLE);
                if (UtilTools.isSubscribeTask(task)) {
                    mTvAppointment.setVisibility(View.VISIBLE);
                }else{
                    mTvAppointment.setVisibility(View.GONE);
                }
                break;

        }
    }


    /**
     * Toggles rather than only showing: an expanded row collapses through hideDetails. Otherwise
     * it reveals the notes (if not empty) and the two buttons, swaps the arrow icon and stores the
     * expanded flag on the model.
     */
    public void showDetails() {
        if (this.app.isExpanded()) {
            hideDetails();
        } else {
            if (TextUtils.isEmpty(appDetailIv_1.getText())) {
                appDetailIv_1.setVisibility(View.GONE);
            } else {
                appDetailIv_1.setVisibility(View.VISIBLE);
            }

            mBtnDetail.setVisibility(View.VISIBLE);
            mBtnIgnore.setVisibility(View.VISIBLE);
            ResourceManager.getInstance().setArrowCloseIcon(showDetailIv);
            ResourceManager.getInstance().setTextViewColor(mBtnDetail);
            ResourceManager.getInstance().setTextViewColor(mBtnIgnore);
            this.app.setExpanded(true);
        }
    }

    /**
     * Collapses the details and clears the model's expanded flag, so initView shows the row
     * collapsed the next time it binds.
     */
    public void hideDetails() {
        this.app.setExpanded(false);

        appDetailIv_1.setVisibility(View.GONE);
        mBtnDetail.setVisibility(View.GONE);
        mBtnIgnore.setVisibility(View.GONE);
        ResourceManager.getInstance().setArrowOpenIcon(showDetailIv);

    }



    /**
     * Reuses the download context's task for this package and version, or builds a new one. It
     * then stores the listener and adds it to the task. position and mTabInfo feed task creation,
     * so call this after initView.
     */
    public void initDownloadTask(MobileAppInfo mobileAppInfo, final DownloadListener l){
        this.downloadListener = l;
        downloadTask = HiCommonService.getInstance().getDownloadContext().getDownloadTaskByPackageNameAndVersionCode(
                mobileAppInfo.getPackageName(), mobileAppInfo.getVersionCode());
        if(null == downloadTask){
            downloadTask = UtilTools.getDownloadTaskByMobileAppInfoNew(mobileAppInfo,
                    1, "14", "" +position, HiAppBaseStore.PERMISSION,-1,false,false,"",-1L, mTabInfo);
        }
        downloadTask.addDownloadListener(l);
    }

}
