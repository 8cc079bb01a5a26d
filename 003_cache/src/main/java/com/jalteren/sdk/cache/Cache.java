package com.jalteren.sdk.cache;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Internal class to manage the Cache.
 */
final class Cache implements CacheExpirationPollTimer.ICacheExpirationPollTimerListener {
    private ICacheBackingStore backingStore;
    private Map<String, CacheItem> items;

    /**
     * Instantiates an instance of {@link Cache} with a supplied instance of {@link ICacheBackingStore}.
     * @param store
     */
    public Cache(ICacheBackingStore store) {
        this.backingStore = store;

        // The store's load result seeds the in-memory map; a null result starts an empty cache.
        Map<String, CacheItem> loadedItems = this.backingStore.load();

        if (loadedItems == null) {
            this.items = Collections.synchronizedMap(new LinkedHashMap<String, CacheItem>());
        } else {
            // Loaded items are copied into an insertion-ordered map and attached back to this
            // cache, so later tag changes on them reach the backing store.
            this.items = Collections.synchronizedMap(new LinkedHashMap<String, CacheItem>(loadedItems));

            for(CacheItem item : this.items.values()) {
                item.attach(this);
            }
        }
    }

    /**
     * Gets the {@link ICacheBackingStore} associated with the {@link Cache}.
     * @return {@link ICacheBackingStore}
     */
    final ICacheBackingStore getBackingStore() {
        return backingStore;
    }

    /**
     * Clears all items from the Cache.
     */
    final synchronized void clear() {
        // Each item is detached before the map is cleared, so later setTag calls on items already
        // handed out no longer write to the store.
        for(CacheItem i : this.items.values()) {
            i.attach(null);
            i.touch();
        }
        
        this.items.clear();
        this.backingStore.clear();
    }

    /**
     * Returns the number of items in the Cache.
     * @return Number of items in the Cache.
     */
    final synchronized int count() {
        return this.items.size();
    }

    /**
     * Adds a {@link CacheItem} to the Cache.
     * @param item {@link CacheItem} to add.
     */
    final synchronized void add(CacheItem item) {
        // A duplicate key keeps the existing item and only swaps its value and policy, so the map
        // never holds two items for one key; the store still receives the new item.
        if (this.items.containsKey(item.getKey())) {
            CacheItem i = this.items.get(item.getKey());
            i.replace(item.getValue(), item.getExpirationPolicy());
        } else {
            item.attach(this);
            this.items.put(item.getKey(), item);
        }

        this.backingStore.add(item);
    }

    /**
     * Check the Cache to determine if an item exists with the specified key.
     * @param key Key of item.
     * @return Boolean indicating whether an item exists.
     */
    final synchronized boolean contains(String key) {
        return this.items.containsKey(key);
    }

    /**
     * Removes an item from the Cache based on the provided key.
     * @param key Key of item.
     */
    final synchronized void remove(String key) {
        CacheItem i = this.items.get(key);
        // Detaching first means later tag changes on this item stay out of the store.
        i.attach(null);
        i.touch();
        this.items.remove(key);

        this.backingStore.remove(i);
    }

    /**
     * Gets an item from the Cache based on the provided key.
     * @param key Key of item.
     * @return Object associated with key.
     */
    final synchronized Object get(String key) {
        CacheItem i = this.items.get(key);

        if (i == null) {
            return null;
        }

        // An expired item is dropped from map and store on read and reported as null, the same as
        // a missing key.
        if (i.hasExpired() == true) {
            this.items.remove(i.getKey());
            this.backingStore.remove(i);
            return null;
        }

        // Touching on every read restarts a sliding-expiration window.
        i.touch();

        this.backingStore.updateLastAccessTime(i, new Date());

        return i.getValue();
    }

    /**
     * Internal Callback for the Cache's Expiration Timer.  Cache creates a polling timer to remove items that have expired.
     */
    @Override
    public final synchronized void onCacheExpirationPollTimerTick() {
        // Runs on the timer's handler thread; the synchronized modifier serializes it with the
        // other Cache methods. Null entries are skipped.
        Iterator<CacheItem> iterator = this.items.values().iterator();

        while (iterator.hasNext()) {
            CacheItem i = iterator.next();

            if (i == null) {
                continue;
            }

            if (i.hasExpired() == true) {
                iterator.remove();
                this.backingStore.remove(i);
            }
        }
    }

    /**
     * Removes a {@link CacheItem} from the Cache by the specified tag.
     * @param tag Tag of the {@link CacheItem} to remove.
     */
    final synchronized void removeByTag(String tag) {
        // Keys are gathered first and removed afterwards, since remove() changes the map that is
        // being iterated. A null tag matches only untagged items; otherwise case is ignored, e.g.
        // "Road" matches "road".
        List<String> keys = new LinkedList<String>();

        for(CacheItem i : this.items.values()) {
            if ((tag == null && i.getTag() == null) || (tag != null && tag.equalsIgnoreCase(i.getTag()))) {
                keys.add(i.getKey());
            }
        }

        for(String key : keys) {
            this.remove(key);
        }
    }

    /**
     * Gets all objects from the Cache that match by the given tag.
     * @param tag Tag of the {@link CacheItem}s to find.
     * @return List of object values matching the given tag.
     */
    public synchronized List<Object> getAllByTag(String tag) {
        // Uses the same tag rule as removeByTag; expired matches are purged, and live ones are
        // touched and returned in insertion order.
        List<Object> values = new LinkedList<Object>();

        Iterator<CacheItem> iterator = this.items.values().iterator();

        while (iterator.hasNext()) {
            CacheItem i = iterator.next();

            if ((tag == null && i.getTag() == null) || (tag != null && tag.equalsIgnoreCase(i.getTag()))) {
                if (i.hasExpired()) {
                    iterator.remove();
                    backingStore.remove(i);
                    continue;
                }

                i.touch();

                this.backingStore.updateLastAccessTime(i, new Date());

                values.add(i.getValue());
            }
        }

        return values;
    }

    /**
     * Gets all objects from the Cache that match by the given type.
     * @param type Type of object.
     * @param <T> Type of {@link CacheItem} to find.
     * @return List of object values assignable to the given type.
     */
    public synchronized <T> List<T> getAll(Class<T> type) {
        // Matching uses the value's runtime class, so a subtype value is returned for a supertype
        // request, e.g. an Integer for Number.class.
        List<T> values = new LinkedList<T>();

        Iterator<CacheItem> iterator = this.items.values().iterator();

        while (iterator.hasNext()) {
            CacheItem i = iterator.next();

            if (type.isAssignableFrom(i.getValue().getClass()) == true) {
                if (i.hasExpired() == true) {
                    iterator.remove();
                    this.backingStore.remove(i);
                    continue;
                }

                i.touch();

                this.backingStore.updateLastAccessTime(i, new Date());

                values.add((T)i.getValue());
            }
        }

        return values;
    }
}
