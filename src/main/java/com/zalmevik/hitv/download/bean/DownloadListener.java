/*
 * Callbacks a DownloadTask keeps in its listener list, with one method per event from start
 * through progress, pause, resume, cancel, failure, finish, install finish, patching and waiting.
 * Each call receives the task, so the handler can read its state and progress.
 */
package com.zalmevik.hitv.download.bean;

public interface DownloadListener {

	void reportDownloadStart(DownloadTask downloadTask);

	void reportDownloadProgress(DownloadTask downloadTask);

	void reportDownloadPause(DownloadTask downloadTask);

	void reportDownloadResume(DownloadTask downloadTask);

	void reportDownloadCancel(DownloadTask downloadTask);

	void reportDownloadFailed(DownloadTask downloadTask);

	void reportDownloadFinish(DownloadTask downloadTask);

	void reportDownloadInstallFinish(DownloadTask downloadTask);

	void reportDownloadPatching(DownloadTask downloadTask);

	void reportDownloadWaiting(DownloadTask downloadTask);
}
