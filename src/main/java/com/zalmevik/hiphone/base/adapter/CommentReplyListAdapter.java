/*
 * Shows one comment and its replies in a list: position 0 is the full header comment, and every
 * later position is a shorter reply row. getView picks one of two layouts per row type, using the
 * color or ink-screen variant. It stores a ViewHolder in the row's tag and fills it from the
 * MobileCommentInfo at that position. The ViewHolder finds child views lazily and handles clicks.
 * A praise click applies the like to the shared list entry at once, then corrects it from the
 * service reply. A message-icon click opens CommentReplyActivity for that comment.
 */
package com.zalmevik.hiphone.base.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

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

public class CommentReplyListAdapter extends BaseAdapter {

    /**
     * One formatter is reused for every row's time, giving text like "2020-03-05 14:07".
     */
    private SimpleDateFormat mSimpleDateFormat;
    private Activity mActivity;
    private MobileAppInfo mMobileAppInfo;
    /**
     * The list is held by reference, not copied, and praise clicks change its entries in place.
     */
    private List<MobileCommentInfo> mDataList;

    /**
     * Matches, as a whole string, 11 digits that start with 1 and whose second digit is 3 to 8.
     */
    private final String LIMIT_REGULAR_EXPRESSION_PHONE = "[1][3-8]\\d{9}";
    public CommentReplyListAdapter(Activity activity, MobileAppInfo  mobileAppInfo, List<MobileCommentInfo> dataList) {
        mActivity = activity;
        mMobileAppInfo = mobileAppInfo;
        mDataList = dataList;
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    public int getViewTypeCount() {
        // Header and reply rows use different layouts, so the list must recycle them as two
        // separate pools.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with the position == 0 layout choice in getView, or a header view would be
        // handed to a reply row.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list instead of throwing.
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position returns null rather than throwing.
        if (position >= 0 && position < mDataList.size()) {
            return mDataList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A new view is inflated only when nothing is recycled; getItemViewType keeps a recycled
        // view's layout matched to its position.
        if (convertView == null) {
            if (position == 0) {
                if (ResourceManager.getInstance().isNotInkScreen()) {
                    convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_app_comment_list_color, null);
                } else {
                    convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_app_comment_list, null);
                }


            } else {
                if (ResourceManager.getInstance().isNotInkScreen()) {
                    convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_app_comment_reply_list_color, null);
                } else {
                    convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_app_comment_reply_list, null);
                }
            }
            // The holder is kept in the tag so a reused view keeps its cached child lookups.
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // A recycled holder can move to another row, so the position must be refreshed on each
        // bind before any click reads it.
        vh.setPosition(position);
        if (position == 0) {
            //user icon
            MobileCommentInfo mobileCommentInfo = mDataList.get(position);
            // Header binding. A fresh row has no tag yet, so each first getter call also looks up
            // its view.
            ImageDownloadHandler.getInstance(mActivity).downloadUserCircleIcon(mobileCommentInfo.getUserPictureUrl(), vh.getViewIcon());

            //User name; phone-number names get their middle digits masked
            String name = mobileCommentInfo.getUserName();
            // A matching name is always 11 characters, so indices 3 to 6 exist; for example
            // "13812345678" becomes "138****5678".
            if ( !TextUtils.isEmpty ( name ) && name.matches( LIMIT_REGULAR_EXPRESSION_PHONE) ){
                char[] phone_name = name.toCharArray();
                if ( phone_name.length > 6 ){
                    phone_name[3] = '*';
                    phone_name[4] = '*';
                    phone_name[5] = '*';
                    phone_name[6] = '*';
                }
                name = new String( phone_name );
            }
            // An empty or null name hides the name view, so a recycled row does not show an old
            // name.
            if (!TextUtils.isEmpty(name) ) {
                vh.getTvName().setVisibility(View.VISIBLE);
                vh.getTvName().setText(name);
            } else {
                vh.getTvName().setVisibility(View.GONE);
            }

            //显示Device(手机厂商加手机型号)
            vh.getTvDevice().setText(mobileCommentInfo.getDevice());
            //显示评论内容
            vh.getTvCommentContent().setText(mobileCommentInfo.getComment());

            // If the app is newer than the commented version (app 20, comment 18), the formatted
            // old-version text is shown. Equal codes show the current-version text. A lower app
            // code or a null app info shows "(versionName)".
            if (mMobileAppInfo != null && mMobileAppInfo.getVersionCode() > mobileCommentInfo.getVersionCode()) {
                String msg = String.format(mActivity.getString(R.string.comment_list_item_old_version), mobileCommentInfo.getVersionName());
                vh.getTvVersion().setText(msg);
            } else if (mMobileAppInfo != null && mMobileAppInfo.getVersionCode() == mobileCommentInfo.getVersionCode()){
                String msg = mActivity.getResources().getString(R.string.comment_list_item_current_version);
                vh.getTvVersion().setText(msg);
            } else {
                vh.getTvVersion().setText("(" + mobileCommentInfo.getVersionName() + ")");
            }

            //显示评论时间
            vh.getTvTime().setText(mSimpleDateFormat.format(new Date(mobileCommentInfo.getCommentTime())));

            //点赞数
            vh.getTvPraiseCount().setText(UtilTools.number2String(mobileCommentInfo.getUpNum()));
            //设置是否点赞过的图标
            if (mobileCommentInfo.isUp()) {
                // The icon shows the entry's isUp flag, which praise clicks may have changed in
                // place.
                ResourceManager.getInstance().setListPraiseEdIcon(vh.getViewPraiseIcon());
            } else {
                ResourceManager.getInstance().setListPraiseNoIcon(vh.getViewPraiseIcon());
            }

            //设置消息数量
            vh.getTvMsgCount().setText(UtilTools.number2String(mobileCommentInfo.getReplyNum()));
            // The header row never shows the message badge.
            vh.getViewMsgCircle().setVisibility(View.GONE);

            //消息图标设置不可用
            vh.getViewMsgIcon().setEnabled(false);
            // Calling getViewMsgIcon here also makes this holder the icon's click listener on the
            // first lookup.
            ResourceManager.getInstance().setBottomCommentIcon(vh.getViewMsgIcon());
            //显示评分
            vh.getMrb().setRating(mobileCommentInfo.getUserScore());
        } else {
            // Reply rows bind only name, device, content and time, with the same phone-name
            // masking as the header.
            MobileCommentInfo commentInfo = mDataList.get(position);
            //user icon
            ImageDownloadHandler.getInstance(mActivity).downloadUserCircleIcon(commentInfo.getUserPictureUrl(), vh.getViewIcon());

            String name = commentInfo.getUserName();

            if ( !TextUtils.isEmpty ( name ) && name.matches( LIMIT_REGULAR_EXPRESSION_PHONE) ){
                char[] phone_name = name.toCharArray();
                if ( phone_name.length > 6 ){
                    phone_name[3] = '*';
                    phone_name[4] = '*';
                    phone_name[5] = '*';
                    phone_name[6] = '*';
                }
                name = new String( phone_name );
            }

            if (!TextUtils.isEmpty(name) ) {
                vh.getTvName().setVisibility(View.VISIBLE);
                vh.getTvName().setText(name);
            } else {
                vh.getTvName().setVisibility(View.GONE);
            }

            //显示Device(手机厂商加手机型号)
            vh.getTvDevice().setText(commentInfo.getDevice());
            //显示评论内容
            vh.getTvCommentContent().setText(commentInfo.getComment());
            //显示评论时间
            vh.getTvTime().setText(mSimpleDateFormat.format(new Date(commentInfo.getCommentTime())));
        }

