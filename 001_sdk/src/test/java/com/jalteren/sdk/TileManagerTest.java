/*
 * Checks the traffic tile URLs that TileManager builds and the zoom range in which it shows tiles,
 * against a stub back end started from a configuration file in a temporary folder. newBackEnd
 * writes that file and starts the stub, and setUp initializes the SDK at DOWNTOWN and takes the
 * manager. The URL test must wait for the SDK to be ready, because no URL is built before there is
 * a token. The display test must wait for a fresh configuration before its range holds. Option
 * setters and URL methods refuse out-of-range input with TileManagerException codes, which
 * assertErrorCode checks.
 */
package com.jalteren.sdk;

import android.net.Uri;

import com.jalteren.sdk.TileManager.TileManagerException;
import com.jalteren.sdk.TileManager.TileOptions;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.stubs.TrafficBackendStub;
import com.jalteren.sdk.transport.RequestExecutor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.jalteren.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

/**
 * Traffic tile URLs and when to show the tiles, through the TileManager.
 */
@RunWith(RobolectricTestRunner.class)
public class TileManagerTest extends SdkTest {
    /**
     * Holds the configuration file the stub serves; JUnit makes a new folder for each test, so
     * each test gets its own copy.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private TileManager tiles;

    /**
     * The file is written before the stub starts from the folder so that the stub finds it; its
     * display bounds are the ones the zoom-range test asserts.
     */
    @Override
    TrafficBackendStub newBackEnd() throws Exception {
        // The back end's configuration shows traffic tiles from zoom 10 to 12 only.
        Files.write(new File(this.data.getRoot(), "sdkconfig.json").toPath(), ("{\"TrafficTiles\": {\"CacheExpiryIntervalInSeconds\": 90,"
                + " \"Refresh\": 90, \"DisplayMinZoom\": 10, \"DisplayMaxZoom\": 12}}").getBytes(StandardCharsets.UTF_8));
        return TrafficBackendStub.start(0, this.data.getRoot());
    }

    @Before
    public void setUp() {
        initialize(this.backEnd, DOWNTOWN);
        this.tiles = JalterenCore.getTileManager();
    }

    @Test
    public void buildsTileUrlsWithTheTokenOnTheTileServer() throws Exception {
        // No token yet: no URL, and the sign-in is under way.
        assertNull(this.tiles.getTileUrl("0231", new TileOptions()));
        // Only once the SDK is ready does the authenticator hold the token that the URLs below are
        // compared with.
        waitFor(JalterenCore::isReady);
        String token = RequestExecutor.getInstance().getAuthenticator().getAuthToken();

        // Worked quadkey: at zoom 3, x 5 is binary 101 and y 2 is 010; each digit is the x bit
        // plus twice the y bit, from the top bit down, giving 1, 2, 1 and so "121".
        Uri xy = Uri.parse(this.tiles.getTileUrl(5, 2, 3));
        // With the query stripped, what is left is the tile server address: the gateway base URL
        // with its /gateway path swapped for /services/TTS.
        assertEquals(this.backEnd.getBaseUrl().replace("/gateway", "/services/TTS"), xy.buildUpon().clearQuery().toString());
        assertEquals(token, xy.getQueryParameter("token"));
        assertEquals("Mobile.Tile", xy.getQueryParameter("action"));
        assertEquals("121", xy.getQueryParameter("quadkey"));
        assertEquals("T", xy.getQueryParameter("layers"));
        // Default options give opacity 80, pen width 9 at zoom 3, a 256-pixel PNG of the traffic
        // layer alone, and no road classes or coverage.
        assertEquals("80", xy.getQueryParameter("opacity"));
        assertEquals("9", xy.getQueryParameter("penwidth"));
        assertEquals("256", xy.getQueryParameter("width"));
        assertEquals("PNG", xy.getQueryParameter("format"));
        assertNull(xy.getQueryParameter("frclevel"));
        assertNull(xy.getQueryParameter("coverage"));

        // Zoom 15 takes its pen width and road classes from the zoom level.
        Uri zoomed = Uri.parse(this.tiles.getTileUrl(5000, 11000, 15));
        assertEquals("12", zoomed.getQueryParameter("penwidth"));
        assertEquals("1,2,3,4,5", zoomed.getQueryParameter("frclevel"));

        // Layer and road-class constants are combined with |: map plus traffic gives layers M,T,
        // and levels 1 and 3 give frclevel 1,3.
        TileOptions options = new TileOptions().setLayers(TileManager.TILE_LAYER_MAP | TileManager.TILE_LAYER_TRAFFIC)
                .setWidth(512).setHeight(128).setOpacity(50).setPenWidth(4).setFormat(TileManager.TILE_FORMAT_GIF)
                .setFrcLevel(TileManager.TILE_FRC_LEVEL_1 | TileManager.TILE_FRC_LEVEL_3)
                .setCoverage(TileManager.TILE_COVERAGE_HISTORICAL).setSpeedBucketId(3).setStartTime(1893456000000L);
        // Corners go out as latitude|longitude pairs, and every option set above replaces its
        // default.
        Uri corners = Uri.parse(this.tiles.getTileUrl(new GeoPoint(47.6, -122.4), new GeoPoint(47.7, -122.3), options));
        assertEquals("47.6|-122.4", corners.getQueryParameter("corner1"));
        assertEquals("47.7|-122.3", corners.getQueryParameter("corner2"));
        assertEquals("M,T", corners.getQueryParameter("layers"));
        assertEquals("50", corners.getQueryParameter("opacity"));
        assertEquals("4", corners.getQueryParameter("penwidth"));
        assertEquals("512", corners.getQueryParameter("width"));
        assertEquals("128", corners.getQueryParameter("height"));
        assertEquals("GIF", corners.getQueryParameter("format"));
        assertEquals("1,3", corners.getQueryParameter("frclevel"));
        assertEquals("48", corners.getQueryParameter("coverage"));
        assertEquals("3", corners.getQueryParameter("speedbucketid"));
        // The millisecond start time is sent as a UTC ISO-8601 timestamp.
        assertEquals("2030-01-01T00:00:00Z", corners.getQueryParameter("starttime"));

        // The copy constructor carries the options over, coverage included, while center, zoom,
        // north and east are sent as given.
        Uri center = Uri.parse(this.tiles.getTileUrl(DOWNTOWN, 12, 3, 4, new TileOptions(options)));
        assertEquals("47.6062|-122.3321", center.getQueryParameter("center"));
        assertEquals("12", center.getQueryParameter("zoom"));
        assertEquals("3", center.getQueryParameter("north"));
        assertEquals("4", center.getQueryParameter("east"));
        assertEquals("48", center.getQueryParameter("coverage"));

        // A quadkey given directly is passed through unchanged.
        assertEquals("0231", Uri.parse(this.tiles.getTileUrl("0231", new TileOptions())).getQueryParameter("quadkey"));
    }

