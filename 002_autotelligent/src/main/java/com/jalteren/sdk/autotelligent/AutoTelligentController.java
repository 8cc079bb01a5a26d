/*
 * Connects client activity detection to route recording, uploading and in-process fusion.
 * initialize subscribes this object to both the location and activity providers, then reports
 * connected at once. Every location goes to the recorder and to fusion. A driving event starts a
 * recording and fusion, and a not-moving event ends the recording, hands it to the upload
 * controller and stops fusion. shutDown unsubscribes, flushes the open recording and reports
 * disconnected only after the upload controller finishes shutting down.
 */
package com.jalteren.sdk.autotelligent;

import android.location.Location;

import com.jalteren.sdk.autotelligent.debug.DebugEventProvider;
import com.jalteren.sdk.autotelligent.debug.LocationChangeDebugEvent;
import com.jalteren.sdk.autotelligent.fusion.InProcFusion;
import com.jalteren.sdk.autotelligent.routes.RouteRecorder;
import com.jalteren.sdk.autotelligent.routes.RouteRecorderFactory;
import com.jalteren.sdk.autotelligent.routes.RouteUploadController;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controls processing of auto telligent events.
 */
class AutoTelligentController implements IOnGeolocationChangeListener, ActivityRecognitionProvider.Callbacks {

    private static final Logger logger = LoggerFactory.getLogger(AutoTelligentController.class);

    private final ClientActivityProvider clientActivityProvider;
    private final RouteRecorder routeRecorder;
    private final RouteUploadController uploadController;

    AutoTelligentController() {
        // The default wiring uses the Play Services providers and the default recorder; the second
        // constructor lets each part be passed in.
        this(new PlayServicesClientActivityProvider(),
                RouteRecorderFactory.getDefault(),
                new RouteUploadController());
    }

    AutoTelligentController(ClientActivityProvider activityProvider,
                            RouteRecorder routeRecorder,
                            RouteUploadController uploadController) {

        this.routeRecorder = routeRecorder;
        this.clientActivityProvider = activityProvider;
        this.uploadController = uploadController;

        logger.trace("Instance created.");
    }
    void initialize(ConnectionCallbacks listener) {

        // The providers ignore subscribe while they are already active, so calling initialize
        // twice keeps the first subscription.
        this.clientActivityProvider.onLocationUpdates().subscribe(this);
        this.clientActivityProvider.onActivityChanges().subscribe(this);

        // Connected is reported synchronously, before any location or activity arrives; a null
        // listener is allowed.
        if (listener != null) listener.onConnected();
    }

    void shutDown(final ConnectionCallbacks listener) {

        // Both providers are unsubscribed first, so no new location reaches the recorder while its
        // recording is ended and handed to upload.
        this.clientActivityProvider.onLocationUpdates().unsubscribe();
        this.clientActivityProvider.onActivityChanges().unsubscribe();
        this.uploadController.uploadLocations(routeRecorder.endRecording());
        InProcFusion.getInstance().shutDown(null);

        // Disconnected is reported only from the upload controller's shutdown callback, so callers
        // hear of it after that shutdown completes.
        this.uploadController.shutdown(new RouteUploadController.IOnShutdownCallback() {

            @Override
            public void onShutdownComplete() {

                if (listener != null) listener.onDisconnected();
            }
        });
    }

    /**
     * {@inheritDoc IOnGeolocationChangeListener}
     */
    public void onGeolocationChange(Location location) {

        // The debug event is published before the location is recorded or offered to fusion.
        DebugEventProvider.getInstance().publish(new LocationChangeDebugEvent(location));

        logger.trace("New location received: {}", location.toString());

        this.routeRecorder.recordLocation(location);
        InProcFusion.getInstance().offer(location);
    }

    /**
     * {@inheritDoc ActivityRecognitionProvider.Callbacks}
     */
    @Override
    public void onActivityChanges(int detectedActivity) {

        logger.trace("New activity detected: {}", detectedActivity);

        // ON_FOOT and any other value fall through to default and change nothing, so only a
        // not-moving event ends a trip.
        switch (detectedActivity) {
            case ActivityRecognitionProvider.ACTIVITY_DRIVING:
                routeRecorder.beginRecording();
                InProcFusion.getInstance().start();
                break;
            case ActivityRecognitionProvider.ACTIVITY_NOT_MOVING:
                uploadController.uploadLocations(routeRecorder.endRecording());
                InProcFusion.getInstance().stop(null);
                break;
            default:
                break;
        }
    }
}
