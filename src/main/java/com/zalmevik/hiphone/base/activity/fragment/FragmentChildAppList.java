/*
 * Shows one paged list of store apps, which can be a ranking, a label or developer list, a
 * recommendation list tied to one app, or a category. The factory methods pack the list kind into
 * the arguments, and onCreate turns them into a report code and a configured adapter. onReload and
 * onRefresh fetch page 0 through AppStoreServiceHandler, onLoadMore fetches later pages, and every
 * reply lands in mMobileMoreListener, which fills the adapter and switches between the list, the
 * no-data text and the network tip. Scroll positions are accumulated to hide or show a parent
 * header through FragmentScrollInterface. Package broadcasts, registered between onStart and
 * onStop, redraw the rows and the ranking header.
 */
package com.zalmevik.hiphone.base.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.TabInfo;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.LevelBaseActivity;
import com.zalmevik.hiphone.base.activity.MainPageActivity;
import com.zalmevik.hiphone.base.adapter.AppItemHolder;
import com.zalmevik.hiphone.base.adapter.AppListItemAdapter;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.listener.FragmentScrollInterface;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.util.LoadingManager;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.LoadMoreListView;
import com.zalmevik.hitv.logging.HiLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class FragmentChildAppList extends BaseFragment implements LoadMoreListView.OnLoadMoreListener, LoadingManager.ReloadListener {
	
	private static final String TAG = "FragmentChildAppList";
	
	private Activity mContext;
	
	/**
	 * Sub-kind of a detail or category list: 2 label, 3 developer, 5, 6 and 7 recommendations
	 * built from mAppInfo, 1 and 4 category detail; it picks both the request in
	 * onRefresh/onLoadMore and parentType.
	 */
	private int mListType;
	
	/**
	 * Scroll offset from the previous onScroll call, used to get the per-call delta passed to
	 * autoShowAndHideHeader.
	 */
	private int mLastScrollY;

    /**
     * Receives header show/hide requests; when it is null, no header-tracking scroll listener is
     * installed.
     */
    private FragmentScrollInterface mFragmentSortListInterface;
    
    private LoadingManager mLoadingMageger;
    private LoadMoreListView mLoadMoreListView;
    private TextView noData;
    
    private AppListItemAdapter mAdapter;
    private View frameLayoutWiFi;
    /**
     * Last page whose reply was applied; loadPage is the page currently requested. Pages are 15
     * items, so page n starts at offset 15 * n.
     */
    private int currentPage = 0;
    private int loadPage = 0;
    
    public static final int CHILD_FRAGMENT_TYPE_RANKING = 0;
    private static final int CHILD_FRAGMENT_TYPE_DETAIL = 1;
    private static final int CHILD_FRAGMENT_TYPE_CATEGORY = 2;
    
    private static final String KEY_TAGSTRING = "mTagString";
    
    /**
     * Public names mapped to the server sort values sent to getMobileRankList; the mapping is not
     * in order, for example SORT_TYPE_0 is 3 and SORT_TYPE_2 is 0.
     */
    public static final int SORT_TYPE_0 = 3;
    public static final int SORT_TYPE_1 = 1;
    public static final int SORT_TYPE_2 = 0;
    public static final int SORT_TYPE_3 = 2;
    
    public static final int  SORT_TYPE_4 = 5;
    public static final int  SORT_TYPE_5 = 4;
    public static final int  SORT_TYPE_6 = 7;
    public static final int  SORT_TYPE_7 = 6;
    
    private static final String KEY_TAG_SELECT_CATEGORYID = "tag_select_categoryid";
    private static final String KEY_TAG_LIST_TYPE = "tag_list_type";
    private static final String KEY_TAG_LABEL_NAME = "tag_label_name";
    private static final String KEY_APPINFO = "appinfo";

    private static final String KEY_FRAGMENT_TYPE = "fragmentType";
    
    private static final String KEY_SORT_TYPE = "sortType" ;
    
    private int fragmentType = 0;
    /**
     * Report code string chosen in onCreate from fragmentType and sortType or mListType; it stays
     * null when no branch matches.
     */
    private String parentType;
    private long mCateGoryId = -1;
    private boolean isWash;
    private String mLabelName = "";
    private String mTagString = "";
    private int sortType = -1;
    private TabInfo mTabInfo;
    
    /**
     * Height of each list row seen as the first visible row, keyed by its position, so that
     * onScroll can sum the heights of rows scrolled past.
     */
    private final SparseIntArray heights = new SparseIntArray();
    boolean show = true;
    
    private int mOrientation = Configuration.ORIENTATION_UNDEFINED;
    
    public FragmentScrollInterface getFragmentSortListInterface() {
        return mFragmentSortListInterface;
    }

    public void setFragmentSortListInterface(
            FragmentScrollInterface fragmentSortListInterface) {
        mFragmentSortListInterface = fragmentSortListInterface;
    }

	/**
	 * Builds a ranking list; the type argument becomes sortType and is sent to getMobileRankList
	 * as is.
	 */
	public static FragmentChildAppList newInstance(int type , TabInfo tabInfo) {
		FragmentChildAppList f = new FragmentChildAppList();
		Bundle args = new Bundle();
		args.putInt(KEY_FRAGMENT_TYPE, CHILD_FRAGMENT_TYPE_RANKING);
		args.putInt(KEY_SORT_TYPE, type);
		args.putBoolean("isWash", true);
		args.putSerializable("PARAME_TAB_INFO", tabInfo);
        f.setArguments(args);
        return f;
	}
	
	/**
	 * Builds a detail list that carries an app; list types 5 to 7 need this overload, because
	 * onRefresh and onLoadMore read mAppInfo's id and package name for them.
	 */
	public static FragmentChildAppList newInstance(int type , String labelName , MobileAppInfo mobileAppInfo) {
		FragmentChildAppList f = new FragmentChildAppList();
		Bundle args = new Bundle();
		args.putInt(KEY_FRAGMENT_TYPE, CHILD_FRAGMENT_TYPE_DETAIL);
		args.putInt(KEY_TAG_LIST_TYPE, type);
		args.putString(KEY_TAG_LABEL_NAME, labelName);
		args.putBoolean("isWash", false);
		args.putSerializable(KEY_APPINFO, mobileAppInfo);
        f.setArguments(args);
        return f;
	}

    /**
     * Builds a detail list with no app, suited to label (2) and developer (3) lists that only need
     * labelName.
     */
    public static FragmentChildAppList newInstance(int type , String labelName) {
        FragmentChildAppList f = new FragmentChildAppList();
        Bundle args = new Bundle();
        args.putInt(KEY_FRAGMENT_TYPE, CHILD_FRAGMENT_TYPE_DETAIL);
        args.putInt(KEY_TAG_LIST_TYPE, type);
        args.putString(KEY_TAG_LABEL_NAME, labelName);
        args.putBoolean("isWash", false);
        f.setArguments(args);
        return f;
    }
	
	/**
	 * Builds a category list; categoryId and tagString are sent to getMobileCategoryDetail and can
	 * later be changed through refreshCategory.
	 */
	public static FragmentChildAppList newInstance(int type , long categoryId , String tagString , TabInfo tabInfo) {
		FragmentChildAppList f = new FragmentChildAppList();
		Bundle args = new Bundle();
		args.putInt(KEY_FRAGMENT_TYPE, CHILD_FRAGMENT_TYPE_CATEGORY);
		args.putBoolean("isWash", true);
		args.putInt(KEY_TAG_LIST_TYPE, type);
		args.putLong(KEY_TAG_SELECT_CATEGORYID, categoryId);
		args.putString(KEY_TAGSTRING, tagString);
        args.putSerializable("PARAME_TAB_INFO", tabInfo);
        f.setArguments(args);
        return f;
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mOrientation = mContext.getResources().getConfiguration().orientation;
		// Arguments win over saved state: the saved bundle is read only when the fragment was
		// created with no arguments.
		Bundle args = getArguments();
		if(args != null){
		    fragmentType = args.getInt(KEY_FRAGMENT_TYPE);
		    isWash = args.getBoolean("isWash");
		    sortType = args.getInt(KEY_SORT_TYPE);
		    mListType = args.getInt(KEY_TAG_LIST_TYPE);
		    mCateGoryId = args.getLong(KEY_TAG_SELECT_CATEGORYID);
		    mLabelName = args.getString(KEY_TAG_LABEL_NAME);
		    mTagString = args.getString(KEY_TAGSTRING);
		    mAppInfo = (MobileAppInfo)args.getSerializable(KEY_APPINFO);
		    mTabInfo = (TabInfo)args.getSerializable("PARAME_TAB_INFO");
		}else if (savedInstanceState != null){
		    fragmentType = savedInstanceState.getInt(KEY_FRAGMENT_TYPE);
            isWash = savedInstanceState.getBoolean("isWash");
            sortType = savedInstanceState.getInt(KEY_SORT_TYPE);
            mListType = savedInstanceState.getInt(KEY_TAG_LIST_TYPE);
            mCateGoryId = savedInstanceState.getLong(KEY_TAG_SELECT_CATEGORYID);
            mLabelName = savedInstanceState.getString(KEY_TAG_LABEL_NAME);
            mTagString = savedInstanceState.getString(KEY_TAGSTRING);
            mAppInfo = (MobileAppInfo)savedInstanceState.getSerializable(KEY_APPINFO);
            mTabInfo = (TabInfo)savedInstanceState.getSerializable("PARAME_TAB_INFO");
        }
		
		// Example: a ranking fragment made with type 3 matches SORT_TYPE_0 and gets parentType
		// "10"; a sortType matching no constant leaves parentType null.
		if(fragmentType == CHILD_FRAGMENT_TYPE_RANKING){
			HiLog.d(TAG,"fragment type : 排行榜");
			if(sortType == SORT_TYPE_0){
				parentType = "10";
			}else if(sortType == SORT_TYPE_1){
				parentType = "7";
			}else if(sortType == SORT_TYPE_2){
				parentType = "8";
			}else if(sortType == SORT_TYPE_3){
				parentType = "9";
			}else if(sortType == SORT_TYPE_4){
				parentType = "28";
			}else if(sortType == SORT_TYPE_5){
				parentType = "29";
			}else if(sortType == SORT_TYPE_6){
				parentType = "30";
			}else if(sortType == SORT_TYPE_7){
				parentType = "31";
			}
		}else if(fragmentType == CHILD_FRAGMENT_TYPE_DETAIL){
			HiLog.d(TAG,"fragment type : 开发者，标签");
			if(mListType == 2){
				parentType = "11";
			}else if(mListType == 3){
				parentType = "13";
			}else if (mListType == 5) {
			    parentType = "21";
            }else if (mListType == 6) {
                parentType = "53";
            }else if (mListType == 7) {
                parentType = "54";
            }
		}else if(fragmentType == CHILD_FRAGMENT_TYPE_CATEGORY){
			HiLog.d(TAG,"fragment type : 应用分类，游戏分类");
			parentType = "4";
		}
		
		// The listener supplies each row's download parent message as the no-index prefix plus the
		// row position, and the tab info read at call time, so it sees later changes to mTabInfo.
		if(mAdapter == null){
            mAdapter = new AppListItemAdapter(mContext, parentType, new AppItemHolder.GetParentMsgListener() {

                @Override
                public String getParentMsg(MobileAppInfo mobileAppInfo, int position) {
                    return getDownloadParentMsgNoIndex(mobileAppInfo) + position;
                }

                @Override
                public TabInfo getTabInfo() {
                    return mTabInfo;
                }
            }, true);
            mAdapter.setFragmentType(fragmentType);
            mAdapter.setSortType(sortType);
		}
		// Row numbering is turned on for rankings only.
		mAdapter.showSortNumber(fragmentType == CHILD_FRAGMENT_TYPE_RANKING);
	}
	
	/**
	 * Stores the values read by the saved-state branch of onCreate under the same keys.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_FRAGMENT_TYPE, fragmentType);
        outState.putInt(KEY_SORT_TYPE, sortType);
        outState.putInt(KEY_TAG_LIST_TYPE, mListType);
        outState.putLong(KEY_TAG_SELECT_CATEGORYID, mCateGoryId);
        outState.putString(KEY_TAG_LABEL_NAME, mLabelName);
        outState.putString(KEY_TAGSTRING, mTagString);
        outState.putSerializable(KEY_APPINFO, mAppInfo);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		// Two layouts exist, one for colour screens and one for ink screens; both must provide the
		// ids looked up below.
		if (ResourceManager.getInstance().isNotInkScreen()) {
            v = inflater.inflate(R.layout.fragment_loadmore_sort_list_color, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_loadmore_sort_list, container, false);
        }
		
		frameLayoutWiFi = v.findViewById(R.id.wifi_set_view);
		frameLayoutWiFi.setVisibility(View.VISIBLE);
        noData = ((TextView) v.findViewById(R.id.tv_no_data));
        ResourceManager.getInstance().setCommonNoDataTextViewColor(noData);
        mLoadMoreListView = (LoadMoreListView) v.findViewById(R.id.refresh_listview);

		// Colour screens inside a LevelBaseActivity get zero list padding; onActivityCreated sets
		// the padding again afterwards.
		if(getActivity() != null && getActivity() instanceof LevelBaseActivity) {
			if (ResourceManager.getInstance().isNotInkScreen()) {
                mLoadMoreListView.setPadding(0, 0, 0, 0);
            }
		}

        mLoadingMageger = new LoadingManager(mContext, v);
        mLoadingMageger.setOnReloadListener(this);

        mAdapter.setmLoadMoreListView(mLoadMoreListView);

        // Tapping the no-data text runs onRefresh directly, without the network check that
        // onReload does.
        v.findViewById(R.id.tv_no_data).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reloadData(v);
            }

        });

        // Detail and category lists put the network tip at the top; a ranking in the ink A7 style
        // moves it down by demen_104, and other rankings keep the layout's margin.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)frameLayoutWiFi.getLayoutParams();
        if (fragmentType == CHILD_FRAGMENT_TYPE_DETAIL || fragmentType == CHILD_FRAGMENT_TYPE_CATEGORY) {
            params.topMargin = 0;
        }else if (ResourceManager.getInstance().isInkA7Style()) {
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.demen_104);
        }
        frameLayoutWiFi.setLayoutParams(params);
        // Distance the network tip slides up when the header hides; see
        // showTitleHeaderSortListInterface.
        mSensityY = getResources().getDimensionPixelSize(R.dimen.demen_40);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        frameLayoutWiFi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	UtilTools.gotoWifiSettings(mContext);
            }

        });
        
        // Pauses image loading while the list scrolls or flings.
        mLoadMoreListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        if(mFragmentSortListInterface!=null){
            // A list view holds one scroll listener, so when a scroll interface is set this
            // header-tracking listener takes the place of the image pause listener set just above.
            mLoadMoreListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    // With no child rows there is no offset to measure.
                    View firstVisibleItemView = view.getChildAt(0);
                    if (firstVisibleItemView == null)
                        return;
                    // Heights are stored only for rows that reach the top; rows never seen there
                    // count as 0 in the sum below.
                    heights.put(firstVisibleItem, firstVisibleItemView.getHeight());
                    int scrollY = 0;
                    // Example: rows 0 and 1 stored at 100 px, first visible row 2 with top -30 and
                    // padding 54 gives 100 + 100 + 30 + 54 = 284.
                    for (int i = 0; i < firstVisibleItem; i++)
                    {
                        scrollY += heights.get(i, 0);
                    }
                    scrollY -= firstVisibleItemView.getTop();
                    scrollY += view.getPaddingTop();
                    // The second argument is the change since the previous call, positive when the
                    // content moves up.
                    autoShowAndHideHeader(scrollY, scrollY - mLastScrollY);
                    mLastScrollY = scrollY;
                    HiLog.d(TAG,"onScroll heights:"+heights.size()+" firstVisibleItem:"+firstVisibleItem);
                }
            });
        }

		// Colour screens in MainPageActivity get demen_54 top padding; any other activity gets
		// none.
		if( getActivity() != null && getActivity() instanceof MainPageActivity) {
			if (ResourceManager.getInstance().isNotInkScreen()) {
                mLoadMoreListView.setPadding(0, mContext.getResources().getDimensionPixelOffset(R.dimen.demen_54), 0, 0);
            }
		} else {
            mLoadMoreListView.setPadding(0, 0, 0, 0);
        }
        mLoadMoreListView.setOnLoadListener(this);
        // Lets the list call onLoadMore by itself when it reaches the end.
        mLoadMoreListView.setAutoLoadMore(true);
        mLoadMoreListView.setAdapter(mAdapter);

        // First load: fetches page 0 if the network is up, otherwise shows the reload and network
        // tip views.
        onReload();
        
        // Threshold of accumulated scroll before the header toggles; it is 0 until this line runs.
        mMiniY = getResources().getDimensionPixelSize(R.dimen.demen_25);
    }
	
	@Override
	public void onStart() {
		super.onStart();
		// Receivers are registered here and unregistered in onStop, so they are active only while
		// the fragment is started.
		registerReceiver();
		registerInstallReceiver();
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // Redraws rows and the ranking header on each resume, since install states can change
        // while the fragment is in the background.
        if(mAdapter != null) {
            if(fragmentType == CHILD_FRAGMENT_TYPE_RANKING) {
                headViewRankRefresh();
            }
        	mAdapter.notifyDataSetChanged();
        }
        UtilTools.showTipViewByNet(mContext, frameLayoutWiFi );
        HiLog.d("FragmentChildAppList onResume()");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// On becoming visible again the rows are redrawn and the network state decides between
		// reloadNet and notHaveNet.
		if(!hidden){//不隐藏时
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 更新列表
        			mAdapter.notifyDataSetChanged();
                }
            });
			
			if(UtilTools.isNetWorkAvailable(mContext)){
				reloadNet();
			}else{
				notHaveNet();
			}
			HiLog.d("FragmentChildAppList onHiddenChanged()"+hidden+","+this);
		}
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the registrations in onStart; unregistering a receiver that was never
		// registered throws.
		unregisterReceiver();
		unregisterInstallReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Detaches the adapter from the list before the fragment goes away.
		mLoadMoreListView.setAdapter(null);
		super.onDestroy();
	}

	private String getParentMsg(int position){
		if(fragmentType == CHILD_FRAGMENT_TYPE_RANKING){
			return "" + position;
		}else if(fragmentType == CHILD_FRAGMENT_TYPE_DETAIL){
			return mLabelName;
		}else if(fragmentType == CHILD_FRAGMENT_TYPE_CATEGORY){
			return "" + mCateGoryId + "," + position;
		}
		return "" + position;
	}

	/**
	 * Prefix for a row's download message. Example at position 3: ranking gives "3", category id
	 * 12 gives "12,3", a detail list of type 5 to 7 gives the app's package name then ",3", and
	 * other detail lists give the label then ",3".
	 */
	private String getDownloadParentMsgNoIndex(MobileAppInfo mobileAppInfo){
	    if(fragmentType == CHILD_FRAGMENT_TYPE_RANKING){
			return "";
		}else if(fragmentType == CHILD_FRAGMENT_TYPE_DETAIL){
		    if(mListType == 5 || mListType == 6 || mListType == 7){
		        return mobileAppInfo.getPackageName() + ",";//应用包名
		    }
			return mLabelName + ",";
		}else if(fragmentType == CHILD_FRAGMENT_TYPE_CATEGORY){
			return mCateGoryId + ",";
		}
		return "";
	}
	
	@Override
	public void reloadNet() {
		if(mLoadingMageger != null) {
            // When no failure view is shown and either no network prompt is up or the list already
            // has rows, hiding the tip is enough; otherwise, for example after a failed first
            // load, the data is fetched again.
            if (!mLoadingMageger.isFaildShowing() && (!mLoadingMageger.isWifiSetShowing() || mAdapter.getCount() != 0)) {

                mLoadingMageger.hiddenWifiSet();
                frameLayoutWiFi.setVisibility(View.GONE);
            } else {
                onReload();
            }
        }
	}
	
	@Override
	public void notHaveNet() {
		// Shows the network prompt in the loading manager and the tip bar; rows already loaded
		// stay.
		if(mLoadingMageger != null) {
            mLoadingMageger.showWifiSet();
            frameLayoutWiFi.setVisibility(View.VISIBLE);
        }
	}
	
	public void refreshCategory(long categoryId, String tagString) {
		// Skips the update when the fragment is not attached to an activity.
		if(!isAdded())
			return;
		mCateGoryId = categoryId;
		mTagString = tagString;
		// Detaches and re-attaches the same adapter on the list before loading page 0 for the new
		// category and tags.
		mLoadMoreListView.setAdapter(null);
		mLoadMoreListView.setAdapter(mAdapter);
		onReload();
	}

	/**
	 * Handles every page reply; loadPage tells whether the reply is for the first page (0) or a
	 * later one.
	 */
	private final DataRetrieveListener mMobileMoreListener = new DataRetrieveListener() {

		@Override
		public void dataRetrieved(int dataType, Object result) {
			// Replies can arrive after the fragment has left its activity, when its views must not
			// be touched.
			if(!isAdded())
				return;
			
			MobileAppListReply reply = (MobileAppListReply)result;
			// A null reply, an error, or an empty page counts as no data.
			if(reply == null || reply.getErrorData() != null || reply.getMobileAppInfos().size() == 0){
				// An empty first page hides the list, shows the no-data text, clears the adapter
				// and stops further loading.
				if(loadPage == 0) {
					mLoadMoreListView.setCanLoadMore(false);
					mLoadMoreListView.onLoadMoreComplete();
					mobileAppInfos.clear();
					mLoadMoreListView.setVisibility(View.GONE);
					noData.setVisibility(View.VISIBLE);
					mLoadingMageger.hiddenLoading();
					mAdapter.setMobileAppInfos(mobileAppInfos,"");
				}
				// An empty later page keeps the rows already shown and only reports the failure to
				// the load-more footer.
				if(loadPage > 0) {
			        noData.setVisibility(View.GONE);
					mLoadMoreListView.setVisibility(View.VISIBLE);
					mLoadMoreListView.onLoadMoreFaild();
				}
			} else {
			    noData.setVisibility(View.GONE);
				mLoadMoreListView.setVisibility(View.VISIBLE);
				// mobileAppInfos holds only the latest page; earlier pages are kept by the
				// adapter.
				mobileAppInfos.clear();
				mobileAppInfos.addAll(reply.getMobileAppInfos());
				// Converts the string fields of each app in the list before it reaches the
				// adapter.
				UtilTools.stringCovertMobileInfoList(mobileAppInfos);
				if(loadPage == 0) {
					if(mobileAppInfos.size( )== 0) {
						if(mLoadingMageger.isShowing())
							mLoadingMageger.showOtherButton();
					} else {
						mAdapter.setMobileAppInfos(mobileAppInfos,"");
						mLoadingMageger.hiddenLoading();
					}
				} else {
					// Later pages are appended rather than replacing the rows.
					mAdapter.addMobileAppInfos(mobileAppInfos, "");
				}
				// currentPage advances only on a successful reply, so a failed page is requested
				// again at the same offset next time.
				currentPage = loadPage;
                // Example: after page 2, (2 + 1) * 15 = 45 items are loaded, so more pages are
                // allowed only while the server total is above 45.
                mLoadMoreListView.setCanLoadMore((currentPage +1) * 15 < reply.getTotalNum());
				mLoadingMageger.hiddenWifiSet();
				frameLayoutWiFi.setVisibility(View.GONE);
				mLoadMoreListView.onLoadMoreComplete();
			}
		}
	};

	private final List<MobileAppInfo> mobileAppInfos = new ArrayList<MobileAppInfo>();
	
	@Override
	public void onLoadMore() {
		// Requests the page after the last applied one; the reply handler sets currentPage from
		// loadPage.
		loadPage = currentPage +1;
		if(fragmentType == CHILD_FRAGMENT_TYPE_RANKING)
			AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobileRankList(sortType, 15 * loadPage, 15, mMobileMoreListener);
		else if (fragmentType == CHILD_FRAGMENT_TYPE_DETAIL) {
			if(mListType == 2) {
                AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobileAppListByLabel(mLabelName, 15 * loadPage, 15,
                        mMobileMoreListener);
            } else if(mListType == 3) {
                AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobileAppListByDeveloper(mLabelName, 15 * loadPage, 15,
                        mMobileMoreListener);
            }else if(mListType == 5){
                // Recommendation lists do not page: types 5, 6 and 7 pass 2, 0 and 1 with the
                // app's id and package, and the same call is made whatever loadPage is.
                AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getRecommendApps(2, mAppInfo.getId(), mAppInfo.getPackageName(), 2, mMobileMoreListener);
            }else if(mListType == 6){
                AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getRecommendApps(0, mAppInfo.getId(), mAppInfo.getPackageName(), 0, mMobileMoreListener);
            }else if(mListType == 7){
                AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getRecommendApps(1, mAppInfo.getId(), mAppInfo.getPackageName(), 1, mMobileMoreListener);
            }
        }else if(fragmentType == CHILD_FRAGMENT_TYPE_CATEGORY){
			if(mListType == 1){
                AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobileCategoryDetail(mCateGoryId, 15 * loadPage, 15,mTagString,
                        mMobileMoreListener);
            }else if(mListType == 4){
                AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobileCategoryDetail(mCateGoryId, 15 * loadPage, 15,mTagString,
                        mMobileMoreListener);
            }
		}
	}

	private MobileAppInfo mAppInfo;

	private void onRefresh() {
		if(mLoadingMageger != null) {
            noData.setVisibility(View.GONE);
            mLoadingMageger.hiddenWifiSet();
            frameLayoutWiFi.setVisibility(View.GONE);
        }
	    // Resets paging so that the reply replaces the rows instead of appending.
	    loadPage = 0;
	    
	    if(fragmentType == CHILD_FRAGMENT_TYPE_RANKING)
			AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobileRankList(sortType, 0, 15, mMobileMoreListener);
		else if (fragmentType == CHILD_FRAGMENT_TYPE_DETAIL) {
			if(mListType == 2) {
                AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobileAppListByLabel(mLabelName, 0, 15, mMobileMoreListener);
                BusinessLogReport.reportAppListView(null ,"19", "", "11", String
                        .valueOf(mLabelName));
            } else if(mListType == 3) {
                AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobileAppListByDeveloper(mLabelName, 0, 15, mMobileMoreListener);
                BusinessLogReport.reportAppListView(null ,"19", "", "13", String
                        .valueOf(mLabelName));
            }else if(mListType == 5){
                AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getRecommendApps(2, mAppInfo.getId(), mAppInfo.getPackageName(), 2, mMobileMoreListener);
            }else if(mListType == 6){
                AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getRecommendApps(0, mAppInfo.getId(), mAppInfo.getPackageName(), 0, mMobileMoreListener);
            }else if(mListType == 7){
                AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getRecommendApps(1, mAppInfo.getId(), mAppInfo.getPackageName(), 1, mMobileMoreListener);
            }
        }else if(fragmentType == CHILD_FRAGMENT_TYPE_CATEGORY){
            if(mListType == 1){
                AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobileCategoryDetail(mCateGoryId, 0, 15,mTagString,
                        mMobileMoreListener);
            }else if(mListType == 4){
                AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobileCategoryDetail(mCateGoryId, 0, 15,mTagString,
                        mMobileMoreListener);
            }
            // Each category load sends a view report with the current tab info.
            BusinessLogReport.reportAppListView(mTabInfo ,"", "", "4", String
                    .valueOf(mCateGoryId));
            // Clearing the tab info means later reports and the adapter's getTabInfo callback see
            // null.
            mTabInfo = null;
        }
	}

	@Override
	public void onReload() {
		// Without network no request is made; the reload button and network tip are shown until
		// onReload runs again.
		if(UtilTools.isNetWorkAvailable(mContext)){
			onRefresh();
		} else if (mLoadingMageger != null){
			mLoadingMageger.showReload();
			mLoadingMageger.showWifiSet();
			frameLayoutWiFi.setVisibility(View.VISIBLE);
		}
	}
	
	private final BroadcastReceiver mScilentInstallReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {

            String action = intent.getAction();
            HiLog.d("CEXX ---> mScilentInstallReceiver ---> action : " + action);
            // A package install redraws the rows, and for rankings also the top-three header.
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                if (mAdapter != null) {
                    if(fragmentType == CHILD_FRAGMENT_TYPE_RANKING) {
                        headViewRankRefresh();
                    }
                	mAdapter.notifyDataSetChanged();
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {// remove
                // app
                boolean isUpdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                // A removal that is part of replacing a package is skipped here; the add broadcast
                // that follows it does the redraw.
                if (!isUpdate) {// 不是更新
                    if(mAdapter != null) {
                        if(fragmentType == CHILD_FRAGMENT_TYPE_RANKING) {
                            headViewRankRefresh();
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

    };

	private final BroadcastReceiver mInstallReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
        	
        	String action = intent.getAction();
        	HiLog.d("CEXX ---> mScilentInstallReceiver ---> action : " + action);
        	// Only the store's own install broadcast is handled; an installResult of 1 or 0
        	// redraws the rows, and for rankings the header too.
        	if("com.zalmevik.appstore.SCILENT_INSTALL".equals(action)){   
            	int result = intent.getExtras().getInt("installResult");
            	if(result == 1){//静默安装更新成功
            		if(mAdapter != null) {
                        if(fragmentType == CHILD_FRAGMENT_TYPE_RANKING) {
                            headViewRankRefresh();
                        }
                        mAdapter.notifyDataSetChanged();
                    }
            	} else if(result == 0) {//更新失败
            		if(mAdapter != null) {
                        if(fragmentType == CHILD_FRAGMENT_TYPE_RANKING) {
                            headViewRankRefresh();
                        }
                        mAdapter.notifyDataSetChanged();
                    }
            	} else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    if (mAdapter != null) {
                        if(fragmentType == CHILD_FRAGMENT_TYPE_RANKING) {
                            headViewRankRefresh();
                        }
                    	mAdapter.notifyDataSetChanged();
                    }
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {// remove
                    // app
                    boolean isUpdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                    if (!isUpdate) {// 不是更新
                        if (mAdapter != null) {
                            if(fragmentType == CHILD_FRAGMENT_TYPE_RANKING) {
                                headViewRankRefresh();
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

    };
    
    private void registerReceiver() {
        final IntentFilter filter = new IntentFilter();
        // Package added and removed broadcasts carry a package: data URI, and a filter without
        // this scheme does not match them.
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        getActivity().registerReceiver(mScilentInstallReceiver, filter);
    }

	private void unregisterReceiver() {
    	getActivity().unregisterReceiver(mScilentInstallReceiver);
    }

	private void registerInstallReceiver() {
        final IntentFilter filter = new IntentFilter();
        // Custom action sent with an installResult extra, read in mInstallReceiver.
        filter.addAction("com.zalmevik.appstore.SCILENT_INSTALL");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        getActivity().registerReceiver(mInstallReceiver, filter);
    }

	private void unregisterInstallReceiver() {
    	getActivity().unregisterReceiver(mInstallReceiver);
    }
	
    private void headViewRankRefresh(){
        // Redraws text and picture for header slots 0, 1 and 2 of the ranking header, if the
        // adapter has one.
        if(mAdapter.headViewRank != null) {
            mAdapter.headViewRank.refresh(0);
            mAdapter.headViewRank.refresh(1);
            mAdapter.headViewRank.refresh(2);
            mAdapter.headViewRank.refreshPritrue(0);
            mAdapter.headViewRank.refreshPritrue(1);
            mAdapter.headViewRank.refreshPritrue(2);
        }
    }
    
    private int mscrollY;
    private int mMiniY;
    int mSensityY;
    private void autoShowAndHideHeader(int scrollY, int dy) {
        // A change of direction restarts the sum from this delta; same-direction moves add up, so
        // small jitters never reach the threshold.
        if ((Math.signum(dy) * Math.signum(mscrollY))  < 0) { //如果y上次到这次和上一次不一致
            mscrollY = dy;
        } else {
            mscrollY += dy;
        }
        // Example: with mMiniY 25, deltas of 10, 10 and 10 reach 30 and hide the header; a
        // following -10 restarts the sum at -10.
        if (Math.abs(mscrollY) > mMiniY) {   //如果y滚动距离大于最小滚动距离  
           // A zero or negative sum means the content moved down, toward the list top, so the
           // header is shown.
           final boolean shouldShow = mscrollY <= 0;
           HiLog.d("hxyyzx", "Top.shouldShow=" + shouldShow + " mscrollY:" + mscrollY + " mMiniY:" + mMiniY);
           // Header toggling is limited to MainPageActivity.
           if( getActivity() != null && getActivity() instanceof MainPageActivity) {  //  如果是当前activity是MainPageActivity
               showTitleHeaderSortListInterface(shouldShow);
           }
           // The sum restarts after each toggle, so the next toggle needs another mMiniY of
           // scroll.
           mscrollY = 0;   //滚动距离置0  
        }
    }
    
    private boolean mParentVisible;

    /**
     * Besides storing the flag, shows the network tip when the network is down and hides it when
     * up, changing it only when its state differs.
     */
    public void setParentFragmentVisible(boolean isVisible) {
        mParentVisible = isVisible;
        
        if (UtilTools.isNetWorkAvailable(mContext)) {
            if (frameLayoutWiFi != null && frameLayoutWiFi.getVisibility() == View.VISIBLE){
                frameLayoutWiFi.setVisibility(View.GONE);
                mLoadingMageger.hiddenWifiSet();
            }
        } else {
            if (frameLayoutWiFi != null && frameLayoutWiFi.getVisibility() != View.VISIBLE){
                frameLayoutWiFi.setVisibility(View.VISIBLE);
                mLoadingMageger.showWifiSet();
            }
        }
    }
    private boolean mIsVisible;
    public void setVisible(boolean isVisible) {
        mIsVisible = isVisible;
    }

    public void showTitleHeaderSortListInterface(boolean isShow) {

        Log.i(TAG,"showTitleHeaderSortListInterface " + isShow);
        Log.i(TAG,"show head "+mIsVisible+","+mParentVisible);
        // The parent moves its header; the tip bar below is moved here so it follows.
        if(mFragmentSortListInterface != null){
            mFragmentSortListInterface.autoShowOrHideHeader(isShow);
        }
        
        // the wifi tip view slides in and out together with the header
        if (frameLayoutWiFi != null){
            if (isShow) {
                ViewCompat.animate(frameLayoutWiFi).translationY(0).setDuration(100)
                .setInterpolator(new DecelerateInterpolator()).withLayer().start();  
            } else {
                // Moves the tip up by mSensityY in 100 ms; translationY 0 brings it back.
                ViewCompat.animate(frameLayoutWiFi).translationY(-mSensityY).setDuration(100)
                .setInterpolator(new DecelerateInterpolator()).withLayer().start();  
            }
        }
    }
    
    private void reloadData(View v){
        // The clicked view is not used; it always fetches page 0 again.
        onRefresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mContext and frameLayoutWiFi are set only in onCreate and onCreateView, and this method
        // can run before either.
        UtilTools.showTipViewByNet(mContext, frameLayoutWiFi );
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the adapter only when the orientation really changed; mOrientation is updated
        // below in every case.
        if (mAdapter != null && mOrientation != newConfig.orientation) {
            List<MobileAppInfo> appInfoList = mAdapter.getAppInfoList();
            mAdapter.getTagsAppInfoList();
            mAdapter.getAdBannerList();
            String serviceProvider = mAdapter.getServiceProvider();
            // Removes the old adapter's ranking header from the list before the new adapter
            // replaces it.
            if (mAdapter.getHeadViewRank() != null) {
                mLoadMoreListView.removeHeaderView(mAdapter.getHeadViewRank());
            }

            // Same setup as onCreate and onCreateView: listener, fragment type, sort type,
            // numbering and list reference.
            mAdapter = new AppListItemAdapter(mContext, parentType, new AppItemHolder.GetParentMsgListener() {

                @Override
                public String getParentMsg(MobileAppInfo mobileAppInfo, int position) {
                    return getDownloadParentMsgNoIndex(mobileAppInfo) + position;
                }

                @Override
                public TabInfo getTabInfo() {
                    return mTabInfo;
                }
            }, true);
            mAdapter.setFragmentType(fragmentType);
            mAdapter.setSortType(sortType);
            mAdapter.showSortNumber(fragmentType == CHILD_FRAGMENT_TYPE_RANKING);
            mAdapter.setmLoadMoreListView(mLoadMoreListView);
            mLoadMoreListView.setAdapter(mAdapter);
            // Carries over the rows and service provider read from the old adapter.
            mAdapter.setMobileAppInfos(appInfoList, serviceProvider);

            mAdapter.notifyDataSetChanged();
        }

        // Records the new orientation so the next call compares against it.
        mOrientation = newConfig.orientation;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // Returns false for every touch event.
        return false;
    }

    @Override
    public void setVisiable(boolean visiable) {
    }
}
