/*
 * Drives the SDK's probe data (PHS) with a FixedLocationSource the test moves, and reads what
 * reaches the TrafficBackendStub: the SendPHS upload, the phsx parameter of ReportData and
 * ReportHazardIncident requests, and the SendPHSWrongTrafficColorMode posts. Each test initializes
 * the SDK and waits for JalterenCore to be ready before moving, then advances Robolectric's clock
 * with idleFor to reach the timed uploads. Payloads are comma-separated points whose
 * pipe-separated fields start with latitude and longitude, which lastPositions pulls out for
 * comparison.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.ReportDataResponse;
import com.jalteren.sdk.model.ReportWrongTrafficColorConfig;
import com.jalteren.sdk.stubs.TrafficBackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.jalteren.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

/**
 * Probe data (PHS) tracked from the fixes, attached to requests, uploaded periodically and
 * in wrong-traffic-colour mode.
 */
@RunWith(RobolectricTestRunner.class)
public class PhsTest extends SdkTest {
    private static final GeoPoint A = new GeoPoint(47.61, -122.33);
    private static final GeoPoint B = new GeoPoint(47.62, -122.33);

    @Test
    public void uploadsTheTrackedFixesPeriodically() throws Exception {
        FixedLocationSource source = initialize(this.backEnd, DOWNTOWN);
        waitFor(JalterenCore::isReady);
        source.moveTo(A, 10);
        source.moveTo(B, 10);

        // Sixty seconds is the normal upload period; waitFor then runs the looper until the post
        // has arrived.
        idleFor(60000);
        waitFor(() -> !this.backEnd.getPosts("SendPHS").isEmpty());
        String body = this.backEnd.getPosts("SendPHS").get(0).body();
        assertEquals(Arrays.asList("47.61|-122.33", "47.62|-122.33"), lastPositions(body, 2));
        // latitude|longitude|heading|speed in mph|time|vehicle id|accuracy
        String[] fields = body.substring(body.lastIndexOf(',') + 1).split("\\|");
        // The last point is B's fix: heading 90 and accuracy 5.0 come from the bearing and
        // accuracy FixedLocationSource sets, and 10 m/s times 2.23694 gives the 22.369 mph of the
        // fourth field.
        assertEquals(7, fields.length);
        assertEquals("90", fields[2]);
        assertEquals(22.369, Double.parseDouble(fields[3]), 0.001);
        assertTrue(fields[4], fields[4].matches("\\d\\d/\\d\\d/\\d{4} \\d\\d?:\\d\\d:\\d\\d [AP]M"));
        assertEquals("5.0", fields[6]);
    }

    @Test
    public void attachesFixesToRequestsAndBreadcrumbsToIncidentReports() throws Exception {
        FixedLocationSource source = initialize(this.backEnd, DOWNTOWN);
        waitFor(JalterenCore::isReady);
        // Tracked: fixes with speed, bearing and accuracy, 10 m or more from the last one taken.
        source.moveTo(A, 10);
        // 0.00005 degrees of latitude is about 5.6 m, under the 10 m step, so this fix is dropped.
        source.moveTo(new GeoPoint(47.61005, -122.33), 10);
        // This location goes straight to the controller and is not tracked: the last two positions
        // stay A and B.
        GeolocationController.getInstance().updateCurrentLocation(new GeoPoint(47.615, -122.33).toLocation("test"));
        source.moveTo(B, 10);
        assertEquals(Arrays.asList("47.61|-122.33", "47.62|-122.33"), lastPositions(reportData(), 2));

        // A request takes what fits in its URL; the next one takes the rest.
        for (int i = 1; i <= 20; i++) {
            // Fixes 47.621 to 47.640, each 0.001 degree (about 111 m) apart.
            source.moveTo(new GeoPoint((47620 + i) / 1000.0, -122.33), 10);
        }
        int first = lastPositions(reportData(), 20).size();
        // The first request is cut short by its URL length, yet carries more than five fixes.
        assertTrue(first > 5 && first < 20);
        assertEquals(20 - first, lastPositions(reportData(), 20).size());
        // Once all twenty are sent, the next request has no phsx parameter at all.
        assertNull(reportData());

        // Incident reports carry the last five fixes, less those far from the last location.
        assertEquals(Arrays.asList("47.636|-122.33", "47.637|-122.33", "47.638|-122.33", "47.639|-122.33", "47.64|-122.33"),
                lastPositions(reportIncident(), 6));
        // The breadcrumbs survive the reportData calls that emptied the upload queue, and asking
        // for six still yields five. This fix lies about 100 km east of the others, so it alone is
        // kept.
        source.moveTo(new GeoPoint(47.62, -121.0), 10);
        assertEquals(Arrays.asList("47.62|-121.0"), lastPositions(reportIncident(), 6));
    }

