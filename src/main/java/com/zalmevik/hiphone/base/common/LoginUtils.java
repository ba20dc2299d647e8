/*
 * Keeps the app's sign-on state by taking a token from one of three sources: a bound Hmct account
 * service reached over AIDL, the CT account app's secure login exchanged for a store login over
 * HTTP, or the AccountApplication library as the fallback. getSignOnInfo is the blocking entry
 * point. It starts a request and then polls the volatile isGettingSignOnWithAccount flag, which
 * the completion paths clear: the service callback, the CT exchange callbacks and the library
 * sign-on. A successful path writes the same values into the shared reply object,
 * HiAppBaseStore.mApp, every SDK info entry and AppStoreServiceHandler, then notifies
 * LoginStatusManager. Failures on the service or CT paths fall back to getSignOnInfoWithLib, often
 * on a new thread.
 */
package com.zalmevik.hiphone.base.common;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.cn21.hisenseaidl.auth.EAuthResultListener;
import com.cn21.hisenseaidl.auth.EaAuth;
import com.cn21.hisenseaidl.auth.RequestLoginResponseInfo;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.bean.SignOnInfo;
import com.zalmevik.cde.store.common.LoginStatusManager;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.util.AndroidUtil;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.bean.AppSignonReplyInfo;
import com.zalmevik.hiphone.base.bean.ThirdLoginReply;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.util.JsonUtil;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.TaskUtil;
import com.zalmevik.hiphone.base.util.ThirdCodeLogin;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.hicloud.account.AccountApplication;
import com.zalmevik.hitv.hicloud.account.common.HiAccountCallBack;
import com.zalmevik.hitv.hicloud.account.common.SignonInfo;
import com.zalmevik.hitv.hicloud.account.customer.SelfServiceAccount;
import com.zalmevik.hitv.hicloud.account.login.LoginRegisterDialog;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.bean.account.ThirdLoginInfo;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.CommonTools;
import com.hmct.account.aidl.IHmctAccountService;
import com.hmct.account.aidl.IQueryTokenListener;
import com.hmct.account.aidl.TokenInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.HiCloudAccountService;

import java.util.HashMap;
import java.util.Map;

/**
 * Lazily created singleton. The constructor records once which account apps are installed, and
 * that choice drives startLogin, refreshUserInfo and getSignOnInfo.
 */
public class LoginUtils {
    /**
     * Binder proxy to the Hmct account service. It is null until onServiceConnected runs, and it
     * is set back to null on disconnect or when getSignOnInfo gives up on the service, so every
     * call site checks it first.
     */
    private IHmctAccountService mService;
    private static final String TAG = "LoginUtils";
    public static String ACTION_ACCOUNT_INFO_CHANGE = "";
    public static final String ACTION_HMCT_ACCOUNT_CHANGE = "action.hmct.account.change";
    public static final String ACTION_HMCT_ACCOUNT_LOGOUT = "action.hmct.account.logout";
    public static final String ACTION_CT_ACCOUNT_SIGN_IN = "EAccount.ACTION_SIGN_IN";
    public static final String ACTION_CT_ACCOUNT_SIGN_OUT = "EAccount.ACTION_SIGN_OUT";
    public static final String PIC_URL = "PIC_URL";//图像
    /**
     * getSignOnInfo sets this to false after five counted timeouts. From then on every later call
     * is routed to the other branches for the life of the singleton.
     */
    private boolean isExist = false; //判断原有海信账号存不存在
    /**
     * Only consulted when isExist is false, so the Hmct path always wins when both packages are
     * present.
     */
    private boolean isCtAccountExist = false; //电信账号存不存在
    private static LoginUtils loginUtils;
    /**
     * Time of the last logged-in downloadUserPic call, used to throttle the login report.
     */
    private long mLastClickTime = 0;
    /**
     * Set by startLogin when the service is not yet bound, so that onServiceConnected runs an
     * interactive loginAccount instead of a silent token query.
     */
    private boolean isLoginPending = false;
    /**
     * bindStatus value in the exchange reply that is treated as already linked, so the returned
     * login is applied directly; UNBIND_STATUS instead triggers a second exchange through
     * bindHisenseAccount.
     */
    private static final int BIND_STATUS = 1;
    private static final int UNBIND_STATUS = 0;
    /**
     * Public and static so that getSignOnInfo can reuse it. Once it is set, the CT branch rebinds
     * with this token instead of starting a new CT login.
     */
    public static String mCtToken; //从电信登陆回调获取的CT的token用来来绑定海信fd获取海信token
    /**
     * Mirrors HiAppBaseStore.userProfilePic; both are written only through setCustomerPicUrl.
     */
    private String customerPicUrl;
    /**
     * Callback for the token exchanges. bindResult receives the success flag, the store login
     * reply, the third-party info and the bind status, and it runs on the background task thread,
     * not on the caller's.
     */
    public interface AccountInterface{
        void bindResult(boolean bindStatus,AppSignonReplyInfo info,ThirdLoginInfo thirdLoginInfo,int bindStatus0);//绑定海信
        void unBindResult(boolean bindStatus);
    }

    /**
     * The first call creates the instance, so the constructor's package checks run only then.
     */
    public static LoginUtils getInstance(){
        if(loginUtils == null){
            loginUtils = new LoginUtils();
        }
        return loginUtils;
    }

    private LoginUtils(){
        // A non-zero checkAppStatus result counts as installed. The flags are set only here
        // (isExist is also cleared later), so an account app installed later has no effect on this
        // instance.
        isExist = UtilTools.checkAppStatus("com.hmct.account", 0, 0, null) != 0;
        isCtAccountExist = UtilTools.checkAppStatus("cn.com.chinatelecom.account.android", 0, 0, null) != 0;

    }

