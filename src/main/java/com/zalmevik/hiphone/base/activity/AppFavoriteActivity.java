/*
 * Shows the user's favorite apps as a paged list fetched 15 at a time from AppStoreServiceHandler,
 * with a no-data message linking to the main page when the list is empty. onResume calls onReload,
 * which checks the network and requests page 0; onLoadMore requests the page after the last one
 * applied, and both replies go into mTopicDetailRetrieveListener, which fills the adapter and
 * tracks currentPage. Three receivers are active between onStart and onStop: package
 * install/remove and a silent-install broadcast only redraw the adapter, while connectivity
 * changes reload or show the network-settings prompt through LoadingManager.
 */
package com.zalmevik.hiphone.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.TabInfo;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.adapter.AppItemHolder;
import com.zalmevik.hiphone.base.adapter.AppListItemAdapter;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.util.LoadingManager;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.LoadMoreListViewColor;
import com.zalmevik.hiphone.base.view.TitleView;
import com.zalmevik.hitv.logging.HiLog;

import java.util.List;

public class AppFavoriteActivity extends Base2ndLevelActivity implements View.OnClickListener, LoadMoreListViewColor.OnLoadMoreListener, LoadingManager.ReloadListener {
	private AppListItemAdapter mAdapter;
	private Context mContext;
	private RelativeLayout mNodataRl;
	private TextView mNodataTv;
	private LoadMoreListViewColor mRefreshListView;

	private MobileAppListReply appReply;
	private NetStatusReveiver netStatusReveiver;
	
	/**
	 * Last page whose reply was applied; it changes only on success, so a failed load-more retries
	 * the same page next time.
	 */
	private int currentPage=0;
	/**
	 * Page of the most recent request; the reply handler reads it to choose between replacing and
	 * appending, and load-more replies are dropped once it has moved on.
	 */
	private int loadPage=0;
	private LoadingManager mLoadingManager;
	private BroadcastReceiver appManagerReceiver;
	/**
	 * Passed to the adapter as this list's parent type.
	 */
	private final String listParentType = "24";

	TextView tvTitle;
	TitleView mTitleView;
	ImageView mColorBackIv;
	CollapsingToolbarLayout mCollapsingToolbarLayout;
	AppBarLayout mAppBarLayout;

