/*
 * Shows a web page whose address comes from the launching intent's "appurl" extra, choosing a
 * color layout with a collapsing toolbar or a plain layout depending on ResourceManager's
 * isNotInkScreen. onCreate reads the intent extras, wires the views, shows a Wi-Fi settings view
 * instead of the web view when there is no network, then calls initIntentData to load the page or
 * show the no-data view; onNewIntent reruns initIntentData with the new intent. A connectivity
 * receiver is registered at the end of onCreate and unregistered in onDestroy, and it swaps the
 * two views and reloads the page as the network comes and goes. onActivityResult passes
 * file-chooser results back to upload callbacks held by MyWebView.
 */
package com.zalmevik.hiphone.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.MyWebView;
import com.zalmevik.hiphone.base.view.TitleView;
import com.zalmevik.hitv.logging.HiLog;

public class AppNoticeActivity extends Base2ndLevelActivity {

    private final String TAG = "AppNoticeActivity";
    private MyWebView mWebView;
    private TextView mTitleNameTV;
    private RelativeLayout mTopBarLayout;
    private View mBtnBackRl;
    private String mUrl;
    private String mTitleName;
    private String mParentType;
    private String mParentMsg;

    private TextView mTvAppointment;
    private View mGotoWifiSettingView;
    private NetStatusReveiver mNetStatusReveiver;
    /**
     * Set to true in onCreate just before the receiver is registered, so the receiver ignores the
     * first broadcast it gets and only reacts to later connectivity changes.
     */
    private boolean mIsFirst = false;
    ImageView mColorBackIv;

    RelativeLayout mNodataRl;

    TitleView mTitleView;

    CollapsingToolbarLayout mCollapsingToolbarLayout;

