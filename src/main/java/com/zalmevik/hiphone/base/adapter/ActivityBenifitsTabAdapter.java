/*
 * Binds a list of MobileAppInfo entries to RecyclerView rows, each showing a name, a
 * remaining-time text and a picture that opens the entry when clicked. onBindViewHolder only
 * forwards the position to AppViewHolder.refreshPos. refreshPos does the view updates in a
 * Runnable posted to the main-thread Handler, reading the shared mAppInfoList when that Runnable
 * runs. The list is kept by reference, so a caller that changes it must also notify the adapter.
 */
package com.zalmevik.hiphone.base.adapter;

import android.content.Context;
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
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.logging.HiLog;

import java.util.List;

public class ActivityBenifitsTabAdapter extends RecyclerView.Adapter<ActivityBenifitsTabAdapter.AppViewHolder> {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_RIGHT = 1;
    private List<MobileAppInfo> mAppInfoList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Main-looper Handler shared by every holder; binding work is queued on it, so it runs after
     * onBindViewHolder has returned rather than inside it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ActivityBenifitsTabAdapter(List<MobileAppInfo> appInfoList, Context context,int showType) {
        mAppInfoList = appInfoList;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_activity_beinifits_tab, parent, false);
        UtilTools.processInkTextColorByView(itemView);
        return new AppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        holder.refreshPos(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows.
        if (mAppInfoList != null) {
            return mAppInfoList.size();
        }
        return 0;
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        private TextView mActivityName;
        private TextView mLeftTime;
        private ImageView mActivityPic;
        private RelativeLayout mAppClickLinear;

        public AppViewHolder(View itemView) {
            super(itemView);
            mActivityName = (TextView) itemView.findViewById(R.id.activity_name);
            mLeftTime = (TextView) itemView.findViewById(R.id.activity_left_time);
            mActivityPic = (ImageView) itemView.findViewById(R.id.activity_pic);
            mAppClickLinear = (RelativeLayout) itemView.findViewById(R.id.app_click_linear);
        }

        /**
         * The position is checked twice: here against the list at bind time, and again inside the
         * Runnable, because the list can shrink before the posted work runs. A negative position
         * is rejected by the first check alone.
         */
        public void refreshPos(final int pos) {
            if (pos < 0 || pos >= mAppInfoList.size()) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (pos >= mAppInfoList.size()) {
                        return;
                    }
                    final MobileAppInfo appInfo = mAppInfoList.get(pos);
                    mActivityName.setText(appInfo.getName());
                    mLeftTime.setText(UtilTools.formatLeftTime(appInfo.getActivitylefttime(),mContext,true));
                    // The listener captures this run's appInfo, so a recycled holder's click
                    // follows its latest binding once that binding's Runnable has run.
                    mAppClickLinear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            appInfo.setInfoType(11);
                            UtilTools.newJumpInfoType(appInfo,"",mContext,"45",false,null);
                        }
                    });
                    // The image view's tag remembers the URL last requested for it. When pictures
                    // are allowed and the tag already equals a non-empty icon URL, the download is
                    // skipped and only a log line is written. Otherwise the download starts and
                    // the tag is set to the URL, or cleared in no-picture mode so that a later
                    // bind with pictures on downloads again.
                    if (!SettingUtils.isNoPictureMode(HiAppBaseStore.context,false)&&!TextUtils.isEmpty(appInfo.getIconUrl()) &&
                            appInfo.getIconUrl().equals(mActivityPic.getTag())) {
                        HiLog.d("hxyyzx", "" + "currentTask != null.TopicDownloadCallbackListener(this, position)" + pos);
                    } else {
                        ImageDownloadHandler.getInstance(HiAppBaseStore.context).downloadTopicIcon(appInfo.getIconUrl(), mActivityPic);
                        if(!SettingUtils.isNoPictureMode(HiAppBaseStore.context,false)){
                            mActivityPic.setTag(appInfo.getIconUrl());
                        }else {
                            mActivityPic.setTag(null);
                        }
                    }
                }
            });
        }
    }
}
