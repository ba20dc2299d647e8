/*
 * Schedules a daily repeating broadcast while software-update notifications are enabled, and
 * cancels it when they are off. On request, it also posts an update notification from a background
 * thread. The alarm's action is the package name plus a fixed suffix, so startUpdateCheck and
 * cancelUpdateBroadcast must build matching intents for cancel to find the alarm.
 * sendUpdateNotification reads and writes a last-notified date and a last-checked date-time in
 * settings. It also checks Wi-Fi, a two-hour spacing and a 07:00–21:59 window, so it shows at most
 * one notification with updates per calendar day.
 */
package com.zalmevik.hiphone.base.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.util.DownloadProcessUtil;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.logging.HiLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UpdateNotificationUtil {
	private static final String TAG = "UpdateNotificationUtil";
	
	private static final String UPDATE_ACTION = "UpdateNotificationUtil";
	/**
	 * The package name is joined directly to the suffix with no separator, e.g. package "a.b"
	 * gives action "a.bUpdateNotificationUtil".
	 */
	public String getActionName(Context context){
		return context.getPackageName() + UPDATE_ACTION;
	}
	
	//定时提醒action
	private static final String APPOINTMENT_ACTION = "notification.appointmentreceiver";
	public String getActionAppointmentTimeName(Context context){
		return context.getPackageName() + APPOINTMENT_ACTION;
	}
	
	private static UpdateNotificationUtil updateNotificationUtil = null;
	private UpdateNotificationUtil(){}
	
	/**
	 * Lazily creates the single instance on the first call and returns the same one afterwards.
	 */
	public static UpdateNotificationUtil getInstance(){
		if(updateNotificationUtil == null){
			updateNotificationUtil = new UpdateNotificationUtil();
		}
		
		return updateNotificationUtil;
	}
	
	
	/**
	 * 启动定时更新提醒，每天会有一个广播发出
	 * @param context
	 */
	public void startUpdateCheck(Context context) {
		if (SettingUtils.isNotifySoftUpdate(context, true)) {
			Intent intent = new Intent(getActionName(context));
			// Request code 0 and flags 0 with the same action yield a PendingIntent that
			// cancelUpdateBroadcast can match.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			// The first trigger is the current elapsed time, so the broadcast fires at once. After
			// that it fires every 86,400,000 ms. ELAPSED_REALTIME_WAKEUP counts from boot,
			// including sleep, and wakes the device.
			long firstTime = SystemClock.elapsedRealtime();
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 1000 * 60 * 60 * 24L, pendingIntent);
		} else {
			// When the setting is off, any alarm left over from an earlier call is removed.
			cancelUpdateBroadcast(context);
		}
	}
	
	
	/**
	 * 启动定时提醒
	 * @param mContext
	 */
	public static void startAppointmentTime(Context mContext) {
		// Scheduling of appointment reminders is left entirely to DownloadProcessUtil.
		DownloadProcessUtil.updateSendAppointmentTasks(mContext);
	}
	
	/**
	 * 取消定时更新提醒
	 * @param context
	 */
	public void cancelUpdateBroadcast(Context context) {
		AlarmManager alarmManager = getAlarmManager(context);
		// 与startUpdateCheck中的Intent保持一致，才能匹配到已设置的闹钟
		Intent intent = new Intent(getActionName(context));
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarmManager.cancel(sender);
	}
	
	private static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}
	
	
	/**
	 * Does nothing unless Wi-Fi is flagged on and update notifications are enabled. The rest runs
	 * on a new thread because it queries for updates.
	 */
	public static void sendUpdateNotification(final Context context, final int clickOperation) {
		if(HiAppBaseStore.WIFI_STATUS){
			if (SettingUtils.isNotifySoftUpdate(context, true)) {
				new Thread() {
					public void run() {
						String lastDate = SettingUtils.getLastNotifyUpdateDate(context, "");
						
						String currentDate = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
						String currentDateTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
						
						//检查应用更新时， 如果两次检查时间（yyyyMMddHHmmss数值）之差小于20000， 返回
						long lastNotifyUpdateDateTime = Long.valueOf(currentDateTime) - Long.valueOf(SettingUtils.getLastNotifyUpdateDateTime(context, currentDateTime) );

						// The difference is between yyyyMMddHHmmss numbers, not elapsed seconds.
						// Within one day, 20000 means two hours: 08:00:00 to 09:30:00 gives 93000
						// − 80000 = 13000, so it returns. A change of date adds well over 20000.
						// If nothing is stored, the default is the current time, giving 0.
						if (20000L > lastNotifyUpdateDateTime ) {
							return;
						}
						
						//只在7点（随机分钟之后）到21:59 之间时间段弹出更新提醒
						if (currentDateTime.length() == 14) {
							// Characters 8–9 of yyyyMMddHHmmss are the hour.
							String hourStr = currentDateTime.substring(8, 10);
							int hour = 0;
							try{
								// If parsing fails, the hour stays 0 and is then treated as before
								// 07:00.
								hour = Integer.parseInt(hourStr);
							}catch(NumberFormatException e){
								e.printStackTrace();
							}
							// Hours 22–23 and 0–6 are suppressed.
							if (hour >= 22  || hour < 7) {
								return;
							} else if (hour == 7) {
								String minuteStr = currentDateTime.substring(10, 12);
								int minute = 0;
								try{
									minute = Integer.parseInt(minuteStr);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								
								// A new threshold from 0 to 59 is drawn on every call. At 07:20,
								// for example, the check passes only when the threshold is 20 or
								// less, which is 21 of 60 draws.
								int promot = (int) (Math.random() * 60);
								if (minute < promot) { 
									return;
								}
								HiLog.d(TAG, "Now time:" + hour + ":" + minuteStr + " promot." + promot);
							}
						}
						// lastDate is written only when updates were found. So a day without
						// updates can be retried, while a day that already notified skips to the
						// log below.
						if (!currentDate.equals(lastDate)) {
							// The check time is saved before the query, so the two-hour spacing
							// applies even when no updates turn up.
							SettingUtils.setLastNotifyUpdateDateTime(context, currentDateTime);
							List updateList = UtilTools.getUpdateList(context, 1, clickOperation);
							if (updateList != null && updateList.size() > 0) {
								SettingUtils.setLastNotifyUpdateDate(context, currentDate);
								HiLog.d("有" + updateList.size() + "个更新");
								UtilTools.makeNotification(context, updateList);
							}
						} else {
							// Reached when a notification with updates was already shown today.
							HiLog.d("没有找到更新");
						}
					}
				}.start();
			}
		}
	}
}
