/*
 * Tests GasStationManager against the stub back end: radius and box queries with product and field
 * filters, the lookup of one station by id, the zoom levels at which stations are shown, and the
 * area cap that every query must respect. Results come through Reply, which blocks until the
 * listener is called, and are reduced to sorted id lists, so the order of the server's list
 * doesn't matter. The zoom checks depend on the SDK configuration, so the test makes one call,
 * waits until the configuration is current, and only then asserts.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.GasStationManager.GasStationManagerException;
import com.jalteren.sdk.GasStationManager.GasStationsBoxOptions;
import com.jalteren.sdk.GasStationManager.GasStationsRadiusOptions;
import com.jalteren.sdk.GasStationManager.IGasStationResponseListener;
import com.jalteren.sdk.GasStationManager.ISingleGasStationResponseListener;
import com.jalteren.sdk.GasStationManager.SingleGasStationOptions;
import com.jalteren.sdk.model.GasStation;
import com.jalteren.sdk.model.GasStationCollection;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.SingleGasStationResult;
import com.jalteren.sdk.utils.UserPreferences.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.jalteren.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

/**
 * Gas stations in a radius, in a box and by id; where they show and how large an area may be asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class GasStationManagerTest extends SdkTest {
    /**
     * The two corners of the box queries. Declared in the class, this BELLEVUE takes precedence
     * over any constant of the same name reached through the static imports.
     */
    private static final GeoPoint SEATTLE = new GeoPoint(47.63, -122.36);
    private static final GeoPoint BELLEVUE = new GeoPoint(47.60, -122.19);

    @Test
    public void findsGasStationsInARadiusAndInABoxWithTheAskedFieldsAndProducts() throws Exception {
        initialize(this.backEnd, DOWNTOWN);

        Reply<GasStationCollection> reply = new Reply<>();
        // No unit is given here; the three-argument constructor used below takes one explicitly.
        JalterenCore.getGasStationManager().getGasStationsInRadius(new GasStationsRadiusOptions(DOWNTOWN, 2),
                reply.listener(IGasStationResponseListener.class));
        // Only 501 and 502 fall within the radius of 2, while the box between SEATTLE and BELLEVUE
        // finds 503 as well.
        assertEquals(Arrays.asList("501", "502"), ids(reply.await()));

        assertEquals(Arrays.asList("501", "502", "503"), inBox(new GasStationsBoxOptions(SEATTLE, BELLEVUE)));
        // Filtering by diesel drops 502 and keeps 501 and 503.
        assertEquals(Arrays.asList("501", "503"), inBox(new GasStationsBoxOptions(SEATTLE, BELLEVUE)
                .setProductTypes(GasStationsBoxOptions.PRODUCT_TYPE_DIESEL)));
        // With only location fields asked for, the first station's text shows its latitude but no
        // brand name.
        List<GasStation> located = stationsInBox(new GasStationsBoxOptions(SEATTLE, BELLEVUE)
                .setOutputFields(GasStationsBoxOptions.OUTPUT_FIELDS_LOCATION));
        assertTrue(located.get(0).toString(), located.get(0).toString().contains("47.6105"));
        assertFalse(located.get(0).toString(), located.get(0).toString().contains("Sound Fuel"));

        Reply<SingleGasStationResult> single = new Reply<>();
        // The station is looked up by its id alone, and the other GasStation arguments stay empty
        // or zero; asking for the brand field brings the brand into the result.
        JalterenCore.getGasStationManager().getGasStationInformation(new SingleGasStationOptions(new GasStation("502", null, 0, 0),
                        GasStationsBoxOptions.OUTPUT_FIELDS_BRAND, GasStationsBoxOptions.PRODUCT_TYPE_ALL),
                single.listener(ISingleGasStationResponseListener.class));
        GasStation station = single.await().getGasStation();
        assertEquals("502", station.getID());
        assertTrue(station.toString(), station.toString().contains("Lakeside Gas"));

        // The server's error status reaches the listener.
        Reply<SingleGasStationResult> unknown = new Reply<>();
        JalterenCore.getGasStationManager().getGasStationInformation(new SingleGasStationOptions(new GasStation("599", null, 0, 0)),
                unknown.listener(ISingleGasStationResponseListener.class));
        // The failure keeps the server's own status, type and id, and not a generic error.
        Error error = unknown.awaitError();
        assertEquals(Error.Type.SERVER_ERROR, error.getErrorType());
        assertEquals(10, error.getErrorId());
    }

    @Test
    public void showsGasStationsAtTheConfiguredZoomsAndLimitsTheArea() throws Exception {
        initialize(this.backEnd, DOWNTOWN);
        GasStationManager manager = JalterenCore.getGasStationManager();
        // This result isn't checked, because the configuration may not be loaded yet; the next
        // line waits until it is current.
        manager.showGasStations(15);
        waitFor(() -> !JalterenCore.getSdkConfigManager().configExpired());
        // Stations show for zoom 14 through 22 inclusive; 13 and 23 are the nearest levels outside
        // that range.
        assertFalse(manager.showGasStations(13));
        assertTrue(manager.showGasStations(14));
        assertTrue(manager.showGasStations(22));
        assertFalse(manager.showGasStations(23));

        // At most a circle of 25 miles.
        assertEquals(Math.PI * 625, manager.getAllowedArea(Unit.MILES), 1e-9);
        // In meters the same area is 625π times 1609.344 squared, about 5.09e9 square meters, so a
        // tolerance of 1 is tight next to it.
        assertEquals(Math.PI * 625 * 1609.344 * 1609.344, manager.getAllowedArea(Unit.METERS), 1);
        IGasStationResponseListener listener = new Reply<GasStationCollection>().listener(IGasStationResponseListener.class);
        // Checked as radii: 25 miles is exactly the limit, and 40000 m, about 24.85 miles, lies
        // under it.
        assertTrue(manager.isQueryAreaWithinLimits(25, Unit.MILES));
        assertTrue(manager.isQueryAreaWithinLimits(40000, Unit.METERS));
        // 25.1 miles and 41000 m, about 25.48 miles, exceed the limit, and the query throws at
        // once without calling the listener.
        assertErrorCode(GasStationManagerException.QUERY_AREA_EXCEEDED,
                () -> manager.getGasStationsInRadius(new GasStationsRadiusOptions(DOWNTOWN, 25.1, Unit.MILES), listener));
        assertErrorCode(GasStationManagerException.QUERY_AREA_EXCEEDED,
                () -> manager.getGasStationsInRadius(new GasStationsRadiusOptions(DOWNTOWN, 41000, Unit.METERS), listener));
        // A box one degree of latitude by two of longitude near 47° N spans roughly 69 by 93
        // miles, some 6400 square miles, far above the 1963 allowed.
        assertErrorCode(GasStationManagerException.QUERY_AREA_EXCEEDED, () -> manager.getGasStationsInBox(
                new GasStationsBoxOptions(new GeoPoint(47, -123), new GeoPoint(48, -121)), listener));
    }

    @Test
    public void refusesMissingOptionsListenersAndInvalidValues() {
        // No initialize in this test: every refusal comes from argument checks made before any
        // request.
        GasStationManager manager = JalterenCore.getGasStationManager();
        IGasStationResponseListener listener = new Reply<GasStationCollection>().listener(IGasStationResponseListener.class);
        assertErrorCode(JalterenException.OPTIONS_REQUIRED, () -> manager.getGasStationsInRadius(null, listener));
        assertErrorCode(JalterenException.CALLBACK_REQUIRED, () -> manager.getGasStationsInBox(new GasStationsBoxOptions(SEATTLE, BELLEVUE), null));
        // With both arguments null the error names the options, so options are checked before the
        // listener.
        assertErrorCode(JalterenException.OPTIONS_REQUIRED, () -> manager.getGasStationInformation(null, null));
        assertErrorCode(GasStationManagerException.INVALID_CORNER1, () -> new GasStationsBoxOptions(null, BELLEVUE));
        // Latitude -91 is outside the valid range, and so is longitude -181 for the centre below.
        assertErrorCode(GasStationManagerException.INVALID_CORNER2, () -> new GasStationsBoxOptions(SEATTLE, new GeoPoint(-91, 0)));
        assertErrorCode(GasStationManagerException.INVALID_CENTER, () -> new GasStationsRadiusOptions(new GeoPoint(0, -181), 1));
        assertErrorCode(GasStationManagerException.INVALID_RADIUS, () -> new GasStationsRadiusOptions(DOWNTOWN, -1));
        // A null unit gives the generic PARAMETER_NULL and not a gas-station code.
        assertErrorCode(JalterenException.PARAMETER_NULL, () -> new GasStationsRadiusOptions(DOWNTOWN, 1, null));
        // An empty id and a null station both give INVALID_GAS_STATION_ID.
        assertErrorCode(GasStationManagerException.INVALID_GAS_STATION_ID, () -> new SingleGasStationOptions(new GasStation("", "Brand", 0, 0)));
        assertErrorCode(GasStationManagerException.INVALID_GAS_STATION_ID, () -> new SingleGasStationOptions(null));
    }

    private static List<String> inBox(GasStationsBoxOptions options) throws InterruptedException {
        return ids(stationsInBox(options));
    }

    private static List<GasStation> stationsInBox(GasStationsBoxOptions options) throws InterruptedException {
        Reply<GasStationCollection> reply = new Reply<>();
        JalterenCore.getGasStationManager().getGasStationsInBox(options, reply.listener(IGasStationResponseListener.class));
        return reply.await().getGasStations();
    }

    /**
     * Unwraps the collection and reuses the list overload, so both kinds of result are compared
     * the same way.
     */
    private static List<String> ids(GasStationCollection collection) {
        return ids(collection.getGasStations());
    }

    private static List<String> ids(List<GasStation> stations) {
        List<String> ids = new ArrayList<>();
        for (GasStation station : stations) {
            ids.add(station.getID());
        }
        // A null comparator sorts the ids as strings, in natural order.
        ids.sort(null);
        return ids;
    }
}
