package com.jalteren.sdk;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.JsonEntityBase;
import com.jalteren.sdk.model.LastLocationsUpdate;
import com.jalteren.sdk.model.Location;
import com.jalteren.sdk.model.LocationsCollection;
import com.jalteren.sdk.model.SdkConfig;
import com.jalteren.sdk.model.SingleLocationCollection;
import com.jalteren.sdk.transport.RequestFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides functionality for loading, creating, updating, deleting locations.
 * Locations can be Home, Work and other user defined locations.
 */
public final class LocationsManager extends RefreshableManager<LocationsManager.Actions> {

    /**
     * {@link Location} type: Home, Work or Other location types.
     */
    public enum LocationType {
        /**
         * Home location type. <b>VALUE:</b> 1
         */
        HOME(1),
        /**
         * Work location type. <b>VALUE:</b> 2
         */
        WORK(2),
        /**
         * Other location type. <b>VALUE:</b> 0
         */
        OTHER(0);

        private final int value;

        /**
         * Location type constructor.
         *
         * @param typeValue
         *            - associated location type value.
         */
        LocationType(int typeValue) {
            value = typeValue;
        }

        /**
         * Returns {@link LocationType} instance for specified location type numerical value. In case the match is not
         * found - returns {@link LocationType#OTHER} value.
         *
         * @param type
         *            - location type numerical value.
         * @return {@link LocationType} instance for specified location type, or {@link LocationType#OTHER} value if
         *         there is no match.
         */
        public static LocationType parseByValue(int type) {
            for (LocationType t : values()) {
                if (t.getValue() == type) {
                    return t;
                }
            }

            // Any value without a matching constant, such as 7 or -1, maps to OTHER, the same as
            // 0. The original number cannot be recovered from the result.
            return OTHER;
        }

        /**
         * Returns current location type value.
         *
         * @return current location type value.
         */
        public final int getValue() {
            return value;
        }
    }

    /**
     * 3 min × 60 s × 1000 ms = 180000 ms. Used only as the fallback in getRefreshIntervalMs.
     */
    private static final long GET_SAVED_PLACES_INTERVAL_MS = 180000L; // 3 minutes

    // Actions with refresh.
    public enum Actions {
        GET_SAVED_LOCATIONS
    }

    // Callbacks.

    /**
     * {@link ILocationsGetResponseListener} interface represents callback which is invoked when
     * {@link LocationsManager#requestSavedLocations(ILocationsGetResponseListener)} request execution is completed
     * either successfully or due to some error.
     */
    public interface ILocationsGetResponseListener extends IDataResponseListener<List<Location>> {
    }

    /**
     * {@link ILocationSaveResponseListener} interface represents callback which is invoked when any method, which saves
     * location is executed either successfully or due to some error. For instance,
     * {@link LocationsManager#createLocation(CreateLocationOptions, ILocationSaveResponseListener)} or
     * {@link LocationsManager#updateLocation(UpdateLocationOptions, ILocationSaveResponseListener)}.
     */
    public interface ILocationSaveResponseListener extends IDataResponseListener<Location> {
    }

    /**
     * {@link ILocationDeleteResponseListener} interface represents callback which is invoked when
     * {@link LocationsManager#deleteLocation(DeleteLocationOptions, ILocationDeleteResponseListener)} is executed
     * either successfully or due to some error.
     */
    public interface ILocationDeleteResponseListener extends IDataResponseListener<Long> {
    }

    /**
     * {@link ILastLocationsUpdateResponseListener} interface represents callback which is invoked when
     * {@link LocationsManager#getLastLocationsUpdate(ILastLocationsUpdateResponseListener)} request is executed either
     * successfully or due to some error.
     */
    public interface ILastLocationsUpdateResponseListener extends IDataResponseListener<LastLocationsUpdate> {
    }

    /**
     * {@link IUpdateLocationsOrderListener} interface represents callback which is invoked when
     * {@link LocationsManager#updateOrder(UpdateLocationsOrderOptions, IUpdateLocationsOrderListener)} is executed
     * either successfully or due to some error.
     */
    public interface IUpdateLocationsOrderListener extends IDataResponseListener<Boolean> {
    }

    // Exceptions.

