/*
 * Feeds locations north of a fixed point into RouteTripRecorder and compares the ones it keeps,
 * rounded back to meters. A location recorded before beginRecording is ignored. Each recording
 * starts its own list.
 */
package com.jalteren.sdk.autotelligent.routes;

import android.location.Location;

import com.jalteren.sdk.autotelligent.AutoTelligentClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The recorder's distance filter: a location is kept when it lies 100 to 500 m from the last one at
 * least 100 m away.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteTripRecorderTest {

    @Test
    public void keepsLocationsWithinTheDistanceLimits() {
        AutoTelligentClient.initialize(RuntimeEnvironment.getApplication());
        RouteTripRecorder recorder = new RouteTripRecorder();
        recorder.recordLocation(north(0));
        // Nothing is being recorded, so endRecording gives null rather than an empty list.
        assertNull(recorder.endRecording());

        assertTrue(recorder.beginRecording());
        recorder.recordLocation(north(0));
        recorder.recordLocation(north(60));
        recorder.recordLocation(north(260));
        // Trace: 0 is kept as the first fix; 60 is 60 m from 0, too near; 260 is 260 m from 0 and
        // is kept; 1060 is 800 m from 260, too far, yet it becomes the reference; 1300 is 240 m
        // from 1060 and is kept.
        recorder.recordLocation(north(1060));
        // 240 m from the location before, though that one was left out
        recorder.recordLocation(north(1300));
        assertEquals(List.of(0.0, 260.0, 1300.0), meters(recorder.endRecording()));

        // A new recording keeps its first location whatever the distance.
        recorder.beginRecording();
        recorder.recordLocation(north(1300));
        assertEquals(List.of(1300.0), meters(recorder.endRecording()));
    }

    /**
     * A location the given meters north of 47° N: one degree of latitude is 111195 m on the
     * sphere SphericalUtil measures on.
     */
    private static Location north(double meters) {
        Location location = new Location("test");
        location.setLatitude(47 + meters / 111195.08);
        location.setLongitude(8);
        return location;
    }

    private static List<Double> meters(List<Location> locations) {
        List<Double> result = new ArrayList<>();
        for (Location location : locations) {
            // Rounds to whole meters so floating-point drift does not break list equality.
            result.add((double) Math.round((location.getLatitude() - 47) * 111195.08));
        }
        return result;
    }
}
