/*
 * Implements the cache with data kept as serialized files through FileAccess, and with each item's
 * key, path, size, durations and last update kept in a table through DataBaseAccess, plus an
 * optional in-memory map in front. put sizes the data, makes room under the configured limit,
 * writes the file and then records the row. get tries memory first, then the table and the file.
 * remove, clearAll and clearByTime act on all three stores. One shared instance is created lazily,
 * and release drops it.
 */
package com.zalmevik.cde.store.datacache;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * An implementation of DataCache class, it uses files to save cache data and uses a database
 * table to certify and control the cache data. The specific class to access the file data is FileAccess
 * which acts as a helper class for FileDataCache class, the specific class to access the table
 * is DataBaseAccess which acts as a helper class for FileDataCache class too.
 */
public class FileDataCache extends DataCache{
	private static final Object lock = new Object();
	private static volatile FileDataCache mInstance = null;
	private Application mApplication;
	
	private FileDataCache(Application application){
		super(application);
		mApplication = application;
	}
	
	/**
	 * 获取类实例
	 * @param application 应用的Application，可通过应用的上下文获取
	 * @return
	 */
	public static FileDataCache getInstance(Application application){
		if(mInstance == null)
			synchronized (lock) {
				if(mInstance == null)
					mInstance = new FileDataCache(application);
			}
		
		return mInstance;
	}
	
	@Override
	public synchronized boolean put(CacheItem item){
		if(item.getKey() == null || item.getCacheData() == null)
			return false;
		
		//只将需要存入的参数部分复制给一个新实例
		CacheItem temp_item = new CacheItem();
		temp_item.setKey(item.getKey());
		temp_item.setCacheData(item.getCacheData());
		temp_item.setValidDuration(item.getValidDuration());
		temp_item.setClearDuration(item.getClearDuration());
		
		byte[] byte_data = toByteArray(temp_item.getCacheData());
		if(byte_data == null || byte_data.length == 0)
			return false;
		// size is the byte length of the array toByteArray returns for the data; a null or empty
		// result rejects the item before any space is freed.
		long size = byte_data.length;
		temp_item.setSize(size);
		temp_item.setLastUpdate(System.currentTimeMillis());
		if(checkAndClearBySize(item.getKey(), size)){     //如果放入空间足够则直接放入，否则按照策略进行空间的清理，清理完空间后再放入
			//先写入本地文件，再操作数据库表
			String path = FileAccess.getInstance(mApplication).writeDataToFile(temp_item);
			if(path != null && DataBaseAccess.getInstance(mApplication).insertOrUpdateFileCacheTable(temp_item, path)){
				if(mMemoryCacheInitialized)
					mMemoryCache.put(temp_item.getKey(), temp_item);
				
				return true;
			}
		}
		
		// This is reached when space could not be freed or either write failed, and it also drops
		// any earlier entry under the same key from memory, disk and table.
		remove(item.getKey());    //保证缓存操作的原子性
		return false;
	}
	
	@Override
	public CacheItem get(String key){
		if(key == null)
			return null;
		
		CacheItem temp_item = null;
		if(mMemoryCacheInitialized){
			temp_item = (CacheItem) mMemoryCache.get(key);
			
			//从内存取到的项实时标记是否过期、清理
			if(temp_item != null){
				// A memory hit does not read the table row, so the expiry flags are recomputed on
				// each read from the item's durations and last update.
				temp_item.setInvalid(DataBaseAccess.getInstance(mApplication).dataIsInvalid(temp_item.getValidDuration(), temp_item.getLastUpdate()));
				temp_item.setCanBeCleared(DataBaseAccess.getInstance(mApplication).dataCanBeCleared(temp_item.getClearDuration(), temp_item.getLastUpdate()));
			}
		}
		
		//内存中没有取到则从文件中读取
		if(temp_item == null){
			temp_item = DataBaseAccess.getInstance(mApplication).queryFileCacheTable(key);
			if(temp_item == null)
				return null;
			else{
				// A row without a path skips the file read and is returned with whatever the query
				// filled in.
				if(temp_item.getPath() != null){
					Object temp_object = FileAccess.getInstance(mApplication).readDataFromFile(temp_item.getPath());
					if(temp_object == null)    //取对象失败
						return null;
					else{
						temp_item.setCacheData(temp_object);
						
						//如果内存缓存已启用，则存入内存缓存
						if(mMemoryCacheInitialized)
							mMemoryCache.put(temp_item.getKey(), temp_item);
					}
				}
			}
		}
		
		//只复制需要返回的参数到一个新实例作为返回
		CacheItem return_item = new CacheItem();
		return_item.setKey(temp_item.getKey());
		return_item.setCacheData(temp_item.getCacheData());
		return_item.setValidDuration(temp_item.getValidDuration());
		return_item.setClearDuration(temp_item.getClearDuration());
		return_item.setLastUpdate(temp_item.getLastUpdate());
		return_item.setInvalid(temp_item.isInvalid());
		return_item.setCanBeCleared(temp_item.isCanBeCleared());
		return return_item;
	}
	
