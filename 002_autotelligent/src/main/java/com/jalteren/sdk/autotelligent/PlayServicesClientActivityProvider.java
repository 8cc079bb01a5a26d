/*
 * Supplies Play Services-backed providers; the base class calls each factory lazily and caches the
 * result, so each provider is built once per instance.
 */
package com.jalteren.sdk.autotelligent;

final class PlayServicesClientActivityProvider extends ClientActivityProvider {

    /**
     * {@inheritDoc}
     */
    @Override
    protected final LocationUpdatesProvider createLocationUpdatesProvider() {

        return new PlayServicesLocationUpdatesProvider();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final ActivityRecognitionProvider createActivityRecognitionProvider() {

        return new PlayServicesActivityRecognitionProvider();
    }
}
