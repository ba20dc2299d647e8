/*
 * A fragment that asks the app store service for the mobile category list and shows it as one
 * scrolling list. The list mixes title rows and body rows, and each body row has up to six child
 * links. onCreate reads the list type and tab info, onCreateView builds the views and the
 * LoadingManager, and onActivityCreated wires the listeners and calls onReload. onReload checks
 * the network and either shows the network tip bar or calls onRefresh, whose reply goes to
 * mMobileMoreListener, which fills CategoryListAdapter and clears the loading state. Scroll
 * offsets are estimated from recorded row heights and collected per direction to show or hide the
 * host header and slide the tip bar. An orientation change rebuilds the adapter from the
 * first-level list it kept.
 */
package com.zalmevik.hiphone.base.activity.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.MobileCategoryListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCategoryInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileFirstCategoryInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.TabInfo;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.CategoryDetailActivity;
import com.zalmevik.hiphone.base.activity.MainPageActivity;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.listener.FragmentScrollInterface;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.LoadingManager;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.LoadMoreListView;
import com.zalmevik.hiphone.base.view.PullRefreshLayout2;
import com.zalmevik.hiphone.base.view.SplitSpaceView;
import com.zalmevik.hiphone.base.view.TextViewBottomLine;
import com.zalmevik.hitv.logging.HiLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容简介：列表分类
 */
public class FragmentCategory extends FragmentCategoryBase implements LoadingManager.ReloadListener, PullRefreshLayout2.OnRefreshListener {

    private final static String TAG = "FragmentCategory";

    private Context mContext;
    private View frameLayoutWiFi;
    private CategoryListAdapter mAdapter;
    private LayoutInflater inflater;
    /**
     * Bound to the looper of the thread that builds the fragment; onResume posts refreshThread
     * through it.
     */
    private final Handler handler = new Handler();
    /**
     * Row heights keyed by adapter position, recorded each time a position becomes the first
     * visible child; positions never seen count as 0 when the scroll offset is summed.
     */
    private final SparseIntArray heights = new SparseIntArray();
    private LoadingManager mLoadingMageger;
    private FragmentScrollInterface mFragmentCategoryInterface;
    private PullRefreshLayout2 refreshLayout;
    private LoadMoreListView mRefreshListView;
    /**
     * Estimated scroll offset from the previous onScroll call, used to get the per-call delta.
     */
    private int mLastScrollY;
    /**
     * Pixel threshold the scroll collected in one direction must pass before the header toggles;
     * read from demen_25 in onActivityCreated.
     */
    private int mMiniY;
    /**
     * Distance in pixels the tip bar slides up when hidden; read from demen_40.
     */
    private int mSensityY;
    /**
     * Scroll collected in the current direction; replaced on a direction change and reset to 0
     * after each toggle.
     */
    private int mscrollY;
    private TabInfo mTabInfo;
    boolean show = true;

    /**
     * Picks the first-level categories the adapter keeps: 2 keeps all, 3 keeps categoryType 0, 4
     * keeps categoryType 1, and any other value keeps none.
     */
    private int mFragmentType = 2;
    /**
     * Last orientation seen, so onConfigurationChanged rebuilds only on a real change.
     */
    private int mOrientation = Configuration.ORIENTATION_UNDEFINED;

    public FragmentScrollInterface getFragmentSortListInterface() {
        return mFragmentCategoryInterface;
    }

    /**
     * Must be set before onActivityCreated, because the header-tracking scroll listener is
     * installed only if this is non-null at that point.
     */
    public void setFragmentSortListInterface(FragmentScrollInterface fragmentCategoryInterface) {
        this.mFragmentCategoryInterface = fragmentCategoryInterface;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments from newInstance take priority, and saved state is read only when there are no
        // arguments. A missing type key reads as 0, which matches no branch in setCategoryInfo and
        // leaves the list empty.
        Bundle args = getArguments();
        if (args != null) {
            mFragmentType = args.getInt("parame_list_type");
            mTabInfo = (TabInfo) args.getSerializable("PARAME_TAB_INFO");
        } else if (savedInstanceState != null) {
            mFragmentType = savedInstanceState.getInt("parame_list_type");
            mTabInfo = (TabInfo) savedInstanceState.getSerializable("PARAME_TAB_INFO");
        }
        // Inflater and context are captured once here and used by the adapter and network checks
        // later.
        inflater = getActivity().getLayoutInflater();
        mAdapter = new CategoryListAdapter();
        mContext = getActivity();
        mOrientation = mContext.getResources().getConfiguration().orientation;
    }

