/*
 * Starts TrafficBackendStub on its data folder and points a JalterenConfig at its base URL. It
 * then initializes JalterenCore and gives it a location source that reports one fix on activation.
 * start blocks through waitFor until the SDK reports ready, and stop resets the core and shuts the
 * back end down. The tests use waitFor for any result the SDK delivers on the main looper.
 */
package com.jalteren.sdk.autotelligent;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.jalteren.sdk.JalterenConfig;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.geolocation.IGeolocationSource;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.jalteren.sdk.stubs.TrafficBackendStub;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' app: the SDK initialized against the back end's stand-in on its sample data, with a
 * location source in downtown Seattle.
 */
public final class SdkBackEnd {
    private final TrafficBackendStub backEnd;

    private SdkBackEnd(TrafficBackendStub backEnd) {
        this.backEnd = backEnd;
    }

    /**
     * Starts the stand-in and the SDK, and waits until the SDK is ready.
     */
    public static SdkBackEnd start(Context context) throws IOException, InterruptedException {
        // Port 0 is passed, and the address actually served is read back through getBaseUrl. The
        // data path is relative to the working directory the tests run in.
        SdkBackEnd sdk = new SdkBackEnd(TrafficBackendStub.start(0, new File("../stubs/data")));
        JalterenConfig config = new JalterenConfig();
        config.setVendorId("test-vendor");
        config.setVendorToken("test-vendor-token");
        config.setBaseUrl(sdk.backEnd.getBaseUrl());
        JalterenCore.initialize(context, config);
        JalterenCore.setLocationSource(new IGeolocationSource() {
            @Override
            public void activate(IOnGeolocationChangeListener listener) {
                // Every activation reports this single fix synchronously, and deactivate has
                // nothing to undo.
                Location location = new Location("test");
                location.setLatitude(47.6062);
                location.setLongitude(-122.3321);
                location.setTime(System.currentTimeMillis());
                location.setAccuracy(5);
                location.setBearing(90);
                location.setSpeed(10);
                listener.onGeolocationChange(location);
            }

            @Override
            public void deactivate() {
            }
        });
        waitFor(JalterenCore::isReady);
        return sdk;
    }

    public TrafficBackendStub backEnd() {
        return this.backEnd;
    }

    public void stop() {
        JalterenCore.reset();
        this.backEnd.stop();
    }

    /**
     * Runs the main looper, where the SDK delivers its callbacks, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 20 s deadline runs on the wall clock. Each pass runs the due main-looper tasks, then
        // sleeps 20 ms so work on other threads can go on.
        long end = System.currentTimeMillis() + 20000;

        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // The condition is checked once more, so one met on the last pass still passes. A timeout
        // fails with this message.
        assertTrue("the callback did not come", condition.getAsBoolean());
    }
}
