/*
 * Registers one dynamic BroadcastReceiver whose actions come from a caller-supplied
 * ReceiverAdapterInterface. The receiver rewrites each matched action to one of this class's
 * internal action strings and then dispatches on it to update account, network or time-zone state
 * in HiAppStore.mApp. Service refreshes, the user picture download and logout run on newly started
 * threads. A successful sign-on return for the app manager opens either the app manager or a start
 * activity. setAdatperReceiverInterface registers the receiver, and unregisterReceiver removes it.
 */
package com.zalmevik.cde.store.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;

import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DownloadEnvironmentService;
import com.zalmevik.cde.store.util.AndroidUtil;
import com.zalmevik.hiphone.base.common.LoginUtils;
import com.zalmevik.hitv.logging.HiLog;

public class CustomerManagerReceiver {
	private static final String TAG = "CustomerManagerReceiver";
	private Context ctx;
	
	/**
	 * The dispatch compares against this prefix with the receiving context's package name
	 * appended, matching what the adapter receiver sets.
	 */
	public final static String ACTION_QUIT_APP = "com.zalmevik.store.QUIT_APP";
	private final static String ACTION_NEW_CUSTOMER = "com.zalmevik.store.NEW_CUSTOMER";
	private final static String ACTION_USERINFO_CHANGE = "com.zalmevik.store.UPDATE_PIC";
	private final static String ACTION_LOGOUT = "com.zalmevik.store.LOGOUT";
	private final static String ACTION_BACK_APPDETAIL = "com.zalmevik.store.appdetail.SIGNON";
	private final static String ACTION_BACK_APPMANAGER = "com.zalmevik.store.AppManager.SINGON";
	private final static String KEY_START_ACTIVITY = "key_start";
	private final static String KEY_APPMANAGER_ACTIVITY = "key_appmanager";
	
	private BroadcastReceiver mAdapterReceiver;
	private final Handler mHandler = new Handler();
	