    /**
     * {@link LocationsManagerException} class represents exception, which is thrown by locations manager when invalid
     * parameters are passed to it.
     */
    public static final class LocationsManagerException extends JalterenException {

        private static final long serialVersionUID = 1L;

        /**
         * Codes for this manager count up from 6000: INVALID_LOCATION_ID is 6000,
         * LOCATION_IDS_EMPTY is 6001, LOCATION_IDS_DUPLICATE is 6002. A new code needs the next
         * unused offset to stay distinct.
         */
        private static final int BASE_ERROR_CODE = 6000;

        /**
         * Exception error code for case when the unknown location ID is specified in request.
         */
        public static final int INVALID_LOCATION_ID = BASE_ERROR_CODE;

        /**
         * Exception error code for case when the passed IDs are null or empty. Number of passed IDs should be equal to
         * number of saved locations.
         */
        public static final int LOCATION_IDS_EMPTY = BASE_ERROR_CODE + 1;

        /**
         * Exception error code for case when the duplicate location IDs passed to the method, which should update
         * locations order.
         */
        public static final int LOCATION_IDS_DUPLICATE = BASE_ERROR_CODE + 2;

        static {
            // Runs once, when this class is initialised, so each code's message is registered
            // before the first instance is constructed.
            errorMap.put(INVALID_LOCATION_ID, "Location ID is invalid.");
            errorMap.put(LOCATION_IDS_EMPTY,
                    "Locations IDs can not be null or empty. Number of IDs should correspond to number of saved locations.");
            errorMap.put(LOCATION_IDS_DUPLICATE, "Duplicate values present in Location IDs.");
        }

        // Prevent from creation outside of package.
        LocationsManagerException(int errorCode) {
            super(errorCode);
        }

        LocationsManagerException(String message, int errorCode) {
            super(message, errorCode);
        }
    }

    // Option holders.

    /**
     * {@link ModifyLocationOptionsBase} class represents base implementation for options classes, which are responsible
     * for location modification operations.
     */
    static abstract class ModifyLocationOptionsBase {
        private String name;
        private String address;
        private String customData;

        /**
         * Returns the name of the location.
         *
         * @return name of the location.
         */
        final String getName() {
            return name;
        }

        /**
         * Sets location name.
         *
         * In case passed value is empty - {@link LocationsManagerException} is thrown.
         *
         * @param value
         *            - name to set.
         * @return current options instance.
         */
        public ModifyLocationOptionsBase setName(String value) {
            // TextUtils.isEmpty is true for both null and "", so both are rejected with the
            // parameter-null error. A whitespace-only name passes.
            if (TextUtils.isEmpty(value)) {
                throw JalterenException.getParameterNullException("name").as(LocationsManagerException.class);
            }

            name = value;
            return this;
        }

        /**
         * Returns the address of the location.
         *
         * @return address of the location.
         */
        final String getAddress() {
            return address;
        }

        /**
         * Sets address of the location.
         *
         * @param value
         *            - address to set for the location.
         * @return current options instance.
         */
        public ModifyLocationOptionsBase setAddress(String value) {
            // No check: a null or empty address is stored as given.
            address = value;
            return this;
        }

        /**
         * Returns the custom data associated with location.
         *
         * @return custom data.
         */
        final String getCustomData() {
            return customData;
        }

        /**
         * Sets custom arbitrary data associated with location.
         *
         * @param value
         *            - custom data associated with location.
         * @return current options instance.
         */
        public ModifyLocationOptionsBase setCustomData(String value) {
            // No check: null or empty custom data is stored as given.
            customData = value;
            return this;
        }
    }

    /**
     * {@link CreateLocationOptions} class contains options for
     * {@link LocationsManager#createLocation(CreateLocationOptions, ILocationSaveResponseListener)} method.
     */
    public static final class CreateLocationOptions extends ModifyLocationOptionsBase {
        private GeoPoint position;
        private LocationType locationType;

        /**
         * Instantiates new {@link CreateLocationOptions} options object.
         *
         * In case invalid parameters are passed, {@link LocationsManagerException} is thrown.
         *
         * @param position
         *            - a geo-coordinate of a new location.
         * @param name
         *            - name of a new location.
         * @param locationType
         *            - location type of a new location.
         *
         */
        public CreateLocationOptions(GeoPoint position, String name, LocationType locationType) {
            // The setters run in this order, so an invalid position is reported before an empty
            // name.
            setPosition(position);
            setName(name);
            setLocationType(locationType);
        }

