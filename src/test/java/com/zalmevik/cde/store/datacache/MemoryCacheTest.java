/*
 * Checks that the synchronized LRU map from MemoryCache holds at most its capacity and drops the
 * entry used longest ago.
 */
package com.zalmevik.cde.store.datacache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class MemoryCacheTest {

	@Test
	public void evictsTheLeastRecentlyUsedItemPastCapacity() {
		Map<String, Object> cache = MemoryCache.createSynchronizedLRUMemoryMap(2);
		cache.put("a", 1);
		cache.put("b", 2);
		// Reading a makes b the least recently used entry, so putting c evicts b.
		cache.get("a");
		cache.put("c", 3);

		assertEquals(2, cache.size());
		assertTrue(cache.containsKey("a"));
		assertFalse(cache.containsKey("b"));
		assertEquals(3, cache.get("c"));
	}
}
