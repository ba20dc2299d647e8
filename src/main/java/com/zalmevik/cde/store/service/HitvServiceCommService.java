/*
 * Sits between the download code and the remote reporting service, and chooses once, at
 * construction, where each download and install event goes. In override mode, events carrying a
 * DownloadTask go to the shared LogUtil instead of the RemoteService superclass, and every other
 * event type is silently dropped. Otherwise each call passes straight to the superclass method
 * with the same signature. Stored NotifyTask records can be replayed through
 * retryNotifyHitvService, which dispatches them by action type onto the same overloads and so
 * follows the same mode.
 */
package com.zalmevik.cde.store.service;

import com.zalmevik.cde.store.log.LogUtil;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.remoteservice.bean.NotifyTask;
import com.zalmevik.hitv.remoteservice.service.RemoteService;
import com.zalmevik.hitv.util.CalculateDate;

import java.util.List;

public class HitvServiceCommService extends RemoteService
{
    /**
     * Only OVERRIDE switches reporting to LogUtil; NOTOVERRIDE and any other value, such as 2,
     * keep the superclass path.
     */
    public static final int OVERRIDE = 1;
    public static final int NOTOVERRIDE = 0;

    /**
     * Set only by the constructor, so the routing cannot change over the object's life.
     */
    private int overrideMode;

    private int getOverrideMode() 
    {
        return overrideMode;
    }

    private void setOverrideMode(int overrideMode) 
    {
        this.overrideMode = overrideMode;
    }
    
    /**
     * Callers pick the mode once here: OVERRIDE for local logging through LogUtil, or NOTOVERRIDE
     * for the remote service.
     */
    public HitvServiceCommService(int overrideMode)
    {
        setOverrideMode(overrideMode);
    }

    private boolean isOverrideRemoteService()
    {
        return overrideMode == OVERRIDE;
    }

    /**
     * Unlike finish, cancel, pause, resume, install-finish and patching, this path hands a null
     * task on to LogUtil in override mode; failed and progress behave the same way.
     */
    public void reportDownloadStart(DownloadTask downloadTask)
    {
        if (isOverrideRemoteService()) 
        {
            LogUtil.getInstance().reportDownloadStart(downloadTask);
        }
        else 
        {
            super.reportDownloadStart(downloadTask);
        }
    }

    /**
     * NotifyTask events have no LogUtil counterpart, so in override mode they are ignored rather
     * than redirected.
     */
    public void reportDownloadStart(NotifyTask notifyTask)
    {
        if (!isOverrideRemoteService()) 
        {
            super.reportDownloadStart(notifyTask);
        }
    }

    public void reportDownloadFinish(DownloadTask downloadTask)
    {
        if (isOverrideRemoteService()) 
        {
            // A null task is dropped here in override mode but is still handed to the superclass
            // in the other mode.
            if (downloadTask != null)
                LogUtil.getInstance().reportDownloadFinish(downloadTask);
        }
        else 
        {
            super.reportDownloadFinish(downloadTask);
        }
    }
    
    public void reportDownloadFinish(NotifyTask notifyTask)
    {
        if (!isOverrideRemoteService()) 
        {
            super.reportDownloadFinish(notifyTask);
        }
    }

    public void reportDownloadCancel(DownloadTask downloadTask)
    {
        if (isOverrideRemoteService()) 
        {
            if (downloadTask != null)
                LogUtil.getInstance().reportDownloadCancel(downloadTask);
        }
        else 
        {
            super.reportDownloadCancel(downloadTask);
        }
    }

    public void reportDownloadCancel(NotifyTask notifyTask)
    {
        if (!isOverrideRemoteService()) 
        {
            super.reportDownloadCancel(notifyTask);
        }
    }

    public void reportDownloadPause(DownloadTask downloadTask)
    {
        if (isOverrideRemoteService()) 
        {
            if (downloadTask != null)
                LogUtil.getInstance().reportDownloadPause(downloadTask);
        }
        else 
        {
            super.reportDownloadPause(downloadTask);
        }
    }
    
    public void reportDownloadPause(NotifyTask notifyTask)
    {
        if (!isOverrideRemoteService()) 
        {
            super.reportDownloadPause(notifyTask);
        }
    }
    
    public void reportDownloadResume(DownloadTask downloadTask)
    {
        if (isOverrideRemoteService()) 
        {
            if (downloadTask != null)
                LogUtil.getInstance().reportDownloadResume(downloadTask);
        }
        else 
        {
            super.reportDownloadResume(downloadTask);
        }
    }

    /**
     * Install-finish and patching use the same routing as the other DownloadTask events, including
     * dropping a null task in override mode.
     */
    @Override
    public void reportDownloadInstallFinish(DownloadTask downloadTask)
    {
        if (isOverrideRemoteService()) 
        {
            if (downloadTask != null)
                LogUtil.getInstance().reportDownloadInstallFinish(downloadTask);
        }
        else 
        {
            super.reportDownloadInstallFinish(downloadTask);
        }
    }

