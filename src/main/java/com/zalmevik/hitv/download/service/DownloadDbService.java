/*
 * Persists download tasks and their byte-range parts in two SQLite tables so downloads can resume
 * after a restart. Tasks map to rows through toValues and back through fromCursor, which reads
 * columns by position in TASK_COLUMNS order; parts are keyed by task id and begin position. Writes
 * and queries are synchronized on this helper, and multi-row writes run in a transaction.
 * Inserting a task or deleting it also adds it to or removes it from the shared in-memory
 * DownloadContext, keeping that table in step with the database.
 */
package com.zalmevik.hitv.download.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.Part;
import com.zalmevik.hitv.download.bean.state.DownloadState;
import com.zalmevik.hitv.logging.HiLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务与其分段（downloading thread）的 SQLite 存储，重启后据此续传。
 * 写入或删除任务时同时登记到或移出内存中的 DownloadContext。
 */
public class DownloadDbService extends SQLiteOpenHelper {

	private static final String TAG = "DownloadDbService";

	public static final String DB_NAME = "hitv_download.db";
	private static final int DB_VERSION = 1;

	private static final String TABLE_TASK = "download_task";
	private static final String TABLE_THREAD = "downloading_thread";

	/**
	 * The order must match fromCursor's index sequence; adding or moving a column here without
	 * changing fromCursor shifts every later field.
	 */
	private static final String[] TASK_COLUMNS = {
			"task_id", "app_id", "app_name", "app_size", "app_version", "app_pack_name",
			"app_icon_url", "icon_cache_path", "app_download_url", "developer", "save_path",
			"file_name", "thread_size", "user_name", "subscriber_id", "download_size",
			"download_type", "store_type", "create_date", "end_date", "state", "genre_info",
			"session_id", "network_flag", "patch_task", "patch_url", "patch_save_path",
			"patch_file_name", "patch_file_size", "patch_md5", "sign_md5",
			"target_apk_patch_version", "appointment_task", "appointment_nums",
			"appointment_begin_time", "description", "appointment_url", "extra_info",
			"apk_version", "error_code", "install_status", "https_task", "error_msg" };

	private final DownloadContext downloadContext;

	public DownloadDbService(Context context, DownloadContext downloadContext) {
		super(context, DB_NAME, null, DB_VERSION);
		this.downloadContext = downloadContext;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_TASK + " ("
				+ "task_id INTEGER PRIMARY KEY AUTOINCREMENT, app_id INTEGER, app_name TEXT,"
				+ " app_size INTEGER, app_version TEXT, app_pack_name TEXT, app_icon_url TEXT,"
				+ " icon_cache_path TEXT, app_download_url TEXT, developer TEXT, save_path TEXT,"
				+ " file_name TEXT, thread_size INTEGER, user_name TEXT, subscriber_id INTEGER,"
				+ " download_size INTEGER, download_type INTEGER, store_type INTEGER,"
				+ " create_date INTEGER, end_date INTEGER, state INTEGER, genre_info TEXT,"
				+ " session_id TEXT, network_flag INTEGER, patch_task INTEGER, patch_url TEXT,"
				+ " patch_save_path TEXT, patch_file_name TEXT, patch_file_size INTEGER,"
				+ " patch_md5 TEXT, sign_md5 TEXT, target_apk_patch_version INTEGER,"
				+ " appointment_task INTEGER, appointment_nums INTEGER,"
				+ " appointment_begin_time INTEGER, description TEXT, appointment_url TEXT,"
				+ " extra_info TEXT, apk_version TEXT, error_code INTEGER, install_status INTEGER,"
				+ " https_task INTEGER, error_msg TEXT)");
		// One row per part; the composite key lets each part be updated by its task id and start
		// offset.
		db.execSQL("CREATE TABLE " + TABLE_THREAD + " ("
				+ "task_id INTEGER, begin_position INTEGER, length INTEGER,"
				+ " current_length INTEGER, part_num INTEGER,"
				+ " PRIMARY KEY (task_id, begin_position))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Schema changes drop all stored tasks and parts rather than migrating them.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASK);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_THREAD);
		onCreate(db);
	}

