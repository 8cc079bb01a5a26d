/*
 * Checks TrafficManager's traffic-quality lookup and its wrong-traffic reports against the stub
 * back end, with the SDK initialized at DOWNTOWN before each test. Answers arrive through
 * listeners that Reply builds and waits on, so each call is followed by await or awaitError.
 * Argument checks throw TrafficManagerException or JalterenException codes synchronously, from the
 * manager calls or from the option constructors.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.TrafficManager.ITrafficQualityResponseListener;
import com.jalteren.sdk.TrafficManager.IWrongTrafficReportListener;
import com.jalteren.sdk.TrafficManager.TrafficManagerException;
import com.jalteren.sdk.TrafficManager.TrafficQualityOptions;
import com.jalteren.sdk.TrafficManager.WrongTrafficReportOptions;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.ReportWrongTrafficColorConfig;
import com.jalteren.sdk.model.TrafficQuality;
import com.jalteren.sdk.stubs.TrafficBackendStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.jalteren.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

/**
 * Traffic quality and wrong-traffic reports through the TrafficManager.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficManagerTest extends SdkTest {
    private TrafficManager traffic;

    @Before
    public void setUp() throws Exception {
        initialize(this.backEnd, DOWNTOWN);
        this.traffic = JalterenCore.getTrafficManager();
    }

    @Test
    public void getsTheTrafficQualityOfTheAreaAtAPoint() throws Exception {
        // A point inside a served area answers with that area's quality, here the city named
        // Bellevue.
        Reply<TrafficQuality> reply = new Reply<>();
        this.traffic.getTrafficQuality(new TrafficQualityOptions(new GeoPoint(47.61, -122.2)),
                reply.listener(ITrafficQualityResponseListener.class));
        assertEquals("Bellevue", reply.await().getCityName());

        // No area holds this point: the server's status reaches the listener.
        reply = new Reply<>();
        this.traffic.getTrafficQuality(new TrafficQualityOptions(new GeoPoint(40, -100)),
                reply.listener(ITrafficQualityResponseListener.class));
        // A point outside every area comes back to the listener as a server error with id 10, not
        // as an exception.
        Error error = reply.awaitError();
        assertEquals(Error.Type.SERVER_ERROR, error.getErrorType());
        assertEquals(10, error.getErrorId());
    }

    @Test
    public void reportsWrongTrafficAtTheLastKnownLocation() throws Exception {
        // With options it goes as PhsTest sends it; without, at the last known location.
        assertNotNull(this.traffic.reportWrongTraffic());
        waitFor(() -> this.backEnd.getPosts("ReportWrongTrafficColor").size() == 1);
        TrafficBackendStub.Post post = this.backEnd.getPosts("ReportWrongTrafficColor").get(0);
        // A delta of 0 demands the exact DOWNTOWN coordinates, so the last known location must be
        // sent without rounding.
        assertEquals(DOWNTOWN.getLatitude(), Double.parseDouble(post.params().get("latitude")), 0);
        assertEquals(DOWNTOWN.getLongitude(), Double.parseDouble(post.params().get("longitude")), 0);
    }

    @Test
    public void refusesMissingOptionsListenersAndInvalidPoints() {
        IWrongTrafficReportListener listener = new Reply<ReportWrongTrafficColorConfig>().listener(IWrongTrafficReportListener.class);
        // Options are checked before the listener: when both are null, the options code is the one
        // thrown.
        assertErrorCode(JalterenException.OPTIONS_REQUIRED, () -> this.traffic.getTrafficQuality(null, null));
        assertErrorCode(JalterenException.CALLBACK_REQUIRED,
                () -> this.traffic.getTrafficQuality(new TrafficQualityOptions(DOWNTOWN), null));
        assertErrorCode(JalterenException.OPTIONS_REQUIRED, () -> this.traffic.reportWrongTraffic(null, listener));
        assertErrorCode(JalterenException.CALLBACK_REQUIRED,
                () -> this.traffic.reportWrongTraffic(new WrongTrafficReportOptions(DOWNTOWN), null));
        // Points are validated both when the options are built and by setLocation; latitude 91, a
        // null point and longitude 181 are each refused.
        assertErrorCode(TrafficManagerException.INVALID_GEOPOINT, () -> new TrafficQualityOptions(new GeoPoint(91, 0)));
        assertErrorCode(TrafficManagerException.INVALID_GEOPOINT, () -> new WrongTrafficReportOptions(null));
        assertErrorCode(TrafficManagerException.INVALID_GEOPOINT,
                () -> new WrongTrafficReportOptions(DOWNTOWN).setLocation(new GeoPoint(0, 181)));
    }
}
