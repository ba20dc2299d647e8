/*
 * Manages stored download tasks that were booked ahead of an app's release, alongside ordinary
 * downloads, all read from the shared download context of HiCommonService. Appointment tasks are
 * aged out three whole months after their begin time and reduced to one per package, and
 * getAppointmentTasks feeds every other appointment method. Each task's DownloadExtraInfo JSON
 * carries a sending state (appointment_sendbefore, appointment_sending or appointment_sended) and
 * a downloaded flag. updateSendAppointmentTasks advances these states and arms one alarm at the
 * earliest pending begin time. On Wi-Fi, downloadAppointmentTasks starts tasks already marked sent
 * and asks the server about overdue ones, whose reply is merged back through
 * updateAppointmentTaskByServer.
 */
package com.zalmevik.hiphone.base.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.bean.DownloadExtraInfo;
import com.zalmevik.hiphone.base.broadcast.AppointmentReceiver;
import com.zalmevik.hiphone.base.common.UpdateNotificationUtil;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.state.Finished;
import com.zalmevik.hitv.download.bean.state.Ready;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.HiCommonService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadProcessUtil {
    private static final String          TAG                                   = "DownloadProcessUtil";
    /**
     * Bound to the main looper, so the delayed download posted from the server callback in
     * processUnsendAppointmentTasks runs on the main thread whatever thread delivers the reply.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * 所有预约任务的集合
     */
    public static List<DownloadTask> getAppointmentTasks() {
        // Builds the result in one pass over all stored tasks. Each appointment task is first aged
        // out, then deduplicated by package through mapTasks, which holds the task currently kept
        // for each package name, so taskList and mapTasks stay in step. Tasks with an empty
        // package name are never returned.
        List<DownloadTask> taskList = new ArrayList<>();
        List<DownloadTask> downloadTasks = HiCommonService.getInstance().getDownloadContext().getAllTasks();
        Map<String, DownloadTask> mapTasks = new HashMap<>();
        DownloadTask task = null;
        long currentTime = System.currentTimeMillis();
        for (int i = 0; i < downloadTasks.size(); i++) {
            task = downloadTasks.get(i);
            if (task.isAppointmentTask()) {
                long beginTime = task.getAppointmentBeginTime();
                if (currentTime > beginTime) {
                    // getMonthDiff returns whole calendar months, not days, so the cutoff below is
                    // three full months after the begin time. A begin time in the future skips
                    // this block entirely.
                    int differenceDays = getMonthDiff(new Date(currentTime), new Date(beginTime));
                    if (differenceDays >= 3) {
                        // A task still in Ready state is deleted from the download service and
                        // left out of the result. A task that has moved past Ready instead loses
                        // its appointment flag and is saved, so it fails the check on the next
                        // block and stays only as an ordinary download.
                        if (task.getState() instanceof Ready) {
                            HiCommonService.getInstance().getDownloadService().deleteDownloadTask(task);
                            continue;
                        } else {
                            task.setAppointmentTask(false);
                            HiCommonService.getInstance().getDownloadService().updateAllDownloadStatus(task);
                        }
                    }
                }
                if (task.isAppointmentTask()) {
                    String pakName = task.getAppPackName();
                    if (!TextUtils.isEmpty(pakName)) {
                        if (mapTasks.containsKey(pakName)) {
                            DownloadTask existFirst = mapTasks.get(pakName);
                            if (existFirst != null) {
                                // Session ids are parsed as decimal integers, so a non-numeric id
                                // throws NumberFormatException out of this method. The higher id
                                // wins. With a kept id of 5 and a new id of 9, the task with id 5
                                // is deleted and replaced in both the map and the list. With 9
                                // kept and 5 arriving, the new task with id 5 is deleted and never
                                // added.
                                int secondsessionId = Integer.parseInt(task.getSessionId());
                                int existFirstIndex = Integer.parseInt(existFirst.getSessionId());
                                if (existFirstIndex >= secondsessionId) {
                                    HiCommonService.getInstance().getDownloadService().deleteDownloadTask(task);
                                } else {
                                    HiCommonService.getInstance().getDownloadService().deleteDownloadTask(existFirst);
                                    taskList.remove(existFirst);
                                    mapTasks.put(pakName, task);
                                    taskList.add(task);
                                }
                            } else {
                                mapTasks.put(pakName, task);
                                taskList.add(task);
                            }
                        } else {
                            mapTasks.put(pakName, task);
                            taskList.add(task);
                        }
                    }
                }
            }
        }
        return taskList;
    }

   //未发送预约的任务
    public static List<DownloadTask> getSendAppointmentTasks() {
        // Filters the result of getAppointmentTasks, so calling it also carries that method's
        // deletions and flag changes. A task qualifies when its extra info is empty or its sending
        // state is anything other than appointment_sended, which includes sending and sendbefore.
        List<DownloadTask> sendTaskList = new ArrayList<>();
        List<DownloadTask> appointmentTaskList = getAppointmentTasks();
        long currentTime = System.currentTimeMillis();
        DownloadTask task = null;
        for (int i = 0; i < appointmentTaskList.size(); i++) {
            task = appointmentTaskList.get(i);
            if (task.isAppointmentTask()) {
                String extInfo = task.getExtraInfo();
                if (TextUtils.isEmpty(extInfo)) {
                    sendTaskList.add(task);
                } else {
                    DownloadExtraInfo downloadExtraInfo = new DownloadExtraInfo(extInfo);
                    if (!"appointment_sended".equals(downloadExtraInfo.getSendingAppointment())) {
                        sendTaskList.add(task);
                    }
                }
            }
        }
        return sendTaskList;
    }
    public static void checkIfDownloadTaskHaveScilent(){
        // Acts only while HiAppBaseStore.IS_SHOW_PERMISION is false. Every task whose genre info
        // is the string "0" is rewritten to "-1" and saved through the database service, not the
        // download service used elsewhere here.
        List<DownloadTask> downloadTasks = HiCommonService.getInstance().getDownloadContext().getAllTasks();
        if(!HiAppBaseStore.IS_SHOW_PERMISION){
            for (int i=0;i<downloadTasks.size();i++){
                DownloadTask task = downloadTasks.get(i);
                if(String.valueOf(0).equals(task.getGenreInfo())) {
                    HiLog.d("checkIfDownloadTaskHaveScilent " + task.getAppPackName());
                    task.setGenreInfo(String.valueOf(-1));
                    HiCommonService.getInstance().getDbService().updateAllDownloadStatus(task);
                }
            }
        }
    }
    //下载任务集合
    public static List<DownloadTask> getDownlodTasks() {
        // Returns all non-appointment tasks plus appointment tasks past the Ready state.
        // Appointment tasks still in Ready are never returned, and those whose begin time is three
        // or more whole months ago are also deleted from the download service.
        List<DownloadTask> taskList = new ArrayList<>();
        List<DownloadTask> downloadTasks = HiCommonService.getInstance().getDownloadContext().getAllTasks();
        DownloadTask task = null;
        long currentTime = System.currentTimeMillis();
        for (int i = 0; i < downloadTasks.size(); i++) {
            task = downloadTasks.get(i);
            if (task.isAppointmentTask()) {
                if (task.getState() instanceof Ready) {
                    long beginTime = task.getAppointmentBeginTime();
                    // Uses >= where getAppointmentTasks uses >, so a begin time equal to now
                    // reaches getMonthDiff here and yields 0.
                    if (currentTime >= beginTime) {
                        int differenceDays = getMonthDiff(new Date(currentTime), new Date(beginTime));
                        if (differenceDays >= 3) {
                            HiCommonService.getInstance().getDownloadService().deleteDownloadTask(task);
                        }
                    }
                } else {
                    taskList.add(task);
                }
            } else {
                taskList.add(task);
            }
        }
        return taskList;
    }



    private static int getMonthDiff(Date d1, Date d2) {
        // Counts whole months elapsed from d2 to d1 in the default time zone and returns 0 when d1
        // is earlier. Months are 0-based Calendar values, and a month only counts once d1's day of
        // month reaches d2's. Example in one year with month2=0, day2=15, month1=2, day1=10:
        // yearInterval is 0, monthInterval is (2+12)-0=14, minus 1 because 10<15 gives 13, and mod
        // 12 gives 1, so the result is 1.
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(d1);
        c2.setTime(d2);
        if (c1.getTimeInMillis() < c2.getTimeInMillis()) return 0;
        int year1 = c1.get(Calendar.YEAR);
        int year2 = c2.get(Calendar.YEAR);
        int month1 = c1.get(Calendar.MONTH);
        int month2 = c2.get(Calendar.MONTH);
        int day1 = c1.get(Calendar.DAY_OF_MONTH);
        int day2 = c2.get(Calendar.DAY_OF_MONTH);
        // 获取年的差值
        int yearInterval = year1 - year2;
        // 如果 d1的 月-日 小于 d2的 月-日 那么 yearInterval-- 这样就得到了相差的年数
        if (month1 < month2 || month1 == month2 && day1 < day2) yearInterval--;
        // 获取月数差值
        int monthInterval = (month1 + 12) - month2;
        // Adding 12 keeps the difference non-negative when month1 comes before month2, and the
        // modulo strips the year that yearInterval already counts. Across a year boundary with
        // year2 one less, month2=10, day2=20, month1=1, day1=1: yearInterval drops to 0,
        // monthInterval is 13-10=3, minus 1 gives 2, so the result is 2.
        if (day1 < day2) monthInterval--;
        monthInterval %= 12;
        return yearInterval * 12 + monthInterval;
    }

    //定时发预约通知
    public static void updateSendAppointmentTasks(Context context) {
        Log.i(TAG, "updateSendAppointmentTasks");
        // Works in three passes over the deduplicated appointment tasks: pick a seed, narrow it to
        // the earliest begin time, then rewrite every task's sending state relative to that time.
        // When no task is both unsent and still in the future, it returns without touching any
        // task or alarm.
        List<DownloadTask> appointmentTaskList = getAppointmentTasks();
        if (appointmentTaskList == null || appointmentTaskList.size() == 0) {
            return;
        }
        DownloadTask minDownloadTask = null;
        //未发送过通知的 且预约时间未到 取第一个task
        for (int j = 0; j < appointmentTaskList.size(); j++) {
            String extraInfo = appointmentTaskList.get(j).getExtraInfo();
            DownloadExtraInfo downloadExtraInfo = new DownloadExtraInfo(extraInfo);
            if (!"appointment_sended".equals(downloadExtraInfo.getSendingAppointment())
                    && (appointmentTaskList.get(j).getAppointmentBeginTime()) > System.currentTimeMillis()) {
                minDownloadTask = appointmentTaskList.get(j);
                break;
            }
        }
        if (minDownloadTask == null) {
            return;
        }
        //取离现在最早的预约时间的task
        for (int j = 0; j < appointmentTaskList.size(); j++) {
            // Replaces the seed with any task whose begin time is no later and that is itself
            // unsent and in the future. After the loop, minDownloadTask therefore holds an
            // earliest such time. Past or already-sent tasks never win, even when their time is
            // earlier.
            if (minDownloadTask.getAppointmentBeginTime() >= appointmentTaskList.get(j).getAppointmentBeginTime()) {
                String extraInfo = appointmentTaskList.get(j).getExtraInfo();
                DownloadExtraInfo downloadExtraInfo = new DownloadExtraInfo(extraInfo);
                if (!"appointment_sended".equals(downloadExtraInfo.getSendingAppointment())
                        && (appointmentTaskList.get(j).getAppointmentBeginTime()) > System.currentTimeMillis()) {
                    minDownloadTask = appointmentTaskList.get(j);
                }
            }
        }
        // Tasks sharing the chosen time become appointment_sending, later ones
        // appointment_sendbefore and earlier ones appointment_sended, whatever their previous
        // state. Example with now=80 and unsent tasks at 50, 100, 100 and 300: the seed is the
        // first 100 and the task at 50 cannot win because it is past. Both 100s become sending,
        // 300 becomes sendbefore and 50 becomes sended.
        for (int j = 0; j < appointmentTaskList.size(); j++) {
            if (minDownloadTask.getAppointmentBeginTime()
                    == appointmentTaskList.get(j).getAppointmentBeginTime()) {
                String extraInfo = appointmentTaskList.get(j).getExtraInfo();
                DownloadExtraInfo downloadExtraInfo = new DownloadExtraInfo(extraInfo);
                downloadExtraInfo.setSendingAppointment("appointment_sending");
                appointmentTaskList.get(j).setExtraInfo(downloadExtraInfo.toJsonString());
            } else if (minDownloadTask.getAppointmentBeginTime()
                    < appointmentTaskList.get(j).getAppointmentBeginTime()) {
                String extraInfo = appointmentTaskList.get(j).getExtraInfo();
                DownloadExtraInfo downloadExtraInfo = new DownloadExtraInfo(extraInfo);
                downloadExtraInfo.setSendingAppointment("appointment_sendbefore");
                appointmentTaskList.get(j).setExtraInfo(downloadExtraInfo.toJsonString());
            } else if (minDownloadTask.getAppointmentBeginTime()
                    > appointmentTaskList.get(j).getAppointmentBeginTime()) {
                String extraInfo = appointmentTaskList.get(j).getExtraInfo();
                DownloadExtraInfo downloadExtraInfo = new DownloadExtraInfo(extraInfo);
                downloadExtraInfo.setSendingAppointment("appointment_sended");
                appointmentTaskList.get(j).setExtraInfo(downloadExtraInfo.toJsonString());
            }
        }
        Intent intent = new Intent(context, AppointmentReceiver.class);
        intent.setAction(context.getPackageName() + "appointmentreceiver");
        // Request code 0 and the fixed action give every call an equal PendingIntent. Each
        // scheduling therefore replaces the alarm set before instead of adding another, so at most
        // one appointment alarm is pending.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        Log.i(TAG, "send appoint broadcast " + minDownloadTask.getAppointmentBeginTime());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        long time = minDownloadTask.getAppointmentBeginTime();
        // From API 23 the alarm may fire while the device idles in Doze. From API 19 setExact is
        // needed because plain set became inexact there, and older releases deliver set exactly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pi);
        } else if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pi);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pi);
        }
    }
    //开始下载预约任务
    public static void downloadAppointmentTasks(final Context context) {
            // Does nothing unless UtilTools.isUseWifi returns true. Tasks already marked
            // appointment_sended are started here at most once, guarded by the appointDowned flag.
            // Overdue tasks in any other state are gathered into a comma-separated package list
            // for the server query. Tasks whose extra info is null are skipped in both paths.
            boolean userWifi = UtilTools.isUseWifi(context);
            if (userWifi) {
                HiLog.d(TAG, "downloadAppointmentTasks begin:");
                List<DownloadTask> appointmentTaskList = getAppointmentTasks();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < appointmentTaskList.size(); i++) {
                    DownloadTask task = appointmentTaskList.get(i);
                    String extraInfo1 = task.getExtraInfo();
                    if (extraInfo1 == null) {
                        continue;
                    }
                    DownloadExtraInfo downloadExtraInfo = new DownloadExtraInfo(extraInfo1);
                    String sendingAppointment = downloadExtraInfo.getSendingAppointment();
                    if ("appointment_sended".equals(sendingAppointment)) {
                        if (!downloadExtraInfo.isAppointDowned()) {
                            // Days are counted from when the task was marked sent. Within seven
                            // whole days the download starts. After that the flag is still set, so
                            // the task is not reconsidered, but no download starts. getDiffDays
                            // truncates, so seven days and some hours still counts as 7.
                            long days = getDiffDays(downloadExtraInfo.getAppointDownBegintime(), System.currentTimeMillis());
                            if (days <= 7) {
                                HiLog.d(TAG, "downloadAppointmentTasks:" + task.getAppPackName()+" days:"+days);
                                downloadExtraInfo.setAppointDowned(true);
                                task.setExtraInfo(downloadExtraInfo.toJsonString());
                                UtilTools.doDowbloadTaskNew(task,null,0);
                            } else {
                                HiLog.d(TAG, "isAppointDowned:" + downloadExtraInfo.isAppointDowned() + " days:" + days);
                                downloadExtraInfo.setAppointDowned(true);
                                task.setExtraInfo(downloadExtraInfo.toJsonString());
                            }
                        }
                    } else {
                        long beginTime = task.getAppointmentBeginTime();
                        long currentTime = System.currentTimeMillis();
                        // Tasks whose begin time is still in the future are left out of the server
                        // query.
                        if (beginTime < currentTime) {
                            sb.append(task.getAppPackName());
                            sb.append(",");
                        }
                    }
                }
                String appPackageNameParam = null;
                if (sb.length() > 0) {
                    // Drops the trailing comma, so packages a and b collect as "a,b," and become
                    // "a,b". With nothing collected the parameter stays null, which
                    // processUnsendAppointmentTasks treats as no work.
                    appPackageNameParam = sb.substring(0, sb.length() - 1);
                }
                HiLog.d("hxyyzx", "processUnsendAppointmentTasks appPackageNameParam=" + appPackageNameParam);
                processUnsendAppointmentTasks(context, appPackageNameParam, appointmentTaskList);
            }
    }

    //处理未发送预约通知的任务
    private static void processUnsendAppointmentTasks(final Context context, String appPackageNameParam, final List<DownloadTask> appointmentTaskList) {
        // Returns before any server call on a null or empty list, so startAppointmentTime in the
        // callback is not invoked in that case.
        if (TextUtils.isEmpty(appPackageNameParam)) {
            return;
        }
        AppStoreServiceHandler appointmentServiceHandler = AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp);
        // Runs when the server replies. The reply is accepted when it has an app list and either
        // carries no error data or the list is non-empty. For each server entry matched to a local
        // task by package name, a release still ahead may push the local begin time later. A
        // release whose date has passed, or an app no longer flagged as an appointment, is
        // announced and queued for download. startAppointmentTime runs after every reply, accepted
        // or not.
        DataRetrieveListener dataRetrieveListener = new DataRetrieveListener() {
            @Override
            public void dataRetrieved(int resultCode, Object data) {
                MobileAppListReply appList = (MobileAppListReply) data;
                if (appList.getMobileAppInfos() != null && (appList.getErrorData() == null || appList.getMobileAppInfos().size() > 0)) {
                    List<MobileAppInfo> appinfos = appList.getMobileAppInfos();
                    // Server data is merged into the stored tasks, these very objects, so the
                    // matching below tells a release still to come by its date against now.
                    updateAppointmentTaskByServer(appinfos);
                    for (int i = 0; i < appinfos.size(); i++) {
                        for (int j = 0; j < appointmentTaskList.size(); j++) {
                            MobileAppInfo appInfo = appinfos.get(i);
                            final DownloadTask localTaskInfo = appointmentTaskList.get(j);
                            if (TextUtils.isEmpty(appInfo.getPackageName())) {
                                continue;
                            }
                            if (appInfo.getPackageName().equals(localTaskInfo.getAppPackName())) {
                                //如果预约还没结束继续预约或宣布预约开始
                                if (appInfo.isAppointmentApp()
                                        && appInfo.getAppointmentPublishDate() > System.currentTimeMillis()) {
                                    if (appInfo.isAppointmentApp()
                                            && appInfo.getAppointmentPublishDate() > localTaskInfo.getAppointmentBeginTime()) {
                                        // Only moves the begin time later, never earlier, and
                                        // resets the task to appointment_sendbefore so
                                        // updateSendAppointmentTasks treats it as pending again.
                                        localTaskInfo.setAppointmentBeginTime(appInfo.getAppointmentPublishDate());
                                        String extraInfo = localTaskInfo.getExtraInfo();
                                        DownloadExtraInfo downloadExtraInfo = new DownloadExtraInfo(extraInfo);
                                        downloadExtraInfo.setSendingAppointment("appointment_sendbefore");
                                        localTaskInfo.setExtraInfo(downloadExtraInfo.toJsonString());
                                    }
                                } else {
                                    DownloadNotificationManager.getInstance(HiAppBaseStore.mApp).notifyAppointment(localTaskInfo.getTaskId(), localTaskInfo.getAppId(), localTaskInfo.getAppIconUrl(), "", "");
                                    String extraInfo = localTaskInfo.getExtraInfo();
                                    DownloadExtraInfo downloadExtraInfo = new DownloadExtraInfo(extraInfo);
                                    downloadExtraInfo.setSendingAppointment("appointment_sended");
                                    // Recording now as the down-begin time and setting
                                    // appointDowned here keeps downloadAppointmentTasks from
                                    // starting this task a second time. The download itself is
                                    // posted 5000 ms later on the main looper.
                                    downloadExtraInfo.setAppointDownBegintime(System.currentTimeMillis());
                                    downloadExtraInfo.setAppointDowned(true);
                                    localTaskInfo.setExtraInfo(downloadExtraInfo.toJsonString());
                                    //开始下载预约任务
                                   mHandler.postDelayed(new Runnable() {
                                       @Override
                                       public void run() {
                                           UtilTools.doDowbloadTaskNew(localTaskInfo, null, 0);
                                       }
                                   }, 5000);

                                }
                            }
                        }
                    }
                }
                UpdateNotificationUtil.startAppointmentTime(context);
            }
        };
        appointmentServiceHandler.getAppointmentAppinfo(dataRetrieveListener, appPackageNameParam);
    }

    // 两个时间之间相差的整天数，begin 不早于 end 时为 0
    private static long getDiffDays(long begin, long end) {
        if (begin >= end) {
            HiLog.d("getDiffDays:0 beginTime:" + begin + " endTime:" + end);
            return 0;
        }
        // Example: begin at 0 and end at two and a half days in milliseconds gives 2, because the
        // division truncates.
        long interval = (end - begin) / DateUtils.DAY_IN_MILLIS;
        HiLog.d("getDiffDays:" + interval + " beginTime:" + begin + " endTime:" + end);
        return interval;
    }

    public static void updateAppointmentTaskByServer(List<MobileAppInfo> mobileAppinfos) {
        // Merges each server app into the local task with the same package name and version code.
        // Server entries with no such task are ignored, and a null or empty list does nothing. A
        // task is built through UtilTools.getDownloadTaskByMobileAppInfo only to copy server
        // fields back onto the stored object, which is then saved.
        if (mobileAppinfos == null || mobileAppinfos.size() == 0) {
            return;
        }
        for (int i = 0; i < mobileAppinfos.size(); i++) {
            MobileAppInfo appInfo = mobileAppinfos.get(i);
            DownloadTask oldAppointmentTask = HiCommonService.getInstance().getDownloadContext().getDownloadTaskByPackageNameAndVersionCode(appInfo.getPackageName(), appInfo.getVersionCode());
            if (oldAppointmentTask != null) {
                DownloadExtraInfo downloadExtraInfo = null;
                // downloadExtraInfo stays null when extra info is empty. The identical emptiness
                // check below guards its use, leaving downloadFrom at -1 and isWash false.
                if (!TextUtils.isEmpty(oldAppointmentTask.getExtraInfo())) {
                    downloadExtraInfo = new DownloadExtraInfo(oldAppointmentTask.getExtraInfo());
                }
                // The string from getIconCachePath is handed to processDownloadTaskLog, and its
                // first two entries are passed on as pageId and recPositon.
                String json = oldAppointmentTask.getIconCachePath();
                String[] pageInfo = UtilTools.processDownloadTaskLog(json);
                String pageId = pageInfo[0];
                String recPositon = pageInfo[1];
                boolean isWash = false;
                int downloadFrom = -1;
                if (!TextUtils.isEmpty(oldAppointmentTask.getExtraInfo())) {
                    downloadFrom = downloadExtraInfo.getDownloadFrom();
                    isWash = downloadExtraInfo.isWash();
                }
                // Genre info is parsed with Integer.valueOf, so it must be a decimal integer
                // string such as "0" or "-1" for this call to succeed.
                DownloadTask newTask = UtilTools.getDownloadTaskByMobileAppInfo(appInfo, oldAppointmentTask.getDownloadType(), pageId, recPositon, Integer.valueOf(oldAppointmentTask.getGenreInfo())
                        , downloadFrom, isWash, false, "", -1L);
                oldAppointmentTask.setAppointmentTask(true);
                // An app the server no longer flags as an appointment gets a begin time of now,
                // making it due at once. A changed publish date is copied over and the sending
                // state reset to appointment_sendbefore, while an unchanged date keeps the current
                // state.
                if (!appInfo.isAppointmentApp()) {
                    long appointmentBeginTime = System.currentTimeMillis();
                    oldAppointmentTask.setAppointmentBeginTime(appointmentBeginTime);
                } else {
                    if (oldAppointmentTask.getAppointmentBeginTime() != appInfo.getAppointmentPublishDate()) {
                        oldAppointmentTask.setAppointmentBeginTime(appInfo.getAppointmentPublishDate());
                        String extraInfo = oldAppointmentTask.getExtraInfo();
                        DownloadExtraInfo downloadExtraInfo1 = new DownloadExtraInfo(extraInfo);
                        downloadExtraInfo1.setSendingAppointment("appointment_sendbefore");
                        oldAppointmentTask.setExtraInfo(downloadExtraInfo1.toJsonString());
                    }
                }
                //按服务器数据重新设置
                oldAppointmentTask.setDeveloper(newTask.getDeveloper());
                oldAppointmentTask.setGenreInfo(newTask.getGenreInfo());
                oldAppointmentTask.setAppSize(newTask.getAppSize());
                oldAppointmentTask.setStoreType(newTask.getStoreType());
                oldAppointmentTask.setAppIconUrl(newTask.getAppIconUrl());
                oldAppointmentTask.setNetworkFlag(newTask.getNetworkFlag());
                oldAppointmentTask.setAppId(newTask.getAppId());
                oldAppointmentTask.setAppName(newTask.getAppName());
                oldAppointmentTask.setSubscriberId(newTask.getSubscriberId());
                oldAppointmentTask.setIconCachePath(newTask.getIconCachePath());
                oldAppointmentTask.setAppDownloadUrl(newTask.getAppDownloadUrl());
                HiCommonService.getInstance().getDownloadService().updateAllDownloadStatus(oldAppointmentTask);
            }
        }
    }

    /**
     * Receives the text passed to notifyDownloadInfo.
     */
    public interface OnDownloadInfoChangeListener {
        void notifyDownloadInfo(String info);
    }

    /**
     * Process-wide registry shared by the three methods below. Listeners stay registered until
     * they are removed explicitly.
     */
    private static final List<OnDownloadInfoChangeListener> sOnDownloadInfoChangeListeners = new ArrayList<>();

    public static void addOnDownloadInfoChangeListener(OnDownloadInfoChangeListener onDownloadInfoChangeListener){
        // Skips a listener already present by equals, so registering twice still yields one
        // callback per message.
        if (sOnDownloadInfoChangeListeners!= null && !sOnDownloadInfoChangeListeners.contains(onDownloadInfoChangeListener)){
            sOnDownloadInfoChangeListeners.add(onDownloadInfoChangeListener);
        }
    }

    public static void removeOnDownloadInfoChangeListener(OnDownloadInfoChangeListener onDownloadInfoChangeListener){
        if (sOnDownloadInfoChangeListeners!= null && onDownloadInfoChangeListener != null){
            sOnDownloadInfoChangeListeners.remove(onDownloadInfoChangeListener);
        }
    }

    public static void notifyDownloadInfo(String msg) {
        if (sOnDownloadInfoChangeListeners!= null){

            // Delivers on the caller's thread, in registration order.
            for (int i=0;i<sOnDownloadInfoChangeListeners.size();i++){
                sOnDownloadInfoChangeListeners.get(i).notifyDownloadInfo(msg);
            }
        }
    }

    public static void downloadWifiOrderTasks(final Context context){
        // Stores the Wi-Fi check in the shared HiAppBaseStore.WIFI_STATUS before acting on it, so
        // other readers see the latest result even when this method returns early.
        HiAppBaseStore.WIFI_STATUS = UtilTools.isUseWifi(context);
        if (!HiAppBaseStore.WIFI_STATUS){
            HiLog.d("network is not stable");
            return;
        }
        List<DownloadTask> allTasksLst = HiCommonService.getInstance().getDownloadContext().getAllTasks();

        if(allTasksLst.size()>0){
            for (int i=0;i<allTasksLst.size();i++){
                DownloadTask task = allTasksLst.get(i);
                // Every task that UtilTools.isSubscribeTask accepts and that has not reached
                // Finished goes to doDowbloadTaskNew with -1 as the last argument, unlike the 0
                // passed by the appointment paths.
                if (UtilTools.isSubscribeTask(task)) {
                    if (!(task.getState() instanceof Finished)) {
                        UtilTools.doDowbloadTaskNew(task, null, -1);
                    }
                }
            }
        }
    }


}
