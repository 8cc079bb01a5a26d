package com.jalteren.sdk.cache;

import java.util.List;

/**
 * Manages the objects stored in the cache.
 */
public interface ICacheManager {
    /**
     * Releases and cleans up resources associated with the cache.
     */
    public void release();

    /**
     * Gets the number of items in the cache.
     * @return Number of items in the cache.
     */
    public int count();

    /**
     * Adds an object to the cache.
     * @param key Key of the object.
     * @param value Value of the object.
     * @return {@link com.jalteren.sdk.cache.CacheItem} object being stored in the cache.
     */
    public CacheItem add(String key, Object value);

    /**
     * Adds an object to the cache.
     * @param key Key of the object.
     * @param value Value of the object.
     * @param expirationPolicy Custom expiration policy to associated with object.
     * @return {@link com.jalteren.sdk.cache.CacheItem} object being stored in the cache.
     */
    public CacheItem add(String key, Object value, ICacheItemExpirationPolicy expirationPolicy);

    /**
     * Checks to see with the cache contains an item with a given key.
     * @param key Key of the object.
     * @return Flag indicating whether an object exists in the cache.
     */
    public boolean contains(String key);

    /**
     * Removes an item from the cache based on a key.
     * @param key Key of the object.
     */
    public void remove(String key);

    /**
     * Removes items from the cache based on a tag.
     * @param tag Tag of the object.
     */
    public void removeByTag(String tag);

    /**
     * Gets an object from the cache by key.
     * @param key
     * @return Object that was cached from the key provided.
     */
    public Object get(String key);


    /**
     * Gets all objects from the cache that match by the given type.
     * @param type Type of object.
     * @param <T> Type of Object.
     * @return List of objects matching the given object type.
     */
    public <T> List<T> getAll(Class<T> type);

    /**
     * Gets all objects from the cache that match by the given tag.
     * @param tag Tag of the object to find.
     * @return List of objects with the given tag.
     */
    public List<Object> getAllByTag(String tag);
}
