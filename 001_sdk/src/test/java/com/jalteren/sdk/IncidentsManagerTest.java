/*
 * Tests the incidents manager against the test back end in five areas: radius and box queries
 * filtered by type, source and severity; reporting, reviewing and deleting; the zoom range and
 * refresh interval taken from the SDK configuration; argument checks; and parceling an incident.
 * Each asynchronous call gets a listener built by a Reply, and the test then blocks on await or
 * awaitError, so every assertion runs in the test thread. The private helpers wrap that pattern.
 * They turn results into sorted ids so that the assertions do not depend on the order the server
 * returns.
 */
package com.jalteren.sdk;

import android.os.Parcel;

import com.jalteren.sdk.IncidentsManager.IIncidentReportListener;
import com.jalteren.sdk.IncidentsManager.IIncidentReviewListener;
import com.jalteren.sdk.IncidentsManager.IIncidentsResponseListener;
import com.jalteren.sdk.IncidentsManager.IncidentBoxOptions;
import com.jalteren.sdk.IncidentsManager.IncidentDeleteOptions;
import com.jalteren.sdk.IncidentsManager.IncidentRadiusOptions;
import com.jalteren.sdk.IncidentsManager.IncidentReportOptions;
import com.jalteren.sdk.IncidentsManager.IncidentReviewOptions;
import com.jalteren.sdk.IncidentsManager.IncidentsManagerException;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.jalteren.sdk.IncidentsManager.*;
import static com.jalteren.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

