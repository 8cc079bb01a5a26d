/*
 * Tests the saved-locations manager against the test back end. Each test starts from a freshly
 * initialized SDK and no saved locations. One test creates, renames, reorders and deletes
 * locations and reads the last-update time; another passes server errors to the listener; the last
 * checks arguments synchronously. Results come through Reply listeners, and a saved location is
 * read back by parsing its toString output as JSON with the server's field names.
 */
package com.jalteren.sdk;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalteren.sdk.LocationsManager.CreateLocationOptions;
import com.jalteren.sdk.LocationsManager.DeleteLocationOptions;
import com.jalteren.sdk.LocationsManager.ILastLocationsUpdateResponseListener;
import com.jalteren.sdk.LocationsManager.ILocationDeleteResponseListener;
import com.jalteren.sdk.LocationsManager.ILocationSaveResponseListener;
import com.jalteren.sdk.LocationsManager.ILocationsGetResponseListener;
import com.jalteren.sdk.LocationsManager.IUpdateLocationsOrderListener;
import com.jalteren.sdk.LocationsManager.LocationType;
import com.jalteren.sdk.LocationsManager.LocationsManagerException;
import com.jalteren.sdk.LocationsManager.UpdateLocationOptions;
import com.jalteren.sdk.LocationsManager.UpdateLocationsOrderOptions;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.LastLocationsUpdate;
import com.jalteren.sdk.model.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.jalteren.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

