/*
 * Collects the points of one route at a time. beginRecording sets the target RecordedRoute, and
 * recordPoint appends a location only when its spherical distance from the last reference location
 * lies within the configured bounds. endRecording hands the route back and resets all state, so
 * the first location of each new route is accepted.
 */
package com.jalteren.sdk.autotelligent.fusion;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.sdk.autotelligent.AutoTelligentClient;
import com.jalteren.sdk.autotelligent.debug.DebugEventProvider;
import com.jalteren.sdk.autotelligent.debug.RouteRecorderDebugEvent;
import com.jalteren.sdk.autotelligent.profile.RecordedRoute;
import com.google.maps.android.SphericalUtil;
import com.jalteren.sdk.model.GeoPoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for route recording.
 * Gets active when AutoTelligent SDK activated and acquires new user location/position. It records meaningful points to the route.
 * Once triggered, completes route recording and returns completed route.
 */
class RouteRecorder {
    private static final Logger logger = LoggerFactory.getLogger(RouteRecorder.class);

    /**
     * Read from AutoTelligentClient.getConfig() once, when the class is first initialized;
     * compared with SphericalUtil distances, so in meters.
     */
    private static final double MIN_DISTANCE = AutoTelligentClient.getConfig().getRouteRecorderLocationMinDistance();
    private static final double MAX_DISTANCE = AutoTelligentClient.getConfig().getRouteRecorderLocationMaxDistance();
    private RecordedRoute route;
    private boolean recording;
    /**
     * Reference point for the distance check; null at the start of each route.
     */
    private Location lastLocation;

    public boolean isRecording() {
        return recording;
    }

    /**
     * Does not reset lastLocation; endRecording does.
     */
    public void beginRecording(RecordedRoute route) {
        this.route = route;
        logger.trace("Route recording started.");
        this.recording = true;
        DebugEventProvider.getInstance().publish(new RouteRecorderDebugEvent(RouteRecorderDebugEvent.RECORDER_STARTED));
    }

    public void recordPoint(Location location) {
        if (this.route == null) {
            logger.warn("Route is not being recorded, ignorring location.");
            return;
        }

        if (location == null) {
            logger.warn("Invalid location.");
            return;
        }

        // Published for every non-null location while recording, including ones rejected just
        // below.
        DebugEventProvider.getInstance().publish(new RouteRecorderDebugEvent(RouteRecorderDebugEvent.RECORDER_POINT_RECORDED));

        if (!checkRequirements(location)) {
            logger.trace("Location was't recorded as it didn't satisfy requirements.");
            return;
        }

        this.route.addPoint(GeoPoint.fromLocation(location));
        logger.trace("New location added to the route being recorded.");
    }

    /**
     * Also moves the reference point, so it must run once per location. A point beyond the maximum
     * still becomes the reference: with limits of 50 m and 500 m, a jump of 800 m is not recorded,
     * but the next point 60 m further on is.
     */
    private boolean checkRequirements(Location location) {
        if (lastLocation == null) {
            lastLocation = location;
            return true;
        }

        LatLng locationFrom = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        LatLng locationTo = new LatLng(location.getLatitude(), location.getLongitude());

        double distanceMeters = SphericalUtil.computeDistanceBetween(locationFrom, locationTo);
        System.out.println("Distance: " + distanceMeters);

        // Kept while points come closer than the minimum, so slow movement adds up: with a 50 m
        // minimum, of points 30 m apart every second one is recorded.
        if (distanceMeters >= MIN_DISTANCE) {
            lastLocation = location;
        }

        // Both bounds are inclusive.
        return distanceMeters >= MIN_DISTANCE && distanceMeters <= MAX_DISTANCE;
    }

    public RecordedRoute getRoute() {
        return route;
    }

    /**
     * Returns null if beginRecording was not called since the last end.
     */
    public RecordedRoute endRecording() {
        logger.trace("Route recording stopped.");
        RecordedRoute route = this.getRoute();
        this.lastLocation = null;
        this.route = null;
        this.recording = false;

        DebugEventProvider.getInstance().publish(new RouteRecorderDebugEvent(RouteRecorderDebugEvent.RECORDER_STOPPED));

        return route;
    }
}