	/**
	 * 将每一页集合的设置出来，一会加载完毕后设置给adapter
	 */
	private final DataRetrieveListener mTopicDetailRetrieveListener = new DataRetrieveListener() {
		
		@Override
		public void dataRetrieved(int requestID, Object data) {
			// Shared by first-page and load-more replies; loadPage, not requestID, tells which
			// kind of reply this is.
			MobileAppListReply reply=(MobileAppListReply)data;
			//请求异常就不show新的数据了
			if(reply.getErrorData() != null || reply.getMobileAppInfos() == null) {
				// On an error or a missing list: a visible loading screen switches to its reload
				// state, and a load-more request marks the footer as failed. A failed first-page
				// reply with no loading screen showing changes nothing.
				if(mLoadingManager.isShowing()) {
					mLoadingManager.showReload();
				} else if(loadPage > 0) {
					mRefreshListView.onLoadMoreFaild();
				}
			} else {
				// Page 0 replaces the whole adapter contents and is kept in appReply.
				if(loadPage==0) {
					appReply = reply;
					List<MobileAppInfo> mobileAppInfos = appReply.getMobileAppInfos();
					// An empty first page shows the no-data text instead of list rows, and the
					// loading manager's extra button is hidden with its listener cleared.
					if(mobileAppInfos != null && mobileAppInfos.size() == 0) {
						TextView button = mLoadingManager.showOtherButton();
						button.setOnClickListener(null);

						button.setVisibility(View.GONE);
						String add = getResources().getString(R.string.favorite_notic);
						SpannableString spannableString = new SpannableString(add);
						// The link is black on the ink device and green otherwise, and never
						// underlined.
						ClickableSpan clickableSpan = new ClickableSpan() {
							@Override
							public void updateDrawState(TextPaint ds) {
								if (HiAppBaseStore.isInk202N) {
									ds.setColor(getResources().getColor(R.color.black));
								} else {
									ds.setColor(getResources().getColor(R.color.hisense_green_pressed));
								}
								ds.setUnderlineText(false);
							}
							// Tapping the link opens MainPageActivity on its first page.
							public void onClick(View widget) {
								Intent intent = new Intent();
								intent.setClass(mContext, MainPageActivity.class);
								intent.putExtra(MainPageActivity.KEY_ACTION, MainPageActivity.FIRST_PAGE_ACTION);
								startActivity(intent);
							}
						};
						// The link runs from index 9 to the end of the favorite_notic string, so
						// that string needs at least 9 characters or setSpan throws.
						spannableString.setSpan(clickableSpan, 9, add.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						// On the ink device the link part is also bold, and on an ink colour
						// screen it is blue as well.
						if (HiAppBaseStore.isInk202N) {
							mNodataTv.setTextColor(getResources().getColor(R.color.black));
							StyleSpan styleSpan_BOLD = new StyleSpan(android.graphics.Typeface.BOLD);
							spannableString.setSpan(styleSpan_BOLD, 9, add.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

							if(ResourceManager.getInstance().isInkColorScreen()){
								int mBackgroundColor = mContext.getResources().getColor(R.color.elink_color_0000ff);
								spannableString.setSpan(new ForegroundColorSpan(mBackgroundColor), 9, add.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						}

						mNodataTv.setText(spannableString);
						// LinkMovementMethod is what makes the ClickableSpan react to taps.
						mNodataTv.setMovementMethod(LinkMovementMethod.getInstance());
						mNodataRl.setVisibility(View.VISIBLE);
					} else {
						mNodataRl.setVisibility(View.GONE);
						mLoadingManager.hiddenLoading();
						// Entries pass through UtilTools.stringCovertMobileInfoList before the
						// adapter gets them, here and on the append path.
						UtilTools.stringCovertMobileInfoList(mobileAppInfos);
					}
					mAdapter.setMobileAppInfos(mobileAppInfos,"");
				} else {
					// Later pages are appended after the rows already shown.
					mLoadingManager.hiddenLoading();
					UtilTools.stringCovertMobileInfoList(reply.getMobileAppInfos());
					mAdapter.addMobileAppInfos(reply.getMobileAppInfos(),"");
				}
				currentPage = loadPage;
				// More pages exist while the rows covered so far are fewer than the total: with 40
				// in total, after page 1 the check is 30 < 40 so loading continues; after page 2
				// it is 45 < 40 so it stops.
				mRefreshListView.setCanLoadMore((currentPage+1) * 15 < reply.getTotalNum());
				mLoadingManager.hiddenWifiSet();
				mRefreshListView.onLoadMoreComplete();
			}
		}
	};
	
	/**
	 * 由于安装应用而产生的广播刷新adapter的数据中的应用安装的状态
	 * 
	 * 
	 */
	private class AppManagerReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only redraws the current rows; no new request is made.
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				refreshAdapter();
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				// An app update sends a removal with EXTRA_REPLACING set and then an addition, so
				// only a real removal refreshes here and the update is handled by the added event.
				boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
				if (!replacing) {
					refreshAdapter();
				}
			}
		}
	}
	/**
	 * Gives every item holder of this list an empty parent message and no tab info.
	 */
	AppItemHolder.GetParentMsgListener msgListener = new AppItemHolder.GetParentMsgListener() {
		@Override
		public String getParentMsg(MobileAppInfo info, int position) {
			return "";
		}

		@Override
		public TabInfo getTabInfo() {
			return null;
		}
	};
	/**
	 * adapter刷新
	 */
	private void refreshAdapter() {
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		// The non-ink layout uses a collapsing toolbar with its own back arrow and hides the
		// shared TitleView; the ink layout uses a plain title TextView. In both, the title depends
		// on isStore().
		if(ResourceManager.getInstance().isNotInkScreen()){
			setContentView(R.layout.activity_favorite_color);
			mTitleView = (TitleView) this.findViewById(R.id.top_bar_layout);
			mTitleView.setVisibility(View.GONE);
			mColorBackIv = (ImageView) this.findViewById(R.id.iv_color_back);
			mColorBackIv.setOnClickListener(this);
			mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.coll_toolbar_layout);

			if (HiAppBaseStore.getApplication().isStore()) {
				mCollapsingToolbarLayout.setTitle(getResources().getString(R.string.app_favorite));
			} else {
				mCollapsingToolbarLayout.setTitle(getResources().getString(R.string.persional_game_collection));
			}
			//取得布局对象
			mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
		}else{
			setContentView(R.layout.activity_favorite);
			tvTitle = (TextView) this.findViewById(R.id.tv_title);
			if (HiAppBaseStore.getApplication().isStore()) {
				tvTitle.setText(getResources().getString(R.string.app_favorite));
			} else {
				tvTitle.setText(getResources().getString(R.string.persional_game_collection));
			}
		}

		mNodataRl = (RelativeLayout) findViewById(R.id.rl_nodata);
		mNodataTv = (TextView) findViewById(R.id.tv_no_data);
		ResourceManager.getInstance().setCommonNoDataTextViewColor(mNodataTv);

		mAdapter = new AppListItemAdapter(this, listParentType, msgListener,false);
		mLoadingManager = new LoadingManager(this, getWindow());
		// The loading manager's reload action calls back into onReload.
		mLoadingManager.setOnReloadListener(this);

		// actionbar_left and iv_color_back both go to onClick, which finishes the screen.
		findViewById(R.id.actionbar_left).setOnClickListener(this);
		mRefreshListView = (LoadMoreListViewColor) findViewById(R.id.refresh_listview);
		mRefreshListView.setPadding(0,0,0,0);
		mRefreshListView.setOnLoadListener(this);
		mRefreshListView.setAutoLoadMore(true);
		mRefreshListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this as the application's current activity, then reloads from page 0 on every
		// resume, so coming back to the screen drops the appended pages and fetches again.
		HiAppBaseStore.getApplication().setActivity(this);
		onReload();
	}