        // Runs after all text is set, so the ink-screen text colors apply to the finished row.
        UtilTools.processInkTextColorByView(convertView);
        return convertView;
    }

    public void release() {

    }

    /**
     * Caches each child view on its first lookup and serves as the click listener for the praise
     * and message icons. The listener is attached inside their getters.
     */
    private class ViewHolder implements View.OnClickListener {
        private View mContentView;

        /**
         * Stays -1 until getView binds the holder; onClick uses it to index mDataList.
         */
        private int mPosition = -1;

        private AppCompatImageView mViewPraiseIcon;
        private AppCompatImageView mViewMsgIcon;
        private View mViewMsgCircle;
        private RoundImageView mViewIcon;

        private TextView mTvName;
        private TextView mTvDevice;
        private TextView mTvCommentContent;
        private TextView mTvVersion;
        private TextView mTvTime;
        private TextView mTvPraiseCount;
        private TextView mTvMsgCount;

        private MyRatingBar mMrb;


        public ViewHolder(View root) {
            mContentView = root;
        }

        public void setPosition(int position) {
            HiLog.d("CEXX ---> position : " + position);
            mPosition = position;
        }

        public RoundImageView getViewIcon() {
            if (mViewIcon == null) {
                mViewIcon = (RoundImageView) mContentView.findViewById(R.id.app_comment_list_item_app_icon);
            }
            return mViewIcon;
        }

        public AppCompatImageView getViewPraiseIcon() {
            if (mViewPraiseIcon == null) {
                mViewPraiseIcon = (AppCompatImageView) mContentView.findViewById(R.id.app_comment_list_item_praise_icon);
                // The listener is attached once, when the view is first looked up.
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
            if (mViewMsgCircle == null) {
                mViewMsgCircle = mContentView.findViewById(R.id.app_comment_list_item_msg_circle);
            }
            return mViewMsgCircle;
        }

        public TextView getTvName() {
            if (mTvName == null) {
                mTvName = (TextView) mContentView.findViewById(R.id.app_comment_list_item_name);
            }
            return mTvName;
        }

        public TextView getTvDevice() {
            if (mTvDevice == null) {
                mTvDevice = (TextView) mContentView.findViewById(R.id.app_comment_list_item_device);
            }
            return mTvDevice;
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

        @Override
        public void onClick(View v) {
            if (v.equals(mViewPraiseIcon)) {
                // A login status of 0 goes on to handle the like; any other value starts login
                // instead.
                if (HiAppBaseStore.mApp.getLoginStatus() == 0) {
                    final MobileCommentInfo mobileCommentInfo = mDataList.get(mPosition);
                    // An entry already liked only shows the already-praised toast and does not
                    // call the service.
                    if (mobileCommentInfo.isUp()) {
                        //You have thumbs up
                        HiLog.d("CEXX => mViewPraiseIcon => 00");
                        UtilTools.showMyToast(mActivity, mActivity.getString(R.string.app_comment_list_prompt_have_praised), false, 0);
                    } else {
                        HiLog.d("CEXX => mViewPraiseIcon => 01");
                        //Set praise Icon
                        ResourceManager.getInstance().setListPraiseEdOrNoIcon(mViewPraiseIcon);
                        mobileCommentInfo.setUp(true);
                        mobileCommentInfo.setUpNum(mobileCommentInfo.getUpNum() + 1);
                        mTvPraiseCount.setText(String.valueOf(mobileCommentInfo.getUpNum()));

                        // The comment id identifies the entry for the service. The callback
                        // captures the entry itself, so the data correction applies even if the
                        // row has been recycled meanwhile.
                        AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).handleMobileComment(1, "", mobileCommentInfo.getCommentId(), new DataRetrieveListener() {
                            // Records which row was clicked, so the reply only touches the views
                            // if this holder still shows that row.
                            final int positionRecord = mPosition;

                            @Override
                            public void dataRetrieved(int method, Object data) {
                                // The callback assumes the data is a MobileCommonResultReply.
                                MobileCommonResultReply reply = (MobileCommonResultReply) data;
                                // An error reply undoes the locally applied like, and so does
                                // one that says the comment was already liked.
                                if (reply.getErrorData() != null) {
                                    // An error undoes both the flag and the count (42 back to 41).
                                    // An isUp reply undoes only the count, and the entry stays
                                    // marked as liked.
                                    mobileCommentInfo.setUp(false);
                                    mobileCommentInfo.setUpNum(mobileCommentInfo.getUpNum() - 1);
                                } else if (reply.isUp()) {
                                    mobileCommentInfo.setUpNum(mobileCommentInfo.getUpNum() - 1);
                                }
                                // If the holder now shows another row, its views are left alone,
                                // though the entry was already corrected above.
                                if (positionRecord == mPosition) {
                                    HiLog.d("CEXX => handleMobileComment => reply.getErrorData : " + reply.getErrorData());
                                    // The server reports the comment was already liked: the
                                    // corrected count and the toast are shown, and the liked icon
                                    // stays.
                                    if ((reply.getErrorData() == null) && reply.isUp()) {
                                        mTvPraiseCount.setText(String.valueOf(mobileCommentInfo.getUpNum()));
                                        UtilTools.showMyToast(mActivity, mActivity.getString(R.string.app_comment_list_prompt_have_praised), false, 0);
                                    } else if (reply.getErrorData() != null) {
                                        // On error the count text and the unliked icon are
                                        // restored to match the undone entry.
                                        mTvPraiseCount.setText(String.valueOf(mobileCommentInfo.getUpNum()));
                                        ResourceManager.getInstance().setListPraiseNoIcon(mViewPraiseIcon);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    LoginUtils.getInstance().startLogin();
                }
            } else if (v.equals(mViewMsgIcon)) {
                // The entry is put in the Intent as an extra, which requires MobileCommentInfo to
                // be Parcelable or Serializable.
                MobileCommentInfo mobileCommentInfo = mDataList.get(mPosition);
                Intent intent = new Intent(mActivity, CommentReplyActivity.class);
                intent.putExtra("key_header_comment_info", mobileCommentInfo);
                mActivity.startActivity(intent);
            }
        }
    }
}
