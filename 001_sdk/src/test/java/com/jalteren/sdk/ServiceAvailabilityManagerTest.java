/*
 * Tests ServiceAvailabilityManager against a services file that covers one box around Seattle and
 * lists the traffic service under the key found by reflection on ServiceAvailability. A point
 * inside the box answers true, one outside false, an expired token brings the server's error, and
 * bad options are refused by exceptions thrown before any request.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.ServiceAvailabilityManager.IServiceAvailabilityResponseListener;
import com.jalteren.sdk.ServiceAvailabilityManager.ServiceAvailabilityManagerException;
import com.jalteren.sdk.ServiceAvailabilityManager.ServiceAvailabilityOptions;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.ServiceAvailability;
import com.jalteren.sdk.stubs.TrafficBackendStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;

import static com.jalteren.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

/**
 * Whether the traffic service is available at a point.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceAvailabilityManagerTest extends SdkTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Starts the stand-in on services around Seattle that include the traffic service under the key
     * the SDK reads.
     */
    @Override
    TrafficBackendStub newBackEnd() throws Exception {
        // Only services.json is in this folder, written before the server starts so it is served
        // from the first request.
        File dir = this.data.newFolder();
        Files.writeString(new File(dir, "services.json").toPath(), "[{\"Corner1\": {\"Latitude\": 47.8, \"Longitude\": -122.5}, "
                + "\"Corner2\": {\"Latitude\": 47.4, \"Longitude\": -122.0}, \"Services\": {\"" + trafficServiceKey() + "\": true}}]");
        return TrafficBackendStub.start(0, dir);
    }

    @Test
    public void answersWhetherTrafficIsAvailableAtAPoint() throws Exception {
        initialize(this.backEnd, DOWNTOWN);
        // DOWNTOWN, at 47.6062,-122.3321, lies between the corners 47.8,-122.5 and 47.4,-122.0;
        // the point 40,-100 lies outside.
        assertTrue(availability(DOWNTOWN).getTrafficServiceAvailability());
        assertFalse(availability(new GeoPoint(40.0, -100.0)).getTrafficServiceAvailability());

        // The server's error status reaches the listener.
        this.backEnd.expireTokens();
        // After expireTokens the request fails with the server's status 43, as a SERVER_ERROR.
        Reply<ServiceAvailability> reply = new Reply<>();
        JalterenCore.getServiceAvailabiliyManager().getServiceAvailability(new ServiceAvailabilityOptions(DOWNTOWN),
                reply.listener(IServiceAvailabilityResponseListener.class));
        Error error = reply.awaitError();
        assertEquals(Error.Type.SERVER_ERROR, error.getErrorType());
        assertEquals(43, error.getErrorId());
    }

    @Test
    public void refusesMissingOptionsListenersAndInvalidPoints() {
        // The SDK is not initialized in this test, so these refusals come from argument checks
        // alone.
        ServiceAvailabilityManager manager = JalterenCore.getServiceAvailabiliyManager();
        IServiceAvailabilityResponseListener listener = new Reply<ServiceAvailability>().listener(IServiceAvailabilityResponseListener.class);
        assertErrorCode(JalterenException.OPTIONS_REQUIRED, () -> manager.getServiceAvailability(null, listener));
        assertErrorCode(JalterenException.CALLBACK_REQUIRED, () -> manager.getServiceAvailability(new ServiceAvailabilityOptions(DOWNTOWN), null));
        assertErrorCode(ServiceAvailabilityManagerException.INVALID_GEOPOINT, () -> new ServiceAvailabilityOptions(null));
        // Latitude 90.5 is past the pole and refused by the setter as by the constructor.
        assertErrorCode(ServiceAvailabilityManagerException.INVALID_GEOPOINT, () -> new ServiceAvailabilityOptions(DOWNTOWN).setLocation(new GeoPoint(90.5, 0)));
    }

    private static ServiceAvailability availability(GeoPoint point) throws InterruptedException {
        Reply<ServiceAvailability> reply = new Reply<>();
        JalterenCore.getServiceAvailabiliyManager().getServiceAvailability(new ServiceAvailabilityOptions(point),
                reply.listener(IServiceAvailabilityResponseListener.class));
        return reply.await();
    }

    /**
     * The one key of the service map that the SDK reads: the only String constant of ServiceAvailability.
     */
    private static String trafficServiceKey() throws IllegalAccessException {
        // getDeclaredFields has no set order, so this relies on ServiceAvailability having exactly
        // one static String field; private ones are reached through setAccessible.
        for (Field field : ServiceAvailability.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                field.setAccessible(true);
                // The field is static, so get is given null for the instance.
                return (String) field.get(null);
            }
        }
        // Reached only if the class has no static String field, failing the test before the server
        // starts.
        throw new AssertionError("no service key");
    }
}