	/**
	 * task_id is left out, so inserts get an autoincremented id and updates never change it.
	 */
	private static ContentValues toValues(DownloadTask task) {
		ContentValues v = new ContentValues();
		v.put("app_id", task.getAppId());
		v.put("app_name", task.getAppName());
		v.put("app_size", task.getAppSize());
		v.put("app_version", task.getAppVersion());
		v.put("app_pack_name", task.getAppPackName());
		v.put("app_icon_url", task.getAppIconUrl());
		v.put("icon_cache_path", task.getIconCachePath());
		v.put("app_download_url", task.getAppDownloadUrl());
		v.put("developer", task.getDeveloper());
		v.put("save_path", task.getSavePath());
		v.put("file_name", task.getFileName());
		v.put("thread_size", task.getThreadSize());
		v.put("user_name", task.getUserName());
		v.put("subscriber_id", task.getSubscriberId());
		v.put("download_size", task.getDownloadSize());
		v.put("download_type", task.getDownloadType());
		v.put("store_type", task.getStoreType());
		v.put("create_date", task.getCreateDate());
		v.put("end_date", task.getEndDate());
		// A task with no state is stored as the READY value.
		v.put("state", task.getState() == null ? DownloadContext.READY.getStateValue()
				: task.getState().getStateValue());
		v.put("genre_info", task.getGenreInfo());
		v.put("session_id", task.getSessionId());
		v.put("network_flag", task.getNetworkFlag());
		v.put("patch_task", task.isPatchTask() ? 1 : 0);
		v.put("patch_url", task.getPatchUrl());
		v.put("patch_save_path", task.getPatchSavePath());
		v.put("patch_file_name", task.getPatchFileName());
		v.put("patch_file_size", task.getPatchFileSize());
		v.put("patch_md5", task.getPatchMd5());
		v.put("sign_md5", task.getSignMd5());
		v.put("target_apk_patch_version", task.getTargetApkPatchVersion());
		v.put("appointment_task", task.isAppointmentTask() ? 1 : 0);
		v.put("appointment_nums", task.getAppointmentNums());
		v.put("appointment_begin_time", task.getAppointmentBeginTime());
		v.put("description", task.getDescription());
		v.put("appointment_url", task.getAppointmentUrl());
		v.put("extra_info", task.getExtraInfo());
		v.put("apk_version", task.getApkVersion());
		v.put("error_code", task.getErrorCode());
		v.put("install_status", task.getInstallStatus());
		v.put("https_task", task.isHttpsTask() ? 1 : 0);
		v.put("error_msg", task.getErrorMsg());
		return v;
	}

	/**
	 * Column i must be TASK_COLUMNS[i], starting with task_id at index 0, which toValues never
	 * writes.
	 */
	private static DownloadTask fromCursor(Cursor c) {
		DownloadTask task = new DownloadTask();
		int i = 0;
		task.setTaskId(c.getLong(i++));
		task.setAppId(c.getLong(i++));
		task.setAppName(c.getString(i++));
		task.setAppSize(c.getLong(i++));
		task.setAppVersion(c.getString(i++));
		task.setAppPackName(c.getString(i++));
		task.setAppIconUrl(c.getString(i++));
		task.setIconCachePath(c.getString(i++));
		task.setAppDownloadUrl(c.getString(i++));
		task.setDeveloper(c.getString(i++));
		task.setSavePath(c.getString(i++));
		task.setFileName(c.getString(i++));
		task.setThreadSize(c.getInt(i++));
		task.setUserName(c.getString(i++));
		// subscriber_id is the only column read with a null check, so a missing id stays null
		// instead of becoming 0; i is advanced separately because the check and the read share the
		// same index.
		task.setSubscriberId(c.isNull(i) ? null : c.getLong(i));
		i++;
		task.setDownloadSize(c.getLong(i++));
		task.setDownloadType(c.getInt(i++));
		task.setStoreType(c.getInt(i++));
		task.setCreateDate(c.getLong(i++));
		task.setEndDate(c.getLong(i++));
		task.setState(stateOf(c.getInt(i++)));
		task.setGenreInfo(c.getString(i++));
		task.setSessionId(c.getString(i++));
		task.setNetworkFlag(c.getInt(i++));
		task.setPatchTask(c.getInt(i++) == 1);
		task.setPatchUrl(c.getString(i++));
		task.setPatchSavePath(c.getString(i++));
		task.setPatchFileName(c.getString(i++));
		task.setPatchFileSize(c.getLong(i++));
		task.setPatchMd5(c.getString(i++));
		task.setSignMd5(c.getString(i++));
		task.setTargetApkPatchVersion(c.getLong(i++));
		task.setAppointmentTask(c.getInt(i++) == 1);
		task.setAppointmentNums(c.getLong(i++));
		task.setAppointmentBeginTime(c.getLong(i++));
		task.setDescription(c.getString(i++));
		task.setAppointmentUrl(c.getString(i++));
		task.setExtraInfo(c.getString(i++));
		task.setApkVersion(c.getString(i++));
		task.setErrorCode(c.getInt(i++));
		task.setInstallStatus(c.getInt(i++));
		task.setHttpsTask(c.getInt(i++) == 1);
		task.setErrorMsg(c.getString(i++));
		return task;
	}

