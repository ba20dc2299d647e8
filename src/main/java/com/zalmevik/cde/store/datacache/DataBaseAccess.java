/*
 * Stores cache metadata in one SQLite database with two tables: db_cache_table keeps serialized
 * bytes inline and file_cache_table keeps a file path. Each row also carries a key, valid and
 * clear durations in seconds, a last-update time in milliseconds and a size. getInstance hands out
 * one shared helper whose writable handle, mSQLiteDatabase, all other methods use, and reopens it
 * when it was closed or the file was deleted. Writes look the key up, then insert or update, and
 * most reads rebuild CacheItem objects with expiry flags computed from the current clock. The
 * query, write and delete methods catch their own exceptions and, where they return a value,
 * signal failure through false, null, an empty collection or zero.
 */
package com.zalmevik.cde.store.datacache;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalmevik.hitv.logging.HiLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据缓存数据库访问类(操作db cache/file cache 表)
 */
class DataBaseAccess extends SQLiteOpenHelper {

    /**
     * Name of the database file; getInstance also looks this file up on disk to notice when it has
     * been deleted while the instance lives.
     */
    private static final String DATABASE_NAME = "tc_data_cache_database";
    /**
     * Any change of this number, up or down, makes SQLiteOpenHelper call onUpgrade or onDowngrade,
     * and both drop and recreate the two tables, so every cached row is lost.
     */
    private static final int DATABASE_VERSION = 5;
    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed instance, as double-checked locking requires.
     */
    private static volatile DataBaseAccess mInstance;
    /**
     * 表BD_CACHE的结构
     * KEY TEXT Y 项的id
     * VALUE BLOB N 存储DB_CACHE缓存数据
     * VALID_DUR INT N 数据有效缓存时间
     * CLEAR_DUR INT N 数据可清理时间
     * LAST_UPDATE INT N 最后数据更新时间
     * SIZE INT N 数据大小
     */
    private final String TABLE_NAME_DB_CACHE = "db_cache_table";
    /**
     * Neither table declares a primary key or unique constraint on this column, so one row per key
     * rests only on the query-then-insert logic of the insertOrUpdate methods.
     */
    private final String FIELD_DB_CACHE_KEY = "key";
    private final String FIELD_DB_CACHE_VALUE = "value";
    private final String FIELD_DB_CACHE_VALID_DURATION = "valid_dur";
    private final String FIELD_DB_CACHE_CLEAR_DURATION = "clear_dur";
    private final String FIELD_DB_CACHE_LAST_UPDATE = "last_update";
    private final String FIELD_DB_CACHE_SIZE = "size";
    /**
     * 表FILE_CACHE的结构
     * KEY TEXT Y 项的id
     * PATH TEXT N 文件路径
     * VALID_DUR INT N 数据有效缓存时间
     * CLEAR_DUR INT N 数据可清理时间
     * LAST_UPDATE INT N 最后数据更新时间
     * SIZE INT N 数据大小
     */
    private final String TABLE_NAME_FILE_CACHE = "file_cache_table";
    /**
     * The column names are identical to the db_cache ones; the two tables differ only in path
     * (TEXT) versus value (BLOB).
     */
    private final String FIELD_FILE_CACHE_KEY = "key";
    private final String FIELD_FILE_CACHE_PATH = "path";
    private final String FIELD_FILE_CACHE_VALID_DURATION = "valid_dur";
    private final String FIELD_FILE_CACHE_CLEAR_DURATION = "clear_dur";
    private final String FIELD_FILE_CACHE_LAST_UPDATE = "last_update";
    private final String FIELD_FILE_CACHE_SIZE = "size";
    /**
     * The single handle used by every query and write; it stays null if opening fails in the
     * constructor, and getInstance replaces it when it is closed or the file is gone.
     */
    private SQLiteDatabase mSQLiteDatabase;
    /**
     * Opening the database here runs onCreate on first use; an exception is only printed and
     * leaves mSQLiteDatabase null until a later getInstance call reopens it, while each method's
     * own catch turns the resulting NullPointerException into its failure value.
     */
    private DataBaseAccess(Application context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        try {
            mSQLiteDatabase = getWritableDatabase();
        } catch  (Exception e) {
            e.printStackTrace();
        }
    }
    // similar use as singleton model required，here will be used for saving the same database
    private static final Object lock = new Object();

