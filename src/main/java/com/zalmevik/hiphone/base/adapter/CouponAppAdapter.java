/*
 * Binds a list of MobileAppInfo entries into coupon rows of a RecyclerView, each showing icon,
 * name, description, size and an action button whose label and progress follow the app's download
 * status. The layout depends only on list size: one entry uses the simple layout spanning three
 * grid columns, more entries each use the multi layout spanning one. Each bind goes through
 * AppViewHolder.refreshPos, which posts its work to a main-thread handler, reads the entry again
 * and attaches the holder's listener to the matching download task, so later download events
 * redraw the row. Button clicks branch on login state and status into task creation, the order
 * dialog or a download start, then call refreshPos again. The parent type and message set by
 * callers are folded into newly created tasks through getParentMsgByType.
 */
package com.zalmevik.hiphone.base.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.common.UpdateNotificationUtil;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.util.Const;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.InverseColorProgressBar;
import com.zalmevik.hiphone.base.view.OrderDownloadDialog;
import com.zalmevik.hitv.download.bean.DownloadListener;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.HiCommonService;

import java.util.List;

public class CouponAppAdapter extends RecyclerView.Adapter<CouponAppAdapter.AppViewHolder> {

    /**
     * Main-looper handler that refreshPos posts through, so redraws requested from download
     * listener callbacks still touch views on the main thread, one loop iteration after the call.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Context mContext;
    /**
     * Replaced wholesale by setAppInfoList; getItemCount treats null as an empty list.
     */
    private List<MobileAppInfo> mAppInfoList;
    private LayoutInflater mInflater;
    private String mParentMsg;
    private String mParentType;

    /**
     * View type ids returned by getItemViewType and tested in onCreateViewHolder and the span
     * lookup.
     */
    private final int TYPE_SIMPLE = 0;
    private final int TYPE_MULTIPLY = 1;
    /**
     * Grid span counts handed back by the span lookup, one column or three columns per row.
     */
    private static final int ITEM_ACCOUNT_SIMPLE = 1;
    private static final int ITEM_ACCOUNT_MULTIPLY = 3;
    /**
     * Called from clickDownloadButton when the user is not logged in; if it is null such clicks do
     * nothing.
     */
    OnItemLoginListener mOnItemLoginListener;
    /**
     * Only compared with zero in refreshPos: zero selects the activity-end tip text, any other
     * value the activity-start tip.
     */
    private long mAfterTime;


    public CouponAppAdapter(List<MobileAppInfo> appInfos, Context context) {
        this.mAppInfoList = appInfos;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
    }

    public String getParentType() {
        return mParentType;
    }

    public void setParentType(String mParentType) {
        this.mParentType = mParentType;
    }

    public long getAfterTime() {
        return mAfterTime;
    }

