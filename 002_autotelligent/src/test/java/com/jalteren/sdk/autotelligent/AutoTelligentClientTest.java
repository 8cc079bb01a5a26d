package com.jalteren.sdk.autotelligent;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.DetectedActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.autotelligent.debug.DebugEventProvider;
import com.jalteren.sdk.autotelligent.debug.ProfileChangeDebugEvent;
import com.jalteren.sdk.autotelligent.predictions.PredictionsClient;
import com.jalteren.sdk.autotelligent.profile.IProfileProvider;
import com.jalteren.sdk.autotelligent.profile.Profile;
import com.jalteren.sdk.autotelligent.profile.ProfilePersisterFactory;
import com.jalteren.sdk.autotelligent.profile.ProfileProviderFactory;
import com.jalteren.sdk.autotelligent.profile.RecordedRoute;
import com.jalteren.sdk.autotelligent.profile.Terminal;
import com.jalteren.sdk.autotelligent.routes.RouteRecorderFactory;
import com.jalteren.sdk.autotelligent.routes.RouteUploadController;
import com.jalteren.sdk.autotelligent.utils.ITimeVariant;
import com.jalteren.sdk.autotelligent.utils.TimeVariant;
import com.jalteren.sdk.cache.CacheManagerBuilder;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.stubs.TrafficBackendStub;
import com.jalteren.sdk.utils.RouteCodec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static com.jalteren.sdk.autotelligent.ActivityRecognitionProvider.ACTIVITY_DRIVING;
import static com.jalteren.sdk.autotelligent.ActivityRecognitionProvider.ACTIVITY_NOT_MOVING;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 21 and 22 as an app runs them: the client connected, Play services' activity broadcasts and
 * locations reaching the controller, a drive recorded, uploaded to the trip library and put into the
 * profile, the profile read back from its file and the predictions drawn from it. Then a failed
 * upload kept and sent again, and the still-delay before not-moving.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoTelligentClientTest {
    private static final Date NOW = new Date(1767600000000L);

    private Context context;
    private ICacheManager cache;
    private SdkBackEnd sdk;

    @Before
    public void setUp() {
        this.context = RuntimeEnvironment.getApplication();
        // What an app's merged manifest carries from Play services; without it the client throws.
        Bundle metaData = new Bundle();
        metaData.putInt("com.google.android.gms.version", 12451000);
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
        this.cache = new CacheManagerBuilder().setExpirationPollTime(0).build();
    }

    @After
    public void tearDown() {
        if (this.sdk != null) {
            this.sdk.stop();
        }
        TimeVariant.setDelegate(null);
        this.cache.release();
    }

    @Test
    public void aDriveIsUploadedAndBuildsTheProfileAndPredictions() throws Exception {
        this.sdk = SdkBackEnd.start(this.context);
        AutoTelligentClient.initialize(this.context);
        // The client's own parts, with a hold on the controller (the location source's listener)
        // and on the upload cache.
        AutoTelligentController controller = new AutoTelligentController(new PlayServicesClientActivityProvider(),
                RouteRecorderFactory.getDefault(),
                new RouteUploadController(JalterenCore.getTripLibraryManager(), Executors.newSingleThreadExecutor(), this.cache));
        AutoTelligentClient client = new AutoTelligentClient(new ProfileProviderFactory(), new PredictionsClient(), controller);
        client.connect(null);
        // Loaded before the drive, the profile takes the route from the first location on.
        assertTrue(profile(client::getProfile).getRoutes().isEmpty());
        final CountDownLatch saved = new CountDownLatch(1);
        DebugEventProvider.IDebugEventListener onSaved = event -> {
            if (event instanceof ProfileChangeDebugEvent && ((ProfileChangeDebugEvent) event).getChangeType() == ProfileChangeDebugEvent.CHANGE_SAVED) {
                saved.countDown();
            }
        };
        DebugEventProvider.getInstance().addListener(onSaved);

        activity(DetectedActivity.IN_VEHICLE, 90);
        controller.onGeolocationChange(location(47.6000));
        controller.onGeolocationChange(location(47.6018));
        // 11 m on: both recorders leave it out
        controller.onGeolocationChange(location(47.6019));
        controller.onGeolocationChange(location(47.6036));
        activity(DetectedActivity.STILL, 90);
        idleFor(stillDelay());

        // The route goes to the trip library, encoded.
        SdkBackEnd.waitFor(() -> this.sdk.backEnd().getPosts("UploadTrips").size() == 1);
        assertEquals(3, uploadedTrips().get(0).size());
        assertEquals(0, this.cache.count());

        assertTrue(saved.await(5, TimeUnit.SECONDS));
        DebugEventProvider.getInstance().removeListener(onSaved);
        RecordedRoute route = profile(client::getProfile).getRoutes().get(0);
        // After a restart the profile file is read back.
        Profile restarted = profile(new ProfilePersisterFactory().getDefault()::load);
        assertEquals(1, restarted.getRoutes().size());
        assertEquals(3, restarted.getRoutes().get(0).getPoints().size());
        assertEquals(1, restarted.getTerminals().size());
        Terminal terminal = restarted.getTerminals().get(0);
        assertEquals(47.6036, terminal.getLocation().getLatitude(), 1e-9);
        assertEquals(1, terminal.getMetrics().get(0).getVisits());

        assertEquals(terminal.getId(), client.getPredictions().getPredictedTerminals().get(0).getId());
        assertEquals(List.of(route), client.getPredictions().getPredictedRoutes());

        final CountDownLatch disconnected = new CountDownLatch(1);
        client.disconnect(new AutoTelligentClient.Callbacks() {
            @Override
            public void onAutoTelligentClientConnected() {}

            @Override
            public void onAutoTelligentClientDisconnected() {
                disconnected.countDown();
            }
        });
        assertTrue(disconnected.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aFailedUploadWaitsInTheCacheUntilTheNextOneSucceeds() throws Exception {
        this.sdk = SdkBackEnd.start(this.context);
        RouteUploadController uploads = new RouteUploadController(JalterenCore.getTripLibraryManager(), Executors.newSingleThreadExecutor(), this.cache);

        // The back end has forgotten the token: the upload fails and the route is kept.
        this.sdk.backEnd().expireTokens();
        uploads.uploadLocations(Arrays.asList(location(47.60), location(47.61)));
        SdkBackEnd.waitFor(() -> this.cache.count() == 1);
        // The SDK signs in again; the next upload takes the kept route along.
        SdkBackEnd.waitFor(JalterenCore::isReady);
        uploads.uploadLocations(Arrays.asList(location(47.62), location(47.63), location(47.64)));
        SdkBackEnd.waitFor(() -> this.sdk.backEnd().getPosts("UploadTrips").size() == 2);

        assertEquals(Arrays.asList(3, 2), Arrays.asList(uploadedTrips().get(0).size(), uploadedTrips().get(1).size()));
        assertEquals(0, this.cache.count());
    }

    @Test
    public void notMovingComesOnlyAfterTheStillDelay() {
        AutoTelligentClient.initialize(this.context);
        List<Integer> reported = new ArrayList<>();
        PlayServicesActivityRecognitionProvider provider = new PlayServicesActivityRecognitionProvider();
        provider.subscribe(reported::add);

        // Driving counts at any confidence; a still below the confidence threshold does not.
        activity(DetectedActivity.IN_VEHICLE, 30);
        activity(DetectedActivity.STILL, 40);
        activity(DetectedActivity.STILL, 90);
        idleFor(stillDelay().minusMillis(1));
        assertEquals(Arrays.asList(ACTIVITY_DRIVING), reported);
        idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList(ACTIVITY_DRIVING, ACTIVITY_NOT_MOVING), reported);

        // Driving again within the delay cancels the pending not-moving.
        activity(DetectedActivity.IN_VEHICLE, 90);
        activity(DetectedActivity.STILL, 90);
        activity(DetectedActivity.IN_VEHICLE, 90);
        idleFor(stillDelay());
        assertEquals(Arrays.asList(ACTIVITY_DRIVING, ACTIVITY_NOT_MOVING, ACTIVITY_DRIVING, ACTIVITY_DRIVING), reported);

        // Unsubscribing drops a pending not-moving as well.
        activity(DetectedActivity.STILL, 90);
        provider.unsubscribe();
        idleFor(stillDelay());
        assertEquals(4, reported.size());
    }

    /**
     * The trips the back end received, decoded, oldest first.
     */
    private List<List<Location>> uploadedTrips() {
        List<List<Location>> trips = new ArrayList<>();
        for (TrafficBackendStub.Post post : this.sdk.backEnd().getPosts("UploadTrips")) {
            JsonArray data = JsonParser.parseString(post.body()).getAsJsonObject().getAsJsonArray("data");
            trips.add(new RouteCodec().decode(data.get(0).getAsString()));
        }
        return trips;
    }

    private static Duration stillDelay() {
        return Duration.ofMillis(AutoTelligentClient.getConfig().getActivityRecognitionStillDelayTimeout());
    }

    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private void activity(int type, int confidence) {
        Intent intent = new Intent("activity_recognition_broadcast_action");
        intent.putExtra("activity_recognition_broadcast_extra", new DetectedActivity(type, confidence));
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Location location(double latitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(-122.3);
        return location;
    }

    private static Profile profile(Consumer<IProfileProvider.ProfileLoadedListener> source) throws InterruptedException {
        final Profile[] result = new Profile[1];
        final CountDownLatch loaded = new CountDownLatch(1);
        source.accept((error, profile) -> {
            result[0] = profile;
            loaded.countDown();
        });
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        return result[0];
    }
}
