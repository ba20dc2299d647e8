/*
 * Binds each record of a list of comment-plus-app pairs to a row that shows the user's comment
 * (text, version label, time, praise and reply counts, rating) beside the commented app and its
 * download action button. getView inflates one of two layouts depending on the ResourceManager
 * screen mode, creates a MyCommentsViewHolder once per row view and keeps it in the view's tag,
 * then on every bind calls refresh with the app info and setPosition before it fills the comment
 * fields. Download state comes from the shared download context: refresh looks up the task for the
 * app's package and version code, attaches a DownloadCallbackListener to it, and setUpdateStatus
 * posts re-renders to the main thread. Clicks read mDataList at the holder's current position;
 * praise and delete call the comment service with operation codes 1 and 3 and update the shared
 * list and the row from the reply.
 */
package com.zalmevik.hiphone.base.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.appstore.sdk.bean.mobile.MobileCommonResultReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCommentAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCommentInfo;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.CommentReplyActivity;
import com.zalmevik.hiphone.base.common.LoginUtils;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.listener.DownloadCallbackListener;
import com.zalmevik.hiphone.base.util.Const;
import com.zalmevik.hiphone.base.util.DownloadNotificationManager;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.InverseColorProgressBar;
import com.zalmevik.hiphone.base.view.MyRatingBar;
import com.zalmevik.hiphone.base.view.OrderDownloadDialog;
import com.zalmevik.hiphone.base.view.SplitLineView;
import com.zalmevik.hiphone.base.view.TextViewDelLine;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.HiCommonService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 我的评论 ListView 适配器
 */

public class MyCommentsListAdapter extends BaseAdapter {

    /**
     * Kept as an Activity rather than a plain Context because the holder calls
     * startActivityForResult on it and casts it to FragmentActivity to show the download dialog.
     */
    private Activity mContext;
    private LayoutInflater mInflater;
    /**
     * The caller's list is stored by reference, so removing an item after a delete also shrinks
     * the caller's list.
     */
    private List<MobileCommentAppInfo> mDataList;
    /**
     * One formatter serves every row; the pattern stops at minutes, so seconds never appear in the
     * time text.
     */
    private SimpleDateFormat mSimpleDateFormat;

