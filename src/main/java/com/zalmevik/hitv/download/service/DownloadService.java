/*
 * Manages the lifecycle of download tasks on top of DownloadDbService and the shared
 * DownloadContext. initDownloadTask loads stored tasks. prepareDoDownloadTask registers a task,
 * checks patch use and free space, splits the task into parts and hands one DownloadThread per
 * part to the shared pool. Pause, delete and cancel change state, storage and files. State changes
 * are saved to the database and forwarded to RemoteService through the report methods, and each
 * DownloadThread receives this object.
 */
package com.zalmevik.hitv.download.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.bean.DownloadListener;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.Part;
import com.zalmevik.hitv.download.bean.PrepareDownloadListener;
import com.zalmevik.hitv.download.bean.state.Downloading;
import com.zalmevik.hitv.download.bean.state.Finished;
import com.zalmevik.hitv.download.service.impl.DownloadThread;
import com.zalmevik.hitv.environment.EnvironmentService;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.remoteservice.service.RemoteService;
import com.zalmevik.hitv.util.DownloadThreadPool;
import com.zalmevik.hitv.util.FileUtil;

import java.io.File;
import java.util.List;

/**
 * 下载任务的管理：登记（内存表 + 数据库）、按分段启动 DownloadThread、暂停、取消、删除，
 * 并把下载事件转给 RemoteService。
 */
public class DownloadService {

	private static final String TAG = "DownloadService";

	/** 存储空间不足 */
	public static final int ERROR_CODE_NO_SPACE = 27;

	private final Context context;
	private final DownloadContext downloadContext;
	private final DownloadDbService dbService;
	private final RemoteService remoteService;
	private final EnvironmentService environmentService;

	public DownloadService(Context context, DownloadContext downloadContext,
			DownloadDbService dbService, RemoteService remoteService,
			EnvironmentService environmentService) {
		this.context = context;
		this.downloadContext = downloadContext;
		this.dbService = dbService;
		this.remoteService = remoteService;
		this.environmentService = environmentService;
	}

	public DownloadContext getDownloadContext() {
		return downloadContext;
	}

	/** 从数据库载入任务；上次进程结束时仍在下载的任务改为暂停 */
	public void initDownloadTask() {
		// Clears the in-memory table first so tasks from an earlier load are not kept.
		downloadContext.clear();
		List<DownloadTask> tasks = dbService.getDownloadTasks();
		for (DownloadTask task : tasks) {
			// No thread survives a restart, so a task stored as downloading is saved as paused
			// with zero speed before it is listed.
			if (task.getState() instanceof Downloading) {
				task.setState(DownloadContext.PAUSE);
				task.setSpeed(0);
				dbService.updateAllDownloadStatus(task);
			}
			downloadContext.addDownloadTask(task);
		}
		HiLog.d(TAG, "initDownloadTask size:" + tasks.size());
	}

	/**
	 * 下载前准备：确定保存目录和分段，检查剩余空间。
	 * 剩余空间不够时任务记为失败并返回 false。
	 */
	public boolean checkCreateSpaceAvailable(DownloadTask task) {
		// Runs first because it may turn a patch task into a full download, which changes the size
		// and directory used below.
		checkPatchTask(task);
		long fileSize = task.isPatchTask() ? task.getPatchFileSize() : task.getAppSize();
		File saveDir = new File(task.isPatchTask() ? task.getPatchSavePath() : task.getSavePath());
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		// Ensures at least one part, which also keeps the division below from dividing by zero.
		if (task.getThreadSize() <= 0) {
			task.setThreadSize(1);
		}
		// Parts are created only when none exist, so a resumed task keeps its stored parts and
		// progress.
		if (task.getParts().isEmpty()) {
			int threadSize = task.getThreadSize();
			// The +1 rounds the block up and the last part takes the rest: 100 bytes over 3
			// threads gives blocks of 34 at offsets 0, 34 and 68, the last one 32 bytes long.
			long block = fileSize / threadSize + 1;
			for (int i = 0; i < threadSize; i++) {
				long length = (i == threadSize - 1) ? fileSize - block * i : block;
				task.getParts().add(new Part(block * i, length, 0, task.getTaskId(), i + 1));
			}
		}
		// Remaining bytes plus the reserve that must stay free: a 100 MB app with 40 MB done and a
		// 50 MB reserve needs 110 MB.
		long needed = fileSize - task.getDownloadSize() + environmentService.getAppDownloadDirLeftSize();
		long available = environmentService.getAvailableMemorySize(saveDir.getAbsolutePath());
		if (available < needed) {
			HiLog.e(TAG, "space not enough, available:" + available + " needed:" + needed);
			task.setErrorCode(ERROR_CODE_NO_SPACE);
			// Only the task object changes here; callers save and report the failure.
			task.setState(DownloadContext.FAILED);
			return false;
		}
		return true;
	}