    /**
     * Uses the same keys that onCreate reads back.
     */
    public static FragmentCategory newInstance(int fragmentType,  TabInfo tabInfo) {
        FragmentCategory f = new FragmentCategory();
        Bundle args = new Bundle();
        args.putInt("parame_list_type", fragmentType);
        args.putSerializable("PARAME_TAB_INFO", tabInfo);
        f.setArguments(args);
        return f;
    }

    /**
     * The visible flag is not read. The tip bar follows the current network state and changes only
     * when its visibility differs, keeping the LoadingManager's WiFi prompt in step.
     */
    public void setParentFragmentVisible(boolean visible) {
        if (UtilTools.isNetWorkAvailable(mContext)) {
            if (frameLayoutWiFi != null && frameLayoutWiFi.getVisibility() == View.VISIBLE) {
                frameLayoutWiFi.setVisibility(View.GONE);
                mLoadingMageger.hiddenWifiSet();
            }
        } else {
            if (frameLayoutWiFi != null && frameLayoutWiFi.getVisibility() != View.VISIBLE) {
                frameLayoutWiFi.setVisibility(View.VISIBLE);
                mLoadingMageger.showWifiSet();
            }
        }

    }

    public interface FragmentCategoryInterface {
        void autoShowAndHideHeaderCategoryInterface(boolean isShow);
    }

