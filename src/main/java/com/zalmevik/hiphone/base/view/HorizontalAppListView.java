/*
 * Shows a titled horizontal strip of app entries with a "more" button, backed by one list that is
 * shared with a RecyclerView adapter. setTopicData fills it from a cached or requested topic reply
 * and pages further data in as the user scrolls. setHorizontalAppListData instead replaces the
 * list with data supplied by the caller. Scroll events call getVisibleItem, which may call
 * loadMore. loadMore requests the next 15-item page through boundListener, which drops replies
 * that belong to an earlier setTopicData call. Surviving replies reach
 * mTopicDetailRetrieveListener. It replaces the list or appends to it, caches first pages, decides
 * whether more pages exist and shows or hides the view.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.adapter.SearchHotTopicItemAdapter;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.logging.HiLog;

import java.util.ArrayList;
import java.util.List;

public class HorizontalAppListView extends LinearLayout {

    /**
     * The adapter holds this same list, so it is always changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private final List<MobileAppInfo> mAppInfos = new ArrayList<>();

    private RecyclerView mRecyclerView;
    private TextView mTopicName;
    private RelativeLayout mTopicRl;
    private RelativeLayout mMoreTopicData;
    private LayoutInflater mLayoutInflater;
    private AppCompatImageView mMoreTopicDataImg;
    private long mTopicId;
    private SearchHotTopicItemAdapter mSearchHotAppItemAdapter;
    private Context mContext;

    private int lastVisibleItem;    //最后一个可视的item
    private int firstVisibleItem;    //第一个可视的item
    /**
     * The server's total count from the last non-empty reply. While it is zero, the scroll check
     * never triggers loadMore.
     */
    private int totalItemCount;    //所有数量item
    private int itemCount;    //所有数量item

    private SearchHotContainerView.OnHotWordClickListener mOnHotWordClickListener;
    /**
     * Index of the last requested page, and each request's offset is mLoadPage * 15, so page 2
     * asks for items from offset 30.
     */
    private int mLoadPage = 0;
    /**
     * Allows only one page request at a time. It is cleared by every reply that reaches the merge
     * listener.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Set to false once a reply shows that all items are loaded, and reset only by setTopicData.
     */
    private boolean mIsCanMore = true;
    /**
     * Bumped on each setTopicData call. boundListener captures it, so replies to requests made
     * before the latest bind are ignored.
     */
    private int mBindSerial = 0;
    private String mParentType;
    private String mParentMsg;

    public HorizontalAppListView(Context context) {
        this(context, null);
    }

    public HorizontalAppListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalAppListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        View view = mLayoutInflater.inflate(R.layout.layout_horizontal_app_list, this);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewGrid);
        mTopicRl = (RelativeLayout) view.findViewById(R.id.topic_rl);
        ResourceManager.getInstance().setTopicViewHeight(mTopicRl);
        mTopicName = (TextView) view.findViewById(R.id.topicName);
        mMoreTopicData = (RelativeLayout) view.findViewById(R.id.moreTopicData);
        mMoreTopicDataImg = (AppCompatImageView) view.findViewById(R.id.moreTopicDataImg);
        ResourceManager.getInstance().setNextPageImageView(mMoreTopicDataImg);
        // The title gets a pixel text size from a dimension resource only on screens that are not
        // ink screens.
        if (ResourceManager.getInstance().isNotInkScreen()) {
            mTopicName.setTextSize(TypedValue.COMPLEX_UNIT_PX, HiAppBaseStore.mApp.getResources().getDimensionPixelSize(R.dimen.demen_16));
        }
        mRecyclerView.setHasFixedSize(false);
        //设置recyclerView横向滚动
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // HORIZONTAL resolves to LinearLayout's constant, which has the same value, 0, as the
        // RecyclerView horizontal orientation.
        linearLayoutManager.setOrientation(HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mSearchHotAppItemAdapter = new SearchHotTopicItemAdapter(mAppInfos, context);
        mRecyclerView.setAdapter(mSearchHotAppItemAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll callback, whether from a drag or a fling, re-checks the visible
                // range and may request the next page.
                getVisibleItem();
            }
        });
    }

    private void getVisibleItem() {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
            //获取可视的最后一个view
            lastVisibleItem = linearManager.findLastVisibleItemPosition();
            firstVisibleItem = linearManager.findFirstVisibleItemPosition();
            //获取总数
            itemCount = linearManager.getItemCount();
        } else if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            //获取可视的最后一个view
            lastVisibleItem = gridManager.findLastVisibleItemPosition();
            firstVisibleItem = gridManager.findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager gridManager = (StaggeredGridLayoutManager) layoutManager;
            int[] lastPositions = new int[gridManager.getSpanCount()];
            gridManager.findLastVisibleItemPositions(lastPositions);
            lastVisibleItem = getMax(lastPositions);
            gridManager.findFirstVisibleItemPositions(new int[gridManager.getSpanCount()]);
            firstVisibleItem = getMin(lastPositions);
        }


        // Loads the next page when the last visible position is within 6 of the end: with 15 items
        // loaded, index 9 or higher triggers it. Position 0 and an unset total are excluded.
        if (totalItemCount != 0 && lastVisibleItem != 0 && lastVisibleItem >= itemCount - 6) {
            loadMore();
            HiLog.d("loadMore getVisibleItem:" + lastVisibleItem + " firstVisibleItem:"
                    + firstVisibleItem + " mTotalItemCount:" + totalItemCount + " itemCount:" + itemCount);
        }
    }

    // 取出数组中的最大值
    private int getMax(final int[] arr) {
        int max = arr[0];
        for (int i = 1; i < arr.length; i++) {
            if (arr[i] > max) {
                max = arr[i];
            }
        }
        return max;
    }

    private int getMin(int[] arr) {
        int min = arr[0];
        for (int i = 1; i < arr.length; i++) {
            if (arr[i] < min) {
                min = arr[i];
            }
        }
        return min;
    }

    public void setTopicData(final MobileAppInfo appInfo, final int position) {
        // Hidden until a reply with items arrives. The paging state is reset and the serial bumped
        // so that replies for the previous topic are discarded.
        setVisibility(View.GONE);
        mLoadPage = 0;
        mIsCanMore = true;
        mIsLoadingMore = false;
        ++mBindSerial;
        mTopicId = appInfo.getId();
        mParentType = "6";
        mParentMsg = String.valueOf(position);
        mSearchHotAppItemAdapter.setParentType(mParentType);
        mSearchHotAppItemAdapter.setParentMsg(mParentMsg);

        MobileAppListReply mobileAppListReply = HiAppBaseStore.hotTopics.get(mTopicId);
        if (mobileAppListReply != null) {
            // A cached reply goes through the same merge path synchronously with mLoadPage at 0,
            // so it replaces the list and is put back into the cache.
            mTopicDetailRetrieveListener.dataRetrieved(0, mobileAppListReply);
        } else {
            // The first page is requested at offset 0 with 15 items, tagged with the current
            // serial.
            AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).
                    getMobileTopicDetail(mTopicId, 0, 15, mParentType, mParentMsg, boundListener());
        }
        mTopicName.setText(appInfo.getName());
        mMoreTopicData.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilTools.newJumpInfoType(appInfo, String.valueOf(position), mContext, "6", true, null);
            }
        });
    }

    /**
     * Fills the list directly from the caller without any request. An empty topicName clears the
     * title, and a null listener leaves the previous "more" click handler in place.
     */
    public void setHorizontalAppListData(List<MobileAppInfo> datas, String topicName, String mType, String mMsg, OnClickListener listener) {
        mLoadPage = 0;
        mParentType = mType;
        mParentMsg = mMsg;
        mAppInfos.clear();
        mAppInfos.addAll(datas);
        mSearchHotAppItemAdapter.setParentType(mParentType);
        mSearchHotAppItemAdapter.setParentMsg(mParentMsg);
        mSearchHotAppItemAdapter.notifyDataSetChanged();
        HiLog.d("mTopicDetailRetrieveListener add:" + mAppInfos.size() + " mLoadPage:" + mLoadPage);
        if (!TextUtils.isEmpty(topicName)) {
            mTopicName.setText(topicName);
        } else {
            mTopicName.setText("");
        }
        if (listener != null) {
            mMoreTopicData.setOnClickListener(listener);
        }
    }


    private final DataRetrieveListener mTopicDetailRetrieveListener = new DataRetrieveListener() {
        @Override
        public void dataRetrieved(int requestId, Object obj) {
            if (obj != null) {
                MobileAppListReply mobileAppListReply = (MobileAppListReply) obj;
                if (mobileAppListReply != null && mobileAppListReply.getMobileAppInfos().size() > 0) {
                    // Page 0 replaces the list and is cached by topic id, while later pages are
                    // appended.
                    if (mLoadPage == 0) {
                        mAppInfos.clear();
                        mAppInfos.addAll(mobileAppListReply.getMobileAppInfos());
                        HiLog.d("mTopicDetailRetrieveListener add:" + mAppInfos.size() + " mLoadPage:" + mLoadPage);
                        mSearchHotAppItemAdapter.notifyDataSetChanged();
                        HiAppBaseStore.hotTopics.put(mTopicId, mobileAppListReply);
                    } else {
                        mAppInfos.addAll(mobileAppListReply.getMobileAppInfos());
                        HiLog.d("mTopicDetailRetrieveListener add:" + mAppInfos.size() + " mLoadPage:" + mLoadPage);
                        mSearchHotAppItemAdapter.notifyDataSetChanged();
                    }
                    totalItemCount = mobileAppListReply.getTotalNum();
                    // Paging stops when the requested offset or the loaded count reaches the
                    // total. With a total of 40, pages 0, 1 and 2 bring the size to 15, 30 and 40,
                    // and at 40 >= 40 the flag turns false.
                    if (mLoadPage * 15 >= mobileAppListReply.getTotalNum() || mAppInfos.size() >= mobileAppListReply.getTotalNum()) {
                        mIsCanMore = false;
                    }
                    setVisibility(View.VISIBLE);
                } else {
                    HiLog.d("SearchHotTopicView no data");
                    // An empty later page keeps the row visible, and mLoadPage steps back.
                    if (mLoadPage == 0) {
                        setVisibility(View.GONE);
                    } else {
                        --mLoadPage;
                    }
                }

            } else {
                // A null reply is handled like an empty one.
                HiLog.d("SearchHotTopicView no data");
                if (mLoadPage == 0) {
                    setVisibility(View.GONE);
                } else {
                    --mLoadPage;
                }
            }
            // Cleared on every path so that the next scroll can request again. After a failed
            // later page, mLoadPage has already stepped back, so the retry asks for the same
            // offset.
            mIsLoadingMore = false;
        }
    };


    private void loadMore() {

        if (mIsLoadingMore || !mIsCanMore) {
            return;
        }

        mIsLoadingMore = true;
        // The page is advanced before the request, so the first call asks for offset 15.
        ++mLoadPage;
        AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp)
                .getMobileTopicDetail(mTopicId, mLoadPage * 15, 15, mParentType, mParentMsg, boundListener());
    }

    private DataRetrieveListener boundListener() {
        // Captures the serial at request time, and the wrapper forwards the reply only if no
        // setTopicData call has happened since.
        final int serial = mBindSerial;
        return new DataRetrieveListener() {
            @Override
            public void dataRetrieved(int requestId, Object obj) {
                if (serial == mBindSerial) {
                    mTopicDetailRetrieveListener.dataRetrieved(requestId, obj);
                }
            }
        };
    }


    public SearchHotContainerView.OnHotWordClickListener getmOnHotWordClickListener() {
        return mOnHotWordClickListener;
    }

    public void setmOnHotWordClickListener(SearchHotContainerView.OnHotWordClickListener mOnHotWordClickListener) {
        this.mOnHotWordClickListener = mOnHotWordClickListener;
    }
}
