/*
 * Base Android application class that holds process-wide state for the store: nine endpoint
 * configurations plus account and basic SDK configurations, the session token, user profile fields
 * and a server-clock offset. The constructor configures logging and publishes the instance in the
 * static mApp. onCreate calls the subclass's startAliService, then initAppSettings (debug checks,
 * WebView directory, networking services, cache), then initDomainName (fills the endpoint
 * configurations from getAppStoreSetting). It then posts a message so that receiver registration
 * and the subclass init run only after onCreate has returned. Token refresh is scheduled on the
 * same handler, and the refresh call itself runs on a worker thread.
 */
package com.zalmevik.cde.store;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.zalmevik.appstore.sdk.bean.global.AppSDKInfo;
import com.zalmevik.cde.store.bean.SignOnInfo;
import com.zalmevik.cde.store.bean.ThirdPartnerStruct;
import com.zalmevik.cde.store.broadcast.CustomerManagerReceiver;
import com.zalmevik.cde.store.broadcast.ReceiverAdapterInterface;
import com.zalmevik.cde.store.datacache.DBDataCache;
import com.zalmevik.cde.store.datacache.DataCache;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DownloadEnvironmentService;
import com.zalmevik.cde.store.service.HitvServiceCommService;
import com.zalmevik.cde.store.util.AndroidUtil;
import com.zalmevik.cde.store.util.HiLogImpl;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.logging.LogConfigration;
import com.zalmevik.hitv.util.CommonTools;
import com.zalmevik.hitv.util.DownloadThreadPool;
import com.zalmevik.hitv.util.HiCommonService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 应用全局数据与配置
 */
public abstract class HiAppStore extends Application {

	/**
	 * SDK -- app store 配置信息
	 */
	public AppSDKInfo[] appSDKInfo;
	
	/**
	 * 账户 -- SDK 配置信息
	 */
	public HiSDKInfo accountSDKInfo;
	
	/**
	 * OTT -- SDK 配置信息
	 */
	public HiSDKInfo basicSDKInfo;
	/**
	 * Assigned in onCreate, so it is null while the constructor runs.
	 */
	public static Context context;
	protected static final int TIME_OUT = 10000;
	/**
	 * Application本身实例
	 */
	public static HiAppStore mApp;
	private CustomerManagerReceiver customerManagerReceiver;
	/**
	 * 当前时区
	 */
	private String timeZone = AndroidUtil.getCurrentTimeZone();	
	
	/**
	 * 当前系统的语言种类
	 */
	private String language = AndroidUtil.getLocaleLanguage();
	
	private String customerId = "";
	private String nickName = "";
	private String phoneNumber = "";
	private String subscriberId = "";
	/**
     * token值
     * */
	private String token = "";

    /**
     * token有效时间
     * */
    private int tokenValidateTime = 0;
	/**
	 * 初始化的开始时间
	 */
	private long startTimeStore = (long) 0;
    /**
     * 用户登录名
     * */
	private static String loginName = "";
	/**
	 * 用户头像在服务器上的地址
	 */
	public static String userProfilePic="";
	/**
	 * 用户头像的bitmap
	 */
	public static Bitmap userImage;
	/**
	 * Read from the PREF_SERVER_ISSAFE preference in initAppSettings; it defaults to true when the
	 * preference is absent.
	 */
	public static boolean isSafe = true;
	private static final String TAG = "HiAppStoreDebug";
	private long currentTime;
	private long currentLocalTime;

	private volatile boolean isEnter;
	/**
	 * 网络状态
	 */
	public volatile boolean networkFlag = true;

    private volatile boolean isRefreshApplication = false;
	
	/** 
	 * 当前机器的IP地址
	 */
	private String ip = "";
	public static HashMap<String, String> parterNeedsClass = new HashMap<String, String>();
	
	public static ArrayList<ThirdPartnerStruct> thirdPartnerStruct = new ArrayList<ThirdPartnerStruct>();

    /**
     * Static map of domain keys to values; initDomainName loads it from getAppStoreSetting only
     * while it is empty, so later calls reuse the first result.
     */
    private static HashMap<String, String> sDomainMap = new HashMap<String, String>();

	private final int MAX_RETRY = 3;
	/**
	 * Counts one-minute refresh attempts made while the token is empty and the network is up; it
	 * is reset only when a non-empty token with a positive lifetime is scheduled.
	 */
	private int retry = 0;