    public MyCommentsListAdapter(Activity context, List<MobileCommentAppInfo> datalist) {
        mContext = context;
        mDataList = datalist;
        mInflater = LayoutInflater.from(context);
        // The formatter uses the default locale and time zone of the device.
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    public int getCount() {
        // The count reads mDataList directly, so any change to the list must be followed by
        // notifyDataSetChanged, as the delete reply does.
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so after an item is removed every later row reports a
        // different id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Assigned in both branches below: freshly built for a new view, or taken from the tag of
        // a recycled one.
        MyCommentsViewHolder holder = null;
        if (convertView == null) {
            // The layout is chosen only at inflation time; a recycled view keeps whichever layout
            // it was first inflated with.
            if (ResourceManager.getInstance().isNotInkScreen()) {
                convertView = mInflater.inflate(R.layout.item_my_commenst_list_color, parent, false);
            } else {
                convertView = mInflater.inflate(R.layout.item_my_commenst_list, parent, false);
            }
            // The constructor already looks up the praise and message icons and attaches their
            // click listeners; the remaining views are found here or lazily through the getters.
            holder = new MyCommentsViewHolder(convertView);
            holder.mViewAppLayout = convertView.findViewById(R.id.my_comments_list_item_app_rl);
            holder.mDownloadSizeOld = (FrameLayout) convertView.findViewById(R.id.fl_app_list_size_tx_old);

            holder.mAppIcon = (ImageView) convertView.findViewById(R.id.app_list_icon);
            holder.mCornerIcon = (ImageView) convertView.findViewById(R.id.corner_img);
            holder.mAppTitle = (TextView) convertView.findViewById(R.id.app_list_title);

            holder.mTvAppointment = (TextView) convertView.findViewById(R.id.app_list_appointment_des);

            holder.mAppSize = (TextViewDelLine) convertView.findViewById(R.id.app_list_size_tx);
            holder.mAppSizeCheck = (TextView) convertView.findViewById(R.id.app_list_size_tx_new);

            holder.mAppDownloadNumber = (TextView) convertView.findViewById(R.id.app_list_download_tx);
            holder.mAppDesc = (TextView) convertView.findViewById(R.id.app_list_content_tx);
            holder.mViewDelete = (AppCompatImageView) convertView.findViewById(R.id.my_comments_list_item_iv_delete);    // 删除按钮
            holder.mAppDownloadBtn = (InverseColorProgressBar) convertView.findViewById(R.id.app_list_button);
            // Only in colour mode is the download button resized to the two dimension resources;
            // the ink layout keeps its own button size.
            if (ResourceManager.getInstance().isNotInkScreen()) {
                ViewGroup.LayoutParams params = holder.mAppDownloadBtn.getLayoutParams();
                params.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_48);
                params.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
                holder.mAppDownloadBtn.setLayoutParams(params);
            }
            // Must come after the lookups above, because initClick sets listeners on
            // mAppDownloadBtn, mViewDelete and mViewAppLayout.
            holder.initClick();
            // The tag is how the else branch gets the same holder back when Android hands this
            // view in again as convertView.
            convertView.setTag(holder);
        } else {
            holder = (MyCommentsViewHolder) convertView.getTag();
        }
        // Rebinding the app first detaches the listener from the previously shown app's task and
        // attaches one to this app's task, if any.
        holder.refresh(mDataList.get(position).getMobileAppInfo());
        // Must run on every bind: the click handlers index mDataList with this value, and a
        // recycled holder would otherwise act on the row it showed before.
        holder.setPosition(position);

        // Both objects are read again here; the comment info is dereferenced without a null check,
        // while the app info may be null.
        MobileCommentInfo info = mDataList.get(position).getMobileCommentInfo();
        MobileAppInfo mobileinfo = mDataList.get(position).getMobileAppInfo();
        holder.getTvCommentContent().setText(info.getComment());

        // Example: app version code 12 and comment made on 10 gives the old-version string filled
        // with the comment's version name; equal codes give the current-version string; null app
        // info, or a comment newer than the app, gives the bare name in parentheses such as
        // "(2.1)".
        if (mobileinfo != null && mobileinfo.getVersionCode() > info.getVersionCode()) {
            String formatString = String.format(mContext.getString(R.string.comment_list_item_old_version), info.getVersionName());
            holder.getTvVersion().setText(formatString);
        } else if (mobileinfo != null && mobileinfo.getVersionCode() == info.getVersionCode()) {
            String versionName = mContext.getResources().getString(R.string.comment_list_item_current_version);
            holder.getTvVersion().setText(versionName);
        } else {
            holder.getTvVersion().setText("(" + info.getVersionName() + ")");
        }

        // The comment time is passed to the Date constructor, so it is read as milliseconds since
        // the epoch.
        holder.getTvTime().setText(mSimpleDateFormat.format(new Date(info.getCommentTime())));
        // Praise and reply counts go through number2String here, whereas the praise click writes
        // the raw number with String.valueOf.
        holder.getTvPraiseCount().setText(UtilTools.number2String(info.getUpNum()));

        ResourceManager.getInstance().setListDelIcon(holder.mViewDelete);

        // Set in both branches because a recycled row may still show the previous item's praise
        // icon.
        if (info.isUp()) {
            ResourceManager.getInstance().setListPraiseEdIcon(holder.getViewPraiseIcon());
        } else {
            ResourceManager.getInstance().setListPraiseNoIcon(holder.getViewPraiseIcon());
        }
        holder.getTvMsgCount().setText(UtilTools.number2String(info.getReplyNum()));
        // Visibility is set both ways for the same recycling reason; opening the reply screen
        // clears the flag and hides this dot.
        if (info.isHasNewReply()) {
            holder.getViewMsgCircle().setVisibility(View.VISIBLE);
        } else {
            holder.getViewMsgCircle().setVisibility(View.GONE);
        }
        holder.getMrb().setRating(info.getUserScore());
        // Applied to the whole row view after all texts are set, so the texts above are covered
        // too.
        UtilTools.processInkTextColorByView(convertView);
        // Only colour mode hides the separators; in ink mode they keep whatever visibility the
        // layout gives them.
        if (ResourceManager.getInstance().isNotInkScreen()) {
            holder.getmViewLine().setVisibility(View.INVISIBLE);
            holder.getmDividerView().setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Non-static, so it reads the adapter's mDataList and mContext; it is the click listener for
     * all of its clickable views and is handed to the DownloadCallbackListener it creates.
     */
    public class MyCommentsViewHolder implements View.OnClickListener {
        private MobileAppInfo mMobileInfo;              // 应用详情信息
        private FrameLayout mDownloadSizeOld;
        private TextView mAppSizeCheck;
        private ImageView mAppIcon;
        private ImageView mCornerIcon;
        private TextView mAppTitle;
        private TextViewDelLine mAppSize;
        private TextView mAppDownloadNumber;
        private TextView mAppDesc;
        private AppCompatImageView mViewDelete;
        private AppCompatImageView mViewPraiseIcon;
        private AppCompatImageView mViewMsgIcon;
        private View mContentView;
        private View mViewMsgCircle;
        private TextView mTvCommentContent;
        private TextView mTvVersion;
        private TextView mTvTime;
        private TextView mTvPraiseCount;
        private TextView mTvMsgCount;
        private MyRatingBar mMrb;
        private SplitLineView mViewLine;
        private View mDividerView;
        private InverseColorProgressBar mAppDownloadBtn; // 下载/暂停按钮和进度条
        private TextView mTvAppointment;    //订阅描述
        private View mViewAppLayout;
        /**
         * Stays -1 until the first setPosition call; getView always calls setPosition before the
         * row can be shown.
         */
        private int mPosition = -1;
        /**
         * Set by refresh from the app info and overridden to Pause by setUpdateStatus(true); both
         * showStatus and handleDownloadBtnClick switch on it.
         */
        private Const.AppStatusDis buttonStatus;        // 按钮当前状态
        /**
         * Assigned by refresh from the download context, and by handleDownloadBtnClick when it
         * builds a new task for a download or update.
         */
        private DownloadTask currentTask;               // 当前任务
        private DownloadCallbackListener downloadListener;  // 下载进度更新监听
        /**
         * Bound to the main looper, so runnables posted from setUpdateStatus touch views on the UI
         * thread whatever thread calls it.
         */
        private final Handler handler = new Handler(
                Looper.getMainLooper());                    // 任务更新监听Handler

        /**
         * The two getters are called here for their side effect: each finds its icon and attaches
         * this holder as click listener once per row view.
         */
        public MyCommentsViewHolder(View convertView) {
            mContentView = convertView;
            getViewPraiseIcon();
            getViewMsgIcon();
        }

        /**
         * The praise and message icons are not listed here because their getters attach the
         * listener.
         */
        private void initClick() {
            mAppDownloadBtn.setOnClickListener(this);
            mViewDelete.setOnClickListener(this);
            mViewAppLayout.setOnClickListener(this);

        }

        /**
         * The field is stored before refresh() because both refresh and showStatus read it rather
         * than taking a parameter.
         */
        public void refresh(MobileAppInfo mobileInfo) {
            this.mMobileInfo = mobileInfo;
            refresh();
        }

        /**
         * 刷新视图
         */
        public void refresh() {
            // With no app info only the button is disabled; the return comes before the old task
            // listener is detached, so the app views keep what they last showed.
            if (mMobileInfo == null) {
                mAppDownloadBtn.setEnabled(false);
                return;
            }

            // Detaching before the new lookup keeps each holder registered on at most one task;
            // the listener's user tag is cleared before removal.
            if (currentTask != null && downloadListener != null) {
                downloadListener.setUserTag(null);
                currentTask.removeDownloadListener(downloadListener);
                downloadListener = null;
            }
            // Looked up by package name and version code; null when the download context has no
            // task for this exact version.
            currentTask = HiCommonService.getInstance().getDownloadContext()
                    .getDownloadTaskByPackageNameAndVersionCode(
                            mMobileInfo.getPackageName(),
                            mMobileInfo.getVersionCode());

            if (currentTask != null) {
                // A new listener per bind, built with this holder, is the one the next refresh
                // detaches again.
                downloadListener = new DownloadCallbackListener(this);
                currentTask.addDownloadListener(downloadListener);
            }
            // The icon is reloaded when no-picture mode is on, the URL is empty, or the URL
            // differs from the one tagged on the view; an icon already tagged with the same URL is
            // left alone.
            if (SettingUtils.isNoPictureMode(HiAppBaseStore.context, false) ||
                    TextUtils.isEmpty(mMobileInfo.getIconUrl()) ||
                    !mMobileInfo.getIconUrl().equals(mAppIcon.getTag())) {
                ImageDownloadHandler.getInstance(HiAppBaseStore.context).downloadAppIcon(
                        mMobileInfo.getIconUrl(), mAppIcon);
                // The tag is set to null in no-picture mode, so leaving that mode always triggers
                // a reload on the next refresh.
                if (!SettingUtils.isNoPictureMode(HiAppBaseStore.context, false)) {
                    mAppIcon.setTag(mMobileInfo.getIconUrl());
                } else {
                    mAppIcon.setTag(null);
                }
            }

            // Only corner type 0 clears the image; other types leave whatever drawable the view
            // already has.
            if (mMobileInfo.getCornerType() == 0) {
                mCornerIcon.setImageDrawable(null);
            }

            //  设置应用图标、名称、大小、下载量、App简介
            mAppTitle.setText(UtilTools.stringCovert(mMobileInfo.getName()));
            mAppSize.setText(UtilTools.byte2String(mMobileInfo.getPackageSize()));
            mAppDownloadNumber.setText(UtilTools.number2String(mMobileInfo.getDownloadNumber()) +
                    mContext.getString(R.string.app_detail_unit_download_count));
            // A count above zero fills the rating-count string with number2String of it; zero or
            // less shows the no-comment prompt.
            if (mMobileInfo.getCommentTimes() > 0) {
                mAppDesc.setText(String
                        .format(mContext.getResources().getString(R.string.app_comment_list_header_rating_count),
                                UtilTools.number2String(mMobileInfo.getCommentTimes())));
            } else {
                mAppDesc.setText(R.string.comment_reply_prompt_no_comment);
            }
            // The status comes from the app info via UtilTools, and showStatus then renders the
            // button from it.
            buttonStatus = UtilTools.checkAppStatusDis(mMobileInfo);
            showStatus();
        }

        /**
         * 显示当前按钮状态
         *
         * @param isProgress true 任务正在下载更新，false 其他状态
         */
        public synchronized void setUpdateStatus(final boolean isProgress) {
            // synchronized only covers posting the runnable; the body runs later on the main
            // thread and is not under the lock.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // While a task is in progress the status is forced to Pause without
                    // recomputing it; without a task, or when not in progress, a full refresh
                    // rebuilds state from the download context.
                    if (isProgress) {
                        if (currentTask == null) {
                            refresh();
                        } else {
                            // In Pause status a button click pauses currentTask, so the running
                            // download gets a pause action.
                            buttonStatus = Const.AppStatusDis.AppStatusDis_Pause;
                            showStatus();
                        }

                    } else {
                        refresh();
                    }

                }
            });

        }

