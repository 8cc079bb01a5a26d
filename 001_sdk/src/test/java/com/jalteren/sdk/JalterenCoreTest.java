/*
 * Tests starting the SDK: the errors each bad configuration gives, a successful start that answers
 * a box query and calls its ready listener, and the tracking session. The session test moves
 * simulated time with idleFor to show when driving mode ends after shutdown and how resuming keeps
 * it. It also shows that reset leaves the SDK unready, so later requests fail through their
 * listener.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.jalteren.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

/**
 * Initializing the SDK against the back end, and the tracking session.
 */
@RunWith(RobolectricTestRunner.class)
public class JalterenCoreTest extends SdkTest {

    @Test
    public void initializesAuthenticatesAndAnswersRequests() throws Exception {
        // Resuming before any initialize falls through to initialize, which finds no default file.
        assertErrorCode(JalterenConfigException.INVALID_CONFIG_FILE, () -> JalterenCore.resumeTrackingSession(context()));
        initialize(this.backEnd, DOWNTOWN);
        // A one-element array lets the lambda set a flag, because a captured local must be
        // effectively final.
        final boolean[] told = new boolean[1];
        // The listener is accepted because the SDK is initialized; the bad-configuration test
        // shows false when it is not.
        assertTrue(JalterenCore.addOnJalterenReadyListener(() -> told[0] = true));

        Reply<List<Incident>> reply = new Reply<>();
        JalterenCore.getIncidentsManager().getIncidentsInBox(
                new IncidentsManager.IncidentBoxOptions(new GeoPoint(47.60, -122.36), new GeoPoint(47.66, -122.27)),
                reply.listener(IncidentsManager.IIncidentsResponseListener.class));

        List<Long> ids = new ArrayList<>();
        for (Incident incident : reply.await()) {
            ids.add(incident.getId());
        }
        ids.sort(null);
        // This box starts at latitude 47.60 and longitude -122.36, so it holds four of the six
        // incidents, and 1001 and 1005 fall outside.
        assertEquals(Arrays.asList(1002L, 1003L, 1004L, 1006L), ids);
        assertTrue(JalterenCore.isReady());
        assertTrue(told[0]);
    }

    @Test
    public void refusesBadConfigurations() {
        // A null configuration object is reported as SDK_NOT_INITIALIZED, not as an invalid file.
        assertErrorCode(JalterenConfigException.SDK_NOT_INITIALIZED, () -> JalterenCore.initialize(context(), (JalterenConfig) null));
        // An empty configuration object counts as an invalid file.
        assertErrorCode(JalterenConfigException.INVALID_CONFIG_FILE, () -> JalterenCore.initialize(context(), new JalterenConfig()));
        assertErrorCode(JalterenConfigException.INVALID_CONFIG_FILE_NAME, () -> JalterenCore.initialize(context(), ""));
        assertErrorCode(JalterenConfigException.INVALID_CONTEXT, () -> JalterenCore.initialize(null, "jalteren.properties"));
        assertErrorCode(JalterenConfigException.INVALID_CONFIG_FILE, () -> JalterenCore.initialize(context(), "missing.properties"));
        // The default configuration file is the app's to ship; without it the SDK does not start.
        assertErrorCode(JalterenConfigException.INVALID_CONFIG_FILE, () -> JalterenCore.initialize(context()));
        // No initialize succeeded in this test, so the ready listener is refused.
        assertFalse(JalterenCore.addOnJalterenReadyListener(() -> { }));
    }

    @Test
    public void switchesToPassiveModeAfterThePauseAndResetsEverything() throws Exception {
        initialize(this.backEnd, DOWNTOWN);
        GeolocationController geolocation = GeolocationController.getInstance();

        // After shutdown, driving mode still holds at 9 seconds and is off by 10, so the pause
        // lasts between 9 and 10 seconds.
        JalterenCore.setDriving(true);
        JalterenCore.shutdown();
        idleFor(9000);
        assertTrue(geolocation.isDriving());
        idleFor(1000);
        assertFalse(geolocation.isDriving());

        // Resuming before the pause is over keeps the session going.
        JalterenCore.setDriving(true);
        JalterenCore.endTrackingSession();
        idleFor(5000);
        // Resuming 5 seconds into the pause keeps driving mode on past the 10-second mark.
        JalterenCore.resumeTrackingSession(context());
        idleFor(10000);
        assertTrue(geolocation.isDriving());

        // Reset clears readiness and the last location; a request after it fails through its
        // listener with the SDK_NOT_INITIALIZED message rather than throwing.
        JalterenCore.reset();
        assertFalse(JalterenCore.isReady());
        assertNull(geolocation.getLastKnownLocation());
        Reply<List<Incident>> reply = new Reply<>();
        JalterenCore.getIncidentsManager().getIncidentsInBox(
                new IncidentsManager.IncidentBoxOptions(new GeoPoint(47.60, -122.36), new GeoPoint(47.66, -122.27)),
                reply.listener(IncidentsManager.IIncidentsResponseListener.class));
        assertEquals(JalterenException.getVolleyError(JalterenConfigException.SDK_NOT_INITIALIZED).getMessage(),
                reply.awaitError().getErrorMessage());
    }
}
