/*
 * Shows a paged list of gift-group entries in a one-column RecyclerView. The group type and id
 * come from the fragment arguments or, failing that, from saved state. onCreateView connects the
 * adapter to mAppInfos and requests the first 20 entries. Each scroll reads the visible positions,
 * and near the end loadMore requests the next page at offset page×20. mTopicDetailRetrieveListener
 * handles every reply: it replaces the list for page 0 and appends for later pages. It also
 * maintains mLoadPage, mIsLoadingMore and mIsCanMore, so loadMore starts no new request while one
 * is pending and stops once the server total is reached.
 */
package com.zalmevik.hiphone.base.activity.fragment;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.adapter.ActivityBenifitsTabAdapter;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hitv.logging.HiLog;

import java.util.ArrayList;
import java.util.List;

public class FragmentActivityTopic  extends BaseFragment {


    /**
     * These bundle keys are shared by newInstance, onCreate and onSaveInstanceState, so the group
     * type and id survive recreation of the fragment.
     */
    public final static String KEY_GROUP_TYPE = "KEY_GROUP_TYPE";
    public final static String KEY_GROUP_ID = "KEY_GROUP_ID";

    private long mGroupId;
    private int mGroupType;

    private RecyclerView mRecyclerView;
    private ActivityBenifitsTabAdapter mActivityBenifitsAdapter;
    private final List<MobileAppInfo> mAppInfos = new ArrayList<>();

    private AppCompatImageView mNoDataImg;
    private TextView mNoDataText;
    private View mProgressbar;