        /**
         * 根据应用当前状态显示按钮样式及状态
         */
        private void showStatus() {
            // Same guard as refresh, since showStatus is also reached through setUpdateStatus.
            if (mMobileInfo == null)
                return;
            // A second lookup kept in a local; here it only decides whether the appointment text
            // is shown, while progress reads currentTask.
            DownloadTask task = HiCommonService.getInstance().getDownloadContext()
                    .getDownloadTaskByPackageNameAndVersionCode(
                            mMobileInfo.getPackageName(),
                            mMobileInfo.getVersionCode());
            // Most branches set the size text, the old-size frame's visibility, progress, enabled
            // state, label and appointment text; Patching only sets progress, enabled state and
            // label, and unlisted statuses change nothing.
            switch (buttonStatus) {
                case AppStatusDis_Open:
                    mDownloadSizeOld.setVisibility(View.GONE);
                    if (mAppSizeCheck != null && mMobileInfo != null) {
                        mAppSizeCheck.setText(UtilTools.byte2String(mMobileInfo.getPackageSize()));
                    }
                    // The button's progress fill is shown as complete for an app that can be
                    // opened.
                    mAppDownloadBtn.setProgress(100);
                    // 判断应用是否可启动
                    HiAppBaseStore.mApp.getPackageManager()
                            .getLaunchIntentForPackage(mMobileInfo.getPackageName());
                    mAppDownloadBtn.setEnabled(true);
                    mAppDownloadBtn.setText(UtilTools.getStringByAppStatusDis(mContext, buttonStatus));

                    // The appointment description is visible only when the task from the lookup
                    // above is a subscribe task.
                    if (UtilTools.isSubscribeTask(task)) {
                        mTvAppointment.setVisibility(View.VISIBLE);
                    } else {
                        mTvAppointment.setVisibility(View.GONE);
                    }
                    break;
                case AppStatusDis_Download:
                    if (mAppSizeCheck != null && mMobileInfo != null) {
                        mAppSizeCheck.setText(UtilTools.byte2String(mMobileInfo.getPackageSize()));
                    }
                    mDownloadSizeOld.setVisibility(View.GONE);
                    mAppDownloadBtn.setEnabled(true);
                    // Prize flag 1 selects the prize label; any other value shows the plain
                    // download label.
                    if (mMobileInfo.getPrizeFlag() == 1) {
                        mAppDownloadBtn.setText(R.string.app_detail_download_prize);
                    } else {
                        mAppDownloadBtn.setText(R.string.app_detail_download_download);
                    }

                    if (UtilTools.isSubscribeTask(task)) {
                        mTvAppointment.setVisibility(View.VISIBLE);
                    } else {
                        mTvAppointment.setVisibility(View.GONE);
                    }
                    break;
                case AppStatusDis_Update:
                    if (mAppSizeCheck != null && mMobileInfo != null) {
                        mAppSizeCheck.setText(UtilTools.byte2String(mMobileInfo.getPackageSize()));
                    }
                    mDownloadSizeOld.setVisibility(View.GONE);
                    mAppDownloadBtn.setEnabled(true);
                    mAppDownloadBtn.setText(R.string.app_detail_download_update);
                    if (UtilTools.isSubscribeTask(task)) {
                        mTvAppointment.setVisibility(View.VISIBLE);
                    } else {
                        mTvAppointment.setVisibility(View.GONE);
                    }
                    break;
                case AppStatusDis_Patch_Update:
                    // Patch updates are the only status that shows the old-size frame, and the
                    // size text shows the patch file size instead of the full package size.
                    mDownloadSizeOld.setVisibility(View.VISIBLE);
                    if (mAppSizeCheck != null && mMobileInfo != null) {
                        if (mAppSizeCheck != null) {
                            mAppSizeCheck.setText(
                                    UtilTools.byte2String(mMobileInfo.getPatchFileSize()));
                        }
                    }
                    mAppDownloadBtn.setEnabled(true);
                    mAppDownloadBtn.setText(R.string.app_detail_download_update);
                    if (UtilTools.isSubscribeTask(task)) {
                        mTvAppointment.setVisibility(View.VISIBLE);
                    } else {
                        mTvAppointment.setVisibility(View.GONE);
                    }
                    mAppDownloadBtn.setText(UtilTools.getStringByAppStatusDis(mContext, buttonStatus));
                    break;
                case AppStatusDis_Waiting:
                case AppStatusDis_Pause:
                    if (mAppSizeCheck != null && mMobileInfo != null) {
                        mAppSizeCheck.setText(UtilTools.byte2String(mMobileInfo.getPackageSize()));
                    }
                    mDownloadSizeOld.setVisibility(View.GONE);
                    if (currentTask != null) {
                        // The bar keeps its previous progress when there is no current task.
                        mAppDownloadBtn.setProgress((int) currentTask.getProgress());
                    }
                    mAppDownloadBtn.setEnabled(true);
                    mAppDownloadBtn.setText(UtilTools.getStringByAppStatusDis(mContext, buttonStatus));
                    // Waiting and Pause always hide the appointment text, regardless of the task's
                    // subscribe state.
                    mTvAppointment.setVisibility(View.GONE);
                    break;
                case AppStatusDis_Retry:
                    if (mAppSizeCheck != null && mMobileInfo != null) {
                        mAppSizeCheck.setText(UtilTools.byte2String(mMobileInfo.getPackageSize()));
                    }
                    mDownloadSizeOld.setVisibility(View.GONE);
                    if (currentTask != null) {
                        mAppDownloadBtn.setProgress((int) currentTask.getProgress());
                    }
                    mAppDownloadBtn.setEnabled(true);
                    mAppDownloadBtn.setText(UtilTools.getStringByAppStatusDis(mContext, buttonStatus));

                    if (UtilTools.isSubscribeTask(task)) {
                        mTvAppointment.setVisibility(View.VISIBLE);
                    } else {
                        mTvAppointment.setVisibility(View.GONE);
                    }
                    break;
                case AppStatusDis_Continue:
                    if (mAppSizeCheck != null && mMobileInfo != null) {
                        mAppSizeCheck.setText(UtilTools.byte2String(mMobileInfo.getPackageSize()));
                    }
                    mDownloadSizeOld.setVisibility(View.GONE);
                    // Unlike Waiting, Pause and Retry, this branch reads currentTask's progress
                    // without a null check.
                    mAppDownloadBtn.setProgress((int) currentTask.getProgress());
                    mAppDownloadBtn.setEnabled(true);
                    mAppDownloadBtn.setText(UtilTools.getStringByAppStatusDis(mContext, buttonStatus));

                    if (UtilTools.isSubscribeTask(task)) {
                        mTvAppointment.setVisibility(View.VISIBLE);
                    } else {
                        mTvAppointment.setVisibility(View.GONE);
                    }
                    break;
                case AppStatusDis_Install:
                    if (mAppSizeCheck != null && mMobileInfo != null) {
                        mAppSizeCheck.setText(UtilTools.byte2String(mMobileInfo.getPackageSize()));
                    }
                    mDownloadSizeOld.setVisibility(View.GONE);
                    mAppDownloadBtn.setProgress(100);
                    mAppDownloadBtn.setEnabled(true);
                    mAppDownloadBtn.setText(UtilTools.getStringByAppStatusDis(mContext, buttonStatus));
                    // Reaching the install state clears the subscribe flag on currentTask.
                    UtilTools.updateDownloadTaskSubscribeType(currentTask, false);
                    mTvAppointment.setVisibility(View.GONE);
                    break;
                case AppStatusDis_Installing:

                    if (mAppSizeCheck != null && mMobileInfo != null) {
                        mAppSizeCheck.setText(UtilTools.byte2String(mMobileInfo.getPackageSize()));
                    }
                    mAppDownloadBtn.setProgress(100);
                    mDownloadSizeOld.setVisibility(View.GONE);
                    mAppDownloadBtn.setEnabled(true);
                    mAppDownloadBtn.setText(UtilTools.getStringByAppStatusDis(mContext, buttonStatus));
                    // Same subscribe flag clearing as Install, so both install-related states
                    // leave the task unsubscribed.
                    UtilTools.updateDownloadTaskSubscribeType(currentTask, false);
                    mTvAppointment.setVisibility(View.GONE);
                    break;
                case AppStatusDis_Patching:
                    mAppDownloadBtn.setProgress(100);
                    mAppDownloadBtn.setEnabled(true);
                    mAppDownloadBtn.setText(UtilTools.getStringByAppStatusDis(mContext, buttonStatus));
                    break;
                default:
                    break;
            }

        }

