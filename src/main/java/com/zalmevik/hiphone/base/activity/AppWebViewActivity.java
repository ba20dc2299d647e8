/*
 * Shows a web page in a MyWebView inside a second-level screen, with one of two layouts picked by
 * ResourceManager.isNotInkScreen(). onCreate reads the intent extras and wires the views, then
 * initIntentData resolves the target and loads it; onNewIntent runs initIntentData again with the
 * new intent. A target that is not an http or ftp link is parsed as JSON naming a package, and the
 * screen either starts that app or jumps to its info page and finishes. Connectivity, login-status
 * and download-info listeners are registered at the end of onCreate and removed in onDestroy.
 * Login and download changes are pushed into the page as javascript calls posted to the main
 * thread, and file-chooser results from onActivityResult go back to callbacks held by the web
 * view.
 */
package com.zalmevik.hiphone.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.cde.store.common.LoginStatusManager;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.common.UpdateNotificationUtil;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.util.Const;
import com.zalmevik.hiphone.base.util.DownloadProcessUtil;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.FrameLayoutBottomLine;
import com.zalmevik.hiphone.base.view.MyWebView;
import com.zalmevik.hiphone.base.view.TitleView;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.hicloud.util.StartAppUtil;
import com.zalmevik.hitv.logging.HiLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AppWebViewActivity extends Base2ndLevelActivity {
	/**
	 * Target of the page; initIntentData re-reads it from the "appurl" extra, falling back to
	 * "url", before loading.
	 */
	private String url;
	private String titleName;
	
	private TextView titleNameTV;

	/**
	 * Built on the first appointment click and reused on later clicks, so one task object serves
	 * every click on this screen.
	 */
	private DownloadTask currentTask;

	private Button appointmentBt;

	private TextView tvAppointment;

	/**
	 * The three appointment fields below are filled by initData from the MobileAppInfo extra and
	 * only matter when isAppointment is true.
	 */
	private long appointmentCount;

	private boolean isAppointment;

	private Const.AppStatusDis buttonStatus;

	private MobileAppInfo mMobileInfo;
	private ImageView mActionbarRightImgIV;
	private View mBtnBackRl;
	private FrameLayoutBottomLine mRigntFrameLayout; 
	private ImageView mRigntSearch;
	private AppCompatImageView mLeftBack;
	// 判断是否是快应用
	private boolean mIsQuickApp = false;
	// 快应用的平台类型和消息体，传给WebView
	private String mParentType;
	private String mParentMsg;
	private RelativeLayout mTopBarLayout;
	/**
	 * Set true in onCreate before the receiver is registered; NetStatusReveiver clears it and
	 * ignores the first broadcast it receives.
	 */
	private boolean mIsFirst = false;
	/**
	 * Shown in place of the web view while there is no network; tapping it opens the system Wi-Fi
	 * settings.
	 */
	private View mGotoWifiSettingView;
	
	private MyWebView mWebView;
	
	/**
	 * Only found in the color layout, so it stays null on the other layout and every use below is
	 * guarded by isNotInkScreen().
	 */
	CollapsingToolbarLayout mCollapsingToolbarLayout;
	
	TitleView mTitleView;
	ImageView mColorBackIv;
    private final String TAG = AppWebViewActivity.class.getSimpleName();

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In the color layout the title bar is hidden and the collapsing toolbar carries the
        // title; its back icon steps back through web history before finishing the activity.
        if (ResourceManager.getInstance().isNotInkScreen()) {
            setContentView(R.layout.activity_webview_details_color);
            mTitleView = (TitleView) findViewById(R.id.top_bar_layout);
            mTitleView.setVisibility(View.GONE);
            mColorBackIv = (ImageView) findViewById(R.id.iv_color_back);
            mColorBackIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mWebView != null && mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        AppWebViewActivity.this.finish();
                    }
                }
            });
            mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.coll_toolbar_layout);
            // Looks up the same actionbar_right_img view that mRigntSearch finds later, so both
            // fields point at one widget.
            mActionbarRightImgIV = (AppCompatImageView) findViewById(R.id.actionbar_right_img);
            mActionbarRightImgIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AppWebViewActivity.this, AppSearchActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            setContentView(R.layout.activity_webview_details);
        }
        // Must be set before registerNetReceiver runs at the end of onCreate, or the first network
        // broadcast would reload the page.
        mIsFirst = true;
		//获取slect类型，获取app详情链接
		Intent intent = getIntent();
		// These extras are read again in initIntentData, which overwrites url and titleName with
		// the same values.
		url = intent.getStringExtra("appurl");
		titleName = intent.getStringExtra("app_url_name");
		mIsQuickApp = intent.getBooleanExtra("KEY_IS_QUICK_APP", false);
		mParentType = intent.getStringExtra("parent_type");
		mParentMsg = intent.getStringExtra("parent_msg");
		//find new empty view.start
		titleNameTV = (TextView)findViewById(R.id.tv_title);
        mRigntFrameLayout = (FrameLayoutBottomLine)findViewById(R.id.app_detail_top_bar_btn_search);
        mRigntSearch = (AppCompatImageView)findViewById(R.id.actionbar_right_img);
        mLeftBack = (AppCompatImageView)findViewById(R.id.actionbar_left_img);
        mTopBarLayout = (RelativeLayout)findViewById(R.id.top_bar_layout);
        mWebView = (MyWebView)findViewById(R.id.wv);
        mWebView.setParentType(mParentType);
        mWebView.setParentMsg(mParentMsg);
        if (ResourceManager.getInstance().isNotInkScreen()) {
            // Asking the parents not to intercept on every touch keeps the collapsing-toolbar
            // container from taking the scroll gesture; returning false still lets the WebView
            // handle the event itself.
            mWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ((WebView)v).requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }
        
        // 快应用：显示右上角搜索，替换返回和搜索图标
        if (mIsQuickApp) {
        	mRigntFrameLayout.setVisibility(View.VISIBLE);
        	mRigntSearch.setImageResource(R.drawable.quick_app_search);
        	mLeftBack.setImageResource(R.drawable.quick_app_back);
        	// The quick-app search icon is forced to a square of dimen_32 pixels on each side.
        	ViewGroup.LayoutParams lp  = mRigntSearch.getLayoutParams();
        	lp.width = getResources().getDimensionPixelOffset(R.dimen.demen_32);
        	lp.height = getResources().getDimensionPixelOffset(R.dimen.demen_32);
        	mRigntSearch.setLayoutParams(lp);
            if (ResourceManager.getInstance().isNotInkScreen()) {
                mActionbarRightImgIV.setVisibility(View.VISIBLE);
                mActionbarRightImgIV.setImageResource(R.drawable.quick_app_search);
            }
        }
        
        // The search button always opens AppSearchActivity, but it is made visible here only for
        // quick apps.
        mRigntFrameLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppWebViewActivity.this, AppSearchActivity.class);
				startActivity(intent);		
			}
		});
        
        mGotoWifiSettingView = (View) findViewById(R.id.wifi_set_view);
        
        mGotoWifiSettingView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UtilTools.gotoWifiSettings(AppWebViewActivity.this);
			}
		});
		// Picks the starting visibility from the current network state; later changes are handled
		// by NetStatusReveiver.
		if (UtilTools.isNetWorkAvailable(getApplicationContext())) {
			mGotoWifiSettingView.setVisibility(View.GONE);
			HiLog.d("NetStatusReveiver isNetWorkAvailable");
			mWebView.setVisibility(View.VISIBLE);
		} else {
			mGotoWifiSettingView.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
		}
        
        appointmentBt = (Button) findViewById(R.id.bt_appointment);
        tvAppointment = (TextView) findViewById(R.id.tv_appointment);
        ResourceManager.getInstance().setBtnBgNormalBlue(tvAppointment);
        // Only a non-empty title is applied here; initIntentData sets the title again with no
        // emptiness check.
        if (!TextUtils.isEmpty(titleName)) {
            if (ResourceManager.getInstance().isNotInkScreen()) {
                mCollapsingToolbarLayout.setTitle(titleName);
            } else {
                titleNameTV.setText(titleName);
            }
        }
        //find new empty view. end
        mBtnBackRl = findViewById(R.id.actionbar_left);
        mBtnBackRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		                if (mWebView != null && mWebView.canGoBack()) {
		                	mWebView.goBack();
	                	} else {
		                	finish();
	                	}	
			}
		});
        // The app info decides whether the appointment button or label is shown; a null extra
        // leaves both as the layout defines them.
        mMobileInfo = (MobileAppInfo) intent.getSerializableExtra("mobileappinfo");
        //填充页面
        initData(mMobileInfo);
        //加载页面
        initIntentData();
        mWebView.requestFocus();
        mWebView.setOnTitleChangeListener(new MyWebView.OnTitleChangeListener() {
            @Override
            public void onTitleChanged(String title) {
            	// 快应用，回显标题
            	if (mIsQuickApp) {
                	if (ResourceManager.getInstance().isNotInkScreen()) {
                        mCollapsingToolbarLayout.setTitle(title);
                    } else {
                        titleNameTV.setText(title);
                    }
            	} else {
            		if (TextUtils.isEmpty(title)) {
            			return;
                	}
                	if (ResourceManager.getInstance().isNotInkScreen()) {
                        mCollapsingToolbarLayout.setTitle(title);
                    } else {
                        titleNameTV.setText(title);
                    }
            	}
            }
        });
        // Paired with unRegisterNetReceiver in onDestroy so the static login and download
        // listeners do not keep this activity reachable.
        registerNetReceiver();
    }

    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	unRegisterNetReceiver();
    }
    
    /**
     * Hides the top bar if it was found; in the color layout this id is the TitleView that
     * onCreate has already hidden.
     */
    public void hideH5TitleLayout() {
	    if (mTopBarLayout != null) {
	    	mTopBarLayout.setVisibility(View.GONE);
	    }
    }
    
    /**
     * Resolves what to show from the current intent. An http, https or ftp target is loaded
     * directly. Any other non-empty string is parsed as JSON: for '{"packageName":"a.b"}', a
     * non-zero checkAppStatusMemory result starts the app with the whole JSON string, then
     * finishes and returns; a zero result opens the app's info jump with type "37" and finishes. A
     * string that is not valid JSON only logs the JSONException. Only the non-zero case returns
     * early; the other paths go on to set the title and call startThreadLoad.
     */
    private void initIntentData() {

        Intent intent = getIntent();
        url = intent.getStringExtra("appurl");
        //没有appurl时读取url参数
        if(TextUtils.isEmpty(url)) {
        	url = intent.getStringExtra("url");
        }
        // The "http" prefix test already matches https links as well.
        if (!TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp"))) {
        	//直接加载。
        } else if(!TextUtils.isEmpty(url)){
        	try {
                //是json协议，检测是否安装不跳转到详情页，直接启动
                JSONObject jsonObject = new JSONObject(url);
                String packegName = jsonObject.optString("packageName");
                int appStatus = UtilTools.checkAppStatusMemory(packegName, 0L);
                if(appStatus != 0){
                    StartAppUtil.startApp(this, url);
                    finish();
                    return;
                }
                MobileAppInfo mobileAppInfo = new MobileAppInfo();
                mobileAppInfo.setPackageName(packegName);
                UtilTools.newJumpInfoType(mobileAppInfo, "", this, "37", false, null);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
      //详情名字必须赋值
        titleName = intent.getStringExtra("app_url_name");
        if (ResourceManager.getInstance().isNotInkScreen()) {
            mCollapsingToolbarLayout.setTitle(titleName);
        } else {
            titleNameTV.setText(titleName);
        }

        // Re-applies the appointment UI, so an intent passed to onNewIntent with different app
        // info updates the button.
        mMobileInfo = (MobileAppInfo) intent.getSerializableExtra("mobileappinfo");
        //填充页面
        initData(mMobileInfo);
        startThreadLoad();
    }

    /**
     * setIntent must come first, because initIntentData reads its extras through getIntent().
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initIntentData();
    }

    /**
     * Left empty: this screen does not reload through the base class; network recovery reloads
     * through NetStatusReveiver instead.
     */
    @Override
    public void reloadData(View view) {

    }

    /**
     * Does nothing for null info. For an appointment app, checkAppStatusDis picks the state:
     * AppStatusDis_Appointment shows the button with the formatted count,
     * AppStatusDis_Appointmented shows the "booked" label, and any other state leaves visibility
     * unchanged.
     */
    private void initData(final MobileAppInfo mMobileInfo) {
        if (mMobileInfo == null)return ;

        isAppointment = mMobileInfo.isAppointmentApp();
        appointmentCount = mMobileInfo.getAppointmentCount();
        //如果是预约应用显示是已经预约还是可以预约
        if(isAppointment){
            buttonStatus = UtilTools.checkAppStatusDis(mMobileInfo);
            switch (buttonStatus) {
                case AppStatusDis_Appointment:
                    appointmentBt.setVisibility(View.VISIBLE);
                    tvAppointment.setVisibility(View.GONE);

                    // The count is turned into display text by downloadCountToString and inserted
                    // into the string resource's format placeholder.
                    appointmentBt.setText(String.format(getResources().
                                    getString(R.string.app_detail_download_appointment),
                            UtilTools.downloadCountToString(this, appointmentCount, true)));

                    break;
                case AppStatusDis_Appointmented:
                    tvAppointment.setVisibility(View.VISIBLE);
                    appointmentBt.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            // The click flips the UI to the booked label first; the download task is then built if
            // needed and started. If no task can be built, only the UI change happens. The
            // callback starts the appointment timer and reports the booking for the package.
            appointmentBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvAppointment.setVisibility(View.VISIBLE);
                    appointmentBt.setVisibility(View.GONE);

                    if(currentTask == null){
                        currentTask = UtilTools.getDownloadTaskByMobileAppInfo(mMobileInfo, 0, "", "", HiAppBaseStore.PERMISSION, -1, false, false, "", -1L);
                    }

                    if(currentTask != null){

                        final String packName = currentTask.getAppPackName();
                        UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
                            @Override
                            public void cpdDownloadRefresh(int pos) {
                                UpdateNotificationUtil.startAppointmentTime(AppWebViewActivity.this);
                                BusinessLogReport.reportAppointment(packName);
                            }
                        }, -1);
                    }
                }
            });
        }
    }

    /**
     * Loads whatever url holds at call time, so it must run after initIntentData has resolved it.
     */
    private void startThreadLoad(){
        Log.d(TAG,"load web url:" + url);
        mWebView.loadUrl(url);
    }

    /**
     * Request code 100 serves the single-Uri file-chooser callback and 101 the Uri-array one, both
     * held by MyWebView. Each callback receives exactly one value and is then cleared, so the next
     * chooser starts fresh. For example, a RESULT_CANCELED result that carries an intent still
     * delivers null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == 100) {
            if (mWebView == null || mWebView.getmUploadMessagesBelow5() == null) 
                return;

            ValueCallback<Uri> mUploadMessagesBelow5 = mWebView.getmUploadMessagesBelow5();
            if(intent == null){// 取消时必须掉用mUploadMessages.onReceiveValue，提示onShowFileChooser的弹出窗口消失
                mUploadMessagesBelow5.onReceiveValue(null);
                mWebView.setmUploadMessagesBelow5(null);
                return ;
            }

            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessagesBelow5.onReceiveValue(result);
            mWebView.setmUploadMessagesBelow5(null);
        } else if(requestCode == 101) {
            if(mWebView == null || mWebView.getmUploadMessagesAbove5() == null) 
                return;
            ValueCallback<Uri[]> mUploadMessagesAbove5 = mWebView.getmUploadMessagesAbove5();
            if(intent == null){// 取消时必须掉用mUploadMessages.onReceiveValue，提示onShowFileChooser的弹出窗口消失
                mUploadMessagesAbove5.onReceiveValue(null);
                mWebView.setmUploadMessagesAbove5(null);
                return ;
            }

            // Below Lollipop the array callback is not called and is only cleared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri uri = null;
                if (intent != null && resultCode == RESULT_OK) {
                    uri = intent.getData();
                }
                mUploadMessagesAbove5.onReceiveValue(uri == null ? null : new Uri[]{uri});
            }
            mWebView.setmUploadMessagesAbove5(null);
        }
    }

    /**
     * Steps back through the page history first; the activity closes only when no history is left.
     */
    @Override
    public void onBackPressed() {
        if(mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Registers three listeners: login status, connectivity broadcasts and download progress; each
     * is undone in unRegisterNetReceiver.
     */
    private void registerNetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        LoginStatusManager.registerLoginStatusChangedListener(mOnLoginListener);
        mNetStatusReveiver = new NetStatusReveiver();
        registerReceiver(mNetStatusReveiver, filter);
        DownloadProcessUtil.addOnDownloadInfoChangeListener(mOnDownloadInfoChangeListener);
    }

    private void unRegisterNetReceiver() {
        LoginStatusManager.unRegisterLoginStatusChangedListener(mOnLoginListener);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the error is logged instead of crashing onDestroy.
        if (mNetStatusReveiver != null) {
            try {
                unregisterReceiver(mNetStatusReveiver);
            } catch (Exception e) {
                HiLog.e("" + e);
            }
        }
        DownloadProcessUtil.removeOnDownloadInfoChangeListener(mOnDownloadInfoChangeListener);
    }

    /**
     * Runs on the main thread. It shows the Wi-Fi view when the network is lost and, once it
     * returns, shows the web view and reloads the current page.
     */
    private class NetStatusReveiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 注册后的第一次广播忽略
            if (mIsFirst) {
            	mIsFirst = false;
                HiLog.d("NetStatusReveiver mIsFirst");
            	return;
            }
            if (UtilTools.isNetWorkAvailable(getApplicationContext())) {
                mGotoWifiSettingView.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                mWebView.reload();
                HiLog.d("NetStatusReveiver isNetWorkAvailable");
            } else {
            	mGotoWifiSettingView.setVisibility(View.VISIBLE);
            	mWebView.setVisibility(View.GONE);
            	HiLog.d("NetStatusReveiver isNetWorkNotAvailable");
            }
        }
    }
    
    /**
     * Listener callbacks are posted through this handler so the WebView is only touched on the
     * main thread, whatever thread delivers them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Each callback tells the page the current token and whether getLoginStatus() is 0, which
     * counts as logged in; the last argument is 1 for login and account change and 3 for logout.
     * With token "abc" while logged in, the page runs tokenRefresh('abc',true,1).
     */
    private final LoginStatusManager.OnLoginStatusChangedListener mOnLoginListener =
            new LoginStatusManager.OnLoginStatusChangedListener() {

                @Override
                public void onLogined() {
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                boolean isLogined = HiAppBaseStore.mApp.getLoginStatus() == 0;
                                if (mWebView != null) {
                                	mWebView.loadUrl("javascript:jsApi4Native.tokenRefresh("+"'" + HiAppBaseStore.mApp.getToken()+"'" + "," +isLogined+","+ 1+  ")");
                                    
                                    HiLog.d("OnLoginStatusChangedListener jsApi4Native onLogined");
                                }
                            }
                        });
                    }
                }

                @Override
                public void onLoginOut() {
                	if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                boolean isLogined = HiAppBaseStore.mApp.getLoginStatus() == 0;
                                if (mWebView != null) {
                                	mWebView.loadUrl("javascript:jsApi4Native.tokenRefresh("+"'" + HiAppBaseStore.mApp.getToken()+"'" + "," +isLogined+","+ 3+  ")");
                                    
                                    HiLog.d("OnLoginStatusChangedListener jsApi4Native onLoginOut");
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAccountChange(CustomerInfo info) {
                	if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                boolean isLogined = HiAppBaseStore.mApp.getLoginStatus() == 0;
                                if (mWebView != null) {
                                	mWebView.loadUrl("javascript:jsApi4Native.tokenRefresh("+"'" + HiAppBaseStore.mApp.getToken()+"'"+ "," +isLogined+","+1+ ")");
                                    
                                    HiLog.d("OnLoginStatusChangedListener jsApi4Native onAccountChange");
                                }
                            }
                        });
                    }
                }
            };
            
    /**
     * Created in registerNetReceiver; the null check in unRegisterNetReceiver covers the case
     * where it was never created.
     */
    private NetStatusReveiver mNetStatusReveiver;
    
    /**
     * Forwards each download-progress string to the page as the single-quoted argument of
     * refreshAppProgressInfo, posted to the main thread.
     */
    private final DownloadProcessUtil.OnDownloadInfoChangeListener mOnDownloadInfoChangeListener = new DownloadProcessUtil.OnDownloadInfoChangeListener() {
		
		@Override
		public void notifyDownloadInfo(final String info) {
			if (mHandler != null) {
		        mHandler.post(new Runnable() {
		            @Override
		            public void run() {
                        if (mWebView != null) {
							mWebView.loadUrl("javascript:jsApi4Native.refreshAppProgressInfo('" + info + "')");
							HiLog.d("OnDownloadInfoChangeListener refreshAppProgressInfo:"+info);
						}
		            }
		        });
		    }
		}
	};

}
