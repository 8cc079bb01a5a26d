/*
 * Checks that AnalyticsManager.reportData sends all custom-parameter maps to the stub back end in
 * one ReportData post, as entries of a JSON array, each merged with the common values held by
 * ReportDataOptions, and that the reply or the server's error reaches the IReportDataListener.
 * Each call goes through a Reply, which supplies a listener of the asked interface and blocks in
 * await() or awaitError() until that listener is called. The second test checks which arguments
 * are refused, and that building ReportDataOptions needs an SDK with a registered device.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.AnalyticsManager.AnalyticsManagerException;
import com.jalteren.sdk.AnalyticsManager.IReportDataListener;
import com.jalteren.sdk.AnalyticsManager.ReportDataOptions;
import com.jalteren.sdk.model.ReportDataResponse;
import com.jalteren.sdk.stubs.TrafficBackendStub;
import com.jalteren.sdk.utils.UserPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.jalteren.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

/**
 * Reporting analytics data.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest extends SdkTest {

    @Test
    public void reportsEachEntryWithTheCommonParameters() throws Exception {
        // The core must be ready before reporting, so the test waits for isReady after initialize
        // instead of racing start-up.
        initialize(this.backEnd, DOWNTOWN);
        waitFor(JalterenCore::isReady);
        Map<String, Object> first = new HashMap<>();
        first.put("screen", "map");
        Map<String, Object> second = new HashMap<>();
        // The second entry brings its own latitude, so the test can show that an entry's own value
        // wins over the common one filled in from the current location.
        second.put(ReportDataOptions.PROPERTY_LATITUDE, 47.5);
        ReportDataOptions options = new ReportDataOptions("app.maps", "1.2-beta", "view")
                .setCustomParameters(Arrays.asList(first, second));

        Reply<ReportDataResponse> reply = new Reply<>();
        JalterenCore.getAnalyticsManager().reportData(options, reply.listener(IReportDataListener.class));
        ReportDataResponse response = reply.await();
        // One entry per map: both are counted as received and as accepted, and none is rejected as
        // bad data.
        assertEquals(2, response.getReceivedEntriesCount());
        assertEquals(2, response.getAcceptedEntriesCount());
        assertTrue(response.getBadDataEntries().isEmpty());

        // Both entries travel in a single post, so the stub sees exactly one ReportData request
        // whose body is the JSON array.
        List<TrafficBackendStub.Post> posts = this.backEnd.getPosts("ReportData");
        assertEquals(1, posts.size());
        JsonArray entries = JsonParser.parseString(posts.get(0).body()).getAsJsonArray();
        JsonObject sent = entries.get(0).getAsJsonObject();
        assertEquals("map", sent.get("screen").getAsString());
        assertEquals("app.maps", sent.get(ReportDataOptions.PROPERTY_SOURCE).getAsString());
        // Neither the user id nor the latitude was set by the caller: they come from the device id
        // in UserPreferences and from the DOWNTOWN location given to initialize.
        assertEquals(UserPreferences.getDeviceId(), sent.get(ReportDataOptions.PROPERTY_USER_ID).getAsString());
        assertEquals(DOWNTOWN.getLatitude(), sent.get(ReportDataOptions.PROPERTY_LATITUDE).getAsDouble(), 1e-9);
        assertEquals(47.5, entries.get(1).getAsJsonObject().get(ReportDataOptions.PROPERTY_LATITUDE).getAsDouble(), 1e-9);
        // The type from the constructor's third argument is added to every entry, not only to the
        // first.
        assertEquals("view", entries.get(1).getAsJsonObject().get(ReportDataOptions.PROPERTY_TYPE).getAsString());

        // The server's error status reaches the listener.
        this.backEnd.expireTokens();
        Reply<ReportDataResponse> refused = new Reply<>();
        JalterenCore.getAnalyticsManager().reportData(new ReportDataOptions("app", "1", "view"), refused.listener(IReportDataListener.class));
        // awaitError returns the Error passed to the listener's failure path; the assertions fix
        // its type and the exact id the stub answers with once its tokens have expired.
        Error error = refused.awaitError();
        assertEquals(Error.Type.SERVER_ERROR, error.getErrorType());
        assertEquals(43, error.getErrorId());
    }

    @Test
    public void refusesMissingOptionsListenersAndInvalidParameters() throws Exception {
        AnalyticsManager manager = JalterenCore.getAnalyticsManager();
        IReportDataListener listener = new Reply<ReportDataResponse>().listener(IReportDataListener.class);
        // The manager is used before initialize here: a null options argument is refused before
        // anything else is needed.
        assertErrorCode(JalterenException.OPTIONS_REQUIRED, () -> manager.reportData(null, listener));
        initialize(this.backEnd, DOWNTOWN);
        waitFor(JalterenCore::isReady);
        // This check needs a valid options object, and building one needs a registered device,
        // hence the initialize above.
        assertErrorCode(JalterenException.CALLBACK_REQUIRED, () -> manager.reportData(new ReportDataOptions("app", "1", "view"), null));
        // An empty string and a null both count as missing and give PARAMETER_NULL.
        assertErrorCode(JalterenException.PARAMETER_NULL, () -> new ReportDataOptions("", "1", "view"));
        assertErrorCode(JalterenException.PARAMETER_NULL, () -> new ReportDataOptions("app", null, "view"));
        // Length limits are 50 characters for the source and 20 for the version and the type; one
        // character more is refused.
        assertErrorCode(AnalyticsManagerException.PARAMETER_EXCEEDS_ALLOWED_LIMIT, () -> new ReportDataOptions(repeat('s', 51), "1", "view"));
        assertErrorCode(AnalyticsManagerException.PARAMETER_EXCEEDS_ALLOWED_LIMIT, () -> new ReportDataOptions("app", repeat('1', 21), "view"));
        assertErrorCode(AnalyticsManagerException.PARAMETER_EXCEEDS_ALLOWED_LIMIT, () -> new ReportDataOptions("app", "1", repeat('t', 21)));
        // A space, an underscore and '!' are refused, while accepted values such as "app.maps" and
        // "1.2-beta" use letters, digits, dots and a hyphen.
        assertErrorCode(AnalyticsManagerException.PARAMETER_CONTAINS_INVALID_SYMBOLS, () -> new ReportDataOptions("my app", "1", "view"));
        assertErrorCode(AnalyticsManagerException.PARAMETER_CONTAINS_INVALID_SYMBOLS, () -> new ReportDataOptions("app", "v1_0", "view"));
        assertErrorCode(AnalyticsManagerException.PARAMETER_CONTAINS_INVALID_SYMBOLS, () -> new ReportDataOptions("app", "1", "view!"));
        // Without a registered device there is no user to report for.
        JalterenCore.reset();
        // The user id is read when the options are built, so after reset even valid arguments fail
        // in the constructor.
        assertErrorCode(JalterenException.PARAMETER_NULL, () -> new ReportDataOptions("app", "1", "view"));
    }

    /**
     * Builds count copies of c for the length-limit checks, using String.repeat from Java 11.
     */
    private static String repeat(char c, int count) {
        return String.valueOf(c).repeat(count);
    }
}
