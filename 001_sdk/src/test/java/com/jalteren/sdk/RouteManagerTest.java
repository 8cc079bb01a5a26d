/*
 * Exercises RouteManager against the sample routes on the TrafficBackendStub: requestRoutes,
 * requestTravelTimes and getBestTimeToLeave each answer through a Reply proxy listener that the
 * test awaits on the main looper. Routes found first feed the TravelTimeOptions of the later
 * calls, so those calls depend on the route ids and order the server returns. The last test checks
 * that bad arguments are refused with JalterenException codes thrown straight from the call or
 * setter.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.RouteManager.IBestTimeToLeaveListener;
import com.jalteren.sdk.RouteManager.IRouteResponseListener;
import com.jalteren.sdk.RouteManager.ITravelTimeResponseListener;
import com.jalteren.sdk.RouteManager.RouteManagerException;
import com.jalteren.sdk.RouteManager.RouteOptions;
import com.jalteren.sdk.RouteManager.TravelTimeOptions;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.model.RoutesCollection;
import com.jalteren.sdk.model.TravelTimeResponse;
import com.jalteren.sdk.model.TripInformation;
import com.jalteren.sdk.utils.JalterenDateUtils;
import com.jalteren.sdk.utils.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.jalteren.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

/**
 * Routes, their travel times and the best time to leave, through the RouteManager.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteManagerTest extends SdkTest {
    /**
     * Fetched in setUp after initialize, from the SDK initialized for each test.
     */
    private RouteManager routes;

    @Before
    public void setUp() throws Exception {
        initialize(this.backEnd, DOWNTOWN);
        this.routes = JalterenCore.getRouteManager();
    }

    @Test
    public void findsRoutesWithIncidentsThenTheirTravelTimesAndTheBestTimeToLeave() throws Exception {
        // One alternate gives two routes, the fastest first.
        List<Route> found = findRoutes(new RouteOptions(DOWNTOWN, BELLEVUE).setNumAlternates(1));
        assertEquals(2, found.size());
        Route fastest = found.get(0);
        assertEquals(101, fastest.getId());
        assertEquals("I-90 E", fastest.getSummary().getText());
        assertEquals(16, fastest.getTravelTimeMinutes());
        assertEquals(7.07, fastest.getTotalDistance(), 0);
        assertEquals(6, fastest.getPoints().size());
        // The route's first point is the start given in the options.
        assertEquals(DOWNTOWN.toString(), fastest.getPoints().get(0).toString());
        assertEquals(1001, fastest.getIncidents().get(0).getId());
        assertEquals(1002, found.get(1).getIncidents().get(0).getId());

        // Four departures an hour (3600000 ms) apart from 14:00: 14:00, 15:00, 16:00 and 17:00.
        TravelTimeOptions options = new TravelTimeOptions(fastest, 4, 3600000)
                .setDepartureTime(JalterenDateUtils.getDateFromString("2030-01-01T14:00:00Z"));
        Reply<TravelTimeResponse> reply = new Reply<>();
        this.routes.requestTravelTimes(options, reply.listener(ITravelTimeResponseListener.class));
        TravelTimeResponse times = reply.await();
        // The uncongested 11 minutes lie under every departure's time below.
        assertEquals(11, times.getUncongestedTravelTime());
        assertEquals(Arrays.asList(12, 18, 24, 20), minutes(times.getTravelTimes()));
        // The second departure is 15:00; its 18 minutes give the 15:18 arrival.
        assertEquals(JalterenDateUtils.getDateFromString("2030-01-01T15:00:00Z"), times.getTravelTimes().get(1).getDepartureTime());
        assertEquals(JalterenDateUtils.getDateFromString("2030-01-01T15:18:00Z"), times.getTravelTimes().get(1).getArrivalTime());

        Reply<TripInformation.TravelTime> best = new Reply<>();
        // From the same options, the best time picks the shortest of 12, 18, 24 and 20 minutes,
        // the one leaving at 14:00.
        this.routes.getBestTimeToLeave(options, best.listener(IBestTimeToLeaveListener.class));
        assertEquals(JalterenDateUtils.getDateFromString("2030-01-01T14:00:00Z"), best.await().getDepartureTime());
        assertEquals(12, best.data.getTravelTime());
    }

    @Test
    public void sendsTheRouteOptionsAndTheArrivalTime() throws Exception {
        // A waypoint on SR-520, the distance in kilometres, no points and no incidents.
        List<Route> found = findRoutes(new RouteOptions(DOWNTOWN, BELLEVUE).setNumAlternates(1)
                .setWaypoints(Collections.singletonList(new GeoPoint(47.644, -122.303)))
                .setUnits(UserPreferences.Unit.METERS).setOutputFields(RouteManager.ROUTE_OUTPUT_FIELD_SUMMARY));
        // The waypoint leaves a single route, 102, though one alternate was asked for.
        assertEquals(1, found.size());
        assertEquals(102, found.get(0).getId());
        assertEquals(14.32, found.get(0).getTotalDistance(), 0);
        // With only the summary asked for, points are null while incidents are an empty list, so
        // callers must treat the two differently.
        assertNull(found.get(0).getPoints());
        assertTrue(found.get(0).getIncidents().isEmpty());

        // The second route of the plain two-route search.
        Route sr520 = findRoutes(new RouteOptions(DOWNTOWN, BELLEVUE).setNumAlternates(1)).get(1);
        Reply<TravelTimeResponse> reply = new Reply<>();
        this.routes.requestTravelTimes(new TravelTimeOptions(sr520, 1, 60000)
                .setArrivalTime(JalterenDateUtils.getDateFromString("2030-01-01T16:00:00Z")),
                reply.listener(ITravelTimeResponseListener.class));
        // With an arrival time instead of a departure, the 20-minute trip arriving at 16:00 leaves
        // at 15:40.
        TripInformation.TravelTime arriving = reply.await().getTravelTimes().get(0);
        assertEquals(20, arriving.getTravelTime());
        assertEquals(JalterenDateUtils.getDateFromString("2030-01-01T15:40:00Z"), arriving.getDepartureTime());

        // No route between the points: the server's status reaches the listener.
        Reply<RoutesCollection> none = new Reply<>();
        this.routes.requestRoutes(new RouteOptions(DOWNTOWN, new GeoPoint(40, -100)), none.listener(IRouteResponseListener.class));
        Error error = none.awaitError();
        assertEquals(Error.Type.SERVER_ERROR, error.getErrorType());
        // The server's status is carried as the error id, 121 for this pair of points.
        assertEquals(121, error.getErrorId());
    }

    @Test
    public void refusesMissingAndInvalidOptions() throws Exception {
        // A route from the server is needed, since a Route with no data is refused as a travel
        // time route.
        Route route = findRoutes(new RouteOptions(DOWNTOWN, BELLEVUE)).get(0);
        RouteOptions options = new RouteOptions(DOWNTOWN, BELLEVUE);
        TravelTimeOptions times = new TravelTimeOptions(route, 1, 60000);
        IRouteResponseListener listener = new Reply<RoutesCollection>().listener(IRouteResponseListener.class);
        // These checks throw from the call itself, synchronously, so no listener is ever called.
        assertErrorCode(JalterenException.OPTIONS_REQUIRED, () -> this.routes.requestRoutes(null, listener));
        assertErrorCode(JalterenException.CALLBACK_REQUIRED, () -> this.routes.requestRoutes(options, null));
        assertErrorCode(JalterenException.OPTIONS_REQUIRED, () -> this.routes.requestTravelTimes(null,
                new Reply<TravelTimeResponse>().listener(ITravelTimeResponseListener.class)));
        assertErrorCode(JalterenException.CALLBACK_REQUIRED, () -> this.routes.requestTravelTimes(times, null));
        assertErrorCode(JalterenException.CALLBACK_REQUIRED, () -> this.routes.getBestTimeToLeave(times, null));

        // Coordinates are range-checked: longitude 181 and latitude -91 are refused, as are a
        // negative tolerance and a heading of 361.
        assertErrorCode(RouteManagerException.INVALID_START_POINT, () -> new RouteOptions(null, BELLEVUE));
        assertErrorCode(RouteManagerException.INVALID_END_POINT, () -> options.setEnd(new GeoPoint(0, 181)));
        assertErrorCode(RouteManagerException.INVALID_WAYPOINTS,
                () -> options.setWaypoints(Arrays.asList(DOWNTOWN, new GeoPoint(-91, 0))));
        assertErrorCode(RouteManagerException.INVALID_TOLERANCE, () -> options.setTolerance(-1));
        assertErrorCode(RouteManagerException.INVALID_HEADING, () -> options.setHeading(361));
        assertErrorCode(RouteManagerException.INVALID_OUTPUT_FIELDS, () -> options.setOutputFields(0));
        assertErrorCode(JalterenException.PARAMETER_NULL, () -> options.setUnits(null));

        assertErrorCode(RouteManagerException.INVALID_TRAVEL_TIME_ROUTE, () -> new TravelTimeOptions(null, 1, 60000));
        assertErrorCode(RouteManagerException.INVALID_TRAVEL_TIME_ROUTE, () -> times.setRoute(new Route()));
        // The count is refused at 0 and 97, while 1 and 4 pass above.
        assertErrorCode(RouteManagerException.INVALID_TRAVEL_TIME_COUNT, () -> times.setTravelTimeCount(97));
        assertErrorCode(RouteManagerException.INVALID_TRAVEL_TIME_COUNT, () -> times.setTravelTimeCount(0));
        // The interval is refused just below one minute, 59999 ms, and just above one day,
        // 86400001 ms, while 60000 passes.
        assertErrorCode(RouteManagerException.INVALID_TRAVEL_TIME_INTERVAL, () -> times.setTravelTimeIntervalMs(59999));
        assertErrorCode(RouteManagerException.INVALID_TRAVEL_TIME_INTERVAL, () -> times.setTravelTimeIntervalMs(86400001));
    }

    private List<Route> findRoutes(RouteOptions options) throws InterruptedException {
        // Fails the test on an error reply and returns the routes in the server's order.
        Reply<RoutesCollection> reply = new Reply<>();
        this.routes.requestRoutes(options, reply.listener(IRouteResponseListener.class));
        return reply.await().getRoutes();
    }

    private static List<Integer> minutes(List<TripInformation.TravelTime> times) {
        // Only the travel time in minutes of each departure, in order.
        List<Integer> minutes = new ArrayList<>();
        for (TripInformation.TravelTime time : times) {
            minutes.add(time.getTravelTime());
        }
        return minutes;
    }
}