/**
 * The user's saved locations through the LocationsManager.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationsManagerTest extends SdkTest {
    /**
     * Set again before every test from the initialized core.
     */
    private LocationsManager locations;

    @Before
    public void setUp() throws Exception {
        initialize(this.backEnd, DOWNTOWN);
        this.locations = JalterenCore.getLocationsManager();
    }

    @Test
    public void createsUpdatesReordersAndDeletesSavedLocations() throws Exception {
        // The list starts empty; the ids asserted later depend on only this test's saves.
        assertTrue(saved().isEmpty());
        // Rounded down to a whole second, for example 12345678 ms becomes 12345000, so a server
        // time kept without milliseconds still counts as not earlier.
        long before = System.currentTimeMillis() / 1000 * 1000;
        JsonObject home = json(save(l -> this.locations.createLocation(new CreateLocationOptions(DOWNTOWN, "Home",
                LocationType.HOME).setAddress("1 Pine St").setCustomData("door 2"), l)));
        assertEquals("Home", home.get("Name").getAsString());
        assertEquals("1 Pine St", home.get("Address").getAsString());
        assertEquals("door 2", home.get("CustomData").getAsString());
        // HOME is sent as type 1; WORK is type 2, as the rename check shows.
        assertEquals(1, home.get("LocationType").getAsInt());
        assertEquals(DOWNTOWN.getLatitude(), home.get("Latitude").getAsDouble(), 0);
        long homeId = home.get("LocationId").getAsLong();
        long workId = save(l -> this.locations.createLocation(
                new CreateLocationOptions(new GeoPoint(47.6101, -122.2015), "Work", LocationType.WORK), l)).getLocationId();

        JsonObject renamed = json(save(l -> this.locations.updateLocation(new UpdateLocationOptions(workId).setName("Office"), l)));
        assertEquals("Office", renamed.get("Name").getAsString());
        // The update set only the name, so the type created as WORK is kept.
        assertEquals(2, renamed.get("LocationType").getAsInt());

        Reply<Boolean> reordered = new Reply<>();
        this.locations.updateOrder(new UpdateLocationsOrderOptions(Arrays.asList(workId, homeId)),
                reordered.listener(IUpdateLocationsOrderListener.class));
        assertTrue(reordered.await());
        // The saved list comes back in the order just set, so ids are compared unsorted.
        assertEquals(Arrays.asList(workId, homeId), ids(saved()));

        Reply<Long> deleted = new Reply<>();
        this.locations.deleteLocation(new DeleteLocationOptions(workId), deleted.listener(ILocationDeleteResponseListener.class));
        // The delete listener receives the id of the removed location.
        assertEquals(workId, (long) deleted.await());
        assertEquals(Arrays.asList(homeId), ids(saved()));

        Reply<LastLocationsUpdate> update = new Reply<>();
        this.locations.getLastLocationsUpdate(update.listener(ILastLocationsUpdateResponseListener.class));
        Date last = update.await().getLastLocationsUpdate();
        // The last-update time must fall between the rounded start and now, since saves in this
        // test moved it.
        assertTrue(last.getTime() >= before && last.getTime() <= System.currentTimeMillis());
        // No custom routes were saved, so their update time stays null.
        assertNull(update.data.getLastCustomRoutesUpdate());
    }

    @Test
    public void passesServerErrorsToTheListener() throws Exception {
        save(l -> this.locations.createLocation(new CreateLocationOptions(DOWNTOWN, "Home", LocationType.HOME), l));
        Reply<Location> taken = new Reply<>();
        // The name differs from the saved Home only in case and still draws server error 318.
        this.locations.createLocation(new CreateLocationOptions(DOWNTOWN, "home", LocationType.OTHER),
                taken.listener(ILocationSaveResponseListener.class));
        Error error = taken.awaitError();
        assertEquals(Error.Type.SERVER_ERROR, error.getErrorType());
        assertEquals(318, error.getErrorId());

        Reply<Long> missing = new Reply<>();
        // No location 999 exists, so the back end answers with error 1080.
        this.locations.deleteLocation(new DeleteLocationOptions(999), missing.listener(ILocationDeleteResponseListener.class));
        assertEquals(1080, missing.awaitError().getErrorId());
    }

    @Test
    public void refusesMissingAndInvalidOptions() {
        ILocationSaveResponseListener listener = new Reply<Location>().listener(ILocationSaveResponseListener.class);
        CreateLocationOptions create = new CreateLocationOptions(DOWNTOWN, "Home", LocationType.HOME);
        // These checks throw before any request, so they need no server response.
        assertErrorCode(JalterenException.CALLBACK_REQUIRED, () -> this.locations.requestSavedLocations(null));
        assertErrorCode(JalterenException.CALLBACK_REQUIRED, () -> this.locations.getLastLocationsUpdate(null));
        assertErrorCode(JalterenException.OPTIONS_REQUIRED, () -> this.locations.createLocation(null, listener));
        assertErrorCode(JalterenException.CALLBACK_REQUIRED, () -> this.locations.createLocation(create, null));
        assertErrorCode(JalterenException.OPTIONS_REQUIRED, () -> this.locations.updateLocation(null, listener));
        assertErrorCode(JalterenException.OPTIONS_REQUIRED, () -> this.locations.deleteLocation(null,
                new Reply<Long>().listener(ILocationDeleteResponseListener.class)));
        assertErrorCode(JalterenException.CALLBACK_REQUIRED,
                () -> this.locations.updateOrder(new UpdateLocationsOrderOptions(Arrays.asList(1L)), null));

        assertErrorCode(JalterenException.INVALID_GEOPOINT, () -> create.setPosition(new GeoPoint(0, 181)));
        // An empty name is refused with the same code as a null one.
        assertErrorCode(JalterenException.PARAMETER_NULL, () -> create.setName(""));
        // Ids must be positive: both 0 and -1 are refused.
        assertErrorCode(LocationsManagerException.INVALID_LOCATION_ID, () -> new UpdateLocationOptions(0));
        assertErrorCode(LocationsManagerException.INVALID_LOCATION_ID, () -> new DeleteLocationOptions(-1));
        // The order list must be non-empty and without repeats; 3 appears twice here.
        assertErrorCode(LocationsManagerException.LOCATION_IDS_EMPTY, () -> new UpdateLocationsOrderOptions(new ArrayList<Long>()));
        assertErrorCode(LocationsManagerException.LOCATION_IDS_DUPLICATE,
                () -> new UpdateLocationsOrderOptions(Arrays.asList(3L, 5L, 3L)));
    }

    /**
     * Reads the current saved list in the server's order.
     */
    private List<Location> saved() throws InterruptedException {
        Reply<List<Location>> reply = new Reply<>();
        this.locations.requestSavedLocations(reply.listener(ILocationsGetResponseListener.class));
        return reply.await();
    }

    /**
     * Hands the call a save listener and blocks for the location it receives.
     */
    private static Location save(java.util.function.Consumer<ILocationSaveResponseListener> call) throws InterruptedException {
        Reply<Location> reply = new Reply<>();
        call.accept(reply.listener(ILocationSaveResponseListener.class));
        return reply.await();
    }

    /**
     * Reads a location by the server's field names, such as Name and LocationId, via its toString
     * JSON.
     */
    private static JsonObject json(Location location) {
        return JsonParser.parseString(location.toString()).getAsJsonObject();
    }

    /**
     * Keeps server order, unlike a sorted list, because the reorder check depends on it.
     */
    private static List<Long> ids(List<Location> saved) {
        List<Long> ids = new ArrayList<>();
        for (Location location : saved) {
            ids.add(location.getLocationId());
        }
        return ids;
    }
}
