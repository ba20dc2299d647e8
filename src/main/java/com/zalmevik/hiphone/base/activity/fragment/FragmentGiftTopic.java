/*
 * Shows a paged, two-column grid of gift apps for one group and lets the user search within that
 * group in a separate single-column list. The group type and id come from the arguments, or else
 * from saved state, and every service request uses them. Scrolling near the end of the grid asks
 * for the next page of 20 items; the shared page counter and loading flags are updated by the
 * detail listener when replies arrive. Touching or submitting the search field switches the host
 * activity into search mode; the cancel control or back press restores the grid view.
 */
package com.zalmevik.hiphone.base.activity.fragment;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.BenifitsActivity;
import com.zalmevik.hiphone.base.adapter.GiftTopicTabAdapter;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.view.ClearEditText;
import com.zalmevik.hitv.logging.HiLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment whose host is expected to be a BenifitsActivity, since the search-mode methods cast
 * getActivity() to that type without checking.
 */
public class FragmentGiftTopic extends BaseFragment {
    private RecyclerView mRecyclerView;
    private RecyclerView mSearchRecyclerView;
    /**
     * Written by getVisibleItem on every scroll and used only for the load-more check and its log
     * line.
     */
    private int firstVisibleItem;
    private int lastVisibleItem;

    private int itemCount;
    private TextView mNoDataText;
    private AppCompatImageView mNoDataImg;
    private View mProgressbar;
    private ClearEditText mSearchClearEditText;
    private FrameLayout mSearchCancel = null;
    private GiftTopicTabAdapter mGiftTopicAppItemAdapter;
    private GiftTopicTabAdapter mSearchHotAppItemAdapter;

    /**
     * Backs the search adapter; it is cleared at the start of every search reply, so results from
     * an earlier search never mix with the new ones.
     */
    private final List<MobileAppInfo> mSearchAppInfos = new ArrayList<>();
    /**
     * Backs the grid adapter; page 0 replaces its contents, later pages append to it.
     */
    private final List<MobileAppInfo> mAppInfos = new ArrayList<>();
    /**
     * Server-reported total from the last non-empty detail reply; while it is still 0, scrolling
     * never triggers load more.
     */
    private int mTotalItemCount;
    /**
     * Index of the most recently requested page, giving a request offset of mLoadPage * 20; an
     * empty reply for a later page steps it back so the same offset is requested again.
     */
    private int mLoadPage = 0;
    /**
     * Set before each load-more request and cleared by the detail listener, so that rapid scroll
     * events send only one request at a time.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Starts true and is only ever set to false, once the loaded items reach the reported total,
     * so paging stops for the rest of this fragment's life.
     */
    private boolean mIsCanMore = true;

    private int mGroupType;
    private long mGroupId;