        /**
         * Sets location name.
         *
         * @param value
         *            - name to set for the location.
         * @return current options instance.
         */
        @Override
        public final CreateLocationOptions setName(String value) {
            // Overriding with the subclass return type keeps chained calls typed as
            // CreateLocationOptions, so setPosition and setLocationType can follow setName.
            super.setName(value);
            return this;
        }

        /**
         * Sets address of the location.
         *
         * @param value
         *            - address to set for the location.
         * @return current options instance.
         */
        @Override
        public final CreateLocationOptions setAddress(String value) {
            super.setAddress(value);
            return this;
        }

        /**
         * Returns the position of the location to be created.
         *
         * @return position of the location.
         */
        final GeoPoint getPosition() {
            return position;
        }

        /**
         * Sets geo-coordinates of the location.
         *
         * In case invalid parameters are passed, {@link LocationsManagerException} is thrown.
         *
         * @param value
         *            - position to set for the location.
         * @return current options instance.
         */
        public CreateLocationOptions setPosition(GeoPoint value) {
            if (!GeoPoint.isValid(value)) {
                throw new LocationsManagerException(JalterenException.INVALID_GEOPOINT);
            }

            position = value;
            return this;
        }

        /**
         * Sets custom arbitrary data associated with location.
         *
         * @param value
         *            - custom data associated with location.
         * @return current options instance.
         */
        @Override
        public final CreateLocationOptions setCustomData(String value) {
            super.setCustomData(value);
            return this;
        }

        /**
         * Returns the location type of the location to be created.
         *
         * @return location type of the location.
         */
        final LocationType getLocationType() {
            return locationType;
        }

        /**
         * Sets location type of the location.
         *
         * @param type
         *            - location type to set for the location.
         * @return current options instance.
         */
        public CreateLocationOptions setLocationType(LocationType type) {
            if (type == null) {
                throw JalterenException.getParameterNullException("locationType").as(LocationsManagerException.class);
            }

            locationType = type;
            return this;
        }

