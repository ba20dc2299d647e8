/*
 * Shows one topic's app list, fetched 15 at a time, under a header with the topic's title, picture
 * and description. The launch extras, or saved state when there are none, supply the topic id and
 * log values, and onCreate ends with onReload to fetch page 0. The shared retrieve listener
 * replaces the list for page 0 and appends for later pages. While the page is started, three
 * receivers react to network changes, package installs or removals, and the silent-install
 * broadcast, by reloading or redrawing rows.
 */
package com.zalmevik.hiphone.base.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.TabInfo;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.cde.store.util.CDEConst;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.adapter.AppItemHolder;
import com.zalmevik.hiphone.base.adapter.AppListItemAdapter;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.LoadingManager;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.FrameLayoutBottomLine;
import com.zalmevik.hiphone.base.view.LoadMoreListView;
import com.zalmevik.hiphone.base.view.TitleView;
import com.zalmevik.hitv.logging.HiLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.Serializable;
import java.util.List;

public class TopicDetailActivity extends Base2ndLevelActivity implements
		View.OnClickListener, LoadMoreListView.OnLoadMoreListener, LoadingManager.ReloadListener {

	private LoadMoreListView mRefreshListView;

	private Activity mContext;

	private LayoutInflater mInflater;

	private AppListItemAdapter mAdapter;

	/**
	 * Last page that loaded successfully, zero-based. It changes only in the success branch of the
	 * retrieve listener, so a failed load-more asks for the same page again.
	 */
	private int currentPage = 0;

	/**
	 * Page of the newest request. The retrieve listener reads it to choose between replacing the
	 * list (0) and appending to it (above 0).
	 */
	private int loadPage = 0;

	private NetStatusReveiver netStatusReveiver;

	private LoadingManager mLoadingManager;

	private TextView mActionBarTitle;

	/**
	 * 专题详情ID。即分类ID。
	 */
	private long mReceiveIdForThird = -1;

	/**
	 * Default log parent. It must match the "12" check in onCreate, which then takes parentMsg
	 * from the THIRDPARTNER_PACKAGENAME extra.
	 */
	private String parentType = "12";

	private String parentMsg = "";

	private TabInfo mTabInfo;

	/**
	 * 专题列表的parentType是固定值=5.
	 */
	private final String listParentType = "5";

	/**
	 * 是否是门户进入
	 */
	private boolean mIsInside = true;

	/**
	 * Puts the same bundle keys that onCreate reads. The activity is started with
	 * FLAG_ACTIVITY_NEW_TASK so a context that is not an activity can launch it. No ISINSIDE extra
	 * is set, so mIsInside keeps its default of true.
	 */
	public static void newIntent(Context context, long id, String parentType,
						  String parentMsg, TabInfo tabInfo) {
		Bundle bundle = new Bundle();
		bundle.putLong("categoryId", id);
		bundle.putString("log_parent", parentType);
		bundle.putString("log_parent_msg", parentMsg);
		bundle.putSerializable("PARAME_TAB_INFO", tabInfo);
		Intent intent = new Intent();
		intent.setClass(context, TopicDetailActivity.class);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		// Intent extras take precedence: savedInstanceState is read only when the intent carries
		// no extras at all.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mReceiveIdForThird = bundle.getLong("categoryId", -1);
			parentType = bundle.getString("log_parent", "12");
			parentMsg = bundle.getString("log_parent_msg", "");
			if ("12".equals(parentType)) {
				parentMsg = bundle.getString("THIRDPARTNER_PACKAGENAME", "");
			}
			mIsInside = bundle.getBoolean(CDEConst.THIRD_ENTRY_KEY_ISINSIDE, true);
			Serializable serializable = bundle.getSerializable("PARAME_TAB_INFO");
			if (serializable != null) {
				mTabInfo = (TabInfo) serializable;
			}
		} else if (savedInstanceState != null) {
			mReceiveIdForThird = savedInstanceState.getLong("categoryId");
			parentType = savedInstanceState.getString("log_parent");
			parentMsg = savedInstanceState.getString("log_parent_msg");
			mIsInside = savedInstanceState.getBoolean("ISINSIDE", true);
			Serializable serializable = savedInstanceState.getSerializable("PARAME_TAB_INFO");
			if (serializable != null) {
				mTabInfo = (TabInfo) serializable;
			}
		}
		// The layout chosen here decides which title view exists. The retrieve listener repeats
		// the same check to pick mCollapsingToolbarLayout or mActionBarTitle.
		if (ResourceManager.getInstance().isNotInkScreen()) {
			setContentView(R.layout.activity_topic_color);
			mTitleView = (TitleView) findViewById(R.id.top_bar_layout);
			mTitleView.setVisibility(View.GONE);
			mColorBackIv = (ImageView) findViewById(R.id.iv_color_back);
			mColorBackIv.setOnClickListener(this);
			mCollapsingToolbarLayout = (CollapsingToolbarLayout)findViewById(R.id.coll_toolbar_layout);
			mRigntSearch = (AppCompatImageView) findViewById(R.id.search_right_img);
			mRigntSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(mContext,AppSearchActivity.class));
				}
			});
		} else {
			setContentView(R.layout.activity_topic);
			mActionBarTitle = (TextView) findViewById(R.id.tv_title);
		}
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The listener builds each row's parent message as "topicId,position", e.g. topic 42 and
		// row 3 give "42,3".
		mAdapter = new AppListItemAdapter(mContext, "5", new AppItemHolder.GetParentMsgListener() {

			@Override
			public String getParentMsg(MobileAppInfo appInfo, int pos) {
				return (mReceiveIdForThird + "," + pos);
			}

			@Override
			public TabInfo getTabInfo() {
				return null;
			}

		}, true);
		mLoadingManager = new LoadingManager(this, getWindow());
		mLoadingManager.setOnReloadListener(this);
		headerView = mInflater.inflate(R.layout.item_recommend_topic_detail,null);
		headerContest = (TextView) headerView.findViewById(R.id.recommend_topic_content);
		headerPic = (ImageView) headerView.findViewById(R.id.recommend_topic_pic);
		findViewById(R.id.actionbar_left).setOnClickListener(this);
          flSearch = (FrameLayoutBottomLine) findViewById(R.id.app_detail_top_bar_btn_search);
		flSearch.setVisibility(View.VISIBLE);
		flSearch.setOnClickListener(this);
		mRefreshListView = (LoadMoreListView) findViewById(R.id.refresh_listview);
		noData = (TextView) findViewById(R.id.tv_no_data);
		ResourceManager.getInstance().setCommonNoDataTextViewColor(noData);
		// PauseOnScrollListener stops image loading while the list is scrolled or flung and
		// resumes it when scrolling stops.
		mRefreshListView.setPadding(0, 0, 0, 0);
		mRefreshListView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));
		mRefreshListView.setOnLoadListener(this);
		mRefreshListView.setAutoLoadMore(true);
		// The header is added before setAdapter, which older ListView versions require. It stays
		// hidden until a first-page reply brings a picture URL.
		mRefreshListView.addHeaderView(headerView);
		headerView.setVisibility(View.GONE);
		mRefreshListView.setAdapter(mAdapter);
		onReload();
	}

	private void refreshAdapter() {
		if (mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}

	 public boolean onKeyDown(int keyCode, KeyEvent event) { 
	 // Runs the exit handling for the back key; the key is still passed to super afterwards.
	 if(keyCode == KeyEvent.KEYCODE_BACK){ 
	 finishTopicPage();
	 }
	 return super.onKeyDown(keyCode, event);
	 }

	/**
	 * If the ad-entry flag is set, only clears it; otherwise, when the page was not entered from
	 * inside, also calls UtilTools.exit.
	 */
	private void finishTopicPage() {
		AppExitManager.getInstance().finishActivity(this);
		if (HiAppBaseStore.isClickAdEnter){
			HiAppBaseStore.isClickAdEnter = false;
		} else if (!mIsInside) {
			UtilTools.exit(TopicDetailActivity.this);
		}
	}

	protected void onResume() {
		super.onResume();
		HiAppBaseStore.getApplication().setActivity(this);
		// Redraws rows on return so that install state changed while the page was hidden shows up.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
			}
		});
	}

	private void registerInstallReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// Package broadcasts carry a package: data URI, so the filter must declare that scheme or
		// it will never match.
		intentFilter.addDataScheme("package");
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		appManagerReceiver = new AppManagerReciver();
		// Registered on the application context, so unregistering must use the application context
		// too.
		getApplicationContext().registerReceiver(appManagerReceiver,
				intentFilter);
	}

	private void unRegisterInstallReceiver() {
		if (appManagerReceiver != null)
			getApplicationContext().unregisterReceiver(appManagerReceiver);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Saves only the id and the two log values, under the same keys that the
		// savedInstanceState branch of onCreate reads.
		bundle.putLong("categoryId", mReceiveIdForThird);
		bundle.putString("log_parent", parentType);
		bundle.putString("log_parent_msg", parentMsg);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start registers fresh install and network receiver instances; onStop removes all
		// three receivers.
		registerInstallReceiver();
		registerNetReceiver();
		registerReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unRegisterInstallReceiver();
		unRegisterNetReceiver();
		unregisterReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Called when the network comes back: reloads after a failed load, or when the wifi prompt is
	 * up and the list is empty. Otherwise it only hides the prompt and keeps the rows already
	 * loaded.
	 */
	private void reloadNet() {
		if (mLoadingManager != null) {
			if (mLoadingManager.isFaildShowing())
				onReload();
			else if (mLoadingManager.isWifiSetShowing()) {
				if (mAdapter.getCount() == 0)
					onReload();
				else
					mLoadingManager.hiddenWifiSet();
			} else {
				mLoadingManager.hiddenWifiSet();
			}
		}
	}

	private void notHaveNet() {
		if (mLoadingManager != null)
			mLoadingManager.showWifiSet();
	}

	private void registerNetReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		netStatusReveiver = new NetStatusReveiver();
		this.registerReceiver(netStatusReveiver, intentFilter);
	}

	private void unRegisterNetReceiver() {
		if (netStatusReveiver != null)
			this.unregisterReceiver(netStatusReveiver);
	}

	TitleView mTitleView;
	private TextView noData;
	CollapsingToolbarLayout mCollapsingToolbarLayout;
	ImageView mColorBackIv,mRigntSearch;

	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_left) {
			finishTopicPage();
		} else if (v.getId() == R.id.app_detail_top_bar_btn_search) { // search
																		// page
			startActivity(new Intent(mContext, AppSearchActivity.class));

		} else if (v.getId() == R.id.iv_color_back) {
			// Unlike the action bar back button, this back button only finishes the activity,
			// without the ad-flag or exit handling.
			AppExitManager.getInstance().finishActivity(this);
		}
	}

	private TextView headerContest;
	private View headerView;
	private ImageView headerPic;
	private FrameLayout flSearch;
	private BroadcastReceiver appManagerReceiver;


	public void onLoadMore() {
		// Requests the next page after the last one that loaded, with an offset of loadPage times
		// 15. For example, currentPage 1 gives loadPage 2 and asks for rows 30 to 44.
		loadPage = currentPage + 1;
		AppStoreServiceHandler
				.getInstance(HiAppBaseStore.mApp)
				.getMobileTopicDetail(mReceiveIdForThird,
				                      loadPage * 15,
				                      15,
									  parentType,
									  parentMsg,
				                      mTopicDetailRetrieveListener);
	}

	/**
	 * Asks for the first 15 rows and sends a list-view log report on each first-page load.
	 */
	private void onRefresh() {
		loadPage = 0;
		AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobileTopicDetail(
				mReceiveIdForThird, 0, 15,
				parentType, parentMsg,
				mTopicDetailRetrieveListener);
		BusinessLogReport.reportAppListView(mTabInfo, parentType, parentMsg, listParentType,String.valueOf(mReceiveIdForThird)); // 上报日志
	}

	/**
	 * Entry point for the first load and for retries. Without a network it shows only the wifi
	 * prompt and sends no request.
	 */
	public void onReload() {
		if (noData != null) {
			noData.setVisibility(View.GONE);
		}
		if (UtilTools.isNetWorkAvailable(mContext)) {
			if (mLoadingManager != null) {
				mLoadingManager.showProgressBar();
				mLoadingManager.hiddenWifiSet();
			}
			onRefresh();
		} else {
			if (mLoadingManager != null)
				mLoadingManager.showWifiSet();
		}
	}

	private final DataRetrieveListener mTopicDetailRetrieveListener = new DataRetrieveListener() {
		@Override
		public void dataRetrieved(int errorCode, Object object) {
			MobileAppListReply result = (MobileAppListReply) object;

			// Success needs a non-null reply with no error data and a non-null app list; errorCode
			// is not read.
			if (result != null && result.getErrorData() == null
					&& result.getMobileAppInfos() != null) {
				noData.setVisibility(View.GONE);
				mRefreshListView.setVisibility(View.VISIBLE);
				List<MobileAppInfo> listData = result.getMobileAppInfos();
				UtilTools.stringCovertMobileInfoList(listData);
				if (loadPage == 0) {
					if(ResourceManager.getInstance().isNotInkScreen()){
						mCollapsingToolbarLayout.setTitle(UtilTools.stringCovert(result.getTitle()));
					}else{
						mActionBarTitle.setText(UtilTools.stringCovert(result
								.getTitle()));
					}
					if(TextUtils.isEmpty(result.getPicUrl())){
						headerView.setVisibility(View.GONE);
					}else{
						headerView.setVisibility(View.VISIBLE);
						ImageDownloadHandler.getInstance(mContext)
								.downloadTopicIcon(result.getPicUrl(), headerPic);
						String contens = UtilTools.stringCovert(result.getDesc());
						if(TextUtils.isEmpty(contens)){
							headerContest.setVisibility(View.GONE);
						}else{
							headerContest.setVisibility(View.VISIBLE);
							headerContest.setText(contens);
						}
					}
					// An empty first page leaves the adapter unchanged and, if the loader is still
					// shown, switches it to its other button.
					if (listData.size() == 0) {
						if (mLoadingManager.isShowing())
							mLoadingManager.showOtherButton();
					} else {
						mAdapter.setMobileAppInfos(listData, "");
						mLoadingManager.hiddenLoading();
					}
				} else {
					mAdapter.addMobileAppInfos(listData, "");
				}

				currentPage = loadPage;
				// More pages exist while the rows loaded so far are fewer than the total. With
				// currentPage 2 and a total of 40, 45 < 40 is false, so loading stops.
				mRefreshListView
						.setCanLoadMore(((currentPage + 1) * 15) < result
								.getTotalNum());
				mLoadingManager.hiddenWifiSet();
				mRefreshListView.onLoadMoreComplete();
			} else {
				// A failed later page marks only the footer as failed and keeps the rows already
				// shown. A failed first page hides the list and shows the no-data text.
				if (loadPage > 0)
					mRefreshListView.onLoadMoreFaild();
				if (loadPage == 0) {
					mLoadingManager.hiddenLoading();
					noData.setVisibility(View.VISIBLE);
					mRefreshListView.setVisibility(View.GONE);
				}
			}
		}
	};

	private final BroadcastReceiver mScilentInstallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			HiLog.d("CEXX ---> mScilentInstallReceiver ---> action : " + action);
			if ("com.zalmevik.appstore.SCILENT_INSTALL".equals(action)) {
				int result = intent.getExtras().getInt("installResult");
				// Install result 1 or 0 redraws the rows; any other value does nothing.
				if (result == 1) {
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				} else if (result == 0) {
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();

					}
				}
			}
		}
	};

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zalmevik.appstore.SCILENT_INSTALL");
		registerReceiver(mScilentInstallReceiver, intentFilter);
	}

    private void unregisterReceiver() {
		unregisterReceiver(mScilentInstallReceiver);
	}

	/**
	 * Takes a View so a layout click can call it; it simply starts onReload.
	 */
	public void reloadData(View view) {
		onReload();
	}

	/** * 接收网络连接变化广播 * */
	private class NetStatusReveiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any connectivity change is checked again against the current state rather than read
			// from the broadcast.
			if (UtilTools.isNetWorkAvailable(getApplicationContext())) {
				reloadNet();
			} else {
				notHaveNet();
			}
		}
	}

	private class AppManagerReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				refreshAdapter();
			} else {
				if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
					// A removal that is part of a replace is followed by an ADDED broadcast, so
					// the list is redrawn only for a real uninstall.
					boolean isReplacing = intent.getBooleanExtra(
							Intent.EXTRA_REPLACING, false);
					if (!isReplacing)
						refreshAdapter();
				}
			}
		}
	}
}
