/*
 * Backs a LoadMoreListView of MobileAppInfo entries and picks one of nine row layouts for each
 * entry from its info type, binding it through small holder classes kept in each view's tag.
 * Callers push rows with setMobileAppInfos or addMobileAppInfos and header content with
 * setViewHeader. When the fragment type is 0, a rank header built from the whole list sits above
 * the rows, and getCount, getItemViewType and getView all skip the first three entries. A single
 * VideoView and its controller are built in the constructor and moved into whichever big-video row
 * was tapped. Banner lifecycle calls go to the header's banner holder.
 */
package com.zalmevik.hiphone.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.HorizontalAppListView;
import com.zalmevik.hiphone.base.view.LoadMoreListView;
import com.zalmevik.hiphone.base.view.RankListViewHeadView;
import com.zalmevik.hiphone.base.view.RelativeLayoutBottomLine;
import com.zalmevik.hiphone.base.view.component.CompleteView;
import com.zalmevik.hiphone.base.view.component.ErrorView;
import com.zalmevik.hiphone.base.view.component.VodControlView;
import com.zalmevik.hiphone.base.widget.controller.PortraitWhenFullScreenController;
import com.zalmevik.hiphone.base.widget.render.ConfirmDialog;
import com.media.jhkplayer.adapter.listener.OnNetTipCallbackListener;
import com.media.jhkplayer.util.ProgressManagerImpl;
import com.media.jhkplayer.util.Utils;
import com.media.videoplayer.player.VideoView;
import com.media.videoplayer.player.VideoViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are built lazily in getView and reused through Android's convertView recycling. Each branch
 * checks the tag with instanceof before reusing a view, so a view whose holder is of another kind
 * is re-inflated instead of being bound wrongly.
 */
public class AppListItemAdapter extends BaseAdapter implements OnClickListener {

    private static final String TAG = AppListItemAdapter.class.getSimpleName();

    /**
     * These values must stay within 0..8, because getViewTypeCount returns 9 and BaseAdapter
     * requires every value from getItemViewType to be below that count.
     */
    private static final int VIEW_TYPE_APP = 0;
    private static final int VIEW_TYPE_TOPIC = 1;
    private static final int VIEW_TYPE_BIG_APP = 2;
    private static final int VIEW_TYPE_RANKLIST = 3;
    private static final int VIEW_TYPE_URL = 4;
    private static final int VIEW_TYPE_TWO_GRASS = 5;
    private static final int VIEW_TYPE_BIG_VIDEO_APP = 6;
    private static final int VIEW_TYPE_BANNER = 7;
    private static final int VIEW_TYPE_TAGS = 8;

    /**
     * Passed to every AppTopicHolder and AppItemHolder click path. Many jumps use mParentType as
     * the parent type, while two-grass and tag clicks pass their own fixed strings instead.
     */
    private Activity mActivity;
    private String mParentType;
    /**
     * Forwarded unchanged to item holders, banner holders and most jump calls.
     */
    private boolean mIsWash;

    /**
     * Stored without a null check but dereferenced in getView, in both header builders and in
     * every click, so it must be non-null.
     */
    private AppItemHolder.GetParentMsgListener mParentMsgListener;
    /**
     * setmAppInfoList swaps the reference. Later set, add and clear calls then clear and append
     * the caller's list object directly.
     */
    private List<MobileAppInfo> mAppInfoList;
    private LayoutInflater mInflater;
    /**
     * Created once in the constructor and re-pointed at each new header in setViewHeader. The SEE
     * lifecycle methods reach only this holder, not the holders made for banner rows.
     */
    private AppBannersHolder mAppBannersHolder;
    /**
     * Filled by copying the caller's entries in setViewHeader, so later changes to the caller's
     * list do not alter what the header was built from.
     */
    private final List<MobileAppInfo> mTagsAppInfoList = new ArrayList<>();
    private final List<MobileAppInfo> mAdBannerList = new ArrayList<>();
    /**
     * Passed to every refreshBanners call along with a position (0 for the header, the list index
     * for banner rows), so all banner holders share this one map.
     */
    private final SparseIntArray bannerPositionMem = new SparseIntArray();

    /**
     * When true, each app row gets sortNumber = list index + 1. With fragment type 0 that index
     * already includes the shift of three.
     */
    private boolean mIsshowSortNumber;
    /**
     * Last inflated list header, kept so the next setViewHeader can remove it before adding a new
     * one.
     */
    private View mHeadView = null;
    /**
     * Rebuilt on every setMobileAppInfos call while the fragment type is 0.
     */
    public RankListViewHeadView headViewRank = null;
    private int mSortType = -1;
    /**
     * Value 0 turns on the rank layouts, the rank header and the three-entry offset in getCount,
     * getItemViewType and getView.
     */
    private int mFragmentType = -1;
    /**
     * Read only when a holder is first created, because initView takes it then. Recycled holders
     * keep the provider they were built with.
     */
    private String mServiceProvider;
    /**
     * Must be set before setMobileAppInfos runs with fragment type 0, because setListViewHeadView
     * calls addHeaderView on it without a null check.
     */
    private LoadMoreListView mLoadMoreListView;
    /**
     * One player shared by all big-video rows. start() moves it from row to row, so at most one
     * row shows it at a time.
     */
    public VideoView mVideoView;
    /**
     * Also registered with the controller in initVideoView. start() gives it the tapped row's
     * thumbnail.
     */
    private CompleteView mFullScreenCompleteView;
    private ErrorView mErrorView;
    private PortraitWhenFullScreenController mController;
    private static final int SHOW_CV_VIDEO = 1;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * adapter. This handler is handed to each AppItemHolder and to the rank header.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_CV_VIDEO:
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * initVideoView runs last because it builds the player and its views from mActivity, which
     * must be assigned first.
     */
    public AppListItemAdapter(Activity activity, String parentType,
                              AppItemHolder.GetParentMsgListener getParentMsgListener, boolean isWash) {
        mActivity = activity;
        mParentType = parentType;
        mIsWash = isWash;
        mParentMsgListener = getParentMsgListener;
        mAppInfoList = new ArrayList<MobileAppInfo>();
        // The inflater comes from the application-wide object rather than from mActivity and is
        // used for every row and header.
        mInflater = (LayoutInflater) HiAppBaseStore.mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Created before any header exists. Its views are attached only later, when setViewHeader
        // calls initView.
        mAppBannersHolder = new AppBannersHolder(mActivity, mIsWash);
        initVideoView();
    }

