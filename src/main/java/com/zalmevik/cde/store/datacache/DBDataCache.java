/*
 * Provides a process-wide cache that keeps serialized objects in a database table through
 * DataBaseAccess and mirrors them in the in-memory cache from DataCache when that cache is
 * initialized. put serializes a copy of the item, makes room with checkAndClearBySize, writes the
 * row and then the memory entry; get reads memory first, falls back to the database and hands back
 * a fresh copy. Eviction either removes every item flagged as clearable or removes items in order
 * of how far past their clear duration they are. Most public operations first call
 * waitDatabaseInit, which blocks briefly until getInstance has finished.
 */
package com.zalmevik.cde.store.datacache;

import android.app.Application;

import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.hitv.logging.HiLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DBDataCache extends DataCache {
    private static final String TAG = "DBDataCache";

    /**
     * Volatile so the unsynchronized null check in getInstance sees a fully built instance.
     */
    private static volatile DBDataCache mInstance;

    private static final Object lock = new Object();

    /**
     * True until construction starts; lets waitDatabaseInit start getInstance itself when no call
     * has begun yet.
     */
    private static boolean once = true;

    /**
     * Counts sleep rounds in waitDatabaseInit; reset only when the instance is created.
     */
    private static int initCount;

    /**
     * Set once getInstance has passed the creation block, which ends the wait in waitDatabaseInit.
     */
    private static boolean isInit;

    private Application mApplication;

    private DBDataCache(Application application) {
        super(application);
        this.mApplication = application;
    }

    /**
     * Cleanup by time and the data check-up run before the instance is published, so other threads
     * never see it before both finish; isInit is set on every call, including the fast path.
     */
    public static DBDataCache getInstance(Application application) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    once = false;
                    initCount = 0;
                    DBDataCache instance = new DBDataCache(application);
                    instance.clearByTime();
                    instance.cacheDataCheckUp();
                    mInstance = instance;
                }
            }
        }
        isInit = true;
        return mInstance;
    }

    /**
     * The caller's item is not stored: only key, data and durations are copied, and size and last
     * update are set here. Returns false for a null key or data, an empty serialization, no room,
     * or a failed write; the memory cache is updated only after the database write succeeds.
     */
    @Override
    public synchronized boolean put(CacheItem item) {
        waitDatabaseInit();
        if (item.getKey() == null || item.getCacheData() == null) {
            return false;
        }

        CacheItem realItem = new CacheItem();
        realItem.setKey(item.getKey());
        realItem.setCacheData(item.getCacheData());
        realItem.setValidDuration(item.getValidDuration());
        realItem.setClearDuration(item.getClearDuration());

        byte[] b = toByteArray(realItem.getCacheData());
        if (b == null || b.length == 0) {
            return false;
        }
        realItem.setSize(b.length);

        realItem.setLastUpdate(System.currentTimeMillis());
        if (checkAndClearBySize(item.getKey(), realItem.getSize())) {
            if (DataBaseAccess.getInstance(mApplication).insertOrUpdateDBCacheTable(realItem, b)) {
                HiLog.d("CEXX_put_" + item.getKey(), "write to native cache");
                if (mMemoryCacheInitialized) {
                    mMemoryCache.put(realItem.getKey(), realItem);
                    HiLog.d("CEXX_put_" + item.getKey(), "write to memory cache");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Memory hits have their invalid and clearable flags recomputed from their durations and last
     * update on every call. On a miss the database row is deserialized, its bytes dropped, and the
     * item cached in memory; bytes that fail to deserialize yield null. The returned copy lets
     * callers change it without touching the cached entry.
     */
    @Override
    public CacheItem get(String key) {
        waitDatabaseInit();
        if (key == null) {
            return null;
        }

        CacheItem cacheItem = null;

        if (mMemoryCacheInitialized) {
            cacheItem = (CacheItem) mMemoryCache.get(key);
            if (cacheItem != null) {
                boolean isInvalid = DataBaseAccess.getInstance(mApplication).dataIsInvalid(cacheItem.getValidDuration(), cacheItem.getLastUpdate());
                cacheItem.setInvalid(isInvalid);
                boolean canBeCleard = DataBaseAccess.getInstance(mApplication).dataCanBeCleared(cacheItem.getClearDuration(), cacheItem.getLastUpdate());
                cacheItem.setCanBeCleared(canBeCleard);
                HiLog.d("CEXX_get_" + key, "retrieved data from memory cache:" + isInvalid);
            }
        }

        if (cacheItem == null) {
            cacheItem = DataBaseAccess.getInstance(mApplication).queryDBCacheTable(key);
            if (cacheItem == null) {
                return null;
            }

            byte[] b = cacheItem.getBytes();
            if (b != null) {
                Object o = toObject(b);
                if (o == null) {
                    return null;
                }
                cacheItem.setCacheData(o);
                cacheItem.setBytes(null);

                if (mMemoryCacheInitialized) {
                    mMemoryCache.put(cacheItem.getKey(), cacheItem);
                }
            }
            HiLog.d("CEXX_get_" + key, "retrieved data from native cache");
        }

        CacheItem realItem = new CacheItem();
        realItem.setKey(cacheItem.getKey());
        realItem.setCacheData(cacheItem.getCacheData());
        realItem.setValidDuration(cacheItem.getValidDuration());
        realItem.setClearDuration(cacheItem.getClearDuration());
        realItem.setLastUpdate(cacheItem.getLastUpdate());
        realItem.setInvalid(cacheItem.isInvalid());
        realItem.setCanBeCleared(cacheItem.isCanBeCleared());
        return realItem;
    }

    @Override
    public void remove(String key) {
        waitDatabaseInit();
        if (mMemoryCacheInitialized) {
            mMemoryCache.remove(key);
        }
        DataBaseAccess.getInstance(mApplication).deleteFromDBCacheTable(new String[] {key});
    }

    @Override
    public void clearAll() {
        waitDatabaseInit();
        if (mMemoryCache != null) {
            mMemoryCache.clear();
            HiLog.d(TAG, "clearAll mMemoryCache");
        }
        DataBaseAccess.getInstance(mApplication).deleteAllFromDBCacheTable();
        HiLog.d(TAG, "clearAll all");
    }

    /**
     * Does not call waitDatabaseInit because getInstance runs it before isInit is set, where
     * waiting would only sleep. Keys deleted from the table are also dropped from memory.
     */
    @Override
    public void clearByTime() {
        List<String> clearedKeys = DataBaseAccess.getInstance(mApplication).
                deleteCanBeClearedFromDBCacheTable();
        if (mMemoryCacheInitialized && clearedKeys != null) {
            for (String key : clearedKeys) {
                mMemoryCache.remove(key);
            }
        }
        HiLog.d("CEXX_clearByTime", "clear by time");
    }

    /**
     * mCacheSize is multiplied by 1024 to compare with byte sizes, so a value of 100 gives a limit
     * of 102400. Returns true without clearing when the size is not limited, and false when the
     * item alone exceeds the limit.
     */
    @Override
    protected boolean checkAndClearBySize(String key, long size) {
        waitDatabaseInit();
        HiLog.d("CEXX_checkAndClearBySize_" + key, "\\Before checkAndClear\\ total cache size : " + mCacheSize * 1024);
        HiLog.d("CEXX_checkAndClearBySize_" + key, "\\Before checkAndClear\\ data size : " + size);
        if (!mCacheSizeInitialized || mCacheSize == -1) {
            HiLog.d("CEXX_checkAndClearBySize_" + key, "cache size not limited");
            return true;
        } else if (size > mCacheSize * 1024) {
            HiLog.d("CEXX_checkAndClearBySize_" + key, "out of cache size");
            return false;
        }

        // If current usage plus the new item fits, nothing is deleted.
        long usedSize = DataBaseAccess.getInstance(mApplication).queryDBCacheSizeUsed(key);
        if (usedSize + size <= mCacheSize * 1024) {
            HiLog.d("CEXX_checkAndClearBySize_" + key, "used cache size : " + usedSize);
            HiLog.d("CEXX_checkAndClearBySize_" + key, "cache size enough");
            return true;
        }

        // A null list is treated as enough room.
        List<CacheItem> cacheItems = DataBaseAccess.getInstance(mApplication).queryDBCacheForClearBySize();
        if (cacheItems == null) {
            return true;
        }

        // The entry for the key being written is skipped; the rest split into clearable candidates
        // and a sum of sizes that must stay.
        List<CacheItem> wouldBeClearedItems = new ArrayList<CacheItem>();
        long canNotBeClearedSize = 0;
        for (CacheItem cacheItem : cacheItems) {
            if (cacheItem.getKey().equals(key)) {
                continue;
            }

            if (!cacheItem.isCanBeCleared()) {
                canNotBeClearedSize += cacheItem.getSize();
            } else {
                wouldBeClearedItems.add(cacheItem);
            }
        }
        // After this, cacheItems holds only entries not flagged clearable, plus the written key's
        // own entry if it exists.
        cacheItems.removeAll(wouldBeClearedItems);

        // Removing every clearable item is enough, so all of them are deleted from the table and
        // from memory at once.
        if (canNotBeClearedSize + size <= mCacheSize * 1024) {
            HiLog.d("CEXX_checkAndClearBySize_" + key, "cache size enough after clearing canBeCleared");
            final int count = wouldBeClearedItems.size();
            final String[] wouldBeClearedKeys = new String[wouldBeClearedItems.size()];
            for (int i = 0; i < count; i++) {
                wouldBeClearedKeys[i] = wouldBeClearedItems.get(i).getKey();
            }
            DataBaseAccess.getInstance(mApplication).deleteFromDBCacheTable(wouldBeClearedKeys);
            if (mMemoryCacheInitialized) {
                for (String wouldBeClearedKey : wouldBeClearedKeys) {
                    mMemoryCache.remove(wouldBeClearedKey);
                }
            }
            return true;
        }

        // Items that are furthest past their clear duration come first
        final long curTime = System.currentTimeMillis();
        // Math.abs turns the -1 no-clear mark into 1, so such items rank by raw elapsed time,
        // ahead of an equally old item with a longer duration.
        Collections.sort(cacheItems, new Comparator<CacheItem>() {
            @Override
            public int compare(CacheItem item1, CacheItem item2) {
                float dist1 = (float) (curTime - item1.getLastUpdate())
                        / Math.abs(item1.getClearDuration());
                float dist2 = (float) (curTime - item2.getLastUpdate())
                        / Math.abs(item2.getClearDuration());
                if (dist1 > dist2) {
                    return -1;
                } else if (dist1 < dist2) {
                    return 1;
                }
                return 0;
            }
        });

        // Takes items in sorted order and stops once the remaining size is below three quarters of
        // the limit and the new item fits, then deletes every collected key, clearable ones
        // included. Example with limit 102400: the remainder must drop under 76800 before anything
        // is deleted.
        final int count = cacheItems.size();
        for (int i = 0; i < count; i++) {
            CacheItem cacheItem = cacheItems.get(i);
            // removeAll left the written key's own entry in cacheItems, so it is skipped here.
            if (cacheItem.getKey().equals(key)) {
                continue;
            }
            canNotBeClearedSize -= cacheItem.getSize();
            wouldBeClearedItems.add(cacheItem);
            HiLog.d("CEXX_checkAndClearBySize_" + key, "add valid item to wouldBeClearedList//\\" + cacheItem.getKey());
            if (canNotBeClearedSize < mCacheSize * 768 && canNotBeClearedSize + size <= mCacheSize * 1024) {
                final int wbcCount = wouldBeClearedItems.size();
                final String[] wouldBeClearedKeys = new String[wouldBeClearedItems.size()];
                for (int j = 0; j < wbcCount; j++) {
                    wouldBeClearedKeys[j] = wouldBeClearedItems.get(j).getKey();
                }
                DataBaseAccess.getInstance(mApplication).deleteFromDBCacheTable(wouldBeClearedKeys);
                if (mMemoryCacheInitialized) {
                    for (String wouldBeClearedKey : wouldBeClearedKeys) {
                        mMemoryCache.remove(wouldBeClearedKey);
                    }
                }
                HiLog.d("CEXX_checkAndClearBySize_" + key, "\\After checkAndClear\\ total cache size : " + mCacheSize * 1024);
                HiLog.d("CEXX_checkAndClearBySize_" + key, "\\After checkAndClear\\ used cache size : " + canNotBeClearedSize);
                return true;
            }
        }

        // Reached when no prefix of the sorted order meets both conditions; nothing has been
        // deleted.
        return false;
    }

    @Override
    public void release() {
        if (mMemoryCache != null) {
            mMemoryCache.clear();
        }
        DataBaseAccess.getInstance(mApplication).close();
    }

    /**
     * Polls every 100 ms for at most 21 rounds, about 2.1 s, since the loop breaks once initCount
     * exceeds 20. Because initCount is static and reset only on creation, a later call after a
     * timeout sleeps one round before leaving.
     */
    private void waitDatabaseInit() {
        while (!isInit) {
            if (once) {
                // Starts creation with the application object held by HiAppStore.
                DBDataCache.getInstance(HiAppStore.mApp);
                once = false;
                HiLog.d(" DBDataCache.getInstance waitDatabaseInit");
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            initCount++;
            if (initCount > 20) {
                break;
            }

        }
    }
}
