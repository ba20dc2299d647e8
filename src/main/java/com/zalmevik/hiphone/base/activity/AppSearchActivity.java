/*
 * Runs the app-store search screen: typing in the edit box requests suggestions, and committing a
 * keyword runs a paged search into the results list. Hot words and a ranked hot-app list fill the
 * screen when there is nothing to show. A keyword is committed by the keyboard's search key, a
 * hot-word tap or a suggestion tap. mKeyWord holds the committed keyword and mConnectWord the text
 * typed for suggestions, and late replies that no longer match either are dropped. currentPage,
 * loadPage and contextData carry paging state between onRefresh, onLoadMore and the shared result
 * listener. Three broadcast receivers are registered in onCreate and unregistered in onDestroy;
 * they redraw rows after package or silent-install changes and toggle the no-network view.
 */
package com.zalmevik.hiphone.base.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.zalmevik.hiphone.base.util.LoadingManager;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.ClearEditText;
import com.zalmevik.hiphone.base.view.LoadMoreListView;
import com.zalmevik.hiphone.base.view.SearchHotContainerView;
import com.zalmevik.hitv.logging.HiLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;
import java.util.Timer;

/**
 * Acts as the load-more callback (onLoadMore), the loading manager's reload target (reloadData)
 * and the hot-word listener that MainPageActivity notifies through setHotWords.
 */
