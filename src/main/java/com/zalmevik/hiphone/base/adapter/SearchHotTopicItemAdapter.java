/*
 * Builds the app rows of a search hot-topic list: each row shows the app's name, size and icon,
 * plus one action button whose label, width and progress come from the status that
 * UtilTools.checkAppStatusDis reports for that app. Binding only posts the real redraw to the
 * main-thread handler. If a download task exists for the app, the holder attaches a listener that
 * redraws the same position on every download event. A button click maps the current status to an
 * action: create or resume a download, pause, install, open, or book an appointment. Starting a
 * download goes through clickDownload, which, when HiAppBaseStore.MOBILE_STATUS is set, consults
 * SettingUtils.getFlowType first.
 */
package com.zalmevik.hiphone.base.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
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

/**
 * The list reference is shared with the holders, which read it by position both when posting a
 * redraw and when it runs, so replacing it goes through setAppInfoList.
 */
public class SearchHotTopicItemAdapter extends RecyclerView.Adapter<SearchHotTopicItemAdapter.AppViewHolder> {
    private final Context mContext;
    private List<MobileAppInfo> mAppInfoList;
    private final LayoutInflater mInflater;
    /**
     * Bound to the main looper so that redraws triggered from download callbacks always touch
     * views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * mParentMsg and mParentType are not used for display; they are passed into the jump on row
     * click and into new download tasks through getParentMsgByType.
     */
    private String mParentMsg;
    private String mParentType;

    public SearchHotTopicItemAdapter(List<MobileAppInfo> appInfoList, Context context) {
        this.mAppInfoList = appInfoList;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
    }

    public String getParentType() {
        return mParentType;
    }

    public void setParentType(String parentType) {
        this.mParentType = parentType;
    }