	@Override
	public void remove(String key){
		if(key == null)
			return;
		
		if(mMemoryCacheInitialized)
			mMemoryCache.remove(key);
		CacheItem cache_item = DataBaseAccess.getInstance(mApplication).queryFileCacheTable(key);
		if(cache_item != null){
			List<String> path_list = new ArrayList<String>();
			path_list.add(cache_item.getPath());
			FileAccess.getInstance(mApplication).clear(path_list);
		}
		String[] key_list = {key};
		DataBaseAccess.getInstance(mApplication).deleteFromFileCacheTable(key_list);
	}
	
	@Override
	public void clearAll(){
		if(mMemoryCacheInitialized)
			mMemoryCache.clear();
		DataBaseAccess.getInstance(mApplication).deleteAllFromFileCacheTable();
		FileAccess.getInstance(mApplication).clearAll();
	}
	
	@Override
	public void clearByTime(){
		Map<String, List<String>> map = DataBaseAccess.getInstance(mApplication).deleteCanBeClearedFromFileCacheTable();      //从表中删除过可被清理的项
		// The returned map carries the deleted rows' file paths under "list_path" and their keys
		// under "list_key".
		FileAccess.getInstance(mApplication).clear(map.get("list_path"));      //从本地删除对应的文件
		
		//从内存中清理
		List<String> list = map.get("list_key");
		if(mMemoryCacheInitialized && list != null)
			for(String key : list)
				mMemoryCache.remove(key);
	}
	
	/**
	 * 清理表与本地文件夹中不一致的数据(指在本地文件存在但表中没有对应项的资源将被删除，和之相反的情况，会删除表中的项)
	 * 此方法可作为扩展功能以供使用
	 */
	@Override
	public void cacheDataCheckUp(){
		List<CacheItem> list = DataBaseAccess.getInstance(mApplication).queryFileCacheForCheckUp();
		if(list != null){
			List<CacheItem> delete_list = FileAccess.getInstance(mApplication).cacheFileCheckUp(list);      //将需要删除的列表项拷给一个列表
			if(delete_list != null){
				 int count = delete_list.size();
				 String[] key_list = new String[count];
				 for(int i = 0; i < count; i++){
					 CacheItem source_item = delete_list.get(i);
					 key_list[i] = source_item.getKey();
				 }
				DataBaseAccess.getInstance(mApplication).deleteFromFileCacheTable(key_list);
			}
		}
	}
	
