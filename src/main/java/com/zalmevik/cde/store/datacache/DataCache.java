package com.zalmevik.cde.store.datacache;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

public abstract class DataCache {

    /**
     * The value -1 is both the default before initialization and a value initCacheSize accepts.
     */
    int mCacheSize = -1;//单位是KByte
    boolean mCacheSizeInitialized = false;
    Map<String,Object> mMemoryCache;//内存缓存，KEY是string，给到具体的各个item。VALUE是object
    boolean mMemoryCacheInitialized = false;
    private int mMemoryCapacity = 100;//内存缓存容量，单位个

    DataCache(Application context) {
    }

    /**
     * config the cache size
     * @param size the max size of the database, KBytes
     */
    public void initCacheSize(int size) {
        // Only the first call with a positive size or -1 takes effect. Later calls, zero and other
        // negative sizes are ignored.
        if (!mCacheSizeInitialized && (size > 0 || size == -1)) {
            mCacheSize = size;
            mCacheSizeInitialized = true;
        }
    }

    /**
     * init the memory cache object, if size<=0, use default.
     * @param size the max cache number, number
     */
    public void initMemoryCache(int size){
        // Only the first call builds the map, and a size <= 0 keeps the capacity of 100 entries.
        // Until this runs, mMemoryCache is null.
        if(!mMemoryCacheInitialized){
            if(size>0){
                mMemoryCapacity = size;
            }
            mMemoryCache = MemoryCache.createSynchronizedLRUMemoryMap(mMemoryCapacity);
            mMemoryCacheInitialized = true;
        }
    }

    /**
     * initialize the CacheItem
     *
     * @return the initialized CacheItem
     */
    public CacheItem generateCacheItem() {
        CacheItem item = new CacheItem();
        return item;
    }


    /**
     * release the resource
     */
    public abstract void release();

    /**
     * get the cacheitem by key
     *
     * @return the cacheitem corresponding the key
     */
    public abstract CacheItem get(String key);


    /**
     * save the CacheItem, used for insert or update
     *
     * @param item cacheItem
     * @return whether new CacheItem is stored
     */
    public abstract boolean put(CacheItem item);

    /**
     * delete a cacheitem by key
     * @param key   the key of the cacheItem
     */
    public abstract void remove(String key);

    /**
     * discard all persistence items
     */
    public abstract void clearAll();
    /**
     * discard all timeout items
     */
    public abstract void clearByTime();

    /**
     * check up the cached data; does nothing by default
     */
    void cacheDataCheckUp() {
    }

    /**
     * discard extra space if current cacheSize is over setting; always succeeds by default
     */
    protected boolean checkAndClearBySize(String key, long itemSize) {
        // With this default, callers never clear anything and always proceed.
        return true;
    }

    /**
     * @param object Meets the serializable number to support type
     * @return the byte Data
     */
    public static byte[] toByteArray(Object object) {
        // This returns null when serialization fails, for example when the object is not
        // Serializable, since NotSerializableException is an IOException.
        byte[] bytes = null;
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(bao);
            oos.writeObject(object);
            oos.flush();
            bytes = bao.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                oos.close();
                bao.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }


    /**
     * @param bytes Meets the serializable number to support type, exception: if can not find the obj, will return null
     * @return the Object
     */
    public static Object toObject(byte[] bytes) {
        // This returns null on any failure, including an unknown class or corrupt bytes. A null
        // array fails in the ByteArrayInputStream constructor and also yields null.
        Object obj = null;
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;
        try {
            bis = new ByteArrayInputStream(bytes);
            ois = new ObjectInputStream(bis);
            obj = ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                ois.close();
                bis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }
}
