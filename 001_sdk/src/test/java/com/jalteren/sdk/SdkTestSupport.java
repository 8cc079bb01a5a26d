/*
 * Shared helpers, imported statically by the tests: they start a TrafficBackendStub, initialize
 * JalterenCore against its base URL, and hand in a FixedLocationSource the test moves by hand.
 * Calls answer asynchronously, so a Reply proxy records the listener's answer and waitFor runs the
 * main looper until it arrives; idleFor advances Robolectric's clock for timed work. The fix
 * fields set here are what the PHS payloads carry.
 */
package com.jalteren.sdk;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.jalteren.sdk.geolocation.IGeolocationSource;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.stubs.TrafficBackendStub;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' app: it starts the back end's stand-in on its sample data, initializes the SDK against
 * it with the app's configuration file, hands in a location source, and waits for callbacks.
 */
final class SdkTestSupport {

    /**
     * Downtown Seattle, where the sample data lie.
     */
    static final GeoPoint DOWNTOWN = new GeoPoint(47.6062, -122.3321);

    /**
     * Bellevue, across the lake: the end of the sample routes.
     */
    static final GeoPoint BELLEVUE = new GeoPoint(47.6101, -122.2015);

    /**
     * A routes file with route 101 of the sample data given a point at incident 1001, which so
     * lies on it; its points: 47.6062|-122.3321, 47.599|-122.32, 47.592|-122.3 (the incident),
     * 47.59|-122.29, 47.588|-122.25, 47.595|-122.215, 47.6101|-122.2015.
     */
    static final String ROUTE_THROUGH_INCIDENT = "[{\"Id\": \"101\", \"TravelTimeMinutes\": 16, \"TotalDistance\": 7.07,"
            + " \"CompressionPoints\": \"waqaHr~siV~k@sjAvj@_|BnKo}@nK_yFwj@wyEk}AksA\", \"Incidents\": [1001]}]";

    private SdkTestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static TrafficBackendStub startBackEnd() throws IOException {
        // The sample data path is relative to the working directory; the server's address is read
        // back with getBaseUrl, not built from the port given here.
        return TrafficBackendStub.start(0, new File("../stubs/data"));
    }

    /**
     * Starts the stand-in on a copy of the sample data, made in the given folder, in which one
     * file is replaced by the given content.
     */
    static TrafficBackendStub startBackEnd(File folder, String file, String content) throws IOException {
        // Files.copy refuses to overwrite, so the folder must start empty; the replaced file is
        // copied too and then overwritten by writeString.
        for (File data : new File("../stubs/data").listFiles()) {
            Files.copy(data.toPath(), new File(folder, data.getName()).toPath());
        }
        Files.writeString(new File(folder, file).toPath(), content);
        return TrafficBackendStub.start(0, folder);
    }

    /**
     * Initializes the SDK with the app's configuration file, pointed at the stand-in, and a
     * location source at the given point.
     */
    static FixedLocationSource initialize(TrafficBackendStub backEnd, GeoPoint position) {
        // The properties file is loaded as the app would, then only the base URL is changed, so
        // every request goes to the local server.
        JalterenConfig config = JalterenConfig.loadOptions(context(), "jalteren.properties");
        config.setBaseUrl(backEnd.getBaseUrl());
        JalterenCore.initialize(context(), config);

        FixedLocationSource source = new FixedLocationSource(position);
        // Set after initialize; when the SDK activates it, the source delivers its starting fix at
        // once.
        JalterenCore.setLocationSource(source);
        return source;
    }

    /**
     * Runs the main looper, where the SDK delivers its callbacks, until the condition holds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is 20 s of wall time; the 20 ms sleep gives other threads time to work between
        // looper runs.
        long end = System.currentTimeMillis() + 20000;

        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // Checked once more after the loop, so a condition met on the last pass still passes.
        assertTrue("the callback did not come", condition.getAsBoolean());
    }

    /**
     * Lets the given time pass on Robolectric's clock.
     */
    static void idleFor(long millis) {
        // Runs every main-looper task that falls due within the period, such as the SDK's timed
        // uploads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Asserts that the call throws the SDK's exception with the given error code.
     */
    static void assertErrorCode(int code, Runnable call) {
        try {
            call.run();
            // fail throws an AssertionError, which the catch below does not take, so a call that
            // returns is a failure; other exception types pass through too.
            fail("no error " + code);
        } catch (JalterenException e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    /**
     * The answer of a data request: the result or the error its listener was given.
     */
    static final class Reply<T> {
        T data;
        Error error;
        boolean done;

        /**
         * @return a listener of the given type (onResult/onError) that fills this reply.
         */
        @SuppressWarnings("unchecked")
        <L> L listener(Class<L> type) {
            // Only the first argument of onResult or onError is kept; any other method does
            // nothing and returns null.
            return (L) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                if (method.getName().equals("onResult")) {
                    this.data = (T) args[0];
                    this.done = true;
                } else if (method.getName().equals("onError")) {
                    this.error = (Error) args[0];
                    this.done = true;
                }
                return null;
            });
        }

        /**
         * Waits for the answer and returns the result, failing on an error.
         */
        T await() throws InterruptedException {
            waitFor(() -> this.done);
            // The error goes into the message so a failure shows why.
            assertTrue("error: " + this.error, this.error == null);
            return this.data;
        }

        /**
         * Waits for the answer and returns the error, failing on a result.
         */
        Error awaitError() throws InterruptedException {
            waitFor(() -> this.done);
            assertTrue("result instead of an error: " + this.data, this.error != null);
            return this.error;
        }
    }

    /**
     * The app's location source: a fix at a given point, moved by the test.
     */
    static final class FixedLocationSource implements IGeolocationSource {
        private IOnGeolocationChangeListener listener;
        /**
         * The last fix given, held so activate can deliver it to a listener set later.
         */
        private Location location;

        FixedLocationSource(GeoPoint position) {
            this.location = fix(position, 0);
        }

        @Override
        public void activate(IOnGeolocationChangeListener listener) {
            this.listener = listener;
            listener.onGeolocationChange(this.location);
        }

        @Override
        public void deactivate() {
            this.listener = null;
        }

        /**
         * Delivers a new fix, moving at the given speed in m/s.
         */
        void moveTo(GeoPoint position, float speed) {
            // Before activate or after deactivate the fix is only stored, to be delivered on the
            // next activate.
            this.location = fix(position, speed);

            if (this.listener != null) {
                this.listener.onGeolocationChange(this.location);
            }
        }

        private static Location fix(GeoPoint position, float speed) {
            Location location = position.toLocation("test");
            // Time is the wall clock, not Robolectric's; bearing 90 and accuracy 5 surface as the
            // heading and accuracy fields of the PHS points.
            location.setTime(System.currentTimeMillis());
            location.setAccuracy(5);
            location.setBearing(90);
            location.setSpeed(speed);
            return location;
        }
    }
}