    /**
     * Both layouts go through processInkTextColorByView; only the colour layout gets its button
     * resized in the holder constructor.
     */
    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        if (ResourceManager.getInstance().isNotInkScreen()) {
            view = mInflater.inflate(R.layout.item_search_hot_topic_app_color, viewGroup, false);
        } else {
            view = mInflater.inflate(R.layout.item_search_hot_topic_app, viewGroup, false);
        }
        UtilTools.processInkTextColorByView(view);
        return new AppViewHolder(view);
    }

    /**
     * Delegates to the holder, which draws later on the handler rather than within this call.
     */
    @Override
    public void onBindViewHolder(AppViewHolder appViewHolder, int position) {
        appViewHolder.refreshPos(position);
    }

    /**
     * A null list counts as empty, giving zero rows.
     */
    @Override
    public int getItemCount() {
        if (mAppInfoList != null) {
            return mAppInfoList.size();
        }
        return 0;
    }

    /**
     * Swaps the list reference rather than copying it, then rebinds every visible row.
     */
    public void setAppInfoList(List<MobileAppInfo> appInfoList) {
        this.mAppInfoList = appInfoList;
        notifyDataSetChanged();
    }

    public String getParentMsg() {
        return mParentMsg;
    }

    public void setParentMsg(String parentMsg) {
        this.mParentMsg = parentMsg;
    }

    /**
     * 专题的父msg
     */
    private String getParentMsgByType(int pos) {
        // Type "6" yields just the position, e.g. pos 3 gives "3". Types "21", "53" and "54"
        // prefix the parent message, e.g. "abc" and 3 give "abc,3". Any other type, including
        // null, gives an empty string.
        if ("6".equals(mParentType)) {
            return String.valueOf(pos);
        } else if ("21".equals(mParentType) || "53".equals(mParentType) || "54".equals(mParentType)) {
            return mParentMsg + "," + pos;
        }
        return "";
    }

    /**
     * Inner (non-static) so it can read the adapter's list, handler, context and parent fields
     * directly.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        private TextView mAppName;
        private TextView mAppSize;
        private InverseColorProgressBar mAppButton;
        private ImageView mAppIcon;
        private LinearLayout mAppClickLinear;
        /**
         * Set on each redraw by looking up the task by package name and version code, and reused
         * by clicks so an existing task is acted on rather than recreated.
         */
        private DownloadTask currentTask;
        /**
         * Only the listener stored here may trigger redraws; listeners left on older tasks stay
         * attached but become inert once replaced or cleared.
         */
        private volatile TopicDownloadListener mListener;
        /**
         * Remembers which task mListener was added to, so a rebind to the same task and position
         * does not stack a second listener.
         */
        private DownloadTask mListenerTask;

        public AppViewHolder(View view) {
            super(view);
            mAppName = view.findViewById(R.id.app_name);
            mAppSize = view.findViewById(R.id.app_size);
            mAppButton = view.findViewById(R.id.app_button);
            // Colour screens start the button at the 48 by 24 size; the bind step may later widen
            // it.
            if (ResourceManager.getInstance().isNotInkScreen()) {
                //色彩屏下调整按钮大小
                ViewGroup.LayoutParams buttonLayoutParams = mAppButton.getLayoutParams();
                buttonLayoutParams.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_48);
                buttonLayoutParams.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
                mAppButton.setLayoutParams(buttonLayoutParams);
            }
            mAppIcon = view.findViewById(R.id.app_icon);
            mAppClickLinear = view.findViewById(R.id.app_click_linear);
        }

        /**
         * Safe to call from any thread, since all view work happens inside the posted runnable.
         */
        public void refreshPos(int pos) {
            if (pos < 0 || pos >= mAppInfoList.size()) {
                return;
            }

            // Posting defers the redraw, so the list may have been replaced or shrunk before it
            // runs.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The bounds check is repeated here because the list can change between
                    // posting and running.
                    if (pos < 0 || pos >= mAppInfoList.size()) {
                        return;
                    }
                    MobileAppInfo appInfo = mAppInfoList.get(pos);
                    mAppName.setText(appInfo.getName());
                    Const.AppStatusDis appStatus = UtilTools.checkAppStatusDis(appInfo);
                    if (appStatus == Const.AppStatusDis.AppStatusDis_Patch_Update) {
                        //如果处于补丁更新状态，展示补丁包大小
                        mAppSize.setVisibility(View.VISIBLE);
                        mAppSize.setText(UtilTools.byte2String(appInfo.getPatchFileSize()));
                    } else {
                        // A size of zero or less hides the text but keeps its space, because
                        // INVISIBLE is used rather than GONE.
                        if (appInfo.getPackageSize() > 0) {
                            mAppSize.setVisibility(View.VISIBLE);
                            mAppSize.setText(UtilTools.byte2String(appInfo.getPackageSize()));
                        } else {
                            mAppSize.setVisibility(View.INVISIBLE);
                            mAppSize.setText("");
                        }
                    }

                    // The listeners capture this pos and appInfo, so each redraw rebinds them to
                    // the current data.
                    mAppClickLinear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UtilTools.newJumpInfoType(appInfo, String.valueOf(pos),
                                    mContext, mParentType, true, null);
                        }
                    });

                    // The status is checked again at click time, so the button acts on the app's
                    // state at that moment rather than at draw time.
                    mAppButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickDownloadButton(pos, appInfo);
                        }
                    });

                    // Reloading is skipped only when pictures are allowed and the tag already
                    // holds this non-empty URL. A null tag in no-picture mode therefore forces a
                    // reload once pictures are enabled again.
                    if (!SettingUtils.isNoPictureMode(HiAppBaseStore.context, false)
                            && !TextUtils.isEmpty(appInfo.getIconUrl())
                            && appInfo.getIconUrl().equals(mAppIcon.getTag())) {
                        HiLog.d("hxyyzx", "currentTask != null.TopicDownloadCallbackListener(this, position)" + pos);
                    } else {
                        ImageDownloadHandler.getInstance(HiAppBaseStore.context).downloadAppIcon(appInfo.getIconUrl(), mAppIcon);
                        if (!SettingUtils.isNoPictureMode(HiAppBaseStore.context, false)) {
                            // 非无图模式下，设置tag为url
                            mAppIcon.setTag(appInfo.getIconUrl());
                        } else {
                            // 无图模式下，设置tag为空
                            mAppIcon.setTag(null);
                        }
                    }


                    // The lookup runs on every redraw, so a task created by a click elsewhere is
                    // picked up here.
                    currentTask = HiCommonService.getInstance().getDownloadContext()
                            .getDownloadTaskByPackageNameAndVersionCode(appInfo.getPackageName(), appInfo.getVersionCode());

                    int progress = 0;
                    if (currentTask != null) {
                        // The task's progress is cast to int and kept for the Pause label below;
                        // it stays 0 when no task exists.
                        progress = (int) currentTask.getProgress();
                        // A new listener is added only if there is none, the task changed, or the
                        // position changed. Otherwise repeated redraws from progress events would
                        // add a listener on every event.
                        if (mListener == null || mListenerTask != currentTask || mListener.mPosition != pos) {
                            DownloadListener listener = new TopicDownloadListener(pos);
                            mListener = (TopicDownloadListener) listener;
                            mListenerTask = currentTask;
                            currentTask.addDownloadListener(listener);
                        }
                        mAppButton.setProgress(progress);
                    } else {
                        // Clearing both fields makes any listener still attached to an older task
                        // ignore its events.
                        mListener = null;
                        mListenerTask = null;
                    }

                    // On a colour screen a prize download widens the button to the 56 width. Other
                    // branches here restore the 48 width.
                    if (Const.AppStatusDis.AppStatusDis_Download == appStatus && 1 == appInfo.getPrizeFlag()) {
                        //如果当前应用参与抽奖 且 未被下载处理
                        if (ResourceManager.getInstance().isNotInkScreen()) {
                            ViewGroup.LayoutParams buttonLayoutParams = mAppButton.getLayoutParams();
                            buttonLayoutParams.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_56);
                            buttonLayoutParams.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
                            mAppButton.setLayoutParams(buttonLayoutParams);
                        }
                        mAppButton.setText(R.string.app_detail_download_prize);
                    } else {
                        if (ResourceManager.getInstance().isNotInkScreen()) {
                            ViewGroup.LayoutParams buttonLayoutParams = mAppButton.getLayoutParams();
                            buttonLayoutParams.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_48);
                            mAppButton.setLayoutParams(buttonLayoutParams);
                        }
                        mAppButton.setText(UtilTools.getStringByAppStatusDis(mContext, appStatus));
                    }
                    mAppButton.setEnabled(true);

                    // Finished states (open, install, installing, booked, patching) show a full
                    // bar; not-yet-started states show an empty one.
                    if (Const.AppStatusDis.AppStatusDis_Open == appStatus) {
                        HiAppBaseStore.mApp.getPackageManager()
                                .getLaunchIntentForPackage(appInfo.getPackageName());
                        mAppButton.setProgress(100);
                    } else if (Const.AppStatusDis.AppStatusDis_Appointment == appStatus
                            || Const.AppStatusDis.AppStatusDis_Patch_Update == appStatus
                            || Const.AppStatusDis.AppStatusDis_Download == appStatus
                            || Const.AppStatusDis.AppStatusDis_Update == appStatus) {
                        mAppButton.setProgress(0);
                    } else if (Const.AppStatusDis.AppStatusDis_Install == appStatus
                            || Const.AppStatusDis.AppStatusDis_Installing == appStatus
                            || Const.AppStatusDis.AppStatusDis_Appointmented == appStatus
                            || Const.AppStatusDis.AppStatusDis_Patching == appStatus) {
                        mAppButton.setProgress(100);
                    } else if (Const.AppStatusDis.AppStatusDis_Pause == appStatus) {
                        // Pause overrides the status label with the stored progress, e.g. a task
                        // at 42 shows "42%"; with no task it shows "0%".
                        mAppButton.setText(progress + "%");
                    }
                }
            });
        }

        /**
         * Every download event, whatever its kind, is funnelled into one full redraw of the stored
         * position, as long as this is still the holder's current listener.
         */
        private class TopicDownloadListener implements DownloadListener {
            /**
             * Fixed when the listener is created; a holder rebound to another position gets a new
             * listener instead of an updated one.
             */
            private int mPosition;

            public TopicDownloadListener(int position) {
                mPosition = position;
            }

            private void refreshPos(int position) {
                // The identity check is what silences listeners that the holder has replaced or
                // cleared.
                if (mListener == this) {
                    AppViewHolder.this.refreshPos(position);
                }
            }

            @Override
            public void reportDownloadStart(DownloadTask task) {
                refreshPos(mPosition);
            }

            @Override
            public void reportDownloadResume(DownloadTask task) {
                refreshPos(mPosition);
            }

            @Override
            public void reportDownloadPause(DownloadTask task) {
                refreshPos(mPosition);
            }

            @Override
            public void reportDownloadCancel(DownloadTask task) {
                refreshPos(mPosition);
            }

            @Override
            public void reportDownloadFinish(DownloadTask task) {
                refreshPos(mPosition);
            }

            @Override
            public void reportDownloadFailed(DownloadTask task) {

                refreshPos(mPosition);
            }

            @Override
            public void reportDownloadProgress(DownloadTask task) {

                refreshPos(mPosition);
            }

            @Override
            public void reportDownloadInstallFinish(DownloadTask task) {
                refreshPos(mPosition);
            }

            @Override
            public void reportDownloadPatching(DownloadTask task) {
                refreshPos(mPosition);
            }

            @Override
            public void reportDownloadWaiting(DownloadTask task) {
                refreshPos(mPosition);
            }
        }


        /**
         * Only the listed statuses are handled; any other status returned by checkAppStatusDis
         * makes the click do nothing.
         */
        private void clickDownloadButton(final int position, final MobileAppInfo appInfo) {
            Const.AppStatusDis status = UtilTools.checkAppStatusDis(appInfo);
            // Falls back to a fresh lookup when no redraw has stored a task yet.
            if (currentTask == null) {
                currentTask = HiCommonService.getInstance().getDownloadContext().
                        getDownloadTaskByPackageNameAndVersionCode(appInfo.getPackageName(), appInfo.getVersionCode());
            }
            // Download creates its task with the values 0 and 0, while Update and Patch_Update use
            // 1 and -1; the other arguments are the same for all three.
            switch (status) {
                case AppStatusDis_Download:
                    if (currentTask == null) {
                        currentTask = UtilTools.getDownloadTaskByMobileAppInfo(appInfo, 0,
                                mParentType, getParentMsgByType(position),
                                HiAppBaseStore.PERMISSION, 0, true, false, "", -1L);
                    }
                    clickDownload(position, currentTask);
                    break;
                case AppStatusDis_Update:
                    if (currentTask == null) {
                        currentTask = UtilTools.getDownloadTaskByMobileAppInfo(appInfo, 1, mParentType,
                                getParentMsgByType(position), HiAppBaseStore.PERMISSION,
                                -1, true, false, "", -1L);
                    }
                    clickDownload(position, currentTask);
                    break;
                case AppStatusDis_Patch_Update:
                    if (currentTask == null) {
                        currentTask = UtilTools.getDownloadTaskByMobileAppInfo(appInfo, 1, mParentType,
                                getParentMsgByType(position), HiAppBaseStore.PERMISSION,
                                -1, true, false, "", -1L);
                    }
                    clickDownload(position, currentTask);
                    break;
                // Continue and Retry never create a task; they only try the lookup again before
                // handing over to clickDownload.
                case AppStatusDis_Continue:
                case AppStatusDis_Retry:
                    if (currentTask == null) {
                        currentTask = HiCommonService.getInstance().getDownloadContext()
                                .getDownloadTaskByPackageNameAndVersionCode(appInfo.getPackageName(), appInfo.getVersionCode());
                    }
                    clickDownload(position, currentTask);
                    break;
                // Both the Waiting and Pause statuses go to pauseDownloadTask with whatever task
                // is stored, then redraw.
                case AppStatusDis_Waiting:
                case AppStatusDis_Pause:
                    HiCommonService.getInstance().getDownloadService().pauseDownloadTask(currentTask);
                    refreshPos(position);
                    break;
                case AppStatusDis_Install:
                    String msg = "AppStatusDis_Install";
                    Log.d("hxyyzx", msg);
                    UtilTools.installClick(currentTask);
                    refreshPos(position);
                    break;
                case AppStatusDis_Open:
                    UtilTools.runApk(mContext, appInfo.getPackageName());
                    refreshPos(position);
                    break;
                case AppStatusDis_Appointment:
                    if (currentTask == null) {
                        currentTask = UtilTools.getDownloadTaskByMobileAppInfo(appInfo, 0,
                                mParentType, getParentMsgByType(position),
                                HiAppBaseStore.PERMISSION, 0, true, false, "", -1L);
                    }
                    // The package name is read before the asynchronous call, so the report uses
                    // this task's package even if currentTask is replaced before the callback.
                    if (currentTask != null) {
                        final String appPackName = currentTask.getAppPackName();
                        // Unlike clickDownload, this passes -1 in place of the position, and the
                        // callback does not check for -1 before refreshing, starting the
                        // appointment timer and reporting.
                        UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
                            @Override
                            public void cpdDownloadRefresh(int cpdEntityId) {
                                //更新当前Holder的显示内容
                                refreshPos(position);
                                UpdateNotificationUtil.startAppointmentTime(mContext);
                                BusinessLogReport.reportAppointment(appPackName);
                            }
                        }, -1);
                    }
                    break;
            }
        }

        /**
         * The currentTask parameter shadows the holder field, so the dialog callbacks act on the
         * task passed in.
         */
        private void clickDownload(int position, DownloadTask currentTask) {
            // The flow-type choice applies only when MOBILE_STATUS is set and the task is not
            // already a subscribe task; every other case starts the download at once.
            if (HiAppBaseStore.MOBILE_STATUS && !UtilTools.isSubscribeTask(currentTask)) {
                // getFlowType is read again for each branch. Values 0, 1 and 2 each have a branch;
                // any other value makes the click do nothing.
                if (SettingUtils.getFlowType(mContext) == 0) {
                    // The dialog takes two listeners: the first marks the task as a subscribe task
                    // and redraws, the second starts it through doDowbloadTaskNew.
                    new OrderDownloadDialog(new OrderDownloadDialog.OnOrderClickListener() {
                        @Override
                        public void onClick(View view, boolean isChecked) {
                            UtilTools.updateDownloadTaskSubscribeType(currentTask,
                                    true);
                            refreshPos(position);
                        }
                    }, new OrderDownloadDialog.OnOrderClickListener() {
                        @Override
                        public void onClick(View view, boolean isChecked) {
                            UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
                                @Override
                                public void cpdDownloadRefresh(int cpdEntityId) {
                                    if (cpdEntityId == -1) {
                                        return;
                                    }
                                    refreshPos(position);
                                }
                            }, position);
                        }
                    }, currentTask).show((FragmentActivity)
                            HiAppBaseStore.getApplication().getActivity());
                } else if (SettingUtils.getFlowType(mContext) == 2) {
                    // Flow type 2 starts the download without asking; flow type 1 below marks it
                    // as a subscribe task without starting it.
                    UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
                        @Override
                        public void cpdDownloadRefresh(int cpdEntityId) {
                            if (cpdEntityId == -1) {
                                return;
                            }
                            refreshPos(position);
                        }
                    }, position);
                } else if (SettingUtils.getFlowType(mContext) == 1) {
                    UtilTools.updateDownloadTaskSubscribeType(currentTask,
                            true);
                    refreshPos(position);
                }
            } else {
                // A task marked as a subscribe task has that flag cleared before it is started on
                // this path.
                if (UtilTools.isSubscribeTask(currentTask)) {
                    UtilTools.updateDownloadTaskSubscribeType(currentTask,
                            false);
                }
                UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
                    @Override
                    public void cpdDownloadRefresh(int cpdEntityId) {
                        // A callback id of -1 skips the redraw; any other id redraws the row at
                        // this position.
                        if (cpdEntityId == -1) {
                            return;
                        }
                        refreshPos(position);
                    }
                }, position);
            }
        }
    }
}