    public void setAfterTime(long afterTime) {
        this.mAfterTime = afterTime;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // TYPE_MULTIPLY inflates item_coupon_app and every other type the simple layout; both
        // trees pass through processInkTextColorByView before the holder looks up its child views.
        if (viewType == TYPE_MULTIPLY) {
            View view = mInflater.inflate(R.layout.item_coupon_app, parent, false);
            UtilTools.processInkTextColorByView(view);
            return new AppViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.item_coupon_simple_app, parent, false);
            UtilTools.processInkTextColorByView(view);
            return new AppViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // All binding work is deferred to the holder, which posts it to the main handler instead
        // of drawing here.
        holder.refreshPos(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        //判断是不是GridLayoutManager
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only grid layout managers get the custom lookup; other managers keep their default
        // spans. The lookup is replaced each time the adapter attaches to a RecyclerView.
        if (layoutManager instanceof GridLayoutManager) {
            //设置占用一行的个数
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: a list of one entry gives TYPE_SIMPLE and a span of three; a list
                    // of four gives TYPE_MULTIPLY for each and a span of one, so on a three-column
                    // grid three rows share a line.
                    switch (getItemViewType(position)) {
                        case TYPE_SIMPLE: {//占3个

                            return ITEM_ACCOUNT_MULTIPLY;
                        }
                        case TYPE_MULTIPLY: {//占1个

                            return ITEM_ACCOUNT_SIMPLE;
                        }
                        default: {
                            return ITEM_ACCOUNT_MULTIPLY;
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the total list size, not on the position, so every item shares one
        // type and a change between one and several entries switches the layout of all rows.
        if (mAppInfoList.size() == 1) {
            return TYPE_SIMPLE;
        } else {
            return TYPE_MULTIPLY;
        }
    }

    @Override
    public int getItemCount() {
        return mAppInfoList != null ? mAppInfoList.size() : 0;
    }

    public void setAppInfoList(List<MobileAppInfo> appInfoList) {
        // notifyDataSetChanged rebinds every row and recomputes view types, which the size-based
        // type choice needs.
        mAppInfoList = appInfoList;
        notifyDataSetChanged();
    }

    public String getParentMsg() {
        return mParentMsg;
    }

    public void setParentMsg(String parentMsg) {
        this.mParentMsg = parentMsg;
    }

    /**
     * Builds the parent message stored on newly created download tasks. Example: type "21", "53"
     * or "54" with message "banner" at position 2 gives "banner,2"; type "6" gives "2"; type "55"
     * gives the message alone; a null or other type gives "".
     */
    private String getParentMsgByType(int position) {
        if ("6".equals(mParentType)) {
            return String.valueOf(position);
        } else if ("55".equals(mParentType)) {
            return mParentMsg;
        } else if ("21".equals(mParentType) || "53".equals(mParentType) || "54".equals(mParentType)) {
            return mParentMsg + "," + position;
        } else {
            return "";
        }
    }

    public void setOnItemLoginClickListener(OnItemLoginListener onItemLoginListener) {
        this.mOnItemLoginListener = onItemLoginListener;
    }

    /**
     * Implemented by the host to react when a row's button is pressed while the user is not logged
     * in.
     */
    public interface OnItemLoginListener {
        void onLoginClick();
    }


    /**
     * Holds one row's views and its download state. currentTask is the task found for the bound
     * app; mListenedTask is the task that already carries mDownloadListener, so rebinding never
     * adds the same listener twice.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        private ImageView mAppIcon;
        private TextView mAppSize;
        private TextView mAppName;
        private TextView mAppDecs;
        private DownloadTask currentTask;
        private InverseColorProgressBar mAppButton;
        private LinearLayout mAppClickLinear;
        private TextView mTipTv;
        private DownloadTask mListenedTask;
        /**
         * One listener per holder, created with position 0; refreshPos overwrites its position on
         * each run so events redraw the row's latest position.
         */
        private final TopicDownloadListener mDownloadListener = new TopicDownloadListener(0);

        public AppViewHolder(View itemView) {
            super(itemView);
            mAppName = (TextView) itemView.findViewById(R.id.app_name);
            mAppSize = (TextView) itemView.findViewById(R.id.app_size);
            mAppButton = (InverseColorProgressBar) itemView.findViewById(R.id.app_button);
            // On non-ink screens the button gets a fixed demen_48 by demen_24 size; ink screens
            // keep the size from the layout. The login label is only a default until the first
            // bind.
            if (ResourceManager.getInstance().isNotInkScreen()) {
                ViewGroup.LayoutParams lp = mAppButton.getLayoutParams();
                lp.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_48);
                lp.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
                mAppButton.setLayoutParams(lp);
            }

            mAppButton.setText(mContext.getResources().getString(R.string.coupon_login));

            mAppIcon = (ImageView) itemView.findViewById(R.id.app_icon);
            mTipTv = (TextView) itemView.findViewById(R.id.tv_tip);
            mAppDecs = (TextView) itemView.findViewById(R.id.app_des);
            mAppClickLinear = (LinearLayout) itemView.findViewById(R.id.app_click_linear);

        }

        public void refreshPos(final int pos) {
            // Out-of-range positions are dropped before posting, so nothing is queued for them.
            if (pos < 0 || pos >= mAppInfoList.size()) {
                return;
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the posted task because the list can be swapped between
                    // post and run; the lower bound was already checked before posting.
                    if (pos >= mAppInfoList.size()) {
                        return;
                    }
                    // Retargets the shared listener so download events for this holder redraw the
                    // position it now shows.
                    mDownloadListener.mPosition = pos;
                    if (mAfterTime == 0) {
                        mTipTv.setText(mContext.getResources().getString(R.string.coupon_activity_end));
                    } else {
                        mTipTv.setText(mContext.getResources().getString(R.string.coupon_activity_start));
                    }
                    final MobileAppInfo appInfo = mAppInfoList.get(pos);
                    final Const.AppStatusDis appStatusDis = UtilTools.checkAppStatusDis(appInfo);

                    // An empty name or description leaves whatever text the view already holds.
                    if (!TextUtils.isEmpty(appInfo.getName())) {
                        mAppName.setText(appInfo.getName());
                    }
                    if (!TextUtils.isEmpty(appInfo.getDescription())) {
                        mAppDecs.setText(appInfo.getDescription());
                    }

                    // Patch updates show the patch file size; otherwise the full package size is
                    // shown only when it exceeds one byte, so a size of 0 or 1 hides the field and
                    // clears its text.
                    if (appStatusDis == Const.AppStatusDis.AppStatusDis_Patch_Update) {
                        mAppSize.setText(UtilTools.byte2String(appInfo.getPatchFileSize()));
                    } else if (appInfo.getPackageSize() > 1) {
                        mAppSize.setVisibility(View.VISIBLE);
                        mAppSize.setText(UtilTools.byte2String(appInfo.getPackageSize()));
                    } else {
                        mAppSize.setVisibility(View.GONE);
                        mAppSize.setText("");
                    }
                    // Tapping the row body opens the app's jump target with the position as a
                    // string and the parent type.
                    mAppClickLinear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UtilTools.newJumpInfoType(appInfo, String.valueOf(pos), mContext,
                                    mParentType, true, null);
                        }
                    });
                    mAppButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickDownloadButton(pos, appInfo);
                        }
                    });
                    // The icon URL is cached in the view tag: with pictures enabled and the tag
                    // equal to the URL, the download is skipped. In no-picture mode the tag is
                    // cleared, so every bind calls downloadAppIcon again.
                    if (!SettingUtils.isNoPictureMode(HiAppBaseStore.context, false) && !TextUtils.isEmpty(appInfo.getIconUrl())
                            && appInfo.getIconUrl().equals(mAppIcon.getTag())) {
                        HiLog.d("hxyyzx", "currentTask != null.TopicDownloadCallbackListener(this, position)" + pos);
                    } else {
                        ImageDownloadHandler.getInstance(HiAppBaseStore.context).downloadAppIcon(appInfo.getIconUrl(), mAppIcon);
                        if (!SettingUtils.isNoPictureMode(HiAppBaseStore.context, false)) {
                            mAppIcon.setTag(appInfo.getIconUrl());
                        } else {
                            mAppIcon.setTag(null);
                        }
                    }
                    // When logged in the button reflects the app status; otherwise it shows the
                    // login label and the login tip replaces the activity tip set above.
                    if (HiAppBaseStore.mApp.getLoginStatus() == 0) { //已经登录
                        // The task is matched by package name and version code; when none exists
                        // progress stays 0 and the bar keeps its previous value until a status
                        // branch below sets one.
                        currentTask = HiCommonService.getInstance().getDownloadContext().getDownloadTaskByPackageNameAndVersionCode(appInfo.getPackageName(), appInfo.getVersionCode());
                        int progress = 0;
                        if (currentTask != null) {
                            progress = (int) currentTask.getProgress();
                            // Attaching only to a task different from the last one prevents the
                            // listener from stacking up, since each event it reports calls
                            // refreshPos and reaches this code again.
                            if (currentTask != mListenedTask) {
                                currentTask.addDownloadListener(mDownloadListener);
                                mListenedTask = currentTask;
                            }
                            mAppButton.setProgress(progress);
                        }
                        // A downloadable app with prize flag 1 gets the wider demen_56 button and
                        // the prize label; all other cases reset to demen_48, which matters
                        // because holders are reused across rows.
                        if (Const.AppStatusDis.AppStatusDis_Download == appStatusDis
                                && 1 == appInfo.getPrizeFlag()) {
                            if (ResourceManager.getInstance().isNotInkScreen()) {
                                ViewGroup.LayoutParams lp = mAppButton.getLayoutParams();
                                lp.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_56);
                                lp.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
                                mAppButton.setLayoutParams(lp);
                            }
                            mAppButton.setText(R.string.app_detail_download_prize);
                        } else {
                            if (ResourceManager.getInstance().isNotInkScreen()) {
                                ViewGroup.LayoutParams lp = mAppButton.getLayoutParams();
                                lp.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_48);
                                lp.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
                                mAppButton.setLayoutParams(lp);
                            }
                            mAppButton.setText(UtilTools.getStringByAppStatusDis(mContext, appStatusDis));
                        }
                        mAppButton.setEnabled(true);

                        // Statuses override the task's progress: open, install, installing,
                        // appointed and patching fill the bar to 100; appointment, download,
                        // update and patch update reset it to 0; pause replaces the label with the
                        // percentage, for example "42%". Statuses not listed keep the progress set
                        // above.
                        if (Const.AppStatusDis.AppStatusDis_Open == appStatusDis) {
                            HiAppBaseStore.mApp.getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
                            mAppButton.setProgress(100);
                        } else if (Const.AppStatusDis.AppStatusDis_Appointment == appStatusDis
                                || Const.AppStatusDis.AppStatusDis_Patch_Update == appStatusDis
                                || Const.AppStatusDis.AppStatusDis_Download == appStatusDis
                                || Const.AppStatusDis.AppStatusDis_Update == appStatusDis) {
                            mAppButton.setProgress(0);
                        } else if (Const.AppStatusDis.AppStatusDis_Install == appStatusDis
                                || Const.AppStatusDis.AppStatusDis_Installing == appStatusDis
                                || Const.AppStatusDis.AppStatusDis_Appointmented == appStatusDis
                                || Const.AppStatusDis.AppStatusDis_Patching == appStatusDis) {
                            mAppButton.setProgress(100);
                        } else if (Const.AppStatusDis.AppStatusDis_Pause == appStatusDis) {
                            mAppButton.setText(progress + "%");
                        }
                    } else {
                        if (ResourceManager.getInstance().isNotInkScreen()) {
                            ViewGroup.LayoutParams lp = mAppButton.getLayoutParams();
                            lp.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_48);
                            lp.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
                            mAppButton.setLayoutParams(lp);
                        }
                        mAppButton.setText(mContext.getResources().getString(R.string.coupon_login));
                        mTipTv.setText(mContext.getResources().getString(R.string.coupon_app_login));

                    }

                }
            });

        }

        /**
         * Every download event redraws the whole row for the position the row was last drawn for.
         */
        private class TopicDownloadListener implements DownloadListener {
            private int mPosition;

            public TopicDownloadListener(int position) {
                mPosition = position;
            }

            @Override
            public void reportDownloadStart(DownloadTask downloadTask) {
                refreshPos(mPosition);
            }

            @Override
            public void reportDownloadResume(DownloadTask downloadTask) {
                refreshPos(mPosition);
            }

            @Override
            public void reportDownloadPause(DownloadTask downloadTask) {
                refreshPos(mPosition);
            }

            @Override
            public void reportDownloadCancel(DownloadTask downloadTask) {
                refreshPos(mPosition);
            }

            @Override
            public void reportDownloadFinish(DownloadTask downloadTask) {
                refreshPos(mPosition);
            }

            @Override
            public void reportDownloadFailed(DownloadTask downloadTask) {
                refreshPos(mPosition);
            }

            @Override
            public void reportDownloadProgress(DownloadTask downloadTask) {
                refreshPos(mPosition);
            }

            @Override
            public void reportDownloadInstallFinish(DownloadTask downloadTask) {
                refreshPos(mPosition);
            }

            @Override
            public void reportDownloadPatching(DownloadTask downloadTask) {
                refreshPos(mPosition);
            }

            @Override
            public void reportDownloadWaiting(DownloadTask downloadTask) {
                refreshPos(mPosition);
            }
        }

        /**
         * Re-evaluates the status at click time and reuses the task cached by the last bind,
         * looking it up by package and version when none is cached. Statuses not handled in the
         * switch do nothing.
         */
        private void clickDownloadButton(final int position, MobileAppInfo appInfo) {
            if (HiAppBaseStore.mApp.getLoginStatus() == 0) { //已经登录
                final Const.AppStatusDis appStatusDis = UtilTools.checkAppStatusDis(appInfo);
                if (currentTask == null) {
                    currentTask = HiCommonService.getInstance().getDownloadContext().getDownloadTaskByPackageNameAndVersionCode(appInfo.getPackageName(), appInfo.getVersionCode());
                }
                switch (appStatusDis) {

                    // Download, update and patch update create a task only when none exists;
                    // download passes 0 where update and patch update pass 1 and -1, together with
                    // the parent type and the message built for this position.
                    case AppStatusDis_Download:
                        if (currentTask == null) {
                            currentTask = UtilTools.getDownloadTaskByMobileAppInfo(appInfo, 0,
                                    mParentType, getParentMsgByType(position), HiAppBaseStore.PERMISSION, 0, true, false, "", -1L);
                        }
                        clickDownload(position, currentTask);
                        break;
                    case AppStatusDis_Update:
                        if (currentTask == null) {
                            currentTask = UtilTools.getDownloadTaskByMobileAppInfo(appInfo, 1,
                                    mParentType, getParentMsgByType(position), HiAppBaseStore.PERMISSION, -1, true, false, "", -1L);
                        }
                        clickDownload(position, currentTask);
                        break;

                    case AppStatusDis_Patch_Update:
                        if (currentTask == null) {
                            currentTask = UtilTools.getDownloadTaskByMobileAppInfo(appInfo, 1,
                                    mParentType, getParentMsgByType(position), HiAppBaseStore.PERMISSION, -1, true, false, "", -1L);
                        }
                        clickDownload(position, currentTask);
                        break;
                    // Continue and retry look the task up again rather than creating one, so
                    // clickDownload may receive null if no task matches.
                    case AppStatusDis_Continue:
                    case AppStatusDis_Retry:
                        if (currentTask == null) {
                            currentTask = HiCommonService.getInstance().getDownloadContext().getDownloadTaskByPackageNameAndVersionCode(appInfo.getPackageName(), appInfo.getVersionCode());
                        }
                        clickDownload(position, currentTask);
                        break;
                    // Pause and waiting both send the cached task to the download service's pause
                    // call, then redraw the row.
                    case AppStatusDis_Pause:
                    case AppStatusDis_Waiting:
                        HiCommonService.getInstance().getDownloadService().pauseDownloadTask(currentTask);
                        refreshPos(position);
                        break;
                    case AppStatusDis_Install:
                        Log.d("hxyyzx", "AppStatusDis_Install");
                        UtilTools.installClick(currentTask);
                        refreshPos(position);
                        break;
                    case AppStatusDis_Open:
                        UtilTools.runApk(mContext, appInfo.getPackageName());
                        refreshPos(position);
                        break;
                    // An appointment creates a task if needed and only proceeds when one is
                    // available. The package name is read before the asynchronous call so the
                    // callback can report it; the callback redraws the row, starts the appointment
                    // timer and logs the appointment.
                    case AppStatusDis_Appointment:
                        if (currentTask == null) {
                            currentTask = UtilTools.getDownloadTaskByMobileAppInfo(appInfo, 0,
                                    mParentType, getParentMsgByType(position), HiAppBaseStore.PERMISSION, 0, true, false, "", -1L);
                        }
                        if (currentTask != null) {
                            final String appPackName = currentTask.getAppPackName();
                            UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
                                @Override
                                public void cpdDownloadRefresh(int result) {
                                    refreshPos(position);
                                    UpdateNotificationUtil.startAppointmentTime(mContext);
                                    BusinessLogReport.reportAppointment(appPackName);
                                }
                            }, -1);
                        }
                        break;

                }
            } else {
                // A click while logged out is handed to the registered login listener, or ignored
                // if none is set.
                if (mOnItemLoginListener != null) {
                    mOnItemLoginListener.onLoginClick();
                }
            }
        }

        /**
         * The currentTask parameter shadows the holder field. When the mobile status flag is on
         * and the task is not yet a subscribe task, the flow-type setting chooses the path: 0
         * shows the order dialog, 2 starts the download at once, 1 marks the task as subscribed
         * and redraws. Any other value does nothing.
         */
        private void clickDownload(final int position, final DownloadTask currentTask) {
            if (HiAppBaseStore.MOBILE_STATUS && !UtilTools.isSubscribeTask(currentTask)) {
                // The setting is read again for each comparison, up to three times per click.
                if (SettingUtils.getFlowType(mContext) == 0) {
                    // The first dialog button marks the task as subscribed and redraws; the second
                    // starts the download and redraws unless the result is -1.
                    final OrderDownloadDialog orderDownloadDialog = new OrderDownloadDialog(new OrderDownloadDialog.OnOrderClickListener() {
                        @Override
                        public void onClick(View v, boolean check) {
                            UtilTools.updateDownloadTaskSubscribeType(currentTask, true);
                            refreshPos(position);
                        }
                    }, new OrderDownloadDialog.OnOrderClickListener() {
                        @Override
                        public void onClick(View v, boolean check) {
                            UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
                                @Override
                                public void cpdDownloadRefresh(int result) {
                                    if (result != -1) {
                                        refreshPos(position);
                                    }
                                }
                            }, position);
                        }
                    }, currentTask);
                    // The dialog is shown on the application's current activity, which must be a
                    // FragmentActivity for this cast to succeed.
                    orderDownloadDialog.show(((FragmentActivity) HiAppBaseStore.getApplication().getActivity()));
                } else if (SettingUtils.getFlowType(mContext) == 2) {
                    UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
                        @Override
                        public void cpdDownloadRefresh(int result) {
                            if (result != -1) {
                                refreshPos(position);
                            }
                        }
                    }, position);
                } else if (SettingUtils.getFlowType(mContext) == 1) {
                    UtilTools.updateDownloadTaskSubscribeType(currentTask, true);
                    refreshPos(position);
                }
            } else {
                // Without the flag, or for a task that is already a subscribe task, the subscribe
                // mark is cleared before the download starts; a result of -1 skips the redraw.
                if (UtilTools.isSubscribeTask(currentTask)) {
                    UtilTools.updateDownloadTaskSubscribeType(currentTask, false);
                }
                UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
                    @Override
                    public void cpdDownloadRefresh(int result) {
                        if (result != -1) {
                            refreshPos(position);
                        }
                    }
                }, position);
            }
        }

    }
}
