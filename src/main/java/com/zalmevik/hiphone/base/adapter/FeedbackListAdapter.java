/*
 * Feeds a list view with feedback entries shown as chat-style rows, where each entry's type
 * decides whether the left or the right half of one shared row layout is visible. Dates are
 * formatted as year-month-day hour:minute by a single formatter held by the adapter. Rows are
 * recycled through a holder stored as the view's tag, and the holder looks up each child view on
 * first use and then caches it. After binding, shared styling helpers set the content backgrounds
 * and ink-screen text colours for the row.
 */
package com.zalmevik.hiphone.base.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.FeedbackActivity.FeedbackBean;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.UtilTools;

import java.text.SimpleDateFormat;
import java.util.List;

public class FeedbackListAdapter extends BaseAdapter {

    private Activity mActivity;
    private List<FeedbackBean> mDataList;
    /**
     * Created once in the constructor and reused for every row, so no formatter is built per bind.
     */
    private SimpleDateFormat mSimpleDateFormat;

    public FeedbackListAdapter(Activity context, List<FeedbackBean> dataList) {
        mActivity = context;
        mDataList = dataList;
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of failing.
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Positions outside the list return null instead of throwing.
        return (i < 0 || i >= mDataList.size()) ? null : mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A row is inflated only when the list has none to recycle, and the holder is attached as
        // the tag so later binds reuse its cached lookups.
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.item_feedback_list, null);
            viewHolder = new ViewHolder(view);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        FeedbackBean bean = mDataList.get(i);
        // Both halves are set explicitly because a recycled row may still show the other side from
        // its previous item; an entry whose type matches neither branch keeps whatever the
        // recycled row last showed.
        if (FeedbackBean.Type.TypeLeft.equals(bean.type)) {
            viewHolder.getViewRight().setVisibility(View.GONE);
            viewHolder.getViewLeft().setVisibility(View.VISIBLE);
            viewHolder.getTvLeftDate().setText(mSimpleDateFormat.format(bean.date));
            viewHolder.getTvLeftContent().setText(bean.content);
        } else if (FeedbackBean.Type.TypeRight.equals(bean.type)) {
            viewHolder.getViewLeft().setVisibility(View.GONE);
            viewHolder.getViewRight().setVisibility(View.VISIBLE);
            viewHolder.getTvRightDate().setText(mSimpleDateFormat.format(bean.date));
            viewHolder.getTvRightContent().setText(bean.content);
        }
        // Both content views are styled on every bind, whichever side is visible.
        ResourceManager.getInstance().setTvLeftSelectBg(viewHolder.getTvLeftContent());
        ResourceManager.getInstance().setTvRightSelectBg(viewHolder.getTvRightContent());
        UtilTools.processInkTextColorByView(view);
        return view;
    }

    public void release() {
    }

    /**
     * Caches the row's child views: each getter calls findViewById only while its field is still
     * null and returns the cached view after that.
     */
    private class ViewHolder {
        private View mContentView;

        private View mViewLeft;
        private TextView mTvLeftDate;
        private TextView mTvLeftContent;

        private View mViewRight;
        private TextView mTvRightDate;
        private TextView mTvRightContent;

        public ViewHolder(View contentView) {
            mContentView = contentView;
        }

        public View getViewLeft() {
            if (mViewLeft == null) {
                mViewLeft = mContentView.findViewById(R.id.feedback_list_item_left);
            }
            return mViewLeft;
        }

        public TextView getTvLeftDate() {
            if (mTvLeftDate == null) {
                mTvLeftDate = (TextView) mContentView.findViewById(R.id.feedback_list_item_left_date);
            }
            return mTvLeftDate;
        }

        public TextView getTvLeftContent() {
            if (mTvLeftContent == null) {
                mTvLeftContent = (TextView) mContentView.findViewById(R.id.feedback_list_item_left_content);
            }
            return mTvLeftContent;
        }

        public View getViewRight() {
            if (mViewRight == null) {
                mViewRight = mContentView.findViewById(R.id.feedback_list_item_right);
            }
            return mViewRight;
        }

        public TextView getTvRightDate() {
            if (mTvRightDate == null) {
                mTvRightDate = (TextView) mContentView.findViewById(R.id.feedback_list_item_right_date);
            }
            return mTvRightDate;
        }

        public TextView getTvRightContent() {
            if (mTvRightContent == null) {
                mTvRightContent = (TextView) mContentView.findViewById(R.id.feedback_list_item_right_content);
            }
            return mTvRightContent;
        }
    }
}
