/*
 * Shows up to nine recommended apps, each with its name, icon and a check mark, and lets the user
 * toggle each one. The checked flag lives on the MobileAppInfo itself. A tap flips it, redraws the
 * mark and posts the same object on RxBus, so whatever subscribes receives the updated state.
 * Because the flag stays in the list item, setPos can redraw the mark correctly whenever a holder
 * is rebound.
 */
package com.zalmevik.hiphone.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.RxBus;
import com.zalmevik.hiphone.base.util.UtilTools;

import java.util.List;

public class RecommandAppItemAdapter extends RecyclerView.Adapter<RecommandAppItemAdapter.AppViewHolder> {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private List<MobileAppInfo> mAppInfoList;


    public RecommandAppItemAdapter(List<MobileAppInfo> appInfoList, Context context) {
        mAppInfoList = appInfoList;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_rec_layout, parent, false);
        UtilTools.processInkTextColorByView(view);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        holder.setPos(position);
    }

    @Override
    public int getItemCount() {

        if (mAppInfoList != null) {
            // Caps the row count at nine, so a list of 12 shows only its first 9 items.
            return mAppInfoList.size()<=9 ? mAppInfoList.size() : 9;
        }
        return 0;
    }

    public void setAppInfoList(List<MobileAppInfo> infoList) {
        mAppInfoList = infoList;
        notifyDataSetChanged();
    }

    class AppViewHolder extends RecyclerView.ViewHolder {

        private final ImageView mMarkIv;
        private final ImageView mItemIv;
        private final TextView mNameTv;
        /**
         * Updated on every bind so the click listener, which is created once per holder, acts on
         * the item currently shown.
         */
        private int mPos;

        public AppViewHolder(View view) {
            super(view);
            mItemIv = view.findViewById(R.id.iv_item);
            mMarkIv = view.findViewById(R.id.iv_mark);
            mNameTv = view.findViewById(R.id.tv_app_name);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMarkIv.getLayoutParams();
            // Sets both the right and the top margin to minus demen_10, which moves the mark up
            // and to the right past its normal position in the RelativeLayout.
            layoutParams.rightMargin =
                    layoutParams.topMargin =
                            -mContext.getResources().getDimensionPixelOffset(R.dimen.demen_10);
            // On non-ink screens the mark is also resized to demen_32 square; ink screens keep the
            // size from the layout.
            if (ResourceManager.getInstance().isNotInkScreen()) {
                layoutParams.width = mContext.getResources().getDimensionPixelOffset(R.dimen.demen_32);
                layoutParams.height = mContext.getResources().getDimensionPixelOffset(R.dimen.demen_32);
            }
            mMarkIv.setLayoutParams(layoutParams);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads from the current list by mPos, so a list replaced through
                    // setAppInfoList is honoured on the next tap.
                    MobileAppInfo appInfo = mAppInfoList.get(mPos);
                    appInfo.setChecked(!appInfo.isChecked());
                    setCheckStatus(appInfo);
                    // Posts the toggled object itself on RxBus, after the mark has already been
                    // redrawn.
                    RxBus.getInstance().post(appInfo);
                }
            });
        }

        private void setCheckStatus(MobileAppInfo appInfo) {
            if (appInfo.isChecked()) {
                ResourceManager.getInstance().setBtnCheckOnIcon(mMarkIv);
            } else {
                ResourceManager.getInstance().setBtnCheckOffIcon(mMarkIv);
            }
        }

        public void setPos(int pos) {
            mPos = pos;
            MobileAppInfo appInfo = mAppInfoList.get(mPos);
            setCheckStatus(appInfo);
            mNameTv.setText(appInfo.getName());
            // Requests the icon on every bind; unlike the gift adapter, no tag check skips an icon
            // that is already loaded.
            ImageDownloadHandler.getInstance(mContext).downloadAppIcon(appInfo.getIconUrl(), mItemIv);
        }
    }

}
