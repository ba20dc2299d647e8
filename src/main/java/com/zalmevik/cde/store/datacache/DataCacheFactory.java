package com.zalmevik.cde.store.datacache;

import android.app.Application;

/**
 * Cache Factory Class
 */
public class DataCacheFactory{
	public enum CacheType{
		FILE_CACHE,    //file cache
		DATABASE_CACHE  //database cache
	}
	
	/**
	 * Generate and initialize a cache manager
	 * 
	 * @param application 包含上下文的Application
	 * @param type 存取类型(文件存取或是数据库缓存)
	 * @param cacheSize 最大缓存空间，单位是KB，填入-1表示缓存空间不设上限
	 * @param memoryCacheSize 内存缓存的项数,-1表示不使用内存缓存
	 * @return
	 */
	public static DataCache generateDataCache(Application application, CacheType type, 
			int cacheSize, int memoryCacheSize){
		
		DataCache dataCache = null;
		
		// -1 means no size limit, so it is the lowest accepted value; anything below it returns
		// null without creating a cache.
		if(type == null || cacheSize < -1)
			return dataCache;
		
		if(type.equals(CacheType.FILE_CACHE))
			dataCache = FileDataCache.getInstance(application);
		else
			if(type.equals(CacheType.DATABASE_CACHE))
				dataCache = DBDataCache.getInstance(application);
		
		// FileDataCache.getInstance hands back one shared instance, so each call here re-runs the
		// init steps on that same object.
		if(dataCache != null){
			dataCache.initCacheSize(cacheSize);
			// -1 leaves the memory cache off.
			if(memoryCacheSize != -1)
				dataCache.initMemoryCache(memoryCacheSize);
		}
		
		return dataCache;
	}
}
