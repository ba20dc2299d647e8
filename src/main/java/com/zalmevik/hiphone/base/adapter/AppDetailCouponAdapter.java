/*
 * Shows a list of MobileAppInfo entries as coupon cards in a RecyclerView, each with an icon, a
 * name and an end-time line. onBindViewHolder fills each card and attaches a click listener that
 * passes the bound entry to an optional OnItemClickListener.
 */
package com.zalmevik.hiphone.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.TimeUtil;

import java.util.List;

/**
 * 应用详情优惠券Adapter
 */

public class AppDetailCouponAdapter extends RecyclerView.Adapter<AppDetailCouponAdapter.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference and must not be null, since getItemCount and binding read it directly.
     */
    private List<MobileAppInfo> mDatas;
    /**
     * Null until setOnItemClickListener is called. Until then, card clicks do nothing.
     */
    OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(MobileAppInfo Item);
    }

    public AppDetailCouponAdapter(Context context, List<MobileAppInfo> item) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = item;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_app_coupon_layout, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvCoupon;
        RelativeLayout mCouponRl;
        TextView mTvName;
        TextView mTvDate;

        public ViewHolder(View view) {
            super(view);
            mIvCoupon = (ImageView) view.findViewById(R.id.iv_coupon);
            mCouponRl = (RelativeLayout) view.findViewById(R.id.rl_coupon);
            mTvName = (TextView) view.findViewById(R.id.tv_coupon);
            mTvDate = (TextView) view.findViewById(R.id.tv_date);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        // A null or empty icon URL shows the default drawable, which also clears any image left on
        // a recycled card.
        if (!TextUtils.isEmpty(mDatas.get(i).getIconUrl())) {
            ImageDownloadHandler.getInstance(mContext.getApplicationContext()).
                    downloadTopicIcon(mDatas.get(i).getIconUrl(), viewHolder.mIvCoupon);
        } else {
            viewHolder.mIvCoupon.setImageResource(R.drawable.icon_topic_default1);
        }

        viewHolder.mTvName.setText(mDatas.get(i).getName());
        // The end-time label, a space, then TimeUtil.getHourMinute applied to the entry's expire
        // time.
        viewHolder.mTvDate.setText(mContext.getResources().getString(R.string.coupon_end_time)+" "+
                TimeUtil.getHourMinute(mDatas.get(i).getExpiretime()));

        // A new listener is attached on every bind and captures the index i from this bind, so it
        // reports the entry that was bound at that moment.
        viewHolder.mCouponRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener!=null){
                    mOnItemClickListener.onItemClick(mDatas.get(i));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Can be set at any time, because the click handler reads the field when clicked rather than
     * when bound.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mOnItemClickListener = listener;
    }
}
