/*
 * Two families of report methods meet here. Overloads taking a DownloadTask only write a debug log
 * line, while overloads taking a NotifyTask also drop that notice from the pending list, which
 * insertNotifyTask fills and getNotifyTasks hands out as a copy. The pending list is guarded by
 * the instance lock; the token field is a plain getter and setter.
 */
package com.zalmevik.hitv.remoteservice.service;

import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.remoteservice.bean.NotifyTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载引擎向外报告下载、安装事件的出口，并保存访问令牌。
 * 本类只记录事件；需要把事件交给应用的由子类覆盖。
 * 未送达的通知存为 NotifyTask，供子类重发。
 */
public class RemoteService {

	private static final String TAG = "RemoteService";

	private String newToken;
	/**
	 * Pending notices in insertion order; duplicates are allowed, and each notified call removes
	 * just the first matching entry.
	 */
	private final List<NotifyTask> notifyTasks = new ArrayList<NotifyTask>();

	public String getNewToken() {
		return newToken;
	}

	public void setNewToken(String newToken) {
		this.newToken = newToken;
	}

	/**
	 * Returns a copy, so callers can loop over it and report entries while other threads insert or
	 * remove, without ConcurrentModificationException.
	 */
	public synchronized List<NotifyTask> getNotifyTasks() {
		return new ArrayList<NotifyTask>(notifyTasks);
	}

	public synchronized void insertNotifyTask(NotifyTask notifyTask) {
		if (notifyTask != null) {
			notifyTasks.add(notifyTask);
		}
	}

	/**
	 * Removal uses NotifyTask's identity equality, so pass the same instance obtained from
	 * getNotifyTasks; an unknown instance is logged but leaves the list unchanged.
	 */
	private synchronized void notified(NotifyTask notifyTask, String action) {
		notifyTasks.remove(notifyTask);
		HiLog.d(TAG, action + ":" + notifyTask);
	}

	private void report(String action, DownloadTask task) {
		HiLog.d(TAG, action + ":" + task);
	}

	public void reportDownloadStart(DownloadTask downloadTask) {
		report("reportDownloadStart", downloadTask);
	}

	public void reportDownloadStart(NotifyTask notifyTask) {
		notified(notifyTask, "reportDownloadStart");
	}

	public void reportDownloadProgress(DownloadTask downloadTask) {
		report("reportDownloadProgress", downloadTask);
	}

	public void reportDownloadFinish(DownloadTask downloadTask) {
		report("reportDownloadFinish", downloadTask);
	}

	public void reportDownloadFinish(NotifyTask notifyTask) {
		notified(notifyTask, "reportDownloadFinish");
	}

	public void reportDownloadFailed(DownloadTask downloadTask) {
		report("reportDownloadFailed", downloadTask);
	}

	public void reportDownloadCancel(DownloadTask downloadTask) {
		report("reportDownloadCancel", downloadTask);
	}

	public void reportDownloadCancel(NotifyTask notifyTask) {
		notified(notifyTask, "reportDownloadCancel");
	}

	public void reportDownloadPause(DownloadTask downloadTask) {
		report("reportDownloadPause", downloadTask);
	}

	public void reportDownloadPause(NotifyTask notifyTask) {
		notified(notifyTask, "reportDownloadPause");
	}

	public void reportDownloadResume(DownloadTask downloadTask) {
		report("reportDownloadResume", downloadTask);
	}

	public void reportDownloadResume(NotifyTask notifyTask) {
		notified(notifyTask, "reportDownloadResume");
	}

	public void reportDownloadInstallFinish(DownloadTask downloadTask) {
		report("reportDownloadInstallFinish", downloadTask);
	}

	public void reportDownloadPatching(DownloadTask downloadTask) {
		report("reportDownloadPatching", downloadTask);
	}

	public void reportAppInstallStart(DownloadTask downloadTask) {
		report("reportAppInstallStart", downloadTask);
	}

	public void reportAppInstallStart(NotifyTask notifyTask) {
		notified(notifyTask, "reportAppInstallStart");
	}

	public void reportAppInstallFinish(DownloadTask downloadTask) {
		report("reportAppInstallFinish", downloadTask);
	}

	public void reportAppInstallFinish(NotifyTask notifyTask) {
		notified(notifyTask, "reportAppInstallFinish");
	}

	/**
	 * Accepts any object: a NotifyTask is removed from the pending list like the other NotifyTask
	 * reports, while anything else, such as a package name string, is only logged through its
	 * toString.
	 */
	public void reportAppUninstalled(Object appPackName) {
		if (appPackName instanceof NotifyTask) {
			notified((NotifyTask) appPackName, "reportAppUninstalled");
		} else {
			HiLog.d(TAG, "reportAppUninstalled:" + appPackName);
		}
	}
}
