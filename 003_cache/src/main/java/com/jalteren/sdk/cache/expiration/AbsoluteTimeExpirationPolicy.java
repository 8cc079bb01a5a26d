package com.jalteren.sdk.cache.expiration;

import com.jalteren.sdk.cache.CacheItem;
import com.jalteren.sdk.cache.ICacheItemExpirationPolicy;

import java.util.Date;

/**
 * Expiration policy wherein it expires an item at the time of the expiration date given.
 */
public final class AbsoluteTimeExpirationPolicy implements ICacheItemExpirationPolicy {
    private long expirationTime;

    /**
     * Create instance of the policy via an expiration date.
     * @param expirationDate The date at which the item should expire.
     */
    public AbsoluteTimeExpirationPolicy(Date expirationDate) {
        // A date that is not strictly after now throws, so the policy never starts out already
        // expired.
        if (expirationDate.getTime() > (new Date()).getTime()) {
            this.expirationTime = expirationDate.getTime();
        } else {
            throw new RuntimeException("Invalid parameter value: expirationDate.");
        }
    }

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
        // The item counts as expired from the stored millisecond on, e.g. a stored 1000 is expired
        // at 1000. Touching the item never moves this time.
        return (this.expirationTime <= (new Date()).getTime());
    }
}
