/*
 * Exercises TripLibraryManager against the stub back end: downloading the library with and without
 * a known version, uploading trips built by trip, deleting them, and refusing bad arguments. Each
 * request reports through a Reply listener, and the test blocks on await or awaitError. The stub
 * records posts by action name, so the upload test can read back the JSON body the SDK sent and
 * then see the delete empty that record. Upload options need a registered device when they are
 * built, because they fail without a sensor id.
 */
package com.jalteren.sdk;

import android.location.Location;

import com.jalteren.sdk.TripLibraryManager.IDeleteTripLibraryListener;
import com.jalteren.sdk.TripLibraryManager.ITripLibraryDownloadListener;
import com.jalteren.sdk.TripLibraryManager.ITripLibraryUploadListener;
import com.jalteren.sdk.TripLibraryManager.TripLibraryDeleteOptions;
import com.jalteren.sdk.TripLibraryManager.TripLibraryDownloadOptions;
import com.jalteren.sdk.TripLibraryManager.TripLibraryManagerException;
import com.jalteren.sdk.TripLibraryManager.TripLibraryUploadOptions;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.TripLibraryDeleteResponse;
import com.jalteren.sdk.model.TripLibraryDownloadResponse;
import com.jalteren.sdk.model.TripLibraryUploadResponse;
import com.jalteren.sdk.stubs.TrafficBackendStub;
import com.jalteren.sdk.utils.UserPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.jalteren.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

/**
 * Downloading, uploading to and deleting the trip library.
 */
@RunWith(RobolectricTestRunner.class)
public class TripLibraryManagerTest extends SdkTest {

    @Test
    public void downloadsTheLibraryUnlessTheCurrentVersionIsTheLatest() throws Exception {
        initialize(this.backEnd, DOWNTOWN);

        // With no version given, the full library comes back: version 7, schema 1 and two
        // terminals, the second of them Work.
        TripLibraryDownloadResponse full = download(new TripLibraryDownloadOptions());
        assertEquals("7", full.getTripLibraryVersion());
        assertEquals("1", full.getSchemaVersion());
        assertFalse(full.isSameTripLibraryVersion());
        assertEquals(2, full.getTerminals().size());
        assertTrue(full.getTerminals().get(1).toString().contains("Work"));
        // An older version, 6, still gets the full list of two terminals.
        assertEquals(2, download(new TripLibraryDownloadOptions("6")).getTerminals().size());

        // Asking with the current version, 7, returns only the same-version flag, and terminals is
        // null.
        TripLibraryDownloadResponse same = download(new TripLibraryDownloadOptions("7"));
        assertTrue(same.isSameTripLibraryVersion());
        assertNull(same.getTerminals());
    }

    @Test
    public void uploadsTripsAndDeletesThem() throws Exception {
        initialize(this.backEnd, DOWNTOWN);
        // The upload body carries the device id, and options fail without one, so the SDK must be
        // ready before the options are built.
        waitFor(JalterenCore::isReady);
        TripLibraryManager manager = JalterenCore.getTripLibraryManager();
        // The custom parameter becomes a top-level field of the body, next to sensorId and type.
        TripLibraryUploadOptions options = new TripLibraryUploadOptions(trip(DOWNTOWN, 3)).addCustomParameter("vehicle", "car");
        // Each trip adds one entry to data, so two trips of 3 and 2 fixes give a data array of
        // size 2, one string per trip rather than one per fix.
        options.addTrip(trip(new GeoPoint(47.61, -122.2), 2));

        Reply<TripLibraryUploadResponse> uploaded = new Reply<>();
        manager.uploadTrips(options, uploaded.listener(ITripLibraryUploadListener.class));
        uploaded.await();
        List<TrafficBackendStub.Post> posts = this.backEnd.getPosts("UploadTrips");
        assertEquals(1, posts.size());
        JsonObject body = JsonParser.parseString(posts.get(0).body()).getAsJsonObject();
        assertEquals(UserPreferences.getDeviceId(), body.get("sensorId").getAsString());
        assertEquals("compressed_trip", body.get("type").getAsString());
        assertEquals("car", body.get("vehicle").getAsString());
        // A trip is sent as the string the options hold for it, so the body's first entry equals
        // getTrips().get(0).
        assertEquals(options.getTrips().get(0), body.getAsJsonArray("data").get(0).getAsString());
        assertEquals(2, body.getAsJsonArray("data").size());

        Reply<TripLibraryDeleteResponse> deleted = new Reply<>();
        // A null argument to the delete options is accepted, and the delete clears the stub's
        // record of uploads.
        manager.deleteTripLibrary(new TripLibraryDeleteOptions(null), deleted.listener(IDeleteTripLibraryListener.class));
        deleted.await();
        assertTrue(this.backEnd.getPosts("UploadTrips").isEmpty());

        // The server's error status reaches the listener.
        this.backEnd.expireTokens();
        Reply<TripLibraryDeleteResponse> refused = new Reply<>();
        manager.deleteTripLibrary(new TripLibraryDeleteOptions(), refused.listener(IDeleteTripLibraryListener.class));
        Error error = refused.awaitError();
        assertEquals(Error.Type.SERVER_ERROR, error.getErrorType());
        assertEquals(43, error.getErrorId());
    }

