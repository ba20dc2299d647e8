/*
 * Handles the app's own timed broadcast for scheduled ("appointment") app releases. Stored
 * appointment tasks are grouped by the sending state in their extra info: "appointment_sending"
 * tasks are due now, while "appointment_sendbefore" tasks with a future begin time keep the
 * schedule alive. The package names of due tasks go to the store service as one comma-joined
 * query. The reply is merged into the stored tasks, and then each due task is either moved back to
 * sendbefore or notified, marked sent and, on Wi-Fi, downloaded.
 * UpdateNotificationUtil.startAppointmentTime re-arms the timer after each reply, or when only
 * future tasks remain.
 */
package com.zalmevik.hiphone.base.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.bean.DownloadExtraInfo;
import com.zalmevik.hiphone.base.common.UpdateNotificationUtil;
import com.zalmevik.hiphone.base.util.DownloadNotificationManager;
import com.zalmevik.hiphone.base.util.DownloadProcessUtil;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 预约定时间更新
 */
public class AppointmentReceiver extends BroadcastReceiver {
	/**
	 * Bound to the main looper, so the delayed download posted from the service callback runs on
	 * the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.d("hxyyzx", "AppointmentReceiver");
		// Only the action made by appending "appointmentreceiver" directly to the package name is
		// handled; any other intent is ignored.
		if(intent.getAction().equals(context.getPackageName() + "appointmentreceiver")){
			List downloadTask = DownloadProcessUtil.getAppointmentTasks();
			List sendDownloadTasksNew =new ArrayList<>();
			for(int i=0;i<downloadTask.size();i++){
				String s = ((DownloadTask)downloadTask.get(i)).getExtraInfo();
				if(s == null)continue;
				// Tasks with no extra info are skipped; a task is due when the sending state in
				// its extra info is "appointment_sending".
				if("appointment_sending".equals(new DownloadExtraInfo(s).getSendingAppointment())){
					sendDownloadTasksNew.add(downloadTask.get(i));
				}
			}
			// sendNext is true when no task is due.
			boolean sendNext = sendDownloadTasksNew.size() == 0 ? true : false;
			boolean sendEnd =true;
			// sendEnd stays true unless some sendbefore task begins later than now; the loop stops
			// at the first such task, e.g. one starting in an hour sets sendEnd to false.
			for(int i=0;i<downloadTask.size();i++){
				String s = ((DownloadTask)downloadTask.get(i)).getExtraInfo();
				if("appointment_sendbefore".equals(new DownloadExtraInfo(s).getSendingAppointment())){
					if(((DownloadTask)downloadTask.get(i)).getAppointmentBeginTime() > System.currentTimeMillis()){
						sendEnd = false;
						break;
					}

				}
			}
			//直接返回，等下一次结束时再开启
			if(sendNext && sendEnd)return;
			//开启下一轮判断，此时这一轮都预约完成了
			if(sendNext && !sendEnd){
				UpdateNotificationUtil.startAppointmentTime(context);
				return;
			}

			//开启新一轮预约
			String appPackageNameParam = null;
			// Collects the non-empty package names of due tasks, each followed by a comma, e.g.
			// "a.b,c.d,".
			StringBuilder sb = new StringBuilder();
			if (null != sendDownloadTasksNew && sendDownloadTasksNew.size() > 0) {
				for (int i = 0; i < sendDownloadTasksNew.size(); i++) {
					if (null != sendDownloadTasksNew.get(i)) {
						if (!TextUtils.isEmpty(((DownloadTask)sendDownloadTasksNew.get(i)).getAppPackName())) {
							sb.append(((DownloadTask)sendDownloadTasksNew.get(i)).getAppPackName());
							sb.append(",");
						}
					}
				}
			}
			if (sb.length() > 0) {
				// Drops the trailing comma, so "a.b,c.d," becomes "a.b,c.d".
				appPackageNameParam = sb.substring(0, sb.length() - 1);
			}

			HiLog.d("hxyyzx", "appPackageNameParam="+appPackageNameParam);
			// The begin times as this round armed them: the server data below is merged into these very tasks.
			final Map<Object, Long> beginTimes = new HashMap<>();
			// Keyed by the task object itself, so later lookups must use the same instances taken
			// from sendDownloadTasksNew.
			for (Object task : sendDownloadTasksNew) beginTimes.put(task, ((DownloadTask) task).getAppointmentBeginTime());
			// When no due task has a package name, no request is sent and the timer is not
			// re-armed in this call.
			if (appPackageNameParam == null) return;
			AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getAppointmentAppinfo(new DataRetrieveListener() {
				@Override
				public void dataRetrieved(int requestId, Object data) {
					MobileAppListReply dataReply = (MobileAppListReply) data;
					// The reply is used when it has no error data, or when it has error data but
					// still carries a non-empty app list.
					if (dataReply.getErrorData() == null ||
							(dataReply.getMobileAppInfos() != null && dataReply.getMobileAppInfos().size() > 0)){
						List<MobileAppInfo> mobileAppInfos = dataReply.getMobileAppInfos();
						// Server data is applied to the stored tasks before they are compared with
						// the begin times of this round.
						DownloadProcessUtil.updateAppointmentTaskByServer(mobileAppInfos);
						// Each server entry is checked against each due task by package name;
						// entries with an empty package name never match.
						for (int j = 0; j < mobileAppInfos.size(); j++) {
							for (int k = 0; k < sendDownloadTasksNew.size(); k++) {
								MobileAppInfo tempInfo = mobileAppInfos.get(j);
								final DownloadTask localTaskInfo = (DownloadTask)sendDownloadTasksNew.get(k);
								if (!TextUtils.isEmpty(tempInfo.getPackageName())
										&& tempInfo.getPackageName().equals(localTaskInfo.getAppPackName())) {
									// The saved snapshot catches a delay even if the merge has
									// already raised the task's begin time. With a snapshot of
									// 1000 and a publish date of 2000 this branch is taken, but
									// the inner rewrite runs only if the task still begins before
									// 2000.
									if(tempInfo.isAppointmentApp() && tempInfo.getAppointmentPublishDate()> beginTimes.get(localTaskInfo)){
										//发布时间推迟，重新置为appointment_sendbefore
										if(tempInfo.isAppointmentApp() && tempInfo.getAppointmentPublishDate()> localTaskInfo.getAppointmentBeginTime()){
											localTaskInfo.setAppointmentBeginTime(tempInfo.getAppointmentPublishDate());
											String extraInfo = localTaskInfo.getExtraInfo();
											DownloadExtraInfo downloadInfo = new DownloadExtraInfo(extraInfo);
											downloadInfo.setSendingAppointment("appointment_sendbefore");
											localTaskInfo.setExtraInfo(downloadInfo.toJsonString());
										}
									}else{
										// Any other case counts as released: a notification is
										// shown, and the task is marked "appointment_sended" with
										// its download begin time set to now.
										DownloadNotificationManager.getInstance(HiAppBaseStore.mApp).notifyAppointment(localTaskInfo.getTaskId(), localTaskInfo.getAppId(),
												localTaskInfo.getAppIconUrl(), "", "");
										String extraInfo = localTaskInfo.getExtraInfo();
										DownloadExtraInfo downloadInfo = new DownloadExtraInfo(extraInfo);
										downloadInfo.setSendingAppointment("appointment_sended");
										downloadInfo.setAppointDownBegintime(System.currentTimeMillis());
										// Only on Wi-Fi is the downloaded flag set, the extra info
										// saved and doDowbloadTaskNew posted 5000 ms later; on
										// mobile data the flag is set to false and no download
										// starts.
										if (UtilTools.isUseWifi(context)) {
											downloadInfo.setAppointDowned(true);
											localTaskInfo.setExtraInfo(downloadInfo.toJsonString());
											mHandler.postDelayed(new Runnable() {
												@Override
												public void run() {
													UtilTools.doDowbloadTaskNew(localTaskInfo,null,0);
												}
											},1000*5);//延迟5秒
										}else if(UtilTools.isUseFlow()){
											//移动网络流量情况不下载
											downloadInfo.setAppointDowned(false);
											localTaskInfo.setExtraInfo(downloadInfo.toJsonString());
										}
									}
								}
							}
						}

					}
					// Re-armed after every reply, whether or not its data was used.
					UpdateNotificationUtil.startAppointmentTime(context);
				}
			}, appPackageNameParam);

		}

	}
}
