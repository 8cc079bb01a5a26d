/*
 * Exercises CompositeTileManager against the stub back end: getMetadata for a route between two
 * points and for a viewport, getUrl for a returned image key, and the validation of options. setUp
 * initializes the SDK for every test and keeps the manager, and the metadata helper turns the
 * listener-based call into a blocking result through Reply. Incident ids are sorted before
 * comparison, so the tests don't depend on the order in which the server lists them.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.CompositeTileManager.CompositeTileManagerException;
import com.jalteren.sdk.CompositeTileManager.CompositeTileMetadataOptions;
import com.jalteren.sdk.CompositeTileManager.CompositeTileOptions;
import com.jalteren.sdk.CompositeTileManager.ICompositeTileMetadataListener;
import com.jalteren.sdk.CompositeTileManager.MapLocale;
import com.jalteren.sdk.model.BoundingBox;
import com.jalteren.sdk.model.CompositeTileMetadata;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.transport.RequestExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.jalteren.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

/**
 * Composite tile metadata and image URLs through the CompositeTileManager.
 */
@RunWith(RobolectricTestRunner.class)
public class CompositeTileManagerTest extends SdkTest {
    /**
     * Taken from JalterenCore after initialize in setUp, and shared by the methods of one test.
     */
    private CompositeTileManager composite;

    @Before
    public void setUp() throws Exception {
        initialize(this.backEnd, DOWNTOWN);
        this.composite = JalterenCore.getCompositeTileManager();
    }

    @Test
    public void getsTheTripAndItsImagesAndTheImageUrl() throws Exception {
        // Style, size and route all come back in the returned image key,
        // "night/512x300/route-101", which shows that the options reach the server.
        CompositeTileMetadata trip = metadata(new CompositeTileMetadataOptions(DOWNTOWN, BELLEVUE).setWidth(512)
                .setHeight(300).setMapStyle("night").setLocale(MapLocale.DE).setMaxAlternateRoutes(1));
        // Two routes: the first one plus the single alternate asked for with
        // setMaxAlternateRoutes(1).
        assertEquals(2, trip.getRoutes().size());
        CompositeTileMetadata.Route fastest = trip.getRoutes().get(0);
        assertEquals("101", fastest.getId());
        assertEquals("I-90 E", fastest.getSummary());
        assertEquals(16, fastest.getTravelTime());
        // The fastest route refers only to incident 1001, while the trip carries 1001 and 1002, so
        // a trip's incidents need not all lie on its first route.
        assertEquals(Arrays.asList(1001L), fastest.getIncidentRefIds());
        assertEquals(Arrays.asList(1001L, 1002L), ids(trip));
        CompositeTileMetadata.ImageInfo image = trip.getImages().get(0);
        assertEquals("night/512x300/route-101", image.getImageKey());
        assertEquals("101", image.getRouteId());
        assertEquals(512, image.getWidth());
        assertEquals(300, image.getHeight());

        // getUrl builds the address itself, with no request. The base URL has /gateway replaced by
        // the GetImage service path, the current auth token is appended, and the image key is
        // URL-encoded, so "night/512x300/route-101" becomes "night%2F512x300%2Froute-101".
        String url = this.composite.getUrl(new CompositeTileOptions(image.getImageKey()));
        assertEquals(this.backEnd.getBaseUrl().replace("/gateway", "/services/CompositeTiles/GetImage")
                + "?authtoken=" + RequestExecutor.getInstance().getAuthenticator().getAuthToken()
                + "&imagekey=night%2F512x300%2Froute-101", url);
    }

