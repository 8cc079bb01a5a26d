/*
 * Tests three utilities: AddressLocator's lookups, RouteCodec's round trip of locations, and
 * ZoomLevel's values per zoom. The lookups are driven through Robolectric's shadow of the
 * locator's private Geocoder. The inner Callback appends one word per callback to told and adds
 * the delivered addresses to found, so a test can assert both the order of outcomes and the
 * addresses. Each locator test builds a new locator, and the geocoder helper reads its field by
 * reflection so the shadow's results can be set before a lookup.
 */
package com.jalteren.sdk;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.jalteren.sdk.utils.AddressLocator;
import com.jalteren.sdk.utils.RouteCodec;
import com.jalteren.sdk.utils.ZoomLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static com.jalteren.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The address locator, the route codec and the zoom levels.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    /**
     * Callback outcomes in the order they arrive: found, none, geocoder or network.
     */
    private final List<String> told = new ArrayList<>();
    private final List<Address> found = new ArrayList<>();

    @Test
    public void locatesTheAddressOfALocation() throws Exception {
        AddressLocator locator = new AddressLocator(context(), new Callback());
        shadowOf(geocoder(locator)).setFromLocation(Arrays.asList(address("1st Ave", "98101"), address(null, null)));

        // Of the two addresses the shadow returns, only one reaches the callback.
        locator.getAddress(fix(47.6088, -122.3405));
        waitFor(() -> !this.told.isEmpty());
        assertEquals(Arrays.asList("found"), this.told);
        assertEquals(1, this.found.size());
        assertEquals("Pike Place", this.found.get(0).getAddressLine(0));
        // The address carries the place asked for.
        assertEquals(47.6088, this.found.get(0).getLatitude(), 1e-9);
        assertEquals(-122.3405, this.found.get(0).getLongitude(), 1e-9);
    }

    @Test
    public void tellsWhenNoAddressIsFoundOrTheLookupFails() throws Exception {
        AddressLocator locator = new AddressLocator(context(), new Callback());
        Geocoder geocoder = geocoder(locator);

        // Without a street the first line moves to the second, with the postal code.
        shadowOf(geocoder).setFromLocation(Arrays.asList(address(null, "98101")));
        // The float overload goes to the same geocoder as the Location form.
        locator.getAddress(47.6f, -122.3f);
        waitFor(() -> this.told.size() == 1);
        assertEquals("", this.found.get(0).getAddressLine(0));
        assertEquals("Pike Place 98101", this.found.get(0).getAddressLine(1));

        shadowOf(geocoder).setFromLocation(Collections.emptyList());
        locator.getAddress(fix(47.6, -122.3));
        waitFor(() -> this.told.size() == 2);
        // These null-input calls are asserted without a wait, so their none reports must already
        // be in told when the assertion runs.
        locator.getAddress(null);
        locator.getLocations(null, 3);
        assertEquals(Arrays.asList("found", "none", "none", "none"), this.told);

        // Robolectric's geocoder answers no lookup by name (its shadow serves only the listener
        // form): after its 15 s wait the lookup fails as a network error.
        locator.getLocation("Pike Place Market");
        waitFor(() -> this.told.size() == 5);
        assertEquals("network", this.told.get(4));
    }

    @Test
    public void routeCodecDecodesWhatItEncodes() {
        RouteCodec codec = new RouteCodec();
        // A single fix encodes to a fixed three-character string, which pins the format.
        assertEquals("A@A", codec.encode(Arrays.asList(fix(0.000001, -0.000001, 1))));

        List<Location> route = Arrays.asList(fix(47.606209, -122.332071, 1736000000000L),
                fix(47.5990004, -122.32, 1736000001000L), fix(47.612345, -122.20155, 1736000061500L));
        List<Location> decoded = codec.decode(codec.encode(route));
        assertEquals(3, decoded.size());
        // The second latitude is given as 47.5990004 but decodes to 47.599, so latitudes survive
        // only to six decimals; longitudes and times, including the 1,500 ms offset, come back
        // exactly.
        double[] latitudes = {47.606209, 47.599, 47.612345};
        for (int i = 0; i < 3; i++) {
            assertEquals(latitudes[i], decoded.get(i).getLatitude(), 0);
            assertEquals(route.get(i).getLongitude(), decoded.get(i).getLongitude(), 0);
            assertEquals(route.get(i).getTime(), decoded.get(i).getTime());
        }
        // An empty route encodes to a value that decodes back to an empty list.
        assertTrue(codec.decode(codec.encode(Collections.emptyList())).isEmpty());
    }

    @Test
    public void zoomLevelsGiveTheirValues() {
        // Valid zooms run from 0 to 22 inclusive.
        assertTrue(ZoomLevel.valid(0) && ZoomLevel.valid(22));
        assertFalse(ZoomLevel.valid(-1) || ZoomLevel.valid(23));
        // getTolerance accepts a zoom outside the valid range, -3 here, and still returns a value.
        assertEquals(70, ZoomLevel.getTolerance(-3));
        assertEquals(30, ZoomLevel.getTolerance(10));
        assertEquals(0, ZoomLevel.getTolerance(18));

        // Zooms below 6 have no entry.
        assertNull(ZoomLevel.get(5));
        // Missing entries show as Integer.MIN_VALUE for latitude delta and road class but as 0 for
        // pen width, so each method has its own sentinel.
        assertEquals(Integer.MIN_VALUE, ZoomLevel.getLatitudeDeltaE6(5));
        assertEquals(Integer.MIN_VALUE, ZoomLevel.getFrcLevel(5));
        assertEquals(0, ZoomLevel.getPenWidth(5));
    }

    /**
     * The locator's own geocoder, whose shadow the test fills.
     */
    private static Geocoder geocoder(AddressLocator locator) throws ReflectiveOperationException {
        // Reads the private geocoder field by name, so renaming that field in AddressLocator
        // breaks this test at run time, not at compile time.
        Field field = AddressLocator.class.getDeclaredField("geocoder");
        field.setAccessible(true);
        return (Geocoder) field.get(locator);
    }

    private static Address address(String street, String postalCode) {
        // Every address has Pike Place as its first line; street and postal code vary, and null
        // leaves them unset.
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Pike Place");
        address.setThoroughfare(street);
        address.setPostalCode(postalCode);
        return address;
    }

    private static Location fix(double latitude, double longitude) {
        return fix(latitude, longitude, 0);
    }

    /**
     * The two-argument form sets the time to 0.
     */
    private static Location fix(double latitude, double longitude, long time) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        return location;
    }

    /**
     * Appends to the outer test's lists; the lookups report asynchronously, so the tests poll told
     * with waitFor rather than asserting straight away.
     */
    private final class Callback implements AddressLocator.AddressLocatorListCallback {
        @Override
        public void onGeocoderError() {
            UtilitiesTest.this.told.add("geocoder");
        }

        @Override
        public void onAddressListFound(List<Address> addresses) {
            UtilitiesTest.this.told.add("found");
            UtilitiesTest.this.found.addAll(addresses);
        }

        @Override
        public void onNoAddressFound() {
            UtilitiesTest.this.told.add("none");
        }

        @Override
        public void onNetworkError() {
            UtilitiesTest.this.told.add("network");
        }
    }
}
