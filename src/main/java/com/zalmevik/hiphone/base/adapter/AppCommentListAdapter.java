/*
 * Binds a list of MobileCommentInfo records to the rows of an app's comment list. Each row shows
 * the avatar, the user name with a phone-number-like name partly masked, the device, the comment
 * text, a version label, the time, the praise and reply counts and the score. getView inflates one
 * of two layouts by screen type, keeps a ViewHolder in the row's tag and gives it the current
 * position on every bind. The holder handles clicks. Tapping the praise icon while logged in
 * updates the comment model and the row at once, sends the praise request, and rolls the count
 * back if the reply reports an error or an earlier praise. Tapping the reply icon opens
 * CommentReplyActivity for a result.
 */
package com.zalmevik.hiphone.base.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.appstore.sdk.bean.mobile.MobileCommonResultReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCommentInfo;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.CommentReplyActivity;
import com.zalmevik.hiphone.base.common.LoginUtils;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.MyRatingBar;
import com.zalmevik.hiphone.base.view.roundimageview.RoundImageView;
import com.zalmevik.hitv.logging.HiLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AppCommentListAdapter extends BaseAdapter {
    /**
     * The pattern is a "1", then a digit from 3 to 8, then nine more digits, so eleven characters
     * in all. String.matches needs the whole name to fit, so a longer string that merely contains
     * such a run is shown unmasked.
     */
    private final String LIMIT_REGULAR_EXPRESSION_PHONE = "[1][3-8]\\d{9}";
    private Activity mActivity;

    /**
     * May be null, in which case every row falls through to the bracketed version label in
     * getView. setMobileAppInfo only replaces the reference, so rows show the new value only when
     * they are next bound.
     */
    private MobileAppInfo mMobileAppInfo;

    /**
     * Held by reference, not copied. onClick changes the praise flag and count on these same
     * objects, so the caller's list sees those changes.
     */
    private List<MobileCommentInfo> mDataList;
    private SimpleDateFormat mSimpleDateFormat;

    public AppCommentListAdapter(Activity context, MobileAppInfo mobileAppInfo, List<MobileCommentInfo> dataList) {
        mActivity = context;
        mMobileAppInfo = mobileAppInfo;
        mDataList = dataList;

        // Built once and reused for every row, so each row's comment time uses the same pattern
        // and the device's default time zone.
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    public void setMobileAppInfo(MobileAppInfo mobileAppInfo) {
        mMobileAppInfo = mobileAppInfo;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions outside 0..size-1 return null rather than throwing.
        int i = mDataList.size();
        if (position >= 0 && position < i) {
            return mDataList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        ViewHolder holder;
        if (convertView == null) {
            // The holder caches views from whichever layout was inflated here. Recycled rows keep
            // the layout chosen when they were first created.
            if (ResourceManager.getInstance().isNotInkScreen()) {
                itemView = LayoutInflater.from(mActivity).inflate(R.layout.item_app_comment_list_color, parent, false);
            } else {
                itemView = LayoutInflater.from(mActivity).inflate(R.layout.item_app_comment_list, parent, false);
            }
            holder = new ViewHolder(itemView);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }
        // This must run on every bind, including recycled rows, because onClick and the async
        // praise callback read mPosition to find the comment.
        holder.setPosition(position);

        MobileCommentInfo item = mDataList.get(position);
        ImageDownloadHandler.getInstance(mActivity).downloadUserCircleIcon(item.getUserPictureUrl(),holder.getViewIcon());// 用户图像

        // 用户名，手机号中间四位隐藏
        String userName = item.getUserName();
        if (!TextUtils.isEmpty(userName)) {
            // Example: "13812345678" matches, and indices 3 to 6 become '*', giving "138****5678".
            // The length check always passes after a match, since the pattern fixes eleven
            // characters.
            if (userName.matches(LIMIT_REGULAR_EXPRESSION_PHONE)) {
                char[] userNameChars = userName.toCharArray();
                if (userNameChars.length > 6) {
                    userNameChars[3] = '*';
                    userNameChars[4] = '*';
                    userNameChars[5] = '*';
                    userNameChars[6] = '*';
                }
                userName = new String(userNameChars);
            }
        }

        holder.getTvName().setText(userName);
        holder.getTvDevice().setText(item.getDevice());// 设备
        holder.getTvCommentContent().setText(item.getComment());// 评论内容
        // Chooses the label by comparing version codes. If the app is at 20 and the comment at 18,
        // the old-version string is filled with the comment's versionName. If both are 20, the
        // fixed current-version string is used. With no app info, or a comment newer than the app,
        // the comment's versionName is shown in parentheses.
        if (mMobileAppInfo != null && mMobileAppInfo.getVersionCode() > item.getVersionCode()) {
            String oldVersion = mActivity.getString(R.string.comment_list_item_old_version);
            oldVersion = String.format(oldVersion, item.getVersionName());
            holder.getTvVersion().setText(oldVersion);
        } else if (mMobileAppInfo != null && mMobileAppInfo.getVersionCode() == item.getVersionCode()) {
            String currentVersion = mActivity.getResources().getString(R.string.comment_list_item_current_version);
            holder.getTvVersion().setText(currentVersion);
        } else {
            String oldVersion = "(" + item.getVersionName() + ")";
            holder.getTvVersion().setText(oldVersion);
        }
        // getCommentTime is taken as epoch milliseconds for Date and rendered as "yyyy-MM-dd
        // HH:mm".
        holder.getTvTime().setText(mSimpleDateFormat.format(new Date(item.getCommentTime())));// 评论时间
        holder.getTvPraiseCount().setText(UtilTools.number2String(item.getUpNum()));// 点赞人数

        // The icon is set in both branches, so a recycled row never keeps the previous comment's
        // praise state.
        if (item.isUp()) {// 点赞状态
            ResourceManager.getInstance().setListPraiseEdIcon(holder.getViewPraiseIcon());
        } else {
            ResourceManager.getInstance().setListPraiseNoIcon(holder.getViewPraiseIcon());
        }

        ResourceManager.getInstance().setCommentListIcon(holder.getViewMsgIcon());
        holder.getTvMsgCount().setText(UtilTools.number2String(item.getReplyNum()));// 回复人数

        // The reply indicator circle is hidden on every row, whatever the reply count.
        holder.getViewMsgCircle().setVisibility(View.GONE);
        holder.getMrb().setRating(item.getUserScore());
        // Runs last so the ink-screen text colour pass sees the text already bound above.
        UtilTools.processInkTextColorByView(itemView);
        return itemView;
    }

    public interface CheckCountListener {
        void allItemChecked(boolean isAllChecked);
    }

    /**
     * Caches the row's child views and serves as the click listener for the praise and reply
     * icons. It decides which icon was tapped by comparing against its own cached fields.
     */
    private class ViewHolder implements View.OnClickListener {
        /**
         * Stays -1 until the first setPosition call. After that it holds whichever row this
         * recycled view shows now.
         */
        private int mPosition = -1;
        private View mContentView;
        private RoundImageView mViewIcon;
        private AppCompatImageView mViewPraiseIcon;
        private AppCompatImageView mViewMsgIcon;
        private View mViewMsgCircle;
        private TextView mTvName;
        private TextView mTvDevice;
        private TextView mTvCommentContent;
        private TextView mTvVersion;
        private TextView mTvTime;
        private TextView mTvPraiseCount;
        private TextView mTvMsgCount;
        private MyRatingBar mMrb;

        public ViewHolder(View contentView) {
            mContentView = contentView;

            // Both icon getters run eagerly so their click listeners are attached. They also fill
            // the fields that onClick compares against, which would still be null if only fetched
            // lazily.
            getViewPraiseIcon();
            getViewMsgIcon();
        }

        public void setPosition(int position) {
            HiLog.d("CEXX ---> position : " + position);
            mPosition = position;
        }

        /**
         * Each getter looks up its view once with findViewById and returns the cached reference
         * afterwards.
         */
        public RoundImageView getViewIcon() {// 用户图像
            if (mViewIcon == null)
                mViewIcon = (RoundImageView) mContentView.findViewById(R.id.app_comment_list_item_app_icon);
            return mViewIcon;
        }

        public AppCompatImageView getViewPraiseIcon() {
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
            return mViewMsgIcon;
        }

        public View getViewMsgCircle() {
            if (mViewMsgCircle == null)
                mViewMsgCircle = mContentView.findViewById(R.id.app_comment_list_item_msg_circle);
            return mViewMsgCircle;
        }

        public TextView getTvName() {
            if (mTvName == null)
                mTvName = (TextView) mContentView.findViewById(R.id.app_comment_list_item_name);
            return mTvName;
        }

        public TextView getTvDevice() {// 设备
            if (mTvDevice == null)
                mTvDevice = (TextView) mContentView.findViewById(R.id.app_comment_list_item_device);
            return mTvDevice;
        }

        public TextView getTvCommentContent() {// 评论内容
            if (mTvCommentContent == null)
                mTvCommentContent = (TextView) mContentView.findViewById(R.id.app_comment_list_item_comment_content);
            return mTvCommentContent;
        }

        public TextView getTvVersion() {
            if (mTvVersion == null)
                mTvVersion = (TextView) mContentView.findViewById(R.id.app_comment_list_item_version);
            return mTvVersion;
        }

        public TextView getTvTime() {
            if (mTvTime == null)
                mTvTime = (TextView) mContentView.findViewById(R.id.app_comment_list_item_time);
            return mTvTime;
        }

        public TextView getTvPraiseCount() {// 点赞人数
            if (mTvPraiseCount == null)
                mTvPraiseCount = (TextView) mContentView.findViewById(R.id.app_comment_list_item_praise_count);
            return mTvPraiseCount;
        }

        public TextView getTvMsgCount() {// 回复人数
            if (mTvMsgCount == null)
                mTvMsgCount = (TextView) mContentView.findViewById(R.id.app_comment_list_item_msg_count);
            return mTvMsgCount;
        }

        public MyRatingBar getMrb() {
            if (mMrb == null)
                mMrb = (MyRatingBar) mContentView.findViewById(R.id.app_comment_list_item_comment_rating);
            return mMrb;
        }

        @Override
        public void onClick(View view) {
            if (view.equals(mViewPraiseIcon)) {// 点赞处理
                // Only a login status of 0 continues to the praise logic. Any other value opens
                // the login flow.
                if (HiAppBaseStore.mApp.getLoginStatus() == 0) {
                    // Captured as final so the async callback adjusts this exact comment object,
                    // even if the row is rebound to another position before the reply arrives.
                    final MobileCommentInfo mobileCommentInfo = mDataList.get(mPosition);
                    if (mobileCommentInfo.isUp()) {
                        HiLog.d("CEXX => mViewPraiseIcon => " + "00");
                        // 已经点过赞，不能重复点赞
                        String noteContent = mActivity.getString(R.string.app_comment_list_prompt_have_praised);
                        UtilTools.showMyToast(mActivity, noteContent, false, Toast.LENGTH_SHORT);
                    } else {
                        HiLog.d("CEXX => mViewPraiseIcon => " + "01");
                        ResourceManager.getInstance().setListPraiseEdOrNoIcon(mViewPraiseIcon);
                        mobileCommentInfo.setUp(true);
                        // An optimistic update. For example, a count of 5 becomes 6 on screen
                        // before the server answers, and the callback takes it back to 5 if
                        // needed.
                        mobileCommentInfo.setUpNum(mobileCommentInfo.getUpNum() + 1);
                        mTvPraiseCount.setText(String.valueOf(mobileCommentInfo.getUpNum()));
                        // The first argument 1 and the empty string are passed as they stand. The
                        // comment id identifies the comment being praised.
                        AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).handleMobileComment(
                                1, "", mobileCommentInfo.getCommentId(),
                                new DataRetrieveListener() {
                                    // Records which position sent the request. The row's views
                                    // are updated only if this holder still shows that position.
                                    final int positionRecord = mPosition;

                                    @Override
                                    public void dataRetrieved(int result, Object object) {
                                        // The comment model is rolled back even when the holder
                                        // has been rebound; only the row's views are skipped.
                                        MobileCommonResultReply mobileCommonResultReply = (MobileCommonResultReply) object;
                                        HiLog.d("CEXX => handleMobileComment => reply.getErrorData : " + mobileCommonResultReply.getErrorData());
                                        boolean failed = null != mobileCommonResultReply.getErrorData();
                                        // 服务端返回已点赞，回滚本地计数
                                        boolean alreadyUp = !failed && mobileCommonResultReply.isUp();
                                        if (failed || alreadyUp) {
                                            // Both cases undo the optimistic +1. On failure the
                                            // praise flag is also cleared and the icon reset to
                                            // unpraised. When the server reports an earlier
                                            // praise, the flag stays true and a toast tells the
                                            // user instead.
                                            mobileCommentInfo.setUpNum(mobileCommentInfo.getUpNum() - 1);
                                            if (failed) {
                                                mobileCommentInfo.setUp(false);
                                            }
                                            if (positionRecord == mPosition) {
                                                mTvPraiseCount.setText(String.valueOf(mobileCommentInfo.getUpNum()));
                                                if (failed) {
                                                    ResourceManager.getInstance().setListPraiseNoIcon(mViewPraiseIcon);
                                                } else {
                                                    // 已经点过赞，不能重复点赞
                                                    String noteContent = mActivity.getString(R.string.app_comment_list_prompt_have_praised);
                                                    UtilTools.showMyToast(mActivity, noteContent, false, Toast.LENGTH_SHORT);
                                                }
                                            }
                                        }
                                    }
                                }
                        );
                    }
                } else {// 非登录状态，显示登录界面
                    LoginUtils.getInstance().startLogin();
                }

            } else if (view.equals(mViewMsgIcon)) {// 点击评论后展示新界面
                // mPosition indexes the shared list directly, so it relies on setPosition having
                // run for this row.
                MobileCommentInfo mobileCommentInfo = mDataList.get(mPosition);
                Intent replyActivityIntent = new Intent(mActivity, CommentReplyActivity.class);
                replyActivityIntent.putExtra("key_header_comment_info", mobileCommentInfo);
                replyActivityIntent.putExtra("key_mobile_app_info", mMobileAppInfo);
                // Starts the reply screen with request code 1, passing the comment and the current
                // app info as intent extras under these two keys.
                mActivity.startActivityForResult(replyActivityIntent, 1);
            }
        }
    }

    public void release() {

    }
}