	/**
	 * Matches the stored integer against getStateValue of each shared DownloadContext state and
	 * returns that same object; a value matching none of them falls back to READY.
	 */
	public static DownloadState stateOf(int value) {
		DownloadState[] states = { DownloadContext.DOWNLOADING, DownloadContext.PAUSE,
				DownloadContext.FAILED, DownloadContext.READY, DownloadContext.FINISHED,
				DownloadContext.PATCHING };
		for (DownloadState state : states) {
			if (state.getStateValue() == value) {
				return state;
			}
		}
		return DownloadContext.READY;
	}

	/**
	 * Writes all five columns including task_id, so the part must already carry its task's id.
	 */
	private static ContentValues toValues(Part part) {
		ContentValues v = new ContentValues();
		v.put("task_id", part.getTaskId());
		v.put("begin_position", part.getBegin());
		v.put("length", part.getLength());
		v.put("current_length", part.getCurrentLength());
		v.put("part_num", part.getPartNum());
		return v;
	}

	/** 新任务写入后得到 taskId，分段随之写入 */
	public synchronized void insertDownloadTaskAndDownloadingThreads(DownloadTask task) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// The autoincremented id is set on the task and on each part before the parts are
			// written, since it forms half of their key.
			long taskId = db.insert(TABLE_TASK, null, toValues(task));
			task.setTaskId(taskId);
			for (Part part : task.getParts()) {
				part.setTaskId(taskId);
				// CONFLICT_REPLACE overwrites an existing row with the same task id and begin
				// position instead of failing.
				db.insertWithOnConflict(TABLE_THREAD, null, toValues(part),
						SQLiteDatabase.CONFLICT_REPLACE);
			}
			// Without this, the endTransaction in finally rolls back the task row and all its
			// parts together.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Added to the in-memory context only after the transaction has ended.
		downloadContext.addDownloadTask(task);
		HiLog.d(TAG, "insert task " + task);
	}

	/**
	 * Writes every part of the task with replace-on-conflict and no transaction; the parts must
	 * already have their task id.
	 */
	public synchronized void insertDownloadingThread(DownloadTask task) {
		SQLiteDatabase db = getWritableDatabase();
		for (Part part : task.getParts()) {
			db.insertWithOnConflict(TABLE_THREAD, null, toValues(part),
					SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	/** 任务行与分段一并更新 */
	public synchronized void updateAllDownloadStatus(DownloadTask task) {
		if (task == null) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// The whole task row is rewritten from the object, then only current_length of each
			// part, so a part's length and position stay as first inserted.
			db.update(TABLE_TASK, toValues(task), "task_id = ?",
					new String[] { String.valueOf(task.getTaskId()) });
			for (Part part : task.getParts()) {
				ContentValues v = new ContentValues();
				v.put("current_length", part.getCurrentLength());
				// Parts are matched by their own task id, which
				// insertDownloadTaskAndDownloadingThreads set to the task's.
				db.update(TABLE_THREAD, v, "task_id = ? AND begin_position = ?", new String[] {
						String.valueOf(part.getTaskId()), String.valueOf(part.getBegin()) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void updateDownloadStatus(long taskId, int stateValue, Integer errorCode,
			String errorMsg) {
		ContentValues v = new ContentValues();
		v.put("state", stateValue);
		// A null errorCode stores SQL NULL, while a null errorMsg leaves the previous message in
		// place.
		v.put("error_code", errorCode);
		if (errorMsg != null) {
			v.put("error_msg", errorMsg);
		}
		getWritableDatabase().update(TABLE_TASK, v, "task_id = ?",
				new String[] { String.valueOf(taskId) });
	}

	/**
	 * Saves one part's progress; begin must equal that part's stored begin_position.
	 */
	public synchronized void updateDownloadingThreadSize(long taskId, long begin, long currentLength) {
		ContentValues v = new ContentValues();
		v.put("current_length", currentLength);
		getWritableDatabase().update(TABLE_THREAD, v, "task_id = ? AND begin_position = ?",
				new String[] { String.valueOf(taskId), String.valueOf(begin) });
	}

	public synchronized void deleteDownloadingThreadByTaskId(long taskId) {
		getWritableDatabase().delete(TABLE_THREAD, "task_id = ?",
				new String[] { String.valueOf(taskId) });
	}

	public synchronized void deleteDownloadingThreadAndDownloadTask(long taskId) {
		SQLiteDatabase db = getWritableDatabase();
		String[] args = { String.valueOf(taskId) };
		// Parts go first, then the task row, without a transaction; the task is then dropped from
		// the in-memory context by looking it up by id.
		db.delete(TABLE_THREAD, "task_id = ?", args);
		db.delete(TABLE_TASK, "task_id = ?", args);
		downloadContext.removeDownloadTask(downloadContext.getDownloadTaskByTaskId(taskId));
	}

	private List<Part> getDownloadingThreads(SQLiteDatabase db, long taskId) {
		List<Part> parts = new ArrayList<Part>();
		// Ordered by part_num so parts come back in the order they were created.
		Cursor c = db.query(TABLE_THREAD,
				new String[] { "begin_position", "length", "current_length", "part_num" },
				"task_id = ?", new String[] { String.valueOf(taskId) }, null, null, "part_num");
		try {
			while (c.moveToNext()) {
				// The arguments are begin, length, current length, task id and part number, in the
				// same order DownloadService builds new parts.
				parts.add(new Part(c.getLong(0), c.getLong(1), c.getLong(2), taskId, c.getInt(3)));
			}
		} finally {
			c.close();
		}
		return parts;
	}

	/**
	 * Opens one cursor on the task table and, for each row, runs a second query on the same
	 * database for its parts, which are appended to the task's own parts list.
	 */
	private synchronized List<DownloadTask> queryTasks(String selection, String[] args) {
		SQLiteDatabase db = getReadableDatabase();
		List<DownloadTask> tasks = new ArrayList<DownloadTask>();
		// Ordered by task_id, so older tasks come first.
		Cursor c = db.query(TABLE_TASK, TASK_COLUMNS, selection, args, null, null, "task_id");
		try {
			while (c.moveToNext()) {
				DownloadTask task = fromCursor(c);
				task.getParts().addAll(getDownloadingThreads(db, task.getTaskId()));
				tasks.add(task);
			}
		} finally {
			c.close();
		}
		return tasks;
	}

	public List<DownloadTask> getDownloadTasks() {
		return queryTasks(null, null);
	}

	public DownloadTask getFinishedDownloadTaskByPackNameAndApkVersion(String packName, String apkVersion) {
		List<DownloadTask> tasks = queryTasks("app_pack_name = ? AND apk_version = ? AND state = ?",
				new String[] { packName, apkVersion,
						String.valueOf(DownloadContext.FINISHED.getStateValue()) });
		// If several finished tasks match, the one with the lowest task_id is returned; no match
		// gives null.
		return tasks.isEmpty() ? null : tasks.get(0);
	}
}
