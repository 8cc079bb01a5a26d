package com.jalteren.sdk.cache;

import java.util.Date;

/**
 * Item to be stored in the {@link com.jalteren.sdk.cache.Cache}.
 */
public final class CacheItem {
    private final String key;
    private Object value;
    private ICacheItemExpirationPolicy expirationPolicy;
    private Date lastAccessTime;
    private String tag;

    private Cache cache;

    /**
     * Constructor for {@link com.jalteren.sdk.cache.CacheItem}.
     * @param key Key of the item.
     * @param value Value of the item.
     * @param expirationPolicy Expiration Policy of the item.
     */
    public CacheItem(String key, Object value, ICacheItemExpirationPolicy expirationPolicy) {
        // The creation time becomes the initial last access time.
        this(key, value, new Date(), expirationPolicy);
    }

    /**
     * Constructor for {@link com.jalteren.sdk.cache.CacheItem}.
     * @param key Key of the item.
     * @param value Value of the item.
     * @param lastAccessTime Last Access Time of the item.
     * @param expirationPolicy Expiration Policy of the item.
     */
    public CacheItem(String key, Object value, Date lastAccessTime, ICacheItemExpirationPolicy expirationPolicy) {
        this.key = key;
        this.value = value;
        this.lastAccessTime = lastAccessTime;
        this.expirationPolicy = expirationPolicy;
        // The policy is attached only after all fields are set, because a sliding policy reads
        // this item's lastAccessTime during attach.
        this.expirationPolicy.attach(this);
    }

    /**
     * Attaches the {@link com.jalteren.sdk.cache.CacheItem} to the {@link com.jalteren.sdk.cache.Cache}.
     * @param cache {@link com.jalteren.sdk.cache.Cache} to attach to.
     */
    final void attach(Cache cache) {
        // Passing null detaches the item; while it is detached, setTag changes only the field.
        this.cache = cache;
    }

    /**
     * Replaces the value and expiration policy of the item.
     * @param value Value of the item.
     * @param expirationPolicy Expiration Policy of the item.
     */
    final void replace(Object value, ICacheItemExpirationPolicy expirationPolicy) {
        this.value = value;
        this.expirationPolicy = expirationPolicy;
        // Key, tag and last access time are kept; the new policy picks up the current last access
        // time when it is attached.
        this.expirationPolicy.attach(this);
    }

    /**
     * Gets the key of the item.
     * @return The key of the item.
     */
    public final String getKey() {
        return this.key;
    }

    /**
     * Gets the value of the item.
     * @return The value of the item.
     */
    public final Object getValue() {
        return this.value;
    }

    /**
     * Gets the expiration policy of the item.
     * @return The expiration policy of the item.
     */
    public final ICacheItemExpirationPolicy getExpirationPolicy() {
        return this.expirationPolicy;
    }

    /**
     * Gets the last access time of the item.
     * @return The last access time of the item.
     */
    public final Date getLastAccessTime() {
        return this.lastAccessTime;
    }

    /**
     * Gets the tag of the item.
     * @return The tag of the item.
     */
    public final String getTag() {
        return this.tag;
    }

    /**
     * Sets the tag of the item.
     * @param tag Tag of the item.
     */
    public final void setTag(String tag) {
        this.tag = tag;

        // Only an item attached to a Cache pushes its new tag to that cache's backing store.
        if (this.cache != null) {
            this.cache.getBackingStore().updateTag(this);
        }
    }

    /**
     * Flag indicating whether the item has expired.
     * @return Flag indicating whether the item has expired.
     */
    public final boolean hasExpired() {
        return this.expirationPolicy.hasExpired();
    }

    /**
     * Updates the last item access time.
     */
    public final void touch() {
        this.lastAccessTime = new Date();

        // Every touch notifies the policy. A sliding policy restarts its window, while absolute
        // and never-expiring policies ignore the notification.
        this.expirationPolicy.notifyChanged();
    }
}
