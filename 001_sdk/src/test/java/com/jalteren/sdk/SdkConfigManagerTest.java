/*
 * Tests SdkConfigManager's life cycle: it starts expired, a section getter starts a fetch from the
 * TrafficBackendStub, and waitFor polls configExpired until the fetched sections arrive. The test
 * clock is moved through the TimeVariant delegate, which the SDK reads in place of the system
 * time, and tearDown clears it so later tests see the real clock. It manages its own back end
 * instead of extending SdkTest, since one test starts it on a folder of its own.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.model.SdkConfig;
import com.jalteren.sdk.stubs.TrafficBackendStub;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.ITimeVariant;
import com.jalteren.sdk.utils.TimeVariant;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import static com.jalteren.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

/**
 * The SDK configuration fetched from the back end, stored, served section by section and fetched again.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkConfigManagerTest {
    private static final long FOUR_HOURS_MS = 4 * 3600 * 1000L;

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private TrafficBackendStub backEnd;

    @After
    public void tearDown() {
        TimeVariant.setDelegate(null);
        JalterenCore.reset();
        this.backEnd.stop();
    }

    @Test
    public void fetchesTheConfigurationAndFetchesItAgainWhenExpired() throws Exception {
        this.backEnd = startBackEnd();
        initialize(this.backEnd, DOWNTOWN);
        SdkConfigManager manager = JalterenCore.getSdkConfigManager();
        assertTrue(manager.configExpired());
        // Asking for a section while expired starts the fetch; the value returned now is not
        // checked.
        manager.getNetworkingConfig();
        waitFor(() -> !manager.configExpired());

        assertEquals(20000, manager.getNetworkingConfig().getDefaultRequestTimeoutMs());
        assertEquals(1, manager.getRoutesConfig().getMaxAlternatives());
        assertEquals(300000, manager.getRoutesConfig().getRefreshTravelTimesIntervalMs());
        assertEquals(120000, manager.getIncidentsConfig().getRefreshListIntervalMs());

        // Four hours later it has expired, and the next section asked for fetches it again.
        final long later = System.currentTimeMillis() + FOUR_HOURS_MS;
        // The delegate moves only the SDK's clock, not Robolectric's; four hours on, the
        // configuration counts as expired.
        TimeVariant.setDelegate(new ITimeVariant() {
            public long getCurrentTimeMillis() {
                return later;
            }

            public Date getCurrentDate() {
                return new Date(later);
            }
        });
        assertTrue(manager.configExpired());
        // Any section getter, here PHS, starts the new fetch.
        manager.getPhsConfig();
        waitFor(() -> !manager.configExpired());
    }

    @Test
    public void fetchesTheConfigurationAfterARequestThatFailedWhileTheSdkWasReset() throws Exception {
        this.backEnd = startBackEnd();
        initialize(this.backEnd, DOWNTOWN);
        // The getter below runs with the SDK reset; after initializing again, a further getter
        // must still bring a fetch to completion.
        JalterenCore.reset();
        SdkConfigManager manager = JalterenCore.getSdkConfigManager();
        manager.getNetworkingConfig();

        initialize(this.backEnd, DOWNTOWN);
        manager.getNetworkingConfig();
        waitFor(() -> !manager.configExpired());
        assertEquals(20000, manager.getNetworkingConfig().getDefaultRequestTimeoutMs());
    }

    @Test
    public void replacesInvalidSectionsByTheDefaultsAndStoresTheValidOnes() throws Exception {
        // Only sdkconfig.json is served from this folder: Parking is valid, Routes has a zero
        // refresh interval and GasStations a minimum zoom above its maximum.
        File dir = this.data.newFolder();
        Files.writeString(new File(dir, "sdkconfig.json").toPath(), "{\"Parking\": {\"RecommendedRefreshIntervalCollection\": 30, "
                + "\"RecommendedRefreshIntervalDetails\": 90}, \"Routes\": {\"MaxAlternates\": 1, \"RefreshTravelTimes\": 0}, "
                + "\"GasStations\": {\"RefreshList\": 60, \"RefreshData\": 60, \"DisplayMinZoom\": 16, \"DisplayMaxZoom\": 12}}");
        this.backEnd = TrafficBackendStub.start(0, dir);
        initialize(this.backEnd, DOWNTOWN);
        SdkConfigManager manager = JalterenCore.getSdkConfigManager();
        manager.getParkingConfig();
        waitFor(() -> !manager.configExpired());

        // Values are given in seconds: 30 becomes 30000 ms.
        assertEquals(30000, manager.getParkingConfig().getRefreshListMs());
        // Routes, with a refresh of 0, is served from the defaults.
        assertEquals(SdkConfig.RoutesConfig.getDefaultConfig().getMaxAlternatives(), manager.getRoutesConfig().getMaxAlternatives());
        assertEquals(SdkConfig.GasStationsConfig.getDefaultConfig().getDisplayMinZoomLevel(),
                manager.getGasStationsConfig().getDisplayMinZoomLevel());
        // Sections missing from the answer are served from the defaults too.
        assertEquals(SdkConfig.NetworkingConfig.getDefaultConfig().getDefaultRequestTimeoutMs(),
                manager.getNetworkingConfig().getDefaultRequestTimeoutMs());

        // What a manager made at the next start reads from the preferences.
        SdkConfigManager restored = new SdkConfigManager(new RequestFactory());
        // A manager built on a new RequestFactory reads the stored configuration: not expired,
        // Parking's 90 as 90000 ms, Routes still the default.
        assertFalse(restored.configExpired());
        assertEquals(90000, restored.getParkingConfig().getRefreshDataMs());
        assertEquals(SdkConfig.RoutesConfig.getDefaultConfig().getMaxAlternatives(), restored.getRoutesConfig().getMaxAlternatives());
    }
}
