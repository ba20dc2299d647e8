/*
 * Read-only content provider that reports the store's upgrade data for one package. query takes
 * the package name from selectionArgs[0], asks AppStoreServiceHandler for upgrade info, and
 * returns a one-row MatrixCursor whose columns match the constants below. insert, update and
 * delete change nothing. onCreate opens a SQLite table with the same columns, but query builds its
 * reply from the service response rather than the table.
 */
package com.zalmevik.cde.store.broadcast;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.zalmevik.appstore.sdk.bean.appstore.AppListReply;
import com.zalmevik.appstore.sdk.bean.appstore.entity.AppInfo;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.hitv.logging.HiLog;

import java.util.HashMap;
import java.util.List;

public class AppUpdateProvider extends ContentProvider {
    private static final String TABLE_NAME = "appupdate";
    private static final String PROVIDER_NAME = "com.zalmevik.store.appversion";
    public static final Uri CONTENT_URI = Uri.parse("content://" + PROVIDER_NAME
            + "/" + TABLE_NAME);

    private static final int ITEMS = 1;
    private static final int ITEM = 2;
    /**
     * ITEMS matches the bare table path and ITEM the table path plus one segment; getType throws
     * for anything else.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI(PROVIDER_NAME, TABLE_NAME, ITEMS);
        uriMatcher.addURI(PROVIDER_NAME, TABLE_NAME + "/*", ITEM);
    }

    /**
     * Column names shared by the table schema in MyDatabaseHelper and the cursor built in query.
     */
    public static final String packageName = "packageName";
    public static final String versionCode = "versionCode";
    public static final String appId = "appId";
    public static final String version = "version";
    public static final String releaseNote = "releaseNote";
    public static final String upgradeType = "upgradeType";


    private static final String TAG = "AppUpdateProvider";

    /**
     * Static, so every provider instance shares the handle assigned in onCreate.
     */
    private static SQLiteDatabase database;
    private static final int DATABASE_VERSION = 1;

    private Application context =null;

    private static class MyDatabaseHelper extends SQLiteOpenHelper {
        public MyDatabaseHelper(Context context, String name,
                SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {

            String createTableSql = "create table if not exists " + TABLE_NAME + " ("
                    + appId + " text,"
                    + packageName + " text,"
                    + versionCode + " integer,"
                    + version + " text,"
                    + releaseNote + " text,"
                    + upgradeType + " integer );";

            database.execSQL(createTableSql);

        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion,
                int newVersion) {

            Log.w(TAG, "updating database from version " + oldVersion + " to "
                    + newVersion);
            // A version bump drops the table, losing all stored rows, before it is recreated.
            database.execSQL("drop table if exists " + TABLE_NAME);
            onCreate(database);
        }
    }


    @Override
    public int delete(Uri uri, String s, String[] aString) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {

        String str;
        switch (uriMatcher.match(uri)) {

        case ITEMS:
            str = "vnd.android.cursor.dir/vnd.easymorse.mycp";
            break;
        case ITEM:
            str = "vnd.android.cursor.item/vnd.easymorse.mycp";
            break;
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }


        return str;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentvalues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        try {
            // If this cast fails, context stays null and every query returns null.
            context = (Application) getContext().getApplicationContext();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The database file is named after the table.
        database = new MyDatabaseHelper(getContext(), TABLE_NAME, null,
                DATABASE_VERSION).getWritableDatabase();
        return database == null ? false : true;
    }


    /**
     * Synchronized, so concurrent queries on one provider run one at a time and their service
     * calls do not overlap.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {

        HiAppStore.isSafe = true;

        if (context == null){
            return null;
        }

        String tempName = "";
        // Only the first selection argument is used; projection, selection and sortOrder are
        // ignored.
        if (selectionArgs != null && selectionArgs.length > 0)
            tempName = selectionArgs[0];

        String tempid = "";
        String tempCode = "0";
        String tempVersion = "";
        String tempNote = "";
        String tempType = "";
        // A null or whitespace-only package name yields a null cursor rather than an empty one.
        if (tempName == null || "".equals(tempName.trim())) {
            HiLog.i(TAG, "null package name");
            return null;
        }
        // Starts as an empty AppInfo, so if the service call fails or returns no entries the row
        // is filled from this default object.
        AppInfo appInfo = new AppInfo();
        List<AppInfo> appList = null;
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("appPkList", tempName);

        try {
            // refreshService runs before the request; any exception from either call leaves
            // appList null.
            AppStoreServiceHandler.getInstance(context).refreshService(context);
            AppListReply listReplayUpgrade = AppStoreServiceHandler.getInstance(context)
                    .getAppUpgradeInfoByPackageName2(paramMap);
            appList = listReplayUpgrade.getList();
        } catch (Exception e) {

            e.printStackTrace();
        }

        HiLog.i(TAG, "appList.size()===" + (appList == null ? 0 : appList.size())+" paramMap:"+paramMap.toString());
        if (appList != null && appList.size() > 0) {
            // Only the first returned entry is used.
            appInfo = appList.get(0);
        }

        if(selectionArgs!=null){
            if (appInfo!=null){
                if (String.valueOf(appInfo.getId())==null) {
                    tempid = "";
                }else{
                    tempid = String.valueOf(appInfo.getId());
                }
                if (String.valueOf(appInfo.getVersionCode())==null) {
                    tempCode = "0";
                }else{
                    tempCode = String.valueOf(appInfo.getVersionCode());
                }
                // A null version name is reported as "0" and a null release note as "".
                if (appInfo.getVersionName()==null) {
                    tempVersion = "0";
                }else{
                    tempVersion = String.valueOf(appInfo.getVersionName());
                }
                if (appInfo.getReleasenote()==null) {
                    tempNote = "";
                }else{
                    tempNote = String.valueOf(appInfo.getReleasenote());
                }
                if (String.valueOf(appInfo.getUpgradeType())==null) {
                    tempType = "";
                }else{
                    tempType = String.valueOf(appInfo.getUpgradeType());
                }


                HiLog.i(TAG, "insert new  data2 " + tempCode + " " + tempid + " "
                        + tempName + " " + tempVersion);

            }


        }

        String[] columns = {appId, packageName, versionCode, version, releaseNote,upgradeType};
        MatrixCursor cursor = new MatrixCursor(columns);
        // Always exactly one row; the package name echoes the request, and every value, including
        // the version code, is stored as a String.
        cursor.addRow(new Object[]{tempid, tempName, tempCode,tempVersion,tempNote,tempType});
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentvalues, String s,
            String[] as) {
        return 0;
    }

}