    /**
     * Only the first call constructs, under the lock with a second null check; later calls skip
     * the lock and check the file and handle instead, using the Application passed on those calls
     * only to locate the database file.
     */
    public static DataBaseAccess getInstance(Application context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new DataBaseAccess(context);
                }
            }
        } else {
            File database = context.getDatabasePath(DATABASE_NAME);
            // A failure while reopening is only printed; the instance is still returned, possibly
            // with a null or closed handle.
            try {
                if (!database.exists()) {
                    Log.d("CEXX", "database file is deleted, now recreate it...");
                    // The old handle is closed first so that getWritableDatabase opens a new one
                    // instead of handing back the cached handle, which recreates the missing file
                    // and runs onCreate.
                    if (mInstance.mSQLiteDatabase != null)
                        mInstance.mSQLiteDatabase.close();
                    mInstance.mSQLiteDatabase = mInstance.getWritableDatabase();
                } else {
                    // A handle that is missing or was closed, for example by close(), is reopened
                    // here; an open handle on an existing file is returned unchanged.
                    if (mInstance.mSQLiteDatabase == null || !mInstance.mSQLiteDatabase.isOpen()) {
                        if (mInstance.mSQLiteDatabase != null)
                            mInstance.mSQLiteDatabase.close();
                        mInstance.mSQLiteDatabase = mInstance.getWritableDatabase();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The columns carry no constraints or defaults, and the SQL is built from the FIELD_
        // constants, so renaming a constant changes the schema only for newly created databases.
        final String TABLE_DB_CACHE_CREATE = "CREATE TABLE " + TABLE_NAME_DB_CACHE + " ("
                + FIELD_DB_CACHE_KEY + " TEXT, "
                + FIELD_DB_CACHE_VALUE + " BLOB, "
                + FIELD_DB_CACHE_VALID_DURATION + " INTEGER, "
                + FIELD_DB_CACHE_CLEAR_DURATION + " INTEGER, "
                + FIELD_DB_CACHE_LAST_UPDATE + " INTEGER, "
                + FIELD_DB_CACHE_SIZE + " INTEGER"
                + ")";
        db.execSQL(TABLE_DB_CACHE_CREATE);

        final String TABLE_FILE_CACHE_CREATE = "CREATE TABLE " + TABLE_NAME_FILE_CACHE + " ("
                + FIELD_FILE_CACHE_KEY + " TEXT, "
                + FIELD_FILE_CACHE_PATH + " TEXT, "
                + FIELD_FILE_CACHE_VALID_DURATION + " INTEGER, "
                + FIELD_FILE_CACHE_CLEAR_DURATION + " INTEGER, "
                + FIELD_FILE_CACHE_LAST_UPDATE + " INTEGER, "
                + FIELD_FILE_CACHE_SIZE + " INTEGER"
                + ")";
        db.execSQL(TABLE_FILE_CACHE_CREATE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        HiLog.d("onUpgrade", "DataBaseAccess onUpgrade:" + oldVersion + " " + newVersion);
        try {
            // Upgrade and downgrade behave the same: both tables are dropped and rebuilt empty,
            // with no migration of rows.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_DB_CACHE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_FILE_CACHE);
            // onCreate is reused so the rebuilt schema matches a fresh install; an exception is
            // printed and leaves whatever tables were already dropped or created.
            onCreate(db);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        HiLog.d("onDowngrade", "DataBaseAccess onDowngrade:" + oldVersion + " " + newVersion);
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_DB_CACHE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_FILE_CACHE);
            onCreate(db);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        // Closes only the handle held in mSQLiteDatabase, and only when it is open; the next
        // getInstance call sees it closed and reopens it.
        if (mSQLiteDatabase != null && mSQLiteDatabase.isOpen())
            mSQLiteDatabase.close();
    }

    /**
     * insert the cacheitem & cachebyte into DBcache table
     *
     * @param item      cacheitem
     * @param bytes     cacheitem.bytes
     * @return insert success or not
     */
    public boolean insertOrUpdateDBCacheTable(CacheItem item, byte[] bytes) {
        // The key is looked up first. When no row has it, a row is inserted; otherwise every row
        // with that key is updated. An insert result of -1 or an exception returns false; an
        // update touching zero rows still returns true.
        try {
            ContentValues values = new ContentValues();
            values.put(FIELD_DB_CACHE_KEY, item.getKey());
            values.put(FIELD_DB_CACHE_VALUE, bytes);
            values.put(FIELD_DB_CACHE_VALID_DURATION, item.getValidDuration());
            values.put(FIELD_DB_CACHE_CLEAR_DURATION, item.getClearDuration());
            values.put(FIELD_DB_CACHE_LAST_UPDATE, item.getLastUpdate());
            values.put(FIELD_DB_CACHE_SIZE, item.getSize());
            // The lookup fetches all columns, but only its row count is used, to choose between
            // insert and update.
            Cursor cursor = mSQLiteDatabase.query(
                    TABLE_NAME_DB_CACHE,         //表名
                    null,                        //显示的列名，null全部列均显示
                    FIELD_DB_CACHE_KEY + "=?",   //行筛选，条件化简
                    new String[]{
                            item.getKey()
                    },                           //筛选条件格式化
                    null,
                    null,
                    null
            );
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null)
                    cursor.close();
                if (mSQLiteDatabase.insert(TABLE_NAME_DB_CACHE, null, values) == -1)
                    return false;
            } else {
                mSQLiteDatabase.update(TABLE_NAME_DB_CACHE, values, FIELD_DB_CACHE_KEY + "=?",
                        new String[]{
                                item.getKey()
                        });
            }
            if (cursor != null) {
                cursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * insert the cacheitem & file path into FileCache table
     *
     * @param item      cacheitem
     * @param path      cacheitem.path
     * @return insert success or not
     */
    public boolean insertOrUpdateFileCacheTable(CacheItem item, String path) {

        try {
            // Same flow as insertOrUpdateDBCacheTable, but the row holds the file path instead of
            // the bytes: a missing key leads to an insert whose -1 result returns false, and an
            // existing key updates every row carrying it.
            ContentValues values = new ContentValues();
            values.put(FIELD_FILE_CACHE_KEY, item.getKey());
            values.put(FIELD_FILE_CACHE_PATH, path);
            values.put(FIELD_FILE_CACHE_VALID_DURATION, item.getValidDuration());
            values.put(FIELD_FILE_CACHE_CLEAR_DURATION, item.getClearDuration());
            values.put(FIELD_FILE_CACHE_LAST_UPDATE, item.getLastUpdate());
            values.put(FIELD_FILE_CACHE_SIZE, item.getSize());
            Cursor cursor = mSQLiteDatabase.query(
                    TABLE_NAME_FILE_CACHE,           //表名
                    null,                            //显示的列名，null全部列均显示
                    FIELD_FILE_CACHE_KEY + "=?",     //行筛选，条件化简
                    new String[]{
                            item.getKey()
                    },                 //筛选条件格式化
                    null,
                    null,
                    null
            );
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null)
                    cursor.close();
                if (mSQLiteDatabase.insert(TABLE_NAME_FILE_CACHE, null, values) == -1)
                    return false;
            } else {
                mSQLiteDatabase.update(TABLE_NAME_FILE_CACHE, values, FIELD_FILE_CACHE_KEY + "=?",
                        new String[]{
                                item.getKey()
                        });
            }
            if (cursor != null) {
                cursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * query the db table to get cacheitem & cachebyte
     * @param key   the cacheItem key
     * @return query result
     */
    public CacheItem queryDBCacheTable(String key) {
        // This returns null when the cursor is null, no row has the key, or an exception occurs.
        // With duplicate rows, only the first row is read.
        CacheItem item = new CacheItem();
        try {
            // The getters below use the projection order: value 0, valid_dur 1, clear_dur 2,
            // last_update 3, size 4, so reordering this array means changing those indexes.
            Cursor cursor = mSQLiteDatabase.query(
                    TABLE_NAME_DB_CACHE,
                    new String[]{
                            FIELD_DB_CACHE_VALUE,
                            FIELD_DB_CACHE_VALID_DURATION,
                            FIELD_DB_CACHE_CLEAR_DURATION,
                            FIELD_DB_CACHE_LAST_UPDATE,
                            FIELD_DB_CACHE_SIZE
                    },
                    FIELD_DB_CACHE_KEY + "=?",
                    new String[]{
                            key
                    },
                    null,
                    null,
                    null
            );
            if (cursor == null) {
                return null;
            }
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    cursor.close();
                    return null;
                } else {
                    // A new cursor sits before its first row, so moveToFirst is needed before any
                    // get call.
                    cursor.moveToFirst();
                    // The key comes from the argument and is not read back from the row.
                    item.setKey(key);
                    item.setBytes(cursor.getBlob(0));
                    item.setValidDuration(cursor.getInt(1));
                    item.setClearDuration(cursor.getInt(2));
                    item.setLastUpdate(cursor.getLong(3));
                    item.setSize(cursor.getInt(4));
                    // Both flags are computed against the clock at read time and are never stored;
                    // with validDuration 600 and lastUpdate 300 seconds ago, dataIsInvalid yields
                    // false, so the item counts as valid.
                    item.setInvalid(dataIsInvalid(item.getValidDuration(), item.getLastUpdate()));
                    item.setCanBeCleared(dataCanBeCleared(item.getClearDuration(), item.getLastUpdate()));
                    cursor.close();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return item;
    }

    /**
     * get the list of all cacheitems (without bytes) together with their clear state
     *
     * @return the list of cacheItem
     */
    public List<CacheItem> queryDBCacheForClearBySize() {
        // Reads metadata for every row, without the value blob, in whatever order SQLite returns
        // since there is no ORDER BY. A null cursor gives null, an empty table gives an empty
        // list, and an exception mid-loop returns the items read so far.
        List<CacheItem> list = new ArrayList<CacheItem>();
        try {
            Cursor cursor = mSQLiteDatabase.query(
                    TABLE_NAME_DB_CACHE,
                    new String[]{
                            FIELD_DB_CACHE_KEY,
                            FIELD_DB_CACHE_SIZE,
                            FIELD_DB_CACHE_CLEAR_DURATION,
                            FIELD_DB_CACHE_LAST_UPDATE,
                            FIELD_DB_CACHE_VALID_DURATION
                    },
                    null,
                    null,
                    null,
                    null,
                    null
            );
            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() > 0) {
                // 防止cursor的哨兵位置在此函数的调用前被移至末端最后位置从而导致取不到数据，移哨兵至正确初始位置
                cursor.moveToFirst();
                // The first row is read before the loop and each later row after moveToNext until
                // isLast, so every row is read once; the indexes follow the projection key, size,
                // clear_dur, last_update, valid_dur.
                CacheItem item = new CacheItem();
                item.setKey(cursor.getString(0));
                item.setSize(cursor.getLong(1));
                item.setClearDuration(cursor.getInt(2));
                item.setLastUpdate(cursor.getLong(3));
                item.setValidDuration(cursor.getInt(4));
                // setCacheData receives the same clearable result that setCanBeCleared gets two
                // lines below.
                item.setCacheData(dataCanBeCleared(item.getClearDuration(), item.getLastUpdate()));
                item.setInvalid(dataIsInvalid(item.getValidDuration(), item.getLastUpdate()));
                item.setCanBeCleared(dataCanBeCleared(item.getClearDuration(), item.getLastUpdate()));
                list.add(item);
                while (!cursor.isLast()) {
                    cursor.moveToNext();
                    item = new CacheItem();
                    item.setKey(cursor.getString(0));
                    item.setSize(cursor.getLong(1));
                    item.setClearDuration(cursor.getInt(2));
                    item.setLastUpdate(cursor.getLong(3));
                    item.setValidDuration(cursor.getInt(4));
                    item.setCacheData(dataCanBeCleared(item.getClearDuration(), item.getLastUpdate()));
                    item.setInvalid(dataIsInvalid(item.getValidDuration(), item.getLastUpdate()));
                    item.setCanBeCleared(dataCanBeCleared(item.getClearDuration(), item.getLastUpdate()));
                    list.add(item);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * get the size of all items used in db table except this item
     * @param key   the cacheItem needed to add
     * @return  the size of all other items used
     */
    public long queryDBCacheSizeUsed(String key) {
        // Sums size over all rows whose key differs from the given one, giving the space used by
        // everything else; with sizes A=100, B=250, C=50 and key "B", the result is 150.
        long sum = 0;
        try {
            // The SQL spells size and key literally, so they must stay equal to
            // FIELD_DB_CACHE_SIZE and FIELD_DB_CACHE_KEY; rows whose key is NULL also drop out,
            // since NULL <> ? is never true.
            Cursor cursor = mSQLiteDatabase.rawQuery("SELECT SUM(size) FROM " + TABLE_NAME_DB_CACHE + " WHERE key" + "<>?",
                    new String[]{key});
            // A SUM without GROUP BY always yields one row, so this check mainly guards against a
            // null cursor; any failure leaves sum at 0.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                sum = cursor.getLong(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return sum;
    }

    /**
     * query the file table to get cacheitem & file path
     * @param key   the cacheItem key
     * @return query result
     */
    public CacheItem queryFileCacheTable(String key) {

        // Same lookup as queryDBCacheTable but reads the path in place of the bytes: null for a
        // null cursor, a missing key or an exception, and only the first of several rows with the
        // key otherwise.
        CacheItem item = new CacheItem();
        try {
            // The getters below use the projection order: path 0, valid_dur 1, clear_dur 2,
            // last_update 3, size 4.
            Cursor cursor = mSQLiteDatabase.query(
                    TABLE_NAME_FILE_CACHE,
                    new String[]{
                            FIELD_FILE_CACHE_PATH,
                            FIELD_FILE_CACHE_VALID_DURATION,
                            FIELD_FILE_CACHE_CLEAR_DURATION,
                            FIELD_FILE_CACHE_LAST_UPDATE,
                            FIELD_FILE_CACHE_SIZE
                    },
                    FIELD_FILE_CACHE_KEY + "=?",
                    new String[]{
                            key
                    },
                    null,
                    null,
                    null
            );
            if (cursor == null) {
                return null;
            }
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    cursor.close();
                    return null;
                } else {
                    cursor.moveToFirst();
                    item.setKey(key);
                    item.setPath(cursor.getString(0));
                    item.setValidDuration(cursor.getInt(1));
                    item.setClearDuration(cursor.getInt(2));
                    item.setLastUpdate(cursor.getLong(3));
                    item.setSize(cursor.getInt(4));
                    item.setInvalid(dataIsInvalid(item.getValidDuration(), item.getLastUpdate()));
                    item.setCanBeCleared(dataCanBeCleared(item.getClearDuration(), item.getLastUpdate()));
                    cursor.close();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return item;
    }

    /**
     * Like queryDBCacheForClearBySize for the file table, adding each row's path; it returns null
     * only for a null cursor, and otherwise a list that is empty for an empty table or partial
     * after an exception.
     */
    public List<CacheItem> queryFileCacheForClearBySize() {
        List<CacheItem> list = new ArrayList<CacheItem>();
        try {
            Cursor cursor = mSQLiteDatabase.query(
                    TABLE_NAME_FILE_CACHE,
                    new String[]{
                            FIELD_FILE_CACHE_KEY,
                            FIELD_FILE_CACHE_SIZE,
                            FIELD_FILE_CACHE_CLEAR_DURATION,
                            FIELD_FILE_CACHE_LAST_UPDATE,
                            FIELD_FILE_CACHE_PATH,
                            FIELD_FILE_CACHE_VALID_DURATION
                    },
                    null,
                    null,
                    null,
                    null,
                    null
            );
            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() > 0) {
                // 防止cursor的哨兵位置在此函数的调用前被移至末端最后位置从而导致取不到数据，移哨兵至正确初始位置
                cursor.moveToFirst();
                // Indexes follow the projection: key 0, size 1, clear_dur 2, last_update 3, path
                // 4, valid_dur 5.
                CacheItem item = new CacheItem();
                item.setKey(cursor.getString(0));
                item.setSize(cursor.getLong(1));
                item.setClearDuration(cursor.getInt(2));
                item.setLastUpdate(cursor.getLong(3));
                item.setPath(cursor.getString(4));
                item.setValidDuration(cursor.getInt(5));
                item.setCacheData(dataCanBeCleared(item.getClearDuration(), item.getLastUpdate()));
                item.setInvalid(dataIsInvalid(item.getValidDuration(), item.getLastUpdate()));
                item.setCanBeCleared(dataCanBeCleared(item.getClearDuration(), item.getLastUpdate()));
                list.add(item);
                while (!cursor.isLast()) {
                    cursor.moveToNext();
                    item = new CacheItem();
                    item.setKey(cursor.getString(0));
                    item.setSize(cursor.getLong(1));
                    item.setClearDuration(cursor.getInt(2));
                    item.setLastUpdate(cursor.getLong(3));
                    item.setPath(cursor.getString(4));
                    item.setValidDuration(cursor.getInt(5));
                    item.setCacheData(dataCanBeCleared(item.getClearDuration(), item.getLastUpdate()));
                    item.setInvalid(dataIsInvalid(item.getValidDuration(), item.getLastUpdate()));
                    item.setCanBeCleared(dataCanBeCleared(item.getClearDuration(), item.getLastUpdate()));
                    list.add(item);
                }
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Lists only the key and path of every file row, with no expiry flags; null for a null cursor,
     * otherwise a list that may be partial after an exception.
     */
    public List<CacheItem> queryFileCacheForCheckUp() {
        List<CacheItem> list = new ArrayList<CacheItem>();
        try {
            Cursor cursor = mSQLiteDatabase.query(
                    TABLE_NAME_FILE_CACHE,
                    new String[]{
                            FIELD_FILE_CACHE_KEY,
                            FIELD_FILE_CACHE_PATH
                    },
                    null,
                    null,
                    null,
                    null,
                    null
            );
            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() > 0) {
                // 防止cursor的哨兵位置在此函数的调用前被移至末端最后位置从而导致取不到数据，移哨兵至正确初始位置
                cursor.moveToFirst();
                CacheItem item = new CacheItem();
                item.setKey(cursor.getString(0));
                item.setPath(cursor.getString(1));
                list.add(item);
                while (!cursor.isLast()) {
                    cursor.moveToNext();
                    item = new CacheItem();
                    item.setKey(cursor.getString(0));
                    item.setPath(cursor.getString(1));
                    list.add(item);
                }
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same sum as queryDBCacheSizeUsed over the file table, excluding rows with the given key; the
     * literal column names must match the FIELD_FILE_CACHE constants.
     */
    public long queryFileCacheSizeUsed(String key) {
        long sum = 0;
        try {
            Cursor cursor = mSQLiteDatabase.rawQuery("SELECT SUM(size) FROM " + TABLE_NAME_FILE_CACHE + " WHERE key" + "<>?",
                    new String[]{key});
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                sum = cursor.getLong(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return sum;
    }

    /**
     * Removes every row of db_cache_table; the file table is untouched.
     */
    public void deleteAllFromDBCacheTable() {
        try {
            mSQLiteDatabase.delete(TABLE_NAME_DB_CACHE, null, null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Null or empty keys do nothing; each key gets its own delete that removes every row sharing
     * it, with no transaction, so an exception stops the loop but keeps the deletes already done.
     */
    public void deleteFromDBCacheTable(String[] keys) {
        try {
            if (keys == null || keys.length == 0) {
                return;
            }
            for (String key : keys) {
                mSQLiteDatabase.delete(TABLE_NAME_DB_CACHE, FIELD_DB_CACHE_KEY + "=?",
                        new String[]{key});
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Collects the keys whose rows are past their clear duration, then deletes them; returns null
     * when the cursor is null or the table is empty, and otherwise the list of keys, which may be
     * empty.
     */
    public List<String> deleteCanBeClearedFromDBCacheTable() {
        List<String> keyList = new ArrayList<String>();
        try {
            Cursor cursor = mSQLiteDatabase.query(
                    TABLE_NAME_DB_CACHE,
                    new String[]{
                            FIELD_DB_CACHE_KEY,
                            FIELD_DB_CACHE_CLEAR_DURATION,
                            FIELD_DB_CACHE_LAST_UPDATE,
                    },
                    null,
                    null,
                    null,
                    null,
                    null
            );
            if (cursor == null) {
                return null;
            }
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    cursor.close();
                    return null;
                } else {
                    // 防止cursor的哨兵位置在此函数的调用前被移至末端最后位置从而导致取不到数据，移哨兵至正确初始位置
                    cursor.moveToFirst();
                    // The clearing rule written inline in milliseconds: clear_dur -1 never
                    // expires; with clear_dur 3600 and last_update 4000 seconds ago, 4,000,000 >
                    // 3,600,000, so the key is taken. The 1000L keeps the product in long, so a
                    // clear_dur of 3,000,000 gives 3,000,000,000 without int overflow.
                    if (cursor.getInt(1) != -1
                            && System.currentTimeMillis() - cursor.getLong(2) > cursor.getInt(1) * 1000L) {
                        keyList.add(cursor.getString(0));
                    }
                    while (!cursor.isLast()) {
                        cursor.moveToNext();
                        if (cursor.getInt(1) != -1
                                && System.currentTimeMillis() - cursor.getLong(2) > cursor.getInt(1) * 1000L) {
                            keyList.add(cursor.getString(0));
                        }
                    }
                    // Deletion waits until the scan has finished; a key stored in several rows
                    // appears once per expired row, and its first delete already removes all of
                    // them.
                    for (String key : keyList) {
                        mSQLiteDatabase.delete(TABLE_NAME_DB_CACHE, FIELD_DB_CACHE_KEY + "=?",
                                new String[]{key});
                    }
                    // After an exception the keys gathered so far are still returned, though some
                    // of them may not have been deleted.
                    cursor.close();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return keyList;
    }

    /**
     * Removes every row of file_cache_table; the files at the stored paths are not touched here.
     */
    public void deleteAllFromFileCacheTable() {
        try{
        mSQLiteDatabase.delete(TABLE_NAME_FILE_CACHE, null, null);
    }catch (Exception e){
        e.printStackTrace();
    }
    }

    /**
     * Same per-key deletes as deleteFromDBCacheTable, with the null-or-empty check done before the
     * try.
     */
    public void deleteFromFileCacheTable(String[] keys) {
        if (keys == null || keys.length == 0) {
            return;
        }
        try {
            for (String key : keys) {
                mSQLiteDatabase.delete(TABLE_NAME_FILE_CACHE, FIELD_FILE_CACHE_KEY + "=?",
                        new String[]{key});
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same scan and rule as deleteCanBeClearedFromDBCacheTable, returning "list_key" and
     * "list_path" as parallel lists in which index i of both comes from the same row. Only table
     * rows are deleted and no file is removed; a null cursor or empty table gives null.
     */
    public Map<String, List<String>> deleteCanBeClearedFromFileCacheTable() {
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        try {
            Cursor cursor = mSQLiteDatabase.query(
                    TABLE_NAME_FILE_CACHE,
                    new String[]{
                            FIELD_FILE_CACHE_KEY,
                            FIELD_FILE_CACHE_CLEAR_DURATION,
                            FIELD_FILE_CACHE_LAST_UPDATE,
                            FIELD_FILE_CACHE_PATH
                    },
                    null,
                    null,
                    null,
                    null,
                    null
            );
            if (cursor == null) {
                return null;
            }
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    cursor.close();
                    return null;
                } else {
                    List<String> keyList = new ArrayList<String>();
                    List<String> pathList = new ArrayList<String>();
                    // 防止cursor的哨兵位置在此函数的调用前被移至末端最后位置从而导致取不到数据，移哨兵至正确初始位置
                    cursor.moveToFirst();
                    if (cursor.getInt(1) != -1
                            && System.currentTimeMillis() - cursor.getLong(2) > cursor.getInt(1) * 1000L) {
                        keyList.add(cursor.getString(0));
                        pathList.add(cursor.getString(3));
                    }
                    while (!cursor.isLast()) {
                        cursor.moveToNext();
                        if (cursor.getInt(1) != -1
                                && System.currentTimeMillis() - cursor.getLong(2) > cursor.getInt(1) * 1000L) {
                            keyList.add(cursor.getString(0));
                            pathList.add(cursor.getString(3));
                        }
                    }
                    for (String key : keyList) {
                        mSQLiteDatabase.delete(TABLE_NAME_FILE_CACHE, FIELD_FILE_CACHE_KEY + "=?",
                                new String[]{key});
                    }
                    cursor.close();
                    // The map is filled only after every delete and the cursor close succeed, so
                    // an exception returns an empty map even when some rows were already removed.
                    map.put("list_key", keyList);
                    map.put("list_path", pathList);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Data is valid only while the device clock reads a year after 2016 and the whole seconds
     * since lastUpdate are at most validDuration: with 600, 300 seconds elapsed gives false and
     * 601 gives true. -1 has no special meaning here, so it marks data invalid unless lastUpdate
     * lies at least a second in the future.
     */
    boolean dataIsInvalid(int validDuration, long lastUpdate) {
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.YEAR) > 2016 && (System.currentTimeMillis() - lastUpdate) / 1000 <= validDuration) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * -1 means never clearable; otherwise the elapsed milliseconds are cut to whole seconds before
     * comparing, so with clearDuration 60, 60,999 ms gives 60 > 60, which is false, and 61,000 ms
     * gives true.
     */
    boolean dataCanBeCleared(int clearDuration, long lastUpdate) {
        if (clearDuration == -1) {
            return false;
        } else {
            if ((System.currentTimeMillis() - lastUpdate) / 1000 > clearDuration) {
                return true;
            } else {
                return false;
            }
        }
    }


}