    /**
     * Zero-based page index. Page n covers offsets n×20 to n×20+19; for example, page 2 requests
     * offset 40.
     */
    private int mLoadPage = 0;
    /**
     * Set while a next-page request is pending and cleared by the listener, so scrolling cannot
     * start a second request.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Becomes false once the loaded count or the requested offset reaches the server total; after
     * that loadMore does nothing.
     */
    private boolean mIsCanMore = true;
    /**
     * The total from the last non-empty reply. It stays 0 until the first page arrives, which
     * stops getVisibleItem from paging before then.
     */
    private int mTotalItemCount;
    private int lastVisibleItem;
    private int itemCount;
    private int firstVisibleItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiLog.d("CEXX ---> FragmentActivityTopic ---> onCreate");
        Bundle bundle = getArguments();
        // Arguments take priority over saved state. With neither, type and id both stay 0.
        if (bundle != null) {
            mGroupType = bundle.getInt(KEY_GROUP_TYPE);
            mGroupId = bundle.getLong(KEY_GROUP_ID);
        } else if (savedInstanceState != null) {
            mGroupType = savedInstanceState.getInt(KEY_GROUP_TYPE);
            mGroupId = savedInstanceState.getLong(KEY_GROUP_ID);
        }
    }

    /**
     * 新建对象&设置传入值
     */
    public static FragmentActivityTopic newInstance(int type, long groupId) {
        FragmentActivityTopic fgm = new FragmentActivityTopic();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_GROUP_TYPE, type);
        bundle.putLong(KEY_GROUP_ID, groupId);
        fgm.setArguments(bundle);
        return fgm;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_GROUP_TYPE, mGroupType);
        outState.putLong(KEY_GROUP_ID, mGroupId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HiLog.d("CEXX ---> FragmentActivityTopic ---> onDestroy");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HiLog.d("CEXX ---> FragmentActivityTopic ---> onCreateView");
        View mView = inflater.inflate(R.layout.fragment_activity_topic, container, false);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recyclerViewGifts);
        mNoDataText = (TextView) mView.findViewById(R.id.noDataText);
        ResourceManager.getInstance().setCommonNoDataTextViewColor(mNoDataText);
        mNoDataImg = (AppCompatImageView) mView.findViewById(R.id.no_result_img);
        mProgressbar = mView.findViewById(R.id.layout_progressbar);

        mRecyclerView.setHasFixedSize(false);
        // A single-span staggered grid, so getVisibleItem takes its StaggeredGridLayoutManager
        // branch and each span array holds one position.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // The listener changes mAppInfos in place and then calls notifyDataSetChanged; this list
        // object is final and is never replaced.
        mActivityBenifitsAdapter = new ActivityBenifitsTabAdapter(mAppInfos, getActivity(),0);
        mRecyclerView.setAdapter(mActivityBenifitsAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positions are re-read on every scroll callback. Repeated triggers are absorbed
                // by the guards at the top of loadMore.
                getVisibleItem();
            }
        });
        // The first page is requested on every view creation, and its reply replaces any list
        // loaded before.
        loadFirstPage();
        return mView;
    }

    private void getVisibleItem() {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();

        if (layoutManager != null) {
            //通过LayoutManager找到当前显示的最后的item的position
            if (layoutManager instanceof LinearLayoutManager) {
                lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                itemCount = ((LinearLayoutManager) layoutManager).getItemCount();
            } else if (layoutManager instanceof GridLayoutManager) {
                lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                firstVisibleItem = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                // There is one slot per span. The largest last position and the smallest first
                // position across all spans give the visible range.
                int[] into = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(into);
                lastVisibleItem = getMax(into);
                int[] shoulderItems = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(shoulderItems);
                firstVisibleItem = getMin(shoulderItems);
                itemCount = ((StaggeredGridLayoutManager) layoutManager).getItemCount();
            }
            // Example: with 20 items loaded, paging starts once the last visible position reaches
            // 14 (20 − 6).
            if (mTotalItemCount != 0 && lastVisibleItem != 0 && lastVisibleItem >= itemCount - 6) {
                //加载更多
                loadMore();
                HiLog.d("loadMore getVisibleItem:" + lastVisibleItem + " firstVisibleItem:" + firstVisibleItem + " mTotalItemCount:"+mTotalItemCount + " itemCount:" + itemCount);
            }
        }
    }

    /**
     * Expects a non-empty array. Here its length is the span count, which is 1.
     */
    private int getMax(int[] arr) {
        int max = arr[0];
        for (int i = 1; i < arr.length; i++) {
            if (arr[i] > max)
                max = arr[i];
        }
        return max;
    }

    private int getMin(int[] arr) {
        int min = arr[0];
        for (int i = 1; i < arr.length; i++) {
            if (arr[i] < min)
                min = arr[i];
        }
        return min;
    }

    private void loadMore() {
        // Nothing happens while a request is pending or after all items are loaded.
        if (mIsLoadingMore || !mIsCanMore) {
            return;
        }
        mIsLoadingMore = true;
        // The page is advanced before the request so the listener can tell an appended page from
        // the first one. If the reply is null, the listener steps it back.
        mLoadPage ++;
        AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getGiftGroupDetail(mGroupType, mGroupId, mLoadPage * 20, 20, mTopicDetailRetrieveListener);
    }

    private void loadFirstPage() {
        // Resetting to 0 makes the listener replace the list instead of appending to it.
        mLoadPage = 0;
        mNoDataText.setVisibility(View.GONE);
        mProgressbar.setVisibility(View.VISIBLE);
        AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getGiftGroupDetail(mGroupType, mGroupId, 0, 20, mTopicDetailRetrieveListener);
    }

    private final DataRetrieveListener mTopicDetailRetrieveListener = new DataRetrieveListener() {

        @Override
        public void dataRetrieved(int errorCode, Object response) {
            mProgressbar.setVisibility(View.GONE);
            if (response != null) {
                MobileAppListReply reply = (MobileAppListReply) response;
                if (reply != null && reply.getMobileAppInfos().size() > 0) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    // Page 0 replaces the list, so reloading does not duplicate entries; later
                    // pages are appended.
                    if (mLoadPage == 0) {
                        mAppInfos.clear();
                        mAppInfos.addAll(reply.getMobileAppInfos());
                        HiLog.d("mTopicDetailRetrieveListener add:" + mAppInfos.size() + " mLoadPage:" + mLoadPage);
                        mActivityBenifitsAdapter.notifyDataSetChanged();
                    } else {
                        mAppInfos.addAll(reply.getMobileAppInfos());
                        HiLog.d("mTopicDetailRetrieveListener add:" + mAppInfos.size() + " mLoadPage:" + mLoadPage);
                        mActivityBenifitsAdapter.notifyDataSetChanged();
                    }
                    mTotalItemCount = reply.getTotalNum();
                    // Example with a total of 45: page 0 gives 20 items and page 1 gives 40, so
                    // loading continues. Page 2 gives 45, and 45 ≥ 45 stops it. The first clause
                    // stops paging once the requested offset passes the total, even if fewer items
                    // came back.
                    if (mLoadPage * 20 >= reply.getTotalNum()
                            || mAppInfos.size() >= reply.getTotalNum()) {
                        mIsCanMore = false;
                    }
                } else {
                    HiLog.d("FragmentGiftTopic no data");
                    // An empty later page leaves the loaded list and the views as they are. Only
                    // an empty first page shows the no-data text.
                    if (mLoadPage != 0) {
                        return;
                    }
                    mNoDataText.setText(R.string.no_data);
                    mNoDataText.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
            } else {
                HiLog.d("FragmentGiftTopic no data");
                // A failed later page steps back to the previous index and clears the pending
                // flag, so the next scroll near the end retries the same page.
                if (mLoadPage != 0) {
                    mLoadPage--;
                    mIsLoadingMore = false;
                    return;
                }
                mNoDataText.setText(R.string.no_data);
                mNoDataText.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }
            // Reached after any first-page reply and after a non-empty later page, which lets
            // loadMore run again.
            mIsLoadingMore = false;
        }
    };


    /**
     * The BaseFragment hooks are implemented as no-ops, and onTouch returns false for every event.
     */
    @Override
    public void setVisiable(boolean isShow) {

    }

    @Override
    public void reloadNet() {

    }

    @Override
    public boolean onTouch(MotionEvent event) {
        return false;
    }

    @Override
    public void notHaveNet() {

    }
}