    /**
     * Applies the same show or hide to the host header and to the tip bar, with the same animation
     * as scrollShowWifi.
     */
    public void showTitleHeaderCategoryInterface(boolean isShow) {
        if (mFragmentCategoryInterface != null) {
            mFragmentCategoryInterface.autoShowOrHideHeader(isShow);
        }
        if (frameLayoutWiFi != null) {
            if (isShow) {
                // A translation of 0 restores the bar, and -mSensityY slides it up, over 100 ms.
                ViewCompat.animate(frameLayoutWiFi).translationY(0).setDuration(100).setInterpolator(new DecelerateInterpolator()).withLayer().start();
            } else {
                ViewCompat.animate(frameLayoutWiFi).translationY(-mSensityY).setDuration(100).setInterpolator(new DecelerateInterpolator()).withLayer().start();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refresh_list, container, false);
        frameLayoutWiFi = view.findViewById(R.id.wifi_set_view);
        // Hidden until onReload or a network callback decides.
        frameLayoutWiFi.setVisibility(View.GONE);
        refreshLayout = (PullRefreshLayout2) view.findViewById(R.id.swipeRefreshLayout);
        mRefreshListView = (LoadMoreListView) view.findViewById(R.id.refresh_listview);
        // Top padding of demen_70 is set only when hosted by MainPageActivity on a non-ink screen.
        // Other hosts get zero padding, and MainPageActivity on an ink screen keeps the layout's
        // padding.
        if (getActivity() != null && getActivity() instanceof MainPageActivity) {
            if (ResourceManager.getInstance().isNotInkScreen()) {
                mRefreshListView.setPadding(0, mContext.getResources().getDimensionPixelOffset(R.dimen.demen_70), 0, 0);
            }
        } else {
            mRefreshListView.setPadding(0, 0, 0, 0);
        }
        // The LoadingManager works on the inflated view; its reload callback comes back to
        // onReload.
        mLoadingMageger = new LoadingManager(mContext, view);
        mLoadingMageger.setOnReloadListener(this);
        // Pauses image loading while scrolling or flinging. onActivityCreated replaces it when a
        // scroll interface is set, since the list holds a single scroll listener.
        mRefreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        TextView noDataView = (TextView) view.findViewById(R.id.tv_no_data);
        ResourceManager.getInstance().setCommonNoDataTextViewColor(noDataView);
        // Tapping the no-data text retries through reloadData and onReload.
        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { reloadData(v); }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When installed, this listener replaces the pause-on-scroll listener, so images keep
        // loading during scrolls.
        if (mFragmentCategoryInterface != null) {
            mRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                }

                @Override
                public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                    // The first visible row; there is none while the list is empty, and then
                    // nothing is tracked.
                    final View v = view.getChildAt(0);
                    if (v == null) {
                        return;
                    }

                    // Offset equals the recorded heights of all earlier positions plus how far the
                    // first row is scrolled off.
                    heights.put(firstVisibleItem, v.getHeight());
                    int scrollY = 0;
                    for (int i = 0; i < firstVisibleItem; i++) {
                        scrollY += heights.get(i, 0);
                    }

                    // At rest the first child's top equals paddingTop, so the offset is 0.
                    // Example: heights 200 and 150 for positions 0 and 1, first visible 2, top
                    // -30, padding 70 gives 350 + 30 + 70 = 450.
                    scrollY = scrollY - v.getTop() + view.getPaddingTop();
                    // Positive while the content moves up, negative while it moves back down.
                    final int dy = scrollY - mLastScrollY;
                    autoShowAndHideHeader(scrollY, dy);
                    mLastScrollY = scrollY;
                }
            });
        }
        // Tapping the tip bar opens the system WiFi settings.
        frameLayoutWiFi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilTools.gotoWifiSettings(mContext);
            }
        });
        refreshLayout.setOnRefreshListener(this);
        mRefreshListView.setAdapter(mAdapter);
        // The first load runs only after the adapter is attached, so the reply has a list to fill.
        onReload();
        // Pixel thresholds read by autoShowAndHideHeader and the tip bar animations.
        mMiniY = getResources().getDimensionPixelSize(R.dimen.demen_25);
        mSensityY = getResources().getDimensionPixelSize(R.dimen.demen_40);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Syncs the tip bar with the network each time the visibility hint changes.
        UtilTools.showTipViewByNet(mContext, frameLayoutWiFi);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 当网络变化时，网络提示要刷新
     */
    @Override
    public void reloadNet() {
        if (mLoadingMageger != null) {
            HiLog.d(TAG, "isFaildShowing:" + mLoadingMageger.isFaildShowing() + " isWifiSetShowing:" + mLoadingMageger.isWifiSetShowing() + "mAdapter:" + mAdapter.getCount());
            // Reloads when the failure view is up, or when the WiFi prompt is up and no rows are
            // loaded. Otherwise rows already exist, so only the prompt and tip bar are hidden.
            if (mLoadingMageger.isFaildShowing() || (mLoadingMageger.isWifiSetShowing() && mAdapter.getCount() <= 0)) {
                onReload();
            } else {
                mLoadingMageger.hiddenWifiSet();
                frameLayoutWiFi.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted rather than run inline, so the redraw and tip sync happen after onResume returns.
        handler.post(refreshThread);
    }

    @Override
    public void setVisiable(boolean isVisiable) {
    }

    /**
     * 网络断开时
     */
    @Override
    public void notHaveNet() {
        // Shows the prompt and the bar whatever rows are loaded; each call is guarded because
        // either may not exist yet.
        if (mLoadingMageger != null) mLoadingMageger.showWifiSet();
        if (frameLayoutWiFi != null) frameLayoutWiFi.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReload() {
        // With a network it shows the progress bar and requests data. Without one it shows the
        // reload view and the WiFi prompt, and nothing is requested.
        if(UtilTools.isNetWorkAvailable(mContext)) {
            //有网络
            if (mLoadingMageger != null) {
                mLoadingMageger.showProgressBar();
                mLoadingMageger.hiddenWifiSet();
                // frameLayoutWiFi is set in the same onCreateView as mLoadingMageger, so they are
                // non-null together.
                frameLayoutWiFi.setVisibility(View.GONE);
            }
            // Requested even when the LoadingManager does not exist yet.
            onRefresh();
        } else {
            if(mLoadingMageger != null) {
                mLoadingMageger.showReload();
                mLoadingMageger.showWifiSet();
                frameLayoutWiFi.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        return false;
    }

    @Override
    public void onRefresh() {
        // The reply arrives in mMobileMoreListener; the request uses the application instance
        // rather than this fragment's context.
        AppStoreServiceHandler.getInstance(HiAppStore.mApp).
        getMobileCategoryList(mMobileMoreListener);
    }

    private void autoShowAndHideHeader(int scrollY, int dy) {
        // A negative sign product means dy opposes the collected scroll, so collecting restarts
        // from dy. Example: collected 20, dy -5 gives -5. A zero dy or zero total is simply added.
        if (Math.signum(dy) * Math.signum(mscrollY) < 0) {
            // detect change in direction
            mscrollY = dy;
        } else {
            mscrollY += dy;
        }

        // Example with a threshold of 30: three downward steps of 12 reach 36 and hide the header;
        // two steps reach only 24 and nothing happens.
        boolean shouldChanged = Math.abs(mscrollY) > mMiniY;
        if (shouldChanged) {
            // Shows when the collected scroll is zero or negative, that is, moving back toward the
            // top.
            final boolean show = mscrollY <= 0;
            // The interface is non-null here, since this is reached only from the listener
            // installed when it was set; only MainPageActivity hosts get the header call.
            if (getActivity() != null && getActivity() instanceof MainPageActivity) {
                mFragmentCategoryInterface.autoShowOrHideHeader(show);
            }
            // Reset so the next toggle again needs a full threshold of scroll.
            mscrollY = 0;
            // The tip bar follows the same decision in every host.
            scrollShowWifi(show);
        }
    }

    /**
     * 根据滑动显示或隐藏网络提示栏
     */
    @Override
    public void scrollShowWifi(boolean isShow) {
        if (frameLayoutWiFi != null) {
            if(isShow){
                ViewCompat.animate(frameLayoutWiFi).translationY(0).setDuration(100).setInterpolator(new DecelerateInterpolator()).withLayer().start();
            } else {
                ViewCompat.animate(frameLayoutWiFi).translationY(-mSensityY).setDuration(100).setInterpolator(new DecelerateInterpolator()).withLayer().start();
            }
        }
    }

    /**
     * A Runnable run on handler, not a separate thread. Rows are redrawn only while the fragment
     * is visible, but the tip bar is synced every time.
     */
    private final Runnable refreshThread = new Runnable() {
        @Override
        public void run() {
            if (isVisible() && mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            UtilTools.showTipViewByNet(mContext, frameLayoutWiFi);
        }
    };

    /**
     * 重新加载
     */
    @Override
    public void reloadData(View v) {
        onReload();
    }

    /**
     * Handles the category list reply and always ends by stopping the refresh spinner, redrawing,
     * jumping to the top and showing the header.
     */
    private final DataRetrieveListener mMobileMoreListener = new DataRetrieveListener() {
        @Override
        public void dataRetrieved(int responseCode, Object data) {
            // A detached fragment skips every view update, including stopping the spinner.
            if(getActivity() == null){
                HiLog.d("getActivity() null");
                return;
            }
            // A null reply falls into the failure branch.
            MobileCategoryListReply reply = (MobileCategoryListReply) data;
            // Success needs no error data and a non-empty first-level list. Type filtering in
            // setCategoryInfo may still leave zero rows.
            if (reply != null
                    && reply.getErrorData() == null
                    && reply.getMobileFirstCategoryInfos().size() != 0) {

                mAdapter.setCategoryInfo(reply.getMobileFirstCategoryInfos());
                mLoadingMageger.hiddenLoading();
                mLoadingMageger.hiddenWifiSet();
                frameLayoutWiFi.setVisibility(View.GONE);
            } else {
                mLoadingMageger.hiddenLoading();
                if (mAdapter == null || mAdapter.getCount() <= 0) {
                    mLoadingMageger.showReload();
                } else {
                    HiLog.d("mAdapter not null & nextdata null");
                }

            }
            refreshLayout.setRefreshing(false);
            // Needed after setCategoryInfo, whose non-empty branch does not notify the list
            // itself.
            if(mAdapter != null) mAdapter.notifyDataSetChanged();
            // Jumps to the first row after every reply, even a failed one.
            mRefreshListView.setSelection(0);
            showHeader();
        }
    };

    private void showHeader() {
        if (mFragmentCategoryInterface != null) {
            mFragmentCategoryInterface.autoShowOrHideHeader(true);
        }
    }


    /**
     * Flattens the first-level categories into one row list and binds title rows and body rows.
     */
    private class CategoryListAdapter extends BaseAdapter {

        /**
         * The unfiltered first-level list, kept so onConfigurationChanged can rebuild and filter
         * again.
         */
        List<MobileFirstCategoryInfo> lists;
        public List<MobileFirstCategoryInfo> getLists() {
            return lists;
        }

        /**
         * Flattened rows from the kept first-level entries; a categoryId equal to TITLE_ID marks a
         * title row.
         */
        private List<MobileCategoryInfo> mobileCategoryInfos;

        public static final int TITLE_ID = -1;

        /**
         * Stores the raw list, then rebuilds the flattened rows for mFragmentType. Only the
         * empty-input branch notifies the list; callers notify otherwise.
         */
        public void setCategoryInfo(List<MobileFirstCategoryInfo> mobileFirstCategoryInfos) {
            this.lists = mobileFirstCategoryInfos;
            // Clearing matters for empty input: the old list object stays and getCount then
            // returns 0.
            if (mobileCategoryInfos != null && mobileCategoryInfos.size() > 0) {
                mobileCategoryInfos.clear();
            }
            if (mobileFirstCategoryInfos == null || mobileFirstCategoryInfos.isEmpty()) {
                mLoadingMageger.showReload();
                notifyDataSetChanged();
            } else {
                mLoadingMageger.hiddenLoading();
                mobileCategoryInfos = new ArrayList<>();
                for (MobileFirstCategoryInfo mobileFirstCategoryInfo : mobileFirstCategoryInfos) {
                    // First-level entries with no children add no rows at all.
                    if (mobileFirstCategoryInfo.getMobileCategoryInfos().isEmpty()) {
                        continue;
                    }
                    // Example: for type 3 with entries of categoryType 0 and 1, only the first
                    // entry's children become rows.
                    if(mFragmentType == 2) {
                        mobileCategoryInfos.addAll(mobileFirstCategoryInfo.getMobileCategoryInfos());
                    } else if(mFragmentType == 3 && mobileFirstCategoryInfo.getCategoryType() == 0) {
                        mobileCategoryInfos.addAll(mobileFirstCategoryInfo.getMobileCategoryInfos());
                    } else if(mFragmentType == 4 && mobileFirstCategoryInfo.getCategoryType() == 1) {
                        mobileCategoryInfos.addAll(mobileFirstCategoryInfo.getMobileCategoryInfos());
                    }
                }
            }

        }

        @Override
        public int getCount() {
            // Zero before the first reply, while the list is still null.
            return mobileCategoryInfos == null ? 0 : mobileCategoryInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mobileCategoryInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Type 0 is a title row and type 1 a body row. The list recycles a view only into a
            // row of the same type, so the holder casts below match.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The categoryId is compared as a long against -1.
            long id = mobileCategoryInfos.get(position).getCategoryId();
            return id == TITLE_ID ? 0 : 1;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup mParent) {
            final MobileCategoryInfo cateforyInfo = (MobileCategoryInfo) getItem(position);
            View mView = null;
            int type = getItemViewType(position);
            if (type == 0) {
                CategoryTitleHolder holder;
                if (convertView == null) {
                    holder = new CategoryTitleHolder();
                    // Non-ink screens use the colored header layout.
                    if (ResourceManager.getInstance().isNotInkScreen()) {
                        convertView = inflater.inflate(R.layout.item_category_head_new_color, mParent, false);
                    } else {
                        convertView = inflater.inflate(R.layout.item_category_head_new, mParent, false);
                    }
                    holder.headTx = (TextView) convertView.findViewById(R.id.category_head_tx);
                    // Height and gravity are set once at inflation; recycled title views keep
                    // them.
                    ResourceManager.getInstance().setViewCategoryHeight(convertView.findViewById(R.id.category_head_view));
                    ResourceManager.getInstance().setTextViewGravity(holder.headTx);
                    convertView.setTag(holder);
                } else {
                    holder = (CategoryTitleHolder) convertView.getTag();
                }
                holder.headTx.setText(cateforyInfo.getCategoryName());
                mView = convertView;
            } else {
                CategoryItemHolder holder;
                if (convertView == null) {
                    holder = new CategoryItemHolder();
                    convertView = inflater.inflate(R.layout.item_category_body, mParent, false);
                    holder.leftView = convertView.findViewById(R.id.category_left_view);
                    holder.leftImage = (ImageView) convertView.findViewById(R.id.category_left_image);
                    holder.leftName = (TextView) convertView.findViewById(R.id.category_left_name);
                    holder.contentTx1 = (TextViewBottomLine) convertView.findViewById(R.id.category_content_tx1);
                    holder.contentTx2 = (TextViewBottomLine) convertView.findViewById(R.id.category_content_tx2);
                    holder.contentTx3 = (TextViewBottomLine) convertView.findViewById(R.id.category_content_tx3);
                    holder.contentTx4 = (TextViewBottomLine) convertView.findViewById(R.id.category_content_tx4);
                    holder.contentTx5 = (TextViewBottomLine) convertView.findViewById(R.id.category_content_tx5);
                    holder.contentTx6 = (TextViewBottomLine) convertView.findViewById(R.id.category_content_tx6);
                    holder.dividerView = (SplitSpaceView) convertView.findViewById(R.id.divider_view);
                    convertView.setTag(holder);
                } else {
                    holder = (CategoryItemHolder) convertView.getTag();
                }
                mView = convertView;
                // On non-ink screens the divider's top line is hidden for every body row.
                if (ResourceManager.getInstance().isNotInkScreen()) {
                    holder.dividerView.setTopLineStatus(View.GONE);
                }
                // On this ink device the top line shows only when the next row is a body row. For
                // the last row neither branch runs, so the recycled view keeps its previous line
                // status.
                if (HiAppBaseStore.isInk202N) {
                    //水墨屏底部分割线
                    int bottomPosition = position + 1;
                    if (bottomPosition < mobileCategoryInfos.size()) {
                        if (getItemViewType(bottomPosition) == 0) {
                            holder.dividerView.setTopLineStatus(View.GONE);
                        } else {
                            holder.dividerView.setTopLineStatus(View.VISIBLE);
                        }
                    }
                    //屏蔽A7屏上firstView按下效果
                    if (ResourceManager.getInstance().isInkA7Style() && Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                        holder.leftView.setStateListAnimator(null);
                    }
                }
                ImageDownloadHandler.getInstance(mContext).downloadAppIcon(
                        cateforyInfo.getCategoryPic(), holder.leftImage);
                holder.leftName.setText(cateforyInfo.getCategoryName());
                // The left block opens the detail screen for the category itself, with its own id
                // and the row position.
                holder.leftView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CategoryDetailActivity.newIntent(mContext, cateforyInfo, cateforyInfo.getCategoryId(), position, mTabInfo);
                    }
                });
                // Up to six children fill the text slots in order; children beyond six are not
                // shown. Empty slots clear their text and listener so recycled rows keep no old
                // links.
                if (cateforyInfo.isHasChild()) {
                    final List<MobileCategoryInfo> lists = cateforyInfo.getChildCategoryInfo();
                    if (lists.size() > 0) {
                        final MobileCategoryInfo childInfo1 = lists.get(0);
                        holder.contentTx1.setText(childInfo1.getCategoryName());
                        holder.contentTx1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A child link passes the parent category with the child's id.
                                CategoryDetailActivity.newIntent(mContext, cateforyInfo, childInfo1.getCategoryId(), position, mTabInfo);
                            }
                        });
                    } else {
                        holder.contentTx1.setText(null);
                        holder.contentTx1.setOnClickListener(null);
                    }
                    if (lists.size() > 1) {
                        final MobileCategoryInfo childInfo2 = lists.get(1);
                        holder.contentTx2.setText(childInfo2.getCategoryName());
                        holder.contentTx2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CategoryDetailActivity.newIntent(mContext, cateforyInfo, childInfo2.getCategoryId(), position, mTabInfo);
                            }
                        });
                    } else {
                        holder.contentTx2.setText(null);
                        holder.contentTx2.setOnClickListener(null);
                    }
                    if (lists.size() > 2) {
                        final MobileCategoryInfo childInfo3 = lists.get(2);
                        holder.contentTx3.setText(childInfo3.getCategoryName());
                        holder.contentTx3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CategoryDetailActivity.newIntent(mContext, cateforyInfo, childInfo3.getCategoryId(), position, mTabInfo);
                            }
                        });
                    } else {
                        holder.contentTx3.setText(null);
                        holder.contentTx3.setOnClickListener(null);
                    }
                    if (lists.size() > 3) {
                        final MobileCategoryInfo childInfo4 = lists.get(3);
                        holder.contentTx4.setText(childInfo4.getCategoryName());
                        holder.contentTx4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CategoryDetailActivity.newIntent(mContext, cateforyInfo, childInfo4.getCategoryId(), position, mTabInfo);
                            }
                        });
                    } else {
                        holder.contentTx4.setText(null);
                        holder.contentTx4.setOnClickListener(null);
                    }
                    if (lists.size() > 4) {
                        final MobileCategoryInfo childInfo5 = lists.get(4);
                        holder.contentTx5.setText(childInfo5.getCategoryName());
                        holder.contentTx5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CategoryDetailActivity.newIntent(mContext, cateforyInfo, childInfo5.getCategoryId(), position, mTabInfo);
                            }
                        });
                    } else {
                        holder.contentTx5.setText(null);
                        holder.contentTx5.setOnClickListener(null);
                    }
                    if (lists.size() > 5) {
                        final MobileCategoryInfo childInfo6 = lists.get(5);
                        holder.contentTx6.setText(childInfo6.getCategoryName());
                        holder.contentTx6.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CategoryDetailActivity.newIntent(mContext, cateforyInfo, childInfo6.getCategoryId(), position, mTabInfo);
                            }
                        });
                    } else {
                        holder.contentTx6.setText(null);
                        holder.contentTx6.setOnClickListener(null);
                    }

                } else {
                    // A row with no children clears all six slots for the same recycling reason.
                    for (TextViewBottomLine tx : new TextViewBottomLine[]{holder.contentTx1, holder.contentTx2,
                            holder.contentTx3, holder.contentTx4, holder.contentTx5, holder.contentTx6}) {
                        tx.setText(null);
                        tx.setOnClickListener(null);
                    }
                }
            }
            // Applied to every returned row, title or body.
            UtilTools.processInkTextColorByView(mView);
            return mView;
        }


        /**
         * Caches a body row's views, attached as the view tag at inflation.
         */
        private class CategoryItemHolder {

            View leftView;
            ImageView leftImage;
            TextView leftName;
            TextViewBottomLine contentTx1;
            TextViewBottomLine contentTx2;
            TextViewBottomLine contentTx3;
            TextViewBottomLine contentTx4;
            TextViewBottomLine contentTx5;
            TextViewBottomLine contentTx6;
            SplitSpaceView dividerView;

        }

        /**
         * Caches a title row's text view.
         */
        private class CategoryTitleHolder {
            TextView headTx;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change rebuilds. Setting a fresh adapter drops the old recycled
        // views, so every row is inflated again.
        if (mAdapter != null && mOrientation != newConfig.orientation) {
            // The kept raw list is filtered again by setCategoryInfo for the new adapter.
            List<MobileFirstCategoryInfo> lists = mAdapter.getLists();
            mAdapter = new CategoryListAdapter();
            mRefreshListView.setAdapter(mAdapter);
            if (lists != null) {
                mAdapter.setCategoryInfo(lists);
            }
            mAdapter.notifyDataSetChanged();
        }
        // Updated even without an adapter, so later changes compare against the current
        // orientation.
        mOrientation = newConfig.orientation;
    }

}