        public void setPosition(int position) {
            // Logs on every bind, so it fires once per row each time the list scrolls.
            HiLog.d("CEXX ---> position : " + position);
            this.mPosition = position;
        }

        public AppCompatImageView getViewPraiseIcon() {
            // Lazy lookup; the null check ensures the click listener is attached only once per row
            // view.
            if (mViewPraiseIcon == null) {
                mViewPraiseIcon = (AppCompatImageView) mContentView.findViewById(R.id.app_comment_list_item_praise_icon);
                mViewPraiseIcon.setOnClickListener(this);
            }
            return mViewPraiseIcon;
        }

        public AppCompatImageView getViewMsgIcon() {
            if (mViewMsgIcon == null) {
                mViewMsgIcon = (AppCompatImageView) mContentView.findViewById(R.id.app_comment_list_item_msg_icon);
                mViewMsgIcon.setOnClickListener(this);
            }
            // Unlike the other getters, the icon image is reapplied on every call, not only on the
            // first lookup.
            ResourceManager.getInstance().setCommentListIcon(mViewMsgIcon);
            return mViewMsgIcon;
        }

        public View getViewMsgCircle() {
            // The remaining getters share the same lazy pattern: find once in the row view, then
            // return the cached reference.
            if (mViewMsgCircle == null) {
                mViewMsgCircle = mContentView.findViewById(R.id.app_comment_list_item_msg_circle);
            }
            return mViewMsgCircle;
        }