    @Test
    public void getsTheIncidentsAndImageOfAViewport() throws Exception {
        // With a centre and a bounding box instead of an end point, the metadata carries no
        // routes, only the incidents of the box and one image.
        CompositeTileMetadata area = metadata(new CompositeTileMetadataOptions(new GeoPoint(47.62, -122.31),
                new BoundingBox(new GeoPoint(47.60, -122.36), new GeoPoint(47.66, -122.27))));
        assertNull(area.getRoutes());
        assertEquals(Arrays.asList(1002L, 1003L, 1004L, 1006L), ids(area));
        // The key holds the style, the 256x256 size used when none is set, and the box corners as
        // lat|lon pairs; 47.60 shows as 47.6 because the double is printed without trailing zeros.
        assertEquals("day/256x256/47.6|-122.36,47.66|-122.27", area.getImages().get(0).getImageKey());

        // No route between the points: the server's status reaches the listener.
        Reply<CompositeTileMetadata> reply = new Reply<>();
        // No route is found between these points, so the listener's failure path gets the id the
        // stub sends for that case.
        this.composite.getMetadata(new CompositeTileMetadataOptions(DOWNTOWN, new GeoPoint(40, -100)),
                reply.listener(ICompositeTileMetadataListener.class));
        assertEquals(121, reply.awaitError().getErrorId());
    }

    @Test
    public void refusesMissingAndOutOfRangeOptions() {
        ICompositeTileMetadataListener listener = new Reply<CompositeTileMetadata>().listener(ICompositeTileMetadataListener.class);
        CompositeTileMetadataOptions options = new CompositeTileMetadataOptions(DOWNTOWN, BELLEVUE);
        // Null options are checked before the listener; getUrl takes no listener and checks its
        // options as well.
        assertErrorCode(JalterenException.OPTIONS_REQUIRED, () -> this.composite.getMetadata(null, listener));
        assertErrorCode(JalterenException.CALLBACK_REQUIRED, () -> this.composite.getMetadata(options, null));
        assertErrorCode(JalterenException.OPTIONS_REQUIRED, () -> this.composite.getUrl(null));
        assertErrorCode(CompositeTileManagerException.INVALID_IMAGE_KEY, () -> new CompositeTileOptions(""));
        // Points, sizes and other values are checked in the constructor and the setters, so a bad
        // value throws at once, before any request is made.
        assertErrorCode(CompositeTileManagerException.INVALID_START, () -> new CompositeTileMetadataOptions(null, BELLEVUE));
        // A longitude of -181 is out of range, and so is the corner latitude of 95 in the bounding
        // box below.
        assertErrorCode(CompositeTileManagerException.INVALID_END, () -> options.setEnd(new GeoPoint(0, -181)));
        assertErrorCode(CompositeTileManagerException.INVALID_BOUNDING_BOX,
                () -> options.setBoundingBox(new BoundingBox(DOWNTOWN, new GeoPoint(95, 0))));
        // Width 63, height 1025 and quality 101 are refused, while the 512 and 300 used above
        // pass.
        assertErrorCode(CompositeTileManagerException.INVALID_WIDTH, () -> options.setWidth(63));
        assertErrorCode(CompositeTileManagerException.INVALID_HEIGHT, () -> options.setHeight(1025));
        assertErrorCode(CompositeTileManagerException.INVALID_QUALITY, () -> options.setQuality(101));
        // "dusk" is refused while "night" passes; a null locale is refused, and so are 2 alternate
        // routes where 1 was accepted above.
        assertErrorCode(CompositeTileManagerException.INVALID_MAP_STYLE, () -> options.setMapStyle("dusk"));
        assertErrorCode(CompositeTileManagerException.INVALID_LOCALE, () -> options.setLocale(null));
        assertErrorCode(CompositeTileManagerException.INVALID_MAX_ALTERNATES, () -> options.setMaxAlternateRoutes(2));
    }

    /**
     * Blocks until the listener gets the metadata; a failure instead of a result would leave await
     * without its value.
     */
    private CompositeTileMetadata metadata(CompositeTileMetadataOptions options) throws InterruptedException {
        Reply<CompositeTileMetadata> reply = new Reply<>();
        this.composite.getMetadata(options, reply.listener(ICompositeTileMetadataListener.class));
        return reply.await();
    }

    private static List<Long> ids(CompositeTileMetadata metadata) {
        List<Long> ids = new ArrayList<>();
        for (CompositeTileMetadata.Incident incident : metadata.getIncidents()) {
            ids.add(incident.getId());
        }
        // A null comparator sorts by the natural order of Long, so the comparison ignores the
        // order in which incidents arrive.
        ids.sort(null);
        return ids;
    }
}
