/*
 * In-memory registry of download tasks held in a ConcurrentHashMap keyed by taskId, plus shared
 * state objects that tasks are compared against. Adding a task whose id is already present
 * replaces the old entry. Lookups by package and version scan every task. The list getters return
 * new ArrayList snapshots, so callers can iterate them while other threads change the map.
 */
package com.zalmevik.hitv.download.bean;

import com.zalmevik.hitv.download.bean.state.DownloadState;
import com.zalmevik.hitv.download.bean.state.Downloading;
import com.zalmevik.hitv.download.bean.state.Failed;
import com.zalmevik.hitv.download.bean.state.Finished;
import com.zalmevik.hitv.download.bean.state.Patching;
import com.zalmevik.hitv.download.bean.state.Pause;
import com.zalmevik.hitv.download.bean.state.Ready;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** 内存中的下载任务表，以 taskId 为键 */
public class DownloadContext {

	public static final String DOWNLOADFINISHEDBROADCAST = "com.zalmevik.hitv.download.DOWNLOADFINISHED";

	/**
	 * DownloadState.equals compares only stateValue, so the filters below match any state instance
	 * with the same value, not just these objects.
	 */
	public static final DownloadState READY = new Ready();
	public static final DownloadState DOWNLOADING = new Downloading();
	public static final DownloadState PAUSE = new Pause();
	public static final DownloadState FAILED = new Failed();
	public static final DownloadState FINISHED = new Finished();
	public static final DownloadState PATCHING = new Patching();

	private final Map<Long, DownloadTask> tasks = new ConcurrentHashMap<Long, DownloadTask>();

	public void addDownloadTask(DownloadTask task) {
		if (task != null) {
			// The key is taken at put time. If setTaskId is called later, the task stays under its
			// old key and removeDownloadTask no longer finds it.
			tasks.put(task.getTaskId(), task);
		}
	}

	public void removeDownloadTask(DownloadTask task) {
		if (task != null) {
			tasks.remove(task.getTaskId());
		}
	}

	public void clear() {
		tasks.clear();
	}

	public DownloadTask getDownloadTaskByTaskId(long taskId) {
		return tasks.get(taskId);
	}

	public DownloadTask getDownloadTaskByPackageNameAndVersionCode(String packageName, long versionCode) {
		if (packageName == null) {
			return null;
		}
		// The version code is compared as decimal text against sessionId; for example, 105 matches
		// a sessionId of "105". When several tasks match, the one returned depends on the map's
		// unordered iteration.
		String version = String.valueOf(versionCode);
		for (DownloadTask task : tasks.values()) {
			// Tasks with a null appPackName or sessionId never match, because equals is called on
			// the non-null arguments.
			if (packageName.equals(task.getAppPackName()) && version.equals(task.getSessionId())) {
				return task;
			}
		}
		return null;
	}

	public List<DownloadTask> getAllTasks() {
		return new ArrayList<DownloadTask>(tasks.values());
	}

	public List<DownloadTask> getFinishedTasks() {
		List<DownloadTask> list = new ArrayList<DownloadTask>();
		for (DownloadTask task : tasks.values()) {
			if (FINISHED.equals(task.getState())) {
				list.add(task);
			}
		}
		return list;
	}

	public List<DownloadTask> getDownloadingTasks() {
		List<DownloadTask> list = new ArrayList<DownloadTask>();
		for (DownloadTask task : tasks.values()) {
			if (DOWNLOADING.equals(task.getState())) {
				list.add(task);
			}
		}
		return list;
	}
}