    /**
     * Returns the live list, not a copy. Changing it does not refresh the list view.
     */
    public List<MobileAppInfo> getTagsAppInfoList() {
        return mTagsAppInfoList;
    }

    public List<MobileAppInfo> getAdBannerList() {
        return mAdBannerList;
    }

    /**
     * Returns the live backing list. Changes made through it take effect only after
     * notifyDataSetChanged.
     */
    public List<MobileAppInfo> getAppInfoList() {
        return mAppInfoList;
    }

    /**
     * Does not notify the list view. getCount dereferences the list without a null check, so the
     * argument must be non-null.
     */
    public void setmAppInfoList(List<MobileAppInfo> appInfoList) {
        this.mAppInfoList = appInfoList;
    }

    public RankListViewHeadView getHeadViewRank() {
        return headViewRank;
    }

    public String getServiceProvider() {
        return mServiceProvider;
    }

    public void setmLoadMoreListView(LoadMoreListView loadMoreListView) {
        this.mLoadMoreListView = loadMoreListView;
    }

    /**
     * Swaps the rank header: it removes the old one, builds a new one from the tab info, the
     * current sort type, the whole entry list and mHandler, adds it to mLoadMoreListView and
     * refreshes. The first parameter is not read, and the list view field is used instead.
     */
    private void setListViewHeadView(LoadMoreListView headViewRankList, List<MobileAppInfo> appInfoList, String appRequestFrom) {
        if (headViewRank != null && mLoadMoreListView != null) {
            // Removing the old header first keeps a single rank header. Without this step, every
            // data refresh would stack another header above the rows.
            mLoadMoreListView.removeHeaderView(headViewRank);
        }
        headViewRank = new RankListViewHeadView(mActivity, null, mParentMsgListener.getTabInfo());
        // Gets the full list, including the three entries the rows skip because of this fixed
        // header.
        headViewRank.setmListInfo(appRequestFrom, mSortType, appInfoList, mHandler);
        headViewRank.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mLoadMoreListView.addHeaderView(headViewRank);

        // 处理墨水屏状态下的背景色和字体色
        UtilTools.processInkTextColorByView(headViewRank);
        notifyDataSetChanged();
    }

    public int getFragmentType() {
        return mFragmentType;
    }

    public int getSortType() {
        return mSortType;
    }

    public void setFragmentType(int moduleType) {
        this.mFragmentType = moduleType;
    }

    public void setSortType(int sortType) {
        this.mSortType = sortType;
    }

