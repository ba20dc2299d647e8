/*
 * A fragment that shows one tab's app list as a paged, pull-to-refresh list, with an optional
 * banner and tag header, a floating promotional image and a Wi-Fi hint bar. onCreate builds the
 * adapter from the arguments, and onActivityCreated wires the listeners and starts the first load
 * through refreshDate, which picks the store-channel, portal or preview request.
 * mMobileMoreListener replaces the rows on page 0 and appends them on later pages; when that
 * source runs out with fewer than 30 rows, loadRanklist switches onLoadMore to the rank list
 * handled by mHotRankListListener. Pages hold 30 entries each: loadPage is the page requested and
 * currentPage the last page applied. Scroll tracking turns row heights into an absolute offset
 * that drives the host's header and the Wi-Fi bar, while receivers registered from onStart to
 * onStop keep the rows and the floating image in step with installs.
 */
package com.zalmevik.hiphone.base.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAppInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.TabInfo;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.MainPageActivity;
import com.zalmevik.hiphone.base.adapter.AppItemHolder;
import com.zalmevik.hiphone.base.adapter.AppListItemAdapter;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.listener.FragmentScrollInterface;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.util.AppFilterUtil;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.LoadingManager;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.LoadMoreListView;
import com.zalmevik.hiphone.base.view.PullRefreshLayout2;
import com.zalmevik.hitv.logging.HiLog;
import com.media.videoplayer.player.VideoView;
import com.media.videoplayer.player.VideoViewManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The host activity must implement FragmentScrollInterface, because onAttach casts the context to
 * it and the scroll logic calls it to show or hide the header.
 */