public class AppSearchActivity extends BaseActivity implements LoadMoreListView.OnLoadMoreListener,
		LoadingManager.ReloadListener, MainPageActivity.HotWordsListener {

	private static final String TAG = "AppSearchActivity";
	private Activity mContext;

	private AppListItemAdapter mAdapter;
	private ConnectListAdapter mConnectAdapter;
	private LoadingManager mLoadingManager;
	private LoadMoreListView mRefreshListView;
	/**
	 * currentPage is the last page that loaded successfully; loadPage is the page in flight, and
	 * the result listener copies it into currentPage only on success.
	 */
	private int currentPage = 0;
	private int loadPage = 0;
	private View hotAppView;// 推荐heads
	private LoadMoreListView hotAppGridView;// 推荐内容
	private View mSearchNoResultView;// 无搜索结果页
	private AppListItemAdapter hotAppAdapter;// 热门适配器
	private View mNoWifiView;
	private TextView mNoDataTv;

	/**
	 * The committed keyword; empty or null means no search. The text watcher and the suggestion
	 * listener compare against it so committed text does not trigger suggestions.
	 */
	private String mKeyWord = "";
	/**
	 * Hot word shown in the hint; requestSearch falls back to it when the box is empty.
	 */
	private String mCurrentHotHint = "";// 当前热词
	/**
	 * Text most recently typed for suggestions; replies made for any other word are discarded.
	 */
	private String mConnectWord = "";

	private NetStatusReveiver netStatusReveiver;
	private BroadcastReceiver appManagerReceiver;

	private ListView mConnectListView;
	private FrameLayout mIvCancelSearch;
	private int hotHintIndex;

	/**
	 * Paging token from the last search reply, sent back with the next page and reset to null by
	 * onRefresh.
	 */
	private String contextData;
	private String etSearch;

	private final String mParentType = "6";
	private LayoutInflater mInflater;
	private final Handler handler = new Handler();
	private SearchHotContainerView mSearchHotWordView;
	private ClearEditText mSearchEditText;
	private final Timer timer = new Timer();

	// 为false时，关闭搜索页后调用UtilTools.exit
	private boolean mIsInside = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Picks the colour or the monochrome layout depending on the screen type.
		if (ResourceManager.getInstance().isNotInkScreen()) {
			setContentView(R.layout.activity_search_color);
		} else {
			setContentView(R.layout.activity_search);
		}		
		this.mContext = this;

		// Saved state takes precedence over the launching intent, so a recreated activity keeps
		// the last committed keyword, not the one it was first started with.
		if (savedInstanceState != null) {
			// onSaveInstanceState stores the keyword and the inside flag.
			mKeyWord = savedInstanceState.getString(CDEConst.SEARCH_WORDS);
			mIsInside = savedInstanceState.getBoolean("ISINSIDE", true);
		} else {
			Intent intent = this.getIntent();
			if (intent != null) {
				// A missing extra leaves mKeyWord null; TextUtils.isEmpty treats that as empty, so
				// no search starts below.
				mKeyWord = intent.getStringExtra(CDEConst.SEARCH_WORDS);
				// Defaults to true, so a caller that omits the flag is treated as in-app and
				// closing the page does not exit the app.
				mIsInside = intent.getBooleanExtra(CDEConst.THIRD_ENTRY_KEY_ISINSIDE, true);
			}
		}

		mSearchHotWordView = (SearchHotContainerView) this
				.findViewById(R.id.layout_search_hot_string);
		mNoWifiView = this.findViewById(R.id.wifi_set_view);
		mNoDataTv = (TextView) findViewById(R.id.textView2);
		ResourceManager.getInstance().setCommonNoDataTextViewColor(mNoDataTv);
		mSearchNoResultView = this
				.findViewById(R.id.search_view_faild_neterror);

		mLoadingManager = new LoadingManager(this, this.getWindow());
		mLoadingManager.setOnReloadListener(this);
		mLoadingManager.hiddenLoading();

		mSearchEditText = (ClearEditText) this
				.findViewById(R.id.actionbar_search);
		mSearchEditText.setCompoundDrawablePadding(getResources()
				.getDimensionPixelSize(R.dimen.demen_16));
		ResourceManager.getInstance().setSearchViewStyleHeight(
				mSearchEditText);
		if (HiAppBaseStore.isInk202N) {
			mSearchEditText.setHintTextColor(getResources().getColor(
					R.color.color_565656));
			mSearchEditText.setTextColor(getResources().getColor(
					R.color.black));
		}
		// Must run after mSearchEditText is found, because it writes the hint onto that view.
		hotWordsData();
		mIvCancelSearch = (FrameLayout) this
				.findViewById(R.id.app_search_top_bar_cancel_search);

		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mConnectListView = (ListView) this.findViewById(R.id.connect_listview);
		// Suggestion adapter; its parent message joins the current suggestion word and row, e.g.
		// "wea,2".
		mConnectAdapter = new ConnectListAdapter(
				new AppItemHolder.GetParentMsgListener() {

					@Override
					public String getParentMsg(MobileAppInfo info,
							int position) {
						return mConnectWord + "," + position;
					}

					@Override
					public TabInfo getTabInfo() {
						return null;
					}
				});
		mConnectListView.setAdapter(mConnectAdapter);
		mRefreshListView = (LoadMoreListView) this
				.findViewById(R.id.refresh_listview);
		mRefreshListView.setPadding(0, 0, 0, 0);
		mRefreshListView.setOnLoadListener(this);
		mRefreshListView.setAutoLoadMore(true);
		// Results adapter; its parent message uses the committed keyword and row position.
		mAdapter = new AppListItemAdapter(mContext, mParentType,
				new AppItemHolder.GetParentMsgListener() {

					@Override
					public String getParentMsg(MobileAppInfo info,
							int position) {
						return mKeyWord + "," + position;
					}

					@Override
					public TabInfo getTabInfo() {
						return null;
					}
				}, false);
		mRefreshListView.setAdapter(mAdapter);
		hotAppView = this.findViewById(R.id.search_hot_app_view);
		hotAppGridView = (LoadMoreListView) this
				.findViewById(R.id.hot_app_gridview);
		hotAppGridView.setCanLoadMore(false);
		// Hot-app adapter; its parent message is the row position alone.
		hotAppAdapter = new AppListItemAdapter(AppSearchActivity.this,
				"22", new AppItemHolder.GetParentMsgListener() {
					@Override
					public String getParentMsg(MobileAppInfo info,
							int position) {
						return String.valueOf(position);
					}

					@Override
					public TabInfo getTabInfo() {
						return null;
					}
				}, false);
		hotAppGridView.setAdapter(hotAppAdapter);

		// Each of these three registrations is undone in onDestroy.
		registerInstallReceiver();
		registerNetReceiver();
		this.registerReceiver();
		// The text watcher is attached later in setViewListeners, so this setText does not send a
		// suggestion request.
		if(!TextUtils.isEmpty(mKeyWord)) {
			mSearchEditText.setText(mKeyWord);
			requestSearch();
		}
		focusInEditText();
		// Registers for hot-word updates so setHotWords can swap the hint while the page is open.
		MainPageActivity.setHotWords(this);
		setViewListeners();
		mSearchHotWordView.showHotString();

		// Sets the initial no-network view; NetStatusReveiver keeps it current afterwards.
		if (UtilTools.isNetWorkAvailable(this)) {
			hideErrorNotNet();
		} else {
			showErrorNotNet();
		}
		// For a deep-link launch whose data query parameter equals KEY_SEARCH, an app-start event
		// is reported.
		Intent myIntent = this.getIntent();
		if (myIntent != null) {
			Uri uri = myIntent.getData();
			Log.i(TAG, "search data = " + uri);
			if (uri != null) {
				String str = uri.getQueryParameter(MainPageActivity.KEY_DATA);
				if (MainPageActivity.KEY_SEARCH.equals(str)) {
					BusinessLogReport.reportAppStart();
				}
			}
		}
	}

	/**
	 * Shared by the cancel button and the back key. After an ad-click entry only the flag is
	 * cleared. Otherwise the whole app exits when the page was not opened from inside it.
	 */
	private void closeSearchPage() {
		hidenSoftWindow();
	    AppExitManager.getInstance().finishActivity(this);
		if (HiAppBaseStore.isClickAdEnter) {
			HiAppBaseStore.isClickAdEnter = false;
		} else {
			// 非点击广告进入，且不是从应用内打开时，一并退出
			if (!mIsInside) {
				UtilTools.exit(AppSearchActivity.this);
			}
		}
	}

	private void setViewListeners() {

		// add search event
		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action commits the typed text; other actions return false so the
				// editor handles them normally.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					mKeyWord = mSearchEditText.getText().toString();
					requestSearch();
					return true;
				}
				return false;
			}
		});
		mSearchEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shows the cancel button on finger-up; returning false lets the edit text still
				// take focus and place the cursor.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showCancelText();
				}
				return false;
			}
		});
		mSearchHotWordView
				.setmOnHotWordClickListener(new SearchHotContainerView.OnHotWordClickListener() {

					@Override
					public boolean canShowHotString() {
						return AppSearchActivity.this
								.canShowHotString();
					}

					@Override
					public void clickHotWord(String keyWord) {
						// mKeyWord is set before setText so the text watcher sees text equal to
						// the keyword and hides suggestions instead of requesting them.
						mKeyWord = keyWord;
						mSearchEditText.setText(mKeyWord);
						try {
							// Puts the cursor after the new text; a failure is only logged and the
							// search still runs.
							mSearchEditText.setSelection(mKeyWord.length());
						} catch (Exception e) {
							e.printStackTrace();
						}
						requestSearch();
					}
				});
		mNoWifiView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hidenSoftWindow();
				UtilTools.gotoWifiSettings(AppSearchActivity.this);
			}
		});
		mSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				etSearch = s.toString();
				String etString = s.toString();

				// A cleared box resets both words and returns the screen to its idle state with
				// hot words showing.
				if (TextUtils.isEmpty(etString)) {
					mKeyWord = "";
					mConnectWord = "";
					cleanResult();
				} else {
					// Text equal to the committed keyword comes from code setting the box after a
					// commit, so only the suggestion list is hidden and no request is made.
					if (etString.equals(mKeyWord)) {
						mConnectWord = etString;
						mConnectListView.setVisibility(View.GONE);
					} else {
						mConnectWord = etString;
						connectSearch();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The two true flags pause image loading while scrolling and while flinging; onScroll only
		// delegates, and any scroll-state change hides the keyboard.
		mRefreshListView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true) {
			@Override
			public void onScroll(final AbsListView view,
					final int firstVisibleItem, final int visibleItemCount,
					final int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				hidenSoftWindow();
			}
		});

		mConnectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MobileAppInfo appInfo = (MobileAppInfo) mConnectAdapter
						.getItem(position);
				// getItem returns null for a position outside the list, so the tap is ignored.
				if (appInfo == null) {
					return;
				}
				int itemViewType;
				// Chooses the row type the same way getView does, so the tap action matches the
				// row that was drawn.
				if (HiAppBaseStore.getApplication().isStore()) {
					itemViewType = mConnectAdapter.getStoreItemViewType(position);
				} else {
					itemViewType = mConnectAdapter.getItemViewType(position);
				}
				switch (itemViewType) {
				// A search row commits the suggestion's converted name as the keyword and runs a
				// full search.
				case ConnectListAdapter.VIEW_TYPE_SEARCH:
					String apkName = UtilTools
							.stringCovert(appInfo.getName());
					mKeyWord = apkName;
					mSearchEditText.setText(mKeyWord);
					try {
						mSearchEditText.setSelection(mKeyWord.length());
					} catch (Exception e) {
						e.printStackTrace();
					}
					requestSearch();
					break;
				// An app row opens the detail page directly, tagged with the suggestion word and
				// row, e.g. "wea,0".
				case ConnectListAdapter.VIEW_TYPE_APP:
					UtilTools.clickToDetail(mContext, appInfo,
							"32", mConnectWord + ","
									+ position, false, 3, null);
					break;
				default:
					HiLog.d(TAG, "unknown type:" + itemViewType);
					break;
				}
			}
		});
		mConnectListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				hidenSoftWindow();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		mIvCancelSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeSearchPage();
			}
		});
	}

	private void showCancelText() {
		// The guard makes the margin change happen once; the edit text gives up its right margin
		// so it shares the row with the cancel button.
		if (mIvCancelSearch.getVisibility() != View.VISIBLE) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSearchEditText
					.getLayoutParams();
			lp.rightMargin = 0;
			lp.leftMargin = this.getResources().getDimensionPixelOffset(
					R.dimen.demen_24);
			mSearchEditText.setLayoutParams(lp);
			mIvCancelSearch.setVisibility(View.VISIBLE);
		}
	}

	// 获取焦点
	private void focusInEditText() {
		// Focuses the box and asks for the keyboard implicitly; any failure is only logged.
		try {
			mSearchEditText.setFocusable(true);
			mSearchEditText.requestFocus();

			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			Log.d("focusIn", "focusIn process");

			inputManager.showSoftInput(mSearchEditText,
					InputMethodManager.SHOW_IMPLICIT);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the hot word from the current intent into mCurrentHotHint even when it is null, and
	 * shows it in the hint only when non-empty.
	 */
	private void hotWordsData() {
		String hot = getIntent().getStringExtra("hotwords");
		mCurrentHotHint = hot;
		if (!TextUtils.isEmpty(hot)) {
			mSearchEditText.setHint(String.format(getString(R.string.hot_string_fomat),
					hot));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.setIntent(intent);
		Intent myIntent = this.getIntent();
		if (myIntent != null) {
			mKeyWord = myIntent.getStringExtra(CDEConst.SEARCH_WORDS);
			if (!TextUtils.isEmpty(mKeyWord)) {
				mSearchEditText.setText(mKeyWord);
				requestSearch();
			}
		}
	}

	@Override
	public void reloadData(View v) {
		onRefresh();
	}

	/**
	 * With an empty box the hot word becomes the keyword, e.g. hint word "maps" searches "maps"
	 * and shows it in the box. The screen is then cleared of keyboard, hot views and suggestions
	 * before the network-gated load.
	 */
	private void requestSearch() {
		if (TextUtils.isEmpty(mKeyWord)) {
			mKeyWord = mCurrentHotHint;
			mSearchEditText.setText(mKeyWord);
		}
		hidenSoftWindow();
		hideHotString();
		hideHotApp();
		mConnectAdapter.clear();
		mConnectListView.setVisibility(View.GONE);

		onReload();
	}

	/**
	 * Sends nothing while offline. The listener records the word it was sent for, so replies can
	 * be matched against later typing.
	 */
	private void connectSearch() {
		if(UtilTools.isNetWorkAvailable(mContext)) {
			ConnectWordRetrieveListener listener = new ConnectWordRetrieveListener() {

				@Override
				public void dataRetrieved(int statusCode, Object data) {

					// 如果跟请求的keyword不是同一个，返回
					if (!mConnectWord.equals(this.getCurrentConnectWord())) {
						return;
					}

					// Drops suggestions for a word that has since been committed, so they never
					// cover its results.
					if (this.getCurrentConnectWord().equals(mKeyWord)) {
						return;
					}

					// Drops suggestions while the main search is still loading.
					if(mLoadingManager.isShowing()){
						return;
					}

					MobileAppListReply reply = (MobileAppListReply) data;
					List<MobileAppInfo> infos = reply.getMobileAppInfos();
					// Only an error-free, non-empty reply shows suggestions, hiding the results
					// list; an empty list or an error clears and hides them.
					if (reply.getErrorData() == null && infos != null) {
						if(infos != null && infos.size() > 0) {
							UtilTools.stringCovertMobileInfoList(infos);
							mConnectAdapter.setAppInfos(
									this.getCurrentConnectWord(), infos, reply.getServiceProvider());
							mConnectListView.setVisibility(View.VISIBLE);
							mRefreshListView.setVisibility(View.GONE);
						} else {
							mConnectAdapter.clear();
							mConnectListView.setVisibility(View.GONE);
						}
					} else {
						mConnectAdapter.clear();
						mConnectListView.setVisibility(View.GONE);
					}
				}
			};
			listener.setCurrentConnectWord(mConnectWord);
			showCancelText();
			AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp)
					.getMobileAssociateList(0,
							20, mConnectWord,
							listener, HiAppBaseStore.getApplication().isStore());
		}
	}

	/**
	 * Hot words may show only while the page is live, nothing is loading and the results list is
	 * empty.
	 */
	private boolean canShowHotString() {
		return !this.isFinishing() && !mLoadingManager.isShowing()
				&& mAdapter.getCount() == 0;
	}

	private void showHotApp() {
		hotAppView.setVisibility(View.VISIBLE);
		mRefreshListView.setVisibility(View.GONE);
		// The ranking list is fetched only while the hot-app adapter is empty, so later no-result
		// screens reuse the first reply.
		if (hotAppAdapter.getCount() == 0) {
			AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobileRankList(
					1, 0, 16, mHotAppListener);
		}
	}

	private void hideHotApp() {
		hotAppView.setVisibility(View.GONE);
	}

	private void hideHotString() {
		mSearchHotWordView.setVisibility(View.GONE);
	}

	/**
	 * Fills the hot-app list; a reply without an app list is ignored.
	 */
	private final DataRetrieveListener mHotAppListener = new DataRetrieveListener() {

		@Override
		public void dataRetrieved(int statusCode, Object data) {

			MobileAppListReply reply = (MobileAppListReply) data;
			if (reply.getMobileAppInfos() != null) {
				hotAppAdapter.setMobileAppInfos(
						reply.getMobileAppInfos(), "");
			}
		}
	};

	private void registerNetReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		netStatusReveiver = new NetStatusReveiver();
		this.registerReceiver(netStatusReveiver, filter);
	}

	private void unRegisterNetReceiver() {
		if (netStatusReveiver != null) {
			this.unregisterReceiver(netStatusReveiver);
		}
	}

	private void refreshAdapter() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		if(mConnectAdapter != null) {
			mConnectAdapter.notifyDataSetChanged();
		}
	}

	private void registerInstallReceiver() {
		IntentFilter filter = new IntentFilter();
		// Package broadcasts carry a package: URI, so the filter needs this scheme to match them.
		filter.addDataScheme("package");
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		appManagerReceiver = new AppManagerReciver();
		// Registered on the application context; unRegisterInstallReceiver must unregister on the
		// same context.
		this.getApplicationContext().registerReceiver(appManagerReceiver,
				filter);
	}

	private void unRegisterInstallReceiver() {
		if (appManagerReceiver != null) {
			this.getApplicationContext().unregisterReceiver(
					appManagerReceiver);
		}
	}

	/**
	 * Redraws the result and suggestion rows when a package is added, or removed outside of a
	 * replace, so rows bind against the current installed set.
	 */
	private class AppManagerReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
				refreshAdapter();
			} else if ("android.intent.action.PACKAGE_REMOVED".equals(intent
					.getAction())) {
				// 判断是否是在更新，不变更adapter
				if (!intent.getBooleanExtra("android.intent.extra.REPLACING",
						false)) {
					refreshAdapter();
				}
			}
		}
	}

	/**
	 * Toggles only the no-network view on each connectivity change; it does not rerun a search.
	 */
	private class NetStatusReveiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (UtilTools
					.isNetWorkAvailable(getApplicationContext())) {
				HiLog.d(TAG, "isNetWorkAvailable");
				hideErrorNotNet();
			} else {
				HiLog.d(TAG, "isNetWorkNotVisiable");
				showErrorNotNet();
			}
		}
	}

	private void hidenSoftWindow() {
		InputMethodManager imm = (InputMethodManager) mSearchEditText
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		// Does nothing when no view has focus, because the window token comes from the focused
		// view.
		if (this.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void hideErrorNotNet() {
		mNoWifiView.setVisibility(View.GONE);
	}

	/**
	 * Hiding the no-result view also hides the hot-app block that showErrorNotFit displays with
	 * it.
	 */
	private void hideErrorNotFit() {
		mSearchNoResultView.setVisibility(View.GONE);
		hideHotApp();
	}

	private void showErrorNotNet() {
		mNoWifiView.setVisibility(View.VISIBLE);
	}

	/**
	 * A no-result screen shows the hot-app list, and the hot words are hidden.
	 */
	private void showErrorNotFit() {
		mSearchNoResultView.setVisibility(View.VISIBLE);
		mNoWifiView.setVisibility(View.GONE);
		showHotApp();
		hideHotString();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws results on return so install changes made on other screens show up.
		mAdapter.notifyDataSetChanged();
		HiAppBaseStore.getApplication().setActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Mirrors the three registrations in onCreate and stops the timer.
		super.onDestroy();
		unRegisterInstallReceiver();
		unRegisterNetReceiver();
		this.unregisterReceiver();
		timer.cancel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through closeSearchPage, so the exit rules there apply and
		// the default finish does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeSearchPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate when the activity is recreated.
		outState.putString(CDEConst.SEARCH_WORDS, mKeyWord);
		outState.putBoolean("ISINSIDE", mIsInside);
	}

	@Override
	public void onLoadMore() {
		// Pages are 30 items; from currentPage 2 the request is page 3 at offset 90, with the last
		// reply's contextData. A failed page leaves currentPage unchanged, so the next attempt
		// asks for the same page.
		loadPage = currentPage + 1;
		AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobileSearchResult(
				mKeyWord, loadPage * 30, 30, contextData, mTopicDetailRetrieveListener);
	}

	/**
	 * Returns the screen to idle: empty results, load-more off, no spinner, no result errors, hot
	 * words visible, suggestions hidden.
	 */
	private void cleanResult() {
		mAdapter.clear();
		mRefreshListView.setCanLoadMore(false);
		mLoadingManager.hiddenLoading();
		hotAppView.setVisibility(View.GONE);
		hideErrorNotFit();
		mSearchHotWordView.showHotString();
		mConnectAdapter.clear();
		mConnectListView.setVisibility(View.GONE);
	}

	/**
	 * Loads the first page. loadPage 0 tells the listener to replace rather than append. The
	 * progress bar shown here is what canShowHotString and the suggestion listener check.
	 */
	private void onRefresh() {
		hideErrorNotNet();
		hideErrorNotFit();
		mLoadingManager.showProgressBar();
		loadPage = 0;
		contextData = null;
		if (TextUtils.isEmpty(mKeyWord)) {
			cleanResult();
		} else {
			AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp)
					.getMobileSearchResult(mKeyWord, 0, 30, contextData,
							mTopicDetailRetrieveListener);
			HiLog.d(TAG,"onRefresh()");
		}
	}

	@Override
	public void onReload() {
		// Network gate in front of onRefresh; offline only shows the no-network view.
		if (UtilTools.isNetWorkAvailable(mContext)) {
			this.onRefresh();
		} else {
			showErrorNotNet();
		}
	}

	/**
	 * Shared by first-page and load-more requests; loadPage tells the two apart.
	 */
	private final DataRetrieveListener mTopicDetailRetrieveListener = new DataRetrieveListener() {

		@Override
		public void dataRetrieved(int statusCode, Object data) {

			// Replies arriving after the box was cleared are dropped.
			if (TextUtils.isEmpty(mKeyWord)) {
				return;
			}

			MobileAppListReply reply = (MobileAppListReply) data;
			List<MobileAppInfo> infos = reply.getMobileAppInfos();
			if (reply.getErrorData() == null && infos != null) {
				mLoadingManager.hiddenLoading();
				UtilTools.stringCovertMobileInfoList(infos);
				contextData = reply.getContextData();
				// On the first page an empty list shows the no-result screen, and a non-empty one
				// replaces the results.
				if (loadPage == 0) {
					if (infos.size() == 0) {
						showErrorNotFit();
					} else {
						hotAppView.setVisibility(View.GONE);
						hideHotApp();
						hideHotString();
						mSearchNoResultView.setVisibility(View.GONE);
						mRefreshListView.setVisibility(View.VISIBLE);
						mAdapter.setMobileAppInfos(infos,
								reply.getServiceProvider());
					}
					HiLog.d("mobileAppInfos size:" + infos.size());
				} else {
					hotAppView.setVisibility(View.GONE);
					mRefreshListView.setVisibility(View.VISIBLE);
					mAdapter.addMobileAppInfos(infos, reply.getServiceProvider());
					hideErrorNotNet();
					hideErrorNotFit();
				}

				// Example for the non-provider branch: total 75 gives more after page 0 (30<75)
				// and page 1 (60<75), and stops after page 2 (90 is not below 75). The named
				// provider stops on an empty page or an empty contextData.
				currentPage = loadPage;
				// tencent 按 contextData 判断是否还有下一页，其他按总数判断
				mRefreshListView
						.setCanLoadMore(("tencent".equals(reply
								.getServiceProvider())) ? ((infos.size() == 0 || TextUtils
								.isEmpty(contextData)) ? false : true)
								: (((currentPage + 1) * 30) < reply
										.getTotalNum()));
				mRefreshListView.onLoadMoreComplete();

			} else {
				// A failed first page, spinner still up, switches to the reload button, which
				// calls reloadData.
				if (mLoadingManager.isShowing()) {
					mLoadingManager.showReload();
					return;
				}

				// A failed later page marks load-more as failed and keeps the results already
				// shown.
				if (loadPage > 0) {
					hotAppView.setVisibility(View.GONE);
					mRefreshListView.setVisibility(View.VISIBLE);
					mRefreshListView.onLoadMoreFaild();
				}
			}
		}
	};

	/**
	 * A no-argument helper, distinct from Context.registerReceiver, for the silent-install result
	 * broadcast.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zalmevik.appstore.SCILENT_INSTALL");
		this.registerReceiver(mScilentInstallReceiver, filter);
	}

	private void unregisterReceiver() {
		this.unregisterReceiver(mScilentInstallReceiver);
	}

	private final BroadcastReceiver mScilentInstallReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			HiLog.d("CEXX ---> mScilentInstallReceiver ---> action : " + action);
			if ("com.zalmevik.appstore.SCILENT_INSTALL".equals(action)) {
				int result = intent.getExtras().getInt("installResult");
				// Results 1 and 0 both redraw the result and suggestion lists; other values are
				// ignored.
				if (result == 1) {
					if (null != mAdapter) {
						mAdapter.notifyDataSetChanged();
					}
					if (null != mConnectAdapter) {
						mConnectAdapter.notifyDataSetChanged();
					}

				} else if (result == 0) {
					if (null != mAdapter) {
						mAdapter.notifyDataSetChanged();
					}
					if (null != mConnectAdapter) {
						mConnectAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	@Override
	public void setHotWords(String newHotHint) {
		// 热词
		if (newHotHint == null || mSearchEditText == null) {
			return;
		}
		final String switchHint = String.format(
				getString(R.string.hot_string_fomat), newHotHint);
		mSearchEditText.setHint(switchHint);
		mCurrentHotHint = newHotHint;

	}

	/**
	 * Holds the word a suggestion request was sent for; the anonymous subclass in connectSearch
	 * compares it with the live mConnectWord.
	 */
	private static class ConnectWordRetrieveListener implements
			DataRetrieveListener {

		public String getCurrentConnectWord() {
			return mCurrentConnectWord;
		}

		public void setCurrentConnectWord(String currentConnectWord) {
			this.mCurrentConnectWord = currentConnectWord;
		}

		private String mCurrentConnectWord;

		@Override
		public void dataRetrieved(int statusCode, Object data) {
		}
	}

	/**
	 * Suggestion list with two row kinds: app rows bound through AppItemHolder, and search rows
	 * showing a name with the typed word highlighted.
	 */
	private static class ConnectListAdapter extends BaseAdapter {

		private static final int VIEW_TYPE_APP = 0;
		private static final int VIEW_TYPE_SEARCH = 1;
		private List<MobileAppInfo> appInfos;
		private String mConnectWord;
		private final Handler handler = new Handler();
		private String serviceProvider;
		private AppItemHolder.GetParentMsgListener parentMsgListener;

		public ConnectListAdapter(AppItemHolder.GetParentMsgListener parentMsgListener) {
			this.parentMsgListener = parentMsgListener;
		}

		/**
		 * Keeps the given list and the word used for highlighting, then redraws.
		 */
		public void setAppInfos(String word, List<MobileAppInfo> appInfos,
				String serviceProvider) {
			this.serviceProvider = serviceProvider;
			this.appInfos = appInfos;
			mConnectWord = word;
			notifyDataSetChanged();
		}

		public void clear() {
			this.appInfos = null;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return appInfos == null ? 0 : appInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null instead of throwing when the list is null or the position is out of
			// range.
			MobileAppInfo info = null;
			try {
				info = appInfos.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		/**
		 * In store mode, expandable entries become app rows and all others, including null, become
		 * search rows.
		 */
		public int getStoreItemViewType(int position) {
			MobileAppInfo info = (MobileAppInfo) getItem(position);
			if (info != null && info.isIfcanexpand()) {
				return VIEW_TYPE_APP;
			} else {
				// info为null也返回
				return VIEW_TYPE_SEARCH;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			MobileAppInfo info = (MobileAppInfo) getItem(position);
			AppItemHolder ui;
			SearchHolder searchHolder;
			int itemType;
			if (HiAppBaseStore.getApplication().isStore()) {
				itemType = getStoreItemViewType(position);
			} else {
				itemType = getItemViewType(position);
			}

			switch (itemType) {
			case VIEW_TYPE_APP:
				// In store mode the chosen type can differ from getItemViewType, which the list
				// uses to pick recycled views, so the tag's class is checked before reuse.
				if (convertView == null || convertView.getTag() == null
						|| !(convertView.getTag() instanceof AppItemHolder)) {
					ui = new AppItemHolder(parent.getContext(), handler);
					convertView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.item_app_list_new, parent, false);
					ui.initView(convertView, 0, false, serviceProvider);
					ui.initClick();
					convertView.setTag(ui);
				} else {
					ui = (AppItemHolder) convertView.getTag();
				}

				// Set on every bind because holders are reused across positions.
				ui.parentType = "32";
				ui.parentMsg = parentMsgListener.getParentMsg(info, position);
				ui.refresh(info, true, position, parentMsgListener.getTabInfo());
				break;
			case VIEW_TYPE_SEARCH:
				if (convertView == null || convertView.getTag() == null
						|| !(convertView.getTag() instanceof SearchHolder)) {
					searchHolder = new SearchHolder();
					convertView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.item_app_search, parent, false);
					searchHolder.tx = (TextView) convertView
							.findViewById(R.id.search_tx);
					convertView.setTag(searchHolder);
				} else {
					searchHolder = (SearchHolder) convertView.getTag();
				}

				String txt = info.getName();
				SpannableString ss;
				// Highlights the first case-sensitive match: name "Weather", word "Wea" gives
				// index 0 and last 3, styling characters 0 to 2; no match leaves the text plain.
				int index = txt.indexOf(mConnectWord);
				if (index != -1) {
					int last = index + mConnectWord.length();
					ss = new SpannableString(txt);
					// Ink screens get bold, plus a colour on ink colour screens; other screens get
					// a colour span only.
					if (HiAppBaseStore.isInk202N) {
						ss.setSpan(new StyleSpan(Typeface.BOLD), index, last,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						if (ResourceManager.getInstance().isInkColorScreen()) {
							int color = parent.getContext().getResources()
									.getColor(R.color.elink_color_0000ff);
							ss.setSpan(new ForegroundColorSpan(color), index,
									last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					} else {
						int color = parent.getContext().getResources()
								.getColor(R.color.color_258bfa);
						ss.setSpan(new ForegroundColorSpan(color), index, last,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					searchHolder.tx.setText(ss);
				} else {
					searchHolder.tx.setText(txt);
				}
				break;
			}
			UtilTools.processInkTextColorByView(convertView);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Default typing outside store mode: the first row is an app row and the rest are
			// search rows.
			return position == 0 ? VIEW_TYPE_APP : VIEW_TYPE_SEARCH;
		}

		@Override
		public int getViewTypeCount() {
			// Matches the two type constants, which the list needs so it can recycle views per
			// type.
			return 2;
		}

		private static class SearchHolder {
			TextView tx;
		}
	}

}
