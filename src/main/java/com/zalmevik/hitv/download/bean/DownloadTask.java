/*
 * Serializable record of one app download: app metadata, the target file, an optional patch
 * download, appointment fields, counters, state and listeners. Progress is summed from the Part
 * list when it has entries, or taken from the stored downloadSize otherwise. It is measured
 * against patchFileSize for a patch task and against appSize for any other task. state and
 * threadStart are volatile and the parts and listener lists are copy-on-write, so worker threads
 * can update them while other threads read. Listeners are transient; after deserialization an
 * empty list is rebuilt on first access.
 */
package com.zalmevik.hitv.download.bean;

import com.zalmevik.hitv.download.bean.state.DownloadState;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** 下载任务：应用信息、保存位置、分段（Part）、状态与监听 */
public class DownloadTask implements Serializable {

	private static final long serialVersionUID = 1L;

	/** patch 文件与 apk 同目录同名，以此后缀区分 */
	public static final String PATCH_SUFFIX = ".patch";

	/**
	 * No constructor sets taskId, so it stays 0 until setTaskId is called. DownloadContext uses
	 * this value as the map key.
	 */
	private long taskId;
	private long appId;
	private String appName;
	private long appSize;
	private String appVersion;
	private String appPackName;
	private String appIconUrl;
	private String iconCachePath;
	private String appDownloadUrl;
	private String developer;
	private String savePath;
	private String fileName;
	private int threadSize;
	private String userName;
	/**
	 * Boxed so that it can be null, unlike the primitive ids.
	 */
	private Long subscriberId;
	/**
	 * Only read by getDownloadSize when the task has no parts.
	 */
	private long downloadSize;
	private int downloadType;
	private int storeType;
	private long createDate;
	private long endDate;
	private String genreInfo;
	/**
	 * DownloadContext compares this against a version code rendered as a string.
	 */
	private String sessionId;
	private int networkFlag;
	private boolean patchTask;
	private String patchUrl;
	private String patchSavePath;
	private String patchFileName;
	private long patchFileSize;
	private String patchMd5;
	private String signMd5;
	private long targetApkPatchVersion;
	private boolean appointmentTask;
	private long appointmentNums;
	private long appointmentBeginTime;
	private String description;
	private String appointmentUrl;
	private String extraInfo;
	private String apkVersion;
	private long speed;
	/**
	 * Starts at 0, but the setter also accepts null.
	 */
	private Integer errorCode = 0;
	private int installStatus;
	private boolean reportStart;
	private volatile boolean threadStart;
	private boolean httpsTask;
	private int httpsRetryCount;
	private String errorMsg;
	/**
	 * Volatile so a state swapped by one thread is seen by the others. Both constructors leave it
	 * non-null.
	 */
	private volatile DownloadState state;
	/**
	 * Copy-on-write, so getDownloadSize iterates a stable snapshot while other threads add parts.
	 * Each add copies the backing array.
	 */
	private List<Part> parts = new CopyOnWriteArrayList<Part>();
	/**
	 * Transient, so it is null after deserialization. getDownloadListeners recreates it rather
	 * than every method checking for null.
	 */
	private transient List<DownloadListener> downloadListeners = new CopyOnWriteArrayList<DownloadListener>();

	public DownloadTask() {
		this.state = DownloadContext.READY;
	}

