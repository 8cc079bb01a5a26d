/*
 * Tests GeolocationController with the fake source that initialize returns and with a Play
 * services source: how fixes reach fix and change listeners, how the last location and bearing are
 * kept, how JalterenUrlFetcher waits for a fix, and how activity recognition switches driving mode
 * and the request priority. A fix listener is called once, at once if a location is known and
 * otherwise with the next fix, while change listeners hear every update until removed. recognize
 * builds the intent Play services would deliver and runs ActivityRecognitionIntentService on it,
 * and PlaySource exposes the priority of its location request so the tests can read it.
 */
package com.jalteren.sdk;

import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import com.android.volley.VolleyError;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationRequest;
import com.jalteren.sdk.activityrecognition.ActivityRecognitionIntentService;
import com.jalteren.sdk.auth.JalterenUrlFetcher;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.jalteren.sdk.geolocation.PlayServicesLocationSource;
import com.jalteren.sdk.model.BaseUrl;
import com.jalteren.sdk.model.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.jalteren.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Location tracking and activity recognition.
 */
@RunWith(RobolectricTestRunner.class)
public class GeolocationTest extends SdkTest {
    /**
     * NORTH keeps EAST's longitude and is 0.01 degrees further north, so the bearing from EAST to
     * NORTH is 0; the first test's bearing of 90 shows that EAST lies due east of DOWNTOWN.
     */
    private static final GeoPoint EAST = new GeoPoint(47.6062, -122.3221);
    private static final GeoPoint NORTH = new GeoPoint(47.6162, -122.3221);

    @Test
    public void passesFixesToListenersAndKeepsTheLastOne() {
        // initialize returns the fake source, whose moveTo feeds new locations to the controller.
        FixedLocationSource source = initialize(this.backEnd, DOWNTOWN);
        GeolocationController geolocation = GeolocationController.getInstance();
        List<Location> fixes = new ArrayList<>();
        List<Location> changes = new ArrayList<>();

        // A fix is known: the fix listener is called at once with it.
        geolocation.addOnFixListener(fixes::add);
        geolocation.addOnGeolocationChangeListener(changes::add);
        // Moving to EAST adds a change but no fix, because the fix listener already had its one
        // call, with DOWNTOWN.
        source.moveTo(EAST, 12);

        assertEquals(1, fixes.size());
        assertEquals(DOWNTOWN.getLongitude(), fixes.get(0).getLongitude(), 1e-9);
        assertEquals(1, changes.size());
        // assertSame shows that the stored location is the very object handed to the change
        // listener.
        assertSame(changes.get(0), geolocation.getLastKnownLocation());
        assertEquals(EAST.getLongitude(), geolocation.getLastKnownLocation().getLongitude(), 1e-9);
        // Going due east from DOWNTOWN to EAST gives a bearing of 90 degrees.
        assertEquals(90, geolocation.getLastKnownBearing(), 0);
    }

    @Test
    public void queuesFixListenersAndDerivesTheBearing() {
        FixedLocationSource source = initialize(this.backEnd, DOWNTOWN);
        GeolocationController geolocation = GeolocationController.getInstance();
        List<Location> fixes = new ArrayList<>();
        List<Location> changes = new ArrayList<>();
        IOnGeolocationChangeListener change = changes::add;

        // Without a fix the listener waits for the next one, and is called only once.
        geolocation.resetLastKnownLocation();
        // After the reset no bearing is known, and it reads as NaN.
        assertTrue(Float.isNaN(geolocation.getLastKnownBearing()));
        geolocation.addOnFixListener(fixes::add);
        geolocation.addOnGeolocationChangeListener(change);
        // No fix is known yet, so the fix listener is queued instead of being called.
        assertTrue(fixes.isEmpty());
        source.moveTo(EAST, 12);
        source.moveTo(DOWNTOWN, 12);
        // Two moves but one fix call, made with the first move to EAST; the change listener heard
        // both.
        assertEquals(1, fixes.size());
        assertEquals(EAST.getLongitude(), fixes.get(0).getLongitude(), 1e-9);
        assertEquals(2, changes.size());

        // A fix without a bearing takes the one from the previous fix; a null fix is dropped.
        Location north = NORTH.toLocation("test");
        geolocation.updateCurrentLocation(EAST.toLocation("test"));
        geolocation.updateCurrentLocation(north);
        // Neither location carries a bearing, so it is derived from the move from EAST to NORTH,
        // due north and close to 0; the 0.5 tolerance allows for the rounding of that computation.
        assertEquals(0, geolocation.getLastKnownBearing(), 0.5);
        geolocation.updateCurrentLocation(null);
        // assertSame shows that the null update left the stored location untouched.
        assertSame(north, geolocation.getLastKnownLocation());

        // A removed listener hears no more; a stopped source delivers nothing.
        geolocation.removeOnGeolocationChangeListener(change);
        source.moveTo(EAST, 12);
        // Four changes: the two moves and the two direct updates. Neither the null update nor the
        // move after removal adds one.
        assertEquals(4, changes.size());
        geolocation.stopLocationTracking();
        source.moveTo(DOWNTOWN, 12);
        // The last location stays at EAST, so nothing from the stopped source reached the
        // controller.
        assertEquals(EAST.getLongitude(), geolocation.getLastKnownLocation().getLongitude(), 1e-9);
    }

