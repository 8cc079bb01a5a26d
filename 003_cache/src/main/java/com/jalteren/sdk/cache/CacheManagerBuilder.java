package com.jalteren.sdk.cache;

/**
 * Builder pattern for the {@link com.jalteren.sdk.cache.ICacheManager} implementation.
 */
public final class CacheManagerBuilder {
    /**
     * The value is in milliseconds, the unit Handler.postDelayed expects.
     */
    static final long DEFAULT_EXPIRATION_POLL_TIME = 300 * 1000; // 5 minutes.
    private long expirationPollTime = DEFAULT_EXPIRATION_POLL_TIME;
    private ICacheBackingStore backingStore;

    /**
     * Sets the expiration poll time frequency in milliseconds.
     * @param time
     * @return {@link com.jalteren.sdk.cache.CacheManagerBuilder}
     */
    public final CacheManagerBuilder setExpirationPollTime(long time) {
        this.expirationPollTime = time;

        return this;
    }

    /**
     * Sets the {@link com.jalteren.sdk.cache.ICacheBackingStore} for the Cache.
     * @param backingStore {@link com.jalteren.sdk.cache.ICacheBackingStore} to use.
     * @return {@link com.jalteren.sdk.cache.CacheManagerBuilder}
     */
    public final CacheManagerBuilder setBackingStore(ICacheBackingStore backingStore) {
        this.backingStore = backingStore;

        return this;
    }

    /**
     * Creates a new, immutable {@link com.jalteren.sdk.cache.ICacheManager}.
     * @return The newly configured {@link com.jalteren.sdk.cache.ICacheManager}.
     */
    public final ICacheManager build() {
        // Without a store, the cache lives only in memory and starts empty.
        if (this.backingStore == null) {
            this.backingStore = new CacheInMemoryBackingStore();
        }

        Cache cache = new Cache(this.backingStore);
        // A poll time of zero or less disables the timer; expired items are then purged only when
        // a read reaches them.
        CacheExpirationPollTimer timer = (this.expirationPollTime <= 0) ? null : new CacheExpirationPollTimer(this.expirationPollTime, cache);

        if (timer != null) {
            // The timer starts inside build, so every built manager owns a running thread until
            // release.
            timer.start();
        }

        return new CacheManager(cache, timer);
    }
}
