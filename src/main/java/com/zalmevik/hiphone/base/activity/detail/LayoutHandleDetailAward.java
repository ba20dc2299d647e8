/*
 * Shows a list of award entries as rows inside a LinearLayout that the caller supplies, and reuses
 * row holders from one refresh to the next. setData stores the list and calls layoutItemView. That
 * method clears the container, refills a queue from every holder created so far, and takes one
 * holder per entry, inflating a new one only when the queue is empty. Each GiftItemHolder shows an
 * icon, a name and the remaining time. A click on its row sets the entry's info type and passes
 * the entry to UtilTools.newJumpInfoType.
 */
package com.zalmevik.hiphone.base.activity.detail;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.TabInfo;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.UtilTools;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LayoutHandleDetailAward {

    private Context mContext;
    private LinearLayout viewContainer;
    private List<MobileAppInfo> awardInfoList;
    private TabInfo mTabInfo;
    /**
     * This list only grows: every holder ever created is kept here so later refreshes can reuse
     * its inflated view instead of inflating again.
     */
    private final List<GiftItemHolder> giftItemHolderRecordList = new ArrayList<>();//全部的布局
    /**
     * It is rebuilt from the record list at the start of each layout pass and emptied with poll,
     * so each holder is used at most once per pass.
     */
    private final LinkedList<GiftItemHolder> giftItemHolderList = new LinkedList<>();//单次设置数据用的List队列

    public LayoutHandleDetailAward(Context mContext, LinearLayout viewContainer, TabInfo mTabInfo) {
        this.mContext = mContext;
        this.viewContainer = viewContainer;
        this.mTabInfo = mTabInfo;
    }

    /**
     * 设置数据的方法
     */
    public void setData(List<MobileAppInfo> info){
        this.awardInfoList = info;
        layoutItemView();
    }

    /**
     * 布局数据
     */
    private void layoutItemView() {
        giftItemHolderList.clear();
        // Example: a first call with 3 entries creates 3 holders. A later call with 5 reuses those
        // 3 and creates 2 more, leaving 5 in the record list. A call with 2 reuses 2 and leaves
        // the other 3 detached.
        giftItemHolderList.addAll(giftItemHolderRecordList);
        // Views are detached before being added again, because Android refuses to add a view that
        // already has a parent, and a reused holder's view may still be attached here.
        viewContainer.removeAllViews();
        // A null or empty list leaves the container empty, but the holders are kept for later
        // reuse.
        if (awardInfoList == null || awardInfoList.size() == 0){
            return;
        }
        // Every row shares this one params object: full width, content height, and side and bottom
        // margins taken from dimension resources.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.demen_24);
        layoutParams.rightMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.demen_24);
        layoutParams.bottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.demen_10);
        int size = awardInfoList.size();
        MobileAppInfo info ;
        for (int i = 0; i < size; i++) {
            info = awardInfoList.get(i);
            GiftItemHolder nav = giftItemHolderList.poll();
            if (nav == null) {
                nav = new GiftItemHolder(mContext);
                giftItemHolderRecordList.add(nav);
            }
            nav.setData(info);
            viewContainer.addView(nav.contentView, layoutParams);
        }
        // This runs after all rows are added, so the text-color pass covers every row in this
        // refresh.
        UtilTools.processInkTextColorByView(viewContainer);
    }

    private class GiftItemHolder implements View.OnClickListener{
        View contentView;
        AppCompatImageView giftIcon;
        TextView tvGiftName;
        TextView tvGiftBrief;
        MobileAppInfo appInfo;
        Context context;

        GiftItemHolder(Context context) {
            this.context = context;
            // The row is inflated without a root, so the XML root's layout params are dropped and
            // the params passed to addView decide its size and margins.
            contentView = LayoutInflater.from(context).inflate(R.layout.item_app_detail_activity_award, null);
            giftIcon = (AppCompatImageView) contentView.findViewById(R.id.app_detail_gift_item_icon);
            tvGiftName = (TextView) contentView.findViewById(R.id.app_detail_gift_item_gift_name);
            tvGiftBrief = (TextView) contentView.findViewById(R.id.app_detail_gift_item_gift_brief);
            contentView.setOnClickListener(this);
        }

        public void setData(MobileAppInfo appInfo){
            Log.d("CEXx", "CEXX => AwardItemHolder => refreshData");
            this.appInfo = appInfo;
            String iconUrl = appInfo.getIconUrl();
            // An empty or null URL falls back to the bundled default icon, so a reused holder
            // never shows the previous entry's image.
            if (!TextUtils.isEmpty(iconUrl)) {
                ImageDownloadHandler.getInstance(mContext).downloadTopicIcon(iconUrl, giftIcon);
            } else {
                giftIcon.setImageResource(R.drawable.icon_topic_default1);
            }
            String name = appInfo.getName();
            tvGiftName.setText(name);
            long endtime = appInfo.getActivitylefttime();
            CharSequence leftTime = UtilTools.formatLeftTime(endtime, mContext, false);
            tvGiftBrief.setText(leftTime);
        }

        @Override
        public void onClick(View v) {
            // The listener is registered only on contentView, so this check passes only for clicks
            // on that view.
            if (v.equals(contentView)){
                toGiftDetail();
            }
        }

        private void toGiftDetail() {
            // This guards against a click that arrives before setData has bound an entry.
            if (appInfo == null) {
                return;
            }
            // The info type is set on the same object held in the list given to setData, so the
            // list sees the change too.
            appInfo.setInfoType(11);
            UtilTools.newJumpInfoType(appInfo, "", mContext, "19", false, null);
        }

    }
}