 private static final int MSG_REFRESH_TOKEN = 1;	
 private static final int MSG_PROCEED_RESTMETHOD = 2;
		/**
		 * The no-argument Handler binds to the looper of the constructing thread; the Application
		 * is constructed on the main thread, so these messages are handled there.
		 */
		private final Handler mHandler = new Handler() {
	    public void handleMessage(Message msg) {
	        if (msg.what == MSG_REFRESH_TOKEN) {
	        			// refreshService runs on a fresh thread so that its work does not block
	        			// the main looper.
	        			new Thread(){
	        				public void run() {    
	        					AppStoreServiceHandler.getInstance(mApp).refreshService(mApp);
	        				}	        				
	        			}.start();
	        } else if (msg.what == MSG_PROCEED_RESTMETHOD) {
	            // The receiver is registered before the subclass init runs, so init can already
	            // rely on broadcasts being delivered.
	            registerBroadcastReceiver();
	            print("-------broadcastReceiver registered111!!!!"+android.os.Process.myPid()+ "---------");
	            init();
	            initRest();
	        }
	    }
	};
	
	/**
	 * 设置新的Token值
	 * @param token
     * @param scheduleRefresh 是否需要根据有效期进行自动刷新
	 */
	public void setToken(String token, int tokenValidateTime, boolean scheduleRefresh){
        this.token = token;
        this.tokenValidateTime = tokenValidateTime;
        // Drops any pending refresh so that at most one refresh message is queued at a time.
        mHandler.removeMessages(MSG_REFRESH_TOKEN);
        
        //通知SDK token值的更新
        HiCommonService.getInstance().getRemoteService().setNewToken(this.token);
        if(!scheduleRefresh){
            return;
        }
		if(AndroidUtil.isNotEmpty(token))
		{
            // A non-positive lifetime schedules nothing and leaves retry unchanged.
            if(tokenValidateTime <= 0){
                return;
            }
			// 在有效期的十分之九时刷新
			int leavetoken = tokenValidateTime / 10;
			// The refresh fires at nine tenths of the lifetime. For example, 3600 s gives 3600/10
			// = 360, so the delay is (3600−360)·1000 = 3,240,000 ms. Because of integer division,
			// a lifetime of 5 s gives 0 and a delay of 5000 ms.
			long delay = ((long)tokenValidateTime - leavetoken) * 1000;
			
			HiLog.d("SetToken","AndroidUtil:tokenValidateTime:" + tokenValidateTime
					+ " tokenValidateTime / 10:"+ leavetoken +"," + networkFlag + "," + retry + "," + delay);
			mHandler.sendEmptyMessageDelayed(MSG_REFRESH_TOKEN, delay);
			retry = 0;
		}else
		{			
			//增加网络状态判断，
			if(!networkFlag){
				//网络断开重试
				mHandler.sendEmptyMessageDelayed(MSG_REFRESH_TOKEN, 10000);				
                HiLog.d("SetToken","networkFlag:" + token + "," + tokenValidateTime + "," + networkFlag + "," + retry);
			}else if(retry < MAX_RETRY){
				// With an empty token, an offline network retries every 10 s without counting.
				// When online, up to MAX_RETRY (3) attempts are made at 60 s intervals, and after
				// that nothing more is scheduled.
				mHandler.sendEmptyMessageDelayed(MSG_REFRESH_TOKEN, 60000);
				retry++;
                HiLog.d("SetToken","MAX_RETRY:" + token + "," + tokenValidateTime + "," + networkFlag + "," + retry);
			}
		}
	}
	
	public String getCustomerId()
	{
		return customerId;
	}
	
	public void setCustomerId(String _custId)
	{
		customerId = _custId;
	}
	
