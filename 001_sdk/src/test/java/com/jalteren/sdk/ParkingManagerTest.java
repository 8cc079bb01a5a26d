/*
 * Tests the parking manager against the test back end. It covers radius queries sorted by
 * distance, whose distances follow the user's unit preference; box queries that return only basic
 * fields; lookups by id with chosen output fields; and a server error after the tokens expire. It
 * also checks that bad options are refused synchronously and that a payment-methods object read
 * from empty JSON still has a list. Requests go through the ask helper, which blocks on a Reply
 * until the listener answers.
 */
package com.jalteren.sdk;

import com.google.gson.Gson;
import com.jalteren.sdk.ParkingManager.IParkingResponseListener;
import com.jalteren.sdk.ParkingManager.ParkingBoxOptions;
import com.jalteren.sdk.ParkingManager.ParkingInfoOptions;
import com.jalteren.sdk.ParkingManager.ParkingManagerException;
import com.jalteren.sdk.ParkingManager.ParkingRadiusOptions;
import com.jalteren.sdk.ParkingManager.SortBy;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.ParkingLot;
import com.jalteren.sdk.utils.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.jalteren.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

/**
 * Parking lots through the ParkingManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingManagerTest extends SdkTest {
    /**
     * Set again before every test from the initialized core.
     */
    private ParkingManager parking;

    @Before
    public void setUp() throws Exception {
        initialize(this.backEnd, DOWNTOWN);
        this.parking = JalterenCore.getParkingManager();
    }

    @Test
    public void getsLotsInARadiusNearestFirstWithTheirDistanceInTheUsersUnits() throws Exception {
        // The unit preference is global, so it decides both how the radius is read and how
        // getDistance reports.
        UserPreferences.setSettingUnits(UserPreferences.Unit.METERS);
        List<ParkingLot> lots = ask(l -> this.parking.getParkingLotsInRadius(new ParkingRadiusOptions(DOWNTOWN, 2500)
                .setSortBy(SortBy.DISTANCE).setOutputFields(ParkingManager.PARKING_OUTPUT_FIELD_ALL)
                .setArrivalDate(new Date(System.currentTimeMillis() + 3600000)), l));
        // Sorting by distance puts the nearest lot, 701, first; 703 lies beyond 2500 meters.
        assertEquals(Arrays.asList(701, 702), ids(lots));
        ParkingLot market = lots.get(0);
        assertEquals("Market Garage", market.getName());
        assertEquals(new GeoPoint(47.609, -122.341).toString(), market.getGeoPoint().toString());
        // Market Garage is about 736 meters from DOWNTOWN, within 1 meter.
        assertEquals(736, market.getDistance(DOWNTOWN), 1);
        assertEquals(550, market.getStaticContent().getSpecification().getCapacity());
        assertEquals("Seattle", market.getStaticContent().getInformation().getAddress().getCity());
        assertEquals(120, market.getDynamicContent().getCurrentCapacity().getAvailableSpaces());
        assertNotNull(market.getDynamicContent().getCurrentCapacity().getTimestamp());

        UserPreferences.setSettingUnits(UserPreferences.Unit.MILES);
        // The same lot's distance is recomputed in the new unit at call time: 736 m / 1609.344 is
        // about 0.457 miles.
        assertEquals(0.4575, market.getDistance(DOWNTOWN), 0.001);
        // In miles, 2500 reaches Bellevue too.
        assertEquals(Arrays.asList(701, 702, 703), ids(ask(l -> this.parking.getParkingLotsInRadius(
                new ParkingRadiusOptions(DOWNTOWN, 2500).setSortBy(SortBy.DISTANCE), l))));
    }

    @Test
    public void getsLotsInABoxAndByIds() throws Exception {
        // No output fields are set here, and the assertions below show that only basic fields come
        // back.
        List<ParkingLot> inBox = ask(l -> this.parking.getParkingLotsInBox(
                new ParkingBoxOptions(new GeoPoint(47.60, -122.36), new GeoPoint(47.63, -122.33)), l));
        assertEquals(Arrays.asList(701, 702), ids(inBox));
        // Only the basic fields were asked for.
        assertEquals("Center Lot", inBox.get(1).getName());
        assertNull(inBox.get(1).getStaticContent());
        assertNull(inBox.get(1).getDynamicContent());

        // Output fields form a bit mask; basic plus pricing returns pricing, while information and
        // dynamic content stay null.
        List<ParkingLot> byId = ask(l -> this.parking.getParkingLotInformation(new ParkingInfoOptions(Arrays.asList(703, 701))
                .setOutputFields(ParkingManager.PARKING_OUTPUT_FIELD_BASIC | ParkingManager.PARKING_OUTPUT_FIELD_PRICING), l));
        // Lots come back in the order the ids were given, 703 then 701, not sorted.
        assertEquals(Arrays.asList(703, 701), ids(byId));
        assertEquals(3, byId.get(0).getStaticContent().getPricingPayment().get(0).getTime().getDuration().getHours());
        assertNull(byId.get(0).getStaticContent().getInformation());
        assertNull(byId.get(0).getDynamicContent());

        // An expired token: the server's status reaches the listener.
        this.backEnd.expireTokens();
        Reply<List<ParkingLot>> reply = new Reply<>();
        this.parking.getParkingLotInformation(new ParkingInfoOptions(Collections.singletonList(701)),
                reply.listener(IParkingResponseListener.class));
        Error error = reply.awaitError();
        assertEquals(Error.Type.SERVER_ERROR, error.getErrorType());
        assertEquals(43, error.getErrorId());
    }

    @Test
    public void refusesMissingAndInvalidOptions() {
        IParkingResponseListener listener = new Reply<List<ParkingLot>>().listener(IParkingResponseListener.class);
        ParkingRadiusOptions radius = new ParkingRadiusOptions(DOWNTOWN, 100);
        assertErrorCode(JalterenException.OPTIONS_REQUIRED, () -> this.parking.getParkingLotsInRadius(null, listener));
        assertErrorCode(JalterenException.CALLBACK_REQUIRED, () -> this.parking.getParkingLotsInRadius(radius, null));
        assertErrorCode(JalterenException.OPTIONS_REQUIRED, () -> this.parking.getParkingLotsInBox(null, listener));
        assertErrorCode(JalterenException.CALLBACK_REQUIRED,
                () -> this.parking.getParkingLotInformation(new ParkingInfoOptions(Arrays.asList(1)), null));
        // Latitude 100 is out of range, so the center is refused.
        assertErrorCode(ParkingManagerException.INVALID_CENTER, () -> new ParkingRadiusOptions(new GeoPoint(100, 0), 100));
        assertErrorCode(ParkingManagerException.INVALID_RADIUS, () -> radius.setRadius(0));
        assertErrorCode(ParkingManagerException.INVALID_CORNER1, () -> new ParkingBoxOptions(null, DOWNTOWN));
        assertErrorCode(ParkingManagerException.INVALID_CORNER2, () -> new ParkingBoxOptions(DOWNTOWN, new GeoPoint(0, 190)));
        // The id list must be non-empty, and every id must be positive, so the 0 here is refused.
        assertErrorCode(ParkingManagerException.INVALID_IDS_LIST, () -> new ParkingInfoOptions(new ArrayList<>()));
        assertErrorCode(ParkingManagerException.INVALID_IDS_LIST, () -> new ParkingInfoOptions(Arrays.asList(5, 0)));
        // 256 is refused as an output-field mask.
        assertErrorCode(ParkingManagerException.INVALID_OUTPUT_FIELDS, () -> radius.setOutputFields(256));
        assertErrorCode(ParkingManagerException.INVALID_ARRIVAL_DATE, () -> radius.setArrivalDate(null));
        // Both a null arrival date and the epoch date are refused.
        assertErrorCode(ParkingManagerException.INVALID_ARRIVAL_DATE, () -> radius.setArrivalDate(new Date(0)));
        assertErrorCode(JalterenException.PARAMETER_NULL, () -> radius.setUnits(null));
    }

    @Test
    public void readsPaymentMethodsWithoutTheirList() {
        // Parsing JSON with no methods list still gives an empty array, not null.
        assertEquals(0, new Gson().fromJson("{}", ParkingLot.PaymentMethods.class).getMethods().length);
    }

    /**
     * Hands the call a parking listener and blocks until the lots arrive.
     */
    private List<ParkingLot> ask(java.util.function.Consumer<IParkingResponseListener> call) throws InterruptedException {
        Reply<List<ParkingLot>> reply = new Reply<>();
        call.accept(reply.listener(IParkingResponseListener.class));
        return reply.await();
    }

    /**
     * Keeps the server's order, which the sorting and by-id checks assert.
     */
    private static List<Integer> ids(List<ParkingLot> lots) {
        List<Integer> ids = new ArrayList<>();
        for (ParkingLot lot : lots) {
            ids.add(lot.getId());
        }
        return ids;
    }
}