        /**
         * Returns a string representation of the object. In general, the toString method returns a string that
         * "textually represents" this object. The result should be a concise but informative representation that is
         * easy for a person to read.
         *
         * @return a string representation of the object.
         */
        @Override
        public final String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(this.getClass().getSimpleName());
            builder.append(" = {");
            // A null field prints as "null" inside the quotes, since StringBuilder.append(String)
            // writes "null" for a null argument.
            builder.append("name").append(":").append(" \"").append(getName()).append("\", ");
            builder.append("address").append(":").append(" \"").append(getAddress()).append("\", ");
            builder.append("customData").append(":").append(" \"").append(getCustomData()).append("\", ");
            builder.append("position").append(":").append(" \"").append(getPosition()).append("\", ");
            builder.append("locationType").append(":").append(" \"").append(getLocationType()).append("\"");
            builder.append("}");
            return builder.toString();
        }

    }

    /**
     * {@link UpdateLocationOptions} class contains options for
     * {@link LocationsManager#updateLocation(UpdateLocationOptions, ILocationSaveResponseListener)} method.
     */
    public static final class UpdateLocationOptions extends ModifyLocationOptionsBase {
        private final long locationId;

        /**
         * Instantiates new {@link UpdateLocationOptions} options object. In case invalid {@code locationId} is passed,
         * {@link LocationsManagerException} is thrown.
         *
         * @param locationId
         *            - ID of a location which should be updated.
         */
        public UpdateLocationOptions(long locationId) {
            // Only positive IDs are accepted. 0 and negative values throw INVALID_LOCATION_ID.
            if (locationId <= 0) {
                throw new LocationsManagerException(LocationsManagerException.INVALID_LOCATION_ID);
            }

            this.locationId = locationId;
        }

        /**
         * Returns the id of the location to be updated.
         *
         * @return id of the location.
         */
        final long getLocationId() {
            return locationId;
        }

        /**
         * Sets location name.
         *
         * @param value
         *            - name to set for the location.
         * @return current options instance.
         */
        @Override
        public UpdateLocationOptions setName(String value) {
            // Returns the subclass type so chained calls stay typed as UpdateLocationOptions.
            super.setName(value);
            return this;
        }

        /**
         * Sets address of the location.
         *
         * @param value
         *            - address to set for the location.
         * @return current options instance.
         */
        @Override
        public final UpdateLocationOptions setAddress(String value) {
            super.setAddress(value);
            return this;
        }

        /**
         * Sets custom arbitrary data associated with location.
         *
         * @param value
         *            - custom data associated with location.
         * @return current options instance.
         */
        @Override
        public final UpdateLocationOptions setCustomData(String value) {
            super.setCustomData(value);
            return this;
        }

        /**
         * Returns a string representation of the object. In general, the toString method returns a string that
         * "textually represents" this object. The result should be a concise but informative representation that is
         * easy for a person to read.
         *
         * @return a string representation of the object.
         */
        @Override
        public final String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(this.getClass().getSimpleName());
            builder.append(" = {");
            builder.append("name").append(":").append(" \"").append(getName()).append("\", ");
            builder.append("address").append(":").append(" \"").append(getAddress()).append("\", ");
            builder.append("customData").append(":").append(" \"").append(getCustomData()).append("\", ");
            builder.append("locationId").append(":").append(" \"").append(getLocationId()).append("\"");
            builder.append("}");
            return builder.toString();
        }
    }

    /**
     * {@link DeleteLocationOptions} class contains options for
     * {@link LocationsManager#deleteLocation(DeleteLocationOptions, ILocationDeleteResponseListener)} method.
     */
    public static final class DeleteLocationOptions {
        private final long locationId;

        /**
         * Instantiates new {@link DeleteLocationOptions} options object. In case invalid {@code locationId} is passed,
         * {@link LocationsManagerException} is thrown.
         *
         * @param locationId
         *            - location ID to delete.
         */
        public DeleteLocationOptions(long locationId) {
            // Only positive IDs are accepted. 0 and negative values throw INVALID_LOCATION_ID.
            if (locationId <= 0) {
                throw new LocationsManagerException(LocationsManagerException.INVALID_LOCATION_ID);
            }

            this.locationId = locationId;
        }

        /**
         * Returns location ID, which is set to be deleted.
         *
         * @return location ID.
         */
        final long getLocationId() {
            return locationId;
        }

        /**
         * Returns a string representation of the object. In general, the toString method returns a string that
         * "textually represents" this object. The result should be a concise but informative representation that is
         * easy for a person to read.
         *
         * @return a string representation of the object.
         */
        @Override
        public final String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(this.getClass().getSimpleName());
            builder.append(" = {");
            builder.append("locationId").append(":").append(" \"").append(getLocationId()).append("\"");
            builder.append("}");
            return builder.toString();
        }
    }

    /**
     * {@link UpdateLocationsOrderOptions} class contains options for
     * {@link LocationsManager#updateOrder(UpdateLocationsOrderOptions, IUpdateLocationsOrderListener)} method.
     */
    public static final class UpdateLocationsOrderOptions {
        /**
         * Assigned only in the constructor, after validation.
         */
        private List<Long> locationIds;

        /**
         * Instantiates new {@link UpdateLocationsOrderOptions} options object.
         *
         * In case invalid parameters are passed, {@link LocationsManagerException} is thrown.
         *
         * @param ids
         *            - list of location IDs. Can not be null or empty. Number of IDs should correspond to number of
         *            saved locations.
         */
        public UpdateLocationsOrderOptions(Collection<? extends Long> ids) {
            // Null and empty input both get the same error code. The number of IDs is not compared
            // here with the number of saved locations.
            if (ids == null || ids.size() == 0) {
                throw new LocationsManagerException(LocationsManagerException.LOCATION_IDS_EMPTY);
            }

            // Check that there is no duplicate values in the list.
            Set<Long> listItems = new HashSet<Long>();
            for (Long locationId : ids) {
                // Unboxing here throws NullPointerException for a null element, so a null ID fails
                // before the duplicate check. Duplicates show up when HashSet.add returns false.
                // For example, IDs [3, 5, 3] fail on the third element with
                // LOCATION_IDS_DUPLICATE.
                long current = locationId;
                if (!listItems.add(current)) {
                    throw new LocationsManagerException(LocationsManagerException.LOCATION_IDS_DUPLICATE);
                }
            }

            // The copy is taken only after validation passes and keeps the caller's iteration
            // order, which is the order handed to the update-order request. Later changes to the
            // caller's collection do not reach this list.
            locationIds = new LinkedList<Long>(ids);
        }

        /**
         * Returns collection of location IDs in a desired order in which locations should be assigned to each location.
         *
         * @return collection of location IDs
         */
        final List<Long> getIds() {
            // Returns the internal list itself, not a copy. Code in this package that modifies it
            // changes what a later updateOrder sends.
            return locationIds;
        }

        /**
         * Returns a string representation of the object. In general, the toString method returns a string that
         * "textually represents" this object. The result should be a concise but informative representation that is
         * easy for a person to read.
         *
         * @return a string representation of the object.
         */
        @Override
        public final String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(this.getClass().getSimpleName());
            builder.append(" = {");
            builder.append("ids").append(":").append(" \"");

            final List<Long> ids = getIds();
            // Produces text such as ids: "[4, 1, 9]".
            builder.append(Arrays.toString(ids.toArray(new Long[ids.size()]))).append("\"");

            builder.append("}");
            return builder.toString();
        }
    }

    private final Logger logger = LoggerFactory.getLogger(LocationsManager.class);

    private final RequestFactory factory;

    private final SdkConfigManager configManager;

    // Constructor.

    LocationsManager() {
        // Uses the shared SdkConfigManager and a new RequestFactory. The two-argument constructor
        // lets callers in this package supply both.
        this(new RequestFactory(), SdkConfigManager.getInstance());
    }

    LocationsManager(RequestFactory requestFactory, SdkConfigManager sdkConfigManager) {
        // Set fields.
        factory = requestFactory;
        configManager = sdkConfigManager;
    }

    /**
     * Must return refresh interval for specified action.
     *
     * @param action
     *            - action representation.
     * @return refresh interval in milliseconds.
     */
    @Override
    protected final long getRefreshIntervalMs(Actions action) {

        // Checked before the switch, since switching on a null enum throws NullPointerException.
        if (action == null) {
            throw JalterenException.getParameterNullException("action").as(LocationsManagerException.class);
        }

        // This default is returned only for an action without a case below. GET_SAVED_LOCATIONS,
        // the only constant, always takes the configured interval instead. A new Actions constant
        // needs its own case, or it falls back to 3 minutes.
        long interval = GET_SAVED_PLACES_INTERVAL_MS;
        final SdkConfig.LocationsManagerConfig config = configManager.getLocationsManagerConfig();
        switch (action) {
            case GET_SAVED_LOCATIONS:
                interval = config.getUpdateIntervalMs();
                break;
        }

        return interval;
    }

    // Public methods.

    /**
     * Returns cancellable object, which allows retrieving all the saved locations of the user.
     *
     * In case request completed - {@link ILocationsGetResponseListener#onResult(List)} callback is invoked with result.
     *
     * In case error occurrs - {@link ILocationsGetResponseListener#onError(Error)} callback is invoked with a
     * corresponding error.
     *
     * In case {@code listener} parameter is null - {@link LocationsManagerException} is thrown.
     *
     * @param listener
     *            - {@link ILocationsGetResponseListener} instance, which should be triggered on operation completion.
     * @return cancellable object, representing sent request.
     *
     */
    public final ICancellable requestSavedLocations(final ILocationsGetResponseListener listener) {
        // A null listener throws synchronously, before any request is created.
        if (listener == null) {
            throw JalterenException.getCallbackRequiredException().as(LocationsManagerException.class);
        }

        logger.debug("Get saved locations.");
        return factory.createGetLocationsRequest(new Response.Listener<LocationsCollection>() {
            @Override
            public final void onResponse(LocationsCollection collection) {
                LocationsManager.this.logger.trace("Response: {}.", collection);
                // The response's location list is passed to the listener as returned.
                listener.onResult(collection.getLocations());
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                // Volley failures reach the listener wrapped in an Error instead of being thrown
                // from this method.
                listener.onError(new Error(error));
            }
        }).execute();
    }

    /**
     * Creates the location described by the passed parameter {@code options}. {@code options} parameter of
     * {@link CreateLocationOptions} type.
     *
     * In case request completed - {@link ILocationSaveResponseListener#onResult(Location)} callback is invoked with a
     * result.
     *
     * In case error occurs - {@link ILocationSaveResponseListener#onError(Error)} callback is invoked with a
     * corresponding error.
     *
     * In case {@code options} parameter is null - {@link LocationsManagerException} is thrown.
     *
     * In case {@code listener} parameter is null - {@link LocationsManagerException} is thrown.
     *
     * In case invalid {@code options} parameters are passed, {@link LocationsManagerException} is thrown.
     *
     * @param options
     *            - available creation options.
     * @param listener
     *            - {@link ILocationSaveResponseListener} object, which will be triggered on operation completion.
     * @return cancellable object, representing sent request.
     *
     */
    public final ICancellable createLocation(final CreateLocationOptions options,
            final ILocationSaveResponseListener listener) {
        // Validate parameters.
        if (options == null) {
            // Options are checked before the listener, so when both are null the options-required
            // exception is the one thrown.
            throw JalterenException.getOptionsRequiredException().as(LocationsManagerException.class);
        }

        if (listener == null) {
            throw JalterenException.getCallbackRequiredException().as(LocationsManagerException.class);
        }

        logger.debug("Create location: {}.", options);
        // The location type is sent as its numeric value: HOME 1, WORK 2, OTHER 0.
        return factory.createLocationCreateRequest(options.getName(), options.getPosition(), options.getAddress(),
                options.getCustomData(), options.getLocationType().getValue(),
                new Response.Listener<SingleLocationCollection>() {
                    @Override
                    public final void onResponse(SingleLocationCollection singleLocation) {
                        LocationsManager.this.logger.trace("Response: {}.", singleLocation);
                        listener.onResult(singleLocation.getLocation());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        listener.onError(new Error(error));
                    }
                }).execute();
    }

    /**
     * Updates the location described by the passed parameter {@code options}. {@code options} parameter of
     * {@link UpdateLocationOptions} type.
     *
     * In case request completed - {@link ILocationSaveResponseListener#onResult(Location)} callback is invoked with a
     * result.
     *
     * In case error occurs - {@link ILocationSaveResponseListener#onError(Error)} callback is invoked with a
     * corresponding error.
     *
     * In case {@code options} parameter is null - {@link LocationsManagerException} is thrown.
     *
     * In case {@code listener} parameter is null - {@link LocationsManagerException} is thrown.
     *
     * In case invalid {@code options} parameters are passed, {@link LocationsManagerException} is thrown.
     *
     * @param options
     *            - available update options.
     * @param listener
     *            - {@link ILocationSaveResponseListener} object, which will be triggered on operation completion.
     * @return cancellable object, representing sent request.
     *
     */
    public final ICancellable updateLocation(final UpdateLocationOptions options,
            final ILocationSaveResponseListener listener) {
        // Validate parameters.
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(LocationsManagerException.class);
        }

        if (listener == null) {
            throw JalterenException.getCallbackRequiredException().as(LocationsManagerException.class);
        }

        logger.debug("Update location: {}.", options);
        return factory.createLocationUpdateRequest(options.getLocationId(), options.getName(), options.getAddress(),
                options.getCustomData(), new Response.Listener<SingleLocationCollection>() {
                    @Override
                    public void onResponse(SingleLocationCollection singleLocation) {
                        LocationsManager.this.logger.trace("Response: {}.", singleLocation);
                        listener.onResult(singleLocation.getLocation());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(new Error(error));
                    }
                }).execute();

    }

    /**
     * Deletes the location corresponding to location ID, described by the passed parameter {@code options}. Parameter
     * {@code options} is represented by {@link DeleteLocationOptions} type.
     *
     * In case request completed - {@link ILocationDeleteResponseListener#onResult(Object)} callback is invoked with a
     * result.
     *
     * In case error occurs - {@link ILocationDeleteResponseListener#onError(Error)} callback is invoked with a
     * corresponding error.
     *
     * In case {@code options} parameter is null - {@link LocationsManagerException} is thrown.
     *
     * In case {@code listener} parameter is null - {@link LocationsManagerException} is thrown.
     *
     * In case invalid {@code options} parameters are passed, {@link LocationsManagerException} is thrown.
     *
     * @param options
     *            - available options for location delete.
     * @param listener
     *            - {@link ILocationDeleteResponseListener} object, which will be triggered on operation completion.
     * @return cancellable object, representing sent request.
     *
     */
    public ICancellable deleteLocation(final DeleteLocationOptions options,
            final ILocationDeleteResponseListener listener) {
        // Validate parameters.
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(LocationsManagerException.class);
        }

        if (listener == null) {
            throw JalterenException.getCallbackRequiredException().as(LocationsManagerException.class);
        }

        logger.debug("Delete location: {}.", options);
        return factory.createLocationDeleteRequest(options.getLocationId(),
                new Response.Listener<SingleLocationCollection>() {
                    @Override
                    public final void onResponse(SingleLocationCollection singleLocation) {
                        LocationsManager.this.logger.trace("Response: {}.", singleLocation);
                        // The reported ID is read from the response body, not taken from options.
                        listener.onResult(singleLocation.getLocation().getLocationId());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        listener.onError(new Error(error));
                    }
                }).execute();
    }

    /**
     * Retrieves the last update time of a user locations.
     *
     * In case request completed - {@link ILastLocationsUpdateResponseListener#onResult(LastLocationsUpdate)} callback
     * is invoked with result.
     *
     * In case error occurs - {@link ILastLocationsUpdateResponseListener#onError(Error)} callback is invoked with a
     * corresponding error.
     *
     * In case {@code listener} parameter is null - {@link LocationsManagerException} is thrown.
     *
     * @param listener
     *            - {@link ILastLocationsUpdateResponseListener} object, which will be triggered on operation
     *            completion.
     * @return cancellable object, representing sent request.
     *
     */
    public final ICancellable getLastLocationsUpdate(final ILastLocationsUpdateResponseListener listener) {
        if (listener == null) {
            throw JalterenException.getCallbackRequiredException().as(LocationsManagerException.class);
        }

        logger.debug("Get last locations update information.");
        return factory.createLocationLastUpdateTimeRequest(new Response.Listener<LastLocationsUpdate>() {
            @Override
            public final void onResponse(LastLocationsUpdate collection) {
                LocationsManager.this.logger.trace("Response: {}.", collection);
                listener.onResult(collection);
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                listener.onError(new Error(error));
            }
        }).execute();
    }

    /**
     * Updates the order of a user saved locations on the JALTEREN server, accordingly to specified parameters. Parameter
     * {@code options} is represented by {@link UpdateLocationsOrderOptions} type.
     *
     * In case request completed - {@link IUpdateLocationsOrderListener#onResult(Boolean)} callback is invoked with a
     * result.
     *
     * In case error occurs - {@link IUpdateLocationsOrderListener#onError(Error)} callback is invoked with a
     * corresponding error.
     *
     * In case {@code options} parameter is null - {@link LocationsManagerException} is thrown.
     *
     * In case {@code listener} parameter is null - {@link LocationsManagerException} is thrown.
     *
     * In case invalid {@code options} parameters are passed, {@link LocationsManagerException} is thrown.
     *
     * @param options
     *            - available options for order update.
     * @param listener
     *            - {@link IUpdateLocationsOrderListener} object, which will be triggered on operation completion.
     * @return cancellable object, representing sent request.
     *
     */
    public final ICancellable updateOrder(final UpdateLocationsOrderOptions options,
            final IUpdateLocationsOrderListener listener) {
        // Validate parameters.
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(LocationsManagerException.class);
        }

        if (listener == null) {
            throw JalterenException.getCallbackRequiredException().as(LocationsManagerException.class);
        }

        logger.debug("Update locations order: {}.", options);
        return factory.createLocationUpdateOrderRequest(options.getIds(), new Response.Listener<JsonEntityBase>() {
            @Override
            public final void onResponse(JsonEntityBase response) {
                LocationsManager.this.logger.trace("Response: {}", response);
                // Only a status ID of 0 counts as success. Any other status arrives through
                // onResult(false), not onError, so callers must check the Boolean as well as
                // handle onError.
                listener.onResult(response.getStatusId() == 0);
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                listener.onError(new Error(error));
            }
        }).execute();
    }
}
