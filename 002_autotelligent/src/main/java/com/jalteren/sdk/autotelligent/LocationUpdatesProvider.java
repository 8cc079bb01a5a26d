package com.jalteren.sdk.autotelligent;

import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for location sources. Subclasses supply start and stop, while this class keeps one listener
 * and the active flag.
 */
abstract class LocationUpdatesProvider {

    private static final Logger logger = LoggerFactory.getLogger(LocationUpdatesProvider.class);

    /**
     * Listener notified about location changes.
     */
    protected IOnGeolocationChangeListener locationChangeListener;

    protected boolean isActive;

    public boolean isActive() { return isActive; }

    /**
     * Subscribes for updates.
     *
     * @param listener Changes listener.
     */
    void subscribe(IOnGeolocationChangeListener listener) {

        // A repeat subscribe while active is ignored, and the original listener is kept.
        if (this.isActive) return;

        logger.trace("Client subscribed to location updates.");

        // Must be set before initializeProvider, which hands it to the location source.
        this.locationChangeListener = listener;
        this.initializeProvider();
        this.isActive = true;
    }

    /**
     * To override in inherited class. Performs actual provider initialization.
     */
    abstract void initializeProvider();

    /**
     * Unsubscribes from updates.
     */
    void unsubscribe() {

        if (!this.isActive) return;

        logger.trace("Client unsubscribed from location updates.");

        // Cleared before teardown, and isActive drops only after tearDownProvider returns.
        this.locationChangeListener = null;
        this.tearDownProvider();
        this.isActive = false;
    }

    /**
     * To override in inherited class. Performs actual provider deactivation.
     */
    abstract void tearDownProvider();
}
