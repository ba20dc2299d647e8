/*
 * Shows the user's gift packs in a list and, when the gift list comes back empty, falls back to a
 * list of apps that offer gifts. onCreate picks one of two layouts by screen type, builds both
 * adapters and the LoadingManager, then calls onReload, which requests the gift list only when the
 * network is up. The gift reply either fills MyGiftAdapter, shows the reload screen, or starts a
 * second request. That request's listener fills the hot-app list or shows a no-data prompt linking
 * to the main page. A connectivity receiver registered between onStart and onStop re-requests data
 * or hides the Wi-Fi prompt as the network changes.
 */
package com.zalmevik.hiphone.base.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileGiftListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileGiftInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.TabInfo;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.adapter.AppItemHolder;
import com.zalmevik.hiphone.base.adapter.AppListItemAdapter;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.LoadingManager;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.LoadMoreListView;
import com.zalmevik.hiphone.base.view.TextViewBottomLine;
import com.zalmevik.hiphone.base.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class MyGiftActivity extends Base2ndLevelActivity implements
        View.OnClickListener, LoadingManager.ReloadListener {
    /**
     * Request code checked in onActivityResult; a RESULT_OK reply carrying it reloads the gift
     * list.
     */
    private static final int APP_DETAIL_REQUEST_CODE = 1;

    private AppListItemAdapter mHotAppAdapter;

    /**
     * A new receiver is created in each registerNetReceiver call and unregistered in onStop.
     */
    private NetStatusReveiver netStatusReveiver;

    private LoadMoreListView mHotAppGridView;

    /**
     * Container of the hot-app list; it is hidden whenever a gift load starts and shown only when
     * the app-list reply carries apps.
     */
    private View mHotAppView;

    private TextView mHotAppTitle;

    private TextView tvTitle;

    private LoadMoreListView mRefreshListView;

    TitleView mTitleView;

    ImageView mColorBackIv;

    private LoadingManager mLoadingManager;

    private MyGiftAdapter mAdapter;

    /**
     * Only assigned with the color layout and null on ink screens, so setTitleCanScroll checks the
     * screen type before touching it.
     */
    AppBarLayout mAppBarLayout;

    CollapsingToolbarLayout mCollapsingToolbarLayout;

    private Context mContext;

    /**
     * Keeps the gift list and a parallel list of expand flags, one per gift at the same index;
     * rows read the flag on every bind, so an expanded row stays expanded after the ListView
     * recycles its view.
     */
    private static class MyGiftAdapter extends BaseAdapter {

        private List<MobileGiftInfo> gifts;

        /**
         * Index i holds whether gift i shows its detail panel; it must stay the same size as
         * gifts, which setGifts ensures.
         */
        private final List<Boolean> mExpandPositionList = new ArrayList<>();

        private List<Boolean> getExpandPositionList() {
            return mExpandPositionList;
        }

        private void setExpandPosition(int position) {
            mExpandPositionList.set(position, true);
        }

        private void setRetractPosition(int position) {
            mExpandPositionList.set(position, false);
        }

        /**
         * Replaces the data and resets every row to collapsed; gifts must be non-null because its
         * size is read. For three gifts the flags become false, false, false.
         */
        public void setGifts(List<MobileGiftInfo> gifts) {
            this.gifts = gifts;
            mExpandPositionList.clear();
            final int size = gifts.size();
            for (int i = 0; i < size; i++) {
                mExpandPositionList.add(false);
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return gifts == null ? 0 : gifts.size();
        }

        @Override
        public Object getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

		/**
		 * Inflates item_my_gift and creates a holder only when there is no view to recycle; a
		 * recycled view keeps its holder and just receives the new gift, then setContent rebinds
		 * all text and the expand state for this position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            GiftItemHoder holder = null;
            final MobileGiftInfo gift = (MobileGiftInfo) this.getItem(position);
            if (convertView == null) {
                final LayoutInflater inflater = LayoutInflater.from(parent
                        .getContext());
                convertView = inflater.inflate(R.layout.item_my_gift, parent, false);
                holder = new GiftItemHoder(parent.getContext(), gift, this);
                holder.create(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GiftItemHoder) convertView.getTag();
                holder.setGift(gift);
            }

			holder.setContent(position);

            UtilTools.processInkTextColorByView(convertView);
			return convertView;
		}

		/**
		 * Caches one row's child views and binds a gift into them; its copy and toggle click
		 * handlers read vGift and vPosition as last set by setGift and setContent.
		 */
		static class GiftItemHoder {
			private Context vContext;

			private MobileGiftInfo vGift;

			private ImageView vAppIcon;

			private TextView vAppTitle;

			private TextView vGiftCode;

			private TextView vValidity;

			private TextView vCopy;

			private TextView vGiftName;

			private TextView vGiftBrief;

			private FrameLayout vExpandContainer;

			private TextView vExpandRetract;

			/**
			 * Detail panel created on the first expand of this row and reused for later expands.
			 */
			private GiftItemExpandHolder vExpandHolder;

			/**
			 * Position of the last bind, used by the toggle click to update the adapter's flag.
			 */
			private int vPosition;

			private MyGiftAdapter vAdapter;

			GiftItemHoder(Context context, MobileGiftInfo gift, MyGiftAdapter adapter) {
				vContext = context;
				vGift = gift;
				vAdapter = adapter;
			}

			public void setGift(MobileGiftInfo gift) {
				vGift = gift;
			}

			/**
			 * Fills icon, app name, code and validity from vGift, then shows or removes the detail
			 * panel to match the adapter's flag for position. Validity reads as the formatted
			 * start time, the gift_to string, then the formatted end time.
			 */
			public void setContent(int position) {
				final ImageDownloadHandler downloadHandler = ImageDownloadHandler
						.getInstance(vContext);
				final String icon = vGift.getIconUrl();

				downloadHandler.downloadAppIcon(icon, vAppIcon);
				vAppTitle.setText(vGift.getAppName());
				vGiftCode.setText(vContext.getString(R.string.gift_li_bao_ma, vGift
						.getGiftCode()));
				String value = UtilTools.formatLongTime(vGift.getStartTime()) + vContext.getResources().getString(R.string.gift_to)
						+ UtilTools.formatLongTime(vGift.getEndTime());
				vValidity.setText(vContext.getString(R.string.gift_you_xiao_qi,
						value));

				vGiftName.setText(vGift.getGiftName());
				vGiftBrief.setText(vGift.getGiftBrief());

				if (vAdapter.getExpandPositionList().get(position)) {
					this.setExpand();
				} else {
					this.setRetract();
				}
				
				// Stored after binding so the toggle handler updates the flag of the row this view
				// now shows.
				vPosition = position;
			}

			/**
			 * Fills the detail panel from vGift and attaches it if the container is empty; the
			 * toggle then shows gift_extract and the panel records this holder as its current
			 * owner.
			 */
			private void setExpand() {
				if (null == vExpandHolder) {
					vExpandHolder = GiftItemExpandHolder.create(vContext);
				}

				vExpandHolder.vGiftDesc.setText(vGift.getGiftDesc());
				vExpandHolder.vGiftInstruction.setText(vGift
						.getGiftInstruction());

				// Android rejects addView for a view that still has a parent, so the panel is
				// detached first, and the holder recorded in vExpandHolder gets its label reset to
				// gift_expand.
				if (vExpandContainer.getChildCount() == 0) {
					if (vExpandHolder.rootView.getParent() != null) {
						final ViewGroup group = (ViewGroup) vExpandHolder.rootView
								.getParent();
						group.removeAllViews();

						if (vExpandHolder.vExpandHolder != null) {
							vExpandHolder.vExpandHolder.vExpandRetract
									.setText(R.string.gift_expand);
						}
					}
					vExpandContainer.addView(vExpandHolder.rootView);
				}
				vExpandRetract.setText(R.string.gift_extract);
				vExpandHolder.vExpandHolder = this;
			}

			/**
			 * Collapses by detaching the panel; the panel object stays cached for the next expand.
			 */
			private void setRetract() {
				if (vExpandContainer.getChildCount() != 0) {
					vExpandContainer.removeAllViews();
				}

				vExpandRetract.setText(R.string.gift_expand);
			}

			// 查找子View并设置点击事件
			public void create(View item) {
				vAppIcon = (ImageView) item.findViewById(R.id.gift_app_icon);
				vAppTitle = (TextView) item.findViewById(R.id.gift_app_title);
				vGiftCode = (TextView) item.findViewById(R.id.gift_code);
				vValidity = (TextView) item.findViewById(R.id.gift_validity);

				// This lookup and the gift_expand_retract one are cast to TextViewBottomLine, so
				// the layout must use that view type there or the cast throws.
				vCopy = (TextViewBottomLine) item.findViewById(R.id.gift_copy);
				vGiftName = (TextView) item.findViewById(R.id.gift_name);

				vGiftBrief = (TextView) item.findViewById(R.id.gift_brief);

				vExpandContainer = (FrameLayout) item
						.findViewById(R.id.gift_child_container);
				vExpandRetract = (TextViewBottomLine) item
						.findViewById(R.id.gift_expand_retract);

                //设置颜色
                ResourceManager.getInstance().setTextViewColor(vCopy);
                ResourceManager.getInstance().setTextViewColor(vExpandRetract);

				// 复制
				vCopy.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final ClipboardManager manager = (ClipboardManager)vContext
								.getSystemService(Context.CLIPBOARD_SERVICE);
						// Copies only the gift code as plain text with an empty label, then
						// confirms with a toast.
						final ClipData clipData = ClipData.newPlainText("",vGift.getGiftCode());
						manager.setPrimaryClip(clipData);

						UtilTools.showMyToast(vContext, vContext.getString(R.string.gift_copy_notic),false,0);
					}
				});
				// 展开/收起
				vExpandRetract.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The container's child count is the current state: empty means collapsed,
						// so the click expands, and otherwise it collapses. notifyDataSetChanged
						// then rebinds the visible rows from the updated flags.
						if (vExpandContainer.getChildCount() == 0) {
							setExpand();
							vAdapter.setExpandPosition(vPosition);
							vAdapter.notifyDataSetChanged();
						} else {
							setRetract();
							vAdapter.setRetractPosition(vPosition);
							vAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}

        /**
         * Holds the inflated detail panel and, in vExpandHolder, the row holder that last attached
         * it.
         */
        static class GiftItemExpandHolder {
			View rootView;

			TextView vGiftDesc;

			TextView vGiftInstruction;

            GiftItemHoder vExpandHolder;

            /**
             * Inflates with a null parent because the panel is added to a row container later; the
             * lint warning for that is suppressed.
             */
            @SuppressLint("InflateParams")
            static GiftItemExpandHolder create(Context context) {
				final GiftItemExpandHolder holder = new GiftItemExpandHolder();
				final LayoutInflater inflater = LayoutInflater.from(context);
                final View view = inflater.inflate(
                        R.layout.item_my_gift_expand, null);
				holder.vGiftDesc = (TextView) view
						.findViewById(R.id.gift_desc);
				holder.vGiftInstruction = (TextView) view
						.findViewById(R.id.gift_instruction);
				holder.rootView = view;
				return holder;
			}
		}
	}

	/**
	 * Nothing is done once the activity is finishing; an error or a null list shows the reload
	 * screen, an empty list requests the gift apps instead, and otherwise the loading view is
	 * hidden and the gifts are shown.
	 */
	private final DataRetrieveListener mMobileGiftListener = new DataRetrieveListener() {

		@Override// 礼包列表返回
		public void dataRetrieved(int flag, Object result) {
			if (isFinishing()) {
				return;
			}
			final MobileGiftListReply giftListReply = (MobileGiftListReply) result;
			if (giftListReply.getErrorData() != null
					|| giftListReply.getMobileGiftInfos() == null) {
				// 没有数据的时候，要显示
				mLoadingManager.showReload();

			} else {
				final List<MobileGiftInfo> dataList = giftListReply.getMobileGiftInfos();
				// An empty but valid list counts as no gifts, so hot gift apps are loaded; the
				// loading view stays up until that reply arrives.
				if (dataList.size() == 0) {
					loadGiftApp();
				} else {
					mLoadingManager.hiddenLoading();
					mAdapter.setGifts(dataList);
				}
			}
		}
	};

	/**
	 * With apps, the hot-app section is shown under the empty gift list; otherwise the no-data
	 * button becomes a text prompt whose tail links to the main page.
	 */
	@SuppressWarnings("deprecation")
	private final DataRetrieveListener mMobileGiftAppListener = new DataRetrieveListener() {

		@Override
		public void dataRetrieved(int flag, Object result) {
			if (isFinishing()) {
				return;
			}
			final MobileAppListReply giftAppListReply = (MobileAppListReply) result;
			if (giftAppListReply.getErrorData() != null
					|| giftAppListReply.getMobileAppInfos() == null
					|| giftAppListReply.getMobileAppInfos().size() == 0) {
				// 没有数据的时候，要显示
				final TextView noData = mLoadingManager.showNodataButton();
				// Clears the button's own click listener so only the span reacts, through
				// LinkMovementMethod.
				noData.setOnClickListener(null);
				final String noNotic = getResources().getString(R.string.gift_no_data);
				final SpannableString noNoticSpanString = new SpannableString(noNotic);
				// The span runs from character 10 to the end of gift_no_data, so that string needs
				// at least ten characters or setSpan throws; updateDrawState paints the link in a
				// color resource without underline.
				noNoticSpanString.setSpan(new ClickableSpan() {

					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(getResources().getColor(
								R.color.hisense_green_pressed));
						ds.setUnderlineText(false);
					}

					@Override
					public void onClick(View arg0) {
						// Opens MainPageActivity on its first page.
						Intent intent = new Intent();
						intent.setClass(mContext,
								MainPageActivity.class);
						intent.putExtra(MainPageActivity.KEY_ACTION,
								MainPageActivity.FIRST_PAGE_ACTION);
						startActivity(intent);
					}
				}, 10, noNotic.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				noData.setText(noNoticSpanString);
				noData.setMovementMethod(LinkMovementMethod
						.getInstance());
			} else {

				mLoadingManager.hiddenLoading();
				mHotAppView.setVisibility(View.VISIBLE);
				mHotAppAdapter.setMobileAppInfos(giftAppListReply
						.getMobileAppInfos(), "");
			}
		}
	};

	/**
	 * Both layouts must contain actionbar_left, refresh_listview, search_hot_app_view,
	 * hot_app_title and hot_app_gridview, because they are looked up after the branch without
	 * checks. onReload runs last, once every view and the LoadingManager exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mContext=this;

        // Color screens use the collapsing-toolbar layout and hide the TitleView; ink screens use
        // a plain title TextView.
        if (ResourceManager.getInstance().isNotInkScreen()) {
            setContentView(R.layout.activity_my_gift_color);

            mTitleView = (TitleView) findViewById(R.id.top_bar_layout);
            mTitleView.setVisibility(View.GONE);

            mColorBackIv = (ImageView) findViewById(R.id.iv_color_back);
            mColorBackIv.setOnClickListener(this);

            mCollapsingToolbarLayout=(CollapsingToolbarLayout)findViewById(R.id.coll_toolbar_layout);
            //设置titile
            mCollapsingToolbarLayout.setTitle(getResources().getString(R.string.persional_my_gift));

            mAppBarLayout=(AppBarLayout)findViewById(R.id.app_bar);
        } else {
            setContentView(R.layout.activity_my_gift);

            tvTitle=(TextView)findViewById(R.id.tv_title);
            tvTitle.setText(getResources().getString(R.string.persional_my_gift));
        }

		mAdapter = new MyGiftAdapter();
		// Rows get no tab info and report their position as the parent message.
		mHotAppAdapter = new AppListItemAdapter(this, "27",
				new AppItemHolder.GetParentMsgListener() {
					
					@Override
					public TabInfo getTabInfo() {
						return null;
					}
					
					@Override
					public String getParentMsg(MobileAppInfo maf, int position) {
						return position + "";
					}
				},false);
		mLoadingManager = new LoadingManager(this, getWindow());
		mLoadingManager.setOnReloadListener(this);

		findViewById(R.id.actionbar_left).setOnClickListener(this);

		mRefreshListView = (LoadMoreListView) findViewById(R.id.refresh_listview);
		mRefreshListView.setPadding(0, 0, 0, 0);
		mRefreshListView.setSelector(R.color.white);
		mRefreshListView.setAdapter(mAdapter);

		mHotAppView = findViewById(R.id.search_hot_app_view);
		mHotAppTitle = (TextView) findViewById(R.id.hot_app_title);
		mHotAppTitle.setText(R.string.gift_hot_app_title);

		mHotAppGridView = (LoadMoreListView) findViewById(R.id.hot_app_gridview);
		mHotAppGridView.setAdapter(mHotAppAdapter);
		onReload();
	}
	
	/**
	 * Loads gifts directly, without the network check that onReload makes.
	 */
	@Override
	public void reloadData(View v) {
		loadGift();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerNetReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();

		unRegisterNetReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == APP_DETAIL_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			onReload();
		}
	}


	/**
	 * Runs when connectivity returns. && binds tighter than ||, so it reloads if the failure
	 * screen is up, or if the Wi-Fi prompt is up with no gifts loaded. Example: no failure screen,
	 * Wi-Fi prompt shown and 5 gifts loaded leads only to hiddenWifiSet.
	 */
	private void reloadNet() {
		if (null != mLoadingManager) {
			if (mLoadingManager.isFaildShowing() || mLoadingManager.isWifiSetShowing() && mAdapter.getCount() == 0) {
				onReload();
			} else {
				mLoadingManager.hiddenWifiSet();
			}
		}
	}

	private void notHaveNet() {
        if (null != mLoadingManager) {
            mLoadingManager.showWifiSet();
        }
    }

    /**
     * Each call makes a new receiver; pairing this with onStop keeps one receiver registered at a
     * time.
     */
    private void registerNetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netStatusReveiver = new NetStatusReveiver();
        registerReceiver(netStatusReveiver, filter);
    }

    private void unRegisterNetReceiver() {
        if (netStatusReveiver != null) {
            unregisterReceiver(netStatusReveiver);
        }
    }

    private class NetStatusReveiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UtilTools.isNetWorkAvailable(getApplicationContext())) {
                reloadNet();
            } else {
                notHaveNet();
            }
        }
    }

    /**
     * Set title could be scroll or not
     */
    private void setTitleCanScroll(boolean b) {
        // mAppBarLayout exists only with the color layout, hence the screen-type check. True lets
        // the toolbar scroll away until it collapses; false pins it.
        if (ResourceManager.getInstance().isNotInkScreen()) {
            View contentView = mAppBarLayout.getChildAt(0);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) contentView.getLayoutParams();
            if (b) {
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            } else {
                params.setScrollFlags(0);
            }
            contentView.setLayoutParams(params);
        }
    }
    
    /**
     * The ink-layout and color-layout back controls both close the activity through
     * AppExitManager.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_left) {
            AppExitManager.getInstance().finishActivity(this);
        } else if (v.getId() == R.id.iv_color_back) {
            AppExitManager.getInstance().finishActivity(this);
        }
    }

    /**
     * Shows progress, clears any Wi-Fi prompt and hides the hot-app section before asking the
     * service; the result arrives in mMobileGiftListener.
     */
    private void loadGift() {
        if (mLoadingManager != null) {
            mLoadingManager.showProgressBar();
            mLoadingManager.hiddenWifiSet();
        }
        mHotAppView.setVisibility(View.GONE);
        AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp)
                .getMobileGiftList(mMobileGiftListener);
    }

    /**
     * Only called from the gift listener when the gift list is empty.
     */
    private void loadGiftApp() {
        AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp)
                .getMobileGiftAppList(mMobileGiftAppListener);
    }

    /**
     * Runs for the first load, for reloads and after a RESULT_OK activity result; without a
     * network it shows the Wi-Fi prompt instead of requesting.
     */
    @Override
    public void onReload() {
        if (UtilTools.isNetWorkAvailable(mContext)) {
            loadGift();
        } else {
            if (null != mLoadingManager) {
                mLoadingManager.showWifiSet();
            }
        }
    }

}