	/**
	 * Sets everything except taskId, endDate, apkVersion, speed, errorCode, installStatus and the
	 * report, thread and https flags. Those keep their defaults until their setters are called.
	 */
	public DownloadTask(long appId, String appName, long appSize, String appVersion,
			String appPackName, String appIconUrl, String iconCachePath, String appDownloadUrl,
			String developer, String savePath, String fileName, int threadSize, String userName,
			Long subscriberId, long downloadSize, int downloadType, int storeType, long createDate,
			DownloadState state, List<Part> parts, String genreInfo, String sessionId,
			int networkFlag, boolean patchTask, String patchUrl, String patchSavePath,
			String patchFileName, long patchFileSize, String patchMd5, String signMd5,
			long targetApkPatchVersion, boolean appointmentTask, long appointmentNums,
			long appointmentBeginTime, String description, String appointmentUrl, String extraInfo) {
		this.appId = appId;
		this.appName = appName;
		this.appSize = appSize;
		this.appVersion = appVersion;
		this.appPackName = appPackName;
		this.appIconUrl = appIconUrl;
		this.iconCachePath = iconCachePath;
		this.appDownloadUrl = appDownloadUrl;
		this.developer = developer;
		this.savePath = savePath;
		this.fileName = fileName;
		this.threadSize = threadSize;
		this.userName = userName;
		this.subscriberId = subscriberId;
		this.downloadSize = downloadSize;
		this.downloadType = downloadType;
		this.storeType = storeType;
		this.createDate = createDate;
		// A null state falls back to READY, just as in the no-argument constructor.
		this.state = state == null ? DownloadContext.READY : state;
		if (parts != null) {
			// The list is copied into this task's own list, but the Part objects inside it are
			// shared with the caller.
			this.parts.addAll(parts);
		}
		this.genreInfo = genreInfo;
		this.sessionId = sessionId;
		this.networkFlag = networkFlag;
		// The patch flag holds only with a non-empty URL and a positive size. For example, a true
		// flag with patchFileSize 0 becomes false, so progress is then measured against appSize.
		this.patchTask = patchTask && patchUrl != null && !patchUrl.isEmpty() && patchFileSize > 0;
		this.patchUrl = patchUrl;
		this.patchSavePath = patchSavePath;
		this.patchFileName = patchFileName;
		this.patchFileSize = patchFileSize;
		this.patchMd5 = patchMd5;
		this.signMd5 = signMd5;
		this.targetApkPatchVersion = targetApkPatchVersion;
		this.appointmentTask = appointmentTask;
		this.appointmentNums = appointmentNums;
		this.appointmentBeginTime = appointmentBeginTime;
		this.description = description;
		this.appointmentUrl = appointmentUrl;
		this.extraInfo = extraInfo;
	}

	/**
	 * Built from savePath and fileName as given. A null savePath yields a path made from fileName
	 * alone.
	 */
	public File getSaveFile() {
		return new File(savePath, fileName);
	}

	public File getPatchSaveFile() {
		// The patch file sits in patchSavePath under patchFileName plus ".patch"; for example,
		// "game" becomes "game.patch".
		return new File(patchSavePath, patchFileName + PATCH_SUFFIX);
	}

	/** 各分段已下载字节之和；没有分段时为记录的值 */
	public long getDownloadSize() {
		if (parts.isEmpty()) {
			return downloadSize;
		}
		long size = 0;
		for (Part part : parts) {
			// For example, parts at 300 and 200 bytes give 500, whatever downloadSize holds.
			size += part.getCurrentLength();
		}
		return size;
	}

	/**
	 * Has no effect on getDownloadSize while the task has any parts.
	 */
	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	/** 百分比 0-100 */
	public double getProgress() {
		// For example, an appSize of 2000 with 500 bytes downloaded gives 25.0.
		long total = patchTask ? patchFileSize : appSize;
		// A zero or negative total returns 0 instead of dividing by it.
		if (total <= 0) {
			return 0;
		}
		// Capped at 100 for the case where the summed part lengths exceed the total.
		return Math.min(100d, getDownloadSize() * 100d / total);
	}

	public DownloadState getState() {
		return state;
	}

	/**
	 * Accepts null, and after that DownloadContext's FINISHED and DOWNLOADING filters match
	 * nothing for this task.
	 */
	public void setState(DownloadState state) {
		this.state = state;
	}

	public List<Part> getParts() {
		// Returns the live list, so changes the caller makes go straight into this task.
		return parts;
	}

	public List<DownloadListener> getDownloadListeners() {
		if (downloadListeners == null) {
			downloadListeners = new CopyOnWriteArrayList<DownloadListener>();
		}
		return downloadListeners;
	}

	public void addDownloadListener(DownloadListener listener) {
		// Null and listeners already in the list, compared by equals, are ignored.
		if (listener != null && !getDownloadListeners().contains(listener)) {
			getDownloadListeners().add(listener);
		}
	}

	public void removeDownloadListener(DownloadListener listener) {
		getDownloadListeners().remove(listener);
	}

	public long getTaskId() {
		return taskId;
	}

