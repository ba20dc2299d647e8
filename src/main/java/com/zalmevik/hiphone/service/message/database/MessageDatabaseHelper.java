/*
 * Opens message_service.db at version 1 and creates its single table, t_license, with one row per
 * package name and a pull_flag that defaults to 1.
 */
package com.zalmevik.hiphone.service.message.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * t_license holds the packages whose messages are pulled; packageName is the key that
 * MessageDatabaseHandler's CONFLICT_REPLACE writes rely on.
 */
public class MessageDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "message_service.db";
    private static final int DATABASE_VERSION = 1;

    public MessageDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // PRIMARY KEY on packageName makes a second insert for the same package a conflict, which
        // a REPLACE write resolves by overwriting the row.
        db.execSQL("CREATE TABLE IF NOT EXISTS t_license ("
                + "packageName TEXT PRIMARY KEY NOT NULL, "
                + "pull_flag INTEGER DEFAULT 1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops t_license with all its rows and recreates it empty. It runs only when
        // DATABASE_VERSION is raised above the stored version.
        db.execSQL("DROP TABLE IF EXISTS t_license");
        onCreate(db);
    }
}