    @Test
    public void fetchesTheBaseUrlOnceWhenAskedTwiceWhileWaitingForAFix() throws Exception {
        FixedLocationSource source = initialize(this.backEnd, DOWNTOWN);
        // With no known location, getBaseUrl has to wait for a fix before it can make its request.
        GeolocationController.getInstance().resetLastKnownLocation();
        List<Object> told = new ArrayList<>();
        // Every outcome is recorded in told, so a second request would show up as a second entry.
        JalterenUrlFetcher fetcher = new JalterenUrlFetcher(new JalterenUrlFetcher.IUrlFetchListener() {
            @Override
            public void onUrlFetchSuccess(BaseUrl baseUrl) {
                told.add(baseUrl);
            }

            @Override
            public void onUrlFetchFailed(VolleyError error) {
                told.add(error);
            }
        }, GeolocationController.getInstance());

        // The second call joins the first one's wait: one fix starts one request.
        fetcher.getBaseUrl();
        fetcher.getBaseUrl();
        // This single fix releases both waiting calls.
        source.moveTo(EAST, 12);
        waitFor(() -> !told.isEmpty());
        // The sleep and the idle give a second request, had one been started, time to answer
        // before the count is checked.
        Thread.sleep(500);
        idleFor(10);
        assertEquals(1, told.size());
        // The one answer is a success carrying a BaseUrl, not a VolleyError.
        assertTrue(told.get(0) instanceof BaseUrl);
    }

    @Test
    public void activityRecognitionTurnsDrivingOnAndOff() throws Exception {
        initialize(this.backEnd, DOWNTOWN);
        GeolocationController geolocation = GeolocationController.getInstance();
        PlaySource source = new PlaySource();
        JalterenCore.setLocationSource(source);
        // Setting the source starts it with PRIORITY_NO_POWER, since driving hasn't been detected
        // yet.
        assertEquals(LocationRequest.PRIORITY_NO_POWER, source.priority());

        // The most probable activity counts; an intent without a result changes nothing.
        recognize(DetectedActivity.IN_VEHICLE, DetectedActivity.ON_FOOT);
        assertTrue(geolocation.isDriving());
        // While driving, the controller holds no priority of its own, so it reads as null, and the
        // source goes back to its default priority.
        assertNull(geolocation.getPriority());
        assertEquals(source.getDefaultPriority(), source.priority());
        Robolectric.buildIntentService(ActivityRecognitionIntentService.class, new Intent()).create().handleIntent();
        // With bicycle as the most probable activity, driving ends even though a vehicle is also
        // listed, and the source drops back to no power.
        recognize(DetectedActivity.ON_BICYCLE, DetectedActivity.IN_VEHICLE);
        assertFalse(geolocation.isDriving());
        assertEquals(LocationRequest.PRIORITY_NO_POWER, source.priority());
        recognize(DetectedActivity.IN_VEHICLE, DetectedActivity.STILL);
        assertTrue(geolocation.isDriving());

        // Passive mode stops driving; once resumed, the vehicle turns it on again.
        JalterenCore.endTrackingSession();
        // The long idle lets any delayed work from endTrackingSession finish before driving is
        // checked.
        idleFor(10000);
        assertFalse(geolocation.isDriving());
        JalterenCore.resumeTrackingSession(context());
        recognize(DetectedActivity.IN_VEHICLE, DetectedActivity.STILL);
        assertTrue(geolocation.isDriving());

        // Stopped while its client still connects, the source lets go of the client and its
        // receiver; started again, it takes both up again.
        geolocation.stopLocationTracking();
        assertFalse(source.getLocationClient().isConnecting());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
        geolocation.startLocationTracking();
        assertTrue(source.getLocationClient().isConnecting());
        // Exactly one receiver after the restart: starting again registers it once, without a
        // duplicate.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }

    /**
     * Delivers what Play services sends: an intent carrying a recognition result, its activities
     * the most probable first.
     */
    private static void recognize(int mostProbable, int lessProbable) {
        // Confidences of 70 and 30 make the first activity the most probable one.
        ActivityRecognitionResult result = new ActivityRecognitionResult(
                Arrays.asList(new DetectedActivity(mostProbable, 70), new DetectedActivity(lessProbable, 30)),
                System.currentTimeMillis(), SystemClock.elapsedRealtime());
        Intent intent = new Intent(context(), ActivityRecognitionIntentService.class);
        // The result is serialized to SafeParcelable bytes and stored under the extra key that
        // Play services uses for recognition results in an intent.
        intent.putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                SafeParcelableSerializer.serializeToBytes(result));
        Robolectric.buildIntentService(ActivityRecognitionIntentService.class, intent).create().handleIntent();
        // A short idle lets the service's follow-on work complete before the caller asserts.
        idleFor(10);
    }

    /**
     * The Play services source, showing the priority of its location request.
     */
    private static final class PlaySource extends PlayServicesLocationSource {
        /**
         * Built on the test context, like the source the SDK creates.
         */
        PlaySource() {
            super(context());
        }

        int priority() {
            // Reads the request the source keeps in locationRequest, so tests see the priority set
            // on that request.
            return this.locationRequest.getPriority();
        }
    }
}
