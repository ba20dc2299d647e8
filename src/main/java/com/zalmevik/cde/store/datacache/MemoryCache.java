/*
 * A map of at most a fixed number of entries, kept in access order so each read moves an entry to
 * the end. Any insert that pushes the size past capacity evicts the least recently used entry.
 */
package com.zalmevik.cde.store.datacache;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 缓存管理器内部使用的内存缓存器，是LinkedHashMap的一个扩展，内部使用Least-Recently-Used算法自动删除最不经常被用到的项
 */
class MemoryCache extends LinkedHashMap<String, Object> {
	private static final long serialVersionUID = 420564736971437518L;
	private int mCapacity;
	private static final float DEFAULT_LOAD_FACTOR = 1.0f;
	
	private MemoryCache(int capacity){     //传入容量和条目，按照最少使用访问规则来做排序
		// At load factor 1.0, capacity + 3 keeps the table from resizing before eviction brings
		// the size back to capacity.
		super(capacity + 3, DEFAULT_LOAD_FACTOR, true);
		this.mCapacity = capacity;
	}
	
	/**
	 * 生成set方法线程安全的map缓存器
	 * @param capacity 内存中最多能缓存的项数
	 * @return
	 */
	public static Map<String, Object> createSynchronizedLRUMemoryMap(int capacity){
		Map<String, Object> memoryCache = new MemoryCache(capacity);
		return Collections.synchronizedMap(memoryCache);
	}
	
	/**
	 * 项数超过容量上限时移除最久未被访问的项
	 */
	@Override
	protected boolean removeEldestEntry(java.util.Map.Entry<String, Object> eldest) {
		return size() > mCapacity;
	}
}
