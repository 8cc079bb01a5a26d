/*
 * Feeds Play Services locations to the subscribed listener. Each initialization builds a new
 * location source and activates it with the listener that the base class set just before. Teardown
 * deactivates that source and drops it.
 */
package com.jalteren.sdk.autotelligent;

import com.google.android.gms.location.LocationRequest;
import com.jalteren.sdk.geolocation.PlayServicesLocationSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class PlayServicesLocationUpdatesProvider extends LocationUpdatesProvider {

    private static final Logger logger = LoggerFactory.getLogger(PlayServicesLocationUpdatesProvider.class);

    private PlayServicesLocationSource locationSource;

    @Override
    final void initializeProvider() {

        locationSource = new PlayServicesLocationSource(
                AutoTelligentClient.getContext(), AutoTelligentClient.TAG);

        // PRIORITY_NO_POWER requests no location work of its own, so locations arrive only when
        // another client is requesting them.
        locationSource.setPriority(LocationRequest.PRIORITY_NO_POWER);
        locationSource.activate(this.locationChangeListener);

        logger.trace("AutoTelligent location source activated. Provider initialied.");
    }

    @Override
    final void tearDownProvider() {

        locationSource.deactivate();
        locationSource = null;

        logger.trace("Locations source deactivated. Provider stopped.");
    }
}