    public static final String KEY = "KEY_START";
    /**
     * Read from the KEY extra; when true, each exit path (color back icon, action bar back button,
     * system back) first starts the application's start page class before this screen closes.
     */
    private boolean mIsNeedStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only this branch assigns mCollapsingToolbarLayout, so the title code further down must
        // test the same isNotInkScreen condition before using it.
        if (ResourceManager.getInstance().isNotInkScreen()) {
            setContentView(R.layout.activity_webview_details_color);
            mTitleView = (TitleView) findViewById(R.id.top_bar_layout);
            mTitleView.setVisibility(View.GONE);
            mColorBackIv = (ImageView) findViewById(R.id.iv_color_back);
            mColorBackIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mIsNeedStart) {
                        Intent intent = new Intent(AppNoticeActivity.this, HiAppBaseStore.getApplication().getStartPageClass());
                        startActivity(intent);
                    }
                    AppExitManager.getInstance().finishActivity(AppNoticeActivity.this);
                }
            });
            mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.coll_toolbar_layout);

        } else {
            setContentView(R.layout.activity_webview_details);
        }

        if (getIntent() != null) {
            mIsNeedStart = getIntent().getBooleanExtra(AppNoticeActivity.KEY, false);
        }
        mIsFirst = true;
        Intent intent = getIntent();
        mUrl = intent.getStringExtra("appurl");
        mTitleName = intent.getStringExtra("app_url_name");
        mParentType = intent.getStringExtra("parent_type");
        mParentMsg = intent.getStringExtra("parent_msg");
        mTitleNameTV = (TextView) findViewById(R.id.tv_title);
        mTopBarLayout = (RelativeLayout) findViewById(R.id.top_bar_layout);
        mWebView = (MyWebView) findViewById(R.id.wv);
        mNodataRl = (RelativeLayout) findViewById(R.id.rl_nodata);

        // Parent type and message are handed to the web view before any URL is loaded.
        mWebView.setParentType(mParentType);
        mWebView.setParentMsg(mParentMsg);

        if (ResourceManager.getInstance().isNotInkScreen()) {
            // 解决滚动冲突
            mWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    WebView webView = (WebView) view;
                    webView.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }

        mGotoWifiSettingView = findViewById(R.id.wifi_set_view);
        mGotoWifiSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilTools.gotoWifiSettings(AppNoticeActivity.this);
            }
        });
        //判断是否有网络
        if (UtilTools.isNetWorkAvailable(getApplicationContext())) {
            mGotoWifiSettingView.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        } else {
            mGotoWifiSettingView.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }


        mTvAppointment = (TextView) this.findViewById(R.id.tv_appointment);
        ResourceManager.getInstance().setBtnBgNormalBlue(mTvAppointment);

        // A null or empty title leaves whatever title the layout already shows.
        if (!TextUtils.isEmpty(mTitleName)) {
            if (ResourceManager.getInstance().isNotInkScreen()) {
                mCollapsingToolbarLayout.setTitle(mTitleName);
            } else {
                mTitleNameTV.setText(mTitleName);
            }
        }
        mBtnBackRl = findViewById(R.id.actionbar_left);
        mBtnBackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsNeedStart) {
                    Intent intent = new Intent(AppNoticeActivity.this, HiAppBaseStore.getApplication().getStartPageClass());
                    startActivity(intent);
                }
                AppExitManager.getInstance().finishActivity(AppNoticeActivity.this);
            }
        });
        // Loading is kept in initIntentData so onNewIntent can reuse it with a replacement intent.
        initIntentData();
        
        //网页获取焦点
        mWebView.requestFocus();

        // Registered last, after every view the receiver touches has been found.
        registerNetReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterNetReceiver();
    }

    /**
     * Re-reads "appurl" from the current intent; a null or empty value hides the web view and
     * shows the no-data view, otherwise the page is loaded.
     */
    private void initIntentData() {
        mUrl = getIntent().getStringExtra("appurl");
        if (TextUtils.isEmpty(mUrl)) {
            mWebView.setVisibility(View.GONE);
            mNodataRl.setVisibility(View.VISIBLE);
        } else {
            mNodataRl.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            startThreadLoad();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first because initIntentData reads getIntent(); only the URL is
        // refreshed, while the title and mIsNeedStart keep their first values.
        setIntent(intent);
        initIntentData();
    }

    /**
     * Logs the address and loads it directly on the web view.
     */
    private void startThreadLoad() {
        Log.d(TAG, "load web url:" + mUrl);
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 100 pairs with the single-Uri upload callback and 101 with the Uri-array
        // callback; both are read from and cleared on MyWebView.
        if (requestCode == 100) {
            if (mWebView != null && mWebView.getmUploadMessagesBelow5() != null) {
                ValueCallback<Uri> mUploadMessage = mWebView.getmUploadMessagesBelow5();
                // A null intent answers the pending callback with null and clears it, so no upload
                // request stays open.
                if (null == intent) {
                    mUploadMessage.onReceiveValue(null);
                    mWebView.setmUploadMessagesBelow5(null);
                    return;
                }
                // Any result other than RESULT_OK gives null; for example, a chooser closed with
                // RESULT_CANCELED sends null to the page.
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mWebView.setmUploadMessagesBelow5(null);
            }
        } else if (requestCode == 101) {
            if (mWebView != null && mWebView.getmUploadMessagesAbove5() != null) {
                ValueCallback<Uri[]> uploadMessage = mWebView.getmUploadMessagesAbove5();
                if (null == intent) {
                    uploadMessage.onReceiveValue(null);
                    mWebView.setmUploadMessagesAbove5(null);
                    return;
                }

                // Below API 21 the array callback gets no value here, but it is still cleared on
                // the next step.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri data = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                    // Only intent.getData() is read, so at most one file is returned, wrapped in a
                    // one-element array.
                    uploadMessage.onReceiveValue(data == null ? null : new Uri[]{data});
                }
                mWebView.setmUploadMessagesAbove5(null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same start-page rule as the two back buttons, applied to the system back key.
        if (mIsNeedStart) {
            startActivity(new Intent(this, HiAppBaseStore.getApplication().getStartPageClass()));
        }
        super.onBackPressed();
    }

    /**
     * Left empty, so this screen does nothing when asked to reload data.
     */
    @Override
    public void reloadData(View view) {
    }

    /**
     * 注册网络状态变化的广播接收
     */
    private void registerNetReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetStatusReveiver = new NetStatusReveiver();
        registerReceiver(mNetStatusReveiver, intentFilter);
    }

    /**
     * 解除广播
     */
    private void unRegisterNetReceiver() {
        // The null check covers a receiver that was never created; an unregister failure is caught
        // and only logged so onDestroy can still finish.
        if (mNetStatusReveiver != null) {
            try {
                unregisterReceiver(mNetStatusReveiver);
            } catch (Exception e) {
                HiLog.e("" + e);
            }
        }
    }

    /**
     * 监听网络状态变化
     */
    private class NetStatusReveiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is cleared on the first call, so only the very first broadcast after
            // registration is skipped.
            if (mIsFirst) {
                mIsFirst = false;
                HiLog.d("NetStatusReveiver mIsFirst");
                return;
            }

            // When the network returns, the web view is shown again and reloads its current page;
            // when it drops, the Wi-Fi settings view replaces the web view without reloading.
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

}
