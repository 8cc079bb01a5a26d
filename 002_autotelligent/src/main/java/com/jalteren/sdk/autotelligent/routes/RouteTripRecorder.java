package com.jalteren.sdk.autotelligent.routes;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.sdk.autotelligent.AutoTelligentClient;
import com.google.maps.android.SphericalUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link RouteRecorder} implementation that filters locations by their distance to the last
 * location that lay at least the minimum distance away.
 * The first location is always recorded; each following location is only recorded if its distance
 * to that one lies between the configured minimum and maximum distance.
 */
public class RouteTripRecorder extends RouteRecorder {
    private static final Logger logger = LoggerFactory.getLogger(RouteTripRecorder.class);

    /**
     * Read once when the class loads. Later config changes do not affect these limits, and the
     * config must be available by then.
     */
    private static final double MIN_DISTANCE = AutoTelligentClient.getConfig().getRouteRecorderLocationMinDistance();
    private static final double MAX_DISTANCE = AutoTelligentClient.getConfig().getRouteRecorderLocationMaxDistance();

    private Location lastLocation;

    @Override
    protected boolean shouldRecordLocation(Location location){
        // After a reset, the first location is always recorded and becomes the reference point.
        if (this.lastLocation == null) {
            this.lastLocation = location;
            return true;
        }

        LatLng previous = new LatLng(this.lastLocation.getLatitude(), this.lastLocation.getLongitude());
        LatLng current = new LatLng(location.getLatitude(), location.getLongitude());
        double distance = SphericalUtil.computeDistanceBetween(previous, current);
System.out.println("Distance: "+distance);
        boolean shouldRecord = (distance >= MIN_DISTANCE) && (distance <= MAX_DISTANCE);
        logger.trace("Record route for distance {}? {}", distance, shouldRecord);
        // The reference stays while locations come closer than the minimum, so slow movement adds
        // up. For example, with a minimum of 10 m, of points 6 m apart every second one is recorded.
        if (distance >= MIN_DISTANCE) {
            this.lastLocation = location;
        }
        return shouldRecord;
    }

    @Override
    public List<Location> endRecording() {
        List<Location> locations = super.endRecording();
        // Cleared so that the first location of the next recording is accepted without a distance
        // check.
        this.lastLocation = null;
        return locations;
    }
}
