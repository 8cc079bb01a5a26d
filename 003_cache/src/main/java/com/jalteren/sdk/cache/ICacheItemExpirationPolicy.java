package com.jalteren.sdk.cache;

/**
 * Used internally by the {@link com.jalteren.sdk.cache.Cache} to determine if a {@link com.jalteren.sdk.cache.CacheItem} has expired or not.
 */
public interface ICacheItemExpirationPolicy {

    /**
     * Attaches a {@link com.jalteren.sdk.cache.CacheItem} to the policy.
     * @param item
     */
    public void attach(CacheItem item);

    /**
     * Notifies the policy that the item has been accessed or changed.
     */
    public void notifyChanged();

    /**
     * Flag that indicates whether the attached {@link com.jalteren.sdk.cache.CacheItem} has expired.
     * @return {@link Boolean}
     */
    public boolean hasExpired();
}