	/**
	 * 注册安装完应用后的广播
	 */
	private void registerInstallReceiver() {
		IntentFilter filter = new IntentFilter();
		// Package broadcasts carry a package: data URI, so without this scheme the filter would
		// match none of them.
		filter.addDataScheme("package");
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		appManagerReceiver = new AppManagerReciver();
		// Registered on the application context, so it has to be unregistered there as well, as
		// unRegisterInstallReceiver does.
		getApplicationContext().registerReceiver(appManagerReceiver, filter);
	}

	/**
	 * 解除注册
	 */
	private void unRegisterInstallReceiver() {
		if(appManagerReceiver != null) {
			getApplicationContext().unregisterReceiver(appManagerReceiver);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The receivers are registered here and removed in onStop, so they listen only while the
		// screen is visible; each onStart creates new install and network receiver objects.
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
	 * 网络重连
	 */
	private void reloadNet() {
		if(mLoadingManager != null) {
			// A full reload happens only when the failure view shows, or when the network prompt
			// covers an empty list; otherwise the rows already shown stay and only the prompt is
			// hidden.
			if(mLoadingManager.isFaildShowing() || (mLoadingManager.isWifiSetShowing() && mAdapter.getCount() == 0)) {
				onReload();
			} else {
				mLoadingManager.hiddenWifiSet();
			}
		}
	}
	
	/**
	 * 网络配置
	 */
	private void notHaveNet() {
		if(mLoadingManager != null) {
			mLoadingManager.showWifiSet();
		}
	}
	
	private class NetStatusReveiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on every connectivity change, including the sticky broadcast delivered as soon
			// as the receiver is registered.
			if(UtilTools.isNetWorkAvailable(getApplicationContext())) {
				reloadNet();
			} else {
				notHaveNet();
			}
		}
	}
	