    @Test
    public void refusesMissingOptionsListenersTripsAndDevice() throws Exception {
        TripLibraryManager manager = JalterenCore.getTripLibraryManager();
        // These checks run before initialize, so options and listeners are validated without a
        // ready SDK.
        assertErrorCode(JalterenException.OPTIONS_REQUIRED, () -> manager.getTripLibrary(null, null));
        assertErrorCode(JalterenException.CALLBACK_REQUIRED, () -> manager.getTripLibrary(new TripLibraryDownloadOptions(), null));
        assertErrorCode(JalterenException.OPTIONS_REQUIRED, () -> manager.uploadTrips(null,
                new Reply<TripLibraryUploadResponse>().listener(ITripLibraryUploadListener.class)));
        assertErrorCode(JalterenException.CALLBACK_REQUIRED, () -> manager.deleteTripLibrary(new TripLibraryDeleteOptions(), null));

        initialize(this.backEnd, DOWNTOWN);
        waitFor(JalterenCore::isReady);
        // A null trip in the constructor and an empty trip passed to addTrip both give
        // PARAMETER_TRIP_DATA_NULL.
        assertErrorCode(TripLibraryManagerException.PARAMETER_TRIP_DATA_NULL, () -> new TripLibraryUploadOptions(null));
        assertErrorCode(TripLibraryManagerException.PARAMETER_TRIP_DATA_NULL,
                () -> new TripLibraryUploadOptions(trip(DOWNTOWN, 1)).addTrip(Collections.emptyList()));
        // Without a registered device there is no sensor to upload for.
        JalterenCore.reset();
        // After reset there is no device id, so even valid trip data is refused when the options
        // are built.
        assertErrorCode(TripLibraryManagerException.PARAMETER_SENSOR_ID_NULL, () -> new TripLibraryUploadOptions(trip(DOWNTOWN, 1)));
    }

    /**
     * Blocks until the download listener answers, then returns its response.
     */
    private static TripLibraryDownloadResponse download(TripLibraryDownloadOptions options) throws InterruptedException {
        Reply<TripLibraryDownloadResponse> reply = new Reply<>();
        JalterenCore.getTripLibraryManager().getTripLibrary(options, reply.listener(ITripLibraryDownloadListener.class));
        return reply.await();
    }

    /**
     * Fixes a minute apart, heading east from the start.
     */
    private static List<Location> trip(GeoPoint start, int fixes) {
        List<Location> trip = new ArrayList<>();
        for (int i = 0; i < fixes; i++) {
            // Each fix is 0.01 degrees of longitude further east: with 3 fixes the longitudes are
            // start, start + 0.01 and start + 0.02.
            Location fix = new GeoPoint(start.getLatitude(), start.getLongitude() + i * 0.01).toLocation("test");
            // Times start at a fixed epoch millisecond and rise by 60,000 ms per fix, so fix 2
            // comes 120,000 ms after fix 0.
            fix.setTime(1_700_000_000_000L + i * 60_000L);
            trip.add(fix);
        }
        return trip;
    }
}
