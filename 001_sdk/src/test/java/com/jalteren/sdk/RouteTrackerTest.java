/*
 * Tests RouteTracker on a route served from a routes file in which incident 1001 lies on the line.
 * The tracker is given the route from requestRoutes, then asked whether positions are on it and
 * which incidents lie ahead within a distance along it; a tracker with no route answers no and
 * empty.
 */
package com.jalteren.sdk;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.model.RoutesCollection;
import com.jalteren.sdk.stubs.TrafficBackendStub;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.jalteren.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

/**
 * Tracking the position and the incidents along a route from RouteManager.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteTrackerTest extends SdkTest {
    private static final LatLng START = new LatLng(47.6062, -122.3321);
    private static final LatLng SECOND_POINT = new LatLng(47.599, -122.32);

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Override
    TrafficBackendStub newBackEnd() throws Exception {
        return startBackEnd(this.folder.getRoot(), "routes.json", ROUTE_THROUGH_INCIDENT);
    }

    @Before
    public void setUp() {
        // Runs after the superclass @Before, so the back end is already started.
        initialize(this.backEnd, DOWNTOWN);
    }

    @Test
    public void findsThePositionOnTheRouteAndTheIncidentAhead() throws Exception {
        RouteTracker tracker = new RouteTracker();
        tracker.setRoute(route());

        // This point lies 0.0005 degree north and west of the route's second point, some 56 m and
        // 37 m away.
        assertTrue(tracker.isOnRoute(new LatLng(47.5995, -122.3205)));
        // The search box holds the whole circle, also along the axes.
        double near = 0.8 * RouteTracker.ROUTE_SNAPPING_DEFAULT_METERS;
        assertTrue(tracker.isOnRoute(SphericalUtil.computeOffset(START, near, 90)));
        assertTrue(tracker.isOnRoute(SphericalUtil.computeOffset(START, near, 0)));
        assertFalse(tracker.isOnRoute(new LatLng(47.62, -122.30)));
        // The incident lies 1690 m ahead of this point, inside 2500.
        List<Incident> ahead = tracker.getIncidentCluster(SECOND_POINT, 2500);
        assertEquals(1, ahead.size());
        assertEquals(1001, ahead.get(0).getId());
        // Each incident is told once.
        assertTrue(tracker.getIncidentCluster(SECOND_POINT, 2500).isEmpty());
    }

    @Test
    public void findsOnlyIncidentsAheadWithinTheClusterFromTheRoute() throws Exception {
        RouteTracker tracker = new RouteTracker();
        assertFalse(tracker.isOnRoute(START));
        assertTrue(tracker.getIncidentCluster(START, 50000).isEmpty());

        tracker.setRoute(route());
        // The incident lies 2900 m along the route from its start, 1690 m from its second point.
        assertTrue(tracker.getIncidentCluster(START, 2800).isEmpty());
        assertTrue(tracker.getIncidentCluster(new LatLng(47.62, -122.30), 50000).isEmpty());
        // A point on the route past the incident finds nothing: the incident lies behind it.
        assertTrue(tracker.getIncidentCluster(new LatLng(47.588, -122.25), 50000).isEmpty());
        // From the incident's own point, it is not counted as ahead.
        assertTrue(tracker.getIncidentCluster(new LatLng(47.592, -122.3), 50000).isEmpty());
        // The empty answers above did not mark the incident as told, so it is still found here.
        assertEquals(1, tracker.getIncidentCluster(START, 3000).size());
    }

    private static Route route() throws InterruptedException {
        Reply<RoutesCollection> reply = new Reply<>();
        JalterenCore.getRouteManager().requestRoutes(new RouteManager.RouteOptions(DOWNTOWN, BELLEVUE),
                reply.listener(RouteManager.IRouteResponseListener.class));
        Route route = reply.await().getRoutes().get(0);
        // Seven points show the replaced routes file is served rather than the sample one.
        assertEquals(7, route.getPoints().size());
        return route;
    }
}
