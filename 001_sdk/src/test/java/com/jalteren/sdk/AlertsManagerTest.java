/*
 * Robolectric tests of AlertsManager against a stub traffic back end, with the SDK initialized at
 * DOWNTOWN before each test. drive feeds fixes straight into GeolocationController. The listeners
 * only append to the lists below, and each test asserts on their contents and order once waitFor,
 * settle or idleFor has let the SDK work.
 */
package com.jalteren.sdk;

import android.location.Location;

import com.jalteren.sdk.AlertsManager.IOnRouteStatusListener.OnRouteStatus;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.RoutesCollection;
import com.jalteren.sdk.stubs.TrafficBackendStub;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.jalteren.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

/**
 * Alerts of the incidents around the user and on the route driven.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsManagerTest extends SdkTest {
    /**
     * A fresh directory for each test, handed to the stub back end and deleted afterwards.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Copy-on-write lists, because the SDK's threads add results while the test thread reads them.
     */
    private final List<List<Incident>> alerts = new CopyOnWriteArrayList<>();
    private final List<Error> errors = new CopyOnWriteArrayList<>();
    private final List<RoutesCollection> routes = new CopyOnWriteArrayList<>();
    private final List<OnRouteStatus> statuses = new CopyOnWriteArrayList<>();

    /**
     * SdkTest's hook for its back end: a stub started over this test's folder with "routes.json"
     * and ROUTE_THROUGH_INCIDENT.
     */
    @Override
    TrafficBackendStub newBackEnd() throws Exception {
        return startBackEnd(this.folder.getRoot(), "routes.json", ROUTE_THROUGH_INCIDENT);
    }

    @Before
    public void setUp() {
        initialize(this.backEnd, DOWNTOWN);
    }

    @Test
    public void alertsTheIncidentsAheadOnceCongestionIsAround() throws Exception {
        // Far south, slow: nothing congested within 1 mile.
        drive(47.45, -122.30, 270, 0);
        // The first argument is the interval (0 is refused) and the third the forward cone angle
        // (360 is refused). With 120, incidents count as ahead within 60 degrees either side of
        // the bearing.
        IncidentAlert alert = JalterenCore.getAlertsManager().createIncidentAlert(
                new AlertsManager.IncidentAlertOptions(100, null, 120), new AlertListener());
        // The alert reports -1 until its first request, as the cancellation test asserts, so this
        // waits for that request.
        waitFor(() -> alert.getLastRequestedDistance() > 0);
        assertEquals(1.0, alert.getLastRequestedDistance(), 0.01);

        // Heading north at 30 m/s: 6.7 miles around, congestion 1004 among them, the only one ahead.
        drive(47.60, -122.29, 0, 30);
        waitFor(() -> !this.alerts.isEmpty());
        // 6.71 miles is 10800 m (10800 / 1609.344): 360 seconds at 30 m/s, the same time as the
        // route test's 3600 m at 10 m/s.
        assertEquals(6.71, alert.getLastRequestedDistance(), 0.01);
        assertEquals(Arrays.asList(1004L), ids(this.alerts.get(0)));

        // Turning west on the spot: those the cone left out are ahead now, within 60 degrees; not
        // construction 1006, nor 1002 behind; most severe first, then the nearest.
        drive(47.60, -122.29, 270, 30);
        waitFor(() -> this.alerts.size() == 2);
        assertEquals(Arrays.asList(1001L, 1003L, 1005L), ids(this.alerts.get(1)));

        // Each incident is told once.
        settle(10);
        assertEquals(2, this.alerts.size());
        assertTrue(this.errors.isEmpty());
        alert.cancel();
    }

    @Test
    public void alertsTheIncidentsOnTheRouteAndFollowsItsChanges() throws Exception {
        RouteIncidentAlert alert = createRouteAlert();
        // The route alert first delivers its route; the fixes below are judged against it.
        waitFor(() -> this.routes.size() == 1);

        // 1001 lies 2900 m along the route, 1690 m from its second point: ahead at 10 m/s (3600 m).
        drive(47.6062, -122.3321, 90, 0);
        drive(47.599, -122.32, 90, 10);
        waitFor(() -> this.alerts.size() == 1);
        assertEquals(Arrays.asList(1001L), ids(this.alerts.get(0)));

        // Off the route: the route is asked again from there.
        drive(47.6062, -122.3221, 90, 10);
        waitFor(() -> this.routes.size() == 2);
        // Reaching the destination ends the alert without cancel, and 1001 is not told again.
        drive(47.6101, -122.2015, 90, 10);
        assertEquals(Arrays.asList(OnRouteStatus.AT_START, OnRouteStatus.ON_ROUTE, OnRouteStatus.OFF_ROUTE,
                OnRouteStatus.AT_DESTINATION), this.statuses);
        assertFalse(alert.isAlertActive());
        assertEquals(1, this.alerts.size());
        assertTrue(this.errors.isEmpty());
    }

    @Test
    public void routeAlertRetriesAndThenStopsAskingOffTheRoute() throws Exception {
        createRouteAlert();
        waitFor(() -> this.routes.size() == 1);

        // Too far from any route for the back end: the first try and two retries fail.
        drive(47.70, -122.30, 90, 10);
        // The three failed tries are reported as a single error.
        waitFor(() -> this.errors.size() == 1);
        drive(47.71, -122.30, 90, 10);
        // After giving up, the alert asks for no new route on a further off-route fix, so there is
        // still one route and one status.
        idleFor(100);
        assertEquals(Arrays.asList(OnRouteStatus.OFF_ROUTE), this.statuses);
        assertEquals(1, this.routes.size());
    }

    @Test
    public void alertCancelledWhileWaitingForAFixAsksNothingOnceItComes() throws Exception {
        // With no last known location, the alert must wait for a fix before asking anything.
        GeolocationController.getInstance().resetLastKnownLocation();
        IncidentAlert alert = JalterenCore.getAlertsManager().createIncidentAlert(
                new AlertsManager.IncidentAlertOptions(100, null, 120), new AlertListener());
        Thread.sleep(500);
        alert.cancel();

        // Where congestion 1004 lies ahead.
        drive(47.60, -122.29, 0, 30);
        settle(10);
        // -1 shows that not one distance was requested after the fix arrived.
        assertEquals(-1, alert.getLastRequestedDistance(), 0);
        assertTrue(this.alerts.isEmpty());
    }

    @Test
    public void routeAlertCancelledWhileAskingStopsAskingOnTheFailure() throws Exception {
        waitFor(JalterenCore::isReady);
        // Set only once the core is ready. The 50 settle rounds below (2.5 s) span more than two
        // 1000 ms refreshes, yet only one error may arrive.
        JalterenCore.getSdkConfigManager().getRoutesConfig().setRefreshTravelTimesIntervalMs(1000);
        RouteIncidentAlert alert = createRouteAlert();
        waitFor(() -> this.routes.size() == 1);

        // Off the route, where the back end finds none.
        drive(47.70, -122.30, 90, 10);
        // Cancelled while the route request is in flight; its failure is still reported, once.
        alert.cancel();
        waitFor(() -> this.errors.size() == 1);
        settle(50);
        assertEquals(1, this.errors.size());
    }

    @Test
    public void refusesBadOptions() {
        // Bad option values are refused in the constructors and setters, before any manager is
        // involved.
        assertErrorCode(AlertsManager.AlertsManagerException.INVALID_INTERVAL,
                () -> new AlertsManager.IncidentAlertOptions(0));
        assertErrorCode(AlertsManager.AlertsManagerException.INVALID_SPEED_FACTOR,
                () -> new AlertsManager.RouteIncidentAlertOptions(100).setSpeedFactor(0));
        assertErrorCode(AlertsManager.AlertsManagerException.INVALID_FORWARD_CONE_ANGLE,
                () -> new AlertsManager.IncidentAlertOptions(100, null, 360));
        AlertsManager manager = JalterenCore.getAlertsManager();
        RouteManager.RouteOptions route = new RouteManager.RouteOptions(DOWNTOWN, BELLEVUE);
        AlertsManager.RouteIncidentAlertOptions options = new AlertsManager.RouteIncidentAlertOptions(100);
        // The manager refuses a missing options object or callback, each with its own code.
        assertErrorCode(JalterenException.OPTIONS_REQUIRED, () -> manager.createIncidentAlert(null, new AlertListener()));
        assertErrorCode(JalterenException.CALLBACK_REQUIRED,
                () -> manager.createIncidentAlert(new AlertsManager.IncidentAlertOptions(100), null));
        assertErrorCode(JalterenException.OPTIONS_REQUIRED,
                () -> manager.createRouteIncidentAlert(route, null, 0, new RouteListener(), new AlertListener(), null));
        assertErrorCode(JalterenException.CALLBACK_REQUIRED,
                () -> manager.createRouteIncidentAlert(route, options, 0, null, new AlertListener(), null));
    }

    private RouteIncidentAlert createRouteAlert() {
        // Requests the DOWNTOWN to BELLEVUE route with interval 100; the status listener appends
        // to statuses, which the route tests compare as a sequence.
        return JalterenCore.getAlertsManager().createRouteIncidentAlert(
                new RouteManager.RouteOptions(DOWNTOWN, BELLEVUE), new AlertsManager.RouteIncidentAlertOptions(100), 0,
                new RouteListener(), new AlertListener(), this.statuses::add);
    }

    /**
     * Delivers a fix as the location source does.
     */
    private static void drive(double latitude, double longitude, float bearing, float speed) {
        // Stamped with the current time and 5 m accuracy. Bearing is in degrees clockwise from
        // north (0 north, 90 east, 270 west) and speed is in m/s, as android Location takes them.
        Location location = new GeoPoint(latitude, longitude).toLocation("test");
        location.setTime(System.currentTimeMillis());
        location.setAccuracy(5);
        location.setBearing(bearing);
        location.setSpeed(speed);
        GeolocationController.getInstance().updateCurrentLocation(location);
    }

    /**
     * Lets the SDK's threads and the main looper run for the given number of 50 ms rounds.
     */
    private static void settle(int rounds) throws InterruptedException {
        // Each round is 50 ms: settle(10) is half a second and settle(50) two and a half.
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            idleFor(0);
        }
    }

    private static List<Long> ids(List<Incident> incidents) {
        // Keeps the delivered order, so the assertions also check how incidents are ranked.
        List<Long> ids = new ArrayList<>();
        for (Incident incident : incidents) {
            ids.add(incident.getId());
        }
        return ids;
    }

    /**
     * Alert results and errors go to the test's lists. errors is shared with RouteListener, so
     * error counts cover both listeners.
     */
    private final class AlertListener implements AlertsManager.IIncidentsAlertListener {
        @Override
        public void onResult(List<Incident> data) {
            AlertsManagerTest.this.alerts.add(data);
        }

        @Override
        public void onError(Error error) {
            AlertsManagerTest.this.errors.add(error);
        }
    }

    private final class RouteListener implements RouteManager.IRouteResponseListener {
        @Override
        public void onResult(RoutesCollection data) {
            AlertsManagerTest.this.routes.add(data);
        }

        @Override
        public void onError(Error error) {
            AlertsManagerTest.this.errors.add(error);
        }
    }
}
