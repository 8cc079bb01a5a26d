package com.jalteren.sdk.autotelligent;

/**
 * Performs detection of client activity performed by a user.
 */
abstract class ClientActivityProvider {

    /**
     * Both providers are created on first access and then reused, so subscribe and unsubscribe
     * always reach the same instance and active flag.
     */
    private LocationUpdatesProvider locationsProvider;
    private ActivityRecognitionProvider activityProvider;

    /**
     * Fires when a client location is changed.
     *
     * @return Provider for subscribing for location changes.
     */
    public LocationUpdatesProvider onLocationUpdates() {

        // Deferred until first use, so the subclass provider is built only when it is first
        // requested.
        if (locationsProvider == null)
            locationsProvider = this.createLocationUpdatesProvider();

        return locationsProvider;
    }

    /**
     * Fires when an activity of the client is changed.
     *
     * @return Provider for subscribing for activity changes.
     */
    public ActivityRecognitionProvider onActivityChanges() {

        if (activityProvider == null)
            activityProvider = this.createActivityRecognitionProvider();

        return activityProvider;
    }

    /**
     * Creates locations provider.
     * To override in inherited class for using some other location source.
     *
     * @return Created locations provider.
     */
    protected abstract LocationUpdatesProvider createLocationUpdatesProvider();

    /**
     * Creates activity recognition provider.
     * To override in inherited class for using some custom activity recognition provider.
     *
     * @return Created activity provider.
     */
    protected abstract ActivityRecognitionProvider createActivityRecognitionProvider();
}
