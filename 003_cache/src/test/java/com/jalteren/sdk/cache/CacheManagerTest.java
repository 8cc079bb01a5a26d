/*
 * Exercises ICacheManager built by CacheManagerFactory and CacheManagerBuilder. The tests cover
 * replacement by key, absolute, sliding and no expiration, queries by tag and type, and the poll
 * timer purging expired items through a backing store. Each test keeps its manager in a field so
 * tearDown releases it even after a failed assertion.
 */
package com.jalteren.sdk.cache;

import com.jalteren.sdk.cache.expiration.AbsoluteTimeExpirationPolicy;
import com.jalteren.sdk.cache.expiration.SlidingTimeExpirationPolicy;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests of the cache as an app uses it: built by the factory or the builder, items added with the
 * three expiration policies, found by key, tag and type, and purged by the poll timer.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    private ICacheManager manager;

    @After
    public void tearDown() {
        if (this.manager != null) {
            this.manager.release();
        }
    }

    @Test
    public void storesAndRemovesItems() {
        this.manager = CacheManagerFactory.createDefault();
        this.manager.add("a", "one");
        // Adding under an existing key replaces the value, so the count stays at 2.
        this.manager.add("a", "two");
        this.manager.add("b", 2);

        assertEquals(2, this.manager.count());
        assertTrue(this.manager.contains("a"));
        assertEquals("two", this.manager.get("a"));
        assertNull(this.manager.get("missing"));

        this.manager.remove("a");
        assertFalse(this.manager.contains("a"));

        // release empties the manager, and tearDown calls it again on the same manager.
        this.manager.release();
        assertEquals(0, this.manager.count());
    }

    @Test
    public void expiresItemsByPolicy() throws Exception {
        this.manager = new CacheManagerBuilder().setExpirationPollTime(0).build();
        this.manager.add("never", "n");
        this.manager.add("absolute", "a", new AbsoluteTimeExpirationPolicy(new Date(System.currentTimeMillis() + 1500)));
        // Reads come at about 500, 1000, 1500 and 2000 ms, each within 1000 ms of the last, so the
        // sliding item survives. The absolute time passes at 1500 ms, before the check at about
        // 2000 ms.
        this.manager.add("sliding", "s", new SlidingTimeExpirationPolicy(1000));

        // Reading the sliding item restarts its window; the absolute item's time does not move.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(500);
            assertEquals("s", this.manager.get("sliding"));
        }

        assertNull(this.manager.get("absolute"));
        assertEquals("n", this.manager.get("never"));

        // 1500 ms without a read is longer than the 1000 ms window, so the sliding item is gone
        // and only the item that never expires is counted.
        Thread.sleep(1500);
        assertNull(this.manager.get("sliding"));
        assertEquals(1, this.manager.count());
    }

    @Test(expected = RuntimeException.class)
    public void refusesAnAbsoluteTimeThatHasPassed() {
        // A time equal to the present already counts as passed, so the constructor throws.
        new AbsoluteTimeExpirationPolicy(new Date());
    }

    @Test
    public void findsItemsByTagAndType() throws Exception {
        this.manager = new CacheManagerBuilder().setExpirationPollTime(0).build();
        // add returns the item, so its tag can be set in the same statement.
        this.manager.add("r1", "road one").setTag("Road");
        this.manager.add("r2", 7).setTag("road");
        this.manager.add("r3", "gone", new SlidingTimeExpirationPolicy(10)).setTag("road");
        this.manager.add("plain", "untagged");
        // The 30 ms wait lets r3's 10 ms window run out, so r3 is absent from every query below.
        Thread.sleep(30);

        // Tags match without regard to case, and results come in the order the items were added.
        assertEquals(Arrays.asList("road one", 7), this.manager.getAllByTag("ROAD"));
        // A null tag selects the untagged items.
        assertEquals(Arrays.asList("untagged"), this.manager.getAllByTag(null));
        assertEquals(Arrays.asList("road one", "untagged"), this.manager.getAll(String.class));
        // Type matching includes subclasses, so the Integer 7 is found as a Number.
        assertEquals(Arrays.asList(7), this.manager.getAll(Number.class));

        this.manager.removeByTag("road");
        assertEquals(1, this.manager.count());
        assertTrue(this.manager.contains("plain"));
    }

    @Test
    public void pollTimerPurgesExpiredItems() throws Exception {
        MapStore store = new MapStore();
        // The backing store sees every add and remove, so its count shows whether the purge
        // reached it.
        this.manager = new CacheManagerBuilder().setExpirationPollTime(50).setBackingStore(store).build();
        this.manager.add("short", "s", new SlidingTimeExpirationPolicy(20));
        this.manager.add("kept", "k");

        Thread.sleep(30);
        // The timer's thread runs on Robolectric's clock: let one poll interval pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        // The purge runs on the timer's thread, so the test waits up to 5 s of wall clock for the
        // count to drop to 1.
        long end = System.currentTimeMillis() + 5000;

        while (this.manager.count() > 1 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        assertFalse(this.manager.contains("short"));
        assertTrue(this.manager.contains("kept"));
        // The backing store must have lost the expired item too.
        assertEquals(1, store.count());
    }

    /** A store that keeps the items it is given, as a persistent store would. */
    private static final class MapStore implements ICacheBackingStore {
        /**
         * Items are keyed by item key, like the manager. load returns an empty map so the manager
         * starts with nothing, and updates to access time and tag are ignored.
         */
        private final Map<String, CacheItem> items = new HashMap<>();

        public int count() { return this.items.size(); }
        public void add(CacheItem item) { this.items.put(item.getKey(), item); }
        public void remove(CacheItem item) { this.items.remove(item.getKey()); }
        public void updateLastAccessTime(CacheItem item, Date lastAccessTime) { }
        public void updateTag(CacheItem item) { }
        public Map<String, CacheItem> load() { return new HashMap<>(); }
        public void clear() { this.items.clear(); }
    }
}