/**
 * Incidents in a radius and in a box, reported, reviewed and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class IncidentsManagerTest extends SdkTest {
    /**
     * The two corners span latitudes 47.55 to 47.66 and longitudes -122.40 to -122.27, which, as
     * the unfiltered query below shows, covers all six incidents 1001 to 1006.
     */
    private static final GeoPoint NORTH_WEST = new GeoPoint(47.66, -122.40);
    private static final GeoPoint SOUTH_EAST = new GeoPoint(47.55, -122.27);

    @Test
    public void findsIncidentsInARadiusAndInABoxAsTheOptionsFilterThem() throws Exception {
        initialize(this.backEnd, DOWNTOWN);

        Reply<List<Incident>> reply = new Reply<>();
        // The radius 2 is read in the options' default units; the next line sets meters
        // explicitly, and 1000 meters keeps only 1006.
        JalterenCore.getIncidentsManager().getIncidentsInRadius(new IncidentRadiusOptions(DOWNTOWN, 2),
                reply.listener(IIncidentsResponseListener.class));
        assertEquals(Arrays.asList(1001L, 1003L, 1006L), ids(reply.await()));
        assertEquals(Arrays.asList(1006L), inRadius(new IncidentRadiusOptions(DOWNTOWN, 1000).setUnits(UserPreferences.Unit.METERS)));

        assertEquals(Arrays.asList(1001L, 1002L, 1003L, 1004L, 1005L, 1006L), inBox(new IncidentBoxOptions(NORTH_WEST, SOUTH_EAST)));
        // Incident types combine as a bit mask, so OR-ing hazard and road closure asks for both at
        // once.
        assertEquals(Arrays.asList(1003L, 1006L), inBox(new IncidentBoxOptions(NORTH_WEST, SOUTH_EAST)
                .setIncidentType(INCIDENT_RESULT_TYPE_HAZARD | INCIDENT_RESULT_TYPE_ROAD_CLOSURE)));
        assertEquals(Arrays.asList(1003L, 1005L), inBox(new IncidentBoxOptions(NORTH_WEST, SOUTH_EAST)
                .setIncidentSource(INCIDENT_SOURCE_COMMUNITY)));
        // The severity filter is a list of accepted levels; an incident passes if its level is any
        // one of them.
        assertEquals(Arrays.asList(1001L, 1002L, 1005L), inBox(new IncidentBoxOptions(NORTH_WEST, SOUTH_EAST)
                .setSeverity(new Integer[]{INCIDENT_SEVERITY_1, INCIDENT_SEVERITY_3})));
    }

    @Test
    public void reportsReviewsAndDeletesIncidents() throws Exception {
        initialize(this.backEnd, new GeoPoint(47.60, -122.33));
        // A report is placed at the last known location, so the test waits for a fix first;
        // without one the report fails with INVALID_LOCATION, as the validation test shows.
        waitFor(() -> GeolocationController.getInstance().getLastKnownLocation() != null);
        IncidentsManager manager = JalterenCore.getIncidentsManager();

        IncidentReportOptions[] kinds = {IncidentReportOptions.getReportAccidentOptions(), IncidentReportOptions.getReportHazardOptions(),
            IncidentReportOptions.getReportConstructionOptions(), IncidentReportOptions.getReportPoliceOptions()};
        List<Integer> types = new ArrayList<>();
        for (IncidentReportOptions options : kinds) {
            // setDescription returns the same options, so each report carries the text and is
            // placed at the fix from 47.60, -122.33.
            Incident incident = report(manager, options.setDescription("Seen by a driver"));
            assertEquals(47.60, incident.getLatitude(), 1e-9);
            assertEquals("Seen by a driver", incident.getShortDescription());
            types.add(incident.getType());
        }
        assertEquals(Arrays.asList(INCIDENT_TYPE_ACCIDENT, INCIDENT_TYPE_HAZARD, INCIDENT_TYPE_CONSTRUCTION, INCIDENT_TYPE_POLICE), types);
        // A report with the id and version of a known incident updates it.
        Incident updated = report(manager, IncidentReportOptions.getReportAccidentOptions().setId(1001L).setVersion(1));
        assertEquals(1001L, updated.getId());
        // Reporting against version 1 moves the incident to version 2, and the review below must
        // name that new version.
        assertEquals(2, updated.getVersion());

        assertTrue(review(manager, new IncidentReviewOptions(1001, 2)));
        // A review that denies the incident still reports success to the listener.
        assertTrue(review(manager, new IncidentReviewOptions(1003, 1).setConfirmed(false)));
        Reply<Boolean> deleted = new Reply<>();
        manager.deleteIncident(new IncidentDeleteOptions(1006, 1), deleted.listener(IIncidentDeleteListener.class));
        assertTrue(deleted.await());
        // 1006 is missing because of the delete just above, and 1003, still inside the radius, is
        // dropped by the severity filter.
        assertEquals(Arrays.asList(1001L), inRadius(new IncidentRadiusOptions(DOWNTOWN, 2)
                .setSeverity(new Integer[]{INCIDENT_SEVERITY_2, INCIDENT_SEVERITY_3})));

        // The server's error status reaches the listener.
        Reply<Boolean> gone = new Reply<>();
        // This relies on the delete above having removed 1006; the back end then answers with
        // error id 10.
        manager.reviewIncident(new IncidentReviewOptions(1006, 1), gone.listener(IIncidentReviewListener.class));
        Error error = gone.awaitError();
        assertEquals(Error.Type.SERVER_ERROR, error.getErrorType());
        assertEquals(10, error.getErrorId());
    }

    @Test
    public void showsIncidentsAtTheConfiguredZoomsAndRefreshesAtTheConfiguredInterval() throws Exception {
        initialize(this.backEnd, DOWNTOWN);
        IncidentsManager manager = JalterenCore.getIncidentsManager();
        // Called before the configuration has loaded; the wait after it lets the configured zooms
        // and interval take effect before they are checked.
        manager.showIncidents(10);
        waitFor(() -> !JalterenCore.getSdkConfigManager().configExpired());

        // The 120-second refresh interval comes from the loaded configuration, converted to the
        // requested unit.
        assertEquals(120, manager.getRefreshInterval(IncidentsManager.Actions.GET_INCIDENTS, TimeUnit.SECONDS));
        // The shown range is inclusive at both ends: 9 and 22 pass, while 8 and 23 fall outside.
        assertFalse(manager.showIncidents(8));
        assertTrue(manager.showIncidents(9));
        assertTrue(manager.showIncidents(22));
        assertFalse(manager.showIncidents(23));
    }

    @Test
    public void refusesMissingOptionsListenersAndInvalidValues() throws Exception {
        // No initialize here; every check below throws synchronously, before any request is sent.
        IncidentsManager manager = JalterenCore.getIncidentsManager();
        IIncidentsResponseListener listener = new Reply<List<Incident>>().listener(IIncidentsResponseListener.class);
        IncidentBoxOptions box = new IncidentBoxOptions(NORTH_WEST, SOUTH_EAST);
        assertErrorCode(JalterenException.OPTIONS_REQUIRED, () -> manager.getIncidentsInBox(null, listener));
        assertErrorCode(JalterenException.CALLBACK_REQUIRED, () -> manager.getIncidentsInBox(box, null));
        assertErrorCode(JalterenException.OPTIONS_REQUIRED, () -> manager.getIncidentsInRadius(null, listener));
        assertErrorCode(JalterenException.CALLBACK_REQUIRED, () -> manager.reviewIncident(new IncidentReviewOptions(1, 1), null));
        // With both arguments null the options error wins, so options are checked before the
        // callback.
        assertErrorCode(JalterenException.OPTIONS_REQUIRED, () -> manager.deleteIncident(null, null));
        // Latitude 91 is outside -90 to 90, so the first corner is refused in the constructor.
        assertErrorCode(IncidentsManagerException.INVALID_CORNER1, () -> new IncidentBoxOptions(new GeoPoint(91, 0), SOUTH_EAST));
        assertErrorCode(IncidentsManagerException.INVALID_CORNER2, () -> box.setCorner2(null));
        // Longitude 181 is outside -180 to 180.
        assertErrorCode(IncidentsManagerException.INVALID_CENTER, () -> new IncidentRadiusOptions(new GeoPoint(0, 181), 1));
        assertErrorCode(IncidentsManagerException.INVALID_RADIUS, () -> new IncidentRadiusOptions(DOWNTOWN, 0));
        assertErrorCode(IncidentsManagerException.INVALID_INCIDENT_SEVERITY, () -> box.setSeverity(new Integer[]{5}));
        // Six entries with 4 repeated are refused as a whole, even though a two-entry list is
        // accepted above.
        assertErrorCode(IncidentsManagerException.INVALID_INCIDENT_SEVERITY, () -> box.setSeverity(new Integer[]{0, 1, 2, 3, 4, 4}));
        assertErrorCode(IncidentsManagerException.INVALID_INCIDENT_ID, () -> new IncidentDeleteOptions(-1, 1));
        // Version 0 is refused, so versions start at 1, as the report test's version 1 shows.
        assertErrorCode(IncidentsManagerException.INVALID_INCIDENT_VERSION, () -> new IncidentReviewOptions(1, 0));

        // A report needs a location fix, and an id goes with a version.
        Reply<Incident> noFix = new Reply<>();
        // A missing fix does not throw; reportIncident returns null and the failure goes to the
        // listener instead.
        assertNull(manager.reportIncident(IncidentReportOptions.getReportHazardOptions(), noFix.listener(IIncidentReportListener.class)));
        assertEquals(new IncidentsManagerException(IncidentsManagerException.INVALID_LOCATION).getMessage(), noFix.awaitError().getErrorMessage());
        // Initializing and waiting for a fix removes the location error, so the next check can
        // only fail on the id without a version.
        initialize(this.backEnd, DOWNTOWN);
        waitFor(() -> GeolocationController.getInstance().getLastKnownLocation() != null);
        assertErrorCode(IncidentsManagerException.REQUIRED_INCIDENT_REPORT_PARAMETERS_MISSING, () -> manager.reportIncident(
                IncidentReportOptions.getReportHazardOptions().setId(1003L), noFix.listener(IIncidentReportListener.class)));
        // Events and flow cannot be reported.
        assertNull(manager.reportIncident(new IncidentReportOptions(INCIDENT_TYPE_EVENT), noFix.listener(IIncidentReportListener.class)));
    }

    @Test
    public void keepsTheTimesOfAnIncidentBuiltFromDatesThroughAParcel() {
        // Start and end are built from Date values 1000000 and 2000000 ms; the parcel round trip
        // must give back the same instants.
        Incident incident = new Incident(7, 1, INCIDENT_TYPE_HAZARD, 2, 47.6, -122.3, null, true,
                new Date(1000000), new Date(2000000), "source", "short", "full");
        Parcel parcel = Parcel.obtain();
        incident.writeToParcel(parcel, 0);
        // Rewinds the parcel so that reading starts at the first byte written.
        parcel.setDataPosition(0);
        Incident copy = Incident.CREATOR.createFromParcel(parcel);
        assertEquals(new Date(1000000), copy.getStartTime());
        assertEquals(new Date(2000000), copy.getEndTime());
    }

    /**
     * Runs a box query through the shared manager and blocks for the result, returning sorted ids.
     */
    private static List<Long> inBox(IncidentBoxOptions options) throws InterruptedException {
        Reply<List<Incident>> reply = new Reply<>();
        JalterenCore.getIncidentsManager().getIncidentsInBox(options, reply.listener(IIncidentsResponseListener.class));
        return ids(reply.await());
    }

    private static List<Long> inRadius(IncidentRadiusOptions options) throws InterruptedException {
        Reply<List<Incident>> reply = new Reply<>();
        JalterenCore.getIncidentsManager().getIncidentsInRadius(options, reply.listener(IIncidentsResponseListener.class));
        return ids(reply.await());
    }

    /**
     * sort(null) uses the ids' natural order, so lists can be compared however the server ordered
     * them.
     */
    private static List<Long> ids(List<Incident> incidents) {
        List<Long> ids = new ArrayList<>();
        for (Incident incident : incidents) {
            ids.add(incident.getId());
        }
        ids.sort(null);
        return ids;
    }

    /**
     * Blocks until the listener gets the incident that the server returns for the report.
     */
    private static Incident report(IncidentsManager manager, IncidentReportOptions options) throws InterruptedException {
        Reply<Incident> reply = new Reply<>();
        manager.reportIncident(options, reply.listener(IIncidentReportListener.class));
        return reply.await();
    }

    /**
     * Returns the success flag given to the review listener; an error would reach awaitError
     * instead.
     */
    private static boolean review(IncidentsManager manager, IncidentReviewOptions options) throws InterruptedException {
        Reply<Boolean> reply = new Reply<>();
        manager.reviewIncident(options, reply.listener(IIncidentReviewListener.class));
        return reply.await();
    }
}