	/** 只有目标版本与已安装版本一致时才下载差分包 */
	private void checkPatchTask(DownloadTask task) {
		// Once any bytes are downloaded, the choice between patch and full download is kept.
		if (!task.isPatchTask() || task.getDownloadSize() > 0) {
			return;
		}
		boolean usable = !TextUtils.isEmpty(task.getPatchUrl()) && task.getPatchFileSize() > 0;
		if (usable) {
			PackageInfo installed = null;
			try {
				installed = context.getPackageManager().getPackageInfo(task.getAppPackName(), 0);
			} catch (Exception e) {
				installed = null;
			}
			// versionCode is used below Android P and getLongVersionCode from P on; a missing
			// package gives -1, so the patch is dropped unless the target version is also -1.
			long versionCode = installed == null ? -1
					: (Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? installed.versionCode
							: installed.getLongVersionCode());
			usable = versionCode == task.getTargetApkPatchVersion();
		}
		if (!usable) {
			task.setPatchTask(false);
		}
	}

	/** 新任务先写入数据库（得到 taskId）并登记到内存表 */
	private boolean registerTask(DownloadTask task) {
		// If this same instance is already in the table, it was registered before, so the checks
		// and writes are skipped.
		if (downloadContext.getDownloadTaskByTaskId(task.getTaskId()) == task) {
			return true;
		}
		checkPatchTask(task);
		boolean spaceOk = checkCreateSpaceAvailable(task);
		// A task without a positive id is new and is inserted, which assigns its id; otherwise its
		// row and parts are updated.
		if (task.getTaskId() <= 0) {
			dbService.insertDownloadTaskAndDownloadingThreads(task);
		} else {
			dbService.updateAllDownloadStatus(task);
		}
		downloadContext.addDownloadTask(task);
		// Even when space is short the task is stored, in the failed state set by
		// checkCreateSpaceAvailable.
		return spaceOk;
	}

	/**
	 * 开始或继续下载。listener 在任务第一次真正开始下载前由 DownloadThread 调用
	 * （可在其中替换下载地址），随后报告下载开始。
	 */
	public void prepareDoDownloadTask(DownloadTask task, PrepareDownloadListener listener) {
		if (task == null) {
			return;
		}
		// Locking on the task keeps two calls from both starting threads for it.
		synchronized (task) {
			if (!registerTask(task)) {
				dbService.updateAllDownloadStatus(task);
				reportDownloadFailed(task);
				return;
			}
			if (task.getState() instanceof Finished) {
				return;
			}
			// 预约任务在发布时间前只登记，到时再下载
			if (task.isAppointmentTask() && task.getAppointmentBeginTime() > System.currentTimeMillis()) {
				return;
			}
			// Threads are already started for this task, so only the state is switched back to
			// downloading, saved and reported as a resume, with no new threads.
			if (task.isThreadStart()) {
				if (!(task.getState() instanceof Downloading)) {
					task.setState(DownloadContext.DOWNLOADING);
					dbService.updateAllDownloadStatus(task);
					reportDownloadResume(task);
				}
				return;
			}
			// Read before the state changes: downloaded bytes mean a resume report; otherwise a
			// start report is sent here only without a listener and at most once, as tracked by
			// reportStart.
			boolean resume = task.getDownloadSize() > 0;
			task.setErrorCode(0);
			task.setState(DownloadContext.DOWNLOADING);
			dbService.updateAllDownloadStatus(task);
			if (resume) {
				reportDownloadResume(task);
			} else if (listener == null && !task.isReportStart()) {
				task.setReportStart(true);
				reportDownloadStart(task);
			}
			// When the pool is full the listeners are told the task is waiting; its threads are
			// still submitted below.
			if (DownloadThreadPool.isFull()) {
				for (DownloadListener l : task.getDownloadListeners()) {
					l.reportDownloadWaiting(task);
				}
			}
			task.setThreadStart(true);
			for (Part part : task.getParts()) {
				DownloadThreadPool.execute(new DownloadThread(this, task, part, listener));
			}
		}
	}

