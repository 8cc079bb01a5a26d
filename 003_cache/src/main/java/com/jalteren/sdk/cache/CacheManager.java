package com.jalteren.sdk.cache;

import com.jalteren.sdk.cache.expiration.NeverExpiresExpirationPolicy;

import java.util.List;

/**
 * Internal {@link com.jalteren.sdk.cache.ICacheManager} implementation.
 */
final class CacheManager implements ICacheManager {
    private Cache cache;
    private CacheExpirationPollTimer timer;

    /**
     * Constructor for this class.
     * @param cache {@link com.jalteren.sdk.cache.Cache} associated with this manager.
     * @param timer {@link com.jalteren.sdk.cache.CacheExpirationPollTimer} associated with this manager.
     */
    CacheManager(Cache cache, CacheExpirationPollTimer timer) {
        this.cache = cache;
        this.timer = timer;
    }

    /**
     * Gets the {@link com.jalteren.sdk.cache.Cache} associated with the manager.
     */
    final Cache getCache() {
        return this.cache;
    }

    /**
     * Gets the {@link com.jalteren.sdk.cache.CacheExpirationPollTimer} associated with the manager.
     * @return The {@link com.jalteren.sdk.cache.CacheExpirationPollTimer} associated with the manager.
     */
    final CacheExpirationPollTimer getExpirationPollTimer() {
        return this.timer;
    }

    /**
     * @see {@link com.jalteren.sdk.cache.ICacheManager#release() }
     */
    @Override
    public final void release() {
        // Clearing empties both the map and the backing store. The timer is null when the builder
        // was given a poll time of zero or less.
        this.cache.clear();

        if (this.timer != null) {
            this.timer.stop();
        }
    }

    /**
     * @see {@link com.jalteren.sdk.cache.ICacheManager#count() }
     */
    @Override
    public final int count() {
        return this.cache.count();
    }

    /**
     * @see {@link com.jalteren.sdk.cache.ICacheManager#add(String, Object) }
     */
    @Override
    public final CacheItem add(String key, Object value) {
        // Items added without a policy never expire and leave only through explicit removal or
        // clearing.
        return this.add(key, value, new NeverExpiresExpirationPolicy());
    }

    /**
     * @see {@link com.jalteren.sdk.cache.ICacheManager#add(String, Object, com.jalteren.sdk.cache.ICacheItemExpirationPolicy) }
     */
    @Override
    public final CacheItem add(String key, Object value, ICacheItemExpirationPolicy expirationPolicy) {
        // If the key already exists, the Cache updates its stored item instead of this one. The
        // returned item is then not the instance the cache holds, so setTag on it does not tag the
        // stored entry.
        CacheItem i = new CacheItem(key, value, expirationPolicy);
        this.cache.add(i);

        return i;
    }

    /**
     * @see {@link com.jalteren.sdk.cache.ICacheManager#contains(String) }
     */
    @Override
    public final boolean contains(String key) {
        return this.cache.contains(key);
    }

    /**
     * @see {@link com.jalteren.sdk.cache.ICacheManager#remove(String) }
     */
    @Override
    public final void remove(String key) {
        this.cache.remove(key);
    }

    /**
     * @see {@link com.jalteren.sdk.cache.ICacheManager#removeByTag(String) }
     */
    @Override
    public final void removeByTag(String tag) {
        this.cache.removeByTag(tag);
    }

    /**
     * @see {@link com.jalteren.sdk.cache.ICacheManager#get(String) }
     */
    @Override
    public final Object get(String key) {
        // Returns null both for a missing key and for an expired item.
        return this.cache.get(key);
    }

    /**
     * @see {@link com.jalteren.sdk.cache.ICacheManager#getAll(Class) }
     */
    @Override
    public <T> List<T> getAll(Class<T> type) {
        return this.cache.getAll(type);
    }

    /**
     * @see {@link com.jalteren.sdk.cache.ICacheManager#getAllByTag(String) }
     */
    @Override
    public final List<Object> getAllByTag(String tag) {
        return this.cache.getAllByTag(tag);
    }
}
