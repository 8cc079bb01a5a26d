/*
 * Builds DebugEventProvider directly on a DebugSessionRecorder for the test's context and
 * publishes events before and after endRecording. DebugSessionReader then reads the session file
 * back. Only recordable events published between beginRecording and endRecording come back, in
 * publish order.
 */
package com.jalteren.sdk.autotelligent.debug;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.DetectedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.*;

/**
 * Events published while a session records are written to its file and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugSessionTest {

    @Test
    public void recordedEventsAreReadBackFromTheSessionFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The provider as getInstance builds it, on this test's context.
        DebugEventProvider provider = new DebugEventProvider(new DebugSessionRecorder(context));
        Location location = new Location("gps");
        location.setLatitude(47.6);
        location.setLongitude(-122.3);
        location.setSpeed(12.5f);

        provider.beginRecording();
        // The File is taken once recording has begun, and that same File is read after recording
        // has ended.
        File file = provider.getRecorder().getFile();
        provider.publish(new LocationChangeDebugEvent(location));
        // not a recordable event
        provider.publish(new RouteRecorderDebugEvent(RouteRecorderDebugEvent.RECORDER_STARTED));
        provider.publish(new ActivityRecognitionDebugEvent(new DetectedActivity(DetectedActivity.IN_VEHICLE, 80)));
        provider.endRecording();
        // This fix is published after endRecording and must not reach the file, which is why two
        // events come back and not three.
        provider.publish(new LocationChangeDebugEvent(location));

        List<DebugEvent> events = new DebugSessionReader(context).read(file);
        assertEquals(2, events.size());
        Location read = ((LocationChangeDebugEvent) events.get(0)).getLocation();
        // A delta of 0 means latitude, longitude and speed must come back exactly as published.
        assertEquals(47.6, read.getLatitude(), 0);
        assertEquals(-122.3, read.getLongitude(), 0);
        assertEquals(12.5f, read.getSpeed(), 0);
        DetectedActivity activity = ((ActivityRecognitionDebugEvent) events.get(1)).getDetectedActivity();
        assertEquals(DetectedActivity.IN_VEHICLE, activity.getType());
        assertEquals(80, activity.getConfidence());
    }
}