	/**
	 * 获取初始化的开始时间
	 */
	public long getStartTimeStore() {
		return startTimeStore;
	}
	/**
	 * 设置初始化的开始时间， 为监测耗时
	 * @param startTimeStore
	 */
	public void setStartTimeStore(long startTimeStore) {
		this.startTimeStore = startTimeStore;
	}
	public String getSubscriberId() {
		return this.subscriberId;
	}
	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}
	
	public String getNickName()
	{
		return this.nickName;
	}
	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}
	public String getPhoneNumber()
	{
		return this.phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}

    public boolean isNetworkFlag() {
        return networkFlag;
    }

    public void setNetworkFlag(boolean mNetworkFlag) {
		this.networkFlag = mNetworkFlag;
	}
	
	public boolean getIsEnter() {
		return isEnter;
	}
	public void setIsEnter(boolean isEnter) {
		this.isEnter = isEnter;
	}
	
	public String getIp() {
		// The address is fetched lazily on first use and then cached, so a later change is seen
		// only through setIp.
		if(CommonTools.isEmpty(ip))
		{
			this.setIp(AndroidUtil.getLocalIpAddress());
		}
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
	
	private int loginStatus = 1;
	
	public int getLoginStatus() {
		return loginStatus;
	}
	
	public void setLoginStatus(int loginStatus) {
		this.loginStatus = loginStatus;
	}
	
    public String getToken() {
		return this.token;
	}

	private  String failedReason = "";
    private String errorCode = "";
    private String UDID = "";
	
	public boolean mNeedSendMsgToNotifications = false;
	
	protected HiAppStore() {
		
		// Nine slots whose indices 0–8 are matched to domain keys in initDomainName; growing this
		// array also needs a new mapping there.
		this.appSDKInfo = new AppSDKInfo[]{
				new AppSDKInfo(), 
				new AppSDKInfo(), 
				new AppSDKInfo(), 
				new AppSDKInfo(), 
				new AppSDKInfo(), 
				new AppSDKInfo(), 
				new AppSDKInfo(), 
				new AppSDKInfo(), 
				new AppSDKInfo()
		};
		this.accountSDKInfo = new HiSDKInfo();
		this.basicSDKInfo = new HiSDKInfo();
		
		mApp = this;
        // Logging is configured in the constructor so that HiLog calls made during onCreate
        // already use HiLogImpl.
        LogConfigration configration = new LogConfigration();
        configration.setLoggerName(HiLogImpl.class.getName());
        configration.setLogLevel(1);
        HiLog.setLogConfig(configration);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
        mApp = this;
        // The subclass hook runs before any settings or services are initialised here.
        startAliService();
        initAppSettings();
        initDomainName();
        // 发布消息，为了不影响oncreate进行中
        mHandler.sendEmptyMessage(MSG_PROCEED_RESTMETHOD);
    }

    private void initAppSettings(){
        //启动内存泄露检测
        if((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
            // This runs only in debuggable builds. NoSuchMethodError is caught separately because
            // it is an Error, not an Exception, and would not be caught by the first clause.
            try{
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
                        .detectLeakedRegistrationObjects().detectActivityLeaks().setClassInstanceLimit(Activity.class, 100).penaltyLog().build());
                HiLog.d("StrictMode is open");
            }catch(Exception e){
                e.printStackTrace();
            }catch(NoSuchMethodError e){
                e.printStackTrace();
            }
        }
        //获取webView安全设置
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        isSafe = pre.getBoolean("PREF_SERVER_ISSAFE", true);
        //多进程使用webview冲突
        try{
            // From API 28, every process that uses WebView needs its own data directory suffix;
            // the current process name provides it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = getCurrentProcessName();
                HiLog.d("webview setDataDirectorySuffix:" + processName);
                WebView.setDataDirectorySuffix(processName);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // The network flag is taken before HiCommonService is created, so setToken reads a real
        // value from the start.
        mApp.networkFlag = DownloadEnvironmentService.isNetworkConnected(mApp);
        HiCommonService.getInstance(context, new HitvServiceCommService(1), new DownloadEnvironmentService());
        DownloadThreadPool.initDownloadThreadPool(3, 5);

        //设置磁盘缓存
        DataCache dataCache = DBDataCache.getInstance(mApp);
        // Both cache sizes are fixed once here, on the singleton returned for mApp.
        dataCache.initCacheSize(4 * 1024);
        dataCache.initMemoryCache(80);
    }
    
    
    private void initDomainName(){
        // appSDKInfo初始设值
        for(int i = 0; i < appSDKInfo.length; i++)
        {
            // Every slot gets the platform SDK_INT as its OS version string.
            appSDKInfo[i].setOsVersion(String.valueOf(android.os.Build.VERSION.SDK_INT));
        }
        if (sDomainMap.size() == 0) {
            sDomainMap = getAppStoreSetting();
        }
        // appinfo初始设值
        appSDKInfo[0].setDomainName(sDomainMap.get("KEY_DOMAIN_API"));
        appSDKInfo[1].setDomainName(sDomainMap.get("KEY_DOMAIN_ACTIVITY"));
        appSDKInfo[2].setDomainName(sDomainMap.get("KEY_DOMAIN_ASSISTANT"));
        appSDKInfo[3].setDomainName(sDomainMap.get("KEY_DOMAIN_SCORE"));
        appSDKInfo[4].setDomainName(sDomainMap.get("KEY_DOMAIN_WECHAT_ASSISTANT"));
        // Slots 4, 5, 7 and 8 get format "1"; the other slots keep whatever default AppSDKInfo
        // has.
        appSDKInfo[4].setFormat(String.valueOf(1));
        appSDKInfo[5].setDomainName(sDomainMap.get("KEY_DOMAIN_JSON"));
        appSDKInfo[5].setFormat(String.valueOf(1));
        appSDKInfo[6].setDomainName(sDomainMap.get("KEY_DOMAIN_3RDLOG"));
        appSDKInfo[7].setDomainName(sDomainMap.get("KEY_DOMAIN_API_PREVIEW"));
        appSDKInfo[7].setFormat(String.valueOf(1));
        appSDKInfo[8].setDomainName(sDomainMap.get("KEY_DOMAIN_HTTPS"));
        appSDKInfo[8].setFormat(String.valueOf(1));
        accountSDKInfo.setDomainName(sDomainMap.get("KEY_DOMAIN_USER"));
        
    }
    
    /**
     * Finds the entry whose pid matches this process and returns its name, or "" if the list is
     * null or has no match.
     */
    public String getCurrentProcessName(){
        String processName = "";
    	int pid = android.os.Process.myPid();
    	ActivityManager mActivityManager = (ActivityManager) getSystemService (Context.ACTIVITY_SERVICE);
    	List<ActivityManager.RunningAppProcessInfo> mRunningAppProcesses = mActivityManager.getRunningAppProcesses();
    	if (mRunningAppProcesses != null) {
    		for (int i = 0; i < mRunningAppProcesses.size(); i++) {
            	if (pid == mRunningAppProcesses.get(i).pid) {
            		processName = mRunningAppProcesses.get(i).processName;
            		break;
            	}
            }
    	}
    	
        HiLog.d("oncreates mypidd:"+ android.os.Process.myPid()+" processName:"+processName+" packageName:"+getPackageName());
    	return processName;
    }
	
	@Override
	public void onTerminate() {
		print("HiAppBaseStore  onTerminate!");
		// Only logs how many download tasks still exist; it does not stop them.
		List tl = HiCommonService.getInstance().getDownloadContext().getAllTasks();
		if (tl == null) {
			print("!!!***DownLoad Map Size before application onterminate!" + "DownloadTaskList is null");
		} else {
			print("!!!***DownLoad Map Size before application onterminate! "
							+ "list size:" + tl.size());
		}
        // Depends on customerManagerReceiver, which is created only when the posted
        // MSG_PROCEED_RESTMETHOD message is handled.
        unregisterBroadcastReceiver();
		super.onTerminate();
	}
	public abstract String getAppKey();
	public abstract String getAppSecret();
	public abstract String getCtAppKey();
	public abstract String getCtAppSecret();
	protected abstract ReceiverAdapterInterface getAdapterReceiverInterface();
	protected abstract void init();
    public abstract String getDeviceId_2();
    
    public void sendADStart(){
    		
    	}
    public void sendADEnd(){
    		
    	}
    public abstract void startAliService();
    public abstract SignOnInfo getSignOnInfo(int bean);
    public void setSignOnInfo(SignOnInfo signOnInfo){}
    public abstract void refreshDominName();
    private void initRest(){}
    
    public abstract void logout();
    
    public abstract void exitApplication();
	
	/**
	 * The receiver is given this application and the subclass's adapter, which decides how
	 * broadcasts are handled.
	 */
	private void registerBroadcastReceiver() {
        customerManagerReceiver = new CustomerManagerReceiver();
        customerManagerReceiver.setAdatperReceiverInterface(this, getAdapterReceiverInterface());
    }

    private void unregisterBroadcastReceiver() {
        print("HiAppBaseStore Application onTerminate");
        customerManagerReceiver.unregisterReceiver(this);
    }
	
    /**
	 * 获取当前的语言种类
	 * @return
	 */
	public String getLanguage() {
		// The value is re-read from the locale on every call, so a value passed to setLanguage
		// lasts only until the next get. getTimeZone behaves the same way.
		this.language = AndroidUtil.getLocaleLanguage();
		return this.language;
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}
	
	/**
	 * 获取当前的时区
	 * @return
	 */
	public String getTimeZone() {
		this.timeZone = AndroidUtil.getCurrentTimeZone();
		return this.timeZone;
	}


	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	
	/**
	 * Returns the raw static value, which may be null, whereas getLoginName turns an empty or null
	 * value into "".
	 */
	public static String getLoginNameValue() {
		return loginName;
	}
	
	
	/**
	 * 获取用户登录的帐号，
	 * @return 帐号
	 */
	public String getLoginName() {
		if(TextUtils.isEmpty(loginName)) {
			loginName = "";
		}
		
		return loginName;
	}
	public void setLoginName(String name) {
		loginName = name;
	}
	
	private static void print(String msg) {
		Log.d(TAG, msg);
	}
	
	public String getFailedReason() {
		return failedReason;
	}

	public void setFailedReason(String failedReason) {
		this.failedReason = failedReason;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		HiLog.i("EPGInfo is not null");
		String tempLanguage = AndroidUtil.getLocaleLanguage();
		HiLog.i("current system langauge is " + tempLanguage);
		// Nothing is refreshed, not even the time zone, while slot 0 is null.
		if(appSDKInfo[0] == null)
			return;
        this.timeZone = AndroidUtil.getCurrentTimeZone();
        HiLog.i("current system timezone is " + timeZone);
		// The service is refreshed only when the locale language differs from slot 0's language
		// id. The refresh runs on a new thread, as in the token handler.
		if(!(appSDKInfo[0].getLanguageId().equals(tempLanguage))) {
			HiLog.i("current  langauge is " + appSDKInfo[0].getLanguageId());
			HiLog.i("current  langauge after set is " + appSDKInfo[0].getLanguageId());
			new Thread(){
				public void run() {   

					AppStoreServiceHandler.getInstance(mApp).refreshService(mApp);
				}	        				
			}.start();
           
           HiLog.i("refresh ServiceHandler instance done !");
		}
	}
	
	  public String getErrorCode() {
	        return errorCode;
	    }

	    public void setErrorCode(String errorCode) {
	        this.errorCode = errorCode;
	    }

    public String getUDID(){
        if(TextUtils.isEmpty(UDID)){
            // A random id is created once per process when none has been set; the shown code does
            // not store it anywhere else.
            UDID = UUID.randomUUID().toString();
        }
        return UDID;
    }

    public void setUDID(String udid){
        UDID = udid;
    }

    public long getCurrentTime(){
        // Before the server time is known, this falls back to the local clock on its first call
        // and then keeps returning that cached value.
        if(currentTime <= 0){
            currentTime = System.currentTimeMillis();
        }
        return currentTime;
    }

    /**
     *
     * @param time 获取到的服务器的时间
     */
    public void setCurrentTime(long time){
        currentTime = time;
        // Stores the server time minus the uptime since boot. For example, a server time of
        // 1,000,000 with an uptime of 200 gives 999,800. When the uptime later reaches 5,200,
        // getServerTime returns 1,005,000 whatever the wall clock has done meanwhile.
        currentLocalTime = time - SystemClock.elapsedRealtime();
    }

    /**
     * 获取服务器的当前时间
     * @return
     */
    public long getServerTime(){
        // An offset of 0 means setCurrentTime has not been called, so the local wall clock is used
        // instead.
        if(currentLocalTime != 0){
            return currentLocalTime + SystemClock.elapsedRealtime();
        }
        return System.currentTimeMillis();
    }
	
	/**
	 * A volatile flag that other threads can set and read; the shown code only stores and returns
	 * it.
	 */
	public void setRefreshApplicationTag(boolean isRefresh){
	    this.isRefreshApplication = isRefresh;
    }
    public boolean getRefreshApplicationTag(){
	    return this.isRefreshApplication;
    }
    /**
     *
     * 获取store设置的接口
     */
    public abstract HashMap<String, String> getAppStoreSetting();
}