    @Test
    public void wrongTrafficReportSwitchesToTurboForThePollingLength() throws Exception {
        FixedLocationSource source = initialize(this.backEnd, DOWNTOWN);
        waitFor(JalterenCore::isReady);
        source.moveTo(A, 10);

        Reply<ReportWrongTrafficColorConfig> reply = new Reply<>();
        JalterenCore.getTrafficManager().reportWrongTraffic(new TrafficManager.WrongTrafficReportOptions(A),
                reply.listener(TrafficManager.IWrongTrafficReportListener.class));
        ReportWrongTrafficColorConfig config = reply.await();
        // The interval and length come from the back end's reply; the times idled below are built
        // on them.
        assertEquals(15000, config.getPollingIntervalMs());
        assertEquals(120000, config.getPollingLengthMs());
        assertEquals(Arrays.asList("47.61|-122.33"), lastPositions(this.backEnd.getPosts("ReportWrongTrafficColor").get(0).body(), 2));

        // Every 15 s for 120 s the fixes go with the user report id.
        int normal = this.backEnd.getPosts("SendPHS").size();
        source.moveTo(B, 10);
        idleFor(15000);
        waitFor(() -> this.backEnd.getPosts("SendPHSWrongTrafficColorMode").size() == 1);
        idleFor(90000);
        source.moveTo(A, 10);
        idleFor(15000);
        // Requiring exactly two shows that the polls in between, with no new fix, posted nothing;
        // this one falls at 120 s, the end of the polling length.
        waitFor(() -> this.backEnd.getPosts("SendPHSWrongTrafficColorMode").size() == 2);
        TrafficBackendStub.Post post = this.backEnd.getPosts("SendPHSWrongTrafficColorMode").get(1);
        // The post carries the report id from the config as its userReportId parameter, and only
        // A, the one fix since the last poll.
        assertEquals(config.getUserReportId(), post.params().get("userReportId"));
        assertEquals(Arrays.asList("47.61|-122.33"), lastPositions(post.body(), 2));

        // Then the normal upload every 60 s again.
        source.moveTo(B, 10);
        // Across the whole mode and for 59 s after it, no normal upload is made: the 60 s period
        // starts again when the mode ends.
        idleFor(59000);
        assertEquals(normal, this.backEnd.getPosts("SendPHS").size());
        idleFor(1000);
        waitFor(() -> this.backEnd.getPosts("SendPHS").size() == normal + 1);
        assertEquals(2, this.backEnd.getPosts("SendPHSWrongTrafficColorMode").size());
    }

    /**
     * Reports analytics data and returns the PHS it carried, or null.
     */
    private String reportData() throws InterruptedException {
        Reply<ReportDataResponse> reply = new Reply<>();
        JalterenCore.getAnalyticsManager().reportData(new AnalyticsManager.ReportDataOptions("test", "1.0", "drive"),
                reply.listener(AnalyticsManager.IReportDataListener.class));
        reply.await();
        List<TrafficBackendStub.Post> posts = this.backEnd.getPosts("ReportData");
        return posts.get(posts.size() - 1).params().get("phsx");
    }

    /**
     * Reports a hazard and returns the PHS it carried.
     */
    private String reportIncident() throws InterruptedException {
        Reply<Incident> reply = new Reply<>();
        JalterenCore.getIncidentsManager().reportIncident(IncidentsManager.IncidentReportOptions.getReportHazardOptions(),
                reply.listener(IncidentsManager.IIncidentReportListener.class));
        reply.await();
        List<TrafficBackendStub.Post> posts = this.backEnd.getPosts("ReportHazardIncident");
        return posts.get(posts.size() - 1).params().get("phsx");
    }

    /**
     * The latitude|longitude of the last (at most) count points of a PHS payload.
     */
    private static List<String> lastPositions(String payload, int count) {
        List<String> positions = new ArrayList<>();
        // Each point is split on pipes and only its first two fields kept; subList returns a view
        // of the last count entries, or all of them when there are fewer.
        for (String point : payload.split(",")) {
            String[] fields = point.split("\\|");
            positions.add(fields[0] + "|" + fields[1]);
        }
        return positions.subList(Math.max(0, positions.size() - count), positions.size());
    }
}
