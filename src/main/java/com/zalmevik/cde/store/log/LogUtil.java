/*
 * Routes download lifecycle events for a DownloadTask to one process-wide LogService. A single
 * LogUtil is created lazily by getInstance and shared by every caller, and the service is injected
 * later through setLogService. Each report method passes its task unchanged to the LogService
 * method of the same name. While no service has been set, a report method does nothing, so events
 * raised before injection are dropped rather than queued.
 */
package com.zalmevik.cde.store.log;

import com.zalmevik.hitv.download.bean.DownloadTask;

public class LogUtil {

    /**
     * Null until setLogService is called; every report method checks it before forwarding.
     */
    private LogService logService;
    
    public LogService getLogService() {
        return logService;
    }

    public void setLogService(LogService logService) {
        this.logService = logService;
    }

    private static LogUtil logUtil;
    
    private LogUtil() {
        
    }
    
    /**
     * Creates the instance on the first call and returns that same object afterwards, so a service
     * set through one reference is seen by all callers.
     */
    public static LogUtil getInstance() {
        if (logUtil == null) {
            logUtil = new LogUtil();
        }
        return logUtil;
    }
    
    public void reportDownloadFailed(DownloadTask downloadTask) {
         
         if (logService != null) {
             logService.reportDownloadFailed(downloadTask);
         }
     }
    
    public void reportDownloadStart(DownloadTask downloadTask) {
         
         if (logService != null) {
             logService.reportDownloadStart(downloadTask);
         }
     }
    
    public void reportDownloadFinish(DownloadTask downloadTask) {
         
         if (logService != null) {
             logService.reportDownloadFinish(downloadTask);
         }
     }
    
    public void reportDownloadCancel(DownloadTask downloadTask) {
         
         if (logService != null) {
             logService.reportDownloadCancel(downloadTask);
         }
     }
    
    public void reportDownloadPause(DownloadTask downloadTask) {
         
         if (logService != null) {
             logService.reportDownloadPause(downloadTask);
         }
     }
    
    public void reportDownloadResume(DownloadTask downloadTask) {
         
         if (logService != null) {
             logService.reportDownloadResume(downloadTask);
         }
     }
    
    public void reportDownloadProgress(DownloadTask downloadTask) {
         
         if (logService != null) {
             logService.reportDownloadProgress(downloadTask);
         }
     }
    
    public void reportDownloadInstallFinish(DownloadTask downloadTask) {
         
         if (logService != null) {
             logService.reportDownloadInstallFinish(downloadTask);
         }
     }
    
    public void reportDownloadPatching(DownloadTask downloadTask) {
         
         if (logService != null) {
             logService.reportDownloadPatching(downloadTask);
         }
     }
    
}
