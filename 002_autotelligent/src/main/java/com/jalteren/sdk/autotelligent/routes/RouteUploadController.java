/*
 * Uploads recorded location lists to the trip library on a single-thread executor. When uploading
 * is not possible or fails, the list is cached under one tag with a one-hour expiry. After each
 * successful upload, processSavedLocations takes every cached list out of the cache and sends it
 * through uploadLocations again, so a retry that still fails lands back in the cache. Cache keys
 * are derived from the list's hashCode.
 */
package com.jalteren.sdk.autotelligent.routes;

import android.location.Location;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.TripLibraryManager;
import com.jalteren.sdk.cache.CacheManagerBuilder;
import com.jalteren.sdk.cache.ICacheItemExpirationPolicy;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.cache.expiration.AbsoluteTimeExpirationPolicy;
import com.jalteren.sdk.model.TripLibraryUploadResponse;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RouteUploadController {
    /**
     * Runs on the executor after every task queued before shutdown was requested.
     */
    public interface IOnShutdownCallback {
        void onShutdownComplete();
    }

    private static final Logger logger = LoggerFactory.getLogger(RouteUploadController.class);
    /**
     * Lists with fewer than this many locations are dropped, neither uploaded nor cached.
     */
    private static final int MIN_VALID_LOCATIONS = 2;
    private static final String CACHE_ENTRIES_TAG = "at_routes";

    private final TripLibraryManager tripLibraryManager;
    private final ExecutorService executor;
    private final ICacheManager cacheManager;

    public RouteUploadController() {
        this(
                JalterenCore.getTripLibraryManager(),
                Executors.newSingleThreadExecutor(),
                new CacheManagerBuilder().build()
        );
    }

    public RouteUploadController(TripLibraryManager tripLibraryManager, ExecutorService executor, ICacheManager cacheManager) {
        this.tripLibraryManager = tripLibraryManager;
        this.executor = executor;
        this.cacheManager = cacheManager;
    }

    /**
     * The callback task is queued before shutdown, so it runs after all earlier tasks. From then
     * on isAbleToUpload is false, and new lists, including retries, go to the cache.
     */
    public void shutdown(final IOnShutdownCallback callback) {
        if (callback != null) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    callback.onShutdownComplete();
                }
            });
        }
        executor.shutdown();
    }

    public void uploadLocations(final List<Location> locations) {
        if ((locations == null) || (locations.size() < MIN_VALID_LOCATIONS)) {
            logger.debug("Invalid locations input.");
            return;
        }

        // If the core is not ready or the executor is shut down, the list goes straight to the
        // cache instead.
        if (isAbleToUpload()) {
            final String key = getCacheKey(locations);
            logger.trace("Uploading locations with id: {}", key);
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    TripLibraryManager.TripLibraryUploadOptions uploadOptions = new TripLibraryManager.TripLibraryUploadOptions(locations);
                    tripLibraryManager.uploadTrips(uploadOptions, new TripLibraryManager.ITripLibraryUploadListener() {
                        @Override
                        public void onResult(TripLibraryUploadResponse data) {
                            logger.debug("Finished Uploading locations with id: {}", key);
                            // Each success drains the cache, so lists saved after earlier failures
                            // are retried once an upload goes through.
                            processSavedLocations();
                        }

                        @Override
                        public void onError(com.jalteren.sdk.Error error) {
                            logger.trace("Error uploading locations with id: {}", key);
                            // On failure the same list is cached for a later retry.
                            saveLocations(locations);
                        }
                    });
                }
            });
        } else {
            logger.debug("Unable to upload locations");
            saveLocations(locations);
        }
    }

    /**
     * Synchronized on the controller together with processSavedLocations, so adding an entry and
     * draining the tagged entries never run at the same time.
     */
    synchronized void saveLocations(final List<Location> locations) {
        final String key = getCacheKey(locations);
        logger.trace("Saving locations with id: {}", key);
        ICacheItemExpirationPolicy policy = getExpirationPolicyForItem();
        cacheManager.add(key, locations, policy).setTag(CACHE_ENTRIES_TAG);
    }

    /**
     * Walks the tagged entries from last to first, removing each by its key before passing it to
     * uploadLocations. A list with fewer than two locations is then dropped, and one that cannot
     * be uploaded is saved again. Each tagged item is cast to a location list.
     */
    synchronized void processSavedLocations() {
        List<Object> savedLocationsList = cacheManager.getAllByTag(CACHE_ENTRIES_TAG);
        if ((savedLocationsList != null) && (savedLocationsList.size() > 0)) {
            logger.trace("Processing {} saved locations", savedLocationsList.size());
            ListIterator<Object> iterator = savedLocationsList.listIterator(savedLocationsList.size());

            while (iterator.hasPrevious()) {
                List<Location> locations = (List<Location>) iterator.previous();
                cacheManager.remove(getCacheKey(locations));
                uploadLocations(locations);
            }
        }
    }

    /**
     * Equal lists have equal hashCodes, so they map to the same key.
     */
    private String getCacheKey(List<Location> locations) {
        return String.valueOf(locations.hashCode());
    }

    private boolean isAbleToUpload() {
        return JalterenCore.isReady() && !executor.isShutdown();
    }

    /**
     * Each save sets the expiry to one hour after that moment, so a list saved at 14:20 expires at
     * 15:20, and a re-save after a failed retry gets a fresh hour.
     */
    private ICacheItemExpirationPolicy getExpirationPolicyForItem() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, 1);

        Date expirationTime = calendar.getTime();

        return new AbsoluteTimeExpirationPolicy(expirationTime);
    }
}
