/*
 * Binds coupon entries into RecyclerView rows. Each row gets a cover that disables it when the
 * coupon is expired or used, plus a badge for "used" or "expires soon". It also shows the amount,
 * the target app name or a general label, the rule text and the date range. Each ViewHolder finds
 * its views once, and onBindViewHolder writes every field on every bind so recycled rows don't
 * keep old values.
 */
package com.zalmevik.hiphone.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCouponListInfo;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.util.TimeUtil;

import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<MobileCouponListInfo> mDatas;
    private Context mContext;
    /**
     * Stored by setOnItemClickListener; the row click handler checks it for null.
     */
    OnItemClickListener mOnItemClickListener;
    /**
     * These flag values are compared with getStatus, getExpired, getExpireSoonFlag and getRule.
     */
    private static final int STATUS_NO_USE = 0;
    private static final int STATUS_USED = 1;
    private static final int EXPIRED_NO = 0;
    private static final int EXPIRED_YES = 1;
    private static final int EXPIRESOON_FLAG = 1;
    private static final int RULE_FULL = 1;

    public interface OnItemClickListener {
        void onItemClick(MobileCouponListInfo couponInfo);
    }

    public CouponAdapter(Context context, List<MobileCouponListInfo> deviceList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = deviceList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not read.
        View v = mInflater.inflate(R.layout.item_coupon_layout, null);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MobileCouponListInfo mobileCouponListInfo = mDatas.get(position);
        // Expired or used coupons get a cover and are disabled
        if ( mobileCouponListInfo.getExpired() == 1 || mobileCouponListInfo.getStatus() == 1 ) {
            holder.mTopV.setVisibility(View.VISIBLE);
            holder.mCouponLl.setEnabled(false);
        } else {
            holder.mTopV.setVisibility(View.GONE);
            holder.mCouponLl.setEnabled(true);
        }
        // The badge appears only on unexpired coupons. The used check runs last, so a used coupon
        // that is also expiring soon shows the gray "used" badge.
        if ( mobileCouponListInfo.getExpired() == EXPIRED_NO ){
            if(mobileCouponListInfo.getStatus() == STATUS_USED || mobileCouponListInfo.getExpireSoonFlag()==EXPIRESOON_FLAG){
                holder.mTvIndex.setVisibility(View.VISIBLE);
            }else{
                holder.mTvIndex.setVisibility(View.GONE);
            }
            if ( mobileCouponListInfo.getExpireSoonFlag()==EXPIRESOON_FLAG && mobileCouponListInfo.getStatus() == STATUS_NO_USE ){
                holder.mTvIndex.setBackgroundResource(R.drawable.ic_svg_coupon_index_red);
                holder.mTvIndex.setText(mContext.getResources().getString(R.string.coupon_index_expireSoonFlag));
            }
            if ( mobileCouponListInfo.getStatus() == STATUS_USED ){
                holder.mTvIndex.setBackgroundResource(R.drawable.ic_svg_coupon_index_gray);
                holder.mTvIndex.setText(mContext.getResources().getString(R.string.coupon_index_used));
            }
        }else{
            holder.mTvIndex.setVisibility(View.GONE);
        }
        // Shows the fee after "¥ ", for example "¥ 10".
        holder.mTvRmb.setText("¥ " + mobileCouponListInfo.getCouponFee());
        List<MobileCouponListInfo.CouponAppInfo> list = mobileCouponListInfo.getAppList();
        // Several apps show the general label, one app shows its name, and a null or empty list
        // clears the text left by a recycled row.
        if ( list != null && list.size() > 0 ){
            if ( list.size() > 1 ){
                holder.mTvName.setText( mContext.getResources().getString(R.string.coupon_part) );
            } else {
                holder.mTvName.setText( list.get(0).getAppName() );
            }
        } else {
            holder.mTvName.setText("");
        }
        int fullnumber = mobileCouponListInfo.getRule();
        // Rule 1 builds prefix, condition and suffix, so a condition of 50 reads as coupon_pay +
        // "50" + coupon_pay_enable. Any other rule shows the generic rule text.
        if ( fullnumber == RULE_FULL ){
            holder.mTvRule.setText( mContext.getResources().getString(R.string.coupon_pay) + mobileCouponListInfo.getRuleCondition() + mContext.getResources().getString(R.string.coupon_pay_enable) );
        } else {
            holder.mTvRule.setText( mContext.getResources().getString(R.string.coupon_rule) );
        }
        holder.mTvDateTitle.setText( mContext.getResources().getString(R.string.coupon_time) );
        // Both dates go through TimeUtil.getDayDate and are joined with "-".
        holder.mTvDate.setText(TimeUtil.getDayDate(mobileCouponListInfo.getStartDate()) + "-" + TimeUtil.getDayDate(mobileCouponListInfo.getEndDate()));

        holder.mCouponLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the list size directly, so the list passed to the constructor must not be null.
        return mDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Looks up every child view once in the constructor, so binds only set values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvRmb;
        TextView mTvName;
        TextView mTvRule;
        TextView mTvDateTitle;
        TextView mTvDate;
        TextView mTvIndex;
        LinearLayout mCouponLl;
        View mTopV;

        public ViewHolder(View itemView) {
            super(itemView);
            mCouponLl = (LinearLayout) itemView.findViewById(R.id.ll_coupon);
            mTvRmb = (TextView) itemView.findViewById(R.id.tv_rmb);
            mTvName = (TextView) itemView.findViewById(R.id.coupon_name);
            mTvRule = (TextView) itemView.findViewById(R.id.coupon_rule);
            mTvDateTitle = (TextView) itemView.findViewById(R.id.coupon_date_title);
            mTvDate = (TextView) itemView.findViewById(R.id.coupon_date);
            mTvIndex = (TextView) itemView.findViewById(R.id.coupon_index);
            mTopV = itemView.findViewById(R.id.v_top);
        }
    }
}