	private void onReceive(Context context, final Intent intent) {
		HiLog.d(TAG+intent.getAction());
		ctx = context;
		if (ACTION_BACK_APPMANAGER.equals(intent.getAction())) {
			HiLog.d("CustomerManagerRecever", "login success"
					+ HiAppStore.mApp.getIsEnter());
			Bundle bundle = intent.getExtras();
			// Missing extras give -1, so nothing is started. Only a Reply of 0 opens a screen.
			int reply = bundle != null ? bundle.getInt("Reply") : -1;
			if (reply == 0) {
				// Picks the class name stored under KEY_APPMANAGER_ACTIVITY or KEY_START_ACTIVITY
				// by the adapter receiver. Either may be "" when the adapter supplied no class.
				if (HiAppStore.mApp.getIsEnter()) {
					Intent realIntent = new Intent();
					realIntent.setClassName(context,intent.getStringExtra(KEY_APPMANAGER_ACTIVITY));
					realIntent.putExtras(intent.getExtras());
					// setFlags replaces any existing flags before NEW_TASK is added. NEW_TASK is
					// required when starting an activity from a context that is not an activity.
					realIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(realIntent);
				} else {
					Intent realIntent = new Intent();
					realIntent.setClassName(context,intent.getStringExtra(KEY_START_ACTIVITY));
					realIntent.putExtras(intent.getExtras());
					realIntent.putExtra("from", "manage");
					realIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(realIntent);
				}
			}
		} else if (ACTION_NEW_CUSTOMER.equals(intent.getAction())) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					AppStoreServiceHandler.getInstance(HiAppStore.mApp).refreshService(HiAppStore.mApp);
					
				}
			};
			thread.start();
		} else if (ACTION_USERINFO_CHANGE.equals(intent.getAction())) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					LoginUtils.getInstance().downloadUserPic();
					
				}
			};
			thread.start();
		} else if (ACTION_LOGOUT.equals(intent.getAction())) {
			// The picture and name fields are cleared at once on the receiving thread, while
			// logout and the service refresh run on a background thread.
			HiAppStore.userImage = null;
			HiAppStore.userProfilePic = "";
			HiAppStore.mApp.setLoginName("");
			HiAppStore.mApp.setNickName("");
			Thread thread = new Thread() {
				@Override
				public void run() {
					AppStoreServiceHandler mAppStoreServiceHandler = AppStoreServiceHandler
							.getInstance(HiAppStore.mApp);
					HiAppStore.mApp.logout();
					mAppStoreServiceHandler.refreshService(HiAppStore.mApp);
				}
			};
			thread.start();
		} else if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
			HiLog.i("TimeZone", Intent.ACTION_TIMEZONE_CHANGED);
			Thread thread = new Thread(){
				public void run() {
					String timeZone = AndroidUtil.getCurrentTimeZone();
					HiAppStore.mApp.setTimeZone(timeZone);
					AppStoreServiceHandler.getInstance(HiAppStore.mApp).refresh(HiAppStore.mApp);
				};
			};
			thread.start();
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
			// Handled synchronously: the local IP and the connected flag are refreshed on each
			// connectivity broadcast.
			HiAppStore.mApp.setIp(AndroidUtil.getLocalIpAddress());
			HiAppStore.mApp.setNetworkFlag(DownloadEnvironmentService.isNetworkConnected(HiAppStore.mApp));
		} else if ((ACTION_QUIT_APP +context.getPackageName()).equals(intent.getAction())){
			HiAppStore.mApp.exitApplication();
		}

	}
	
	public void setAdatperReceiverInterface(Context context,final ReceiverAdapterInterface mAdapterInterface){
		// With a null interface nothing is registered, and a later unregisterReceiver does
		// nothing.
		if(mAdapterInterface==null){
			return;
		}
		// The back object is fetched once here and reused for every broadcast this receiver gets.
		ReceiverAdapterInterface.AppManagerBackObject mBackObject = mAdapterInterface.getAppManagerBackAction();
		mAdapterReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The checks run in this order and the first match wins, so if two getters return
				// the same action only the earlier rewrite applies. Time-zone and connectivity
				// broadcasts keep their own action names.
				if(intent.getAction().equals(mAdapterInterface.getAppDetailBackAction())){
					intent.setAction(ACTION_BACK_APPDETAIL);
				}else if(intent.getAction().equals(mAdapterInterface.getNewCustomerAction())){
					intent.setAction(ACTION_NEW_CUSTOMER);
				}else if(intent.getAction().equals(mAdapterInterface.getCustomerInfoChangeAction())){
					intent.setAction(ACTION_USERINFO_CHANGE);
				}else if(intent.getAction().equals(mAdapterInterface.getLogoutAction())){
					intent.setAction(ACTION_LOGOUT);
				}else if(intent.getAction().equals(mAdapterInterface.getQuitAppAction())){
					intent.setAction(ACTION_QUIT_APP +context.getPackageName());
				}else if(intent.getAction().equals(mBackObject.backAction)){
					intent.setAction(ACTION_BACK_APPMANAGER);
					// Class objects are passed as names, with "" for a null class, because intent
					// extras carry strings, not classes.
					intent.putExtra(KEY_START_ACTIVITY, mBackObject.mStartClass==null?"":mBackObject.mStartClass.getName());
					intent.putExtra(KEY_APPMANAGER_ACTIVITY, mBackObject.mAppManagerClass==null?"":mBackObject.mAppManagerClass.getName());
				}else if(intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)){
					
				}else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
					
				}
				// Every broadcast reaches the dispatcher, rewritten or not. An action that matches
				// no internal branch is ignored there.
				CustomerManagerReceiver.this.onReceive(context, intent);
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		//app详情页签名完成action
		intentFilter.addAction(mAdapterInterface.getAppDetailBackAction());
		//收到用户信息更新action
		intentFilter.addAction(mAdapterInterface.getCustomerInfoChangeAction());
		//收到用户登出action
		intentFilter.addAction(mAdapterInterface.getLogoutAction());
		//收到用户信息更换通知action
		intentFilter.addAction(mAdapterInterface.getNewCustomerAction());
		
		intentFilter.addAction(mAdapterInterface.getQuitAppAction());
		//AppManager签名完成返回action
		intentFilter.addAction(mBackObject.backAction);
		//添加时区变化广播接收
		intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		//add broadcast for get network state
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		
		// Registered on the given context. The same receiver object is what unregisterReceiver
		// removes.
		context.registerReceiver(mAdapterReceiver, intentFilter);
	}
	
	/**
	 * Does nothing when no receiver was ever registered.
	 */
	public void unregisterReceiver(Context context){
		if(mAdapterReceiver!=null){
			context.unregisterReceiver(mAdapterReceiver);
		}
	}
}
