/*
 * Holds one cache entry: its key and stored object, the serialized bytes used while moving data to
 * and from storage, a valid and a clear duration with fallbacks for bad input, flags that
 * DBDataCache fills in from those durations, the last update time and the byte size. Only the key,
 * data and durations can be set from outside the package; bytes, path, flags, last update and size
 * are package-private.
 */
package com.zalmevik.cde.store.datacache;

public class CacheItem {
    private String mKey;
    private Object  mCacheData;

    public CacheItem() {
        mInvalid = false;
        mCanBeCleared = false;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public Object getCacheData() {
        return mCacheData;
    }

    public void setCacheData(Object cacheData) {
        this.mCacheData = cacheData;
    }

    /**
     * Raw serialized form; DBDataCache.get turns it into cache data and then sets it to null, so a
     * cached item is kept only in object form.
     */
    private byte[] mBytes;

    byte[] getBytes() {
        return mBytes;
    }

    void setBytes(byte[] mBytes) {
        this.mBytes = mBytes;
    }

    private String mPath;

    String getPath() {
        return mPath;
    }

    void setPath(String mPath) {
        this.mPath = mPath;
    }

    /**
     * Fallback for the valid duration, used when none is set or a negative one is given.
     */
    private final int DefaultValidDuration = 86400;
    private int mValidDuration = DefaultValidDuration;

    public int getValidDuration() {
        return mValidDuration;
    }

    /**
     * A negative value, for example -5, is replaced by 86400; zero and positive values are kept as
     * given.
     */
    public void setValidDuration(int validDuration) {
        if (validDuration < 0) {
            validDuration = DefaultValidDuration;
        }
        this.mValidDuration = validDuration;
    }

    /**
     * NoClearDurationMark is kept as given; any other negative clear duration
     * falls back to DefaultClearDuration.
     */
    private final int DefaultClearDuration = 2 * DefaultValidDuration;
    /**
     * Marks an item with no clear duration; DBDataCache's size-based eviction divides by the
     * absolute value, so this ranks like a duration of 1.
     */
    static final int NoClearDurationMark = -1;
    private int mClearDuration = DefaultClearDuration;

    public int getClearDuration() {
        return mClearDuration;
    }

    /**
     * Example: 0 and 3600 are kept, -1 is kept as the mark, and -7 becomes 172800, twice the
     * default valid duration.
     */
    public void setClearDuration(int clearDuration) {
        if (clearDuration >= 0) {
            this.mClearDuration = clearDuration;
        } else if (clearDuration == NoClearDurationMark) {
            this.mClearDuration = NoClearDurationMark;
        } else if (clearDuration < 0) {
            this.mClearDuration = DefaultClearDuration;
        }
    }

    /**
     * Recomputed on each DBDataCache.get of a memory-cached entry; an item just stored by put
     * stays false until such a get.
     */
    private boolean mInvalid = false;

    public boolean isInvalid() {
        return mInvalid;
    }

    void setInvalid(boolean invalid) {
        this.mInvalid = invalid;
    }

    private boolean mCanBeCleared = false;

    public boolean isCanBeCleared() {
        return mCanBeCleared;
    }

    void setCanBeCleared(boolean canBeCleared) {
        this.mCanBeCleared = canBeCleared;
    }

    private long mLastUpdate;

    public long getLastUpdate() {
        return mLastUpdate;
    }

    void setLastUpdate(long lastUpdate) {
        this.mLastUpdate = lastUpdate;
    }

    private long mSize;

    long getSize() {
        return mSize;
    }

    void setSize(long size) {
        this.mSize = size;
    }
}
