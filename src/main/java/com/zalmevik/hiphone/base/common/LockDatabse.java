/*
 * Stores, per package name and version code, an open count and a downloaded flag in the appopennum
 * table of the database managed by SQLiteHelper. The class is a lazily built singleton holding one
 * helper bound to the application context. Every method opens its own database connection and
 * closes it before returning. Reads return 0 when no row matches or on any exception. Rows are
 * written with replace, so each writer first reads the column it does not change, which carries
 * that value into the new row.
 */
package com.zalmevik.hiphone.base.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalmevik.hitv.logging.HiLog;

public class LockDatabse {

	public static final String TABLE_NAME_APPOPENNUM = "appopennum";
	public static final String CHANNEL_COLUMN_VERSIONCODE = "versioncode";
	public static final String CHANNEL_COLUMN_PACKAGENAME = "packagename";
	public static final String CHANNEL_COLUMN_OPENNUM = "opennum";
	public static final String CHANNEL_COLUMN_ISDOWNLOADED = "isdownloaded";

    /**
     * The composite primary key with ON CONFLICT Replace allows one row per package and version.
     * Writing an existing pair deletes the old row and inserts the new one, so any column left out
     * of a write falls back to its default of 0.
     */
    public static final String CREATE_TABLE_CHANNEL = "Create TABLE "
            + TABLE_NAME_APPOPENNUM
            + "("
            + "[" + CHANNEL_COLUMN_VERSIONCODE + "] integer NOT NULL DEFAULT 0,"
            + "[" + CHANNEL_COLUMN_PACKAGENAME + "] varchar(100),"
            + "[" + CHANNEL_COLUMN_OPENNUM +  "] integer NOT NULL DEFAULT 0,"
            + "[" + CHANNEL_COLUMN_ISDOWNLOADED +  "] integer NOT NULL DEFAULT 0,"
            + "Primary Key("+CHANNEL_COLUMN_VERSIONCODE+","+CHANNEL_COLUMN_PACKAGENAME+") ON CONFLICT Replace"
            + ")";

	private static LockDatabse instance = null;
	/**
	 * Static, but assigned only in the constructor, which getInstance runs once; it holds the
	 * application context rather than the caller's.
	 */
	private static SQLiteHelper sqliteHelper;

	private LockDatabse(Context context) {
		sqliteHelper = new SQLiteHelper(context.getApplicationContext());
	}

	public static LockDatabse getInstance(Context context) {
		if (instance == null) {
			instance = new LockDatabse(context);
		}
		return instance;
	}

	public void updateOpenNum(String packageName, long versionCode, long openNum) {
		// Read before the writable handle is opened. This is needed because replace rewrites the
		// whole row: updateOpenNum("a", 5, 3) on a row with isdownloaded 1 keeps 1, whereas
		// leaving the column out would reset it to 0.
		int isDownloaded = isDownloadedApp(packageName, versionCode);
		SQLiteDatabase db = null;
		try {
			db = sqliteHelper.getWritableDatabase();
			db.beginTransaction();
			
			ContentValues contentValues = new ContentValues();
			contentValues.put(CHANNEL_COLUMN_OPENNUM, openNum);
			contentValues.put(CHANNEL_COLUMN_PACKAGENAME, packageName);
			contentValues.put(CHANNEL_COLUMN_VERSIONCODE, versionCode);
			contentValues.put(CHANNEL_COLUMN_ISDOWNLOADED,isDownloaded);
			db.replace(TABLE_NAME_APPOPENNUM, null, contentValues);
			HiLog.d("updateOpenNum :" + packageName + " versionCode:" + versionCode + " openCount:" + openNum );
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	public long getOpenCount(String packageName, long versionCode) {
		HiLog.d("getOpenCount begin" );
		SQLiteDatabase db = null;
		Cursor cursor = null;
		long openNum =  0;
		try {
			db = sqliteHelper.getReadableDatabase();
			if (db != null && db.isOpen()) {
				String selection = CHANNEL_COLUMN_PACKAGENAME + " = ?"
						+ " and " + CHANNEL_COLUMN_VERSIONCODE
						+ " = ? ";
				// The version code is bound as text; the column's integer affinity makes SQLite
				// compare 5 and "5" as equal.
				String[] selectionArgs = new String[] {
						packageName, String.valueOf(versionCode)
						};

				cursor = db.query(TABLE_NAME_APPOPENNUM, null, selection,
						selectionArgs, null, null, null);

				if (cursor.moveToFirst()) {
					openNum = cursor.getLong(cursor.getColumnIndex(CHANNEL_COLUMN_OPENNUM));
					HiLog.d("getOpenCount mid:" + openNum );
				}
				// Closing and nulling here stops the finally block from closing the same cursor
				// and connection a second time. The finally path only matters when the query
				// throws.
				cursor.close();
				cursor = null;
				db.close();
				db = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		HiLog.d("getOpenCount end:" + openNum );
		return  openNum;

	}
	
	public int isDownloadedApp(String packageName, long versionCode) {
		HiLog.d("isDownloadedApp begin" );
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int isDownloaded =  0;
		try {
			db = sqliteHelper.getReadableDatabase();
			if (db != null && db.isOpen()) {
				String selection = CHANNEL_COLUMN_PACKAGENAME + " = ?"
						+ " and " + CHANNEL_COLUMN_VERSIONCODE
						+ " = ? ";
				String[] selectionArgs = new String[] {
						packageName, String.valueOf(versionCode)
						};

				cursor = db.query(TABLE_NAME_APPOPENNUM, null, selection,
						selectionArgs, null, null, null);

				if (cursor.moveToFirst()) {
					isDownloaded = cursor.getInt(cursor.getColumnIndex(CHANNEL_COLUMN_ISDOWNLOADED));
					HiLog.d("isDownloadedApp mid:" + isDownloaded );
				}
				cursor.close();
				cursor = null;
				db.close();
				db = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		HiLog.d("isDownloadedApp end:" + isDownloaded );
		return  isDownloaded;

	}
	public void setIsDownloaded(String packageName, long versionCode) {
		// Same carry-over as updateOpenNum, the other way round. The existing open count is read
		// first, or 0 if no row exists, so marking a package as downloaded never resets its count.
		long openNum = getOpenCount(packageName, versionCode);
		SQLiteDatabase db = null;
		try {
			db = sqliteHelper.getWritableDatabase();
			db.beginTransaction();

			ContentValues contentValues = new ContentValues();
			contentValues.put(CHANNEL_COLUMN_ISDOWNLOADED, 1);
			contentValues.put(CHANNEL_COLUMN_OPENNUM, openNum);
			contentValues.put(CHANNEL_COLUMN_PACKAGENAME, packageName);
			contentValues.put(CHANNEL_COLUMN_VERSIONCODE, versionCode);
			db.replace(TABLE_NAME_APPOPENNUM, null, contentValues);
			HiLog.d("setIsDownloaded :" + packageName + " versionCode:" + versionCode );
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

}
