/*
 * Callback contract for download events, one method per event from start, progress, pause, resume
 * and cancel through failure, finish, install finish and patching, each handed the DownloadTask
 * concerned.
 */
package com.zalmevik.cde.store.log;

import com.zalmevik.hitv.download.bean.DownloadTask;

/**
 * Receives the download events that LogUtil forwards.
 */
public interface LogService {

    /**
     * The interface holds no state; implementations read whatever they need from the task at the
     * time of the call.
     */
    void reportDownloadFailed(DownloadTask downloadTask);

    void reportDownloadStart(DownloadTask downloadTask);

    void reportDownloadFinish(DownloadTask downloadTask);

    void reportDownloadCancel(DownloadTask downloadTask);

    void reportDownloadPause(DownloadTask downloadTask);

    void reportDownloadResume(DownloadTask downloadTask);

    void reportDownloadProgress(DownloadTask downloadTask);

    void reportDownloadInstallFinish(DownloadTask downloadTask);

    void reportDownloadPatching(DownloadTask downloadTask);
}
