/*
 * Runs the client end to end under Robolectric. setUp fixes the clock through TimeVariant and adds
 * the Play services meta-data. The first test starts the SDK against TrafficBackendStub, feeds
 * activity results through ActivityRecognitionIntentService and fixes through the client's
 * registered receivers, then checks the uploads and the profile file. The helpers activity and fix
 * each idle the main looper after delivering, so the client's callbacks have run before the next
 * step, and SdkBackEnd.waitFor covers work on other threads. The second test drives
 * PlayServicesActivityRecognitionProvider directly and steps Robolectric's clock by the configured
 * still delay.
 */
package com.jalteren.sdk.autotelligent;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.activityrecognition.ActivityRecognitionIntentService;
import com.jalteren.sdk.autotelligent.debug.DebugEventProvider;
import com.jalteren.sdk.autotelligent.debug.ProfileChangeDebugEvent;
import com.jalteren.sdk.autotelligent.profile.IProfileProvider;
import com.jalteren.sdk.autotelligent.profile.Profile;
import com.jalteren.sdk.autotelligent.profile.ProfilePersisterFactory;
import com.jalteren.sdk.autotelligent.utils.FileSystem;
import com.jalteren.sdk.autotelligent.utils.ITimeVariant;
import com.jalteren.sdk.autotelligent.utils.TimeVariant;
import com.jalteren.sdk.stubs.TrafficBackendStub;
import com.jalteren.sdk.utils.RouteCodec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static com.jalteren.sdk.autotelligent.ActivityRecognitionProvider.ACTIVITY_DRIVING;
import static com.jalteren.sdk.autotelligent.ActivityRecognitionProvider.ACTIVITY_NOT_MOVING;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The client as an app runs it: initialized and connected, Play services'
 * activities and fixes reaching it, drives recorded, uploaded to the trip library (a failed upload
 * kept and sent after the next one) and put into the profile, the profile read back from its file.
 * Then the still-delay before not-moving.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoTelligentClientTest {
    /**
     * Both delegate methods return this one instant, so the time bucket and weekday the profile
     * sees are the same on every run.
     */
    private static final Date NOW = new Date(1767600000000L);

    private Context context;
    private SdkBackEnd sdk;

    @Before
    public void setUp() {
        this.context = RuntimeEnvironment.getApplication();
        // What an app's merged manifest carries from Play services; without it the client throws.
        Bundle metaData = new Bundle();
        metaData.putInt("com.google.android.gms.version", 12451000);
        // The meta-data is written straight into Robolectric's package info for this app's
        // package, so the client reads it as if it came from the manifest.
        shadowOf(this.context.getPackageManager()).getInternalMutablePackageInfo(this.context.getPackageName()).applicationInfo.metaData = metaData;
        // The profile's metrics and the predictions read one fixed time.
        TimeVariant.setDelegate(new ITimeVariant() {
            @Override
            public long getCurrentTimeMillis() {
                return NOW.getTime();
            }

            @Override
            public Date getCurrentDate() {
                return NOW;
            }
        });
    }

    @After
    public void tearDown() {
        // Only the first test sets sdk, so the second has nothing to stop.
        if (this.sdk != null) {
            this.sdk.stop();
        }
        TimeVariant.setDelegate(null);
    }

    @Test
    public void drivesAreUploadedAndBuildTheProfile() throws Exception {
        this.sdk = SdkBackEnd.start(this.context);
        AutoTelligentClient client = AutoTelligentClient.initialize(this.context);
        // No callbacks are passed; the test waits on the profile load and on the events below
        // instead.
        client.connect(null);
        // Loaded before the drive, the profile takes the route from the first location on.
        assertTrue(profile(client::getProfile).getRoutes().isEmpty());
        // The profile file is read back only after two CHANGE_SAVED events have arrived.
        final CountDownLatch saved = new CountDownLatch(2);
        DebugEventProvider.IDebugEventListener onSaved = event -> {
            if (event instanceof ProfileChangeDebugEvent && ((ProfileChangeDebugEvent) event).getChangeType() == ProfileChangeDebugEvent.CHANGE_SAVED) {
                saved.countDown();
            }
        };
        DebugEventProvider.getInstance().addListener(onSaved);
        final CountDownLatch signedInAgain = new CountDownLatch(1);
        // The ready listener counts down when the SDK reports ready again after the expired
        // tokens. The second drive starts only after that.
        JalterenCore.addOnJalterenReadyListener(signedInAgain::countDown);

        // The back end has forgotten the token: the first drive's upload fails and is kept.
        this.sdk.backEnd().expireTokens();
        // 47.5900 to 47.5918 is 0.0018°, about 200 m, so both fixes are kept. This gives the
        // two-point trip that is uploaded second.
        drive(47.5900, 47.5918);
        SdkBackEnd.waitFor(() -> signedInAgain.getCount() == 0);
        // The next drive is uploaded, and the kept one after it. It starts slowly: fixes 67 m
        // apart, below the 100 m minimum, still give a point every 133 m.
        drive(47.6000, 47.6006, 47.6012, 47.6036);
        SdkBackEnd.waitFor(() -> this.sdk.backEnd().getPosts("UploadTrips").size() == 2);
        // Upload order is this drive's three points first, then the earlier, kept two-point trip.
        assertEquals(Arrays.asList(3, 2), Arrays.asList(uploadedTrips().get(0).size(), uploadedTrips().get(1).size()));

        assertTrue(saved.await(5, TimeUnit.SECONDS));
        DebugEventProvider.getInstance().removeListener(onSaved);
        // After a restart the profile file is read back.
        Profile restarted = profile(new ProfilePersisterFactory().getDefault()::load);
        assertEquals(2, restarted.getRoutes().size());
        // The profile keeps driving order: index 0 is the two-point drive and index 1 the
        // three-point one.
        assertEquals(3, restarted.getRoutes().get(1).getPoints().size());
        // The drives end at 47.5918 and 47.6036, about 1312 m apart, so each gets its own
        // terminal. The second terminal sits at that last fix.
        assertEquals(2, restarted.getTerminals().size());
        assertEquals(47.6036, restarted.getTerminals().get(1).getLocation().getLatitude(), 1e-9);
        // A save that stopped in its write left the profile file empty beside the backup.
        File file = new FileSystem(this.context).getFile("autotelligent_profile.atp", false, true);
        // Renaming frees the name, so createNewFile returns true and leaves an empty file. The
        // load that follows must still give two routes, which only the .bak copy can supply.
        assertTrue(file.renameTo(new File(file.getParentFile(), "autotelligent_profile.bak")) && file.createNewFile());
        assertEquals(2, profile(new ProfilePersisterFactory().getDefault()::load).getRoutes().size());

        final CountDownLatch disconnected = new CountDownLatch(1);
        client.disconnect(new AutoTelligentClient.Callbacks() {
            @Override
            public void onAutoTelligentClientConnected() {}

            @Override
            public void onAutoTelligentClientDisconnected() {
                disconnected.countDown();
            }
        });
        // disconnect reports completion through onAutoTelligentClientDisconnected only. The
        // connected callback is not expected here.
        assertTrue(disconnected.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void notMovingComesOnlyAfterTheStillDelay() {
        // initialize comes first because stillDelay reads the timeout from
        // AutoTelligentClient.getConfig().
        AutoTelligentClient.initialize(this.context);
        List<Integer> reported = new ArrayList<>();
        PlayServicesActivityRecognitionProvider provider = new PlayServicesActivityRecognitionProvider();
        provider.subscribe(reported::add);

        // Driving counts at any confidence; a still below the confidence threshold does not.
        activity(DetectedActivity.IN_VEHICLE, 30);
        activity(DetectedActivity.STILL, 40);
        // This still at 90 starts the delay. One millisecond short of it nothing is reported; at
        // exactly the delay, NOT_MOVING follows.
        activity(DetectedActivity.STILL, 90);
        idleFor(stillDelay().minusMillis(1));
        assertEquals(Arrays.asList(ACTIVITY_DRIVING), reported);
        idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList(ACTIVITY_DRIVING, ACTIVITY_NOT_MOVING), reported);

        // Driving again within the delay cancels the pending not-moving.
        activity(DetectedActivity.IN_VEHICLE, 90);
        activity(DetectedActivity.STILL, 90);
        // Each in-vehicle result is reported even with no not-moving between them, so two more
        // DRIVING entries appear. The still in between never fires.
        activity(DetectedActivity.IN_VEHICLE, 90);
        idleFor(stillDelay());
        assertEquals(Arrays.asList(ACTIVITY_DRIVING, ACTIVITY_NOT_MOVING, ACTIVITY_DRIVING, ACTIVITY_DRIVING), reported);

        // Unsubscribing drops a pending not-moving as well.
        activity(DetectedActivity.STILL, 90);
        // The still just published is pending, and after unsubscribe it never reaches the list,
        // which keeps its four entries.
        provider.unsubscribe();
        idleFor(stillDelay());
        assertEquals(4, reported.size());
    }

    /**
     * The trips the back end received, decoded, oldest first.
     */
    private List<List<Location>> uploadedTrips() {
        List<List<Location>> trips = new ArrayList<>();
        // Each post body is a JSON object whose data array carries the encoded trip as its first
        // string. RouteCodec turns that string back into locations.
        for (TrafficBackendStub.Post post : this.sdk.backEnd().getPosts("UploadTrips")) {
            JsonArray data = JsonParser.parseString(post.body()).getAsJsonObject().getAsJsonArray("data");
            trips.add(new RouteCodec().decode(data.get(0).getAsString()));
        }
        return trips;
    }

    private static Duration stillDelay() {
        // The config value is used as milliseconds.
        return Duration.ofMillis(AutoTelligentClient.getConfig().getActivityRecognitionStillDelayTimeout());
    }

    private static void idleFor(Duration duration) {
        // Runs the main-looper tasks that fall due within the duration, moving Robolectric's clock
        // forward instead of sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * A drive as Play services reports it: in a vehicle, the fixes, then still for the delay.
     */
    private void drive(double... latitudes) {
        // Confidence 90 on both ends keeps each report above the threshold that the second test
        // shows.
        activity(DetectedActivity.IN_VEHICLE, 90);
        for (double latitude : latitudes) {
            fix(latitude);
        }
        activity(DetectedActivity.STILL, 90);
        // Waiting the full delay lets the not-moving fire, which ends the drive.
        idleFor(stillDelay());
    }

    /**
     * Play services' activity recognition: an intent carrying its result, for the SDK's service.
     */
    private void activity(int type, int confidence) {
        ActivityRecognitionResult result = new ActivityRecognitionResult(new DetectedActivity(type, confidence),
                System.currentTimeMillis(), SystemClock.elapsedRealtime());
        Intent intent = new Intent(this.context, ActivityRecognitionIntentService.class);
        // The result travels serialized under this extra key. The service runs synchronously
        // through handleIntent, and the main looper is then idled so the callbacks posted there
        // run.
        intent.putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", SafeParcelableSerializer.serializeToBytes(result));
        Robolectric.buildIntentService(ActivityRecognitionIntentService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Play services' fused provider: a broadcast carrying the fix, on the action of the client's
     * location source.
     */
    private void fix(double latitude) {
        // The action is read back from each registered filter and matched by prefix, so the test
        // needs no knowledge of the rest of it.
        for (ShadowApplication.Wrapper receiver : shadowOf((Application) this.context).getRegisteredReceivers()) {
            String action = receiver.getIntentFilter().getAction(0);
            if (action.startsWith(AutoTelligentClient.TAG + ".LOCATION_CHANGED_ACTION.")) {
                this.context.sendBroadcast(new Intent(action).putExtra(FusedLocationProviderApi.KEY_LOCATION_CHANGED, location(latitude)));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Location location(double latitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        // Longitude is fixed, so the distances between fixes come from latitude alone.
        location.setLongitude(-122.3);
        return location;
    }

    /**
     * Turns the callback-style load into a blocking call. The one-element array carries the
     * profile out of the lambda, and the error argument is not checked.
     */
    private static Profile profile(Consumer<IProfileProvider.ProfileLoadedListener> source) throws InterruptedException {
        final Profile[] result = new Profile[1];
        final CountDownLatch loaded = new CountDownLatch(1);
        source.accept((error, profile) -> {
            result[0] = profile;
            loaded.countDown();
        });
        // Fails the test when the listener is not called within 5 s.
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        return result[0];
    }
}
