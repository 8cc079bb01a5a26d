package com.jalteren.sdk.cache;

/**
 * Factory pattern for creating instances of the {@link com.jalteren.sdk.cache.ICacheManager} implementation.
 */
public final class CacheManagerFactory {
    /**
     * Creates a {@link com.jalteren.sdk.cache.ICacheManager} with the default configurations.
     * @return Default instance of the {@link com.jalteren.sdk.cache.ICacheManager}.
     */
    public static final ICacheManager createDefault() {
        // Uses an in-memory store and the five-minute expiration poll.
        return (new CacheManagerBuilder()).build();
    }
}
