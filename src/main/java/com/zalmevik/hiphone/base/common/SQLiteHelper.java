/*
 * Opens the appinfos database at version 1 and creates the appopennum table from LockDatabse's
 * statement; the package-private constructor lets only classes in this package build it.
 */
package com.zalmevik.hiphone.base.common;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteHelper extends SQLiteOpenHelper{

	private static final String TAG = "SQLiteHelper";
	private static final String DATABASENAME = "appinfos";
	private static final int DB_VERSION = 1;

	SQLiteHelper(Context context) {
		super(context, DATABASENAME, null, DB_VERSION);
	}

	/**
	 * Any version change, up or down, drops the table and recreates it, so all stored open counts
	 * and downloaded flags are lost.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldDbVersion, int newDbVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + LockDatabse.TABLE_NAME_APPOPENNUM
				);
		onCreate(db);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// A failed create is only logged, so the database still opens without the table.
		try{
			db.execSQL(LockDatabse.CREATE_TABLE_CHANNEL);
			Log.d(TAG, "create table");
		}catch(SQLException e) {
			Log.e(TAG, "create table SQLException", e);
		}
	}
    
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldDbVersion, int newDbVersion) {

		db.execSQL("DROP TABLE IF EXISTS " + LockDatabse.TABLE_NAME_APPOPENNUM
				);
		onCreate(db);

	}
}