    public static final String KEY_GROUP_TYPE = "KEY_GROUP_TYPE";
    public static final String KEY_GROUP_ID = "KEY_GROUP_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiLog.d("CEXX ---> FragmentGiftTopic ---> onCreate");
        // Arguments take priority over saved state. With neither, both fields keep their default
        // of 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mGroupType = bundle.getInt(KEY_GROUP_TYPE);
            mGroupId = bundle.getLong(KEY_GROUP_ID);
        } else if(savedInstanceState != null) {
            mGroupType = savedInstanceState.getInt(KEY_GROUP_TYPE);
            mGroupId = savedInstanceState.getLong(KEY_GROUP_ID);
        }
    }

    /**
     * Factory that stores the group type and id in the arguments, where onCreate reads them back,
     * so they survive re-creation by the framework.
     */
    public static FragmentGiftTopic newInstance(int giftType, long groupId) {
        FragmentGiftTopic fragment = new FragmentGiftTopic();
        Bundle args = new Bundle();
        args.putInt(FragmentGiftTopic.KEY_GROUP_TYPE, giftType);
        args.putLong(FragmentGiftTopic.KEY_GROUP_ID, groupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same keys that onCreate reads, for the case where arguments are absent.
        outState.putInt(KEY_GROUP_TYPE, mGroupType);
        outState.putLong(KEY_GROUP_ID, mGroupId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HiLog.d("CEXX ---> FragmentGiftTopic ---> onDestroy");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HiLog.d("CEXX ---> FragmentGiftTopic ---> onCreateView");
        View view = inflater.inflate(R.layout.fragment_gift_topic, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewGifts);
        mNoDataText = (TextView) view.findViewById(R.id.noDataText);
        ResourceManager.getInstance().setCommonNoDataTextViewColor(mNoDataText);
        mNoDataImg = (AppCompatImageView) view.findViewById(R.id.no_result_img);
        mProgressbar = view.findViewById(R.id.layout_progressbar);
        mRecyclerView.setHasFixedSize(false);
        // Two vertical spans give the grid layout; getVisibleItem relies on this manager type to
        // find the visible range.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        // The adapter holds mAppInfos itself, so the listener changes that list in place and then
        // only calls notifyDataSetChanged.
        mGiftTopicAppItemAdapter = new GiftTopicTabAdapter(mAppInfos, getActivity(), 0);
        mRecyclerView.setAdapter(mGiftTopicAppItemAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Checked on every scroll event; loadMore's own flags stop this from sending
                // duplicate requests.
                getVisibleItem();
            }
        });

        mSearchRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewGiftsSearch);
        mSearchClearEditText = (ClearEditText) view.findViewById(R.id.actionbar_search);
        ResourceManager.getInstance().setSearchViewStyleHeight(mSearchClearEditText);
        mSearchCancel = (FrameLayout) view.findViewById(R.id.app_search_top_cancle);
        mSearchCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes false so that the title and tabs are shown again, unlike
                // hideCancelButton, which passes true.
                onBackPressed(false);
            }
        });

        mSearchClearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = mSearchClearEditText.getText().toString();
                    // An empty keyword sends no request, but the search action is still consumed
                    // by returning true.
                    if (!TextUtils.isEmpty(keyword)) {
                        hideTitleAndTab();
                        searchGiftApps(keyword);
                    }
                    // Returning true keeps the editor from applying any default handling of the
                    // search action.
                    return true;
                }
                return false;
            }
        });

        mSearchClearEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Tapping the field enters search mode even before any text is typed.
                    // Returning false lets the edit text still handle the touch itself.
                    hideTitleAndTab();
                }
                return false;
            }
        });

        mSearchRecyclerView.setHasFixedSize(false);
        StaggeredGridLayoutManager searchStaggeredGridLayoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL);
        mSearchRecyclerView.setLayoutManager(searchStaggeredGridLayoutManager);
        // The mode argument 1 tells this adapter apart from the grid's, which uses 0; both share
        // the GiftTopicTabAdapter type.
        mSearchHotAppItemAdapter = new GiftTopicTabAdapter(mSearchAppInfos, getActivity(), 1);
        mSearchRecyclerView.setAdapter(mSearchHotAppItemAdapter);

        if (HiAppBaseStore.isInk202N) {
            mSearchClearEditText.setHintTextColor(getResources().getColor(R.color.color_565656));
            mSearchClearEditText.setTextColor(getResources().getColor(R.color.black));
        }

        // The first page is requested on every view creation, and mLoadPage is reset to 0 so the
        // reply replaces the list.
        loadFirstPage();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void getVisibleItem() {
        StaggeredGridLayoutManager staggeredGridLayoutManager = null;
        LinearLayoutManager layoutManager = null;
        GridLayoutManager gridLayoutManager = null;
        RecyclerView.LayoutManager clm = mRecyclerView.getLayoutManager();
        if (clm != null) {
            // Each branch reads the first and last visible positions and the item count from
            // whichever layout manager is attached.
            if (clm instanceof LinearLayoutManager) {
                layoutManager = (LinearLayoutManager) clm;
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                itemCount = layoutManager.getItemCount();
            } else if (clm instanceof GridLayoutManager) {
                gridLayoutManager = (GridLayoutManager) clm;
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
            } else if (clm instanceof StaggeredGridLayoutManager) {
                staggeredGridLayoutManager = (StaggeredGridLayoutManager) clm;
                int[] intArray = new int[staggeredGridLayoutManager.getSpanCount()];
                staggeredGridLayoutManager.findLastVisibleItemPositions(intArray);
                // A staggered grid reports one position per span, so the largest entry is the last
                // visible item. For example, spans at {17, 18} give 18.
                lastVisibleItem = getMax(intArray);
                int[] firstVisibleArray = new int[staggeredGridLayoutManager.getSpanCount()];
                staggeredGridLayoutManager.findFirstVisibleItemPositions(firstVisibleArray);
                firstVisibleItem = getMin(firstVisibleArray);
                itemCount = staggeredGridLayoutManager.getItemCount();
            }

            // Skipped until a non-empty page has set mTotalItemCount, and while position 0 is the
            // last visible item.
            if (mTotalItemCount != 0 && lastVisibleItem != 0) {
                // Prefetches when the last visible item is within six of the end. With 20 items
                // loaded, reaching position 14 asks for the next page.
                if (lastVisibleItem >= itemCount-6) {
                    loadMore();
                    HiLog.d("loadMore getVisibleItem:" + lastVisibleItem + " firstVisibleItem:" + firstVisibleItem + " mTotalItemCount:" + mTotalItemCount+" itemCount:" + itemCount);
                }
            }
        }
    }

    private int getMax(int[] arr) {
        // Starts from the first span, so at least one span is needed; the span count of 2 set in
        // onCreateView meets this.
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

    private void loadMore() {
        if (!mIsLoadingMore && mIsCanMore) {
            mIsLoadingMore = true;
            // The counter is advanced before the reply arrives; the detail listener steps it back
            // if that page comes back empty.
            mLoadPage ++;
            // Page n is fetched from offset n * 20 with a limit of 20, so page 2 covers items 40
            // to 59.
            AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getGiftGroupDetail(mGroupType, mGroupId, mLoadPage * 20, 20, mTopicDetailRetrieveListener);
        }
    }

    private void loadFirstPage() {
        mLoadPage = 0;
        mNoDataText.setVisibility(View.GONE);
        mProgressbar.setVisibility(View.VISIBLE);
        mSearchRecyclerView.setVisibility(View.GONE);
        // Fetches items 0 to 19. The shared listener sees mLoadPage == 0 and replaces the list
        // rather than appending.
        AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getGiftGroupDetail(mGroupType, mGroupId, 0, 20, mTopicDetailRetrieveListener);
    }

    private void searchGiftApps(String keyword) {
        mNoDataImg.setVisibility(View.GONE);
        mNoDataText.setVisibility(View.GONE);
        mProgressbar.setVisibility(View.VISIBLE);
        mSearchRecyclerView.setVisibility(View.GONE);
        // Both lists stay hidden while the progress bar shows; the search listener shows only the
        // search list, so the grid remains hidden after the search.
        mRecyclerView.setVisibility(View.GONE);
        AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getSearchGiftApps(mGroupType, mGroupId, keyword, mTopicSearchRetrieveListener);
    }

    /**
     * A visible cancel control marks search mode. In that mode the method leaves search and
     * returns true to say the back press was handled; otherwise it hides the soft keyboard and
     * returns false.
     */
    public boolean onBackPressed(boolean hidenKeyBoard) {
        if (mSearchCancel != null && mSearchCancel.getVisibility() == View.VISIBLE) {
            // A true argument leaves the title and tabs as they are; hideCancelButton calls it
            // that way.
            if (!hidenKeyBoard && getActivity() != null) {
                ((BenifitsActivity) getActivity()).showTabAndTitle();
            }
            mSearchRecyclerView.setVisibility(View.GONE);
            mNoDataImg.setVisibility(View.GONE);
            // An empty grid shows the no-data text instead of an empty list.
            if (mAppInfos.size() == 0) {
                mNoDataText.setText(R.string.no_data);
                mNoDataText.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            } else {
                mNoDataText.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            // Removes the dark overlay that hideTitleAndTab put on the grid items and background.
            mGiftTopicAppItemAdapter.setColor(R.color.transparent);
            mGiftTopicAppItemAdapter.notifyDataSetChanged();
            mRecyclerView.setBackgroundResource(R.color.white);
            ViewGroup.LayoutParams layoutParams = mSearchCancel.getLayoutParams();
            // Shrinks the cancel control back to the narrower dimension before hiding it.
            // INVISIBLE keeps its space in the layout but still ends search mode for the
            // visibility checks.
            layoutParams.width = getActivity().getResources().getDimensionPixelOffset(R.dimen.demen_24);
            mSearchCancel.setLayoutParams(layoutParams);
            mSearchCancel.setVisibility(View.INVISIBLE);
            return true;
        } else {
            if (getActivity() != null) {
                ((BenifitsActivity)getActivity()).hidenSoftWindow();
            }
            return false;
        }
    }

    private void hideTitleAndTab() {
        if (getActivity() != null) {
            ((BenifitsActivity) getActivity()).hideTabAndTitle();
        }
        // Only the first entry into search mode dims the grid and widens the cancel control. Later
        // touches only hide the title and tabs again.
        if (mSearchCancel.getVisibility() != View.VISIBLE) {
            mGiftTopicAppItemAdapter.setColor(R.color.color_4D000000);
            mGiftTopicAppItemAdapter.notifyDataSetChanged();
            // The list background is left undimmed when HiAppBaseStore.isInk202N is set.
            if (!HiAppBaseStore.isInk202N) {
                mRecyclerView.setBackgroundResource(R.color.color_4D000000);
            }
            ViewGroup.LayoutParams layoutParams = mSearchCancel.getLayoutParams();
            layoutParams.width = getActivity().getResources().getDimensionPixelOffset(R.dimen.demen_51);
            mSearchCancel.setLayoutParams(layoutParams);
            mSearchCancel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by the first-page and load-more requests. It tells them apart only by mLoadPage, so a
     * reply is handled as the page that was last requested.
     */
    private final DataRetrieveListener mTopicDetailRetrieveListener = new DataRetrieveListener() {
        @Override
        public void dataRetrieved(int resultCode, Object objResult) {
            mProgressbar.setVisibility(View.GONE);
            // Cleared at the start so that every reply, empty or not, allows the next load-more
            // request.
            mIsLoadingMore = false;
            if (objResult != null) {
                MobileAppListReply result  = (MobileAppListReply) objResult;
                if (result != null) {
                    if (result.getMobileAppInfos().size() > 0) {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        // Page 0 replaces the contents, which also covers a reload after the view
                        // is re-created while the old list is still held.
                        if (mLoadPage == 0) {
                            mAppInfos.clear();
                            mAppInfos.addAll(result.getMobileAppInfos());
                            HiLog.d("mTopicDetailRetrieveListener add:" + mAppInfos.size() + " mLoadPage:" + mLoadPage);
                            mGiftTopicAppItemAdapter.notifyDataSetChanged();
                        } else {
                            mAppInfos.addAll(result.getMobileAppInfos());
                            HiLog.d("mTopicDetailRetrieveListener add:" + mAppInfos.size() + " mLoadPage:" + mLoadPage);
                            mGiftTopicAppItemAdapter.notifyDataSetChanged();
                        }
                        mTotalItemCount = result.getTotalNum();
                        // Stops paging once the next offset or the loaded count reaches the total.
                        // With a total of 45, pages give 20, 40 and then 45 items, and 45 >= 45
                        // ends paging.
                        if (mLoadPage * 20 >= result.getTotalNum() || mAppInfos.size() >= result.getTotalNum()) {
                            mIsCanMore = false;
                        }
                    } else {
                        HiLog.d("FragmentGiftTopic no data");
                        // An empty later page steps the counter back and returns with the current
                        // grid unchanged. Only an empty first page shows the no-data text.
                        if (mLoadPage != 0) {
                            mLoadPage--;
                            return;
                        }
                        mNoDataText.setText(R.string.no_data);
                        mNoDataText.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }
                } else  {
                    HiLog.d("FragmentGiftTopic no data");
                    // A failed later page is handled like an empty one, so the next scroll asks
                    // for the same offset again.
                    if (mLoadPage != 0) {
                        mLoadPage--;
                        return;
                    }
                    mNoDataText.setText(R.string.no_data);
                    mNoDataText.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
            } else {
                HiLog.d("FragmentGiftTopic no data");
                // A null reply on page 0 replaces the grid with the no-data text.
                if (mLoadPage != 0) {
                    mLoadPage--;
                    return;
                }
                mNoDataText.setText(R.string.no_data);
                mNoDataText.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }
            mIsLoadingMore = false;
        }
    };

    /**
     * Replies only to searchGiftApps. It shows either the single-column result list or the
     * no-result image and text, but never the grid.
     */
    private final DataRetrieveListener mTopicSearchRetrieveListener = new DataRetrieveListener() {
        @Override
        public void dataRetrieved(int resultCode, Object objResult) {
            mProgressbar.setVisibility(View.GONE);
            // Cleared before the checks, so an empty or failed search leaves no old results
            // behind.
            mSearchAppInfos.clear();
            if (objResult != null) {
                MobileAppListReply result  = (MobileAppListReply) objResult;
                if (result != null) {
                    if (result.getMobileAppInfos().size() > 0) {
                        mSearchAppInfos.addAll(result.getMobileAppInfos());
                        HiLog.d("mTopicSearchRetrieveListener add:" + mSearchAppInfos.size());
                        mSearchHotAppItemAdapter.notifyDataSetChanged();
                        mSearchRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        // Uses the search-specific message, unlike the no_data message that the
                        // grid uses.
                        mNoDataText.setText(R.string.benifits_search_no_data);
                        mNoDataImg.setVisibility(View.VISIBLE);
                        mNoDataText.setVisibility(View.VISIBLE);
                        HiLog.d("SearchHotTopicView no data");
                    }
                } else {
                    mNoDataText.setText(R.string.benifits_search_no_data);
                    mNoDataImg.setVisibility(View.VISIBLE);
                    mNoDataText.setVisibility(View.VISIBLE);
                    HiLog.d("SearchHotTopicView no data");
                }
            } else {
                mNoDataText.setText(R.string.benifits_search_no_data);
                mNoDataImg.setVisibility(View.VISIBLE);
                mNoDataText.setVisibility(View.VISIBLE);
                HiLog.d("SearchHotTopicView no data");
            }
        }
    };

    /**
     * Leaves search mode without showing the title and tabs, and forces the white grid background.
     * It does nothing before onCreateView has run.
     */
    public void hideCancelButton() {
        if (mSearchCancel != null) {
            onBackPressed(true);
            // Set again after onBackPressed, which does this only when search mode was active.
            mRecyclerView.setBackgroundResource(R.color.white);
        }
    }

    @Override
    public void reloadNet() {

    }

    @Override
    public void setVisiable(boolean visiable) {

    }

    @Override
    public void notHaveNet() {

    }

    @Override
    public boolean onTouch(MotionEvent event) {
        return false;
    }
}
