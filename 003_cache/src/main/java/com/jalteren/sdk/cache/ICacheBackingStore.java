package com.jalteren.sdk.cache;

import java.util.Date;
import java.util.Map;

/**
 * Cache mirrors adds, removals, reads and tag changes into this store, and calls load once from
 * its constructor; a null returned by load means an empty cache.
 */
public interface ICacheBackingStore {
    /**
     * Counts the number of items in the Cache's backing store.
     */
    public int count();

    /**
     * Adds a {@link com.jalteren.sdk.cache.CacheItem} item to the Cache's backing store.
     * @param item
     */
    public void add(CacheItem item);

    /**
     * Removes a {@link com.jalteren.sdk.cache.CacheItem} item from the Cache's backing store.
     * @param item
     */
    public void remove(CacheItem item);

    /**
     * Updates the last access time of the {@link com.jalteren.sdk.cache.CacheItem} being tracked.
     * @param item
     * @param lastAccessTime
     */
    public void updateLastAccessTime(CacheItem item, Date lastAccessTime);

    /**
     * Updates the {@link com.jalteren.sdk.cache.CacheItem} tag being tracked.
     * @param item
     */
    public void updateTag(CacheItem item);

    /**
     * Loads the Cache data tracked in the backing store.
     * @return Map representing the Cache items.
     */
    public Map<String, CacheItem> load();

    /**
     * Clears the Cache data tracked in the backing store.
     */
    public void clear();
}
