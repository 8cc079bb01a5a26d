package com.jalteren.sdk;

import android.location.Location;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalteren.sdk.model.TripLibraryDeleteResponse;
import com.jalteren.sdk.model.TripLibraryDownloadResponse;
import com.jalteren.sdk.model.TripLibraryUploadResponse;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.ConfigurationAdapter;
import com.jalteren.sdk.utils.RouteCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Wraps the 'Trip Library manager' methods: {@link TripLibraryManager#getTripLibrary(com.jalteren.sdk.TripLibraryManager.TripLibraryDownloadOptions, com.jalteren.sdk.TripLibraryManager.ITripLibraryDownloadListener)}<br>
 * {@link TripLibraryManager#uploadTrips(com.jalteren.sdk.TripLibraryManager.TripLibraryUploadOptions, com.jalteren.sdk.TripLibraryManager.ITripLibraryUploadListener)}<br>
 * {@link TripLibraryManager#deleteTripLibrary(com.jalteren.sdk.TripLibraryManager.TripLibraryDeleteOptions, com.jalteren.sdk.TripLibraryManager.IDeleteTripLibraryListener )} */
public class TripLibraryManager
{
    /**
     * Provides information about an exception has been thrown in TripLibraryManager
     */
    public static final class TripLibraryManagerException extends JalterenException
    {
        private static final long serialVersionUID = 1L;
        private static final int BASE_ERROR_CODE = 16000;

        static
        {
            // Codes are BASE_ERROR_CODE plus an offset: 16000 for missing trip data and 16001 for
            // a missing device ID.
            errorMap.put(BASE_ERROR_CODE + 0, "Parameter Trip Data String is NULL, Pass in a Valid Non Null Trip Data");
            errorMap.put(BASE_ERROR_CODE + 1, "JALTEREN-SDK is not Initialized Yet, Use Callbacks ");
        }

        /**
         * Trip Data passed in as a parameter is NULL or empty
         */
        public static final int PARAMETER_TRIP_DATA_NULL = BASE_ERROR_CODE + 0;

        /**
         * The device ID used as sensor ID is not available, JALTEREN-SDK is not initialized yet
         */
        public static final int PARAMETER_SENSOR_ID_NULL = BASE_ERROR_CODE + 1;

        public TripLibraryManagerException(int errorCode)
        {
            super(errorCode);
        }

        public TripLibraryManagerException(String errorMessage, int errorCode)
        {
            super(errorMessage, errorCode);
        }
    }

    private final Logger          logger;
    private RequestFactory        factory;

    /**
     * Used for passing the options value for {@link TripLibraryManager#getTripLibrary(com.jalteren.sdk.TripLibraryManager.TripLibraryDownloadOptions, com.jalteren.sdk.TripLibraryManager.ITripLibraryDownloadListener)}
     */
    public static final class TripLibraryDownloadOptions
    {
        private String currentTripLibraryVersion;

        /**
         * By Default this sets the Current Trip Library Version to Empty String.
         * Use this to download the full Trip Library.
         */
        public TripLibraryDownloadOptions()
        {
            this("");
        }

        /**
         * Use this to DOWNLOAD Trip Library based on the current Version of the Trip Library.
         *
         * @param currentTripLibraryVersion - Current Version of the Trip Library
         */
        public TripLibraryDownloadOptions(String currentTripLibraryVersion)
        {
            // The version is stored as given; null is not replaced, unlike the secret key in
            // TripLibraryDeleteOptions.
            this.currentTripLibraryVersion = currentTripLibraryVersion;
        }

        /**
         * Sets the Current Version of the Trip Library
         *
         * @param currentTripLibraryVersion - Current Version of the Trip Library
         */
        public void setCurrentTripLibraryVersion(String currentTripLibraryVersion)
        {
            this.currentTripLibraryVersion = currentTripLibraryVersion;
        }

        /**
         * Current Version of the Trip Library
         *
         * @return Current Version of theTrip Library
         */
        public String getCurrentTripLibraryVersion()
        {
            return this.currentTripLibraryVersion;
        }

        @Override
        public final String toString()
        {
            // Gson serializes the fields by reflection, so this output changes whenever fields are
            // added or renamed.
            return new Gson().toJson(this);
        }
    }

    /**
     * Used for passing the options value for {@link TripLibraryManager#uploadTrips(com.jalteren.sdk.TripLibraryManager.TripLibraryUploadOptions, com.jalteren.sdk.TripLibraryManager.ITripLibraryUploadListener)}
     */
    public static final class TripLibraryUploadOptions
    {
        /**
         * These keys name the fixed fields that getParameters writes into the upload payload.
         */
        protected static final String TRIP_VERSION_KEY = "version";
        protected static final String TRIP_VERSION_VALUE = "1.0.0";
        protected static final String TRIP_TYPE_KEY = "type";
        protected static final String TRIP_TYPE_VALUE = "compressed_trip";
        protected static final String TRIP_SENSORID_KEY = "sensorId";
        protected static final String TRIP_DATA_KEY = "data";
        private String tripSensorId;

        private Map<String, Object>  requestPayload;

        private List<String> trips;

        /**
         * Encodes the Trip with {@link com.jalteren.sdk.utils.RouteCodec#encode(List)} method and adds them to the request
         * @param trip - trip to be uploaded
         */
        public TripLibraryUploadOptions(List<Location> trip)
        {
            this(new ConfigurationAdapter(), trip);
        }

        /**
         * Creates the options using the given configuration adapter to obtain the device ID.
         *
         * @param configAdapter adapter providing the device ID
         * @param trip - trip to be uploaded
         */
        public TripLibraryUploadOptions(ConfigurationAdapter configAdapter, List<Location> trip)
        {
            // The device ID is read once at construction and used as the sensor ID for every trip
            // in these options.
            tripSensorId = configAdapter.getDeviceId();

            requestPayload = new HashMap<String, Object>();
            // The list must exist before addTrip runs at the end of the constructor, because
            // addTrip appends to it.
            trips = new ArrayList<String>();

            // A null device ID fails before the trip is examined, yielding
            // PARAMETER_SENSOR_ID_NULL (16000 + 1 = 16001) even when the trip is also null or
            // empty.
            if(tripSensorId == null)
            {
                throw new TripLibraryManagerException(TripLibraryManagerException.PARAMETER_SENSOR_ID_NULL);
            }

            addTrip(trip);
        }

        /**
         * Call this function to add trip to be sent to the server.
         *
         * @param trip == Trip to be sent to the server
         */
        public void addTrip(List<Location> trip)
        {
            // Null and empty trips are both rejected with PARAMETER_TRIP_DATA_NULL (16000). A
            // non-empty trip is encoded as one string, so each call adds exactly one entry, in
            // call order.
            if(trip == null || trip.size() == 0)
            {
                throw new TripLibraryManagerException(TripLibraryManagerException.PARAMETER_TRIP_DATA_NULL);
            }
            // A new codec is made for every trip, so no codec instance is shared between calls.
            RouteCodec codec = new RouteCodec();
            trips.add(codec.encode(trip));
        }

        /**
         * Returns the encoded trips
         *
         * @return Encoded trips
         */
        public List<String> getTrips()
        {
            // This is the internal list, not a copy, so entries changed through it are sent with
            // the upload.
            return trips;
        }

        /**
         * Returns the current Payload
         *
         * @return Current Payload
         */
        public Map<String, Object> getPayload()
        {
            return requestPayload;
        }

        /**
         * Sets the Custom Parameter for the Upload HTTP Post Request
         *
         * @param name  name of the custom parameter
         * @param value value of the custom parameter
         *
         * @return this current object to chain additional settings
         */
        public final TripLibraryUploadOptions addCustomParameter(String name, Object value)
        {
            // A later value under the same name replaces the earlier one; null names and values go
            // straight into the HashMap, which accepts both.
            requestPayload.put(name, value);
            return this;
        }

        final Map<String, Object> getParameters()
        {
            // Each call writes the four fixed keys into the shared payload map, overwriting any
            // custom parameter added under "data", "sensorId", "type" or "version". Repeated calls
            // leave the same content.
            addCustomParameter(TRIP_DATA_KEY, getTrips())
              .addCustomParameter(TRIP_SENSORID_KEY, tripSensorId)
                    .addCustomParameter(TRIP_TYPE_KEY, TRIP_TYPE_VALUE)
                    .addCustomParameter(TRIP_VERSION_KEY, TRIP_VERSION_VALUE);

            return requestPayload;
        }

        @Override
        public String toString()
        {
            // Building this string calls getParameters, so the fixed keys are written into the
            // payload as a side effect, and the encoded trips appear in full.
            return "TripLibraryUploadOptions{" + new Gson().toJson(getParameters()) + "}";
        }
    }

    /**
     * Used for passing the options value for {@link TripLibraryManager#deleteTripLibrary(com.jalteren.sdk.TripLibraryManager.TripLibraryDeleteOptions, com.jalteren.sdk.TripLibraryManager.IDeleteTripLibraryListener)}
     */
    public static final class TripLibraryDeleteOptions
    {
        private String secretKey;

        public TripLibraryDeleteOptions()
        {
            this("");
        }

        public TripLibraryDeleteOptions(String secretKey)
        {
            // Null is stored as an empty string, so getSecretKey never returns null.
            this.secretKey = secretKey == null ? "" : secretKey;
        }

        public String getSecretKey()
        {
            return this.secretKey;
        }

        @Override
        public final String toString()
        {
            // Gson writes every field, so this string contains the secret key.
            return new Gson().toJson(this);
        }
    }


    /**
     * Trip Library callbacks definition
     */
    public interface ITripLibraryDownloadListener extends IDataResponseListener<TripLibraryDownloadResponse>{}

    /**
     * Trip Library Upload callbacks definition
     */
    public interface ITripLibraryUploadListener extends IDataResponseListener<TripLibraryUploadResponse>{}

    /**
     * Trip Library Delete callbacks definition
     */
    public interface IDeleteTripLibraryListener extends IDataResponseListener<TripLibraryDeleteResponse>{}

    public TripLibraryManager()
    {
        // The default constructor builds its own RequestFactory; the other constructor takes one
        // explicitly.
        this(new RequestFactory());
    }

    public TripLibraryManager(RequestFactory factory)
    {
        logger = LoggerFactory.getLogger(TripLibraryManager.class);
        this.factory = factory;
    }

    /**
     * Retrieves the Jalteren Trip Library
     *
     * @param options Use to define additional settings.
     * @param listener A response handler interface that is invoked when SDK receives the response
     *
     * @return {@link ICancellable} to cancel or poll request.
     *
     * @throws com.jalteren.sdk.TripLibraryManager.TripLibraryManagerException Thrown if options or listener are missing.
     */
    public ICancellable getTripLibrary(final TripLibraryDownloadOptions options, final ITripLibraryDownloadListener listener)
    {
        // Options are checked before the listener, so when both are null the options-required
        // error is thrown.
        if( options == null )
        {
            throw JalterenException.getOptionsRequiredException().as(TripLibraryManagerException.class);
        }
        else if(listener == null)
        {
            throw JalterenException.getCallbackRequiredException().as(TripLibraryManagerException.class);
        }

        logger.debug("getTripLibrary with options: {}", options.toString());

        return factory.createDownloadTripLibraryRequest(options,
                new Response.Listener<TripLibraryDownloadResponse>()
                {
                    @Override
                    public final void onResponse(TripLibraryDownloadResponse data)
                    {
                        logger.trace("Response: {}.", data);
                        listener.onResult(data);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public final void onErrorResponse(VolleyError error)
                    {
                        // Volley errors reach the listener wrapped in the SDK's Error type, never
                        // as a raw VolleyError.
                        listener.onError(new com.jalteren.sdk.Error(error));
                    }
                }).execute();

    }

    /**
     * Upload trips
     *
     * @param options Use to define additional settings.
     * @param listener A response handler interface that is invoked when SDK receives the response
     *
     * @return {@link ICancellable} to cancel or poll request.
     *
     * @throws com.jalteren.sdk.TripLibraryManager.TripLibraryManagerException Thrown if options or listener are missing.
     */
    public  ICancellable uploadTrips(final TripLibraryUploadOptions options, final ITripLibraryUploadListener listener)
    {
        if( options == null )
        {
            throw JalterenException.getOptionsRequiredException().as(TripLibraryManagerException.class);
        }
        else if(listener == null)
        {
            throw JalterenException.getCallbackRequiredException().as(TripLibraryManagerException.class);
        }

        // toString is evaluated before the logger checks its level, so the payload is filled and
        // serialized even when debug logging is off.
        logger.debug("uploadTrips with options: {}", options.toString());

        // The map handed to the factory is the options' own payload map, and its "data" entry is
        // the same list that getTrips returns.
        return factory.createUploadTripLibraryRequest(options.getParameters(),
                new Response.Listener<TripLibraryUploadResponse>()
                {
                    @Override
                    public final void onResponse(TripLibraryUploadResponse data)
                    {
                        logger.trace("Response: {}.", data);
                        listener.onResult(data);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public final void onErrorResponse(VolleyError error)
                    {
                        listener.onError(new com.jalteren.sdk.Error(error));
                    }
                }).execute();

    }

    /**
     * Deletes the trip library
     *
     * @param options Use to define additional settings.
     * @param listener A response handler interface that is invoked when SDK receives the response
     *
     * @return {@link ICancellable} to cancel or poll request.
     *
     * @throws com.jalteren.sdk.TripLibraryManager.TripLibraryManagerException Thrown if options or listener are missing.
     */
    public  ICancellable deleteTripLibrary (final TripLibraryDeleteOptions options, final IDeleteTripLibraryListener listener)
    {
        if( options == null )
        {
            throw JalterenException.getOptionsRequiredException().as(TripLibraryManagerException.class);
        }
        else if(listener == null)
        {
            throw JalterenException.getCallbackRequiredException().as(TripLibraryManagerException.class);
        }

        // The options carry the secret key, so they are not logged.
        logger.debug("deleteTripLibrary requested.");

        // A null secret key cannot reach the factory, because the options constructor replaces it
        // with an empty string.
        return factory.createDeleteTripLibraryRequest(options.getSecretKey(),
                new Response.Listener<TripLibraryDeleteResponse>()
                {
                    @Override
                    public final void onResponse(TripLibraryDeleteResponse data)
                    {
                        logger.trace("Response: {}.", data);
                        listener.onResult(data);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public final void onErrorResponse(VolleyError error)
                    {
                        listener.onError(new com.jalteren.sdk.Error(error));
                    }
                }).execute();

    }

}