    @Override
    public void reportDownloadPatching(DownloadTask downloadTask)
    {
        if (isOverrideRemoteService()) 
        {
            if (downloadTask != null)
                LogUtil.getInstance().reportDownloadPatching(downloadTask);
        }
        else 
        {
            super.reportDownloadPatching(downloadTask);
        }
        
    }
    
    
    public void reportDownloadResume(NotifyTask notifyTask)
    {
        if (!isOverrideRemoteService()) 
        {
            super.reportDownloadResume(notifyTask);
        }
    }
    
    /**
     * Install-start, install-finish and uninstall events are reported only through the superclass;
     * override mode discards them.
     */
    public void reportAppInstallStart(DownloadTask downloadTask)
    {
        if (!isOverrideRemoteService()) 
        {
            super.reportAppInstallStart(downloadTask);
        }
    }
    
    public void reportAppInstallStart(NotifyTask notifyTask)
    {
        if (!isOverrideRemoteService()) 
        {
            super.reportAppInstallStart(notifyTask);
        }
    }
    
    public void reportAppInstallFinish(DownloadTask downloadTask)
    {
        if (!isOverrideRemoteService()) 
        {
            super.reportAppInstallFinish(downloadTask);
        }
    }
    
    public void reportAppInstallFinish(NotifyTask notifyTask)
    {
        if (!isOverrideRemoteService()) 
        {
            super.reportAppInstallFinish(notifyTask);
        }
    }
    
    public void reportAppUninstalled(Object appPackName)
    {
        if (!isOverrideRemoteService()) 
        {
            super.reportAppUninstalled(appPackName);
        }
    }
    
    /**
     * Replays the stored notify tasks in list order, mapping action types 0 to 7 onto start,
     * cancel, pause, resume, finish, install start, install finish and uninstall; any other type
     * is skipped. Each target is guarded by the mode check, so all of them return without action
     * in override mode. For example, a stored task with action type 2 becomes a
     * reportDownloadPause call on the superclass.
     */
    public void retryNotifyHitvService()
    {
        List<NotifyTask> notifyTasks = getNotifyTasks();
        
        // A null list and an empty list both end the call without side effects.
        if (notifyTasks != null && notifyTasks.size() > 0) 
        {
            for (NotifyTask notifyTask : notifyTasks) 
            {
                // The action type alone decides the overload, and the NotifyTask is passed through
                // unchanged.
                switch (notifyTask.getActionType()) 
                {
                    case 0:
                        reportDownloadStart(notifyTask);
                        break;
                    case 1:
                        reportDownloadCancel(notifyTask);
                        break;
                    case 2:
                        reportDownloadPause(notifyTask);
                        break;
                    case 3:
                        reportDownloadResume(notifyTask);
                        break;
                    case 4:
                        reportDownloadFinish(notifyTask);
                        break;
                    case 5:
                        reportAppInstallStart(notifyTask);
                        break;
                    case 6:
                        reportAppInstallFinish(notifyTask);
                        break;
                    case 7:
                        reportAppUninstalled(notifyTask);
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
    public void reportDownloadFailed(DownloadTask downloadTask)
    {
        if (isOverrideRemoteService()) 
        {
            LogUtil.getInstance().reportDownloadFailed(downloadTask);
        }
        else 
        {
            super.reportDownloadFailed(downloadTask);
        }
    }

    @Override
    public void reportDownloadProgress(DownloadTask task)
    {
        if (isOverrideRemoteService()) 
        {
            LogUtil.getInstance().reportDownloadProgress(task);
        }
        else 
        {
            super.reportDownloadProgress(task);
        }
    }

    private synchronized void addNotifyTask(DownloadTask task, int action)
    {
        NotifyTask notifyTask = new NotifyTask();
        notifyTask.setAppId(task.getAppId());
        notifyTask.setAppName(task.getAppName());
        notifyTask.setAppSize(task.getAppSize());
        notifyTask.setAppPackName(task.getAppPackName());
        notifyTask.setAppVersion(task.getAppVersion());
        notifyTask.setApkVersion(task.getApkVersion());
        notifyTask.setAppIconUrl(task.getAppIconUrl());
        notifyTask.setDeveloper(task.getDeveloper());
        notifyTask.setActionType(action);
        
        String param = "" ;
        if (param != null && !"".equals(param)) 
        {
            notifyTask.setSubscriberId(Long.parseLong(param));
        }
        else 
        {
            notifyTask.setSubscriberId(0L);
        }
        
        notifyTask.setCreateDate(CalculateDate.today().getTime());

        insertNotifyTask(notifyTask);
    }
}
