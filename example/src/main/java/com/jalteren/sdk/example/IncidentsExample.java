/*
 * Runs one incidents request through the SDK from start to shutdown. start() brings up a local
 * server on a free port and copies its base URL into the loaded configuration before
 * JalterenCore.initialize. It then registers this object for the ready callback and installs a
 * location source that reports one fixed position. The ready callback sends the box query with
 * this object as the response listener. Either onResult or onError ends in finish(), which resets
 * the SDK, stops the server and sets the done flag that a caller polls through isDone(). The
 * backEnd field set in start() is the one finish() stops.
 */
package com.jalteren.sdk.example;

import android.content.Context;
import android.location.Location;

import com.jalteren.sdk.Error;
import com.jalteren.sdk.IncidentsManager;
import com.jalteren.sdk.JalterenConfig;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.geolocation.IGeolocationSource;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.stubs.TrafficBackendStub;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

/**
 * The shortest app that uses the SDK: it starts the back end's stand-in on its sample data, loads
 * its configuration, initializes the SDK, and once the SDK is ready asks for the incidents in a box
 * around downtown Seattle, prints them and resets the SDK.
 */
public final class IncidentsExample implements JalterenCore.OnJalterenReadyListener, IncidentsManager.IIncidentsResponseListener {

    /**
     * Degrees of latitude and longitude: CORNER1 is the south-west corner of the box (47.60 is
     * below 47.66, and -122.36 is west of -122.27), and CORNER2 the north-east.
     */
    private static final GeoPoint CORNER1 = new GeoPoint(47.60, -122.36);
    private static final GeoPoint CORNER2 = new GeoPoint(47.66, -122.27);

    private final PrintStream out;
    private TrafficBackendStub backEnd;
    /**
     * Becomes true only at the end of finish(), after the SDK is reset and the server is stopped.
     */
    private boolean done;

    public IncidentsExample(PrintStream out) {
        this.out = out;
    }

    /**
     * Starts the example; it goes on in the SDK's callbacks on the main thread.
     */
    public void start(Context context, File sampleData) throws IOException {
        // Port 0 lets the system choose the port, so the address is only known from getBaseUrl()
        // once the server is running.
        this.backEnd = TrafficBackendStub.start(0, sampleData);
        this.out.println("Back end stand-in at " + this.backEnd.getBaseUrl());

        JalterenConfig config = JalterenConfig.loadOptions(context, "example.properties");
        // Set before initialize() so the configuration the SDK starts with already carries the
        // local server's address, whatever the properties file held.
        config.setBaseUrl(this.backEnd.getBaseUrl());
        JalterenCore.initialize(context, config);
        // start() returns without waiting; the request itself is only sent from onJalterenReady.
        JalterenCore.addOnJalterenReadyListener(this);
        JalterenCore.setLocationSource(new DeviceLocation());
    }

    /**
     * @return true once the incidents are printed and the SDK is reset.
     */
    public boolean isDone() {
        return this.done;
    }

    @Override
    public void onJalterenReady() {
        this.out.println("SDK ready; asking for the incidents between " + CORNER1 + " and " + CORNER2);
        // This object is also the response listener, so the answer comes back through onResult or
        // onError.
        JalterenCore.getIncidentsManager().getIncidentsInBox(new IncidentsManager.IncidentBoxOptions(CORNER1, CORNER2), this);
    }

    @Override
    public void onResult(List<Incident> incidents) {
        this.out.println(incidents.size() + " incidents:");

        for (Incident incident : incidents) {
            this.out.println("  " + incident.getId() + " (severity " + incident.getSeverity() + ") at "
                    + incident.getLocation() + ": " + incident.getShortDescription());
        }

        this.finish();
    }

    @Override
    public void onError(Error error) {
        this.out.println("The request failed: " + error);
        this.finish();
    }

    /**
     * Reached from exactly one of the two callbacks. It tears down the SDK before the server it
     * talks to, and sets done last so a poller sees true only after both are stopped.
     */
    private void finish() {
        JalterenCore.reset();
        this.backEnd.stop();
        this.done = true;
    }

    /**
     * The device's position: a fix in downtown Seattle, driving east.
     */
    private static final class DeviceLocation implements IGeolocationSource {
        @Override
        public void activate(IOnGeolocationChangeListener listener) {
            Location location = new GeoPoint(47.6062, -122.3321).toLocation("example");
            // The timestamp is the current clock. Accuracy 10 is metres, bearing 90 degrees is due
            // east, and speed 12 is metres per second, about 43 km/h.
            location.setTime(System.currentTimeMillis());
            location.setAccuracy(10);
            location.setBearing(90);
            location.setSpeed(12);
            // The fix is delivered once, synchronously inside activate(). No later updates follow,
            // which is why deactivate() has nothing to stop.
            listener.onGeolocationChange(location);
        }

        @Override
        public void deactivate() {
        }
    }
}