    @Test
    public void showsTrafficTilesAtTheZoomLevelsOfTheConfiguration() throws Exception {
        // Its answer is not checked, because the configuration may not have loaded yet; the range
        // holds only after the wait below.
        this.tiles.showTrafficTiles(11);
        waitFor(() -> !SdkConfigManager.getInstance().configExpired());
        // Both bounds are inclusive: 10 and 12 show tiles, while 9 and 13 do not.
        assertFalse(this.tiles.showTrafficTiles(9));
        assertTrue(this.tiles.showTrafficTiles(10));
        assertTrue(this.tiles.showTrafficTiles(12));
        assertFalse(this.tiles.showTrafficTiles(13));
    }

    @Test
    public void refusesOutOfRangeTilesAndOptions() {
        // Zoom 23 and zoom -1 both fall outside the accepted range, for tile URLs and for center
        // URLs alike.
        assertErrorCode(TileManagerException.INVALID_TILE_ZOOM, () -> this.tiles.getTileUrl(0, 0, 23));
        assertErrorCode(TileManagerException.INVALID_TILE_ZOOM, () -> this.tiles.getTileUrl(DOWNTOWN, -1, 1, 1, new TileOptions()));
        // At zoom 3 there are 2^3 = 8 tiles per axis, so x runs from 0 to 7 and 8 is one past the
        // end; y may not be negative.
        assertErrorCode(TileManagerException.INVALID_TILE_X, () -> this.tiles.getTileUrl(8, 0, 3));
        assertErrorCode(TileManagerException.INVALID_TILE_Y, () -> this.tiles.getTileUrl(0, -1, 3));
        // An empty quadkey, a null first corner, longitude 200 and latitude -91 are each refused
        // with a code that names the bad argument.
        assertErrorCode(TileManagerException.INVALID_QUADKEY_EMPTY, () -> this.tiles.getTileUrl("", new TileOptions()));
        assertErrorCode(TileManagerException.INVALID_TILE_CORNER1, () -> this.tiles.getTileUrl(null, DOWNTOWN, new TileOptions()));
        assertErrorCode(TileManagerException.INVALID_TILE_CORNER2,
                () -> this.tiles.getTileUrl(DOWNTOWN, new GeoPoint(0, 200), new TileOptions()));
        assertErrorCode(TileManagerException.INVALID_TILE_CENTER,
                () -> this.tiles.getTileUrl(new GeoPoint(-91, 0), 5, 1, 1, new TileOptions()));

        // Setters validate at once, so a bad value throws at the setter itself.
        TileOptions options = new TileOptions();
        // Opacity 101 is one above the top and pen width 0 is below the bottom; negative width,
        // height and start time are refused too.
        assertErrorCode(TileManagerException.INVALID_OPACITY, () -> options.setOpacity(101));
        assertErrorCode(TileManagerException.INVALID_PEN_WIDTH, () -> options.setPenWidth(0));
        assertErrorCode(TileManagerException.INVALID_TILE_FORMAT, () -> options.setFormat(2));
        assertErrorCode(TileManagerException.INVALID_COVERAGE, () -> options.setCoverage(5));
        assertErrorCode(TileManagerException.INVALID_FRC_LEVEL, () -> options.setFrcLevel(256));
        assertErrorCode(TileManagerException.INVALID_TILE_WIDTH, () -> options.setWidth(-1));
        assertErrorCode(TileManagerException.INVALID_TILE_HEIGHT, () -> options.setHeight(-1));
        assertErrorCode(TileManagerException.INVALID_START_TIME, () -> options.setStartTime(-1));
    }
}
