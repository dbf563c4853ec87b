/*
 * Two-tier MemoryCache: get asks the strong cache first and falls back to the weak cache only on a
 * miss, while trimMemory passes the same level to both tiers.
 */
package app.core;

import coil.memory.MemoryCache;

public final class CoilMemoryCache implements MemoryCache {

	public final StrongCache strongCache;
	public final WeakCache weakCache;

	public CoilMemoryCache(StrongCache strongCache, WeakCache weakCache) {
		this.strongCache = strongCache;
		this.weakCache = weakCache;
	}

	@Override
	public MemoryCache.Value get(MemoryCache.Key key) {
		MemoryCache.Value value = this.strongCache.get(key);
		return value == null ? this.weakCache.get(key) : value;
	}

	@Override
	public void set(MemoryCache.Key key, MemoryCache.Value value) {
		// Writes go only to the strong cache, using a key rebuilt through key.copy with its extras
		// passed through CollectionUtils.copyOf, and the bitmap with its extras passed the same
		// way.
		this.strongCache.set(key.copy(key.getKey(), CollectionUtils.copyOf(key.getExtras())), value.getBitmap(), CollectionUtils.copyOf(value.getExtras()));
	}

	@Override
	public void trimMemory(int i) {
		this.strongCache.trimMemory(i);
		this.weakCache.trimMemory(i);
	}
}
