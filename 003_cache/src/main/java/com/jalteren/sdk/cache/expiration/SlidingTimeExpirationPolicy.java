package com.jalteren.sdk.cache.expiration;

import com.jalteren.sdk.cache.CacheItem;
import com.jalteren.sdk.cache.ICacheItemExpirationPolicy;

import java.util.Date;

/**
 * {@link com.jalteren.sdk.cache.ICacheItemExpirationPolicy} implementation wherein time expiration is reset based on the access time of the item.
 */
public class SlidingTimeExpirationPolicy implements ICacheItemExpirationPolicy {
    private final long lifetimeDuration;
    private long lastAccessTime;

    /**
     * Constructor for the {@link com.jalteren.sdk.cache.ICacheItemExpirationPolicy} wherein time expiration is reset based on the access time of the item.
     * @param lifetimeDuration
     */
    public SlidingTimeExpirationPolicy(long lifetimeDuration) {
        this.lifetimeDuration = lifetimeDuration;
    }

    /**
     * @see {@link com.jalteren.sdk.cache.ICacheItemExpirationPolicy#attach(com.jalteren.sdk.cache.CacheItem) }
     */
    @Override
    public final void attach(CacheItem i) {
        // Attach copies the item's last access time and falls back to now when it is null. A null
        // item leaves the current value unchanged.
        if (i != null) {
            if (i.getLastAccessTime() == null) {
                this.lastAccessTime = (new Date()).getTime();
            } else {
                this.lastAccessTime = i.getLastAccessTime().getTime();
            }
        }
    }

    /**
     * @see {@link com.jalteren.sdk.cache.ICacheItemExpirationPolicy#notifyChanged() }
     */
    @Override
    public void notifyChanged() {
        this.lastAccessTime = (new Date()).getTime();
    }

    /**
     * @see {@link com.jalteren.sdk.cache.ICacheItemExpirationPolicy#hasExpired() }
     */
    @Override
    public boolean hasExpired() {
        long currentTime = (new Date()).getTime();

        // Times are in milliseconds and the comparison is strict. With a last access at 10,000 and
        // a lifetime of 5,000, the item is live through 15,000 and expired from 15,001.
        return ((this.lastAccessTime + this.lifetimeDuration) < currentTime);
    }
}