public class FragmentTopic extends BaseFragment implements PullRefreshLayout2.OnRefreshListener,
	LoadMoreListView.OnLoadMoreListener, LoadingManager.ReloadListener {

    private static final String TAG = "FragmentTopic";

    /**
     * Keys for the tab and the floating-view flag in the arguments bundle; onCreate falls back to
     * reading the same keys from saved state when there are no arguments.
     */
    private static final String PARAME_TAB_INFO = "PARAME_TAB_INFO";
    private static final String PARAME_FLYVIEW_VISIBLE = "PARAME_FLYVIEW_VISIBLE";

    private Activity mContext;
    private AppListItemAdapter mTopicAdapter;
    private LoadMoreListView mRefreshListView;
    private PullRefreshLayout2 mRefreshLayout;
    private LoadingManager mLoadingMageger;
    /**
     * Index of the last page whose reply was applied; it is set to -1 when the list switches to
     * the rank list, so the next load-more asks for rank page 0.
     */
    private int currentPage = 0;
    /**
     * Page being requested; the server offset is loadPage * 30, so page 2 starts at offset 60.
     */
    private int loadPage = 0;
    /**
     * Fixed type code handed to every adapter instance this fragment builds.
     */
    private final String parentType = "36";
    /**
     * Prefix for each row's parent message; because it is empty, position 3 gives the message "3".
     */
    private final String parentMessageNoIndex = "";
    private boolean mIsPreview=false;
    private View mWiFiLayout;
    /**
     * Set when a reply carries banners or tags; the rank-list listener reads it together with
     * isAppListData to decide whether to show the loading screen's other button.
     */
    private boolean isBannerTagData = false;
    private boolean isAppListData = false;
    /**
     * Cleared by onStopBanner and set again by refresh; onResume restarts the adapter's banner
     * only while it is true.
     */
    private boolean isFront = true;
    private FragmentScrollInterface fragmentTopicInterface;

    /**
     * Scroll distance accumulated in the current direction; it is reset on a direction change and
     * after each header toggle.
     */
    private int mscrollY;
    /**
     * Scroll offset from the previous onScroll call, used to compute each step's delta.
     */
    private int mLastScrollY;
    /**
     * Accumulated distance that must be passed before the header is shown or hidden.
     */
    private int mMiniY;
    /**
     * Distance the Wi-Fi bar slides upward when the header hides.
     */
    private int mSensityY;
    private TabInfo mTabInfo;

    /**
     * Reusable buffer for one reply's rows: it is cleared and refilled on each reply, filtered in
     * place, and that same list object is handed to the adapter.
     */
    private List<MobileAppInfo> mTempAppList = new ArrayList<>();

    /**
     * Height of each adapter position seen as the first visible row; positions never seen count as
     * 0 when the scroll offset is summed.
     */
    private SparseIntArray heights = new SparseIntArray();

    /**
     * In store mode the caller's floating-view flag is kept; in any other mode the flag is always
     * true.
     */
    public static FragmentTopic newInstance(TabInfo tabInfo,boolean flyViewStatus) {
        FragmentTopic fragment = new FragmentTopic();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAME_TAB_INFO, tabInfo);
        //确保非商店，显示浮窗
        if(HiAppBaseStore.getApplication().isStore()){
            bundle.putBoolean(PARAME_FLYVIEW_VISIBLE, flyViewStatus);
        }else{
            bundle.putBoolean(PARAME_FLYVIEW_VISIBLE, true);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Preview mode sends later requests to the preview endpoints; the reload runs only once the
     * views exist, otherwise the first load in onActivityCreated picks up the flag.
     */
    public void showPreView() {
        mIsPreview = true;
        if(mTopicAdapter!=null&&mRefreshListView!=null) {
            onReload();
            UtilTools.showMyToast(mContext, mContext.getString(R.string.enter_preview_mode), false,0);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rows are redrawn only when the fragment becomes hidden.
        if(hidden){
            if(mTopicAdapter != null){
                mTopicAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The starting orientation is saved so that onConfigurationChanged can tell a rotation
        // from other configuration changes.
        mOrientation = mContext.getResources().getConfiguration().orientation;
        Bundle extras = getArguments();
        // Arguments take priority; saved state is read only when the fragment has no arguments.
        if (extras != null) {
            mTabInfo = (TabInfo) extras.getSerializable(PARAME_TAB_INFO);
            mFlyVisible = extras.getBoolean(PARAME_FLYVIEW_VISIBLE, false);
        }else if(savedInstanceState != null){
            mTabInfo = (TabInfo) savedInstanceState.getSerializable(PARAME_TAB_INFO);
            mFlyVisible = savedInstanceState.getBoolean(PARAME_FLYVIEW_VISIBLE, false);
        }
        // The adapter calls back here for each row's parent message and for the current tab.
        mTopicAdapter = new AppListItemAdapter(mContext, parentType, new AppItemHolder.GetParentMsgListener() {

            @Override
            public String getParentMsg(MobileAppInfo appInfo, int position) {
                return FragmentTopic.this.getParentMsg(position);
            }

            @Override
            public TabInfo getTabInfo() {
                return mTabInfo;
            }

        },true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_topic_list, container, false);
        mRefreshLayout = (PullRefreshLayout2) rootView.findViewById(R.id.swipeRefreshLayout);
        mRefreshListView = (LoadMoreListView) rootView.findViewById(R.id.refresh_listview);
        mWiFiLayout = rootView.findViewById(R.id.wifi_set_view);

        // The top offsets depend on isLevel, so setContentTopPadding must be called before
        // onCreateView to have any effect.
        if(ResourceManager.getInstance().isNotInkScreen()){
            if(isLevel) {
                mRefreshListView.setPadding(0, mContext.getResources().getDimensionPixelOffset(R.dimen.demen_20), 0, 0);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mWiFiLayout.getLayoutParams();
                layoutParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.demen_14);
                mWiFiLayout.setLayoutParams(layoutParams);
            }else{
                mRefreshListView.setPadding(0, mContext.getResources().getDimensionPixelOffset(R.dimen.demen_64), 0, 0);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mWiFiLayout.getLayoutParams();
                layoutParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.demen_54);
                mWiFiLayout.setLayoutParams(layoutParams);
            }
        }

        // The hint starts hidden; network checks in refreshThread, setUserVisibleHint and
        // notHaveNet show it.
        mWiFiLayout.setVisibility(View.GONE);
        mLoadingMageger = new LoadingManager(mContext, rootView);
        mLoadingMageger.setOnReloadListener(this);


        mFlyView = rootView.findViewById(R.id.flyView);

        return rootView;
    }

    /**
     * Read only in onCreateView.
     */
    private boolean isLevel = false;
    public void setContentTopPadding(boolean isLevel){
        this.isLevel = isLevel;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement FragmentScrollInterface.
        fragmentTopicInterface = (FragmentScrollInterface)context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mWiFiLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UtilTools.gotoWifiSettings(mContext);
            }
        });
        mMiniY = (int) getResources().getDimensionPixelSize(R.dimen.demen_25);
        mSensityY = (int) getResources().getDimensionPixelSize(R.dimen.demen_40);

        mRefreshLayout.setOnRefreshListener(this);

        mRefreshListView.setOnLoadListener(this);
        mRefreshListView.setAutoLoadMore(true);

        // Pauses Universal Image Loader while the list is touch-scrolled or flung, and resumes it
        // when the list goes idle.
        final AbsListView.OnScrollListener pauseOnScrollListener = new PauseOnScrollListener(ImageLoader
            .getInstance(), true, true);

        // Rebuilds an absolute scroll offset from the row heights, since AbsListView only reports
        // positions.
        final AbsListView.OnScrollListener headerScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                View firstVisibleItemView = view.getChildAt(0);
                if (firstVisibleItemView == null) {
                    return;
                }
                int itemHeight = firstVisibleItemView.getHeight();

                // Records the current height of the first visible row before the sum uses it.
                heights.put(firstVisibleItem, itemHeight);

                int top = firstVisibleItemView.getTop();
                int conuntY = 0;
                // Sums the rows above the first visible one: rows 0 and 1 at 200 and 150 px, row 2
                // at top -40 and padding 10 give 350 + 40 + 10 = 400.
                for (int x = 0; x < firstVisibleItem; x++) {
                    conuntY += heights.get(x, 0);
                }
                int scrollY = conuntY - top + view.getPaddingTop();
                // Positive when the content moves up, that is when the user scrolls further down
                // the list.
                int scrollDistance = scrollY - mLastScrollY;
                autoShowAndHideHeader(scrollY, scrollDistance);
                mLastScrollY = scrollY;
            }
        };

        // Must run before reloadData, because refreshDate may hand mFlyViewListener, created here,
        // to the suspension-window request.
        processFlyView();

        mRefreshListView.setAdapter(mTopicAdapter);

        // A ListView keeps only one scroll listener, so this one forwards every event to the
        // image-pause and header listeners and then releases video in rows that leave the screen.
        mRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirstVisibleItem;
            private int lastVisibleItem;
            private View firstView;
            private View lastView;
            // True only during touch scroll or fling, so onScroll calls caused by layout while
            // idle never release video.
            private boolean scrollFlag = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                pauseOnScrollListener.onScrollStateChanged(view, scrollState);
                headerScrollListener.onScrollStateChanged(view, scrollState);
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        scrollFlag = false;
                        break;

                    case SCROLL_STATE_TOUCH_SCROLL:
                        scrollFlag = true;
                        break;

                    case SCROLL_STATE_FLING:
                        scrollFlag = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                pauseOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                headerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (scrollFlag) {
                    // A larger first index means the old first row left at the top; a smaller last
                    // index means the old last row left at the bottom.
                    if (lastFirstVisibleItem < firstVisibleItem) {
                        gcView(firstView);
                    } else if (lastVisibleItem > firstVisibleItem+visibleItemCount-1) {
                        gcView(lastView);
                    }
                    lastFirstVisibleItem = firstVisibleItem;
                    lastVisibleItem = firstVisibleItem+visibleItemCount-1;
                    // Remembers the edge views so the next callback can release whichever of them
                    // scrolled off.
                    firstView = view.getChildAt(0);
                    lastView = view.getChildAt(visibleItemCount - 1);
                }
            }

            // The shared "recommend" player is released only when that exact instance is the first
            // child of the row's player container.
            private void gcView(View view) {
                if (view != null) {
                    FrameLayout playerContainer = view.findViewById(R.id.player_container);
                    if (playerContainer != null) {
                        View v = playerContainer.getChildAt(0);
                        VideoView videoView = VideoViewManager.instance().get("recommend");
                        if (v != null && v == videoView) {
                            videoView.release();
                        }
                    }
                }
            }
        });

        // First load; reloadData ignores its argument.
        reloadData(null);
    }

    /* flyview 处理 */
    private ImageView mFlyView;
    /**
     * Taken from the arguments; together with the server switch it decides whether the floating
     * entry is requested.
     */
    private boolean mFlyVisible;
    private int mOrientation = 0;
    /**
     * Finger Y from the previous move event; 0 means there is no previous sample yet.
     */
    private int mLastY = 0;
    /**
     * Gates the touch handling; it becomes true only after a floating entry is loaded and applied.
     */
    private boolean mIsNeedProcessFlyView = false;
    private MobileAppInfo mFlyViewBean = null;

    private DataRetrieveListener mFlyViewListener;

    private void processFlyView(){
        mRefreshListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener always returns false, so the list still receives every touch and
                // scrolls normally.
                if(!mIsNeedProcessFlyView){
                    return false;
                }
                int action = event.getAction();
                switch (action){
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting or cancelling the touch clears the sample and always shows the
                        // image again.
                        mLastY=0;
                        mFlyView.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int moveY = (int) event.getY();
                        Log.e("moveY_START", moveY + "mLastY:" + mLastY);
                        // Both a previous sample and a move of more than 5 px are needed; from 300
                        // to 290 the finger moved up 10 px, so the image hides.
                        boolean isScroll = (mLastY == 0 ? false :true) & (Math.abs(moveY  - mLastY)> 5? true: false);
                        if (isScroll){
                            if(moveY  < mLastY){
                                mFlyView.setVisibility(View.GONE);
                            }else{
                                mFlyView.setVisibility(View.VISIBLE);
                            }
                        }
                        mLastY = moveY ;
                        return false;
                }
                return false;

            }
        });

        mFlyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mFlyViewBean == null){
                    return;
                }
                // Opens the entry first, then reports the click with an id and type chosen by the
                // entry's info type.
                UtilTools.newJumpInfoType(mFlyViewBean,"",mContext,"42",true,mTabInfo);

                String id = "";
                String type = "";
                // Unknown info types are logged and reported with empty id and type.
                switch (mFlyViewBean.getInfoType()) {
                    case 0:
                    case 2:
                        id = mFlyViewBean.getPackageName();
                        type = "44";
                        break;
                    case 1: id = String.valueOf(mFlyViewBean .getId()); type = "5"; break;
                    case 4: id = mFlyViewBean.getDownloadUrl();
                        type = "37";
                        break;
                    case 6:
                        id = mFlyViewBean.getDeeplink();
                        type = "43";
                        break;
                    default:
                        HiLog.d(TAG, "unknowType:" + mFlyViewBean.getInfoType() + " id:" + mFlyViewBean.getId());
                        break;
                }

                BusinessLogReport.reportAppListView(mTabInfo,"42","",type,id);


            }
        });

        // On a reply with no error data the entry is stored and applied; an error reply or a null
        // reply hides the image and disables the touch handling.
        mFlyViewListener = new DataRetrieveListener() {

            @Override
            public void dataRetrieved(int requestId, Object obj) {
                MobileAppInfoReply mobileAppInfoReply = null;
                if (obj != null) {
                    mobileAppInfoReply = (MobileAppInfoReply) obj;
                    if (mobileAppInfoReply.getErrorData() == null) {
                        mFlyViewBean = mobileAppInfoReply.getMobileAppInfo();
                        refreshFlyViewStatus();
                    }else{
                        mFlyView.setVisibility(View.GONE);
                        mIsNeedProcessFlyView = false;
                    }
                } else {
                    mFlyView.setVisibility(View.GONE);
                    mIsNeedProcessFlyView = false;
                }
            }
        };
    }

    /**
     * Loads the icon, then sets visibility by info type: types 0 and 2 show the image when
     * checkAppStatus returns 0, type 6 hides it in that case, and other types leave visibility as
     * it was.
     */
    private void refreshFlyViewStatus(){
        if(mFlyViewBean != null){
            mIsNeedProcessFlyView = true;
            String iconUrl = mFlyViewBean.getIconUrl();
            if(!TextUtils.isEmpty(iconUrl)){
                // GIF icons go through Glide only while the activity is alive, because Glide
                // refuses to start a load for a destroyed activity; other icons use
                // ImageDownloadHandler with a default drawable.
                if(iconUrl.toLowerCase().endsWith(".gif") && !mContext.isDestroyed() && !mContext.isFinishing()) {
                    Glide.with(mContext).asGif().load(iconUrl).diskCacheStrategy(DiskCacheStrategy.DATA).into(mFlyView);
                }else {
                    ImageDownloadHandler.getInstance(mContext).downloadPicWithDefault(iconUrl, mFlyView, R.drawable.flyview_default);
                }
            }
            switch (mFlyViewBean.getInfoType()) {
                case 0:
                case 2:
                    if(UtilTools.checkAppStatus(mFlyViewBean.getPackageName(), 0, 0, null) == 0 ){
                        mFlyView.setVisibility(View.VISIBLE);
                    }else{
                        mFlyView.setVisibility(View.GONE);
                        mIsNeedProcessFlyView = false;
                    }
                    break;
                case 6:
                    if(UtilTools.checkAppStatus(mFlyViewBean.getPackageName(), 0, 0, null) == 0 ){
                        mFlyView.setVisibility(View.GONE);
                        mIsNeedProcessFlyView = false;
                    }else{
                        mFlyView.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    HiLog.d(TAG, "unknowType:" + mFlyViewBean.getInfoType() + " id:" + mFlyViewBean.getId());
                    break;
            }
        }else{
            mFlyView.setVisibility(View.GONE);
            mIsNeedProcessFlyView = false;
        }

    }
    /* flyview 处理 */

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        // The Wi-Fi hint is re-checked on every visibility change, both shown and hidden.
        UtilTools.showTipViewByNet(mContext, mWiFiLayout);

        // When the page is no longer visible to the user, the shared video is released so it does
        // not keep playing off screen.
        if(!getUserVisibleHint()){
            VideoView videoView = VideoViewManager.instance().get("recommend");
            if(videoView != null) {
                videoView.release();
            }
        }
    }

    /**
     * Builds the row's parent message from the empty prefix and the position.
     */
    private String getParentMsg(int position) {
        return parentMessageNoIndex + (position);
    }

    @Override
    public void setVisiable(boolean isVisiable) {
    }

    /**
     * Called when the network returns.
     */
    @Override
    public void reloadNet() {
        if(mLoadingMageger != null){
            // Only the hints are hidden unless a failure screen is showing, or the Wi-Fi screen is
            // showing over an empty list; in those cases the data is reloaded.
            if(!mLoadingMageger.isFaildShowing() && (!mLoadingMageger.isWifiSetShowing() || mTopicAdapter.getCount() != 0)){
                mLoadingMageger.hiddenWifiSet();
                mWiFiLayout.setVisibility(View.GONE);
            }else {
                onReload();
            }
        }
    }

    @Override
    public void notHaveNet() {
        if(mLoadingMageger != null){
            mLoadingMageger.showWifiSet();
            mWiFiLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so the two receivers are active only while
        // the fragment is started.
        registerReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows and re-checks the hint on every resume.
        handler.post(refreshThread);
        if (mTopicAdapter!=null&&isFront)
            mTopicAdapter.setSEEonResume();

        VideoView videoView = VideoViewManager.instance().get("recommend");
        if(videoView != null) {
            videoView.resume();
        }

        // The root view takes focus so that its key listener receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener(){

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back on key-down exits full-screen video and consumes the event; in any other
                // case the activity handles back.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mTopicAdapter != null && mTopicAdapter.mVideoView != null) {
                        if (mTopicAdapter.mVideoView.isFullScreen()) {
                            mTopicAdapter.mVideoView.stopFullScreen();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // The shared video is released when the fragment pauses, which stops playback in the
        // background.
        VideoView videoView = VideoViewManager.instance().get("recommend");
        if(videoView != null) {
            videoView.release();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver();
        if (mTopicAdapter!=null) {

            mTopicAdapter.setSEEonStop();
        }
    }

    public void onStartBanner() {
        if (mTopicAdapter != null) {
            mTopicAdapter.setSEEonResume();
        }
    }

    public void onStopBanner() {
        // Marks the fragment as not in front, so onResume will not restart the banner until
        // refresh sets the flag again.
        isFront = false;
        if (mTopicAdapter != null) {
            mTopicAdapter.setSEEonStop();
        }
    }

    /**
     * Restores the front state and the banner, then redraws after 500 ms.
     */
    public void refresh() {
        isFront=true;
        onStartBanner();
        handler.postDelayed(refreshThread, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTopicAdapter!=null){
            mTopicAdapter.setSEEDestroy();
        }

        VideoView videoView = VideoViewManager.instance().get("recommend");
        if(videoView != null) {
            videoView.release();
        }
    }

    /**
     * The rows are redrawn only while the fragment is visible, but the Wi-Fi hint is updated in
     * every case.
     */
    private final Runnable refreshThread = new Runnable() {
	@Override
	public void run() {
	    if (isVisible() && mTopicAdapter != null) {
		mTopicAdapter.notifyDataSetChanged();
	    }
	    
	    UtilTools.showTipViewByNet(mContext, mWiFiLayout);
	}
    };

    /**
     * Walks the list backwards so removals do not shift entries not yet visited; it removes
     * installed apps unless their corner type is 4, and removes types that are not locally
     * supported.
     */
    private List<MobileAppInfo> filterMobileApp(List<MobileAppInfo> pList) {
        if (null != pList && pList.size() > 0) {
            Map<String, MobileAppInfo> installedApps = HiAppBaseStore.getApplication()
                .getLocalInstalledApps();
            for (int i = pList.size() - 1; i >= 0; i--) {
                MobileAppInfo mobileAppInfo = pList.get(i);
                if (mobileAppInfo != null) {
                    String pkgName = mobileAppInfo.getPackageName();
                    if (pkgName!=null&&installedApps.containsKey(pkgName)&&pList.get(i).getCornerType() != 4) {
                        pList.remove(i);
                        continue;
                    }
                    if (!AppFilterUtil.isLocalSupportType(mobileAppInfo)) {
                        pList.remove(i);
                    }
                }
            }

            // The same list object is filtered in place and returned; null or empty input returns
            // null, and null entries are kept.
            return pList;
        }

        return null;
    }
    
    /**
     * Created with the fragment, so it posts onto the looper of the thread that constructs the
     * fragment.
     */
    private final Handler handler = new Handler();

    /**
     * Handles first-page and later-page replies from the store-channel, portal and preview
     * requests.
     */
    private final DataRetrieveListener mMobileMoreListener = new DataRetrieveListener() {

	@Override
	public void dataRetrieved(int requestId, Object obj) {
	    // Replies that arrive after the fragment is detached are dropped before any view is
	    // touched.
	    if (!isAdded()) {
		HiLog.d("isAdded false");
	    	return;
	    }
	    MobileAppListReply appListReply = (MobileAppListReply) obj;
	    if (appListReply != null && appListReply.getErrorData() == null) {
		mLoadingMageger.hiddenLoading();
		// The header is set only when banners or tags are present; otherwise the header already in
		// the adapter is left as it is.
		if ((appListReply.getBannersAppInfos() != null && appListReply.getBannersAppInfos().size() > 0)
			|| (appListReply.getTagsAppInfos() != null && appListReply.getTagsAppInfos().size() > 0)) {
		    isBannerTagData = true;
		    mTopicAdapter.setViewHeader(mRefreshListView, appListReply.getTagsAppInfos(),
			    appListReply.getBannersAppInfos());
		}
		mTempAppList.clear();
		mTempAppList.addAll(appListReply.getMobileAppInfos());
		UtilTools.stringCovertMobileInfoList(mTempAppList);
		// Page 0 replaces the rows; any later page appends to them.
		if (loadPage == 0) {
        	Log.d("hxyyzx", "mTopicAdapter.getCount="+mTopicAdapter.getCount());
        	if (mTopicAdapter.getCount() > 0) {// 避免重复加载
        	    mTopicAdapter.clear();
        	}
		// An empty first page passes null to the adapter and marks the list as having no app data.
		if (mTempAppList.size() == 0) {
		    isAppListData = false;
		    mTopicAdapter.setMobileAppInfos(null, appListReply.getServiceProvider());
		} else {
		    mTopicAdapter.setMobileAppInfos(
			    filterMobileApp(mTempAppList), appListReply.getServiceProvider());
		}

		// After a fresh first page the list jumps to the top and the host header is shown.
		mRefreshListView.setSelection(0);
		fragmentTopicInterface.autoShowOrHideHeader(true);
		} else {
            mTopicAdapter.addMobileAppInfos(filterMobileApp(mTempAppList),
                appListReply.getServiceProvider());
        }

		currentPage = loadPage;
		// With page 0 and a total of 25, 30 >= 25 means the source is exhausted; at 30 or more
		// rows load-more stops, otherwise the rank list takes over from page 0.
		if ((currentPage + 1) * 30 >= appListReply.getTotalNum()) {
			// 已全部加载完毕
			if(mTopicAdapter.getCount()>=30)
			{
				mRefreshListView.setCanLoadMore(false);
			}else{
				//首页数据加载完毕，触发排行榜加载。
				loadRanklist =true;
				currentPage = -1;
				mRefreshListView.setCanLoadMore(true);
			}
		} else {
		    mRefreshListView.setCanLoadMore(true);
		}
		mLoadingMageger.hiddenWifiSet();
        mWiFiLayout.setVisibility(View.GONE);
		mRefreshListView.onLoadMoreComplete();
	    } else {
		isBannerTagData = false;
		isAppListData = false;

		// A failed first page shows the reload screen, while a failed later page only marks the
		// load-more footer as failed.
		if (loadPage == 0) {
		    mLoadingMageger.showReload();
		} else {
            if(loadPage>0) {
                mRefreshListView.onLoadMoreFaild();
            }
		}
	    }
	    // The pull-to-refresh spinner is stopped after every reply, whether it succeeded or
	    // failed.
	    mRefreshLayout.setRefreshing(false);
	}
    };

    /**
     * Set when the first source ends with fewer than 30 rows; refreshDate clears it.
     */
    private boolean loadRanklist = false;
    /**
     * Appends rank-list pages; an empty page or an error is reported to the footer as a load
     * failure.
     */
    private final DataRetrieveListener mHotRankListListener = new DataRetrieveListener() {

        @Override
        public void dataRetrieved(int requestId, Object obj) {
            if (!isAdded()) {
                return;
            }
            MobileAppListReply appListReply = (MobileAppListReply) obj;
            if (appListReply != null && appListReply.getErrorData() == null) {

                if(appListReply.getMobileAppInfos().size() ==0){
                    mRefreshListView.onLoadMoreFaild();
                }else {
                    List<MobileAppInfo> moreAppInfos = appListReply.getMobileAppInfos();
                    UtilTools.stringCovertMobileInfoList(moreAppInfos);
                    if(!isBannerTagData&&!isAppListData&&(moreAppInfos==null||moreAppInfos.size()==0))
                    {
                        //当没有轮播和列表数据时，幕布在显示
                        if(mLoadingMageger.isShowing()) {
                            mLoadingMageger.showOtherButton();
                        }
                    }
                    mTopicAdapter.addMobileAppInfos(filterMobileApp(moreAppInfos),
                        appListReply.getServiceProvider());
                    currentPage = loadPage;
                    // More pages are allowed while (page + 1) * 30 is below the total: page 1 with
                    // a total of 70 gives 60 < 70, so loading continues.
                    mRefreshListView.setCanLoadMore((currentPage + 1) * 30 < appListReply.getTotalNum());
                    mLoadingMageger.hiddenWifiSet();
                    mWiFiLayout.setVisibility(View.GONE);
                    mRefreshListView.onLoadMoreComplete();
                }

            } else {
                mRefreshListView.onLoadMoreFaild();
            }
            mRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Install results 1 and 0 both redraw the rows so each row can update its state; other values
     * are ignored.
     */
    private final BroadcastReceiver mScilentInstallReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            HiLog.d("CEXX ---> mScilentInstallReceiver ---> action : " + action);
            if ("com.zalmevik.appstore.SCILENT_INSTALL".equals(action)) {
                int installResult = intent.getExtras().getInt("installResult");
                if (installResult == 1) {// success
                    if (mTopicAdapter != null) {
                        mTopicAdapter.notifyDataSetChanged();
                    }
                } else if (installResult == 0) {// error
                    if (mTopicAdapter != null) {
                        mTopicAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Re-applies the floating entry when its own package is installed or removed.
     */
    private final BroadcastReceiver mAppInstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String packageName = intent.getData().getSchemeSpecificPart();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                //安装
                if(mFlyViewBean != null && !TextUtils.isEmpty(packageName)){
                    if(packageName.equals(mFlyViewBean.getPackageName())){
                        refreshFlyViewStatus();
                    }
                }
            }else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)) {//卸载
                // A package upgrade sends REMOVED with EXTRA_REPLACING set to true before ADDED,
                // so that removal is skipped.
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);//android.intent.extra.REPLACING
                if(!replacing){
                    //软件卸载成功
                    if(mFlyViewBean != null && !TextUtils.isEmpty(packageName)){
                        if(packageName.equals(mFlyViewBean.getPackageName())){
                            refreshFlyViewStatus();
                        }
                    }
                }
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalmevik.appstore.SCILENT_INSTALL");
        getActivity().registerReceiver(mScilentInstallReceiver, filter);

        IntentFilter appInstallFilter = new IntentFilter();
        appInstallFilter.addDataScheme("package");
        appInstallFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        appInstallFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        getActivity().registerReceiver(mAppInstallReceiver,appInstallFilter);
    }

    private void unregisterReceiver() {
        // Must follow a registerReceiver call, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(mScilentInstallReceiver);
        getActivity().unregisterReceiver(mAppInstallReceiver);
    }

    @Override
    public void onLoadMore() {
	// 更多
    loadPage = currentPage + 1;
    // Before the rank-list switch, load-more asks the same source as the first page at offset
    // loadPage * 30; the portal request uses flag 1 here.
    if(!loadRanklist) {
        if (HiAppBaseStore.getApplication().isStore()) {
            String newPortalNum = "-1";
            if (mTabInfo != null) {
                newPortalNum = String.valueOf(mTabInfo.getObjectid());
            }
            AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getNewChannelInfo(loadPage * 30, 30, newPortalNum,
                    mMobileMoreListener);
        } else {
            if(!mIsPreview) {
                Log.d("hxyyzx", "isLoadMore=true;");
                AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobilePortal(
                        loadPage * 30, 30, 1, mMobileMoreListener);
            }else{
                AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobilePortalPreview(
                        loadPage * 30, 30, mMobileMoreListener);
            }
        }
    }else{
        // After the switch, pages come from the rank list, starting at page 0 because currentPage
        // was set to -1.
        AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobileRankList(1, loadPage * 30, 30, mHotRankListListener);
    }
}

    @Override
    public void onRefresh() {
	// 下拉刷新
	refreshDate(false);
    }

    /**
     * Always restarts at page 0 of the first source; a reload sends the portal flag 0, while
     * pull-to-refresh sends 1.
     */
    private void refreshDate(boolean isReload) {
        HiLog.d("refreshDate:" + isReload);
        if (mLoadingMageger != null) {
	    mLoadingMageger.showProgressBar();
        mLoadingMageger.hiddenWifiSet();
    	}

        loadRanklist = false;
        loadPage = 0;
        int isLoadMore = isReload ? 0 : 1;
	    if (HiAppBaseStore.getApplication().isStore()) {
		String newPortalNum = "-1";
        if (mTabInfo != null) {
            newPortalNum = String.valueOf(mTabInfo.getObjectid());
        }
		// In store mode a missing tab, or a tab whose id is -1, cannot be requested, so the reload
		// screen is shown instead.
		if("-1".equals(newPortalNum)){
		    mLoadingMageger.showReload();
		}else{
		    AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getNewChannelInfo(
			    0, 30, newPortalNum, mMobileMoreListener);
		}
	    } else {
        if(!mIsPreview) {
        	if(isLoadMore==1){
                Log.d("hxyyzx", "isLoadMore1=true;");
            }
            AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobilePortal(0,
                    30, isLoadMore, mMobileMoreListener);
        }else{
            AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobilePortalPreview(0,
                    30,  mMobileMoreListener);
        }

	    }

        // The floating entry is fetched only when the server switch and this fragment's flag are
        // both on; otherwise touch handling for it is turned off.
        if(HiAppBaseStore.mobileSysConfigReply.isOpenSuspensionWindow() && mFlyVisible){
	        AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getSuspensionWindow(mFlyViewListener);
        }else{
            mIsNeedProcessFlyView = false;
        }
    }

    @Override
    public void onReload() {
	// 加载失败时再次加载
	HiLog.d("onReload click");
	// Offline, the Wi-Fi screen and hint are shown instead of sending a request.
	if (UtilTools.isNetWorkAvailable(mContext)) {
	    String newPortalNum = "-1";
            if (mTabInfo != null) {
                newPortalNum = String.valueOf(mTabInfo.getObjectid());
            }
	    // A tab without an id inside MainPageActivity clears the global tab state and has the
	    // activity reload its tabs; any other tab reloads only its own list.
	    if("-1".equals(newPortalNum)) {  //带有叠影的tab加载
	        if(mContext instanceof MainPageActivity) {
	            HiAppBaseStore.IS_GETTING_TAB = false;
	            HiAppBaseStore.tabInfos.clear();
	            ((MainPageActivity) mContext).loadData(false);
            }else{
	            refreshDate(true);
            }
	    }else{
	        refreshDate(true);
	    }

	} else {
	    if(mLoadingMageger != null){
		mLoadingMageger.showWifiSet();
        mWiFiLayout.setVisibility(View.VISIBLE);
	    }
	}

    }

    @Override
    public boolean onTouch(MotionEvent event) {
	// Never consumes the event.
	return false;
    }

    /**
     * Accumulates scroll deltas and toggles the header once their total passes mMiniY.
     */
    private void autoShowAndHideHeader(int scrollY, int scrollDistance) {

        // A change of direction restarts the total from the new delta; with a total of 0 the sign
        // product is 0, so the delta is simply added.
        if(Math.signum(scrollDistance)*Math.signum(mscrollY)<0){
            mscrollY = scrollDistance;
        }else{
            mscrollY += scrollDistance;
        }

        // With mMiniY at 25, deltas of 10, 10 and 10 reach 30 and hide the header; a later -5 then
        // restarts the total at -5.
        if (Math.abs(mscrollY) > mMiniY) {
            boolean shouldShow = mscrollY <= 0;
            HiLog.d("hxyyzx", "Top.shouldShow=" + shouldShow + " mscrollY:" + mscrollY + " mMiniY:" + mMiniY);
            // 顶部滑动时
            fragmentTopicInterface.autoShowOrHideHeader(shouldShow);
            mscrollY = 0;
            scrollShowWifi(shouldShow);
        }
    }

    /**
     * Slides the Wi-Fi bar up by mSensityY when the header hides and back to 0 when it shows, over
     * 100 ms.
     */
    public void scrollShowWifi(boolean shouldShow){
        if(mWiFiLayout != null){
            if(shouldShow) {
                ViewCompat.animate(mWiFiLayout).translationY(0).setDuration(100).setInterpolator(new DecelerateInterpolator()).withLayer().start();
            }else{
                ViewCompat.animate(mWiFiLayout).translationY(-mSensityY).setDuration(100).setInterpolator(new DecelerateInterpolator()).withLayer().start();
            }
        }
    }

    /**
     * Forces a full reload of the first page.
     */
    private void reloadData(View v){
        refreshDate(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //横竖屏切换
        if(mTopicAdapter != null && mOrientation != newConfig.orientation){

            List<MobileAppInfo> mobileAppInfos = mTopicAdapter.getAppInfoList();
            mTopicAdapter.getTagsAppInfoList();
            mTopicAdapter.getAdBannerList();
            String serviceProvider = mTopicAdapter.getServiceProvider();
            mTopicAdapter = new AppListItemAdapter(mContext, parentType, new AppItemHolder.GetParentMsgListener() {
                @Override
                public String getParentMsg(MobileAppInfo appInfo, int position) {
                    return FragmentTopic.this.getParentMsg(position);
                }

                @Override
                public TabInfo getTabInfo() {
                    return mTabInfo;
                }

            }, true);
            mRefreshListView.setAdapter(mTopicAdapter);
            mTopicAdapter.setMobileAppInfos(mobileAppInfos,serviceProvider);
            mTopicAdapter.notifyDataSetChanged();
        }
        // Updated even when no adapter existed, so the next change is compared against the current
        // orientation.
        mOrientation = newConfig.orientation;

    }
}
