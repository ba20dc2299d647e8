/*
 * Shows the game category list from the app store service, where each row holds a category tile
 * and up to three game tiles. onActivityCreated attaches the adapter and calls onReload, which
 * checks the network and either shows a progress bar and calls onRefresh, or shows the reload and
 * wifi prompts. onRefresh asks the service for the list, and mMobileMoreListener passes the
 * reply's list to the adapter and switches LoadingManager between loading and reload states. While
 * the list scrolls, an absolute offset is rebuilt from cached row heights, and
 * autoShowAndHideHeader adds up deltas until a threshold, then asks the host activity to show or
 * hide its header.
 */
package com.zalmevik.hiphone.base.activity.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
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

import com.zalmevik.appstore.sdk.bean.mobile.MobileGameCategoryListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCategoryInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileGameCategoryInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.TabInfo;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.CategoryDetailActivity;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.listener.FragmentScrollInterface;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.LoadingManager;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.LoadMoreListView;
import com.zalmevik.hiphone.base.view.PullRefreshLayout2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

/**
 * The host activity must implement FragmentScrollInterface, because onAttach casts to it. The wifi
 * tip view and LoadingManager are kept in step with network state by the reload and network
 * callbacks.
 */
public class FragmentCategoryGame extends FragmentCategoryBase implements LoadingManager.ReloadListener,
		PullRefreshLayout2.OnRefreshListener {

	private static final String TAG = "FragmentCategoryGame";

	/**
	 * Passed to UtilTools.newJumpInfoType as the parent type for every game tile tap.
	 */
	private final String mParentType = "4";
	/**
	 * Height of each adapter position, recorded when that row is first visible. Positions never
	 * recorded count as 0 in the offset sum.
	 */
	private SparseIntArray heights = new SparseIntArray();
	/**
	 * Prefix of the string passed on a game tap, with the row position and slot index appended:
	 * row 3, slot 1 gives "11,1,3-1".
	 */
	private final String parentMsgNoIndex = "11,1,";
	/**
	 * Orientation seen at creation or at the last configuration change, compared in
	 * onConfigurationChanged.
	 */
	private int mOrientation = Configuration.ORIENTATION_UNDEFINED;

	private FragmentScrollInterface fragmentCategoryGameInterface;
	private LayoutInflater inflater;
	private CategoryListAdapter mAdapter;
	private Context mContext;
	/**
	 * Pixel threshold that accumulated scroll must exceed before the header is toggled, loaded
	 * from demen_25 in onActivityCreated.
	 */
	private int mMiniY;

	private LoadMoreListView mRefreshListView;
	private LoadingManager mLoadingMageger;
	private PullRefreshLayout2 refreshLayout;
	/**
	 * Scroll distance accumulated in the current direction. It restarts on a direction change and
	 * is zeroed after each header toggle.
	 */
	private int mscrollY;
	private TabInfo mTabInfo;

	private View frameLayoutWiFi;
	
	/**
	 * Distance the wifi tip slides upward when scrollShowWifi hides it.
	 */
	int mSensityY;
	boolean show = true;
	/**
	 * Stores the tab info under "PARAME_TAB_INFO", the same key onCreate reads back.
	 */
	public static FragmentCategoryGame newInstance(TabInfo tabInfo) {
		FragmentCategoryGame fragmentCategoryGame = new FragmentCategoryGame();
		Bundle bundle = new Bundle();
		bundle.putSerializable("PARAME_TAB_INFO", tabInfo);
		fragmentCategoryGame.setArguments(bundle);
		return fragmentCategoryGame;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host does not implement FragmentScrollInterface. The
		// reference drives header show and hide.
		fragmentCategoryGameInterface = (FragmentScrollInterface) activity;
	}

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		Bundle arguments = getArguments();
		// Arguments take precedence; saved state is read only when no arguments were set.
		if (arguments != null) {
			mTabInfo = (TabInfo) arguments.getSerializable("PARAME_TAB_INFO");
		} else {
			if (paramBundle != null) {
				mTabInfo = (TabInfo) paramBundle
						.getSerializable("PARAME_TAB_INFO");
			}
		}
		// The inflater is kept for the adapter's getView. The adapter is created here, before any
		// view exists.
		inflater = getActivity().getLayoutInflater();
		mAdapter = new CategoryListAdapter();
		mContext = getActivity();
		Configuration config = mContext.getResources().getConfiguration();
		// Recorded so onConfigurationChanged can tell whether the device was rotated.
		mOrientation = config.orientation;
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		final View view = paramLayoutInflater.inflate(
				R.layout.fragment_refresh_list, paramViewGroup, false);
		frameLayoutWiFi = view.findViewById(R.id.wifi_set_view);
		// Starts hidden. onReload, notHaveNet and reloadNet toggle it afterwards.
		frameLayoutWiFi.setVisibility(View.GONE);
		refreshLayout = (PullRefreshLayout2) view
				.findViewById(R.id.swipeRefreshLayout);
		mRefreshListView = (LoadMoreListView) view
				.findViewById(R.id.refresh_listview);
		// Only non-ink screens get a top padding of demen_54 on the list.
		if (ResourceManager.getInstance().isNotInkScreen()) {
			mRefreshListView.setPadding(0,mContext.getResources().getDimensionPixelOffset(R.dimen.demen_54), 0,
					0);
		}
		mLoadingMageger = new LoadingManager(mContext, view);
		mLoadingMageger.setOnReloadListener(this);

		// Pauses image loading while the list scrolls or flings.
		mRefreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		
		TextView textView = (TextView) view.findViewById(R.id.tv_no_data);
		ResourceManager.getInstance().setCommonNoDataTextViewColor(textView);
		// Tapping the no-data text runs the same reload path as the LoadingManager retry.
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadData(v);
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle paramBundle) {
		super.onActivityCreated(paramBundle);
		// Rebuilds the list's absolute scroll offset, because ListView only reports the first
		// visible position.
		mRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				View firstChildView = view.getChildAt(0);
				if (firstChildView == null)
					return;

				// The first visible row's height is cached so later offsets can add it up.
				heights.put(firstVisibleItem, firstChildView.getHeight());
				int top = 0;
				for (int i = 0; i < firstVisibleItem; i++) {
					top += heights.get(i, 0);
				}
				// Worked case: rows 0 and 1 cached at 200 and 150, first visible item 2, child top
				// -40, padding 0, so top = 350 - (-40 - 0) = 390.
				top -= firstChildView.getTop() - view.getPaddingTop();
				// The delta is taken from the previous offset, so a move from 390 to 400 passes
				// 10.
				autoShowAndHideHeader(top, top - mLastScrollY);
				mLastScrollY = top;
			}
		});
		frameLayoutWiFi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				UtilTools.gotoWifiSettings(mContext);
			}
		});
		refreshLayout.setOnRefreshListener(this);
		mRefreshListView.setAdapter(mAdapter);
		// The first load starts only after the adapter is attached, so the listener's notify and
		// setSelection act on this list.
		onReload();
		mMiniY = this.getResources().getDimensionPixelSize(
				R.dimen.demen_25);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) { 
		super.setUserVisibleHint(isVisibleToUser);
		// Rechecks the network each time visibility changes, so the tip is shown or hidden to
		// match.
		UtilTools.showTipViewByNet(mContext, frameLayoutWiFi);
	}

	@Override
	public void setVisiable(boolean isVisiable) {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onTouch(MotionEvent paramMotionEvent) {
		return false;
	}

	@Override
	public void reloadNet() {
		if (mLoadingMageger != null) {
			// When neither the failure view nor the wifi prompt is blocking (or rows already
			// exist), only the prompts are hidden. Otherwise the data is fetched again; for
			// example, wifi prompt showing with 0 rows leads to onReload.
			if (!mLoadingMageger.isFaildShowing()
					&& (!mLoadingMageger.isWifiSetShowing() || mAdapter
							.getCount() > 0)) {
				mLoadingMageger.hiddenWifiSet();
				frameLayoutWiFi.setVisibility(View.GONE);
			} else {
				onReload();
			}
		}
	}

	@Override
	public void notHaveNet() {
		if (mLoadingMageger != null) {
			// Both the LoadingManager wifi prompt and the tip bar are shown, each guarded in case
			// the view is not created yet.
			mLoadingMageger.showWifiSet();
		}
		if (frameLayoutWiFi != null){
			frameLayoutWiFi.setVisibility(View.VISIBLE);
		}
	}

	private void showHeader() {
		if (fragmentCategoryGameInterface != null) {
			fragmentCategoryGameInterface.autoShowOrHideHeader(true);
		}
	}

	@Override
	public void onReload() {
		// With a network, shows the progress bar, hides the prompts and requests data. Without
		// one, shows the reload and wifi prompts and makes no request.
		if (UtilTools.isNetWorkAvailable(mContext)) {
			if (mLoadingMageger != null) {
				mLoadingMageger.showProgressBar();
				mLoadingMageger.hiddenWifiSet();
				frameLayoutWiFi.setVisibility(View.GONE);
			}
			onRefresh();
		} else {
			if (mLoadingMageger != null) {
				mLoadingMageger.showReload();
				mLoadingMageger.showWifiSet();
				frameLayoutWiFi.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		UtilTools.showTipViewByNet(mContext, frameLayoutWiFi);
	}

	@Override
	public void onRefresh() {
		// The reply is delivered to mMobileMoreListener, which fills the adapter and ends the
		// pull-to-refresh.
		AppStoreServiceHandler.getInstance(HiAppStore.mApp)
				.getMobileGameCategoryList(mMobileMoreListener);
	}

	/**
	 * Last absolute offset from onScroll, used to compute the next delta.
	 */
	private int mLastScrollY;

	private void autoShowAndHideHeader(int scrollY, int deltaY) {
		// 当向下滚动的时候，表头要逐渐消失
		if (Math.signum(deltaY) * Math.signum(mscrollY) < 0) {
			mscrollY = deltaY;
		} else {
			mscrollY += deltaY;
		}
		// Once the accumulated scroll exceeds mMiniY, a sum at or below 0 (moving toward the top)
		// shows the header and a positive sum hides it. With mMiniY 30 and a sum of 35, the header
		// hides.
		if (Math.abs(mscrollY) > mMiniY) {
			boolean mShow = mscrollY <= 0;
			fragmentCategoryGameInterface.autoShowOrHideHeader(mShow);
			mscrollY = 0;
		}
	}

	private class CategoryListAdapter extends BaseAdapter {

		/**
		 * Replaced as a whole by setCategoryInfo. A null list gives getCount 0.
		 */
		private List<MobileGameCategoryInfo> mobileGameCategoryInfos;

		public List<MobileGameCategoryInfo> getMobileGameCategoryInfos() {
			return mobileGameCategoryInfos;
		}

		public void setCategoryInfo(
				List<MobileGameCategoryInfo> mobileGameCategoryInfos) {
			this.mobileGameCategoryInfos = mobileGameCategoryInfos;
		}

		@Override
		public int getCount() {
			if (mobileGameCategoryInfos == null) {
				return 0;
			}
			return mobileGameCategoryInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Expects a position inside the current list; the ListView only asks for positions
			// below getCount.
			return mobileGameCategoryInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final MobileGameCategoryInfo mobileGameCategoryInfo = (MobileGameCategoryInfo) getItem(position);
			CategoryGameHolder holder = null;
			// Rows are inflated once and reused through the tagged holder, so every field below
			// must be reset on each bind.
			if (convertView == null) {
				holder = new CategoryGameHolder();
				// Both layouts must provide the same view ids, because one holder setup serves
				// both.
				if (ResourceManager.getInstance().isNotInkScreen()) {
					convertView = inflater.inflate(
							R.layout.item_category_game_body_color, parent,
							false);
				} else {
					convertView = inflater.inflate(
							R.layout.item_category_game_body, parent, false);
				}
				holder.headView = convertView
						.findViewById(R.id.category_head_view);
				holder.headText = (TextView) convertView
						.findViewById(R.id.category_head_tx);
				ResourceManager.getInstance()
						.setViewCategoryHeight(holder.headView);
				holder.leftView = convertView
						.findViewById(R.id.category_left_view);
				holder.leftImage = (ImageView) convertView
						.findViewById(R.id.category_left_image);
				holder.leftText = (TextView) convertView
						.findViewById(R.id.category_left_name);
				holder.app1View = convertView.findViewById(R.id.category_1_view);
				holder.app1Image = (ImageView) convertView
						.findViewById(R.id.category_1_image);
				holder.app1Text = (TextView) convertView
						.findViewById(R.id.category_1_name);
				holder.app2View = convertView.findViewById(R.id.category_2_view);
				holder.app2Image = (ImageView) convertView
						.findViewById(R.id.category_2_image);
				holder.app2Text = (TextView) convertView
						.findViewById(R.id.category_2_name);
				holder.app3View = convertView.findViewById(R.id.category_3_view);
				holder.app3Image = (ImageView) convertView
						.findViewById(R.id.category_3_image);
				holder.app3Text = (TextView) convertView
						.findViewById(R.id.category_3_name);
				convertView.setTag(holder);
			} else {
				holder = (CategoryGameHolder) convertView.getTag();
			}
			// Only row 0 shows the section heading. Recycled rows must be set back to GONE, or the
			// heading would repeat.
			if (position == 0) {
				holder.headView.setVisibility(View.VISIBLE);
				holder.headText.setText(getResources().getString(
						R.string.catefory_head_game));
			} else {
				holder.headView.setVisibility(View.GONE);
			}
			final MobileCategoryInfo leftInfo = mobileGameCategoryInfo
					.getMobileCategoryInfo();
			// Opens the category detail with this row's position and the fragment's tab info.
			holder.leftView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					CategoryDetailActivity.newIntent(mContext, leftInfo,
							position, mTabInfo);
				}
			});

			ImageDownloadHandler.getInstance(mContext).downloadAppIcon(
					leftInfo.getCategoryPic(), holder.leftImage);
			holder.leftText.setText(leftInfo.getCategoryName());

			final List<MobileAppInfo> mobileGameInfos = mobileGameCategoryInfo
					.getMobileAppInfos();
			// At most three games are shown and extra entries are ignored. Empty slots are cleared
			// so a recycled row does not keep an earlier game's icon, name or click target.
			int size = mobileGameInfos.size(); 
			if (size > 0) {
				final MobileAppInfo gameInfoFirst = mobileGameInfos.get(0);
				holder.app1View.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
						UtilTools.newJumpInfoType(gameInfoFirst, parentMsgNoIndex + position+"-"+0, mContext,mParentType,false,mTabInfo);
					}
				});
				ImageDownloadHandler.getInstance(mContext).downloadAppIcon(
						gameInfoFirst.getIconUrl(), holder.app1Image);
				holder.app1Text.setText(gameInfoFirst.getName());
			} else {
				holder.app1View.setOnClickListener(null);
				holder.app1Image.setImageDrawable(null);
				holder.app1Text.setText(null);
			}
			if (size > 1) {
				final MobileAppInfo gameInfoSecond = mobileGameInfos.get(1);
				holder.app2View.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
						UtilTools.newJumpInfoType(gameInfoSecond, parentMsgNoIndex + position+"-"+1, mContext,mParentType,false,mTabInfo);
					}
				});
				ImageDownloadHandler.getInstance(mContext).downloadAppIcon(
						gameInfoSecond.getIconUrl(), holder.app2Image);
				holder.app2Text.setText(gameInfoSecond.getName());
			} else {
				holder.app2View.setOnClickListener(null);
				holder.app2Image.setImageDrawable(null);
				holder.app2Text.setText(null);
			}
			if (size > 2) {
				final MobileAppInfo gameInfoThrid = mobileGameInfos.get(2);
				holder.app3View.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
						UtilTools.newJumpInfoType(gameInfoThrid, parentMsgNoIndex + position+"-"+2, mContext,mParentType,false,mTabInfo);
					}
				});
				ImageDownloadHandler.getInstance(mContext).downloadAppIcon(
						gameInfoThrid.getIconUrl(), holder.app3Image);
				holder.app3Text.setText(gameInfoThrid.getName());
			} else {
				holder.app3View.setOnClickListener(null);
				holder.app3Image.setImageDrawable(null);
				holder.app3Text.setText(null);
			}
			return convertView;
		}

	}

	/**
	 * A null reply, error data or a null list leads to the reload prompt; only a present list
	 * replaces the adapter data. In every case the spinner stops, the list refreshes and jumps to
	 * the top, and the header is shown.
	 */
	private final DataRetrieveListener mMobileMoreListener = new DataRetrieveListener() {
		@Override
		public void dataRetrieved(final int requestType, final Object response) {
			// A null activity means the fragment is detached, so its views are not touched.
			if (getActivity() == null) {
				return;
			}
			MobileGameCategoryListReply gameCategoryComRepData = (MobileGameCategoryListReply) response;
			if (gameCategoryComRepData == null) {
				mLoadingMageger.showReload();
			} else if (gameCategoryComRepData.getErrorData() == null) {
				List<MobileGameCategoryInfo> mobileGameCategoryInfos = gameCategoryComRepData
						.getMobileGameCategoryInfos();
				if (mobileGameCategoryInfos != null) {
					mAdapter.setCategoryInfo(mobileGameCategoryInfos);
					mLoadingMageger.hiddenLoading();
				} else {
					mLoadingMageger.showReload();
				}
			} else {
				mLoadingMageger.showReload();
			}
			refreshLayout.setRefreshing(false);
			// Runs on failure too, so the list keeps showing whatever data was set before.
			mAdapter.notifyDataSetChanged();
			mRefreshListView.setSelection(0);
			showHeader();
		}
	};

	/**
	 * Caches each row's child views so findViewById runs only when a row is first inflated.
	 */
	private class CategoryGameHolder {
		View headView;
		TextView headText;
		View leftView;
		ImageView leftImage;
		TextView leftText;
		View app1View;
		ImageView app1Image;
		TextView app1Text;
		View app2View;
		ImageView app2Image;
		TextView app2Text;
		View app3View;
		ImageView app3Image;
		TextView app3Text;
	}

	@Override
	public void reloadData(View view) {
		onReload();
	}
 
	@Override
	public void scrollShowWifi(boolean show) {
		if (null != frameLayoutWiFi) {
			if (show) {
				ViewCompat.animate(frameLayoutWiFi).translationY(0f)
						.setDuration(100L)
						.setInterpolator(new DecelerateInterpolator())
						.withLayer()
						.start();
			} else {
				ViewCompat.animate(frameLayoutWiFi).translationY(-mSensityY)
						.setDuration(100L)
						.setInterpolator(new DecelerateInterpolator())
						.withLayer()
						.start();
			}
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mAdapter != null) {
			// On rotation, a new adapter with the same list is set, so the list's rows are
			// inflated again instead of reused under the old configuration.
			if (mOrientation != newConfig.orientation) {
				List<MobileGameCategoryInfo> mobileGameCategoryInfos = mAdapter.getMobileGameCategoryInfos();
				mAdapter = new CategoryListAdapter();
				mRefreshListView.setAdapter(mAdapter);
				mAdapter.setCategoryInfo(mobileGameCategoryInfos);
				mAdapter.notifyDataSetChanged();
			}
		}
		// Updated on every change, so the next comparison uses the latest orientation.
		mOrientation = newConfig.orientation;
	}
	
}
