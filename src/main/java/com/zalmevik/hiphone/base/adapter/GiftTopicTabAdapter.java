/*
 * Shows a list of apps that offer gifts, one row per MobileAppInfo, with the app's name, icon and
 * gift count; tapping a row opens GiftListActivity for that app. Binding does not fill the row at
 * once: refreshPos posts the work to the main-thread handler, so it runs after onBindViewHolder
 * returns and reads whatever list is current at that moment. The adapter's mType is fixed in the
 * constructor and shared with every holder. It decides whether the right arrow is shown and
 * whether the bottom divider is managed at all, while mColor supplies the cover background for
 * each row bound after it is set.
 */
package com.zalmevik.hiphone.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.GiftListActivity;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.logging.HiLog;

import java.util.List;

public class GiftTopicTabAdapter extends RecyclerView.Adapter<GiftTopicTabAdapter.AppViewHolder> {

    /**
     * Holders only compare mType against TYPE_NONE, so any other value, TYPE_RIGHT included, shows
     * the arrow and leaves the divider untouched.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_RIGHT = 1;

    private final LayoutInflater mInflater;
    private final Context mContext;
    private List<MobileAppInfo> mAppInfoList;
    /**
     * Bound on the main looper, so every posted row update runs on the UI thread, in posting
     * order.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mType = 0;
    /**
     * Holds a resource id, not a packed color, because it is passed to setBackgroundResource; it
     * defaults to a transparent resource.
     */
    private int mColor = R.color.transparent;

    public GiftTopicTabAdapter(List<MobileAppInfo> infoList, Context context, int type) {
        mAppInfoList = infoList;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mType = type;
    }


    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_gift_topic_tab, parent, false);
        UtilTools.processInkTextColorByView(view);
        return new AppViewHolder(view);
    }

    /**
     * Does not call notifyDataSetChanged, so only rows bound after this call get the new
     * background.
     */
    public void setColor(int color)
    {
        mColor = color;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        holder.refreshPos(position);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        if (mAppInfoList != null) {
            return mAppInfoList.size();
        }
        return 0;
    }

    /**
     * Replaces the reference and redraws every row; runnables already posted will read this new
     * list when they run.
     */
    public void setAppInfoList(List<MobileAppInfo> infoList) {
        mAppInfoList = infoList;
        notifyDataSetChanged();
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        private TextView mAppName;
        private TextView mAppSize;
        private ImageView mAppIcon;
        private RelativeLayout mAppClickLinear;
        private ImageView mRightArrow;
        private View mCoverImg,mDeviderLine;

        public AppViewHolder(View view) {
            super(view);
            mAppName = (TextView) view.findViewById(R.id.app_name);
            mAppSize = (TextView) view.findViewById(R.id.app_size);
            mAppIcon = (ImageView) view.findViewById(R.id.app_icon);
            mAppClickLinear = (RelativeLayout) view.findViewById(R.id.app_click_linear);
            mRightArrow = view.findViewById(R.id.right_arrow);
            mCoverImg = view.findViewById(R.id.cover_img);
            mDeviderLine = view.findViewById(R.id.devider_line);
            // Decided once when the holder is created; recycled holders keep it, which works
            // because mType never changes after construction.
            if(mType == TYPE_NONE)
            {
                mRightArrow.setVisibility(View.GONE);
            }else
            {
                mRightArrow.setVisibility(View.VISIBLE);
            }

        }


        public void refreshPos(int pos) {
            // Guards only the bind-time index; the list may change again before the posted work
            // runs.
            if(pos >= 0 && pos < mAppInfoList.size()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because setAppInfoList may have swapped in a null or
                        // shorter list between posting and running.
                        if (mAppInfoList == null || pos >= mAppInfoList.size()) {
                            return;
                        }
                        // Captured as final so the click listener opens the item bound here, even
                        // if the holder is later rebound to another position.
                        final MobileAppInfo appInfo = mAppInfoList.get(pos);
                        mAppName.setText(appInfo.getName());
                        mAppSize.setText(String.format(mContext.getString(R.string.benifits_gift_num), appInfo.getGiftNum()));
                        mAppClickLinear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The item goes to GiftListActivity as an extra under
                                // "key_mobile_app_info"; putExtra accepts it only as a
                                // Serializable or Parcelable.
                                Intent intent = new Intent(mContext, GiftListActivity.class);
                                intent.putExtra("key_mobile_app_info", appInfo);
                                mContext.startActivity(intent);
                            }
                        });
                        // Skips the download when pictures are enabled, the URL is non-empty and
                        // the view's tag already equals that URL, which means a recycled view is
                        // already showing this icon.
                        if (!SettingUtils.isNoPictureMode(HiAppBaseStore.context, false) && !TextUtils.isEmpty(appInfo.getIconUrl()) &&
                                appInfo.getIconUrl().equals(mAppIcon.getTag())) {
                            HiLog.d("hxyyzx", "currentTask != null.TopicDownloadCallbackListener(this, position)" + pos);
                        } else {
                            // In no-picture mode the tag is cleared, so after pictures are enabled
                            // again the tag check cannot match and the icon is fetched anew.
                            ImageDownloadHandler.getInstance(HiAppBaseStore.context).downloadAppIcon(appInfo.getIconUrl(), mAppIcon);
                            if(!SettingUtils.isNoPictureMode(HiAppBaseStore.context,false)) {
                                mAppIcon.setTag(appInfo.getIconUrl());
                            } else {
                                mAppIcon.setTag(null);
                            }
                        }

                        mCoverImg.setBackgroundResource(mColor);
                        // On this device flag the cover is hidden whatever mColor is.
                        if(HiAppBaseStore.isInk202N)
                        {
                            mCoverImg.setVisibility(View.GONE);
                        }

                        // 显示底部分隔符
                        if(mType == TYPE_NONE) {
                            // Hides the divider on the last two positions for an even count and on
                            // the last one for an odd count; with 6 items sum is 4, so positions 4
                            // and 5 hide it, and with 5 items sum is also 4, so only position 4
                            // does.
                            int sum = mAppInfoList.size() % 2 == 0 ? (mAppInfoList.size() - 2) : (mAppInfoList.size() - 1);
                            if (pos >= sum) {
                                mDeviderLine.setVisibility(View.GONE);
                            } else {
                                // Below the cutoff the divider is visible only on ink screens.
                                if(ResourceManager.getInstance().isNotInkScreen())
                                {
                                    mDeviderLine.setVisibility(View.GONE);
                                }else
                                {
                                    mDeviderLine.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

}