	/**
	 * 注册广播
	 */
	private void registerNetReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		netStatusReveiver = new NetStatusReveiver();
		this.registerReceiver(netStatusReveiver, filter);
	}
	
	/**
	 * 解除注册广播
	 */
	private void unRegisterNetReceiver() {
		if(netStatusReveiver != null) {
			unregisterReceiver(netStatusReveiver);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.actionbar_left || id == R.id.iv_color_back) {
			AppExitManager.getInstance().finishActivity(this);
		}
	}

	@Override
	public void onLoadMore() {
		// The next page after the last applied one; the offset is page * 15, so page 2 asks for 15
		// rows starting at 30.
		loadPage=currentPage+1;
		// page is fixed in the closure, while loadPage can be changed by a later refresh or
		// load-more.
		final int page = loadPage;
		AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobileFavoriteApps(loadPage*15, 15, new DataRetrieveListener() {
			@Override
			public void dataRetrieved(int requestID, Object data) {
				// A reply for a page that is no longer the one requested is dropped.
				if(loadPage == page) {
					mTopicDetailRetrieveListener.dataRetrieved(requestID, data);
				}
			}
		});

	}
	
	private void onRefresh() {
		// Page 0 goes straight to the shared listener without the stale check, and resetting
		// loadPage makes any pending load-more reply be dropped.
		loadPage=0;
		AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobileFavoriteApps(loadPage*15, 15, mTopicDetailRetrieveListener);
	}

	public void reloadData(View view) {
		// Retries only through reloadNet, so unless a failure shows or the list is empty it just
		// hides the network prompt.
		reloadNet();
	}

	@Override
	public void onReload() {
		// Without a network no request is sent; the network-settings prompt is shown instead.
		if(UtilTools.isNetWorkAvailable(mContext)) {
			if(mLoadingManager != null) {
				mLoadingManager.showProgressBar();
				mLoadingManager.hiddenWifiSet();
			}
			onRefresh();
		} else {
			if(mLoadingManager != null) {
				mLoadingManager.showWifiSet();
			}
		}
	}

	private final BroadcastReceiver mScilentInstallReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			HiLog.d("CEXX ---> mScilentInstallReceiver ---> action : " + action);

			if("com.zalmevik.appstore.SCILENT_INSTALL".equals(action)) {
				// installResult values 1 and 0 both just redraw the rows, and any other value is
				// ignored; the intent must carry extras or getExtras() returns null here.
				int installResult = intent.getExtras().getInt("installResult");
				if(installResult == 1) {
					if(mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				} else if(installResult == 0) {
					if(mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};
	
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zalmevik.appstore.SCILENT_INSTALL");
		// Registered on the activity rather than the application context, and removed in onStop
		// through the no-argument unregisterReceiver().
		registerReceiver(mScilentInstallReceiver, filter);
	}
	
	private void unregisterReceiver() {
		unregisterReceiver(mScilentInstallReceiver);

	}

	/**
	 * Scroll plus exit-until-collapsed lets the header collapse as the list scrolls, while flags 0
	 * keep it fixed; only the non-ink layout has an AppBarLayout to change.
	 */
	private void setTitleCanScroll(boolean canScroll){
		if(ResourceManager.getInstance().isNotInkScreen()){
			View childView = mAppBarLayout.getChildAt(0);
			AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) childView.getLayoutParams();
			if (canScroll) {
				params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
			} else {
				params.setScrollFlags(0);
			}
			childView.setLayoutParams(params);
		}
	}

}
