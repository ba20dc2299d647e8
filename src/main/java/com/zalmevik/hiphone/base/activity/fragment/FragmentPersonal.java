/*
 * Builds the personal page: an account header, rows that open the app-management, favorites,
 * comments, gift, coupon, feedback and settings screens, a short list of pending app updates, and
 * optional shop and sign-point entries that server config switches on. onCreate reads the tab
 * info, registers a login-status listener and an update broadcast receiver. onCreateView inflates
 * the layout for the screen type, binds and styles the views, then calls processUI and wires the
 * click listeners. Login changes rerun processUI and update broadcasts rerun refreshUpdateUI, both
 * on the main-thread handler. Most state they read, such as login status, the update list and the
 * red-dot flags, lives in static fields of HiAppBaseStore.
 */
package com.zalmevik.hiphone.base.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.MobileCommonResultReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.TabInfo;
import com.zalmevik.cde.store.common.LoginStatusManager;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.AppFavoriteActivity;
import com.zalmevik.hiphone.base.activity.AppWebViewActivity;
import com.zalmevik.hiphone.base.activity.AppointmentActivity;
import com.zalmevik.hiphone.base.activity.CouponActivity;
import com.zalmevik.hiphone.base.activity.FeedbackActivity;
import com.zalmevik.hiphone.base.activity.ManageActivity;
import com.zalmevik.hiphone.base.activity.MyCommentsActivity;
import com.zalmevik.hiphone.base.activity.MyGiftActivity;
import com.zalmevik.hiphone.base.activity.SettingsActivity;
import com.zalmevik.hiphone.base.adapter.AppUpdateAdapter;
import com.zalmevik.hiphone.base.bean.MobileAppInfoUpgrade;
import com.zalmevik.hiphone.base.common.LoginUtils;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.util.DownloadProcessUtil;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.FixListView;
import com.zalmevik.hiphone.base.view.LinearLayoutBottomLine;
import com.zalmevik.hiphone.base.view.PopupWindowUtil;
import com.zalmevik.hiphone.base.view.roundimageview.RoundImageViewColor;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.logging.HiLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentPersonal extends BaseFragment {

	private LinearLayoutBottomLine mAppUpdate;

	private LinearLayoutBottomLine mAppUninstall;

	private LinearLayoutBottomLine mAppDownload;

	private LinearLayoutBottomLine mAppRecovery;

	private LinearLayoutBottomLine mAppointment;

	private LinearLayoutBottomLine mAppCollection;

	private TextView mAppUpdateTv;
	
	private TextView mAppCollectionTv;
	
	private LinearLayoutBottomLine mMyComment;

	private LinearLayoutBottomLine mMyGift;

	private LinearLayoutBottomLine mMyCoupon;

	private LinearLayoutBottomLine mFeedback;

	private LinearLayoutBottomLine mSettings;

	private LinearLayoutBottomLine mPersonLogin;
	
	private TextView mManageUpdate;
	
	private FixListView mAppLv;
	
	/**
	 * Backing list shared with mAppUpdateAdapter; refreshUpdateUI clears and refills this same
	 * instance, so the adapter never needs a new list, and it holds at most three entries.
	 */
	private final List<MobileAppInfoUpgrade> mUpdateList = new ArrayList<>();
	
	private AppUpdateAdapter mAppUpdateAdapter;
	
	private Context mContext;
	
	private RoundImageViewColor accountImage;
	
	private TextView accountText;
	
	private AppCompatImageView mCouponIv;
	
	private AppCompatImageView mTaskIv;
	
	private AppCompatImageView mShopIv;
	
	private AppCompatImageView mGiftIv;
	
	private RelativeLayout mCouponRl;
	
	private RelativeLayout mShopRl;
	
	private RelativeLayout mGiftRl;
	
	private RelativeLayout mPlaceHolderRl1;
	
	private RelativeLayout mPlaceHolderRl2;
	
	private TextView mShopTv;
	
	private TextView mSignPointTv;
	
	private View mRecoveryLine;//出厂恢复
	private View mUninstallLine;// 软件卸载
	private View mAppointmentLine;//预约管理
	private ImageView myCommentRedCircle;//评论回复提示
	private ImageView settingRedCircle;//更新提示
	
	/**
	 * Tab context read from the fragment arguments; it is passed to the adapter and to every
	 * BusinessLogReport call made here.
	 */
	private TabInfo mTabInfo;
	
	/**
	 * Kept so onDestroy can dismiss the sign-point hint if it is still showing.
	 */
	private PopupWindow mSignPopWindow;
	
	/**
	 * Kept so onDestroy can dismiss the shop hint, which may be scheduled to appear after a delay.
	 */
	private PopupWindow mShopPopWindow;
	/**
	 * Stores tabInfo under "PARAME_TAB_INFO", the key onCreate reads back, so the fragment can be
	 * recreated from its arguments.
	 */
	public static FragmentPersonal newInstance(TabInfo tabInfo){
		FragmentPersonal fragmentPersonal = new FragmentPersonal();
		Bundle bundle = new Bundle();
		bundle.putSerializable("PARAME_TAB_INFO", tabInfo);
		fragmentPersonal.setArguments(bundle);
		return fragmentPersonal;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments win; the saved-state bundle is read only when there are no arguments, and
		// mTabInfo stays null if neither is present.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mTabInfo = (TabInfo) bundle.getSerializable("PARAME_TAB_INFO");
		}else if(savedInstanceState != null){
			mTabInfo = (TabInfo) savedInstanceState.getSerializable("PARAME_TAB_INFO");
		}
		
		// Registered here and removed in onDestroy; the receiver is registered on the host
		// activity, so the fragment must be attached at this point.
		LoginStatusManager.registerLoginStatusChangedListener(mLoginStatusListener);
		updateManageReceiver = new UpdateManageReceiver();
		IntentFilter filter = new IntentFilter();
		// The same action string is checked again in UpdateManageReceiver.onReceive before it
		// acts.
		filter.addAction(UtilTools.getUpdateChangeAction(HiAppBaseStore.mApp));
		getActivity().registerReceiver(updateManageReceiver, filter);
		
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container ,@Nullable Bundle savedInstanceState) {
		View view;
		// Picks the colour layout or the plain one; the same check below hides the uninstall
		// divider in the colour layout.
		if(ResourceManager.getInstance().isNotInkScreen()){
			view = inflater.inflate(R.layout.fragment_personal_color, container, false);
		}else{
			view = inflater.inflate(R.layout.fragment_personal, container, false);
		}
		mContext = getActivity();
		myCommentRedCircle = (ImageView) view.findViewById(R.id.personal_my_comment_red_circle);
		settingRedCircle = (ImageView) view.findViewById(R.id.personal_setting_red_circle);
		accountImage = (RoundImageViewColor) view.findViewById(R.id.accountImage);
		accountText = (TextView) view.findViewById(R.id.accountText);
		mPersonLogin = (LinearLayoutBottomLine) view.findViewById(R.id.ll_personal_login);
		mAppUpdate = (LinearLayoutBottomLine) view.findViewById(R.id.ll_personal_app_update);
		mAppUninstall = (LinearLayoutBottomLine) view.findViewById(R.id.ll_personal_app_uninstall);
		mAppDownload = (LinearLayoutBottomLine) view.findViewById(R.id.ll_personal_app_download);
		mAppRecovery = (LinearLayoutBottomLine) view.findViewById(R.id.ll_personal_app_recovery);
		mAppointment = (LinearLayoutBottomLine) view.findViewById(R.id.ll_personal_app_reserve);
		mAppCollection = (LinearLayoutBottomLine) view.findViewById(R.id.ll_personal_app_collection);
		mMyComment = (LinearLayoutBottomLine) view.findViewById(R.id.ll_personal_my_comment);
		mMyGift = (LinearLayoutBottomLine) view.findViewById(R.id.ll_personal_my_gift);
		mMyCoupon = (LinearLayoutBottomLine) view.findViewById(R.id.ll_personal_my_coupon);
		mFeedback = (LinearLayoutBottomLine) view.findViewById(R.id.ll_personal_feedback);
		mSettings = (LinearLayoutBottomLine) view.findViewById(R.id.ll_personal_settings);
		mManageUpdate = (TextView) view.findViewById(R.id.tv_manange_update_new);
		mAppUpdateTv = (TextView) view.findViewById(R.id.textView1);
		mAppCollectionTv = (TextView) view.findViewById(R.id.textView6);
		mCouponIv = (AppCompatImageView) view.findViewById(R.id.iv_coupon_icon);
		mShopIv = (AppCompatImageView) view.findViewById(R.id.iv_shop_icon);
		mTaskIv = (AppCompatImageView) view.findViewById(R.id.iv_task_icon);
		mGiftIv = (AppCompatImageView) view.findViewById(R.id.iv_gift_icon);
		mCouponRl = (RelativeLayout) view.findViewById(R.id.rl_coupon);
		mGiftRl = (RelativeLayout) view.findViewById(R.id.rl_gift);
		mShopRl = (RelativeLayout) view.findViewById(R.id.rl_shop);
		mShopTv = (TextView) view.findViewById(R.id.tv_shop);
		mSignPointTv = (TextView) view.findViewById(R.id.tv_sign_point);
		//隐藏入口占位
		mPlaceHolderRl1 = (RelativeLayout) view.findViewById(R.id.rl_placeholder1);
		//隐藏入口占位
		mPlaceHolderRl2 = (RelativeLayout) view.findViewById(R.id.rl_placeholder2);
		
		mAppointmentLine = view.findViewById(R.id.ll_personal_app_reserve_line);
		mRecoveryLine = view.findViewById(R.id.mRecoveryLine);
		mUninstallLine = view.findViewById(R.id.mUninstallLine);
		
		if(ResourceManager.getInstance().isNotInkScreen()){
			mUninstallLine.setVisibility(View.GONE);
		}
		
		mAppLv = (FixListView) view.findViewById(R.id.lv_apps);
		// The adapter gets this fragment's mUpdateList and mHandler, so the rows it draws are the
		// ones refreshUpdateUI fills and messages sent to the handler reach the 1001 and 1003
		// cases.
		mAppUpdateAdapter = new AppUpdateAdapter(mHandler, mUpdateList, null, getActivity(),0,mTabInfo);
		mAppLv.setAdapter(mAppUpdateAdapter);
		//更新
		AppCompatImageView iconUpdate = (AppCompatImageView) view.findViewById(R.id.personnal_new_right_1);
		ResourceManager.getInstance().setArrowRightNormal(iconUpdate);
		//卸载
		AppCompatImageView iconUnInstall = (AppCompatImageView) view.findViewById(R.id.personnal_new_right_2);
		ResourceManager.getInstance().setArrowRightNormal(iconUnInstall);
		//下载管理
		AppCompatImageView iconDownLoad = (AppCompatImageView) view.findViewById(R.id.personnal_new_right_3);
		ResourceManager.getInstance().setArrowRightNormal(iconDownLoad);
		//恢复出厂
		AppCompatImageView iconRevover = (AppCompatImageView) view.findViewById(R.id.personnal_new_right_4);
		ResourceManager.getInstance().setArrowRightNormal(iconRevover);
		//预约
		AppCompatImageView iconAppoint = (AppCompatImageView) view.findViewById(R.id.personnal_new_right_5);
		ResourceManager.getInstance().setArrowRightNormal(iconAppoint);
		//收藏
		AppCompatImageView iconColloct = (AppCompatImageView) view.findViewById(R.id.personnal_new_right_6);
		ResourceManager.getInstance().setArrowRightNormal(iconColloct);
		//评论
		AppCompatImageView iconComment = (AppCompatImageView) view.findViewById(R.id.personnal_new_right_7);
		ResourceManager.getInstance().setArrowRightNormal(iconComment);
		//礼品
		AppCompatImageView iconGift = (AppCompatImageView) view.findViewById(R.id.personnal_new_right_8);
		ResourceManager.getInstance().setArrowRightNormal(iconGift);
		//反馈
		AppCompatImageView iconFeedBack = (AppCompatImageView) view.findViewById(R.id.personnal_new_right_9);
		ResourceManager.getInstance().setArrowRightNormal(iconFeedBack);
		//设置
		AppCompatImageView iconSetting = (AppCompatImageView) view.findViewById(R.id.personnal_new_right_10);
		ResourceManager.getInstance().setArrowRightNormal(iconSetting);
		
		AppCompatImageView iconCoupon = (AppCompatImageView) view.findViewById(R.id.personnal_new_right_coupon);
		ResourceManager.getInstance().setArrowRightNormal(iconCoupon);
	
		ResourceManager.getInstance().setBtnBgNormalBlue(mSignPointTv);
		ResourceManager.getInstance().setTextViewColor(mSignPointTv);
		ResourceManager.getInstance().setMineCouponIcon(mCouponIv);
		ResourceManager.getInstance().setMineShopIcon(mShopIv);
		ResourceManager.getInstance().setMineTaskIcon(mTaskIv);
		ResourceManager.getInstance().setMineGiftIcon(mGiftIv);
		
		// The ink 202N branch draws black dividers whose height depends on the style: 0 for A7
		// style, one dimension for colour ink, another for every other ink screen.
		if(HiAppBaseStore.isInk202N){
			view.findViewById(R.id.personnal_bottom_line).setBackgroundColor(mContext.getResources().getColor(R.color.white));
			view.findViewById(R.id.personnal_bottom_split).setVisibility(View.VISIBLE);
			mAppLv.setDivider(new ColorDrawable(Color.BLACK));
			
			if(ResourceManager.getInstance().isInkA7Style()){
				mAppLv.setDividerHeight(0);
			}else if(ResourceManager.getInstance().isInkColorScreen()){
				int height = HiAppBaseStore.mApp.getResources()
						.getDimensionPixelOffset(R.dimen.commononepxfordividerline3);
				mAppLv.setDividerHeight(height);
			}else{
				int height = HiAppBaseStore.mApp.getResources()
						.getDimensionPixelOffset(R.dimen.commononepxfordividerline2);
				mAppLv.setDividerHeight(height);
			}
		}else{
			view.findViewById(R.id.personnal_bottom_split).setVisibility(View.GONE);
		}
		
		// Passing false means showPopupWindow returns early, so no one-time hint popups appear
		// from this call.
		processUI(false);
		
		//init listener
		setViewClickListeners();
		
		return view;
	}

	/**
	 * 设置按钮点击监听器
	 */
	private void setViewClickListeners() {

		mPersonLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				gotoLogin(v);
			}
		});

		mAppUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("NAINAI", "mAppUpdate: ");
				// Each management row passes its own type code as the KEY_TYPE extra for
				// ManageActivity.
				gotoManage(0);
			}
		});

		mAppUninstall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("NAINAI", "mAppUninstall: ");
				gotoManage(1);
			}
		});

		mAppDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoManage(3);
			}
		});

		mAppRecovery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoManage(2);
			}
		});

		mAppointment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoAppointment(v);
			}
		});

		mAppCollection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoCollection(v);
			}
		});
		mMyComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoMyComments(v);
			}
		});
		
		mMyGift.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoMyGift(v);
			}
		});
		
		mGiftRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoMyGift(v);
			}
		});
		

		mFeedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				gotoFeedBack(v);
			}
		});

		mSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				gotoSettings(v);
			}
		});
		
		mMyCoupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any login status other than 0 starts the login flow and opens nothing; the
				// coupon tile below uses the same check.
				if(HiAppBaseStore.mApp.getLoginStatus() != 0){
					LoginUtils.getInstance().startLogin();
					return;
				}
				gotoCoupon();
			}
		});
		
		mCouponRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(HiAppBaseStore.mApp.getLoginStatus() != 0){
					LoginUtils.getInstance().startLogin();
					return;
				}
				gotoCoupon();
			}
		});
		
		// The empty body still makes the placeholder clickable, so taps on it are consumed and do
		// nothing.
		mPlaceHolderRl1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				return;
			}
		});
		
		mPlaceHolderRl2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				return;
			}
		});

	}

	

	
	@Override
	public void onResume() {
		super.onResume();
		// The settings red dot stays on while an update exists and settings have not been opened;
		// gotoSettings sets isRedCircleClicked, so it is gone on the next resume.
		if (HiAppBaseStore.isHaveUpdate && !HiAppBaseStore.isRedCircleClicked) {
			settingRedCircle.setVisibility(View.VISIBLE);
		} else {
			settingRedCircle.setVisibility(View.GONE);
		}
		// The comment red dot follows the same rule, using the flags that checkNewReply resets and
		// gotoMyComments sets.
		if(HiAppBaseStore.isHaveNewReply && !HiAppBaseStore.isPersonalRedCircleNewReplyClicked){
			myCommentRedCircle.setVisibility(View.VISIBLE);
		} else {
			myCommentRedCircle.setVisibility(View.GONE);
		}
		
		// Redraws the rows from the current mUpdateList without refilling it.
		if(mAppUpdateAdapter != null){
			mAppUpdateAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * 检查是否有新回复
	 */
	private void checkNewReply() {
		// Runs only when logged in, which this code treats as status 0.
		if(HiAppBaseStore.mApp.getLoginStatus() != 0) {
			return;
		}
		
		AppStoreServiceHandler appStoreServiceHandler = AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp);
		appStoreServiceHandler.checkMobileCommentHasNewReply(new DataRetrieveListener() {
			
			@Override
			public void dataRetrieved(int retCode, Object objRetrieved) {
				// Both branches reset the two clicked flags to false, so afterwards onResume shows
				// the dot exactly when isHaveNewReply is true; for example a reply with new
				// replies sets the flag true and the dot stays visible.
				MobileCommonResultReply reply = (MobileCommonResultReply) objRetrieved;
				HiAppBaseStore.isHaveNewReply = reply.isHasNewReply();
				if(reply.isHasNewReply()) {
					myCommentRedCircle.setVisibility(View.VISIBLE);
					HiAppBaseStore.isPortalRedCircleClicked = false;
					HiAppBaseStore.isPersonalRedCircleNewReplyClicked = false;
				} else{
					myCommentRedCircle.setVisibility(View.GONE);
					HiAppBaseStore.isPortalRedCircleClicked = false;
					HiAppBaseStore.isPersonalRedCircleNewReplyClicked = false;
				}
			}
		});
	}
	

	/**
	 * Bound to the main looper so UI work posted from listeners runs on the UI thread; 1001
	 * rebuilds the update list, while 1003 only re-measures the list height.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1001:{
					refreshUpdateUI();
				}
				break;
				case 1003:{
					setListViewHeightBasedOnChildren(mAppLv);
				}
			}
			
		};
	};
	
	/**
	 * The badge shows the total count while the list shows the first three: with 5 pending updates
	 * the badge reads "5" and rows 0 to 2 are copied in, and with 0 both badge and list are
	 * hidden.
	 */
	private void refreshUpdateUI(){
		//noinspection ConstantConditions
		int updateCount = HiAppBaseStore.updateList.size();
		mManageUpdate.setText(String.valueOf(updateCount));
		mUpdateList.clear();
		if(updateCount != 0){
			try{
				mManageUpdate.setVisibility(View.VISIBLE);
				mAppLv.setVisibility(View.VISIBLE);
				if(HiAppBaseStore.updateList.size() > 3){
					List<MobileAppInfoUpgrade> item = HiAppBaseStore.updateList.subList(0, 3);
					mUpdateList.addAll(item);
				}else{
					mUpdateList.addAll(HiAppBaseStore.updateList);
				}
				// Sizes the list to the sum of its rows so every row shows without the list
				// scrolling.
				setListViewHeightBasedOnChildren(mAppLv);
				mAppUpdateAdapter.notifyDataSetChanged();
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			mManageUpdate.setVisibility(View.GONE);
			mAppLv.setVisibility(View.GONE);
		}
	}
	

	
	
	/**
	 * 刷新UI
	 */
	public void processUI(boolean firstRun) {
		// Returns before onCreateView has bound the views, or while the fragment is detached,
		// because getString and the view calls below need an attached fragment.
		if(mManageUpdate == null || !isAdded()){
			return;
		}
		// In store mode the recovery row is hidden unless /system/preload exists as a directory;
		// the other branch switches the texts to their game versions and hides uninstall and
		// recovery.
		if(HiAppBaseStore.getApplication().isStore()){
			File file = new File("/system/preload");
			if(file == null || !file.exists() || !file.isDirectory()){
				mAppRecovery.setVisibility(View.GONE);
				mRecoveryLine.setVisibility(View.GONE);
			}else{
				HiLog.d("mAppRecovery visible");
			}
			
			if(ResourceManager.getInstance().isNotInkScreen()){
				mUninstallLine.setVisibility(View.GONE);
				mRecoveryLine.setVisibility(View.GONE);
			}
		}else{
			mAppUpdateTv.setText(R.string.manage_topbtn_game_update_noupdate);
			mAppCollectionTv.setText(R.string.persional_game_collection);
			mAppUninstall.setVisibility(View.GONE);
			mUninstallLine.setVisibility(View.GONE);
			mAppRecovery.setVisibility(View.GONE);
			mRecoveryLine.setVisibility(View.GONE);
		}
		
		if(!isAdded()){
			return;
		}
				
		boolean showPopShop = false;
		boolean showPopSign = false;
		// The shop tile shows only when the mall flag is on and its URL is non-empty, and the two
		// placeholders are hidden to make room for it; otherwise they are shown in its place.
		if(HiAppBaseStore.mobileSysConfigReply.isIntegralMallStatus() && !TextUtils.isEmpty(HiAppBaseStore.mobileSysConfigReply.getIntegralMallUrl())){
			showPopShop = true;
			mShopRl.setVisibility(View.VISIBLE);
			//隐藏入口占位
			mPlaceHolderRl1.setVisibility(View.GONE);
			//隐藏入口占位
			mPlaceHolderRl2.setVisibility(View.GONE);
			String distName = getString(R.string.coupon_mine_shop);
			// The config name replaces the label only when it is non-empty; otherwise distName
			// keeps the default string, which is still sent as the page title.
			if(!TextUtils.isEmpty(HiAppBaseStore.mobileSysConfigReply.getIntegralMallName())){
				distName = HiAppBaseStore.mobileSysConfigReply.getIntegralMallName();
				mShopTv.setText(distName);
			}
			final String finalShopName = distName;
			mShopRl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A logged-in tap opens the mall URL, trimmed, in the web view and reports the
					// visit; any other status starts login.
					if(HiAppBaseStore.mApp.getLoginStatus() == 0){
						Intent intent = new Intent(getActivity(),
								AppWebViewActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("parent_type", "18");
						intent.putExtra("appurl", HiAppBaseStore.mobileSysConfigReply.getIntegralMallUrl().trim());
						intent.putExtra("app_url_name", finalShopName);
						getActivity().startActivity(intent);
						BusinessLogReport.reportAppListView(mTabInfo, "18", "", "58", "");
					}else{
						LoginUtils.getInstance().startLogin();
					}
				}
			});
		}else{
			mShopRl.setVisibility(View.GONE);
			//隐藏入口占位
			mPlaceHolderRl1.setVisibility(View.VISIBLE);
			//隐藏入口占位
			mPlaceHolderRl2.setVisibility(View.VISIBLE);
		}
		
		// The sign-point button follows the same rule as the shop tile: the config flag must be on
		// and its URL non-empty, and the config name is used only when present.
		if(HiAppBaseStore.mobileSysConfigReply.isRegSendPointStatus() && !TextUtils.isEmpty(HiAppBaseStore.mobileSysConfigReply.getRegSendPointUrl())){
			showPopSign = true;
			mSignPointTv.setVisibility(View.VISIBLE);
			String distName = getString(R.string.psersonal_sign_point);
			if(!TextUtils.isEmpty(HiAppBaseStore.mobileSysConfigReply.getRegSendPointName())){
				distName = HiAppBaseStore.mobileSysConfigReply.getRegSendPointName();
				mSignPointTv.setText(distName);
			}
			final String finalSignName = distName;
			mSignPointTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(HiAppBaseStore.mApp.getLoginStatus() == 0){
						Intent intent = new Intent(getActivity(),
								AppWebViewActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("parent_type", "18");
						intent.putExtra("appurl", HiAppBaseStore.mobileSysConfigReply.getRegSendPointUrl().trim());
						intent.putExtra("app_url_name", finalSignName);
						getActivity().startActivity(intent);
						BusinessLogReport.reportAppListView(mTabInfo, "18", "", "57", "");
					}else{
						LoginUtils.getInstance().startLogin();
					}
				}
			});
		}else{
			mSignPointTv.setVisibility(View.GONE);
		}
		
		// Called after both flags are known, so a hint is only offered for an entry that is
		// actually visible.
		showPopupWindow(firstRun,showPopSign,showPopShop);
			
		// The appointment row and its divider show only when there is at least one appointment
		// task.
		List<DownloadTask> downloadTask = DownloadProcessUtil.getAppointmentTasks();
		if(downloadTask != null && downloadTask.size() > 0){
			mAppointment.setVisibility(View.VISIBLE);
			mAppointmentLine.setVisibility(View.VISIBLE);
		}else{
			mAppointment.setVisibility(View.GONE);
			mAppointmentLine.setVisibility(View.GONE);
		}
				
		// Rebuilds the update badge and list on every processUI call.
		refreshUpdateUI();

		// Posted to the main handler so the header updates after the current work; status 0 shows
		// the login name and the user picture, or the default icon when there is no picture URL,
		// and anything else shows the anonymous text.
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				if(HiAppBaseStore.mApp.getLoginStatus() == 0){
					accountText.setText(HiAppBaseStore.mApp.getLoginName());
					String url = LoginUtils.getInstance().getCustomerPicUrl();
					if(TextUtils.isEmpty(url)){
						ResourceManager.getInstance().setContactUsIcon(accountImage);
					}else {
						ImageDownloadHandler.getInstance(mContext).downloadMineUserCircleIcon(url, accountImage);
					}
				}else{
					accountText.setText(R.string.psersonal_anonymous);
					ResourceManager.getInstance().setContactUsIcon(accountImage);
				}
			}
		});
	}
	
	
	/**
	 * Nothing is shown on ink 202N or unless firstRun is true, and each hint appears at most once
	 * because its SettingUtils flag is set before it is shown. Example timing: with both hints
	 * due, the sign hint shows from 0 to 3500 ms and the shop hint from 3000 to 6500 ms; with only
	 * the shop hint due, it shows from 0 to 3500 ms.
	 */
	private void showPopupWindow(boolean firstRun,boolean showPopSign,boolean showPopShop) {
		if(HiAppBaseStore.isInk202N){
			return;
		}
		
		if(!firstRun){
			return;
		}
		boolean shopToastShowed = SettingUtils.isShowedShopToast(getActivity());
		boolean signToastShowed = SettingUtils.isShowedSignToast(getActivity());
		long delayTime = 0l;
		if(showPopSign && !signToastShowed){
			delayTime = 3000L;
			// The flag is set before showing, so the hint will not return even if the popup is
			// dismissed early.
			SettingUtils.closeShowedSignToast(getActivity());
			final PopupWindow pwSgin = PopupWindowUtil.getPopupWindow(getActivity(), getString(R.string.appmanage_sign_toast));
			mSignPopWindow = pwSgin;
			PopupWindowUtil.showAsDropDown(getActivity(),
					pwSgin, mSignPointTv);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pwSgin.dismiss();
				}
			}, 3500L);
		}
		// delayTime is 3000 only when the sign hint was shown, which pushes the shop hint after
		// it.
		if(showPopShop && !shopToastShowed){
			SettingUtils.closeShowedShopToast(getActivity());
			final PopupWindow pw = PopupWindowUtil.getPopupWindow(getActivity(), getString(R.string.appmanage_shop_toast));
			mShopPopWindow = pw;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					PopupWindowUtil.showAsDropDown(getActivity(),
							pw, mShopRl);
				}
			},delayTime);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pw.dismiss();
				}
			},delayTime+3500L);
		}
	}

	
	/**
	 * 转到我的礼品页
	 */
	public void gotoMyGift(View v){
		// Needs status 0; otherwise it starts login and returns without opening the gift page.
		if(HiAppBaseStore.mApp.getLoginStatus() != 0){
			LoginUtils.getInstance().startLogin();
			return;
		}
		Intent intent = new Intent(getActivity(), MyGiftActivity.class);
		startActivity(intent);
	}



	/**
	 * 转到登录页
	 * 
	 * @param view
	 */
	public void gotoLogin(View view) {
		LoginUtils.getInstance().startLogin();
	}

	/**
	 * 转到预约页
	 * 
	 * @param view
	 */
	public void gotoAppointment(View view) {
		Intent intent = new Intent(getActivity(), AppointmentActivity.class);
		startActivity(intent);
	}

	/**
	 * 转到收藏页
	 * 
	 * @param view
	 */
	public void gotoCollection(View view) {
		Intent intent = new Intent(getActivity(), AppFavoriteActivity.class);
		startActivity(intent);
	}
	

	/**
	 * 转到反馈页
	 * 
	 * @param view
	 */
	public void gotoFeedBack(View view) {
		// Feedback opens only when logged in; any other status starts login instead.
		if (HiAppBaseStore.mApp.getLoginStatus() == 0) {
			Intent intent = new Intent(getActivity(), FeedbackActivity.class);
			startActivity(intent);
		} else {
			LoginUtils.getInstance().startLogin();
		}
	}
	
	/**
	 * 转到我的评论页
	 * @param view
	 */
	public void gotoMyComments(View view) {
		
		if(HiAppBaseStore.mApp.getLoginStatus() != 0) {
			LoginUtils.getInstance().startLogin();
		} else {
			// Marking the reply as seen before opening the page keeps the dot hidden on the next
			// onResume.
			HiAppBaseStore.isPersonalRedCircleNewReplyClicked = true;
			myCommentRedCircle.setVisibility(View.GONE);
			Intent intent = new Intent(getActivity(), MyCommentsActivity.class);
			startActivity(intent);
		}
		
	}
	

	/**
	 * 转到设置页
	 * 
	 * @param view
	 */
	public void gotoSettings(View view) {
		// Setting this flag before opening settings makes onResume hide the settings red dot.
		HiAppBaseStore.isRedCircleClicked = true;
		Intent intent = new Intent(getActivity(), SettingsActivity.class);
		startActivity(intent);
	}

	/**
	 * 转到管理页
	 * 
	 * @param type
	 */
	public void gotoManage(int type) {// 0升级 1已安装 2出厂 3下载中
		// The type selects which management page opens, using the codes in the comment above.
		Intent intent = new Intent(getActivity(), ManageActivity.class);
		intent.putExtra("KEY_TYPE", type);
		startActivity(intent);
	}

	/**
	 * 转到优惠券页
	 */
	public void gotoCoupon() {
		Intent intent = new Intent(getActivity(), CouponActivity.class);
		startActivity(intent);
	}
	
	/**
	 * goBack
	 * 
	 * @param view
	 */
	public void goBack(View view) {
		// Delegates to AppExitManager to finish the host activity.
		AppExitManager.getInstance().finishActivity(getActivity());
	}

	/**
	 * Created in onCreate and unregistered in onDestroy from the same activity.
	 */
	private UpdateManageReceiver updateManageReceiver;

	@Override
	public void onDestroy() {
		// Removing the listener first stops new posts; clearing the handler then drops pending
		// refreshes and popup show or dismiss runnables before the popups are dismissed directly.
		LoginStatusManager.unRegisterLoginStatusChangedListener(mLoginStatusListener);
		mHandler.removeCallbacksAndMessages(null);
		if(mSignPopWindow != null){
			mSignPopWindow.dismiss();
		}
		if(mShopPopWindow != null){
			mShopPopWindow.dismiss();
		}
		getActivity().unregisterReceiver(updateManageReceiver);
		if(mAppUpdateAdapter != null){
			mAppUpdateAdapter.release();
		}
		super.onDestroy();
	}


	/**
	 * 按子项重新计算ListView的高度
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// Measures every row at up to the screen width with an unspecified height (spec 0), then
		// adds the dividers between rows. Example: 3 rows of 120 px with a 2 px divider give 360 +
		// 2 × 2 = 364 px. refreshUpdateUI calls it only when there is at least one row.
		if (listView == null) {
			return;
		}
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int screenW = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int w = View.MeasureSpec.makeMeasureSpec(screenW, View.MeasureSpec.AT_MOST);
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(w, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * This page does not react to network reload, visibility or no-network events.
	 */
	@Override
	public void reloadNet() {
	}

	@Override
	public void setVisiable(boolean visible) {
	}

	@Override
	public void notHaveNet() {
	}


	@Override
	public boolean onTouch(MotionEvent event) {
		// Returns false so touch events are never consumed here.
		return false;
	}

	/**
	 * Every login event posts processUI(false) to the main thread; a login also checks for new
	 * comment replies first.
	 */
	private final LoginStatusManager.OnLoginStatusChangedListener mLoginStatusListener = new LoginStatusManager.OnLoginStatusChangedListener() {
		@Override
		public void onLogined() {
			checkNewReply();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					processUI(false);
				}
			});
		}

		@Override
		public void onLoginOut() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					processUI(false);
				}
			});
		}

		@Override
		public void onAccountChange(CustomerInfo customer) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					processUI(false);
				}
			});
		}
	};


	/**
	 * Check if is have updates
	 *
	 */
	class UpdateManageReceiver extends BroadcastReceiver {
		/**
		 * Events with any other action are ignored; the unread count is only logged, and the list
		 * is rebuilt from HiAppBaseStore.updateList.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			if (!UtilTools.getUpdateChangeAction(HiAppBaseStore.mApp).equals(intent.getAction())) {
				return;
			}
			if (intent != null) {
				int unreadnum = intent.getIntExtra("unread_number", 0);
				HiLog.d("unread_number:" + unreadnum);
				refreshUpdateUI();
			}
		}
	}


}