    /**
     * Rebuilds the top header: it copies the tag and banner entries, drops the previous header
     * view, inflates a new one, binds tags and banners into it and adds it to the given list view.
     */
    public void setViewHeader(LoadMoreListView parent, List<MobileAppInfo> tagsAppInfoList, List<MobileAppInfo> adBannerList) {
        // Clearing happens before copying, so passing null or an empty list leaves nothing from
        // the previous call rather than the old entries.
        if (mAdBannerList != null && mAdBannerList.size() > 0) {
            mAdBannerList.clear();
        }

        if (mTagsAppInfoList != null && mTagsAppInfoList.size() > 0) {
            mTagsAppInfoList.clear();
        }

        if (adBannerList != null && adBannerList.size() > 0) {
            mAdBannerList.addAll(adBannerList);
        }
        if (tagsAppInfoList != null && tagsAppInfoList.size() > 0) {
            mTagsAppInfoList.addAll(tagsAppInfoList);
        }

        // Removal is by reference, so only the header added by the last call is taken off and any
        // rank header stays in place.
        if (mHeadView != null) {
            Log.d("headerdbg", "mHeadView!=null&&parent.getHeaderViewsCount()>0");
            parent.removeHeaderView(mHeadView);
        }

        // Inflated without a parent, so ListView supplies default layout params when the header is
        // added.
        mHeadView = mInflater.inflate(R.layout.fragment_refresh_list_head, null);
        // 处理墨水屏状态下的背景色和字体色
        UtilTools.processInkTextColorByView(mHeadView);

        // A fresh tag holder is used for each call and not kept, because the header view it binds
        // is rebuilt every time. An empty copy makes refreshTags hide the tag strip.
        AppTagsHolder tagsHolder = new AppTagsHolder(mActivity);
        tagsHolder.initView(mHeadView);
        tagsHolder.refreshTags(mTagsAppInfoList);

        // The long-lived banner holder is re-pointed at the new header view, so the lifecycle
        // forwarders below act on the banners now on screen.
        mAppBannersHolder.initView(mHeadView);
        mAppBannersHolder.refreshBanners(mAdBannerList, mParentMsgListener.getTabInfo(), 0, bannerPositionMem);

        Log.d("headerdbg", "parent.getHeaderViewsCount111111=" + parent.getHeaderViewsCount());

        if (mHeadView != null) {
            parent.addHeaderView(mHeadView);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents of the current list rather than the list object. For example, with
     * fragment type 0 and 10 new entries, the rank header receives all 10 and getCount then
     * reports 7 rows.
     */
    public void setMobileAppInfos(List<MobileAppInfo> appInfoList, String serviceProvider) {
        mAppInfoList.clear();
        mServiceProvider = serviceProvider;
        if (appInfoList != null && appInfoList.size() > 0) {
            mAppInfoList.addAll(appInfoList);
        }
        // Fragment type must be set before this call. Changing it later does not rebuild or remove
        // the rank header.
        if (mFragmentType == 0) {
            setListViewHeadView(mLoadMoreListView, mAppInfoList, mParentType);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends a page and refreshes only when there is something to add. A null or empty page still
     * updates the service provider. The rank header is not rebuilt here.
     */
    public void addMobileAppInfos(List<MobileAppInfo> appInfoList, String serviceProvider) {
        mServiceProvider = serviceProvider;
        if (appInfoList != null && appInfoList.size() > 0) {
            mAppInfoList.addAll(appInfoList);
            notifyDataSetChanged();
        }
    }

    /**
     * Takes effect on the next getView. No refresh is triggered.
     */
    public void showSortNumber(boolean isShow) {
        mIsshowSortNumber = isShow;
    }

    /**
     * Empties the entries only. The list header and the rank header stay attached.
     */
    public void clear() {
        if (mAppInfoList != null) {
            mAppInfoList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * The id is the row position, so ids change whenever the data shifts. BaseAdapter reports ids
     * as not stable by default.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * With fragment type 0, the first three entries are left to the rank header. For example, 5
     * entries give 2 rows, and 3 or fewer give 0 rows.
     */
    @Override
    public int getCount() {
        if (mFragmentType == 0) {
            if (mAppInfoList.size() > 3) {
                return mAppInfoList.size() - 3;
            } else {
                return 0;
            }

        } else {
            return mAppInfoList.size();
        }

    }

    /**
     * Takes a raw list index with no offset; the methods of this class add the three themselves.
     * An out-of-range index is caught and printed, and null is returned.
     */
    @Override
    public Object getItem(int position) {
        MobileAppInfo appInfoItem = null;
        try {
            appInfoItem = mAppInfoList.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appInfoItem;
    }

    /**
     * Maps the entry's info type to a layout. Types 1 and 4 share the topic layout, and unlisted
     * types fall back to a plain app row. For example, info type 2 with showrecvideo 1 and a
     * non-empty video URL gives VIEW_TYPE_BIG_VIDEO_APP, and otherwise VIEW_TYPE_BIG_APP.
     */
    @Override
    public int getItemViewType(int position) {
        int i = VIEW_TYPE_APP;
        // Position 0 reads entry 3 when the fragment type is 0. The entry is dereferenced
        // directly, so the position must map to an existing entry.
        MobileAppInfo appInfo = (MobileAppInfo) getItem(mFragmentType == 0 ? position + 3 : position);
        switch (appInfo.getInfoType()) {
            case 0:
                i = VIEW_TYPE_APP;
                break;
            case 1:
                i = VIEW_TYPE_TOPIC;
                break;
            case 2:
                if (appInfo.getShowrecvideo() == 1 && !TextUtils.isEmpty(appInfo.getRecommendvideourl())) {
                    i = VIEW_TYPE_BIG_VIDEO_APP;
                } else {
                    i = VIEW_TYPE_BIG_APP;
                }
                break;
            case 3:
                i = VIEW_TYPE_RANKLIST;
                break;
            case 4:
                i = VIEW_TYPE_TOPIC;
                break;
            case 5:
                i = VIEW_TYPE_TWO_GRASS;
                break;
            case 13:
                i = VIEW_TYPE_BANNER;
                break;
            case 14:
                i = VIEW_TYPE_TAGS;
                break;
            default:
                break;
        }
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 9;
    }

    /**
     * Binds one row. From the shift onward, position is the list index, so sort numbers, parent
     * messages and click captures all use it. For example, with fragment type 0, row 0 becomes
     * index 3 and gets sortNumber 4.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Computed from the unshifted position because getItemViewType adds the offset itself.
        // Moving this below the shift would add it twice.
        int itemViewType = getItemViewType(position);
        boolean dividerLineRequired = true;
        // 如果是榜单页面的列表 由于固定了一个头 所以position需要加3
        final MobileAppInfo finalInfo;
        if (mFragmentType == 0) {
            position += 3;
            finalInfo = (MobileAppInfo) getItem(position);
        } else {
            finalInfo = (MobileAppInfo) getItem(position);
        }

        switch (itemViewType) {
            case VIEW_TYPE_APP:
                AppItemHolder appHolder;
                // In lists other than rank lists, an app row directly after a non-app row loses
                // its divider, and the first row keeps it. Rank rows always pass false to refresh.
                if (mFragmentType != 0 && position > 0 && getItemViewType(position - 1) != VIEW_TYPE_APP) {
                    dividerLineRequired = false;
                }
                // On reuse, no inflation happens, so the layout chosen from the screen kind and
                // fragment type when the view was created is kept.
                if (convertView != null && convertView.getTag() != null
                        && convertView.getTag() instanceof AppItemHolder) {
                    appHolder = (AppItemHolder) convertView.getTag();
                } else {
                    appHolder = new AppItemHolder(mActivity, mHandler);
                    // Non-ink screens get the colour layouts, with a separate one for rank lists.
                    // Ink screens get a single layout for both.
                    if (ResourceManager.getInstance().isNotInkScreen()) {
                        if (mFragmentType == 0) {
                            convertView = mInflater.inflate(R.layout.item_app_list_new_rank_color, parent, false);
                        } else {
                            convertView = mInflater.inflate(R.layout.item_app_list_new_color, parent, false);
                        }
                    } else {
                        convertView = mInflater.inflate(R.layout.item_app_list_new, parent, false);
                    }

                    // Mode 0 is passed here, while both big-picture rows pass 1. The provider and
                    // wash flag are fixed into the holder at this point.
                    appHolder.initView(convertView, 0, mIsWash, mServiceProvider);
                    appHolder.initClick();
                    convertView.setTag(appHolder);
                }
                // 处理墨水屏状态下的背景色和字体色
                UtilTools.processInkTextColorByView(convertView);

                // Not reset when the flag is off, so a recycled holder keeps any earlier sort
                // number.
                if (mIsshowSortNumber) {
                    appHolder.sortNumber = position + 1;
                }
                appHolder.parentType = mParentType;
                // Computed at bind time for refresh. The click handler asks the listener again
                // when tapped.
                appHolder.parentMsg = mParentMsgListener.getParentMsg(finalInfo, position);

                // 如果是app榜单的页面 用新的样式
                appHolder.refresh(finalInfo, mFragmentType != 0 && dividerLineRequired,
                        position, mParentMsgListener.getTabInfo());

                // Reinstalled on every bind, so the captured entry and index match the row now
                // shown rather than the view's previous row.
                setItemViewClickAction(convertView, finalInfo, position);
                break;
            case VIEW_TYPE_TOPIC:
                AppTopicHolder topicHolder = null;
                if (convertView != null && convertView.getTag() != null
                        && convertView.getTag() instanceof AppTopicHolder) {
                    topicHolder = (AppTopicHolder) convertView.getTag();
                } else {
                    topicHolder = new AppTopicHolder(mActivity);
                    convertView = mInflater.inflate(R.layout.item_recommend_topic, parent, false);
                    topicHolder.initView(convertView);
                    convertView.setTag(topicHolder);
                }
                // 处理墨水屏状态下的背景色和字体色
                UtilTools.processInkTextColorByView(convertView);
                // Topic rows carry both this holder's internal click wiring and the whole-row jump
                // below.
                topicHolder.refreshTopic(finalInfo, position);
                setItemViewClickAction(convertView, finalInfo, position);
                break;
            case VIEW_TYPE_BIG_APP:
                appHolder = null;
                if (convertView != null && convertView.getTag() != null
                        && convertView.getTag() instanceof AppItemHolder) {
                    appHolder = (AppItemHolder) convertView.getTag();
                } else {
                    appHolder = new AppItemHolder(mActivity, mHandler);
                    convertView = mInflater.inflate(R.layout.item_app_list_big_pic, parent, false);
                    appHolder.initView(convertView, 1, mIsWash,
                            mServiceProvider);
                    appHolder.initClick();
                    convertView.setTag(appHolder);
                }
                if (mIsshowSortNumber) {
                    appHolder.sortNumber = position + 1;
                }
                appHolder.parentType = mParentType;
                appHolder.parentMsg = mParentMsgListener.getParentMsg(finalInfo, position);
                // Big-picture rows always refresh without a divider.
                appHolder.refresh(finalInfo, false, position, mParentMsgListener.getTabInfo());
                setItemViewClickAction(convertView, finalInfo, position);
                break;

            case VIEW_TYPE_BIG_VIDEO_APP:
                if (convertView != null && convertView.getTag() != null
                        && convertView.getTag() instanceof AppItemHolder) {
                    appHolder = (AppItemHolder) convertView.getTag();
                } else {
                    appHolder = new AppItemHolder(mActivity, mHandler);
                    convertView = mInflater.inflate(R.layout.item_app_list_big_video, parent, false);
                    appHolder.initView(convertView, 1, mIsWash,
                            mServiceProvider);
                    appHolder.initClick();
                    convertView.setTag(appHolder);
                }
                // 处理墨水屏状态下的背景色和字体色
                UtilTools.processInkTextColorByView(convertView);
                if (mIsshowSortNumber) {
                    appHolder.sortNumber = position + 1;
                }
                appHolder.parentType = mParentType;
                appHolder.parentMsg = mParentMsgListener.getParentMsg(finalInfo, position);
                appHolder.refresh(finalInfo, false, position, mParentMsgListener.getTabInfo());
                setItemViewClickAction(convertView, finalInfo, position);

                // The lambda needs an effectively final copy, because appHolder is reassigned in
                // other branches of this switch.
                final AppItemHolder finalAppHolder = appHolder;
                // Tapping the video area plays this row's video in the shared player and logs the
                // tap. The listener is replaced on each bind, so it always targets the current
                // entry.
                appHolder.mPlayerContainer.setOnClickListener(v -> {
                    start(finalInfo, finalAppHolder);
                    // The report codes are fixed strings passed unchanged. The last argument joins
                    // the package name with ",1".
                    BusinessLogReport.reportAppListView(mParentMsgListener.getTabInfo(), "36", "", "56", finalInfo.getPackageName() + ",1");
                });
                // Skips Glide while the activity is finishing, because Glide.with(Activity) ties
                // each request to that activity's lifecycle.
                if (!mActivity.isFinishing()) {
                    // In no-picture mode, the default icon itself is loaded rather than left as a
                    // placeholder, so a recycled row never keeps the previous row's thumbnails.
                    // Both the inline and full-screen thumbnails get the same image.
                    if (!SettingUtils.isNoPictureMode(HiAppBaseStore.context, false)) {
                        Glide.with(mActivity).load(finalInfo.getRecommendPic()).placeholder(R.drawable.icon_app_default).into(appHolder.mThumb);
                        Glide.with(mActivity).load(finalInfo.getRecommendPic()).placeholder(R.drawable.icon_app_default).into(appHolder.mThumbFull);
                    } else {
                        Glide.with(mActivity).load(R.drawable.icon_app_default).placeholder(R.drawable.icon_app_default).into(appHolder.mThumb);
                        Glide.with(mActivity).load(R.drawable.icon_app_default).placeholder(R.drawable.icon_app_default).into(appHolder.mThumbFull);
                    }
                }
                break;

            // Each banner row has its own holder, bound to the entry's banner list and its list
            // index. The SEE lifecycle forwarders do not reach these holders.
            case VIEW_TYPE_BANNER:
                AppBannersHolder bannersHolder = null;
                if (convertView != null && convertView.getTag() != null
                        && convertView.getTag() instanceof AppBannersHolder) {
                    bannersHolder = (AppBannersHolder) convertView.getTag();
                } else {
                    bannersHolder = new AppBannersHolder(mActivity, mIsWash);
                    convertView = mInflater.inflate(R.layout.view_channel_banners, parent, false);
                    bannersHolder.initView(convertView);
                    convertView.setTag(bannersHolder);
                }
                // 处理墨水屏状态下的背景色和字体色
                UtilTools.processInkTextColorByView(convertView);
                bannersHolder.refreshBanners(finalInfo.getBannersAppInfo(), mParentMsgListener.getTabInfo(),
                        position, bannerPositionMem);
                break;
            case VIEW_TYPE_TAGS:
                AppTagsHolder tagsHolder = null;
                if (convertView != null && convertView.getTag() != null
                        && convertView.getTag() instanceof AppTagsHolder) {
                    tagsHolder = (AppTagsHolder) convertView.getTag();
                } else {
                    tagsHolder = new AppTagsHolder(mActivity);
                    convertView = mInflater.inflate(R.layout.view_channel_tags, parent, false);
                    tagsHolder.initView(convertView);
                    convertView.setTag(tagsHolder);
                }
                // 处理墨水屏状态下的背景色和字体色
                UtilTools.processInkTextColorByView(convertView);
                // Tag rows fill the same five-slot strip used by the header, from the entry's own
                // tag list.
                tagsHolder.refreshTags(finalInfo.getTagsAppInfo());
                break;
            // Rank-list rows show only an icon loaded from the entry's icon URL. The whole row
            // opens the entry.
            case VIEW_TYPE_RANKLIST:
                AppRanklistHolder ranklistHolder = null;
                if (convertView != null && convertView.getTag() != null
                        && convertView.getTag() instanceof AppRanklistHolder) {
                    ranklistHolder = (AppRanklistHolder) convertView.getTag();
                } else {
                    ranklistHolder = new AppRanklistHolder();
                    convertView = mInflater.inflate(R.layout.item_ranklist, parent, false);
                    ranklistHolder.pic = (ImageView) convertView.findViewById(R.id.linklist_pic);
                    convertView.setTag(ranklistHolder);
                }
                // 处理墨水屏状态下的背景色和字体色
                UtilTools.processInkTextColorByView(convertView);
                ImageDownloadHandler.getInstance(mActivity).downloadTopicIcon(finalInfo.getIconUrl(),
                        ranklistHolder.pic);
                setItemViewClickAction(convertView, finalInfo, position);
                break;
            case VIEW_TYPE_TWO_GRASS:
                TwoGrassHolder grassHolder = null;
                if (convertView != null && convertView.getTag() != null
                        && convertView.getTag() instanceof TwoGrassHolder) {
                    grassHolder = (TwoGrassHolder) convertView.getTag();
                } else {
                    grassHolder = new TwoGrassHolder();
                    convertView = mInflater.inflate(R.layout.item_two_grass, parent, false);
                    grassHolder.mImageView01 = (ImageView) convertView.findViewById(R.id.iv_01);
                    grassHolder.mImageView02 = (ImageView) convertView.findViewById(R.id.iv_02);
                    convertView.setTag(grassHolder);
                }
                // 处理墨水屏状态下的背景色和字体色
                UtilTools.processInkTextColorByView(convertView);
                // Each image is bound only if the wings list has that many entries. A one-entry
                // list fills only the first image, and the second is cleared.
                if (finalInfo != null && finalInfo.getWingsAppInfo() != null
                        && finalInfo.getWingsAppInfo().size() > 0) {
                    ImageDownloadHandler.getInstance(HiAppBaseStore.context).downloadTopicIcon(((MobileAppInfo) finalInfo.getWingsAppInfo().get(0)).getRecommendPic(),
                            grassHolder.mImageView01);
                }

                if (finalInfo != null && finalInfo.getWingsAppInfo() != null
                        && finalInfo.getWingsAppInfo().size() > 1) {
                    ImageDownloadHandler.getInstance(HiAppBaseStore.context).downloadTopicIcon(((MobileAppInfo) finalInfo.getWingsAppInfo().get(1)).getRecommendPic(),
                            grassHolder.mImageView02);
                } else {
                    grassHolder.mImageView02.setImageDrawable(null);
                }

                // Click handlers follow the same count rule as the images. With one entry, the
                // second image's listener is removed, so a recycled view cannot open the previous
                // row's item.
                if (finalInfo != null && finalInfo.getWingsAppInfo() != null
                        && finalInfo.getWingsAppInfo().size() > 0) {
                    setTwoGrassSecondClick(grassHolder.mImageView01, (MobileAppInfo) finalInfo.getWingsAppInfo().get(0), position);
                }
                if (finalInfo != null && finalInfo.getWingsAppInfo() != null
                        && finalInfo.getWingsAppInfo().size() > 1) {
                    setTwoGrassSecondClick(grassHolder.mImageView02, (MobileAppInfo) finalInfo.getWingsAppInfo().get(1), position);
                } else {
                    grassHolder.mImageView02.setOnClickListener(null);
                }
                break;

            default:
                break;
        }

        return convertView;
    }

    /**
     * Plays a row's recommended video in the shared player. The order matters: whatever player is
     * registered as "recommend" is released first, the URL and complete-view image are set, this
     * row's prepare and complete views join the controller, and the view is detached from its old
     * parent before being added to this row's container, since a view can have only one parent.
     */
    private void start(MobileAppInfo info, AppItemHolder holder) {

        // This may be mVideoView itself from an earlier row, so the previous row's playback stops
        // before the URL changes.
        VideoView vp = VideoViewManager.instance().get("recommend");
        if (vp != null) {
            vp.release();
        }
        mVideoView.setUrl(info.getRecommendvideourl());
        mFullScreenCompleteView.setImageView(info.getRecommendPic());

        // The shared controller takes the tapped row's prepare and complete views, so its
        // callbacks drive the controls of the row now playing.
        mController.addControlComponent(holder.mPrepareView, true);
        // When playback is blocked on mobile data, a dialog asks the user. Confirming allows
        // mobile-network playback through VideoViewManager and starts the controller, while
        // cancelling only closes the dialog.
        holder.mPrepareView.setOnNetTipCallbackListener(new OnNetTipCallbackListener() {
            @Override
            public void onNetTipCallBack() {
                ConfirmDialog confirmDialog = new ConfirmDialog(mActivity);
                confirmDialog.setOnConfirmDialogClickListener(new ConfirmDialog.OnConfirmDialogClickListener() {
                    @Override
                    public void onCancle() {
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onSure() {
                        VideoViewManager.instance().setPlayOnMobileNetwork(true);
                        mController.start();
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            }
        });

        // Tapping the prepare view runs the whole sequence again for this row, including the
        // release and re-attach.
        holder.mPrepareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                start(info, holder);
            }
        });

        mController.addControlComponent(holder.mCompleteView, true);

        Utils.removeViewFormParent(mVideoView);
        // Index 0 puts the video under the container's other children, which are drawn after it.
        holder.mPlayerContainer.addView(mVideoView, 0);

        // Registering under "recommend" lets the next start call find this player and release it.
        VideoViewManager.instance().add(mVideoView, "recommend");
        mVideoView.start();

        // The mute state is read back from the controller and applied again after start.
        mController.setMute(mController.fetchIsMute());

    }

    /**
     * The parent message is fetched when the row is tapped, not when it is bound. The view is
     * redrawn after the jump.
     */
    private void setItemViewClickAction(View convertView, final MobileAppInfo finalInfo,
                                        final int finalPosition) {
        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UtilTools.newJumpInfoType(finalInfo, mParentMsgListener.getParentMsg(finalInfo,
                        finalPosition), mActivity, mParentType, mIsWash, mParentMsgListener.getTabInfo());

                // 点击后重绘一次
                convertView.invalidate();
            }

        });
    }

    /**
     * Used for both two-grass images. The message is the row index followed by ",2" whichever
     * image is tapped (index 5 gives "5,2"), and the parent type is the fixed string "34".
     */
    private void setTwoGrassSecondClick(ImageView imageView,
                                        final MobileAppInfo twoGrassSecondInfo, final int position) {
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String message = position + "," + 2;
                UtilTools.newJumpInfoType(twoGrassSecondInfo, message, mActivity,
                        "34", mIsWash, mParentMsgListener.getTabInfo());

            }
        });
    }

    /**
     * Used by the five tag slots. The message is the slot index 0..4 as a string, and the parent
     * type is the fixed string "35".
     */
    private void setOnClickTag(View navigation_ll, final MobileAppInfo tagsAppData, final int position) {
        navigation_ll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UtilTools.newJumpInfoType(tagsAppData, String.valueOf(position), mActivity,
                        "35", mIsWash, mParentMsgListener.getTabInfo());
            }
        });
    }

    /**
     * Has two modes: display type 0 shows the picture frame with title, image, description and
     * corner badge, and any other value hides it and shows a horizontal app list instead.
     */
    private class AppTopicHolder {
        private FrameLayout flTopicPriture;
        private LinearLayout llDisply;
        private TextView mTopicTitle;
        private ImageView mTopicPic;
        private TextView mTopicDesc;
        private AppCompatTextView mTopicCorner;
        private MobileAppInfo info;
        private HorizontalAppListView mHorizontalAppListView;
        private Context mContext;

        public AppTopicHolder(Context context) {
            mContext = context;
        }

        public void initView(View convertView) {
            flTopicPriture = (FrameLayout) convertView.findViewById(R.id.item_app_list_view_topic_priture);
            llDisply = (LinearLayout) convertView.findViewById(R.id.ll_disply);
            mTopicTitle = (TextView) convertView.findViewById(R.id.recommend_topic_title);
            mTopicPic = (ImageView) convertView.findViewById(R.id.recommend_topic_pic);
            mTopicDesc = (TextView) convertView.findViewById(R.id.recommend_topic_content);
            mTopicCorner = (AppCompatTextView) convertView.findViewById(R.id.corner_img_topic);
            mHorizontalAppListView = (HorizontalAppListView) convertView.findViewById(R.id.horizontalAppList);
        }

        /**
         * Stores the entry, then switches visibility between the two modes before binding, so a
         * recycled view never shows both.
         */
        public void refreshTopic(final MobileAppInfo info, final int position) {
            this.info = info;
            if (info.getDisplayType() == 0) {
                flTopicPriture.setVisibility(View.VISIBLE);
                llDisply.setVisibility(View.GONE);
                mTopicDesc.setVisibility(View.VISIBLE);
                mTopicTitle.setText(info.getName());
                ImageDownloadHandler.getInstance(mContext).downloadTopicIcon(
                        info.getRecommendPic(), mTopicPic);
                mTopicDesc.setText(UtilTools.stringCovert(info.getDescription()));
                // On this ink model the description background is removed. The corner text cleared
                // here is overwritten by the badge branch below, so only the description change
                // lasts.
                if (HiAppBaseStore.isInk202N) {
                    mTopicDesc.setBackgroundResource(0);
                    mTopicCorner.setText("");
                }

                // Badge mapping: 1 blue "new", 2 red "hot", 3 green "first", 4 yellow "gift".
                // Value 0 and unknown values clear the background and text, so a recycled view
                // drops its old badge.
                if (info.getCornerType() == 0) {
                    mTopicCorner.setBackgroundResource(0);
                    mTopicCorner.setText("");
                } else if (info.getCornerType() == 3) {
                    ResourceManager.getInstance().setTvCornerFlagGreen(mTopicCorner);
                    mTopicCorner.setText(R.string.main_corner_first);
                } else if (info.getCornerType() == 2) {
                    ResourceManager.getInstance().setTvCornerFlagRed(mTopicCorner);
                    mTopicCorner.setText(R.string.main_corner_hot);
                } else if (info.getCornerType() == 1) {
                    ResourceManager.getInstance().setTvCornerFlagBlue(mTopicCorner);
                    mTopicCorner.setText(R.string.main_corner_new);
                } else if (info.getCornerType() == 4) {
                    ResourceManager.getInstance().setTvCornerFlagYellow(mTopicCorner);
                    mTopicCorner.setText(R.string.main_corner_gift);
                } else {
                    mTopicCorner.setBackgroundResource(0);
                    mTopicCorner.setText("");
                }
            } else {
                flTopicPriture.setVisibility(View.GONE);
                llDisply.setVisibility(View.VISIBLE);
                // The horizontal list gets the topic's apps, name, parent type, the index as a
                // string and a jump listener. That jump passes false for the wash flag rather than
                // mIsWash.
                mHorizontalAppListView.setHorizontalAppListData(info.getDisplayAppList(), info.getName(), mParentType,
                        String.valueOf(position), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UtilTools.newJumpInfoType(info, String.valueOf(position), mContext,
                                        mParentType, false, mParentMsgListener.getTabInfo());
                            }
                        });
            }
        }
    }

    /**
     * Static, because it holds only a view and needs nothing from the adapter.
     */
    private static class AppRanklistHolder {
        ImageView pic;
    }

    /**
     * Holds five fixed slots, each a layout with an icon and a label. It is non-static because its
     * clicks go through the adapter's setOnClickTag and listener.
     */
    private class AppTagsHolder {
        private Context mContext;

        private LinearLayout tadsLinearLayout;
        private RelativeLayoutBottomLine navigation_rl01;
        private RelativeLayoutBottomLine navigation_rl02;
        private RelativeLayoutBottomLine navigation_rl03;
        private RelativeLayoutBottomLine navigation_rl04;
        private RelativeLayoutBottomLine navigation_rl05;
        private ImageView navigation_iv01;
        private ImageView navigation_iv02;
        private ImageView navigation_iv03;
        private ImageView navigation_iv04;
        private ImageView navigation_iv05;
        private TextView navigation_tv01;
        private TextView navigation_tv02;
        private TextView navigation_tv03;
        private TextView navigation_tv04;
        private TextView navigation_tv05;

        public AppTagsHolder(Context context) {
            mContext = context;
        }

        /**
         * The ink colours are applied here, once, to the view the slots are found in.
         */
        public void initView(View convertView) {
            // 处理墨水屏状态下的背景色和字体色
            UtilTools.processInkTextColorByView(convertView);
            navigation_rl01 = (RelativeLayoutBottomLine) convertView
                    .findViewById(R.id.navigation_rl01);
            navigation_rl02 = (RelativeLayoutBottomLine) convertView
                    .findViewById(R.id.navigation_rl02);
            navigation_rl03 = (RelativeLayoutBottomLine) convertView
                    .findViewById(R.id.navigation_rl03);
            navigation_rl04 = (RelativeLayoutBottomLine) convertView
                    .findViewById(R.id.navigation_rl04);
            navigation_rl05 = (RelativeLayoutBottomLine) convertView
                    .findViewById(R.id.navigation_rl05);

            tadsLinearLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_tag_5);

            navigation_iv01 = (ImageView) convertView.findViewById(R.id.navigation_iv01);
            navigation_iv02 = (ImageView) convertView.findViewById(R.id.navigation_iv02);
            navigation_iv03 = (ImageView) convertView.findViewById(R.id.navigation_iv03);
            navigation_iv04 = (ImageView) convertView.findViewById(R.id.navigation_iv04);
            navigation_iv05 = (ImageView) convertView.findViewById(R.id.navigation_iv05);

            navigation_tv01 = (TextView) convertView.findViewById(R.id.navigation_tv01);
            navigation_tv02 = (TextView) convertView.findViewById(R.id.navigation_tv02);
            navigation_tv03 = (TextView) convertView.findViewById(R.id.navigation_tv03);
            navigation_tv04 = (TextView) convertView.findViewById(R.id.navigation_tv04);
            navigation_tv05 = (TextView) convertView.findViewById(R.id.navigation_tv05);
        }

        /**
         * With a non-empty list, slot 1 is always shown and slots 2 to 5 are hidden, then shown
         * again one per entry. Entries beyond five are ignored. For example, 3 tags show slots 1
         * to 3 and leave 4 and 5 hidden.
         */
        public void refreshTags(final List<MobileAppInfo> tagsAppInfoList) {
            if (tagsAppInfoList != null && tagsAppInfoList.size() > 0) {
                tadsLinearLayout.setVisibility(View.VISIBLE);
                int size = tagsAppInfoList.size();
                // INVISIBLE rather than GONE keeps the space of unused slots in the row.
                navigation_rl02.setVisibility(View.INVISIBLE);
                navigation_rl03.setVisibility(View.INVISIBLE);
                navigation_rl04.setVisibility(View.INVISIBLE);
                navigation_rl05.setVisibility(View.INVISIBLE);
                for (int i = 0; i < size; i++) {
                    switch (i) {
                        case 0:
                            ImageDownloadHandler.getInstance(HiAppBaseStore.context).downloadTwoGrassIcon(tagsAppInfoList.get(0).getRecommendPic(), navigation_iv01);
                            navigation_tv01.setText(tagsAppInfoList.get(0).getTagName());
                            setOnClickTag(navigation_rl01, tagsAppInfoList.get(0), 0);
                            break;
                        case 1:
                            ImageDownloadHandler.getInstance(HiAppBaseStore.context).downloadTwoGrassIcon(tagsAppInfoList.get(1).getRecommendPic(), navigation_iv02);
                            navigation_tv02.setText(tagsAppInfoList.get(1).getTagName());
                            setOnClickTag(navigation_rl02, tagsAppInfoList.get(1), 1);
                            navigation_rl02.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            ImageDownloadHandler.getInstance(HiAppBaseStore.context).downloadTwoGrassIcon(tagsAppInfoList.get(2).getRecommendPic(), navigation_iv03);
                            navigation_tv03.setText(tagsAppInfoList.get(2).getTagName());
                            setOnClickTag(navigation_rl03, tagsAppInfoList.get(2), 2);
                            navigation_rl03.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            ImageDownloadHandler.getInstance(HiAppBaseStore.context).downloadTwoGrassIcon(tagsAppInfoList.get(3).getRecommendPic(), navigation_iv04);
                            navigation_tv04.setText(tagsAppInfoList.get(3).getTagName());
                            setOnClickTag(navigation_rl04, tagsAppInfoList.get(3), 3);
                            navigation_rl04.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            ImageDownloadHandler.getInstance(HiAppBaseStore.context).downloadTwoGrassIcon(tagsAppInfoList.get(4).getRecommendPic(), navigation_iv05);
                            navigation_tv05.setText(tagsAppInfoList.get(4).getTagName());
                            setOnClickTag(navigation_rl05, tagsAppInfoList.get(4), 4);
                            navigation_rl05.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // A null or empty list hides the whole strip.
                tadsLinearLayout.setVisibility(View.GONE);
            }
        }
    }

    private class TwoGrassHolder {
        ImageView mImageView01;
        ImageView mImageView02;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * These three forwarders act only on the header's banner holder. Banner rows created in
     * getView are not reached.
     */
    public void setSEEDestroy() {
        mAppBannersHolder.setSEEDestroy();
    }

    public void setSEEonStop() {
        mAppBannersHolder.setSEEonStop();
    }

    public void setSEEonResume() {
        mAppBannersHolder.setSEEonResume();
    }

    /**
     * Builds the shared player once. A state listener detaches the view when the play state is 0,
     * the controller gets error, complete and control views, gestures are off, orientation changes
     * are on, and a progress manager is set. start() depends on mController and
     * mFullScreenCompleteView being created here.
     */
    protected void initVideoView() {
        //init videoview
        mVideoView = new VideoView(mActivity);
        mVideoView.setOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                //监听VideoView播放状态
                if (playState == 0) {
                    Utils.removeViewFormParent(mVideoView);
                }
            }

            @Override
            public void onPlayerStateChanged(int playerState) {
                //监听VideoView窗口模式
            }
        });
        //create controller
        mController = new PortraitWhenFullScreenController(mActivity);

        mErrorView = new ErrorView(mActivity);
        mController.addControlComponent(mErrorView);

        // The same view receives the tapped row's thumbnail in start().
        mFullScreenCompleteView = new CompleteView(mActivity);
        mController.addControlComponent(mFullScreenCompleteView);

        VodControlView controlView = new VodControlView(mActivity);
        // 控制底部进度条的显示。
        controlView.showBottomProgress(false);
        mController.addControlComponent(controlView);

        //is need gesture operation
        mController.setGestureEnabled(false);
        //is allow change player orientation when rotate device
        mController.setEnableOrientation(true);
        //设置控制器
        mVideoView.setVideoController(mController);

        //is need player progress cache
        mVideoView.setProgressManager(new ProgressManagerImpl());
    }
}
