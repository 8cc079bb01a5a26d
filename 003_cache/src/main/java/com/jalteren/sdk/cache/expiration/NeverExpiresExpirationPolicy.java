package com.jalteren.sdk.cache.expiration;

import com.jalteren.sdk.cache.CacheItem;
import com.jalteren.sdk.cache.ICacheItemExpirationPolicy;

/**
 * {@link com.jalteren.sdk.cache.ICacheItemExpirationPolicy} implementation whereby the item never expires.
 */
public final class NeverExpiresExpirationPolicy implements ICacheItemExpirationPolicy {
    /**
     * @see {@link com.jalteren.sdk.cache.ICacheItemExpirationPolicy#attach(com.jalteren.sdk.cache.CacheItem) }
     */
    @Override
    public final void attach(CacheItem i) {
    }

    /**
     * @see {@link com.jalteren.sdk.cache.ICacheItemExpirationPolicy#notifyChanged() }
     */
    @Override
    public void notifyChanged() {
    }

    /**
     * @see {@link com.jalteren.sdk.cache.ICacheItemExpirationPolicy#hasExpired() }
     */
    @Override
    public boolean hasExpired() {
        // Items with this policy leave the cache only through remove, removeByTag, clear or
        // release.
        return false;
    }
}