        public TextView getTvCommentContent() {
            if (mTvCommentContent == null) {
                mTvCommentContent = (TextView) mContentView.findViewById(R.id.app_comment_list_item_comment_content);
            }
            return mTvCommentContent;
        }

        public TextView getTvVersion() {
            if (mTvVersion == null) {
                mTvVersion = (TextView) mContentView.findViewById(R.id.app_comment_list_item_version);
            }
            return mTvVersion;
        }

        public TextView getTvTime() {
            if (mTvTime == null) {
                mTvTime = (TextView) mContentView.findViewById(R.id.app_comment_list_item_time);
            }
            return mTvTime;
        }

        public TextView getTvPraiseCount() {
            if (mTvPraiseCount == null) {
                mTvPraiseCount = (TextView) mContentView.findViewById(R.id.app_comment_list_item_praise_count);
            }
            return mTvPraiseCount;
        }

        public TextView getTvMsgCount() {
            if (mTvMsgCount == null) {
                mTvMsgCount = (TextView) mContentView.findViewById(R.id.app_comment_list_item_msg_count);
            }
            return mTvMsgCount;
        }

        public MyRatingBar getMrb() {
            if (mMrb == null) {
                mMrb = (MyRatingBar) mContentView.findViewById(R.id.app_comment_list_item_comment_rating);
            }
            return mMrb;
        }

