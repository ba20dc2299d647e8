/*
 * Handles store broadcasts by intent action: connectivity changes, account logout, change, sign-in
 * and sign-out, and cloud upgrade replies. Each branch updates shared static state in
 * HiAppBaseStore, HiAppStore or LoginUtils, or starts or pauses downloads.
 */
package com.zalmevik.hiphone.base.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.common.LoginStatusManager;
import com.zalmevik.cde.store.service.DownloadEnvironmentService;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.common.LoginUtils;
import com.zalmevik.hiphone.base.common.UpdateNotificationUtil;
import com.zalmevik.hiphone.base.util.Const;
import com.zalmevik.hiphone.base.util.DownloadNotificationManager;
import com.zalmevik.hiphone.base.util.DownloadProcessUtil;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.HiCommonService;

import java.util.Iterator;
import java.util.List;

/*应用商店下载广播*/
public class DownloadManagerReceiver extends BroadcastReceiver {
	
	private static final String TAG = "DownloadManagerReceiver";

	public DownloadManagerReceiver(){
		print("DownloadManagerReceiver broadcast create----------------------------");
	}
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
			// The Wi-Fi and mobile flags are refreshed first because the branches below read them.
			HiAppBaseStore.WIFI_STATUS = UtilTools.isUseWifi(context);//wifi
			HiAppBaseStore.MOBILE_STATUS = UtilTools.isUseMobile(context);//mobile 4g相关
			boolean isNetworkConnected = DownloadEnvironmentService.isNetworkConnected(HiAppBaseStore.mApp);
			HiAppBaseStore.mApp.setNetworkFlag(isNetworkConnected);
			if(HiAppBaseStore.WIFI_STATUS){//wifi
				//开启下载订单下载
				new Thread() {
					public void run() {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						DownloadProcessUtil.downloadWifiOrderTasks(context);
						DownloadProcessUtil.downloadAppointmentTasks(context);
					}
				}.start();
					UpdateNotificationUtil.sendUpdateNotification(
							context,
							5);
			}
			else if(UtilTools.isUseFlow()){//如果是4G等
				// The list is read before pauseAllDownloadTask, so size counts the tasks that were
				// downloading; the pause broadcast carries that count.
				List<DownloadTask> tasks = HiCommonService.getInstance()
						.getDownloadContext().getDownloadingTasks();
				int size = tasks.size();
				HiCommonService.getInstance().getDownloadService()
					.pauseAllDownloadTask();
				Intent pauseIntent = new Intent(Const.getPauseTaskAction(context));
				pauseIntent.putExtra("KEY_APPSTORE_PAUSETASK_NUMS", size);
				context.sendBroadcast(pauseIntent);
				if(size > 0){
					DownloadTask task = null;
					for (Iterator<DownloadTask> iterator = tasks.iterator(); iterator
							.hasNext();) {
						task = iterator.next();
						// Subscription tasks are also paused one by one, and their notification is
						// cancelled using the task id cast to int.
						if(UtilTools.isSubscribeTask(task)){//暂停预约任务并取消通知
							HiCommonService.getInstance().getDownloadService()
								.pauseDownloadTask(task);
							DownloadNotificationManager.
								getInstance(HiAppBaseStore.mApp).
									cancelNotification((int)task.getTaskId());
						}
					}
				}
			}
		}else if ("action.hmct.account.logout".equals(intent.getAction())) {
			//当apptore退出登录时会收到这个广播
			LoginUtils.getInstance().setCustomerPicUrl("");
			// Sign-on info is fetched on a new thread, and the cast requires mApp to be a
			// HiAppBaseStore.
			new Thread(){
				public void run() {
					//单点登录
					((HiAppBaseStore) HiAppBaseStore.mApp).getSignOnInfo(0);
				}
			}.start();
		}else if ("action.hmct.account.change".equals(intent.getAction())){
			//当apptore用户登录
			LoginUtils.getInstance().refreshUserInfo();
		}else if(("com.zalmevik.hicloud.update.appUpgradeReply" + context.getPackageName()).equals(intent.getAction())){
			//这个东西是云升级
			Log.d(TAG,"ACTION_APPUPGRADEREPLY:" + intent.getAction());
			// A missing updateFlag reads as 0, meaning no update; any nonzero value sets
			// isHaveUpdate.
			int updateFlag = intent.getIntExtra("updateFlag", 0); 
			if(updateFlag == 0){
				HiAppBaseStore.isHaveUpdate = false;
			}else {
				HiAppBaseStore.isHaveUpdate = true;
			}
		} else if ("EAccount.ACTION_SIGN_OUT".equals(intent.getAction())) {
			//这个东西是退出登录
			HiLog.d(TAG,"ACTION_CT_ACCOUNT_SIGN_OUT:" + intent.getAction());
			// Clears the cached user image, profile picture, login name, nickname and token, sets
			// login status 1, and notifies listeners of the logged-out state.
			HiAppStore.userImage = null;
			HiAppStore.userProfilePic = "";
			HiAppStore.mApp.setLoginName("");
			HiAppStore.mApp.setNickName("");
			HiAppBaseStore.mApp.setLoginStatus(1);
			LoginUtils.mCtToken = null;
			LoginStatusManager.notifyLoginStatusChanged(false);
		}else if ("EAccount.ACTION_SIGN_IN".equals(intent.getAction())) {
			//这个东西是登录
			HiLog.d(TAG,"ACTION_CT_ACCOUNT_SIGN_IN:" + intent.getAction());
			LoginUtils.getInstance().startCtLogin();
		}
	}
	
	/**
	 * Logs at info level under this receiver's tag.
	 */
	private static void print(String message) {
		HiLog.i(TAG, message);
    }
}
