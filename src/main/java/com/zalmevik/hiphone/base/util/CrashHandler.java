/*
 * Installs itself as the process-wide uncaught exception handler. On a crash it stops the message
 * and auto-update services, logs and reports the throwable, writes a detailed record through
 * HiLog, and then ends the process. init must run before any crash, because uncaughtException,
 * handleException and writeExceptionLog all read the stored context. The handler that was the
 * default before init is kept and used only when handleException returns false. getExceptionInfo
 * separately renders a throwable and its causes as trace text capped at a given length.
 */
package com.zalmevik.hiphone.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.zalmevik.cde.store.util.AndroidUtil;
import com.zalmevik.cde.store.util.CDEConst;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.service.AutoUpdateService;
import com.zalmevik.hiphone.service.message.service.MessageService;
import com.zalmevik.hitv.logging.HiLog;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 类描述：CrashHandler
 * <异常处理类>
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private Context mContext; // 上下文
    /**
     * Holds the default handler as it was when init ran, and may be null if none had been set.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler; // 默认处理类
    private static CrashHandler mCrashHandler = null; // 异常处理类

    private CrashHandler() {
        
    }
    
    public static CrashHandler getInstance() {
        if (mCrashHandler == null) {
            mCrashHandler = new CrashHandler();
        }
        
        // 获取异常处理的实例
        return mCrashHandler;
    }
    
    /**
     * Reads the current default handler before installing this one, so a crash can still be passed
     * on to it.
     */
    public void init(Context context) {
        mContext = context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler(); // 获取默认处理类
        Thread.setDefaultUncaughtExceptionHandler(this); // 设置自定义异常处理为默认
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        
        // Each service is stopped in its own try block, so a failure stopping one does not skip
        // the other or the crash handling below.
        try {
            Intent intent = new Intent(mContext, MessageService.class);
            mContext.stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            Intent intent = new Intent(mContext, AutoUpdateService.class);
            mContext.stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 处理异常
        if (!handleException(ex) && mDefaultHandler != null) {
            // 系统默认的异常处理器来处理异常
            HiLog.i("--zyl7a--系统默认的异常处理器来处理异常-- ");
            // handleException returns false only for a null throwable, so delegation happens only
            // then, and any non-null throwable takes the exit branch.
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // This branch is also reached when the throwable is null but no previous handler was
            // stored.
            HiLog.i("--zyl7a-- 自定义异常处理器--");
            UtilTools.exit(mContext);

            // The process is killed after UtilTools.exit, with System.exit(0) following as a
            // second way to end it.
            android.os.Process.killProcess(android.os.Process.myPid());
            
            System.exit(0);
        }
    }
    
    /**
     * Returns true once the throwable has been logged, reported under fixed codes with its simple
     * class name, and written by writeExceptionLog.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        
        Log.e(TAG, "fatal Exception 1mf2:", ex);
        
        // 使用主动上报方式
        ExceptionReportManager
        .getInstance()
        .exceptionReportMethod(
                "099",
                "199",
                "CrashHandlerException",
                "CrashHandlerException",
                ex.getClass().getSimpleName(),
                ex);
        
        // 使用日志记录异常
        writeExceptionLog(ex);
            
        return true;
        
    }
    
    /**
     * Builds a comma-joined key:value record of type, full trace text, UTC time, app version,
     * device id, SDK level and IP address, and logs it at error level.
     */
    private void writeExceptionLog(Throwable ex) {
        String exceptionType = ex.toString();
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();

        // Walks the cause chain until null, appending each cause's own full trace after the
        // top-level one.
        while (cause != null) {

            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        
        printWriter.close();
        String exceptionMsg = stringWriter.toString();
        
        long exceptionTime  = AndroidUtil.getCurrentUTCTime();
        String versionName = null;
        int versionCode = 0;
        
        // If the package lookup fails, versionName stays null and versionCode stays 0, so the
        // record shows "null" and "0".
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        String exceptionLog = "exceptiontype:" + exceptionType + "," 
                + "exceptionmsg:" + exceptionMsg + "," 
                + "exceptiontime:" + exceptionTime + "," 
                + "versionname:" + versionName + "," 
                + "versioncode:" + versionCode  + "," 
                + "deviceid:" + HiAppBaseStore.mApp.getDeviceId_2()  + "," 
                + "androidversion:" + String.valueOf(android.os.Build.VERSION.SDK_INT) + ","
                + "ipaddress:" + CDEConst.LocalIpAddress;
        
        HiLog.e("--zyl7a--exceptionLog is 1mf2" + exceptionLog);
    }
    
    /**
     * Renders the throwable's trace followed by each cause's trace, then truncates the text. A
     * negative length keeps the full text, length 100 on a 250-character trace returns its first
     * 100 characters, and length 0 returns an empty string.
     */
    public String getExceptionInfo(Throwable throwable, int length) {
        throwable.toString();

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        
        throwable.printStackTrace(printWriter);
        
        Throwable cause = throwable.getCause();

        int count = 0;
        
        // 限制打印的 cause 层数，防止循环引用导致死循环
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
            if (++count > 1000) {
                break;
            }
        }
        
        printWriter.close();
        String result = stringWriter.toString();
        if (length >= 0 && result.length() > length) {
            result = result.substring(0, length);
        }
        
        return "" + result;
        
    }
    
}