	public void doDownloadTask(DownloadTask task) {
		prepareDoDownloadTask(task, null);
	}

	public void pauseDownloadTask(DownloadTask task) {
		// Finished tasks are left untouched; otherwise the paused state and zero speed are saved
		// and reported.
		if (task == null || task.getState() instanceof Finished) {
			return;
		}
		task.setState(DownloadContext.PAUSE);
		task.setSpeed(0);
		dbService.updateAllDownloadStatus(task);
		reportDownloadPause(task);
	}

	public void pauseAllDownloadTask() {
		for (DownloadTask task : downloadContext.getDownloadingTasks()) {
			pauseDownloadTask(task);
		}
	}

	/** 停止并删除任务及其文件 */
	public void deleteDownloadTask(DownloadTask task) {
		if (task == null) {
			return;
		}
		// State and speed are set but not saved, since the rows are deleted next; the cancel
		// report goes out before the rows and files are removed.
		task.setState(DownloadContext.PAUSE);
		task.setSpeed(0);
		reportDownloadCancel(task);
		dbService.deleteDownloadingThreadAndDownloadTask(task.getTaskId());
		downloadContext.removeDownloadTask(task);
		// Removes the full file, its .tmp partial, and the patch file with its own .tmp.
		FileUtil.deleteDownloadFile(task.getSaveFile());
		FileUtil.deleteDownloadFile(new File(task.getSaveFile().getAbsolutePath() + ".tmp"));
		FileUtil.deleteDownloadFile(task.getPatchSaveFile());
		FileUtil.deleteDownloadFile(new File(task.getPatchSaveFile().getAbsolutePath() + ".tmp"));
	}

	/** 取消即删除任务，删除时报告取消 */
	public void cancelDownloadTask(DownloadTask task) {
		if (task == null) {
			return;
		}
		deleteDownloadTask(task);
	}

	public void updateAllDownloadStatus(DownloadTask task) {
		dbService.updateAllDownloadStatus(task);
	}

	public void updateDownloadStatus(long taskId, int stateValue, Integer errorCode, String errorMsg) {
		dbService.updateDownloadStatus(taskId, stateValue, errorCode, errorMsg);
	}

	public void updateDownloadingThreadSize(long taskId, long begin, long currentLength) {
		dbService.updateDownloadingThreadSize(taskId, begin, currentLength);
	}

	public void deleteDownloadingThreadByTaskId(long taskId) {
		dbService.deleteDownloadingThreadByTaskId(taskId);
	}

	public void insertDownloadingThread(DownloadTask task) {
		dbService.insertDownloadingThread(task);
	}

	public void reportDownloadStart(DownloadTask task) {
		remoteService.reportDownloadStart(task);
	}

	public void reportDownloadProgress(DownloadTask task) {
		remoteService.reportDownloadProgress(task);
	}

	public void reportDownloadPause(DownloadTask task) {
		remoteService.reportDownloadPause(task);
	}

	public void reportDownloadResume(DownloadTask task) {
		remoteService.reportDownloadResume(task);
	}

	public void reportDownloadCancel(DownloadTask task) {
		remoteService.reportDownloadCancel(task);
	}

	public void reportDownloadFailed(DownloadTask task) {
		remoteService.reportDownloadFailed(task);
	}

	public void reportDownloadFinish(DownloadTask task) {
		remoteService.reportDownloadFinish(task);
	}

	public void reportDownloadInstallFinish(DownloadTask task) {
		remoteService.reportDownloadInstallFinish(task);
	}

	public void reportDownloadPatching(DownloadTask task) {
		remoteService.reportDownloadPatching(task);
	}
}