    /**
     * Connection callback for the Hmct service. Whatever it requests is answered through
     * mQueryListener, whose onResult completes the sign-on.
     */
    private final ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            HiLog.d("[onServiceConnected]disconnect");
            // Clearing the wait flag releases any getSignOnInfo poll loop at once instead of
            // letting it run to its timeout.
            mService = null;
            isGettingSignOnWithAccount = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            HiLog.d("[onServiceConnected]connect");
            mService = IHmctAccountService.Stub.asInterface(service);
            try {
                // A pending login from startLogin takes priority over a silent refresh. The flag
                // is cleared before the call so that a later reconnect does not reopen the login
                // screen.
                if(isLoginPending){
                    isLoginPending = false;
                    mService.loginAccount(getAppKey(), getAppSecret(), mQueryListener);
                }else if(HiAppStore.isSafe){
                    HiLog.d("[onBind]getHmctToken");
                    mService.getHmctToken(getAppKey(), getAppSecret(), mQueryListener);
                }else{
                    isGettingSignOnWithAccount = false;
                }
            } catch (Exception re) {
                re.printStackTrace();
                isGettingSignOnWithAccount = false;
            }
        }
    };

    /**
     * Binds only when the Hmct package was found. Otherwise it just releases the wait flag,
     * because no connection callback would ever arrive.
     */
    private void bindService() {
        if (isExist) {
            Intent intent = new Intent("com.hmct.account.AIDL_HMCT_ACCOUNT");
            if (HiAppBaseStore.context != null) {
                boolean bindResult = false;
                // From Android 5.0, bindService rejects implicit intents, so the package is set to
                // make the intent explicit.
                if (UtilTools.getSysVersion() >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.setPackage("com.hmct.account");
                }
                // BIND_AUTO_CREATE starts the service if needed. The boolean only says whether
                // binding began; the proxy arrives later in onServiceConnected.
                bindResult = HiAppBaseStore.context.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);

                if (bindResult) {
                    HiLog.d("[onCreate]bindService success");
                } else {
                    HiLog.d("[onCreate]bindService failed");
                }
            }
        }else{
            isGettingSignOnWithAccount = false;
        }
    }
    
    /**
     * Android throws IllegalArgumentException when a connection that is not bound is unbound, so
     * call this only after bindService has succeeded.
     */
    public void unbindService(){
        if (isExist) {
            if (HiAppBaseStore.context != null) {
                HiAppBaseStore.context.unbindService(mServiceConn);
            }
        }
    }

		/**
     * 启动中国电信登陆
     */
    public void startCtLogin(){
        // Both outcomes arrive asynchronously. On success the token code goes to
        // ctCodebindHisenseAccount. On failure library sign-on runs on a new thread, because
        // getSignOnInfoWithLib sleeps while it polls.
        EAuthResultListener eAuthResultListener = new EAuthResultListener() {
            //登陆认证成功，此接口回调登陆成功信息
            @Override
            public void onSuccess(RequestLoginResponseInfo requestLoginResponseInfo) {
                HiLog.d(TAG,"startCtLogin code success");
                // A null response on success is simply ignored: no sign-on path starts and the
                // wait flag is left as it is.
                if(null != requestLoginResponseInfo){
                    int result = requestLoginResponseInfo.result;
                    String msg = requestLoginResponseInfo.msg;
                    String tokenCode = requestLoginResponseInfo.tokenCode;
                    HiLog.d(TAG,"startCtLogin code success result:" + result + "tokenCode" + !TextUtils.isEmpty(tokenCode) + "msg" + msg);
                    ctCodebindHisenseAccount(tokenCode);
                }
            }

            //登陆认证失败，此接口回调登陆失败信息
            @Override
            public void onFail(RequestLoginResponseInfo requestLoginResponseInfo) {
                HiLog.d(TAG,"startCtLogin fail getErrorInfo: result"+requestLoginResponseInfo.result+ "msg"+requestLoginResponseInfo.msg);
                // Runs on its own thread so this callback returns while getSignOnInfoWithLib waits
                // for the library.
                new Thread(){
                    public void run() {
                        LoginUtils.this.getSignOnInfoWithLib(0);
                    };
                }.start();
            }
        };

        // Uses the CT app key and secret, which are separate from the store key pair used for the
        // service and the library.
        EaAuth.getInstance().requestSecureLogin(HiAppBaseStore.context,getCtAppkey(),getCtAppSecret(),eAuthResultListener);
    }


    /**
     * 中国电信绑定海信账号
     * @param tokenCode  中国电信提供的tokenCode
     */
    private void ctCodebindHisenseAccount(String tokenCode){
        // Exchanges the code for a store login. The callback then either applies the reply
        // directly (linked), exchanges the third-party token again (unlinked), or falls back to
        // the library when no token came back.
        loginHisenseUseCode(tokenCode, new AccountInterface() {
                    @Override
                    public void bindResult(boolean thirdLoginStatus, AppSignonReplyInfo info,ThirdLoginInfo thirdLoginInfo,int bindStatus) {
                        String token ="";
                        // A failed exchange calls bindResult with null info, so token stays empty
                        // and the final else branch falls back to library sign-on.
                        if(thirdLoginInfo!=null){
                            token = thirdLoginInfo.getThirdAccessToken();
                        }
                        //如果为空获取token,使用原来方式登陆
                        if(!TextUtils.isEmpty(token)){
                            // Cached before the bind-status check so that later getSignOnInfo
                            // calls can rebind without a new CT login.
                            mCtToken = token;
                            HiLog.d(TAG,"loginHisenseUseCode bindStatus:" +bindStatus);
                            // Status 1 means the third-party account is already linked, so the
                            // returned login is applied as it is. Status 0 goes through
                            // ctAccountbindHisenseAccount with the access token instead.
                            if(bindStatus == BIND_STATUS){
                                HiLog.d(TAG, "loginHisenseUseCode bindResult isSuccess:" + thirdLoginStatus+"signonReplyInfo:"+info + "thirdLoginInfo:"+thirdLoginInfo);
                                // Both parts are needed: the token comes from info and the user
                                // name from thirdLoginInfo. If either is missing, library sign-on
                                // runs instead.
                                if (info != null && thirdLoginInfo !=null) {
                                    // A success resets the counter of timed-out service waits that
                                    // getSignOnInfo uses to abandon the Hmct service.
                                    failCount = 0;
                                    HiLog.d(TAG,"loginHisenseUseCode SignonReplyInfo getLoginName :" + thirdLoginInfo.getThirdUserName());
                                    HiLog.d(TAG,"loginHisenseUseCode SignonReplyInfo getSubscriberId :" + info.getSubscriberId());
                                    HiLog.d(TAG,"loginHisenseUseCode SignonReplyInfo getTokenExpireTime :" + info.getTokenExpiredTime());
                                    HiLog.d(TAG,"loginHisenseUseCode SignonReplyInfo getToken :" + !TextUtils.isEmpty(info.getToken()));
                                    String userName = thirdLoginInfo.getThirdUserName();
                                    String mTicket = info.getToken();
                                    // An empty third-party user name gives status 2 instead of 0.
                                    // Status 2 clears the nick name and picture below and makes
                                    // notifyLoginStatusChanged report false.
                                    if(TextUtils.isEmpty(userName)) {
                                        HiAppBaseStore.mApp.setLoginStatus(2);
                                    }else{
                                        HiAppBaseStore.mApp.setLoginStatus(0);
                                    }
                                    // Every SDK entry gets the same token and name before
                                    // AppStoreServiceHandler.refresh is handed the application.
                                    for(int i = 0;i<HiAppBaseStore.mApp.appSDKInfo.length;i++){
                                        HiAppBaseStore.mApp.appSDKInfo[i].setToken(mTicket);
                                        HiAppBaseStore.mApp.appSDKInfo[i].setLoginName(thirdLoginInfo.getThirdUserName());
                                    }

                                    HiAppBaseStore.mApp.accountSDKInfo.setToken(mTicket);
                                    HiAppBaseStore.mApp.accountSDKInfo.setLoginName(thirdLoginInfo.getThirdUserName());
                                    AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).refresh(HiAppBaseStore.mApp);
                                    HiAppBaseStore.mApp.setToken(mTicket,info.getTokenExpiredTime(), true);
                                    HiAppBaseStore.mApp.setSubscriberId(String.valueOf(info.getSubscriberId()));
                                    HiAppBaseStore.mApp.setLoginName(thirdLoginInfo.getThirdUserName());
                                    HiAppBaseStore.mApp.setNickName(thirdLoginInfo.getThirdUserName());

                                    // reply is the object that getSignOnInfo returns. Clearing its
                                    // error data marks it as a fresh success.
                                    reply.setToken(mTicket);
                                    reply.setTokenValidateTime(info.getTokenExpiredTime());
                                    reply.setSubscriberId(String.valueOf(info.getSubscriberId()));
                                    reply.setStatus(String.valueOf(HiAppBaseStore.mApp.getLoginStatus()));
                                    reply.setLoginStatus(HiAppBaseStore.mApp.getLoginStatus());
                                    reply.setLoginName(thirdLoginInfo.getThirdUserName());
                                    reply.setCustomerId(String.valueOf(info.getCustomerId()));
                                    reply.setErrorData(null);

                                    //自动登录成功
                                    if (HiAppBaseStore.mApp.getLoginStatus() == 0) {
                                        CustomerInfo customerInfo = AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getCustomerInfo();
                                        if (customerInfo != null) {
                                        customerInfo.setName(thirdLoginInfo.getThirdUserName());
                                        customerInfo.setNickName(thirdLoginInfo.getThirdUserName());
                                        if(!TextUtils.isEmpty(thirdLoginInfo.getThirdProfileUrl())) {
                                            customerInfo.setPicUrl(thirdLoginInfo.getThirdProfileUrl());
                                        }
                                        setCustomerPicUrl(customerInfo.getPicUrl());
                                        }
                                    }else{
                                        //获取token失败
                                        HiAppBaseStore.mApp.setLoginName("");
                                        HiAppBaseStore.mApp.setNickName("");
                                        setCustomerPicUrl("");
                                    }

                                    // Releases getSignOnInfo's poll loop before listeners are told
                                    // about the new status.
                                    isGettingSignOnWithAccount = false;
                                    LoginStatusManager.notifyLoginStatusChanged(HiAppStore.mApp.getLoginStatus() == 0);
                                }else{
                                    // The token is present but the login reply is incomplete, so
                                    // library sign-on runs on a separate thread.
                                    new Thread(){
                                        public void run() {
                                            getSignOnInfoWithLib(0);
                                        };
                                    }.start();
                                }
                            }else if(bindStatus == UNBIND_STATUS){
                                // Unlinked account: the third-party access token is exchanged
                                // through bindHisenseAccount, whose callback applies the result.
                                ctAccountbindHisenseAccount(token);
                            }
                        }else{ //如果为空获取token,使用原来方式登陆
                            new Thread(){
                                public void run() {
                                    getSignOnInfoWithLib(0);
                                };
                            }.start();
                        }
                    }
                    @Override
                    public void unBindResult(boolean bindStatus) {
                        HiLog.d(TAG,"loginHisenseUseCode unBindResult" + bindStatus);

                        new Thread(){
                            public void run() {
                                getSignOnInfoWithLib(0);
                            };
                        }.start();
                    }
                }
        );
    }

    /**
     * 中国电信绑定海信账号
     * @param token 中国电信的token
     */
    private void ctAccountbindHisenseAccount(String token){
        // Second exchange for accounts not yet linked. bindHisenseAccount sends autoRegist "1",
        // and this callback applies the login without looking at bindStatus.
        bindHisenseAccount(token, new AccountInterface() {
            @Override
            public void bindResult(boolean thirdLoginStatus, AppSignonReplyInfo info,ThirdLoginInfo thirdLoginInfo,int bindStatus) {

                HiLog.d(TAG,"bindHisenseAccount bindResult isSuccess:" + thirdLoginStatus+"signonReplyInfo:"+info + "thirdLoginInfo:"+thirdLoginInfo);
                if (info != null && thirdLoginInfo !=null) {
                    // Same reset as in the code-exchange path: any applied login restarts the
                    // count of failed service waits.
                    failCount = 0;
                    HiLog.d(TAG,"bindHisense SignonReplyInfo getLoginName :" + thirdLoginInfo.getThirdUserName());
                    HiLog.d(TAG,"bindHisense SignonReplyInfo getSubscriberId :" + info.getSubscriberId());
                    HiLog.d(TAG,"bindHisense SignonReplyInfo getTokenExpireTime :" + info.getTokenExpiredTime());
                    HiLog.d(TAG,"bindHisense SignonReplyInfo getToken :" + !TextUtils.isEmpty(info.getToken()));
                    String userName = thirdLoginInfo.getThirdUserName();
                    String mTicket = info.getToken();
                    // Same status rule as the code-exchange path: an empty name gives 2, otherwise
                    // 0.
                    if(TextUtils.isEmpty(userName)) {
                        HiAppBaseStore.mApp.setLoginStatus(2);
                    }else{
                        HiAppBaseStore.mApp.setLoginStatus(0);
                    }
                        for(int i = 0;i<HiAppBaseStore.mApp.appSDKInfo.length;i++){
                            HiAppBaseStore.mApp.appSDKInfo[i].setToken(mTicket);
                            HiAppBaseStore.mApp.appSDKInfo[i].setLoginName(thirdLoginInfo.getThirdUserName());
                        }

                    HiAppBaseStore.mApp.accountSDKInfo.setToken(mTicket);
                    HiAppBaseStore.mApp.accountSDKInfo.setLoginName(thirdLoginInfo.getThirdUserName());
                    AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).refresh(HiAppBaseStore.mApp);
                    HiAppBaseStore.mApp.setToken(mTicket,info.getTokenExpiredTime(), true);
                    HiAppBaseStore.mApp.setSubscriberId(String.valueOf(info.getSubscriberId()));
                    HiAppBaseStore.mApp.setLoginName(thirdLoginInfo.getThirdUserName());
                    HiAppBaseStore.mApp.setNickName(thirdLoginInfo.getThirdUserName());

                    reply.setToken(mTicket);
                    reply.setTokenValidateTime(info.getTokenExpiredTime());
                    reply.setSubscriberId(String.valueOf(info.getSubscriberId()));
                    reply.setStatus(String.valueOf(HiAppBaseStore.mApp.getLoginStatus()));
                    reply.setLoginStatus(HiAppBaseStore.mApp.getLoginStatus());
                    reply.setLoginName(thirdLoginInfo.getThirdUserName());
                    reply.setCustomerId(String.valueOf(info.getCustomerId()));
                    reply.setErrorData(null);

                    //自动登录成功
                    if (HiAppBaseStore.mApp.getLoginStatus() == 0) {
                        CustomerInfo customerInfo = AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getCustomerInfo();
                        if (customerInfo != null) {
                        customerInfo.setName(thirdLoginInfo.getThirdUserName());
                        customerInfo.setNickName(thirdLoginInfo.getThirdUserName());
                        if(!TextUtils.isEmpty(thirdLoginInfo.getThirdProfileUrl())) {
                            customerInfo.setPicUrl(thirdLoginInfo.getThirdProfileUrl());
                        }
                        setCustomerPicUrl(customerInfo.getPicUrl());
                        }
                    }else{
                        //获取token失败
                        HiAppBaseStore.mApp.setLoginName("");
                        HiAppBaseStore.mApp.setNickName("");
                        setCustomerPicUrl("");
                    }
                    // Releases the getSignOnInfo wait before the listeners run.
                    isGettingSignOnWithAccount = false;
                    LoginStatusManager.notifyLoginStatusChanged(HiAppStore.mApp.getLoginStatus() == 0);
                }else{
                    new Thread(){
                        public void run() {
                            getSignOnInfoWithLib(0);
                        };
                    }.start();
                }
            }

            @Override
            public void unBindResult(boolean bindStatus) {
                HiLog.d(TAG,"bindHisenseAccount unBindResult" + bindStatus);
                new Thread(){
                    public void run() {
                        getSignOnInfoWithLib(0);
                    };
                }.start();
            }
        });
    }

     /**
     * 选择不同种类的登陆方式
     */
    public void startLogin(){
        // Chooses the account UI in the same order that getSignOnInfo chooses a token source: the
        // Hmct service first, then the CT app, then the library's own activities.
        HiLog.d(TAG,"The kind of account : isCtAccountExist"+isCtAccountExist+"isExit"+isExist);
        if (isExist) {
            if (mService != null) {
                try {
                    mService.loginAccount(getAppKey(), getAppSecret(), mQueryListener);
                } catch (Exception re) {
                    re.printStackTrace();
                    bindService();
                }
            }else {
                // The login is deferred until onServiceConnected, which reads and clears this
                // flag.
                isLoginPending = true;
                bindService();
            }
        }else if(isCtAccountExist){
            HiLog.d(TAG,"Current CT account LoginStatus:"+ HiAppBaseStore.mApp.getLoginStatus());
            //如果已经登陆则打开电信账号主页

            if(HiAppBaseStore.mApp.getLoginStatus() == 0){
                try {
                    Intent intent = new Intent();
                    intent.setClassName("cn.com.chinatelecom.account.android", "cn.com.chinatelecom.account.android.EAccountHomeActivity");
                    // Android requires this flag when an activity is started from a context that
                    // is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    HiAppBaseStore.context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {//没有登陆则获取token调用启动登陆页面
                try {
                    startCtLogin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{
           // Neither account app is installed: the library's self-service screen is shown when
           // logged in, otherwise its login dialog with the store key pair passed as the "AppKey"
           // and "AppSecret" extras.
           if (HiAppBaseStore.mApp.getLoginStatus() == 0) {//登录成功
                Intent intent = new Intent(HiAppBaseStore.mApp, SelfServiceAccount.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                HiAppBaseStore.mApp.startActivity(intent);
            } else {//未登录或后台自动登录失败
                Intent intent = new Intent(HiAppBaseStore.mApp, LoginRegisterDialog.class);
                Bundle bundle = new Bundle();
                bundle.putString("AppKey", getAppKey());
                bundle.putString("AppSecret", getAppSecret());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);
                HiAppBaseStore.mApp.startActivity(intent);
            }
        }
    }
    
    /**
     * Silent refresh through the Hmct service only. With no proxy it just binds, and
     * onServiceConnected then queries the token if isSafe is set. Nothing happens when the Hmct
     * package is absent.
     */
    public void refreshUserInfo(){
    	if (isExist) {
	        if (mService != null) {
	            try {
	            	if(HiAppStore.isSafe){
	            		mService.getHmctToken(getAppKey(), getAppSecret(), mQueryListener);
	            	}
	            } catch (Exception re) {
	                re.printStackTrace();
	                bindService();
	            }
	        }else {
	            bindService();
	        }
    	}
    }

    private String oldLoginName = null;
    /**
     * For status 0, loads the customer record on a new thread and publishes the name, nick name
     * and picture. Otherwise it clears them and notifies with null. In both cases it then saves
     * reply's token and customer id, and in the logged-in case this happens before the thread
     * finishes.
     */
    public void downloadUserPic() {
        if (HiAppBaseStore.mApp.getLoginStatus() == 0) {
            long currentTime = System.currentTimeMillis();
            //每3秒中只上报一次
            if (currentTime - mLastClickTime > 3000L && HiAppBaseStore.getApplication().isMainProcess()) {
                BusinessLogReport.reportAppLogin(HiAppBaseStore.context, 0);
            }
            // Updated on every logged-in call, so a steady stream keeps the report suppressed. For
            // calls at t, t+2000 and t+4000 ms, only the first can report, because each later gap
            // is 2000 ms.
            mLastClickTime = currentTime;
            new Thread() {
                @Override
                public void run() {
                    CustomerInfo customerInfo = AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getCustomerInfo();
                    if (customerInfo != null) {
                        // Read before setCustomerPicUrl below overwrites userProfilePic, so that
                        // the change test compares the old picture with the new one.
                        String oldPicUrl = HiAppBaseStore.userProfilePic;
                        int registerType = customerInfo.getRegisterType();
                        String loginName = "";
                        // registerType 1 takes the phone number, falling back to the mobile phone
                        // field; 2 takes the email; any other value takes the login name. An empty
                        // result leaves the existing login name in place.
                        if (registerType == 1) {
                            loginName = customerInfo.getPhoneNumber();
                            if (TextUtils.isEmpty(loginName)) {
                                loginName = customerInfo.getMobilePhone();
                            }
                        } else if (registerType == 2) {
                            loginName = customerInfo.getEmail();
                        } else {
                            loginName = customerInfo.getLoginName();
                        }
                        if (!TextUtils.isEmpty(loginName)) {
                            HiAppBaseStore.mApp.setLoginName(loginName);
                        }
                        Log.d(TAG, "customerInfo:" + customerInfo.getLoginName() + " " + customerInfo.getPicUrl() + " registerType:" + registerType + " loginName:" + HiAppBaseStore.mApp.getLoginName());
                        HiAppBaseStore.mApp.setNickName(customerInfo.getNickName());
                        String customerPicUrl = customerInfo.getPicUrl();
                        setCustomerPicUrl(customerPicUrl);
                        // The customer counts as unchanged only when the previous login name and
                        // picture are both non-empty and equal to the new ones. Because
                        // oldLoginName starts null, the first call always notifies.
                        boolean isCustomerChanged = true;
                        if (!TextUtils.isEmpty(oldLoginName) && oldLoginName.equals(HiAppBaseStore.mApp.getLoginName())
                                && !TextUtils.isEmpty(oldPicUrl) && oldPicUrl.equals(HiAppBaseStore.userProfilePic)) {
                            isCustomerChanged = false;
                        }
                        if (isCustomerChanged) {
                            LoginStatusManager.notifyAccountStatusChanged(customerInfo);
                        } else {
                            HiLog.d(TAG, "isCustomerChanged:" + isCustomerChanged);
                        }
                        // Recorded after the comparison so that the next call compares against
                        // this one.
                        oldLoginName = HiAppBaseStore.mApp.getLoginName();
                    }
                }
            }.start();
        }else{
            // Logged-out branch: clears the shown identity, notifies with null, and records the
            // cleared name as the baseline for the next change test.
            HiAppBaseStore.mApp.setLoginName("");
            HiAppBaseStore.mApp.setNickName("");
            setCustomerPicUrl("");
            LoginStatusManager.notifyAccountStatusChanged(null);
            oldLoginName = HiAppBaseStore.mApp.getLoginName();
        }
        // Persists the latest token and customer id from the shared reply for later reads through
        // SettingUtils.
        if (reply != null) {
            SettingUtils.setToken(HiAppBaseStore.context, reply.getToken());
            SettingUtils.setCustomerId(HiAppBaseStore.context, reply.getCustomerId());
        }
    }

 

    /**
     * Store key pair used for the Hmct service, library sign-on and the exchanges. The CT pair
     * below is only used for the CT app's login call.
     */
    private String getAppKey(){
    	return HiAppBaseStore.mApp.getAppKey();
    }
    private String getAppSecret(){
    	return HiAppBaseStore.mApp.getAppSecret();
    }

    private String getCtAppkey(){
        return HiAppBaseStore.mApp.getCtAppKey();
    }
    private String getCtAppSecret(){
        return HiAppBaseStore.mApp.getCtAppSecret();
    }

    public String getCustomerPicUrl(){
        return customerPicUrl;
    }
    /**
     * Keeps the field and HiAppBaseStore.userProfilePic equal; downloadUserPic relies on the
     * latter for its change test.
     */
    public void setCustomerPicUrl(String url) {
        this.customerPicUrl = url;
        HiAppBaseStore.userProfilePic = url;
    }

    /**
     * A single SignOnInfo shared by every path and returned to callers. Paths overwrite its fields
     * in place, so a caller holding it sees later updates.
     */
    private SignOnInfo reply = new SignOnInfo();
    /**
     * Volatile because it is raised on the thread calling getSignOnInfo and cleared from binder,
     * background-task and new threads while that thread polls it.
     */
    private volatile boolean isGettingSignOnWithAccount = false;
    /**
     * Poll passes in the current getSignOnInfo wait; more than 200 ends the wait.
     */
    private int signonWaitCount = 0;
    /**
     * Timed-out waits counted while the network was up. Each applied login resets it to 0; at 5
     * the Hmct service is dropped.
     */
    private int failCount = 0;

    /**
     * Blocking sign-on that sleeps while it waits, so it belongs off the main thread. count is the
     * retry depth, and outside callers pass 0. It retries while reply reports status 1.
     */
    public SignOnInfo getSignOnInfo(int count) {
        if (isExist) {
            signonWaitCount = 0;
            // Raised before the request is sent, so a fast callback that clears it cannot be
            // overwritten afterwards.
            isGettingSignOnWithAccount = true;
            if (mService != null) {
                if(HiAppStore.isSafe){
                    HiLog.d("[onBind]getHmctToken getSignOnInfo");
                    try {
                        mService.getHmctToken(getAppKey(), getAppSecret(), mQueryListener);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        isGettingSignOnWithAccount = false;
                    }
                }else{
                    isGettingSignOnWithAccount = false;
                }
            } else {
                // No proxy yet: bindService leads to onServiceConnected, which queries the token
                // when isSafe is set or clears the flag otherwise.
                bindService();
            }

            // 50 ms per pass with a limit of 200 passes: the 201st pass ends the wait after about
            // 201 × 50 ms ≈ 10 s.
            while (isGettingSignOnWithAccount) {
                signonWaitCount++;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (signonWaitCount > 200) {
                    isGettingSignOnWithAccount = false;
                    signonWaitCount = 0;
                    // Timeouts while offline are not counted, so only a service that stays silent
                    // while the network is up is held against it.
                    if (AndroidUtil.isNetworkConnected(HiAppBaseStore.context)) {
                        failCount++;
                    }
                    break;
                }
            }

            // After five counted timeouts the service is unbound and isExist is cleared for good,
            // and this call signs on through the library instead.
            if (failCount >= 5) {
                if (mService != null) {
                    unbindService();
                    mService = null;
                }
                isExist = false;
                getSignOnInfoWithLib(0);
            }
            HiLog.d(TAG,"accountApplication isGettingSignOnWithAccount........:" + isGettingSignOnWithAccount + " failCount:" + failCount);

        }else if(isCtAccountExist){
            HiLog.d(TAG,"getLoginStatus" + HiAppBaseStore.mApp.getLoginStatus());
           // A cached CT token is reused only when the app status is already 0. Otherwise nothing
           // starts on this path and reply is returned as it stands.
           if(!TextUtils.isEmpty(mCtToken)){ //已经获取的电信的token直接调用绑定方法
               if(HiAppBaseStore.mApp.getLoginStatus() == 0){
                   ctAccountbindHisenseAccount(mCtToken);
               }
            }else{ //从启动页面添加获取 是否登陆电信账号
               // No cached token: a stored login status of 1 from SettingUtils starts the CT
               // login, which returns at once and fills reply later through its callbacks.
               if(SettingUtils.getLoginStatus(HiAppBaseStore.context) == 1) {
                   try {
                       startCtLogin();
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
               }else{ //如果未登录电信账号则使用原流程
                   getSignOnInfoWithLib(0);
               }
            }
        }else{ //sdk方式获取Token
            getSignOnInfoWithLib(0);
        }
        // Retry trace: status 1 at depth 0, 1 and 2 sleeps 0, 1000 and 2000 ms before the next
        // depth. Depth 3 returns whatever it got, so there are at most four attempts and 3 s of
        // added sleep.
        if(reply==null||reply.getLoginStatus() == 1){
            HiLog.d(TAG, "getSignOnInfo retryCount：" + count);
            if(count >= 3){
                return reply;
            }

            try {
                Thread.sleep(count*1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The recursive call returns this same shared object, so the assignment keeps the same
            // reference and only what the call wrote changes.
            reply = getSignOnInfo(count+1);
        }
        return reply;
    }

    /**
     * Returns the cached reply without any request unless it reports status 1; in that case it
     * runs the full blocking getSignOnInfo(0).
     */
    public SignOnInfo getCurrentSignOnInfo() {
        if(reply != null && reply.getLoginStatus() != 1) {
            return reply;
        }
        return getSignOnInfo(0);
    }

    /**
     * Raised before the library sign-on starts and cleared by either library callback; volatile so
     * that the polling thread sees the change.
     */
    private volatile boolean islogon;
    /**
     * Runs the library sign-on synchronously, fills reply from the resulting SignonInfo and pushes
     * the result into the application. count limits the logout-and-retry for specific error codes
     * to a single retry.
     */
    private SignOnInfo getSignOnInfoWithLib(final int count) {
        int status = 1;
        // Names are cleared first, so a failed sign-on does not leave the previous user's name
        // shown.
        HiAppBaseStore.mApp.setLoginName("");
        HiAppBaseStore.mApp.setNickName("");
        try {
            if(HiAppBaseStore.mApp.isNetworkFlag()) {
                // Needs the network flag, HiAppStore.isSafe and a READ_PHONE_STATE permission that
                // is not denied. If any is missing, reply gets status 1 with the default error,
                // and the method returns without updating the application or notifying.
                if (HiAppStore.isSafe && ActivityCompat.checkSelfPermission(HiAppBaseStore.mApp, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED) {
                    AccountApplication accountApplication = AccountApplication.getInstance(HiAppBaseStore.mApp, HiAppBaseStore.mApp.getDeviceId_2(), "account-base.example", HiAppBaseStore.mApp.getAppKey(), HiAppBaseStore.mApp.getAppSecret());
                    islogon = true;
                    accountApplication.signon(new HiAccountCallBack() {
                        @Override
                        public void onSuccess(int status) {
                            islogon = false;
                        }

                        @Override
                        public void onFailure(String des) {
                            islogon = false;
                        }

                    });

                    // Waits in 40 ms steps until onSuccess or onFailure clears islogon. The result
                    // is then read from accountApplication, not from the callback.
                    while (islogon) {
                        //同步等待获取成功回调
                        Thread.sleep(40);
                    }

                    SignonInfo info = accountApplication.getSignonInfo();
                    // No info gives status 1 with the default error. Unlike the other early
                    // returns, listeners are notified here.
                    if (null == info) {
                        reply.setLoginStatus(1);
                        reply.setErrorData(AppStoreServiceHandler.getDefaultError());
                        isGettingSignOnWithAccount = false;
                        LoginStatusManager.notifyLoginStatusChanged(HiAppStore.mApp.getLoginStatus() == 0);
                        return reply;
                    }

                    long subscriberId = 0;
                    // If reading the subscriber id fails, it is left empty and the sign-on
                    // continues.
                    try {
                        subscriberId = info.getSubscriberId();
                        reply.setSubscriberId(String.valueOf(subscriberId));
                    } catch (Exception e) {
                        e.printStackTrace();

                        reply.setSubscriberId("");
                    }
                    status = info.getSignonFlag();
                    reply.setLoginStatus(status);
                    reply.setCustomerId(String.valueOf(info.getCustomerId()));

                    reply.setRefreshToken(info.getRefreshToken());
                    int refreshTokenExpiredTime = info.getRefreshTokenExpiredTime();
                    reply.setRefreshTokenExpiredTime(refreshTokenExpiredTime);
                    // The cast comes before the multiplication so that large values cannot
                    // overflow an int: 3,000,000 × 1000 exceeds 2,147,483,647. For example, an
                    // expiry of 3600 adds 3,600,000 to the current time.
                    long refreshTokenInvalidateTime = UtilTools.getCurrentTime() + (long)refreshTokenExpiredTime * 1000;
                    reply.setRefreshTokenInvalidateTime(refreshTokenInvalidateTime);
                    SignonReplyInfo signonReplyInfo = info.getProxy();
                    if(null != signonReplyInfo) {
                        long tokenCreateTime = signonReplyInfo.getTokenCreateTime();
                        int tokenExpiredTime = signonReplyInfo.getTokenExpireTime();
                        reply.setTokenCreateTime(tokenCreateTime);
                        reply.setTokenExpiredTime(tokenExpiredTime);
                        // Create time plus lifetime, then × 1000, all in long: create time 1000
                        // with lifetime 7200 gives 8,200,000.
                        reply.setTokenInvalidateTime((tokenCreateTime + (long)tokenExpiredTime) * 1000);
                    }
                    // Status 1 copies the library error into reply. A token and name are only
                    // copied for the other statuses.
                    if (status == 1) {
                        ErrorInfo errorInfo = info.getError();
                        if (errorInfo != null) {
                            ErrorData errorData = new ErrorData();
                            errorData.setErrorCode(errorInfo.getErrorCode());
                            errorData.setErrorName(errorInfo.getErrorName());
                            reply.setErrorData(errorData);
                            // For these four codes on the first attempt only, the stored account
                            // is logged out and sign-on runs once more with count 1. A second
                            // failure with the same code is returned as it is.
                            if(count < 1 && ("202012".equals(errorData.getErrorCode()) || "202011".equals(errorData.getErrorCode()) || "202006".equals(errorData.getErrorCode())|| "202005".equals(errorData.getErrorCode()))){
                                HiLog.d("domain", "getSignOnInfoWithLib: wrong name & password to clean");
                                HiAppBaseStore.mApp.logout();
                                return getSignOnInfoWithLib(count+1);
                            }
                        }
                    } else {
                        reply.setToken(info.getToken());
                        reply.setTokenValidateTime(info.getTokenExpireTime());
                        // Status 0 sets the name only when it is non-empty, so an earlier name in
                        // reply stays. Any other status besides 1 clears the name.
                        if (status == 0) {
                            String userName = info.getName();
                            if(!CommonTools.isEmpty(userName)) {
                                reply.setLoginName(userName);
                            }
                        }else{
                            reply.setLoginName("");
                        }
                    }
                } else {
                    reply.setLoginStatus(1);
                    reply.setErrorData(AppStoreServiceHandler.getDefaultError());
                    isGettingSignOnWithAccount = false;
                    return reply;
                }
            }else {
                reply.setLoginStatus(1);
                reply.setErrorData(AppStoreServiceHandler.getDefaultError());
                isGettingSignOnWithAccount = false;
                return reply;
            }
        }catch (Exception e){
            // An exception marks reply as failed but still falls through to update the application
            // and notify below.
            e.printStackTrace();
            reply.setLoginStatus(1);
            reply.setErrorData(AppStoreServiceHandler.getDefaultError());
        }
        // The application's status comes from the local status, which stays 1 unless the signon
        // flag was read.
        HiAppBaseStore.mApp.setLoginStatus(status);
        for(int i = 0;i<HiAppBaseStore.mApp.appSDKInfo.length;i++){
            HiAppBaseStore.mApp.appSDKInfo[i].setToken(reply.getToken());
            HiAppBaseStore.mApp.appSDKInfo[i].setLoginName(reply.getLoginName());
        }
        HiAppBaseStore.mApp.accountSDKInfo.setToken(reply.getToken());
        HiAppBaseStore.mApp.accountSDKInfo.setLoginName(reply.getLoginName());
        AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).refresh(HiAppBaseStore.mApp);

        HiAppBaseStore.mApp.setToken(reply.getToken(),reply.getTokenExpiredTime(),true);
        // Runs before the wait flag is cleared below, so the token that downloadUserPic saves
        // comes from this result.
        downloadUserPic();

        HiLog.d(TAG, "getSignOnInfo getToken：" + !TextUtils.isEmpty(reply.getToken()));
        HiLog.d(TAG, "getSignOnInfo getTokenValidateTime：" + reply.getTokenValidateTime());
        HiLog.d(TAG, "getSignOnInfo getTokenExpiredTime：" + reply.getTokenExpiredTime());
        HiLog.d(TAG, "getSignOnInfo getLoginName：" + reply.getLoginName());
        HiLog.d(TAG, "getSignOnInfo getLoginStatus：" +  reply.getLoginStatus());
        isGettingSignOnWithAccount = false;
        LoginStatusManager.notifyLoginStatusChanged(HiAppStore.mApp.getLoginStatus() == 0);
        return reply;
    }

    /**
     * Receives the results of both loginAccount and getHmctToken. Errcode "0" with a reply applies
     * the login. Anything else falls back to library sign-on on a new thread, so the binder thread
     * is not held while it polls.
     */
    private final IQueryTokenListener mQueryListener = new IQueryTokenListener.Stub() {
        @Override
        public void onResult(final TokenInfo info) throws RemoteException {
            HiLog.d("[onResult]info=" + info);
            if (info != null && "0".equals(info.getErrcode())) {
                final SignonReplyInfo replayInfo = info.getReplayInfo();
                if (replayInfo != null) {
                    failCount = 0;
                    // The picture is cleared first; downloadUserPic below sets it again from the
                    // customer record when the status is 0.
                    setCustomerPicUrl("");
                    HiLog.d(TAG,"SignonReplyInfo getLoginName :" + replayInfo.getLoginName());
                    HiLog.d(TAG,"SignonReplyInfo getSubscriberId :" + replayInfo.getSubscriberId());
                    HiLog.d(TAG,"SignonReplyInfo getTokenExpireTime :" + replayInfo.getTokenExpireTime());
                    HiLog.d(TAG,"SignonReplyInfo getToken :" + !TextUtils.isEmpty(replayInfo.getToken()));
                    String userName = replayInfo.getLoginName();
                    String cst = replayInfo.getToken();
                    // An empty login name gives status 2, otherwise 0, the same rule as the CT
                    // paths.
                    if(TextUtils.isEmpty(userName)) {
                        HiAppBaseStore.mApp.setLoginStatus(2);
                    }else{
                        HiAppBaseStore.mApp.setLoginStatus(0);
                    }
                    for(int i = 0;i<HiAppBaseStore.mApp.appSDKInfo.length;i++){
                        HiAppBaseStore.mApp.appSDKInfo[i].setToken(cst);
                        HiAppBaseStore.mApp.appSDKInfo[i].setLoginName(replayInfo.getLoginName());
                    }
                    HiAppBaseStore.mApp.accountSDKInfo.setToken(cst);
                    HiAppBaseStore.mApp.accountSDKInfo.setLoginName(replayInfo.getLoginName());
                    AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).refresh(HiAppBaseStore.mApp);
					HiAppBaseStore.mApp.setToken(cst,replayInfo.getTokenExpireTime(), true);
                    HiAppBaseStore.mApp.setSubscriberId(String.valueOf(replayInfo.getSubscriberId()));
                    reply.setToken(cst);
                    reply.setTokenValidateTime(replayInfo.getTokenExpireTime());
                    reply.setSubscriberId(String.valueOf(replayInfo.getSubscriberId()));
                    reply.setStatus(String.valueOf(HiAppBaseStore.mApp.getLoginStatus()));
                    reply.setLoginStatus(HiAppBaseStore.mApp.getLoginStatus());
                    reply.setLoginName(replayInfo.getLoginName());
                    reply.setCustomerId(String.valueOf(replayInfo.getCustomerId()));
                    reply.setErrorData(null);
                    reply.setCustomerId(String.valueOf(replayInfo.getCustomerId()));

                    reply.setRefreshToken(replayInfo.getRefreshToken());
                    int refreshTokenExpiredTime = replayInfo.getRefreshTokenExpiredTime();
                    reply.setRefreshTokenExpiredTime(refreshTokenExpiredTime);
                    long refreshTokenInvalidateTime = UtilTools.getCurrentTime() + (long)refreshTokenExpiredTime * 1000;
                    reply.setRefreshTokenInvalidateTime(refreshTokenInvalidateTime);
                    long tokenCreateTime = replayInfo.getTokenCreateTime();
                    int tokenExpiredTime = replayInfo.getTokenExpireTime();
                    reply.setTokenCreateTime(tokenCreateTime);
                    reply.setTokenExpiredTime(tokenExpiredTime);
                    // Same conversion as the library path: (create time + lifetime) × 1000 in long
                    // arithmetic.
                    reply.setTokenInvalidateTime((tokenCreateTime + (long)tokenExpiredTime) * 1000);
                    // Called before the wait flag is released, so getSignOnInfo returns after
                    // reply's token and customer id have been saved.
                    downloadUserPic();
                    isGettingSignOnWithAccount = false;
                    LoginStatusManager.notifyLoginStatusChanged(HiAppStore.mApp.getLoginStatus() == 0);
                    return;
                }
            }
            new Thread(){
                public void run() {
                    getSignOnInfoWithLib(0);
              };
            }.start();
        }
    };


    /**
     * 登录获取海信token
     * @param accessToken 中国电信返回的TKT
     */
    public static void bindHisenseAccount(final String accessToken, final AccountInterface accountInterface){
        // Exchanges a third-party access token for a store login over HTTP inside a Runnable given
        // to TaskUtil's doBackTask, and reports through accountInterface from that Runnable. A
        // reply missing any required part is reported as bindResult(false, null, null, 0).
        TaskUtil.getInstance().doBackTask(new Runnable() {
            public void run() {
                Log.d(TAG,"bindHisenseAccount thirdTokenLoginV2 result1:");
                HiCloudAccountService hiCloudAccountService = HiCloudServiceFactory.getHiCloudAccountService();
                String domain = "auth-gateway.example";
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("thirdPlatformId", "3012");
                params.put("thirdAccessToken", accessToken);
                params.put("callbackParams", "appId="+HiAppBaseStore.mApp.getCtAppKey());
                params.put("autoRegist", "1");
                params.put("thirdLoginFlag", "0");
                params.put("appKey", HiAppBaseStore.mApp.getAppKey());
                params.put("appSecret", HiAppBaseStore.mApp.getAppSecret());
                Log.d(TAG,"bindHisenseAccount thirdTokenLoginV2 result2:");
                params.put("deviceId", HiAppBaseStore.mApp.getDeviceId_2());
                params.put("version", "7.6");//sdk版本号
                // Seconds as a string by integer division: 12,345,678 ms becomes "12345".
                params.put("timeStamp", System.currentTimeMillis()/1000 + "");
                params.put("subscriberType", "7");
                params.put("extDevId", "");
                params.put("sourceType", "1");
                params.put("devSerial", UtilTools.getUUID(HiAppBaseStore.context));
                String bindResult = hiCloudAccountService.thirdTokenLoginV2(domain, true, params);
                Log.d(TAG,"bindHisenseAccount thirdTokenLoginV2 resul3:" + !TextUtils.isEmpty(bindResult));
                ThirdLoginReply reply = JsonUtil.fromJson(bindResult, ThirdLoginReply.class);
                // The reply, its response, the login info and the third-party info must all be
                // present; bindStatus is only read then.
                if(reply != null && reply.getResponse() != null && reply.getResponse().getLoginInfo() != null &&reply.getResponse().getThirdLoginInfo() !=null){
                    AppSignonReplyInfo appSignonReplyInfo = reply.getResponse().getLoginInfo();
                    ThirdLoginInfo thirdLoginInfo = reply.getResponse().getThirdLoginInfo();
                    int bindStatus = reply.getResponse().getBindStatus();
                    Log.d(TAG,"bindHisenseAccount thirdTokenLoginV2 resul5:" + bindStatus);
                    if(accountInterface!=null){
                        accountInterface.bindResult(true,appSignonReplyInfo,thirdLoginInfo,bindStatus);
                        Log.d(TAG,"bindHisenseAccount thirdTokenLoginV2 resul4:" + bindStatus);
                    }
                }else{
                    if(accountInterface!=null){
                        accountInterface.bindResult(false,null,null,0);
                    }
                    Log.d(TAG,"bindHisenseAccount thirdTokenLoginV2 failed:" + !TextUtils.isEmpty(bindResult));
                }
            }
        });
    }

    /**
     * 登录获取海信token
     * @param tokenCode 中国电信返回的TKT
     */
    public void loginHisenseUseCode(final String tokenCode, final AccountInterface accountInterface){
        // Same exchange shape as bindHisenseAccount, but it sends the CT token code inside
        // callbackParams through ThirdCodeLogin. It is called with the code that startCtLogin
        // receives.
        TaskUtil.getInstance().doBackTask(new Runnable() {
            public void run() {
                Log.d(TAG,"loginHisenseUseCode thirdTokenLoginV2 result1:");

                HiCloudServiceFactory.getHiCloudAccountService();
                String domain = "auth-gateway.example";
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("thirdPlatformId", "3012");
                // The code and the CT app key travel together in callbackParams as
                // "code=<tokenCode>&appId=<CT app key>".
                params.put("callbackParams", "code="+tokenCode+"&appId="+HiAppBaseStore.mApp.getCtAppKey());
                params.put("appKey", HiAppBaseStore.mApp.getAppKey());
                params.put("appSecret", HiAppBaseStore.mApp.getAppSecret());
                Log.d(TAG,"loginHisenseUseCode thirdCodeLoginV2 result2:");
                params.put("alwaysRetThirdInfo", "1");
                params.put("agreePolicy", "0");
                params.put("deviceId", HiAppBaseStore.mApp.getDeviceId_2());
                params.put("version", "7.8");//sdk版本号
                params.put("timeStamp", System.currentTimeMillis()/1000 + "");
                params.put("subscriberType", "7");
                params.put("sourceType", "1");
                params.put("devSerial", UtilTools.getUUID(HiAppBaseStore.context));
                String bindResult = ThirdCodeLogin.getInstance().thirdCodeLoginV2(domain, true, params);
                Log.d(TAG,"loginHisenseUseCode thirdCodeLoginV2 resul3:" + !TextUtils.isEmpty(bindResult));
                ThirdLoginReply reply = JsonUtil.fromJson(bindResult, ThirdLoginReply.class);
                // Same four-part check as bindHisenseAccount; a null parse result fails the check
                // and reports bindResult(false, null, null, 0).
                if(reply != null && reply.getResponse()!=null && reply.getResponse().getLoginInfo() != null &&reply.getResponse().getThirdLoginInfo() !=null){
                    Log.d(TAG,"loginHisenseUseCode thirdCodeLoginV2 resul6:");
                    AppSignonReplyInfo appSignonReplyInfo = reply.getResponse().getLoginInfo();
                    ThirdLoginInfo thirdLoginInfo = reply.getResponse().getThirdLoginInfo();
                    int bindStatus = reply.getResponse().getBindStatus();
                    Log.d(TAG,"loginHisenseUseCode thirdCodeLoginV2 resul5:"+thirdLoginInfo);
                    if(accountInterface!=null){
                        accountInterface.bindResult(true,appSignonReplyInfo,thirdLoginInfo,bindStatus);
                        Log.d(TAG,"loginHisenseUseCode thirdCodeLoginV2 resul4:"+thirdLoginInfo);
                    }
                }else{
                    Log.d(TAG,"loginHisenseUseCode thirdCodeLoginV2 resul7:" + !TextUtils.isEmpty(bindResult));
                    if(accountInterface!=null){
                        accountInterface.bindResult(false,null,null,0);
                    }
                    Log.d(TAG,"loginHisenseUseCode thirdCodeLoginV2 failed:" );
                }
            }
        });
    }
}