        public SplitLineView getmViewLine() {
            if (mViewLine == null) {
                mViewLine = (SplitLineView) mContentView.findViewById(R.id.view_line);
            }
            return mViewLine;
        }

        public View getmDividerView() {

            if (mDividerView == null) {
                mDividerView = (View) mContentView.findViewById(R.id.divider_view);
            }

            return mDividerView;
        }

        //我的评论页面

        @Override
        public void onClick(View v) {
            // Views are matched by identity against the holder's cached references, so each click
            // reaches exactly one branch.
            if (v.equals(mViewPraiseIcon)) {
                // Status 0 takes the praise path; any other login status opens the login screen
                // instead.
                if (HiAppBaseStore.mApp.getLoginStatus() == 0) {
                    // The item is read with mPosition at click time, so it is the record this row
                    // shows now.
                    final MobileCommentInfo mobileCommentInfo = mDataList.get(mPosition).
                            getMobileCommentInfo();

                    // 已赞
                    if (mobileCommentInfo.isUp()) {
                        HiLog.d("CEXX => mViewPraiseIcon => 00");
                        UtilTools.showMyToast(mContext, mContext.getString(R.string.app_comment_list_prompt_have_praised), false, Toast.LENGTH_SHORT);
                    } else {// 未赞
                        HiLog.d("CEXX => mViewPraiseIcon => 01");
                        // The praise is applied locally before the server answers: icon, flag and
                        // count change at once, e.g. 5 becomes 6.
                        ResourceManager.getInstance().setListPraiseEdOrNoIcon(mViewPraiseIcon);
                        mobileCommentInfo.setUp(true);
                        mobileCommentInfo.setUpNum(mobileCommentInfo.getUpNum() + 1);
                        mTvPraiseCount.setText(String.valueOf(mobileCommentInfo.getUpNum()));

                        // Operation code 1 is sent with empty text and the comment's id.
                        AppStoreServiceHandler
                                .getInstance(HiAppBaseStore.mApp).handleMobileComment(1, "",
                                mobileCommentInfo.getCommentId(),
                                new DataRetrieveListener() {
                                    // Captured when the click happens. Rows are recycled, so by
                                    // the time the server answers, this holder may show another
                                    // position; the row's views are updated only if it is still
                                    // bound to the same one.
                                    final int positionRecord = mPosition;

                                    @Override
                                    public void dataRetrieved(int id, Object object) {
                                        MobileCommonResultReply msgResponse = (MobileCommonResultReply) object;
                                        HiLog.d("CEXX => handleMobileComment => reply.getErrorData : " + msgResponse.getErrorData());
                                        boolean failed = msgResponse.getErrorData() != null;

                                        // A failed reply, or one that reports the comment as
                                        // already praised, undoes the local increment, e.g. 6
                                        // shown after the click goes back to 5; only a failure
                                        // clears the up flag.
                                        if (failed || msgResponse.isUp()) {
                                            mobileCommentInfo.setUpNum(mobileCommentInfo.getUpNum() - 1);
                                            if (failed) {
                                                mobileCommentInfo.setUp(false);
                                            }
                                            if (positionRecord == mPosition) {
                                                mTvPraiseCount.setText(String.valueOf(mobileCommentInfo.getUpNum()));
                                                if (failed) {
                                                    ResourceManager.getInstance().setListPraiseNoIcon(mViewPraiseIcon);
                                                } else {
                                                    UtilTools.showMyToast(mContext, mContext.getString(R.string.app_comment_list_prompt_have_praised), false, Toast.LENGTH_SHORT);
                                                }
                                            }
                                        }
                                    }
                                });
                    }
                } else {
                    // 未登录 -- 登录页
                    LoginUtils.getInstance().startLogin();
                }
            } else if (v.equals(mViewMsgIcon)) {
                // Opening the replies clears the new-reply flag on the model and hides the dot at
                // once, so a later rebind keeps it hidden.
                final MobileCommentInfo info = mDataList.get(mPosition).getMobileCommentInfo();
                info.setHasNewReply(false);
                getViewMsgCircle().setVisibility(View.GONE);
                Intent intent = new Intent(mContext, CommentReplyActivity.class);
                intent.putExtra("key_header_comment_info", info);
                intent.putExtra("key_mobile_app_info", mDataList.get(mPosition).getMobileAppInfo());
                // Request code 1 is how the activity can recognise this result when it comes back.
                mContext.startActivityForResult(intent, 1);//1 为了标记-startActivityForResult
            } else if (v.equals(mAppDownloadBtn)) {
                handleDownloadBtnClick();
            } else if (v.equals(mViewDelete)) {
                // The record is captured now so the reply removes this exact object even if the
                // list has shifted meanwhile.
                final MobileCommentAppInfo mcai = mDataList.get(mPosition);
                final MobileCommentInfo mobileCommentInfo = mcai.getMobileCommentInfo();
                // Operation code 3 with empty text and the comment's id; nothing changes locally
                // until the reply arrives.
                AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).handleMobileComment(3, "", mobileCommentInfo.getCommentId(), new DataRetrieveListener() {
                    @Override
                    public void dataRetrieved(int id, Object object) {
                        MobileCommonResultReply msgResponse = (MobileCommonResultReply) object;
                        if (msgResponse.getErrorData() == null) {
                            // Removal by object rather than index, followed by
                            // notifyDataSetChanged so getCount and the rows follow the shorter
                            // list.
                            mDataList.remove(mcai);
                            notifyDataSetChanged();
                            UtilTools.showMyToast(mContext, mContext.getString(R.string.my_comments_prompt_delete_suc), false, Toast.LENGTH_SHORT);                        } else {
                            UtilTools.showMyToast(mContext, mContext.getString(R.string.my_comments_prompt_delete_fai), false, Toast.LENGTH_SHORT);                        }
                    }
                });
            } else if (v.equals(mViewAppLayout)) {
                // Only a record with app info opens the app; the position is passed as a string
                // and "25" as the fixed source value.
                MobileAppInfo mobileAppInfo = mDataList.get(mPosition).getMobileAppInfo();
                if (mobileAppInfo != null) {
                    UtilTools.newJumpInfoType(mobileAppInfo, String.valueOf(mPosition), mContext, "25", false, null);
                }
            }

        }

        /**
         * 下载/暂停按钮响应函数
         */
        private void handleDownloadBtnClick() {
            // Each case acts on the status the button currently shows; unlisted statuses such as
            // Installing and Patching do nothing.
            switch (buttonStatus) {
                case AppStatusDis_Open:
                    // 跳转到应用
                    UtilTools.runApk(mContext, mMobileInfo.getPackageName());
                    // Refreshed after launching so the button reflects any status change.
                    refresh();
                    break;
                case AppStatusDis_Download:
                    // A task is built only when the lookup in refresh found none; the second
                    // argument is 0 here and 1 in the update case.
                    if (currentTask == null) {
                        // 发起下载
                        currentTask = UtilTools.getDownloadTaskByMobileAppInfo(mMobileInfo,
                                0, "25", "", HiAppBaseStore.PERMISSION, -1, false,
                                false, "", -1L);
                    }
                    // On mobile data with a task that is not yet subscribed, flow type 0 shows a
                    // dialog whose first choice subscribes and second starts now, 2 starts at once
                    // and 1 subscribes; any other value does nothing.
                    if (HiAppBaseStore.MOBILE_STATUS && !UtilTools.isSubscribeTask(
                            currentTask)) {
                        if (SettingUtils.getFlowType(mContext) == 0) {
                            //noinspection unchecked
                            new OrderDownloadDialog(new OrderDownloadDialog.OnOrderClickListener() {
                                @Override
                                public void onClick(View v, boolean isPositive) {
                                    //// 如果流量提醒是预约下载
                                    UtilTools.updateDownloadTaskSubscribeType(currentTask, true);
                                    // Refreshed right after subscribing so the row picks up the
                                    // subscribe state.
                                    refresh();
                                }
                            }, new OrderDownloadDialog.OnOrderClickListener() {
                                @Override
                                public void onClick(View v, boolean isPositive) {

                                    // The callback refreshes when UtilTools reports back, and the
                                    // refresh just after it updates the button immediately.
                                    UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
                                        @Override
                                        public void cpdDownloadRefresh(int id) {
                                            refresh();
                                        }
                                    }, -1);

                                    refresh();
                                }
                            }, currentTask)
                                    .show((FragmentActivity) mContext);
                        } else if (SettingUtils.getFlowType(mContext) == 2) {
                            UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
                                @Override
                                public void cpdDownloadRefresh(int id) {
                                    refresh();
                                }
                            }, -1);
                            refresh();
                        } else if (SettingUtils.getFlowType(mContext) == 1) {
                            UtilTools.updateDownloadTaskSubscribeType(currentTask, true);
                            refresh();
                        }
                    } else {
                        // Otherwise a pending subscription is cleared first so the task starts now
                        // instead of waiting.
                        if (UtilTools.isSubscribeTask(currentTask)) {
                            UtilTools.updateDownloadTaskSubscribeType(currentTask, false);
                        }
                        UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
                                    @Override
                                    public void cpdDownloadRefresh(int id) {
                                        refresh();
                                    }
                                },
                                -1);
                        refresh();
                    }
                    break;
                case AppStatusDis_Patch_Update:
                case AppStatusDis_Update:
                    // Same flow as a new download, except the task is built with 1 as the second
                    // argument.
                    if (currentTask == null) {
                        // 发起下载更新
                        currentTask = UtilTools.getDownloadTaskByMobileAppInfo(mMobileInfo, 1,
                                "25", "", HiAppBaseStore.PERMISSION, -1, false, false, "", -1L);
                    }
                    if (HiAppBaseStore.MOBILE_STATUS && !UtilTools.isSubscribeTask(currentTask)) {

                        // Same three flow types as for a new download: 0 dialog, 2 start at once,
                        // 1 subscribe.
                        if (SettingUtils.getFlowType(mContext) == 0) {
                            //noinspection unchecked
                            new OrderDownloadDialog(new OrderDownloadDialog.OnOrderClickListener() {
                                @Override
                                public void onClick(View v, boolean isPositive) {
                                    //// 如果流量提醒是预约下载
                                    UtilTools.updateDownloadTaskSubscribeType(currentTask, true);
                                    refresh();

                                }
                            }, new OrderDownloadDialog.OnOrderClickListener() {
                                @Override
                                public void onClick(View v, boolean isPositive) {
                                    //// 如果流量提醒是马上下载
                                    UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
                                        @Override
                                        public void cpdDownloadRefresh(int id) {
                                            refresh();
                                        }
                                    }, -1);
                                    refresh();
                                }
                            }, currentTask).show((FragmentActivity) mContext);
                        } else if (SettingUtils.getFlowType(mContext) == 2) {
                            //// 如果流量提醒是马上下载
                            UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
                                @Override
                                public void cpdDownloadRefresh(int id) {
                                    refresh();
                                }
                            }, -1);
                            refresh();
                        } else if (SettingUtils.getFlowType(mContext) == 1) {

                            UtilTools.updateDownloadTaskSubscribeType(currentTask, true);
                            refresh();
                        }
                    } else {   // 不显示非预约下载弹框时或者本身是在预约的
                        // Reached off mobile data or when the task is already subscribed; the
                        // subscription is cleared so the update starts now.
                        if (UtilTools.isSubscribeTask(currentTask)) {
                            UtilTools.updateDownloadTaskSubscribeType(currentTask, false);
                        }
                        UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
                            @Override
                            public void cpdDownloadRefresh(int id) {
                                refresh();
                            }
                        }, -1);
                        refresh();
                    }
                    break;
                case AppStatusDis_Waiting:
                case AppStatusDis_Pause:
                    // 暂停下载
                    HiCommonService.getInstance().getDownloadService().
                            pauseDownloadTask(currentTask);
                    refresh();
                    break;
                case AppStatusDis_Retry:
                case AppStatusDis_Continue:
                    // Retry and Continue resume the existing currentTask with the same mobile-data
                    // rules; no new task is built here.
                    if (HiAppBaseStore.MOBILE_STATUS && !UtilTools.isSubscribeTask(
                            currentTask)) {
                        if (SettingUtils.getFlowType(mContext) == 0) {
                            //noinspection unchecked
                            new OrderDownloadDialog(new OrderDownloadDialog.OnOrderClickListener() {
                                @Override
                                public void onClick(View v, boolean isPositive) {
                                    UtilTools.updateDownloadTaskSubscribeType(currentTask, true);
                                    refresh();
                                    // 取消之前下载失败提示通知
                                    if (currentTask != null) {
                                        DownloadNotificationManager.getInstance(HiAppBaseStore.mApp)
                                                .cancelNotification((int) currentTask.getTaskId());
                                    }
                                }
                            }, new OrderDownloadDialog.OnOrderClickListener() {
                                @Override
                                public void onClick(View v, boolean isPositive) {
                                    UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
                                        @Override
                                        public void cpdDownloadRefresh(int id) {
                                            refresh();
                                        }
                                    }, -1);
                                    refresh();
                                }
                            }, currentTask).show((FragmentActivity) mContext);
                        } else if (SettingUtils.getFlowType(mContext) == 2) {
                            UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
                                @Override
                                public void cpdDownloadRefresh(int id) {
                                    refresh();
                                }
                            }, -1);
                            refresh();
                        } else if (SettingUtils.getFlowType(mContext) == 1) {
                            UtilTools.updateDownloadTaskSubscribeType(currentTask, true);
                            refresh();
                        }
                    } else {
                        // As in the other cases, an existing subscription is dropped before the
                        // task is resumed.
                        if (UtilTools.isSubscribeTask(currentTask)) {
                            UtilTools.updateDownloadTaskSubscribeType(currentTask, false);
                        }
                        UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
                                    @Override
                                    public void cpdDownloadRefresh(int id) {
                                        refresh();
                                    }
                                },
                                -1);
                        refresh();
                    }

                    break;

                case AppStatusDis_Install:
                    // Install goes through UtilTools with currentTask, then the row is refreshed
                    // to show the resulting status.
                    UtilTools.installClick(currentTask);
                    refresh();
                    break;
                default:
                    break;
            }
        }

    }

}