	@Override
	protected boolean checkAndClearBySize(String key, long size){
		// mCacheSize is in KB, so each limit below multiplies it by 1024 to compare with byte
		// sizes; -1, or no initialisation, means there is no limit.
		if(!mCacheSizeInitialized || mCacheSize == -1)
			return true;
		
		//如果要添加的项过大，则直接返回false，取数据的时候是以KB为单位，这里的缓存空间也要以KB为单位
		if(size > mCacheSize * 1024)
			return false;
		
		//如果放入数据后还是远小于缓存空间则不需要采取空间清理策略
		long size_used = DataBaseAccess.getInstance(mApplication).queryFileCacheSizeUsed(key);
		if(size_used + size <= mCacheSize * 1024)
			return true;
		
		//根据缓存空间清理策略管理缓存
		List<CacheItem> list = DataBaseAccess.getInstance(mApplication).queryFileCacheForClearBySize();
		if(list == null)    //表中没有数据
			return true;
		
		List<CacheItem> delete_list = new ArrayList<CacheItem>();
		long total_size = 0;
		// Items other than the one being stored are split into two groups: those not yet clearable
		// add to total_size, and clearable ones go to delete_list. The key's own row is neither
		// counted nor deleted.
		for(CacheItem item : list){
			if(!item.getKey().equals(key)){
				if(!item.isCanBeCleared()){
					total_size += item.getSize();
					continue;
				}
				delete_list.add(item);
			}
		}
		list.removeAll(delete_list);
		int count = list.size();
		
		// If the non-clearable items plus the new data fit, all clearable items are removed.
		// Example: a 100 KB limit is 102400 bytes, and 60000 non-clearable bytes plus 30000 new
		// bytes make 90000, which fits.
		if(total_size + size <= mCacheSize * 1024){
			//生成要从表中删除的key列表
			int list_count = delete_list.size();
			String[] key_list = new String[delete_list.size()];
			List<String> path_list = new ArrayList<String>();
			for(int i = 0; i < list_count; i++){
				CacheItem item = delete_list.get(i);
				key_list[i] = item.getKey();
				path_list.add(item.getPath());
			}
			
			//先操作数据库再删除本地文件
			DataBaseAccess.getInstance(mApplication).deleteFromFileCacheTable(key_list);    //先从表中删除
			FileAccess.getInstance(mApplication).clear(path_list);      //再从本地删除对应的文件
			if(mMemoryCacheInitialized)
				for(String delete_key : key_list)
					mMemoryCache.remove(delete_key);
			
			return true;
		}
		else{
			final long curTime = System.currentTimeMillis();
			Collections.sort(list, new Comparator<CacheItem>(){

				@Override
				public int compare(CacheItem lhs, CacheItem rhs) {
					// Items are sorted by how much of their clear duration has passed, largest
					// first. One updated 90 s ago with a 100 s duration scores 0.9 and comes
					// before one updated 50 s ago with 100 s, which scores 0.5.
					float l_ratio = ((float)(curTime - lhs.getLastUpdate())) / Math.abs(lhs.getClearDuration());
					float r_ratio = ((float)(curTime - rhs.getLastUpdate())) / Math.abs(rhs.getClearDuration());
					if(l_ratio > r_ratio)
						return -1;
					else
						if(l_ratio < r_ratio)
							return 1;
						else
							return 0;
				}});     //按照即将超时的排在前面的优先级高的规则进行排序处理
			
			// count was taken after the clearable items were removed, so this walks only the
			// remaining items in sorted order and adds each to delete_list, after the clearable
			// ones already there.
			for(int i = 0; i < count; i++){
				CacheItem cache_item = list.get(i);
				if(cache_item.getKey().equals(key))
					continue;
				total_size -= cache_item.getSize();
				delete_list.add(cache_item);
				
				//空间利用率降到75%以内即停止删除或是放入数据后长度不够也继续删除
				if(total_size < mCacheSize * 768 && total_size + size <= mCacheSize * 1024){
					int list_count = delete_list.size();
					String[] key_list = new String[delete_list.size()];    //生成要从表中删除的key列表
					List<String> path_list = new ArrayList<String>();
					for(int m = 0; m < list_count; m++){
						CacheItem item = delete_list.get(m);
						key_list[m] = item.getKey();
						path_list.add(item.getPath());
					}
					DataBaseAccess.getInstance(mApplication).deleteFromFileCacheTable(key_list);    //先从表中删除
					FileAccess.getInstance(mApplication).clear(path_list);    //再从本地删除对应的文件
					if(mMemoryCacheInitialized)
						for(String delete_key : key_list)
							mMemoryCache.remove(delete_key);
					return true;
				}
			}
		}
		
		// Reached when the loop ends without meeting both conditions; the items gathered in
		// delete_list are left in place.
		return false;
	}
	
	@Override
	public void release(){
		// Only the reference is cleared, so the next getInstance builds a new instance bound to
		// the application it is given.
		mInstance = null;
	}
}
