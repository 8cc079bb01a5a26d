package com.jalteren.sdk.cache;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Backing store that keeps nothing outside of memory.
 */
public final class CacheInMemoryBackingStore implements ICacheBackingStore {
    /**
     * @see {@link com.jalteren.sdk.cache.ICacheBackingStore#count() }
     */
    @Override
    public final int count() {
        // Nothing is persisted, so this is always zero even while the Cache holds items;
        // Cache.count reads its own map instead.
        return 0;
    }

    /**
     * @see {@link com.jalteren.sdk.cache.ICacheBackingStore#add(com.jalteren.sdk.cache.CacheItem) }
     */
    @Override
    public final void add(CacheItem item) { }

    /**
     * @see {@link com.jalteren.sdk.cache.ICacheBackingStore#remove(com.jalteren.sdk.cache.CacheItem) }
     */
    @Override
    public final void remove(CacheItem item) { }

    /**
     * @see {@link com.jalteren.sdk.cache.ICacheBackingStore#updateLastAccessTime(com.jalteren.sdk.cache.CacheItem, java.util.Date) }
     */
    @Override
    public final void updateLastAccessTime(CacheItem item, Date lastAccessTime) { }

    /**
     * @see {@link com.jalteren.sdk.cache.ICacheBackingStore#updateTag(com.jalteren.sdk.cache.CacheItem) }
     */
    @Override
    public final void updateTag(CacheItem item) { }

    /**
     * @see {@link com.jalteren.sdk.cache.ICacheBackingStore#load() }
     */
    @Override
    public final Map<String, CacheItem> load() {
        // An empty, non-null map means a new Cache built on this store always starts with no
        // items.
        return new HashMap<String, CacheItem>();
    }

    /**
     * @see {@link com.jalteren.sdk.cache.ICacheBackingStore#clear() }
     */
    @Override
    public final void clear() { }
}
