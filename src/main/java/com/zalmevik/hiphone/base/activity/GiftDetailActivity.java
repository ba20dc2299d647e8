/*
 * Shows one gift's details for an app passed in through the launching Intent. The user can claim
 * the gift or copy its code, and a bottom button downloads, installs, updates, opens or books that
 * app. readDataFromIntent fills mMobileAppInfo and mMobileGiftInfo before any view logic runs, and
 * the inner AppStatusManager recomputes the app's display status and download task, then repaints
 * the button. Package broadcasts, connectivity broadcasts and DownloadListener callbacks all lead
 * back into AppStatusManager, with download callbacks posted to the main-thread Handler. A claim
 * calls the store service asynchronously and updates mMobileGiftInfo, which goes back to the
 * caller as the activity result on back navigation, together with a success flag.
 */
package com.zalmevik.hiphone.base.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCommonResultReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileGiftInfo;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.LoginUtils;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.common.UpdateNotificationUtil;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.util.Const;
import com.zalmevik.hiphone.base.util.DownloadNotificationManager;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.GiftGetSuccessfulDialog;
import com.zalmevik.hiphone.base.view.InverseColorProgressBar;
import com.zalmevik.hiphone.base.view.OrderDownloadDialog;
import com.zalmevik.hiphone.base.view.TextViewDelLine;
import com.zalmevik.hiphone.base.view.TitleView;
import com.zalmevik.hitv.download.bean.DownloadListener;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.HiCommonService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GiftDetailActivity extends Base2ndLevelActivity implements View.OnClickListener{
	
	/**
	 * Intent extra keys shared with the caller. The first two are read in readDataFromIntent, and
	 * the gift info is written back into the result, alongside the success flag, whenever the user
	 * leaves through back.
	 */
	public static final String KeyMobileAppInfo = "key_mobile_app_info";
	public static final String KeyMobileGiftInfo = "key_mobile_gift_info";
	/**
	 * Result extra that carries isGiftGetSuccessful, so the caller can tell whether a claim
	 * succeeded on this screen.
	 */
	public static final String KeyMobileGiftGetSuccessful = "key_mobile_gift_get_successful";

	private View mBtnBackRl;
	/**
	 * Main action button that also draws download progress. Its clicks are dispatched by the
	 * current status in downloadBtnClicked.
	 */
	private InverseColorProgressBar mPbBottomDownload;
	private Button mBtnBottomDownload;
	private View mLayoutNetworkDisconnectedPrompt;
	private Button mBtnGiftOperate;
	private MobileAppInfo mMobileAppInfo;
	private MobileGiftInfo mMobileGiftInfo;
	private String mParentType;
	private String mParentMsg;
	/**
	 * Passed to getDownloadTaskByMobileAppInfo whenever a new task is created. It also turns a
	 * missing from extra into 0.
	 */
	private boolean isWash;
	/**
	 * Created in onCreate right after the Intent is read. onDestroy dereferences it without a null
	 * check, so it must exist before the activity can be destroyed.
	 */
	private AppStatusManager mAppStatusManager;
	/**
	 * Frame holding the old and new size labels. refreshDownloadBtn shows it only in the
	 * Patch_Update state, and clicking it swaps back to the progress button.
	 */
	private FrameLayout mFlBottomDownload;
	private TextView mTvnBottomDownloadNew;
	private TextViewDelLine mTvnBottomDownloadOld;// 待打补丁
	private TextView mDataFailed;
	/**
	 * Prompt text that refreshDownloadBtn rewrites to either the install prompt or the appointment
	 * prompt, depending on the app status.
	 */
	private TextView mStatusGift;

	private TextView tvTitle;// title标题
	ImageView mColorBackIv;
	CollapsingToolbarLayout mCollapsingToolbarLayout;
	TitleView mTitleView;
	private TextView mTvGiftName;
	private TextView mTvGiftBrief;
	private TextView mTvGiftContent;
	private TextView mTvGiftUseMethod;
	private TextView mTvGiftValidTime;
	/**
	 * Loading indicator shown while a gift claim request is in flight and hidden when its callback
	 * arrives.
	 */
	private View mLlProgressBar;
	/**
	 * Set only when the claim reply has no error data and resultcode 0. The already-claimed error
	 * path updates the gift but leaves this false.
	 */
	private boolean isGiftGetSuccessful = false;
	/**
	 * -1 when the Intent carries no from extra; readDataFromIntent changes it to 0 if isWash is
	 * set.
	 */
	private int from = -1;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Two layouts. The non-ink layout hides the TitleView and uses a collapsing toolbar with
		// its own back icon; the other uses a plain title TextView. Both paths set the same
		// gift-detail title string.
		if (ResourceManager.getInstance().isNotInkScreen()) {
			setContentView(R.layout.activity_gift_detail_color);
			mTitleView=(TitleView) findViewById(R.id.top_bar_layout);
			mTitleView.setVisibility(View.GONE);
			mColorBackIv=(ImageView) findViewById(R.id.iv_color_back);
			mColorBackIv.setOnClickListener(this);
			mCollapsingToolbarLayout=(CollapsingToolbarLayout) findViewById(R.id.coll_toolbar_layout);
			mCollapsingToolbarLayout.setTitle(getResources().getString(R.string.gift_detail));
		}else {
			setContentView(R.layout.activity_gift_detail);
			tvTitle=(TextView) findViewById(R.id.tv_title);
			tvTitle.setText(getResources().getString(R.string.gift_detail));
		}
		HiLog.d("CEXX ---> onCreate");
		// Must run before AppStatusManager is used, because refreshStatus and the receivers read
		// mMobileAppInfo.
		readDataFromIntent();
		mAppStatusManager = new AppStatusManager();
		mBtnBackRl = findViewById(R.id.actionbar_left);
		mPbBottomDownload = (InverseColorProgressBar) findViewById(R.id.gift_detail_bottom_rl_progressbar);
		mBtnBottomDownload = (Button) findViewById(R.id.gift_detail_bottom_rl_btn);
		ResourceManager.getInstance().setViewStyleWidthAndHeight(mPbBottomDownload);
		
		mLayoutNetworkDisconnectedPrompt = findViewById(R.id.wifi_set_view);
		
		mBtnGiftOperate = (Button)findViewById(R.id.gift_detail_btn_operate);
		ResourceManager.getInstance().setBtnBgNormalBlue(mBtnGiftOperate);
		mTvGiftName = (TextView)findViewById(R.id.gift_detail_gift_name);
		mTvGiftBrief = (TextView)findViewById(R.id.gift_detail_gift_brief);
		mTvGiftContent = (TextView)findViewById(R.id.gift_detail_gift_content);
		mTvGiftUseMethod = (TextView)findViewById(R.id.gift_detail_gift_use_method);
		mTvGiftValidTime = (TextView)findViewById(R.id.gift_detail_gift_valid_time);
		
		mLlProgressBar = findViewById(R.id.gift_detail_loading_progressbar);
		mFlBottomDownload = (FrameLayout) findViewById(R.id.app_detail_bottom_rl_fl);
		mTvnBottomDownloadOld = (TextViewDelLine) findViewById(R.id.app_detail_bottom_rl_old_patch);
		mTvnBottomDownloadNew = (TextView) findViewById(R.id.app_detail_bottom_rl_new_patch);
		mStatusGift = (TextView) findViewById(R.id.ift_status_prompt);
		mDataFailed = (TextView) findViewById(R.id.gift_detail_load_failed);
		ResourceManager.getInstance().setCommonNoDataTextViewColor(mDataFailed);
		mLayoutNetworkDisconnectedPrompt.setOnClickListener(this);
		mBtnBackRl.setOnClickListener(this);
		// The bottom button starts disabled. refreshDownloadBtn enables it later according to the
		// computed app status.
		mPbBottomDownload.setEnabled(false);
		mPbBottomDownload.setOnClickListener(this);
		mBtnGiftOperate.setOnClickListener(this);
		mFlBottomDownload.setOnClickListener(this);
		// Sets the initial state of the network prompt; mConnectivityReceiver keeps it in sync
		// after this.
		if (UtilTools.isNetWorkAvailable(this)) {
			mLayoutNetworkDisconnectedPrompt.setVisibility(View.GONE);
		} else {
			mLayoutNetworkDisconnectedPrompt.setVisibility(View.VISIBLE);
		}
		// Paired with unregisterReceiver in onDestroy, which removes both receivers registered
		// here.
		registerReceiver();
		
		// Gift text is filled only when a gift came in through the Intent. Any null field is shown
		// as an empty string.
		if (mMobileGiftInfo != null) {
			String name = mMobileGiftInfo.getGiftName();
			mTvGiftName.setText(name == null ? "" : name);
			String content = mMobileGiftInfo.getGiftDesc();
			mTvGiftContent.setText(content == null ? "" : content);
			String method = mMobileGiftInfo.getGiftInstruction();
			mTvGiftUseMethod.setText(method == null ? "" : method);
			// Start and end times are handed to Date as epoch milliseconds. The valid-time line
			// reads start, then the separator string, then end, each formatted yyyy-MM-dd in the
			// default locale and time zone.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String start = simpleDateFormat.format(new Date(mMobileGiftInfo.getStartTime()));
			String end = simpleDateFormat.format(new Date(mMobileGiftInfo.getEndTime()));
			String value = getResources().getString(R.string.gift_valid_zhi);
			mTvGiftValidTime.setText(start + " " + value + " " + end);
			refreshGiftStatus();
		}
		// Computes the app status and its matching download task, then posts the first button
		// repaint.
		mAppStatusManager.refreshStatus();
	}

	/**
	 * Maps giftStatus to the operate button label and the brief line. Statuses 0 and 2 show the
	 * gift brief, and status 1 shows the gift code through the gift_code_gift_code format string.
	 * Any other value leaves both views unchanged.
	 */
	private void refreshGiftStatus() {
		if (mMobileGiftInfo != null) {
			int status = mMobileGiftInfo.getGiftStatus();
			if (status == 0) {
				mBtnGiftOperate.setText(R.string.gift_status_not_gain);
				String briefValue = mMobileGiftInfo.getGiftBrief();
				mTvGiftBrief.setText(briefValue == null ? "" : briefValue);
			} else if (status == 1) {
				mBtnGiftOperate.setText(R.string.gift_status_have_gained);
				String format = getResources().getString(R.string.gift_code_gift_code);				
				String briefValue = String.format(format, mMobileGiftInfo.getGiftCode());
				mTvGiftBrief.setText(briefValue==null ? "" : briefValue);
			} else if(status == 2){
				mBtnGiftOperate.setText(R.string.gift_status_have_not);
				String briefValue = mMobileGiftInfo.getGiftBrief();
				mTvGiftBrief.setText(briefValue==null ? "" : briefValue);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-reads the status on return, because an install, removal or download change may have
		// happened while another screen was in front.
		if (mAppStatusManager != null && mMobileAppInfo != null) {
			// 刷新按钮
			mAppStatusManager.refreshStatus();
		}
	}

	/**
	 * 读取传入参数
	 */
	private void readDataFromIntent() {
		Intent intent = getIntent();
		mParentType = intent.getStringExtra("parent_type");
		mParentMsg = intent.getStringExtra("parent_msg");

		isWash = intent.getBooleanExtra("iswash", false);
		
		// Example: with no from extra and iswash true, from becomes 0; an explicit from value is
		// kept as it is.
		from = intent.getIntExtra("from", -1);
		if (from == -1 && isWash) {
			from = 0;
		}

		mMobileAppInfo = (MobileAppInfo) intent.getSerializableExtra(KeyMobileAppInfo);
		mMobileGiftInfo = (MobileGiftInfo)intent.getSerializableExtra(KeyMobileGiftInfo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Detaches the listener from the task currently held, so its callbacks stop posting
		// refreshes for this activity.
		if (mAppStatusManager.mDownloadTask != null) {
			mAppStatusManager.mDownloadTask.removeDownloadListener(mDownloadListener);
		}
		unregisterReceiver();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key builds the same result as the back buttons in onClick, returning the
        // possibly updated gift to the caller. It then consumes the event instead of passing it to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra(KeyMobileGiftInfo, mMobileGiftInfo);
			intent.putExtra(KeyMobileGiftGetSuccessful, isGiftGetSuccessful);
			setResult(RESULT_OK, intent);
            AppExitManager.getInstance().finishActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onClick(View view) {
		// The color layout's back icon is matched by id, and the other back view is matched by
		// reference.
		if (view.equals(mBtnBackRl) || view.getId() == R.id.iv_color_back) {
			Intent intent = new Intent();
			intent.putExtra(KeyMobileGiftInfo, mMobileGiftInfo);
			intent.putExtra(KeyMobileGiftGetSuccessful, isGiftGetSuccessful);
			setResult(RESULT_OK, intent);
            AppExitManager.getInstance().finishActivity(this);
		} else if (view.equals(mPbBottomDownload)) {
			HiLog.d("CEXX ---> mPbBottomDownload");
			mAppStatusManager.downloadBtnClicked();
		} else if (view.equals(mLayoutNetworkDisconnectedPrompt)) {
			UtilTools.gotoWifiSettings(this);
		} else if(view.equals(mBtnGiftOperate)) {
			// Both infos are required. Status 0 starts a claim, status 1 copies the code, and
			// status 2 or any other value does nothing.
			if (mMobileGiftInfo != null && mMobileAppInfo != null) {
				int status = mMobileGiftInfo.getGiftStatus();
				if (status == 0) {
					getGiftInfo();
				} else if(status == 1) {
					// Copies the gift code to the system clipboard under the label gift_code, then
					// confirms with a toast.
					ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
					// 将文本内容放到系统剪贴板里。  
					cm.setPrimaryClip(ClipData.newPlainText("gift_code", mMobileGiftInfo.getGiftCode()));
					UtilTools.showMyToast(this, getResources().getString(R.string.gift_status_copied), false, -1);
				}
			}
		} else if (view.equals(mFlBottomDownload)) {
			// Swaps the patch-update frame for the progress button before running the same click
			// action as the progress button.
			mFlBottomDownload.setVisibility(View.GONE);
			mPbBottomDownload.setVisibility(View.VISIBLE);
			mAppStatusManager.downloadBtnClicked();
		}
	}
	
	/**
	 * Blocks overlapping claim requests. It is set once all checks in getGiftInfo pass and cleared
	 * first thing in the reply callback.
	 */
	private boolean isOperating = false;

	/**
	 * Claim flow. It returns early while a request is pending, sends the user to login if the
	 * login status is not 0, and checks the app state before calling the store service with the
	 * gift id and the app's id, package name and name.
	 */
	private void getGiftInfo() {
		if (isOperating) {
			return;
		}
		// Any login status other than 0 starts login and drops this claim, so the user has to tap
		// again after logging in.
		if (HiAppBaseStore.mApp.getLoginStatus() != 0) {
			LoginUtils.getInstance().startLogin();
			return;
		}
		// Only Open, Update and Appointmented let the request through. Appointment gets its own
		// toast, and every other state, including Download and Install, gets the install prompt.
		if (Const.AppStatusDis.AppStatusDis_Open.equals(mAppStatusManager.mAppStatusDis)
				|| Const.AppStatusDis.AppStatusDis_Update.equals(mAppStatusManager.mAppStatusDis)
				|| Const.AppStatusDis.AppStatusDis_Appointmented.equals(mAppStatusManager.mAppStatusDis)) {
			// 可点击
			// do nothing
		} else if(Const.AppStatusDis.AppStatusDis_Appointment.equals(mAppStatusManager.mAppStatusDis)){
			// 预约
			String msg = getResources().getString(R.string.gift_status_appstatusdis_appointment_prompt);
			UtilTools.showMyToast(this, msg, false, -1);
			return;
		} else {
			// 不可点击
			String msg = getResources().getString(R.string.gift_status_install_prompt);
			UtilTools.showMyToast(this, msg, false, -1);
			return;
		}
		// Set only after all checks pass, so none of the early returns can leave the guard set.
		isOperating = true;
		mLlProgressBar.setVisibility(View.VISIBLE);
		
		// 补充参数直接从mMobileAppInfo中取出来
		AppStoreServiceHandler.getInstance(getApplication()).getMobileGiftInfo(mMobileGiftInfo.getGiftId(), mMobileAppInfo.getId(), mMobileAppInfo.getPackageName(), mMobileAppInfo.getName(), new DataRetrieveListener() {
			@Override
			public void dataRetrieved(int requestId, Object data) {
				// Cleared before the null check, so even a null reply re-enables claiming and
				// hides the loading indicator.
				isOperating = false;
				mLlProgressBar.setVisibility(View.GONE);
				if (data == null) {
					return;
				}
				// Non-null data is treated as a MobileCommonResultReply.
				MobileCommonResultReply response = (MobileCommonResultReply)data;
				ErrorData errorData = response.getErrorData();
				// Success path: the local gift becomes status 1 with the returned code,
				// refreshGiftStatus repaints the brief and the button, and a dialog shows the
				// gift. If errorData is null but resultcode is non-zero, neither branch runs and
				// nothing is shown.
				if (errorData == null && response.getResultcode() == 0) {// 此种情况属于resultcode为0的情形, MobileCommonResultReply带着礼品码数据
					isGiftGetSuccessful = true;
					mMobileGiftInfo.setGiftStatus(1);
					mMobileGiftInfo.setGiftCode(response.getGiftCode());
					refreshGiftStatus();
					GiftGetSuccessfulDialog giftGetSuccessfulDialog = new GiftGetSuccessfulDialog(GiftDetailActivity.this, mMobileGiftInfo);
					giftGetSuccessfulDialog.show();
				} else if(errorData != null){
					// Error code 100016 moves the gift to status 1 with the reply's code and shows
					// the dialog, without setting isGiftGetSuccessful. Code 100017 moves the gift
					// to status 2 and shows a toast. Any other code only shows the failure toast.
					String code = errorData.getErrorCode();
					if ("100016".equals(code)) {// 此种情况属于已领取礼品码的情形, MobileCommonResultReply带着礼品码数据
						mMobileGiftInfo.setGiftStatus(1);
						mMobileGiftInfo.setGiftCode(response.getGiftCode());
						refreshGiftStatus();
						GiftGetSuccessfulDialog giftGetSuccessfulDialog = new GiftGetSuccessfulDialog(GiftDetailActivity.this, mMobileGiftInfo);
						giftGetSuccessfulDialog.show();
					} else if ("100017".equals(code)) {
						mMobileGiftInfo.setGiftStatus(2);
						mMobileGiftInfo.setGiftCode(response.getGiftCode());
						refreshGiftStatus();
						String string = getResources().getString(R.string.gift_prompt_have_not);
						UtilTools.showMyToast(GiftDetailActivity.this, string, false, -1);
					} else {
						// 按照Toast提醒用户
						UtilTools.showMyToast(GiftDetailActivity.this, getResources().getString(R.string.gift_status_get_failed), false, -1);
					}
				}
			}
		});
	}

	/**
	 * [功能描述] 注册BroadcastReceiver
	 */
	private void registerReceiver() {
		// Package events need the package data scheme, or the filter matches none of them.
		// Connectivity broadcasts carry no data, so they get a separate filter without a scheme.
		IntentFilter filter = new IntentFilter();
		filter.addDataScheme("package");
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		registerReceiver(mInstallOrUninstallReceiver, filter);

		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mConnectivityReceiver, filter1);
	}

	/**
	 * [功能描述] 反注册BroadcastReceiver
	 */
	private void unregisterReceiver() {
		// Must mirror registerReceiver, because Android throws IllegalArgumentException when
		// unregistering a receiver that is not registered.
		unregisterReceiver(mInstallOrUninstallReceiver);
		unregisterReceiver(mConnectivityReceiver);
	}

	/**
	 * Ignores events for other packages by comparing the URI's scheme-specific part, which holds
	 * the package name, with the app shown here.
	 */
	private final BroadcastReceiver mInstallOrUninstallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!intent.getData().getSchemeSpecificPart()
					.equals(mMobileAppInfo.getPackageName())) {
				return;
			}
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				mAppStatusManager.refreshStatus();
			} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {// 升级过程中会先走移除厚走安装
				mAppStatusManager.refreshStatus();
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				// 为true时代表是由于升级移除,否则是正常移除
				if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
					// A removal that is part of a replace is skipped; the PACKAGE_REPLACED
					// broadcast that follows triggers the refresh instead.
					mAppStatusManager.refreshStatus();
				}
			}
		}
	};
	/**
	 * Shows the network prompt when connectivity is lost and hides it again once a network is
	 * available.
	 */
	private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			HiLog.d("CEXX ---> mConnectivityReceiver ---> action : " + action);
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				if (UtilTools.isNetWorkAvailable(GiftDetailActivity.this)) {
					mLayoutNetworkDisconnectedPrompt.setVisibility(View.GONE);
				} else {
					mLayoutNetworkDisconnectedPrompt.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * Main-looper handler. Every DownloadListener callback and each refreshStatus repaint is
	 * posted here, so the view updates run on the UI thread whichever thread reports.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Attached to the current task in refreshStatus and when downloadBtnClicked creates a task,
	 * and detached on cancel and in onDestroy. Progress ticks update only the progress, a finish
	 * re-reads the whole status, and the remaining events repaint the button.
	 */
	private final DownloadListener mDownloadListener = new DownloadListener() {

		private static final long serialVersionUID = 2215190752609830320L;

		@Override
		public void reportDownloadStart(DownloadTask task) {
			HiLog.d("CEXX ---> reportDownloadStart");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mAppStatusManager.refreshDownloadBtn();
				}
			});
		}

		@Override
		public void reportDownloadResume(DownloadTask task) {
			HiLog.d("CEXX ---> reportDownloadResume");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mAppStatusManager.refreshDownloadBtn();
				}
			});
		}

		@Override
		public void reportDownloadProgress(DownloadTask task) {
			HiLog.d("CEXX ---> reportDownloadProgress");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Calls refreshProgress only, so each progress tick updates the bar and label
					// without rebuilding the whole button.
					mAppStatusManager.refreshProgress();
				}
			});
		}

		@Override
		public void reportDownloadPause(DownloadTask task) {
			HiLog.d("CEXX ---> reportDownloadPause");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mAppStatusManager.refreshDownloadBtn();
				}
			});
		}

		@Override
		public void reportDownloadFinish(DownloadTask task) {
			HiLog.d("CEXX ---> reportDownloadFinish");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// A finished download changes the app status and may change the task, so both
					// are re-read through refreshStatus instead of only repainting.
					mAppStatusManager.refreshStatus();
				}
			});

		}

		@Override
		public void reportDownloadFailed(DownloadTask task) {
			HiLog.d("CEXX ---> reportDownloadFailed");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mAppStatusManager.refreshDownloadBtn();
				}
			});
		}

		@Override
		public void reportDownloadCancel(DownloadTask task) {
			HiLog.d("CEXX ---> reportDownloadCancel");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Cancel detaches this listener and drops the task reference, so the next
					// click in the Download, Update or Appointment state creates a new task.
					if (mAppStatusManager.mDownloadTask != null) {
						mAppStatusManager.mDownloadTask.removeDownloadListener(GiftDetailActivity.this.mDownloadListener);
					}
					mAppStatusManager.mDownloadTask = null;
					mAppStatusManager.refreshDownloadBtn();
				}
			});
		}

		public void reportDownloadInstallFinish(DownloadTask task) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mAppStatusManager.refreshDownloadBtn();
				}
			});
		};

		public void reportDownloadPatching(final DownloadTask task) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Patching and waiting callbacks adopt the reporting task as the current one
					// before repainting, so later clicks act on it.
					mAppStatusManager.mDownloadTask = task;
					mAppStatusManager.refreshDownloadBtn();
				}
			});
		};

		public void reportDownloadWaiting(final DownloadTask task) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mAppStatusManager.mDownloadTask = task;
					mAppStatusManager.refreshDownloadBtn();
				}
			});
		};
	};

	@Override
	public void reloadData(View view) {
	}

	/**
	 * Holds the app's computed display status and its matching download task. These two fields
	 * decide both how refreshDownloadBtn draws the button and what downloadBtnClicked does on a
	 * click.
	 */
	private class AppStatusManager {
		public Const.AppStatusDis mAppStatusDis;
		public DownloadTask mDownloadTask = null;

		/**
		 * Looks up the task by package name and version code, so only a task for the version shown
		 * is picked up. The listener is attached to whatever task is found, and the button repaint
		 * is posted to the main handler.
		 */
		public void refreshStatus() {
			HiLog.d("CEXX ---> refreshStatus");
			mAppStatusDis = UtilTools.checkAppStatusDis(mMobileAppInfo);
			HiLog.d("CEXX ---> refreshStatus ---> mAppStatusDis : " + mAppStatusDis);
			mDownloadTask = HiCommonService.getInstance().getDownloadContext()
					.getDownloadTaskByPackageNameAndVersionCode(
							mMobileAppInfo.getPackageName(),
							mMobileAppInfo.getVersionCode());
			if (mDownloadTask != null) {
				mDownloadTask.addDownloadListener(mDownloadListener);
			}
			HiLog.d("CEXX ---> refreshStatus ---> mDownloadTask : " + mDownloadTask);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					refreshDownloadBtn();
				}
			});
		}

		/**
		 * In the Pause state, the label shows the truncated percentage (for example, a task at 42
		 * shows 42%) or the appointment prompt for a subscribed task. In every state where a task
		 * exists, the bar itself is set to that same integer progress.
		 */
		public void refreshProgress() {
			HiLog.d("CEXX ---> refreshProgress");
			if (mMobileAppInfo != null) {
				mAppStatusDis = UtilTools.checkAppStatusDis(mMobileAppInfo);
				HiLog.d("CEXX ---> refreshDownloadBtn ---> mAppStatusDis : " + mAppStatusDis);
			}

			if (Const.AppStatusDis.AppStatusDis_Pause.equals(mAppStatusDis)) {
				if (UtilTools.isSubscribeTask(mDownloadTask)) {
					mPbBottomDownload.setText(R.string.appdetail_btn_appointment_prompt);
				} else if (mDownloadTask != null) {
					mPbBottomDownload.setText((int)mDownloadTask.getProgress()  + "%");
				}
			}
			if (mDownloadTask != null){
				mPbBottomDownload.setProgress((int)mDownloadTask.getProgress());			
			}	
		}

		/**
		 * Recomputes the status, then sets the prompt text and the button's label, enabled state,
		 * visibility and progress for each status; an unlisted status leaves the views as they
		 * were. Installing and Appointmented disable the button, and only Patch_Update hides it in
		 * favour of the size frame.
		 */
		private void refreshDownloadBtn() {
			if (mMobileAppInfo == null) {
				return;
			}
			mAppStatusDis = UtilTools.checkAppStatusDis(mMobileAppInfo);
			HiLog.d("CEXX ---> refreshDownloadBtn ---> mAppStatusDis : " + mAppStatusDis);
			if (Const.AppStatusDis.AppStatusDis_Installing.equals(mAppStatusDis)) {
				mStatusGift.setText(getString(R.string.gift_status_install_prompt));
				mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(
						GiftDetailActivity.this, mAppStatusDis));
				mPbBottomDownload.setEnabled(false);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				// Installing, Install and Open fill the bar to 100, while Download, Update,
				// Patch_Update and both appointment states reset it to 0.
				mPbBottomDownload.setProgress(100);
			} else if (Const.AppStatusDis.AppStatusDis_Install
					.equals(mAppStatusDis)) {
				mStatusGift.setText(getString(R.string.gift_status_install_prompt));
				mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(
						GiftDetailActivity.this, mAppStatusDis));
				mPbBottomDownload.setEnabled(true);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				mPbBottomDownload.setProgress(100);
			} else if (Const.AppStatusDis.AppStatusDis_Pause
					.equals(mAppStatusDis)) {
				mStatusGift.setText(getString(R.string.gift_status_install_prompt));
				mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(
						GiftDetailActivity.this, mAppStatusDis));
				mPbBottomDownload.setEnabled(true);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				refreshProgress();
			} else if (Const.AppStatusDis.AppStatusDis_Continue
					.equals(mAppStatusDis)) {
				mStatusGift.setText(getString(R.string.gift_status_install_prompt));
				if (UtilTools.isSubscribeTask(mDownloadTask)) {
					mPbBottomDownload
							.setText(R.string.appdetail_btn_appointment_prompt);
				} else {
					mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(
							GiftDetailActivity.this, mAppStatusDis));
				}
				mPbBottomDownload.setEnabled(true);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				refreshProgress();
			} else if (Const.AppStatusDis.AppStatusDis_Retry
					.equals(mAppStatusDis)) {
				mStatusGift.setText(getString(R.string.gift_status_install_prompt));
				if (UtilTools.isSubscribeTask(mDownloadTask)) {
					mPbBottomDownload
							.setText(R.string.appdetail_btn_appointment_prompt);
				} else {
					mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(
							GiftDetailActivity.this, mAppStatusDis));
				}
				mPbBottomDownload.setEnabled(true);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				if (mDownloadTask != null){
					mPbBottomDownload.setProgress((int)mDownloadTask.getProgress());
				}			
			} else if (Const.AppStatusDis.AppStatusDis_Download
					.equals(mAppStatusDis)) {
				mStatusGift.setText(getString(R.string.gift_status_install_prompt));
				if (UtilTools.isSubscribeTask(mDownloadTask)) {
					mPbBottomDownload
							.setText(R.string.appdetail_btn_appointment_prompt);
				} else {
					if (mMobileAppInfo != null) {
						// The download label gets the package size appended, producing the status
						// text followed by the byte2String size in parentheses.
						mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(
								GiftDetailActivity.this, mAppStatusDis)
								+ "("
								+ UtilTools.byte2String(mMobileAppInfo
										.getPackageSize()) + ")");
					} else {
						mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(
								GiftDetailActivity.this, mAppStatusDis));
					}
				}
				mPbBottomDownload.setEnabled(true);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				mPbBottomDownload.setProgress(0);
			} else if (Const.AppStatusDis.AppStatusDis_Waiting
					.equals(mAppStatusDis)) {
				mStatusGift.setText(getString(R.string.gift_status_install_prompt));
				if (mMobileAppInfo != null) {
					mPbBottomDownload.setText(getResources().getString(R.string.waiting));
				}
				mPbBottomDownload.setEnabled(true);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				if (mDownloadTask != null){
					mPbBottomDownload.setProgress((int)mDownloadTask.getProgress());
				}			
			} else if (Const.AppStatusDis.AppStatusDis_Open
					.equals(mAppStatusDis)) {
				mStatusGift.setText(getString(R.string.gift_status_install_prompt));
				mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(
						GiftDetailActivity.this, mAppStatusDis));
				mPbBottomDownload.setEnabled(true);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				mPbBottomDownload.setProgress(100);
			} else if (Const.AppStatusDis.AppStatusDis_Update
					.equals(mAppStatusDis)) {
				mStatusGift.setText(getString(R.string.gift_status_install_prompt));
				mFlBottomDownload.setVisibility(View.GONE);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				if (UtilTools.isSubscribeTask(mDownloadTask)) {
					mPbBottomDownload
							.setText(R.string.appdetail_btn_appointment_prompt);
				} else {
					mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(
							GiftDetailActivity.this, mAppStatusDis));
				}
				mPbBottomDownload.setEnabled(true);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				mPbBottomDownload.setProgress(0);
			} else if (Const.AppStatusDis.AppStatusDis_Patching
					.equals(mAppStatusDis)) {
				mStatusGift.setText(getString(R.string.gift_status_install_prompt));
				mPbBottomDownload.setEnabled(true);
				mPbBottomDownload
						.setBackgroundResource(R.drawable.app_detail_bottom_download_normal_selector);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				mPbBottomDownload.setProgress(100);
				mPbBottomDownload.setText(R.string.app_detail_download_patching);
			} else if (Const.AppStatusDis.AppStatusDis_Patch_Update
					.equals(mAppStatusDis)) {// 升级按钮状态
				mStatusGift.setText(getString(R.string.gift_status_install_prompt));
				if (mMobileAppInfo != null) {
					// The TextViewDelLine gets the full package size and the plain TextView gets
					// the patch file size, both formatted by byte2String.
					mTvnBottomDownloadOld.setText(UtilTools.byte2String(mMobileAppInfo
							.getPackageSize()));
					mTvnBottomDownloadNew.setText(UtilTools.byte2String(mMobileAppInfo
							.getPatchFileSize()));
				}
				mFlBottomDownload.setVisibility(View.VISIBLE);
				mPbBottomDownload.setVisibility(View.GONE);
				if (UtilTools.isSubscribeTask(mDownloadTask)) {
					mPbBottomDownload
							.setText(R.string.appdetail_btn_appointment_prompt);
				} else {
					mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(
							GiftDetailActivity.this, mAppStatusDis));
				}
				mPbBottomDownload.setEnabled(true);
				mPbBottomDownload.setVisibility(View.GONE);
				mPbBottomDownload.setProgress(0);
			} else if (Const.AppStatusDis.AppStatusDis_Appointment
					.equals(mAppStatusDis)) {
				mStatusGift.setText(getString(R.string.gift_status_appointment_prompt));
				mPbBottomDownload.setVisibility(View.VISIBLE);
				mPbBottomDownload.setProgress(0);
				mPbBottomDownload.setEnabled(true);
				// The appointment label is filled with the app's appointment count as formatted by
				// downloadCountToString.
				mPbBottomDownload.setText(getResources().getString(
						R.string.app_detail_download_appointment,
						UtilTools.downloadCountToString(
								GiftDetailActivity.this,
								mMobileAppInfo.getAppointmentCount())));

			} else if (Const.AppStatusDis.AppStatusDis_Appointmented
					.equals(mAppStatusDis)) {
				mStatusGift.setText(getString(R.string.gift_status_appointment_prompt));
				mPbBottomDownload.setVisibility(View.VISIBLE);
				mPbBottomDownload.setProgress(0);
				mPbBottomDownload.setEnabled(false);
				mPbBottomDownload.setText(getString(R.string.app_detail_download_appointmented));
			}
		}

		/**
		 * Acts on the status last computed. Installing is ignored, Install starts installation,
		 * Waiting or Pause pauses the task, and Continue, Retry, Download, Update and Patch_Update
		 * start or subscribe a download. Open launches the app, Appointment books it, and Patching
		 * and Appointmented do nothing.
		 */
		public void downloadBtnClicked() {
			if (Const.AppStatusDis.AppStatusDis_Installing.equals(mAppStatusDis)) {
				return;
			}
			if (Const.AppStatusDis.AppStatusDis_Install.equals(mAppStatusDis)) {
				UtilTools.installClick(mDownloadTask);
				// When PERMISSION is 0, the button switches to the installing text and is disabled
				// right away, without waiting for a status refresh.
				if (HiAppBaseStore.PERMISSION == 0) {
					mPbBottomDownload.setText(getResources().getString(
						R.string.app_detail_download_installing));
					mPbBottomDownload.setEnabled(false);
				}
			} else if (Const.AppStatusDis.AppStatusDis_Waiting
					.equals(mAppStatusDis)
					|| Const.AppStatusDis.AppStatusDis_Pause
							.equals(mAppStatusDis)) {
				HiCommonService.getInstance().getDownloadService()
						.pauseDownloadTask(mDownloadTask);
			} else if (Const.AppStatusDis.AppStatusDis_Continue
					.equals(mAppStatusDis)
					|| Const.AppStatusDis.AppStatusDis_Retry
							.equals(mAppStatusDis)) {
				// With MOBILE_STATUS set and a task that is not yet subscribed, the flow type
				// decides. Type 0 opens OrderDownloadDialog to choose between subscribing and
				// downloading anyway, 2 downloads directly, and 1 subscribes silently; any other
				// value does nothing. Otherwise a subscribed task is first unsubscribed and the
				// download starts.
				if (HiAppBaseStore.MOBILE_STATUS && !UtilTools.isSubscribeTask(mDownloadTask)) {
					if (SettingUtils.getFlowType(getApplication()) == 0) {
						new OrderDownloadDialog(new OrderDownloadDialog.OnOrderClickListener() {// 预约
									@Override
									public void onClick(View view,
											boolean checkBoxC2) {
										UtilTools
												.updateDownloadTaskSubscribeType(
														mDownloadTask, true);
										refreshDownloadBtn();
										// Only this subscribe path, in the Continue and Retry
										// branch, also cancels the task's notification, using the
										// task id cast to int.
										if (mDownloadTask != null) {
											DownloadNotificationManager.getInstance(HiAppBaseStore.mApp)
													.cancelNotification((int) mDownloadTask.getTaskId());
										}
									}
								}, new OrderDownloadDialog.OnOrderClickListener() {// 仍要下载
									@Override
									public void onClick(View view,
											boolean checkBoxCheack) {
										UtilTools.doDowbloadTaskNew(
												mDownloadTask, null, -1);
									}
								}, mDownloadTask).show(
								GiftDetailActivity.this);
					} else if (SettingUtils.getFlowType(getApplication()) == 2) {
						UtilTools.doDowbloadTaskNew(mDownloadTask, null, -1);
					} else if (SettingUtils.getFlowType(getApplication()) == 1) {
						UtilTools.updateDownloadTaskSubscribeType(
								mDownloadTask, true);
						refreshDownloadBtn();
					}
				} else {
					if (UtilTools.isSubscribeTask(mDownloadTask)) {
						UtilTools.updateDownloadTaskSubscribeType(
								mDownloadTask, false);
					}
					UtilTools.doDowbloadTaskNew(mDownloadTask, null, -1);
				}
			} else if (Const.AppStatusDis.AppStatusDis_Download
					.equals(mAppStatusDis)) {
				// Creates a task and attaches the listener only when none exists. This branch
				// passes type argument 0, while the update branch passes 1.
				if (mDownloadTask == null) {
					mDownloadTask = UtilTools.getDownloadTaskByMobileAppInfo(
							mMobileAppInfo, 0, "47", "", HiAppBaseStore.PERMISSION, -1,
							isWash ? true : false, false, "", -1L);
					mDownloadTask.addDownloadListener(mDownloadListener);
				}

				if (HiAppBaseStore.MOBILE_STATUS && !UtilTools.isSubscribeTask(mDownloadTask)) {
					if (SettingUtils.getFlowType(getApplication()) == 0) {
						new OrderDownloadDialog(new OrderDownloadDialog.OnOrderClickListener() {// 预约
									@Override
									public void onClick(View view,
											boolean checkBox) {
										UtilTools
												.updateDownloadTaskSubscribeType(
														mDownloadTask, true);
										refreshDownloadBtn();
									}
								}, new OrderDownloadDialog.OnOrderClickListener() {// 仍要下载
									@Override
									public void onClick(View view,
											boolean checkBox) {
										UtilTools.doDowbloadTaskNew(mDownloadTask, null, -1);
									}
								}, mDownloadTask).show(
								GiftDetailActivity.this);
					} else if (SettingUtils.getFlowType(getApplication()) == 2) {
						UtilTools.doDowbloadTaskNew(mDownloadTask, null, -1);
					} else if (SettingUtils.getFlowType(getApplication()) == 1) {
						UtilTools.updateDownloadTaskSubscribeType(
								mDownloadTask, true);
						refreshDownloadBtn();
					}
				} else {
					if (UtilTools.isSubscribeTask(mDownloadTask)) {
						UtilTools.updateDownloadTaskSubscribeType(
								mDownloadTask, false);
					}
					UtilTools.doDowbloadTaskNew(mDownloadTask, null, -1);
				}
			} else if (Const.AppStatusDis.AppStatusDis_Open
					.equals(mAppStatusDis)) {
				// Launches the installed app by its package name.
				UtilTools.runApk(GiftDetailActivity.this,
						mMobileAppInfo.getPackageName());
			} else if (Const.AppStatusDis.AppStatusDis_Update
					.equals(mAppStatusDis)
					|| Const.AppStatusDis.AppStatusDis_Patch_Update
							.equals(mAppStatusDis)) {
				// Update and Patch_Update share one branch. It creates the task with type argument
				// 1 and otherwise follows the same flow-type logic as the Download branch.
				if (mDownloadTask == null) {
					mDownloadTask = UtilTools.getDownloadTaskByMobileAppInfo(
							mMobileAppInfo, 1, "47", "", HiAppBaseStore.PERMISSION, -1,
							isWash ? true : false, false, "", -1L);
					mDownloadTask.addDownloadListener(mDownloadListener);
				}

				if (HiAppBaseStore.MOBILE_STATUS && !UtilTools.isSubscribeTask(mDownloadTask)) {
					if (SettingUtils.getFlowType(getApplication()) == 0) {
						new OrderDownloadDialog(new OrderDownloadDialog.OnOrderClickListener() {// 预约
									@Override
									public void onClick(View view,
											boolean checkBoxCheck) {
										UtilTools
												.updateDownloadTaskSubscribeType(
														mDownloadTask, true);
										refreshDownloadBtn();
									}
								}, new OrderDownloadDialog.OnOrderClickListener() {// 仍要下载
									@Override
									public void onClick(View view,
											boolean checkBoxCheck) {
										UtilTools.doDowbloadTaskNew(mDownloadTask, null, -1);
									}
								}, mDownloadTask).show(
								GiftDetailActivity.this);
					} else if (SettingUtils.getFlowType(getApplication()) == 2) {
						UtilTools.doDowbloadTaskNew(mDownloadTask, null, -1);
					} else if (SettingUtils.getFlowType(getApplication()) == 1) {
						UtilTools.updateDownloadTaskSubscribeType(
								mDownloadTask, true);
						refreshDownloadBtn();
					}
				} else {
					if (UtilTools.isSubscribeTask(mDownloadTask)) {
						UtilTools.updateDownloadTaskSubscribeType(
								mDownloadTask, false);
					}
					UtilTools.doDowbloadTaskNew(mDownloadTask, null, -1);
				}
			} else if (Const.AppStatusDis.AppStatusDis_Patching
					.equals(mAppStatusDis)) {

			} else if (Const.AppStatusDis.AppStatusDis_Appointment
					.equals(mAppStatusDis)) {
				// Creates a task if needed and switches the button at once to the disabled booked
				// state with the appointment prompt. The task then goes to doDowbloadTaskNew,
				// whose callback refreshes the status, calls startAppointmentTime and reports the
				// booking.
				if (mDownloadTask == null) {
					mDownloadTask = UtilTools.getDownloadTaskByMobileAppInfo(
							mMobileAppInfo, 0, "47", "", HiAppBaseStore.PERMISSION, -1,
							isWash ? true : false, false, "", -1L);
					mDownloadTask.addDownloadListener(mDownloadListener);
				}
				mPbBottomDownload.setEnabled(false);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				mPbBottomDownload
						.setText(getString(R.string.app_detail_download_appointmented));
				mStatusGift.setText(getString(R.string.gift_status_appointment_prompt));

				if (mDownloadTask != null) {
					// The package name is copied into a final local, so the callback reports it
					// even if mDownloadTask is replaced later.
					final String appPackName = mDownloadTask.getAppPackName();
					UtilTools.doDowbloadTaskNew(mDownloadTask,
							new UtilTools.CPDListener() {

								@Override
								public void cpdDownloadRefresh(int cpdResult) {
									mAppStatusManager.refreshStatus();
							        UpdateNotificationUtil.startAppointmentTime(GiftDetailActivity.this);
							        BusinessLogReport.reportAppointment(appPackName);
								}
							}, -1);
				}
			} else if (Const.AppStatusDis.AppStatusDis_Appointmented
					.equals(mAppStatusDis)) {

			}
		}
	}
}
