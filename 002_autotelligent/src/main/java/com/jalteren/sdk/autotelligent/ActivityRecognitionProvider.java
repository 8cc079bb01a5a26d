package com.jalteren.sdk.autotelligent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for activity sources. Subclasses supply start and stop, while this class keeps one listener
 * and the active flag.
 */
abstract class ActivityRecognitionProvider {

    private static final Logger logger = LoggerFactory.getLogger(ActivityRecognitionProvider.class);

    /**
     * Client is driving.
     */
    public static final int ACTIVITY_DRIVING = 0;

    /**
     * Client is on foot.
     */
    public static final int ACTIVITY_ON_FOOT = 1;

    /**
     * Client is not moving at all.
     */
    public static final int ACTIVITY_NOT_MOVING = 2;

    /**
     * Listener notified about activity changes.
     */
    protected Callbacks activityChangeListener;

    protected boolean isActive;

    public boolean isActive() { return isActive; }

    /**
     * Callbacks interface for subscribing for activity changes.
     */
    public interface Callbacks {

        /**
         * Fired when new activity detected.
         *
         * @param activity New activity detected.
         */
        void onActivityChanges(int activity);
    }

    /**
     * Subscribes for updates.
     *
     * @param listener Changes listener.
     */
    void subscribe(Callbacks listener) {

        // A second subscribe while active is ignored, so the first listener stays in place.
        if (this.isActive) return;

        logger.trace("Client subscribed to location updates. Starting provider.");

        // Set before initializeProvider so the subclass can already use the listener while
        // starting.
        this.activityChangeListener = listener;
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

        logger.trace("Client unsubscribed from location updates. Stopping provider.");

        // Cleared before tearDownProvider runs, and isActive drops only after teardown returns.
        this.activityChangeListener = null;
        this.tearDownProvider();
        this.isActive = false;
    }

    /**
     * To override in inherited class. Performs actual provider deactivation.
     */
    abstract void tearDownProvider();
}
