/*
 * Keeps one process-wide SQLite connection for the t_license table, opened through
 * MessageDatabaseHelper with the Context of the first getInstance call. If opening fails, mDb
 * stays null and every method logs and returns its failure value (false, null or -1).
 * insertLicense stores a whole list in one transaction, queryLicenses reads rows into PackageBean
 * objects, and updatePullFlag inserts or updates one row keyed by packageName.
 */
package com.zalmevik.hiphone.service.message.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalmevik.hiphone.service.message.bean.PackageBean;
import com.zalmevik.hitv.logging.HiLog;

import java.util.ArrayList;
import java.util.List;

public class MessageDatabaseHandler {

    private static final String TAG = "MessageDatabaseHandler";

    private MessageDatabaseHelper mDatabaseHelper;
    private static volatile MessageDatabaseHandler instance = null;
    private SQLiteDatabase mDb = null;

    private MessageDatabaseHandler() {
    }

    /**
     * Any exception from creating or opening the database is caught here, which leaves mDb null.
     */
    private MessageDatabaseHandler(Context context) {
        try {
            this.mDatabaseHelper = new MessageDatabaseHelper(context);
            mDb = mDatabaseHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            mDb = null;
        }
    }

    public static MessageDatabaseHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (MessageDatabaseHandler.class) {
                if (instance == null) {
                    instance = new MessageDatabaseHandler(context);
                }
            }
        }

        return instance;
    }

    /**
     * Synchronized on the handler, so concurrent calls to this method run one at a time.
     */
    public synchronized boolean insertLicense(List<String> licenses) {
        HiLog.d(TAG, "insertLicenses.......");

        if (licenses == null || licenses.size() == 0) {
            HiLog.e(TAG, "insertLicenses failed, license is null or size is 0");
            return false;
        }

        if (mDb == null) {
            HiLog.e(TAG, "mDb is null, insertLicenses failed");
            return false;
        }

        // Rows are committed only if setTransactionSuccessful is reached; an exception skips it,
        // so endTransaction in finally rolls back every row of the list.
        mDb.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            for (String pkg : licenses) {
                contentValues.put("packageName", pkg);
                // Every license is stored with pull_flag 1, and CONFLICT_REPLACE overwrites any
                // conflicting row. The values object is cleared after each insert so it can be
                // reused for the next package.
                contentValues.put("pull_flag", 1);
                mDb.insertWithOnConflict ("t_license", null,
                        contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                contentValues.clear();
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            HiLog.e(TAG, "database insertWithOnConflict Exception");
            return false;
        } finally {
            mDb.endTransaction();
        }
        return true;
    }

    /**
     * The columns argument is not passed to the query. Returns null when the database is missing,
     * the query fails or no rows match, so callers never get an empty list.
     */
    public List<PackageBean> queryLicenses(String[] columns, String selection, String[] selectionArgs){
        Cursor cursor = null;

        if (mDb == null) {
            HiLog.e(TAG, "getChannels failed, mDb is null");
            return null;
        }

        try {
            // all columns are always queried
            cursor = mDb.query("t_license",
                    null,
                    selection,
                    selectionArgs, null, null, null);

        } catch (Exception e) {
            HiLog.e(TAG, "database query Exception");
            return null;
        }

        if (cursor == null) {
            return null;
        }

		List<PackageBean> packages = null;
		int count = cursor.getCount();
        if (count>0) {
    		packages = new ArrayList<PackageBean>();
    		cursor.moveToFirst();
    		do {
    			PackageBean packageBean = new PackageBean();
    			packageBean.setPackageName(cursor.getString(cursor
    					.getColumnIndex("packageName")));
    			packageBean.setPullFlag(cursor.getInt(cursor
    					.getColumnIndex("pull_flag")));
    			packages.add(packageBean);
    		} while (cursor.moveToNext());
        }
    	if (cursor != null 
    			&& !cursor.isClosed()) {
		    cursor.close();
    	}
        return packages;
    }
    
	/**
	 * Upserts one row by the packageName in initialValues, using a query to choose between insert
	 * and update. Returns the new row id from an insert or the number of rows changed by an
	 * update, and -1 for null input, no database or a failed query.
	 */
	public long updatePullFlag(ContentValues initialValues) {
		if (initialValues == null) {
			HiLog.e(TAG, "insert: param initialValues is null");
			return -1;
		}

		if (mDb == null) {
			HiLog.e(TAG, "dataBase is null");
			return -1;
		}

		long ret;
		Cursor cursor;
		try {
			cursor = mDb
					.query("t_license",
							null,
							"packageName=?",
							new String[] { initialValues.getAsString("packageName") },
							null, null, null);
		} catch (Exception e) {
			HiLog.e(TAG, "database query Exception");
			return -1;
		}

		if (cursor == null) {
			return -1;
		}

		int count = cursor.getCount();
		if (count <= 0) {
			ret = mDb.insertWithOnConflict(
					"t_license", null,
					initialValues, SQLiteDatabase.CONFLICT_REPLACE);
		} else {

			ret = mDb.updateWithOnConflict(
					"t_license", initialValues,
					"packageName=?",
					new String[] { initialValues.getAsString("packageName") },
					SQLiteDatabase.CONFLICT_REPLACE);
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return ret;
	}
}