	/**
	 * Call this before the task is added to a DownloadContext, which keys tasks by the id in
	 * effect at that time.
	 */
	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public long getAppId() {
		return appId;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public long getAppSize() {
		return appSize;
	}

	public void setAppSize(long appSize) {
		this.appSize = appSize;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppPackName() {
		return appPackName;
	}

	public void setAppPackName(String appPackName) {
		this.appPackName = appPackName;
	}

	public String getAppIconUrl() {
		return appIconUrl;
	}

	public void setAppIconUrl(String appIconUrl) {
		this.appIconUrl = appIconUrl;
	}

	public String getIconCachePath() {
		return iconCachePath;
	}

	public void setIconCachePath(String iconCachePath) {
		this.iconCachePath = iconCachePath;
	}

	public String getAppDownloadUrl() {
		return appDownloadUrl;
	}

	public void setAppDownloadUrl(String appDownloadUrl) {
		this.appDownloadUrl = appDownloadUrl;
	}

	public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getThreadSize() {
		return threadSize;
	}

	public void setThreadSize(int threadSize) {
		this.threadSize = threadSize;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Long getSubscriberId() {
		return subscriberId;
	}

	public void setSubscriberId(Long subscriberId) {
		this.subscriberId = subscriberId;
	}

	public int getDownloadType() {
		return downloadType;
	}

	public void setDownloadType(int downloadType) {
		this.downloadType = downloadType;
	}

	public int getStoreType() {
		return storeType;
	}

	public void setStoreType(int storeType) {
		this.storeType = storeType;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public String getGenreInfo() {
		return genreInfo;
	}

	public void setGenreInfo(String genreInfo) {
		this.genreInfo = genreInfo;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getNetworkFlag() {
		return networkFlag;
	}

	public void setNetworkFlag(int networkFlag) {
		this.networkFlag = networkFlag;
	}

	public boolean isPatchTask() {
		return patchTask;
	}

	/**
	 * Sets the flag directly without the URL and size checks the constructor applies. getProgress
	 * then divides by patchFileSize, or returns 0 when that size is not positive.
	 */
	public void setPatchTask(boolean patchTask) {
		this.patchTask = patchTask;
	}

	public String getPatchUrl() {
		return patchUrl;
	}

	public void setPatchUrl(String patchUrl) {
		this.patchUrl = patchUrl;
	}

	public String getPatchSavePath() {
		return patchSavePath;
	}

	public void setPatchSavePath(String patchSavePath) {
		this.patchSavePath = patchSavePath;
	}

	public String getPatchFileName() {
		return patchFileName;
	}

	public void setPatchFileName(String patchFileName) {
		this.patchFileName = patchFileName;
	}

	public long getPatchFileSize() {
		return patchFileSize;
	}

	public void setPatchFileSize(long patchFileSize) {
		this.patchFileSize = patchFileSize;
	}

	public String getPatchMd5() {
		return patchMd5;
	}

	public void setPatchMd5(String patchMd5) {
		this.patchMd5 = patchMd5;
	}

	public String getSignMd5() {
		return signMd5;
	}

	public void setSignMd5(String signMd5) {
		this.signMd5 = signMd5;
	}

	public long getTargetApkPatchVersion() {
		return targetApkPatchVersion;
	}

	public void setTargetApkPatchVersion(long targetApkPatchVersion) {
		this.targetApkPatchVersion = targetApkPatchVersion;
	}

	public boolean isAppointmentTask() {
		return appointmentTask;
	}

	public void setAppointmentTask(boolean appointmentTask) {
		this.appointmentTask = appointmentTask;
	}

	public long getAppointmentNums() {
		return appointmentNums;
	}

	public void setAppointmentNums(long appointmentNums) {
		this.appointmentNums = appointmentNums;
	}

	public long getAppointmentBeginTime() {
		return appointmentBeginTime;
	}

	public void setAppointmentBeginTime(long appointmentBeginTime) {
		this.appointmentBeginTime = appointmentBeginTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAppointmentUrl() {
		return appointmentUrl;
	}

	public void setAppointmentUrl(String appointmentUrl) {
		this.appointmentUrl = appointmentUrl;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public String getApkVersion() {
		return apkVersion;
	}

	public void setApkVersion(String apkVersion) {
		this.apkVersion = apkVersion;
	}

	public long getSpeed() {
		return speed;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	public Integer getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}

	public int getInstallStatus() {
		return installStatus;
	}

	public void setInstallStatus(int installStatus) {
		this.installStatus = installStatus;
	}

	public boolean isReportStart() {
		return reportStart;
	}

	public void setReportStart(boolean reportStart) {
		this.reportStart = reportStart;
	}

	public boolean isThreadStart() {
		return threadStart;
	}

	public void setThreadStart(boolean threadStart) {
		this.threadStart = threadStart;
	}

	public boolean isHttpsTask() {
		return httpsTask;
	}

	public void setHttpsTask(boolean httpsTask) {
		this.httpsTask = httpsTask;
	}

	public int getHttpsRetryCount() {
		return httpsRetryCount;
	}

	public void setHttpsRetryCount(int httpsRetryCount) {
		this.httpsRetryCount = httpsRetryCount;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	@Override
	public String toString() {
		// The state prints as its name followed by its value in parentheses, through
		// DownloadState.toString.
		return "DownloadTask[" + taskId + " " + appPackName + " " + sessionId + " " + state + "]";
	}
}
