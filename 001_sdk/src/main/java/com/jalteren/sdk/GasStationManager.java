package com.jalteren.sdk;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.GasStation;
import com.jalteren.sdk.model.GasStationCollection;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.SdkConfig;
import com.jalteren.sdk.model.SingleGasStationResult;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.UserPreferences;
import com.jalteren.sdk.utils.UserPreferences.Unit;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * The <code>GasStationManager</code> class represents one of the core JALTEREN Traffic manager classes responsible for 
 * access to JALTEREN gas station services. Through the <code>GasStationManager</code> you are able to perform the 
 * following:
 * <ul style="list-style-type: disc;">
 *   <li>Retrieve gas stations and their pricing information for specified areas.</li>
 *   <li>Retrieve detailed information for a single gas station.</li>
 * </ul>
 * </p>
 * <p>
 * Upon the completion of a gas station request, the <code>GasStationManager</code> instance returns its results through 
 * its corresponding listeners (for example, <code>IGasStationResponseListener</code>) or it indicates an error with an 
 * <code>Error</code> instance. The <code>GasStationManager</code> contains the public <strong>enum</strong> type 
 * <code>Actions</code> (using <code>GET_GAS_STATIONS</code> and <code>GET_GAS_STATION_INFORMATION</code>) and the 
 * <code>GasStationManagerException</code> class.
 * The two available listeners for the <code>GasStationManager</code> are as follows:
 * <ul style="list-style-type: disc;">
 *   <li><code>IGasStationResponseListener</code></li>
 *   <li><code>ISingleGasStationResponseListener</code></li>
 * </ul>
 * </p>
 *
 * <h4>Listeners</h4>
 *
 * <p>
 * Use listeners to receive gas station data. 
 * When results are received or an error is detected, your listener is invoked.
 * </p>
 * 
 */
public class GasStationManager extends AreaLimitedManager<GasStationManager.Actions>
{
	/**
	 * Exception type for all argument and area failures of this manager and its options. Its codes
	 * run from 9000 to 9005. A new code should take the next unused offset so that no two
	 * constants share a value.
	 */
	public static final class GasStationManagerException extends JalterenException
	{
		private static final long serialVersionUID = 1L;
        /** 
         * <p>Base error code for <code>GasStationManager</code> errors.</p> 
         * <p>Current value = 9000.</p>
         */
        private static final int BASE_ERROR_CODE = 9000;

        /**
         * <p>Error code indicating that the gas station ID is invalid. Current value = 9000.</p>
         */
        public static final int INVALID_GAS_STATION_ID = BASE_ERROR_CODE;
        
        /**
         * <p>Error code indicating that geographical area of query exceeds current limits. Current value = 9001.</p>
         */
        public static final int QUERY_AREA_EXCEEDED = BASE_ERROR_CODE + 1;
        
        /**
         * <p>Error code indicating that corner1 is invalid. Current value = 9002.</p>
         */
        public static final int INVALID_CORNER1 = BASE_ERROR_CODE + 2;
        
        /**
         * <p>Error code indicating that corner2 is invalid. Current value = 9003.</p>
         */
        public static final int INVALID_CORNER2 = BASE_ERROR_CODE + 3;
        
        /**
         * <p>Error code indicating that radius is invalid. Current value = 9004.</p>
         */
        public static final int INVALID_RADIUS = BASE_ERROR_CODE + 4;

        /**
         * <p>Error code indicating that center is invalid. Current value = 9005.</p>
         */
        public static final int INVALID_CENTER = BASE_ERROR_CODE + 5;
        
        /**
         * Runs once, when the class is first initialized, and adds a message to the inherited
         * errorMap for every code declared above. A code added without an entry here has no
         * message registered by this class.
         */
        static
        {
            // Entries are keyed by the int code. Putting a second message under the same code
            // replaces the first, which is why each constant needs its own offset from
            // BASE_ERROR_CODE.
            errorMap.put(INVALID_CORNER1, "Invalid corner1 parameter value.");
            errorMap.put(INVALID_CORNER2, "Invalid corner2 parameter value.");
            errorMap.put(INVALID_RADIUS, "Invalid radius parameter value.");
            errorMap.put(INVALID_GAS_STATION_ID, "Gas station ID is invalid.");
            errorMap.put(QUERY_AREA_EXCEEDED, "The geographical area of query exceeds current limits.");
            errorMap.put(INVALID_CENTER, "Invalid center parameter value.");
        }

        /**
         * Package-private, so code outside this package can catch these exceptions but cannot
         * create them with a code.
         */
        GasStationManagerException(int errorCode)
        {
            super(errorCode);
        }

        GasStationManagerException(String errorMessage, int errorCode)
        {
            super(errorMessage, errorCode);
        }
    }
    
    /**
     * Public <code>Actions</code> enum.
     */
    public enum Actions 
    { 
        /**
         * Selects the list refresh interval in getRefreshIntervalMs.
         */
        GET_GAS_STATIONS, 
        /**
         * Selects the per-station data refresh interval in getRefreshIntervalMs.
         */
        GET_GAS_STATION_INFORMATION 
    }
    
    private final Logger logger = LoggerFactory.getLogger(GasStationManager.class);
    
    /**
     * Allowed query area in square miles, taken from GeoUtils.getAreaOfCircle with the argument
     * 25. Both limits are computed once, when the class is initialized, and never change
     * afterward.
     */
    static final double GAS_STATION_ALLOWED_AREA_SQUARE_MILES = GeoUtils.getAreaOfCircle(25);
    /**
     * Converts the square-mile limit to square meters. One square mile is 1.609344 × 1.609344 =
     * 2.589988110336 square kilometers, and each square kilometer is 1000 × 1000 square meters. So
     * 100 square miles becomes about 258,998,811 square meters.
     */
    static final double GAS_STATION_ALLOWED_AREA_SQUARE_METERS =
        (GAS_STATION_ALLOWED_AREA_SQUARE_MILES * 1.609344 * 1.609344) * 1000 * 1000;

    private final RequestFactory factory;
    private final SdkConfigManager configManager;

    @Override
    protected final long getRefreshIntervalMs(Actions action)
    {
        // A null action is rejected here with the manager's own exception type. Switching on a
        // null enum would otherwise throw a NullPointerException.
        if (action == null)
        {
            throw JalterenException.getParameterNullException("action").as(GasStationManagerException.class);
        }

        // The configuration is read again on every call, so a changed gas station configuration
        // takes effect from the next call.
        final SdkConfig.GasStationsConfig stationsConfig = configManager.getGasStationsConfig();
        long value;
        switch (action)
        {
            case GET_GAS_STATIONS:
                value = stationsConfig.getRefreshListMs();
                break;

            // GET_GAS_STATION_INFORMATION shares its branch with default. Any action not named
            // above also gets the per-station data interval instead of failing.
            case GET_GAS_STATION_INFORMATION:
            default:
                value = stationsConfig.getRefreshDataMs();
                break;
        }

        return value;
    }
    
    /**
     * <p>
     * Gets a value indicating whether gas stations need to be shown based on the current zoom level.
     * </p>
     * @param zoom The current zoom level.
     * @return {@code true} if gas stations need to be shown, {@code false} otherwise
     */
    public final boolean showGasStations(int zoom) 
    {
        final SdkConfig.GasStationsConfig gasStationsConfig = configManager.getGasStationsConfig();
        // Both bounds are inclusive. With a minimum of 12 and a maximum of 18, zoom levels 12 and
        // 18 show stations but 11 and 19 do not. If the configured minimum exceeds the maximum, no
        // zoom level qualifies.
        return zoom >= gasStationsConfig.getDisplayMinZoomLevel()
                    && zoom <= gasStationsConfig.getDisplayMaxZoomLevel();
    }
    
    @Override
    public final double getAllowedArea(Unit units)
    {
        // A null unit is rejected with the manager's exception type instead of silently falling
        // through to the square-meter branch.
        if (units == null)
        {
            throw JalterenException.getParameterNullException("units").as(GasStationManagerException.class);
        }
        // Only MILES gets the square-mile figure. Every other unit, including METERS, receives
        // the square-meter figure.
        return (units == Unit.MILES) ? GAS_STATION_ALLOWED_AREA_SQUARE_MILES
                                     : GAS_STATION_ALLOWED_AREA_SQUARE_METERS;
    }

    /**
     * Builds its own request factory and uses the shared SdkConfigManager instance. Managers
     * created this way all read the same configuration.
     */
    GasStationManager()
    {
        this(new RequestFactory(), SdkConfigManager.getInstance());
    }

    /**
     * Takes both collaborators from the caller. Neither is checked here, so a null factory or
     * config manager fails only when a request is made or a configuration value is read.
     */
    GasStationManager(RequestFactory factory, SdkConfigManager configManager)
    {
        this.factory = factory;
        this.configManager = configManager;
    }
    
    /**
     * <p>
     * The specified <code>IGasStationResponseListener</code> will receive gas station information according to the 
     * specified options. 
     * </p>
     *
     * @param options The options, including center point of a circle and radius to get gas prices within. See 
     * <code>GasStationsRadiusOptions</code> for more information.
     * @param listener An <code>IGasStationResponseListener</code> instance for accessing the <code>GasStationCollection</code> 
     * results. See <code>IGasStationResponseListener</code>.
     * @return An <code>ICancellable</code> instance used to cancel the gas station search
     * request. See <code>ICancellable</code>.
     * @throws GasStationManagerException if either specified parameter value is not set as indicated previously.
     */
    public final ICancellable getGasStationsInRadius(GasStationsRadiusOptions options,
                                                     final IGasStationResponseListener listener)
    {
        // Options are checked before the listener. A call where both are null therefore reports
        // the missing options.
        if (options == null)
        {
            throw JalterenException.getOptionsRequiredException().as(GasStationManagerException.class);
        }
        if (listener == null)
        {
            throw JalterenException.getCallbackRequiredException().as(GasStationManagerException.class);
        }
        // The area check runs before anything is logged or sent. An oversized query throws on the
        // caller's thread and never reaches listener.onError.
        if (!isQueryAreaWithinLimits(options.getRadius(), options.getUnits()))
        {
            throw new GasStationManagerException(GasStationManagerException.QUERY_AREA_EXCEEDED);
        }

        // SLF4J formats the placeholder only when debug logging is enabled. The options' toString,
        // which builds both bitmask strings, runs only in that case.
        logger.debug("Get gas station in radius: {}.", options);
        // Called with the parsed collection when the request succeeds. The collection reaches the
        // caller's listener unchanged.
        final Response.Listener<GasStationCollection> successListener = new Response.Listener<GasStationCollection>()
        {
            @Override
            public final void onResponse(GasStationCollection response)
            {
                logger.trace("Response: {}.", response);
                listener.onResult(response);
            }
        };

        // Every failure arrives as a VolleyError and is wrapped in this SDK's Error, so callers
        // never receive a VolleyError directly.
        final Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public final void onErrorResponse(VolleyError error)
            {
                listener.onError(new Error(error));
            }
        };

        // The request is built and started in one step. The returned handle is the only way to
        // cancel it. The two bitmasks are turned into strings at this point, so changing them on
        // the options afterward does not alter this request. The product string is null when no
        // product filter applies.
        return factory.createGasStationsInRadiusRequest(options.getCenter(), options.getRadius(),
                                                        options.getUnits(), 
                                                        options.getOutputFieldsString(),
                                                        options.getProductTypesString(), 
                                                        successListener, errorListener).execute();
    }
    
    /**
     * <p>
     * The specified <code>IGasStationResponseListener</code> will receive gas station information according to the 
     * specified options.
     * </p>
     *
     * @param options The options, including the spatial box to get gas stations within. See 
	 *                <code>GasStationsBoxOptions</code> for more information.
     * @param listener An <code>IGasStationResponseListener</code> instance for accessing the <code>GasStationCollection</code> 
     * results. See <code>IGasStationResponseListener</code>.
     * @return An <code>ICancellable</code> instance used to cancel the gas station search
     * request. See <code>ICancellable</code>.
     * @throws GasStationManagerException if either specified parameter value is not set as indicated previously.
     */
    public final ICancellable getGasStationsInBox(final GasStationsBoxOptions options, 
    											  final IGasStationResponseListener listener)
    {
        // Options are checked before the listener. A call where both are null therefore reports
        // the missing options, and the area check only runs when both are present.
        if (options == null)
        {
            throw JalterenException.getOptionsRequiredException().as(GasStationManagerException.class);
        }
        if (listener == null)
        {
            throw JalterenException.getCallbackRequiredException().as(GasStationManagerException.class);
        }
        // The corners are passed in the order they were set. Nothing here reorders them or
        // requires a particular corner to come first.
        if (!isQueryAreaWithinLimits(options.getCorner1(), options.getCorner2()))
        {
            throw new GasStationManagerException(GasStationManagerException.QUERY_AREA_EXCEEDED);
        }

        logger.debug("Get gas stations in box: {}", options);
        final Response.Listener<GasStationCollection> successListener = new Response.Listener<GasStationCollection>()
        {
            @Override
            public void onResponse(GasStationCollection response)
            {
                logger.trace("Response: {}.", response);
                listener.onResult(response);
            }
        };

        // Every failure is wrapped in this SDK's Error, in the same way as for the radius query.
        final Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                listener.onError(new Error(error));
            }
        };

        // Both bitmask strings are computed now, so later changes to the options do not reach this
        // request. The product string is null when no filter applies.
        return factory.createGasStationsInBoxRequest(options.getCorner1(), options.getCorner2(),
                                                     options.getOutputFieldsString(),
                                                     options.getProductTypesString(), 
                                                     successListener, errorListener).execute();
    }
    /**
     * <p>
     * The specified <code>ISingleGasStationResponseListener</code> will receive gas station information according to the 
     * specified options. 
     * </p>
     *
     * @param options The gas station options. See <code>SingleGasStationOptions</code> for more information.
     * @param listener An <code>ISingleGasStationResponseListener</code> instance for accessing the <code>SingleGasStationResult</code> 
     * results. See <code>ISingleGasStationResponseListener</code> and <code>SingleGasStationResult</code>.
     * @return An <code>ICancellable</code> instance used to cancel the gas station 
     * information request. See <code>ICancellable</code>.
     * @throws GasStationManagerException if either specified parameter value is not set as indicated previously.
     */
    public final ICancellable getGasStationInformation(final SingleGasStationOptions options, 
    												   final ISingleGasStationResponseListener listener)
    {
        // No area check applies here, because the request is addressed by a single station ID
        // rather than by a region.
        if (options == null)
        {
            throw JalterenException.getOptionsRequiredException().as(GasStationManagerException.class);
        }
        if (listener == null)
        {
            throw JalterenException.getCallbackRequiredException().as(GasStationManagerException.class);
        }

        logger.debug("Single gas station: {}.", options);
        final Response.Listener<SingleGasStationResult> successListener = 
            new Response.Listener<SingleGasStationResult>()
        {
            @Override
            public final void onResponse(SingleGasStationResult response)
            {
                logger.trace("Response: {}.", response);
                listener.onResult(response);
            }  
        };
        
        // Every failure is wrapped in this SDK's Error, so the single-station listener sees the
        // same error type as the collection listeners.
        final Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public final void onErrorResponse(VolleyError error)
            {
                listener.onError(new Error(error));
            }
        };
        
        // getId cannot be null or empty at this point, because setGasStation rejects both during
        // construction.
        return factory.createSingleGasStationInformationRequest(options.getId(), options.getOutputFieldsString(),
                    options.getProductTypesString(), successListener, errorListener).execute();
    }
    
    /**
     * <p>
     * The base class for all gas station options.
     * </p>
     */
    private static abstract class GasStationsOptions
    {
        /**
         * <p>Constant indicating all gas station output fields. Current value is 255.</p>
         */
        public static final int OUTPUT_FIELDS_ALL = 0xFF;
        /**
         * Each private string is the token its bit contributes to the joined list. The casing
         * varies from token to token and is passed through exactly as written.
         */
        private static final String OUTPUT_FIELD_STRING_ALL = "All";

        /**
         * <p>Constant indicating the Brand output field. Current value is 1.</p>
         */
        public static final int OUTPUT_FIELDS_BRAND = 1;
        private static final String OUTPUT_FIELD_STRING_BRAND = "Brand";
        
        /**
         * <p>Constant indicating the LatLong output field. Current value is 2.</p>
         */
        public static final int OUTPUT_FIELDS_LOCATION = 2;
        private static final String OUTPUT_FIELD_STRING_LOCATION = "LatLong";
        
        /**
         * <p>Constant indicating the Address output field. Current value is 4.</p>
         */
        public static final int OUTPUT_FIELDS_ADDRESS = 4;
        private static final String OUTPUT_FIELD_STRING_ADDRESS = "Address";

        /**
         * <p>Constant indicating the Products output field. Current value is 8.</p>
         */
        public static final int OUTPUT_FIELDS_PRODUCTS = 8;
        private static final String OUTPUT_FIELD_STRING_PRODUCTS = "Products";

        /**
         * <p>Constant indicating the currency code output field. Current value is 16.</p>
         */
        public static final int OUTPUT_FIELDS_CURRENCY_CODE = 16;
        private static final String OUTPUT_FIELD_STRING_CURRENCY_CODE = "CurrencyCode";

        /**
         * <p>Constant indicating all product types. Current value is 65535.</p>
         */
        public static final int PRODUCT_TYPE_ALL = 0xFFFF;
        
        /**
         * <p>Constant indicating the biodiesel product type. Current value is 1.</p>
         */
        public static final int PRODUCT_TYPE_BIODIESEL = 1;
        private static final String PRODUCT_TYPE_STRING_BIODIESEL = "biodiesel";

        /**
         * <p>Constant indicating the diesel product type. Current value is 2.</p>
         */
        public static final int PRODUCT_TYPE_DIESEL = 2;
        private static final String PRODUCT_TYPE_STRING_DIESEL = "Diesel";

        /**
         * <p>Constant indicating the diesel plus product type. Current value is 4.</p>
         */
        public static final int PRODUCT_TYPE_DIESEL_PLUS = 4;
        private static final String PRODUCT_TYPE_STRING_DIESEL_PLUS = "Dieselplus";

        /**
         * <p>Constant indicating the diesel truck product type. Current value is 8.</p>
         */
        public static final int PRODUCT_TYPE_DIESEL_TRUCK = 8;
        private static final String PRODUCT_TYPE_STRING_DIESEL_TRUCK = "truckdiesel";

        /**
         * <p>Constant indicating the LPG (liquefied petroleum gas) product type. Current value is 16.</p>
         */
        public static final int PRODUCT_TYPE_LPG = 16;
        private static final String PRODUCT_TYPE_STRING_LPG = "LPG";
        
        /**
         * <p>Constant indicating the methane product type. Current value is 32.</p>
         */
        public static final int PRODUCT_TYPE_METHANE = 32;
        private static final String PRODUCT_TYPE_STRING_METHANE = "methane";
        
        /**
         * <p>Constant indicating the regular gasoline product type. Current value is 64.</p>
         */
        public static final int PRODUCT_TYPE_GASOLINE_REGULAR = 64;
        private static final String PRODUCT_TYPE_STRING_GASOLINE_REGULAR = "Regular";
        
        /**
         * <p>Constant indicating the mid-grade gasoline product type. Current value is 128.</p>
         */
        public static final int PRODUCT_TYPE_GASOLINE_MIDGRADE = 128;
        private static final String PRODUCT_TYPE_STRING_GASOLINE_MIDGRADE = "MidGrade";
        
        /**
         * <p>Constant indicating the premium gasoline product type. Current value is 256.</p>
         */
        public static final int PRODUCT_TYPE_GASOLINE_PREMIUM = 256;
        private static final String PRODUCT_TYPE_STRING_GASOLINE_PREMIUM = "Premium";

        /**
         * <p>Constant indicating the E85 gasoline product type. Current value is 512.</p>
         */
        public static final int PRODUCT_TYPE_GASOLINE_E85 = 512;
        private static final String PRODUCT_TYPE_STRING_GASOLINE_E85 = "E85";

        /**
         * <p>Constant indicating the normal (gas) product type. Current value is 1024.</p>
         */
        public static final int PRODUCT_TYPE_GASOLINE_NORMAL = 1024;
        private static final String PRODUCT_TYPE_STRING_GASOLINE_NORMAL = "normal";

        /**
         * <p>Constant indicating the SP92 product type. Current value is 2048.</p>
         */
        public static final int PRODUCT_TYPE_GASOLINE_SP92 = 2048;
        private static final String PRODUCT_TYPE_STRING_GASOLINE_SP92 = "SP92";
        
        /**
         * <p>Constant indicating the SP95 product type. Current value is 4096.</p>
         */
        public static final int PRODUCT_TYPE_GASOLINE_SP95 = 4096;
        private static final String PRODUCT_TYPE_STRING_GASOLINE_SP95 = "SP95";
        
        /**
         * <p>Constant indicating the SP95-E10 product type. Current value is 8192.</p>
         */
        public static final int PRODUCT_TYPE_GASOLINE_SP95_E10 = 8192;
        private static final String PRODUCT_TYPE_STRING_GASOLINE_SP95_E10 = "SP95-E10";
        
        /**
         * <p>Constant indicating the SP98 product type. Current value is 16384.</p>
         */
        public static final int PRODUCT_TYPE_GASOLINE_SP98 = 16384;
        private static final String PRODUCT_TYPE_STRING_GASOLINE_SP98 = "SP98";

        /**
         * Bitmask of OUTPUT_FIELDS_* values. Only the low eight bits decide whether "All" is sent,
         * and only the five named bits contribute names.
         */
        private int outputFields;
        /**
         * Bitmask of PRODUCT_TYPE_* values. Only the low sixteen bits decide whether the filter is
         * omitted, and only the fifteen named bits contribute names.
         */
        private int productTypes;

        /**
         * Initializes an instance of the <code>GasStationsOptions</code> class.
         */
        public GasStationsOptions()
        {
            // The defaults select everything, which the string builders turn into "All" and into
            // no product filter (null).
            this(OUTPUT_FIELDS_ALL, PRODUCT_TYPE_ALL);
        }

        /**
         * Initializes an instance of the <code>GasStationsOptions</code> class using a specified gas station
         * field output type.
         *
         * @param outputFields The gas station field output type (one or more gas station field output types). See
         *                     <code>OUTPUT_FIELDS_*</code> constants for more specific gas station field output
         *                     values.
         * @param productTypes The gas station product type (one or more gas station product types). See
         *                     <code>PRODUCT_TYPE_*</code> constants for more specific gas station product type values.
         */
        public GasStationsOptions(int outputFields, int productTypes) 
        {
            // Both setters are called while the object is being constructed, and each subclass
            // overrides them. The overrides only delegate to super and return this. They must not
            // read subclass fields, because those fields are still unset when this constructor
            // runs.
            super();
            this.setOutputFields(outputFields);
            this.setProductTypes(productTypes);
        }
        
        /**
         * <p>
         * Sets the gas station field output type (one or more gas station field output types). Chained method.
         * </p>
         * <p>
         * Valid values of <code>outputFields</code> are as follows:
         * <ul style="list-style-type: disc;">
         *   <li><code>OUTPUT_FIELDS_ALL</code>: Notes all gas station output fields (corresponds to the <code>String</code> value 
         *   of "All").</li>
         *   <li><code>OUTPUT_FIELDS_BRAND</code>: Notes the Brand gas station output field (corresponds to the <code>String</code> 
         *   value of "Brand").</li>
         *   <li><code>OUTPUT_FIELDS_ADDRESS</code>: Notes the Address gas station output field (corresponds to the <code>String</code> 
         *   value of "Address").</li>
         *   <li><code>OUTPUT_FIELDS_LOCATION</code>: Notes the LatLong gas station output field (corresponds to the <code>String</code> 
         *   value of "LatLong").</li>
         *   <li><code>OUTPUT_FIELDS_PRODUCTS</code>: Notes the Products gas station output field (corresponds to the <code>String</code> 
         *   value of "Products").</li>
         *   <li><code>OUTPUT_FIELDS_CURRENCY_CODE</code>: Notes the CurrencyCode gas station output field (corresponds to the <code>String</code> 
         *   value of "CurrencyCode").</li>
         * </ul>
         * </p>
         *
         * @param value The gas station field output type (one or more gas station field output types). See options
         * described previously.
         * @return If the member is successfully set, a <code>GasStationsOptions</code> instance is returned. 
         */
        public GasStationsOptions setOutputFields(int value) 
        {
            // Any int is stored without validation. The bits are interpreted only later, by
            // getOutputFieldsString, which ignores bits it has no name for.
            this.outputFields = value;
            return this;
        }
        
        /**
         * <p>
         * Retrieves the gas station field output type (one or more gas station field output types).
         * </p>
         * <p>
         * Valid values of <code>OutputFields</code> are as follows:
         * <ul style="list-style-type: disc;">
         *   <li><code>OUTPUT_FIELDS_ALL</code>: Notes all gas station output fields (corresponds to the <code>String</code> value 
         *   of "All").</li>
         *   <li><code>OUTPUT_FIELDS_BRAND</code>: Notes the Brand gas station output field (corresponds to the <code>String</code> 
         *   value of "Brand").</li>
         *   <li><code>OUTPUT_FIELDS_ADDRESS</code>: Notes the Address gas station output field (corresponds to the <code>String</code> 
         *   value of "Address").</li>
         *   <li><code>OUTPUT_FIELDS_LOCATION</code>: Notes the LatLong gas station output field (corresponds to the <code>String</code> 
         *   value of "LatLong").</li>
         *   <li><code>OUTPUT_FIELDS_PRODUCTS</code>: Notes the Products gas station output field (corresponds to the <code>String</code> 
         *   value of "Products").</li>
         *   <li><code>OUTPUT_FIELDS_CURRENCY_CODE</code>: Notes the CurrencyCode gas station output field (corresponds to the <code>String</code> 
         *   value of "CurrencyCode").</li>
         * </ul>
         * </p>
         *
         * @return The gas station field output type (one or more gas station field output types). See options described
         * previously.
         */
        final int getOutputFields() 
        {
            return this.outputFields;
        }
        
        /**
         * <p>
         * Sets the gas station product output type (one or more gas station product output types). Chained method.
         * </p>
         * <p>
         * Valid values of <code>productTypes</code> are as follows:
         * <ul style="list-style-type: disc;">
         *   <li><code>PRODUCT_TYPE_ALL</code>: Notes all gas station product types (no product type filter is 
         *   sent).</li>
         *   <li><code>PRODUCT_TYPE_BIODIESEL</code>: Notes the biodiesel gas station output field (corresponds to the <code>String</code> 
         *   value of "biodiesel").</li>
         *   <li><code>PRODUCT_TYPE_DIESEL</code>: Notes the diesel gas station output field (corresponds to the <code>String</code> 
         *   value of "Diesel").</li>
         *   <li><code>PRODUCT_TYPE_DIESEL_PLUS</code>: Notes the diesel plus gas station output field (corresponds to the <code>String</code> 
         *   value of "Dieselplus").</li>
         *   <li><code>PRODUCT_TYPE_DIESEL_TRUCK</code>: Notes the truck diesel gas station output field (corresponds to the <code>String</code> 
         *   value of "truckdiesel").</li>
         *   <li><code>PRODUCT_TYPE_LPG</code>: Notes the LPG (liquefied petroleum gas) gas product type (corresponds to the <code>String</code> 
         *   value of "LPG").</li>
         *   <li><code>PRODUCT_TYPE_METHANE</code>: Notes the methane gas product type (corresponds to the <code>String</code> 
         *   value of "methane").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_REGULAR</code>: Notes the regular gasoline product type (corresponds to the <code>String</code> 
         *   value of "Regular").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_MIDGRADE</code>: Notes the mid-grade gasoline product type (corresponds to the <code>String</code> 
         *   value of "MidGrade").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_PREMIUM</code>: Notes the premium gasoline product type (corresponds to the <code>String</code> 
         *   value of "Premium").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_E85</code>: Notes the E85 gasoline product type (corresponds to the <code>String</code> 
         *   value of "E85").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_NORMAL</code>: Notes the normal product type (corresponds to the <code>String</code> 
         *   value of "normal").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_SP92</code>: Notes the SP92 product type (corresponds to the <code>String</code> 
         *   value of "SP92").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_SP95</code>: Notes the SP95 product type (corresponds to the <code>String</code> 
         *   value of "SP95").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_SP95_E10</code>: Notes the SP95-E10 product type (corresponds to the <code>String</code> 
         *   value of "SP95-E10").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_SP98</code>: Notes the SP98 product type (corresponds to the <code>String</code> 
         *   value of "SP98").</li>
         * </ul>
         * </p>
         *
         * @param value The gas station product type (one or more gas station product types). See options described
		 *				previously.
         * @return If the member is successfully set, a <code>GasStationsOptions</code> instance is returned. 
         */
        public GasStationsOptions setProductTypes(int value) 
        {
            // Any int is stored without validation. The bits are interpreted only later, by
            // getProductTypesString, which ignores bits it has no name for.
            this.productTypes = value;
            return this;
        }
        
        /**
         * <p>
         * Retrieves the gas station product output type (one or more gas station product output types).
         * </p>
         * <p>
         * Valid values of <code>productTypes</code> are as follows:
         * <ul style="list-style-type: disc;">
         *   <li><code>PRODUCT_TYPE_ALL</code>: Notes all gas station product types (no product type filter is 
         *   sent).</li>
         *   <li><code>PRODUCT_TYPE_BIODIESEL</code>: Notes the biodiesel gas station output field (corresponds to the <code>String</code> 
         *   value of "biodiesel").</li>
         *   <li><code>PRODUCT_TYPE_DIESEL</code>: Notes the diesel gas station output field (corresponds to the <code>String</code> 
         *   value of "Diesel").</li>
         *   <li><code>PRODUCT_TYPE_DIESEL_PLUS</code>: Notes the diesel plus gas station output field (corresponds to the <code>String</code> 
         *   value of "Dieselplus").</li>
         *   <li><code>PRODUCT_TYPE_DIESEL_TRUCK</code>: Notes the truck diesel gas station output field (corresponds to the <code>String</code> 
         *   value of "truckdiesel").</li>
         *   <li><code>PRODUCT_TYPE_LPG</code>: Notes the LPG (liquefied petroleum gas) gas product type (corresponds to the <code>String</code> 
         *   value of "LPG").</li>
         *   <li><code>PRODUCT_TYPE_METHANE</code>: Notes the methane gas product type (corresponds to the <code>String</code> 
         *   value of "methane").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_REGULAR</code>: Notes the regular gasoline product type (corresponds to the <code>String</code> 
         *   value of "Regular").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_MIDGRADE</code>: Notes the mid-grade gasoline product type (corresponds to the <code>String</code> 
         *   value of "MidGrade").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_PREMIUM</code>: Notes the premium gasoline product type (corresponds to the <code>String</code> 
         *   value of "Premium").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_E85</code>: Notes the E85 gasoline product type (corresponds to the <code>String</code> 
         *   value of "E85").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_NORMAL</code>: Notes the normal product type (corresponds to the <code>String</code> 
         *   value of "normal").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_SP92</code>: Notes the SP92 product type (corresponds to the <code>String</code> 
         *   value of "SP92").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_SP95</code>: Notes the SP95 product type (corresponds to the <code>String</code> 
         *   value of "SP95").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_SP95_E10</code>: Notes the SP95-E10 product type (corresponds to the <code>String</code> 
         *   value of "SP95-E10").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_SP98</code>: Notes the SP98 product type (corresponds to the <code>String</code> 
         *   value of "SP98").</li>
         * </ul>
         * </p>
         *
         * @return The gas station product type (one or more gas station product types). See options described previously.
         */
        final int getProductTypes() 
        {
            return this.productTypes;
        }
        
        /**
         * Builds the comma-separated list of requested output fields; "All" when all or none are selected.
         */
        final String getOutputFieldsString() 
        {
            final List<String> outputFieldList = new ArrayList<String>();

            // Selects "All" when the low eight bits are all set or when the value is exactly zero.
            // Bits above 0xFF are ignored here, so 0x1FF also gives "All". OUTPUT_FIELDS_ALL sets
            // three bits (32, 64, 128) that have no name of their own. Setting the five named bits
            // (1 + 2 + 4 + 8 + 16 = 31) therefore does not count as All, and the list of five
            // names is built instead.
            if ((this.outputFields & 0xFF) == GasStationsOptions.OUTPUT_FIELDS_ALL || this.outputFields == 0) 
            {
                outputFieldList.add(OUTPUT_FIELD_STRING_ALL);
            } 
            else 
            {
                // Each test is independent, so any combination of the five named bits produces its
                // names in bit order. This order is Brand, LatLong, Address, Products,
                // CurrencyCode, whatever order the caller combined the constants in. For example,
                // 9 (BRAND | PRODUCTS) gives "Brand,Products" and 6 gives "LatLong,Address". A
                // value that sets only unnamed bits, such as 32, adds nothing and ends up as an
                // empty string.
                if ((this.outputFields & GasStationsOptions.OUTPUT_FIELDS_BRAND) == GasStationsOptions.OUTPUT_FIELDS_BRAND) 
                {
                    outputFieldList.add(OUTPUT_FIELD_STRING_BRAND);
                }
                if ((this.outputFields & GasStationsOptions.OUTPUT_FIELDS_LOCATION) == GasStationsOptions.OUTPUT_FIELDS_LOCATION) 
                {
                    outputFieldList.add(OUTPUT_FIELD_STRING_LOCATION);
                }
                if ((this.outputFields & GasStationsOptions.OUTPUT_FIELDS_ADDRESS) == GasStationsOptions.OUTPUT_FIELDS_ADDRESS) 
                {
                    outputFieldList.add(OUTPUT_FIELD_STRING_ADDRESS);
                }
                if ((this.outputFields & GasStationsOptions.OUTPUT_FIELDS_PRODUCTS) == GasStationsOptions.OUTPUT_FIELDS_PRODUCTS) 
                {
                    outputFieldList.add(OUTPUT_FIELD_STRING_PRODUCTS);
                }
                if ((this.outputFields & GasStationsOptions.OUTPUT_FIELDS_CURRENCY_CODE) == GasStationsOptions.OUTPUT_FIELDS_CURRENCY_CODE) 
                {
                    outputFieldList.add(OUTPUT_FIELD_STRING_CURRENCY_CODE);
                }
            }

            // This method never returns null. With one element the join gives just that element,
            // so the All branch yields exactly "All". With no elements it gives an empty string.
            return TextUtils.join(",", outputFieldList);
        }
        
        /**
         * Builds the comma-separated list of requested product types; {@code null} when all or none are selected.
         */
        final String getProductTypesString() 
        {
            String productTypesString = null;
            final List<String> productTypeList = new ArrayList<String>();

            // Returns null, meaning no product filter, when the low sixteen bits are all set or
            // when the value is exactly zero. The fifteen named types use bits 1 through 16384, so
            // setting every named bit (0x7FFF) is not PRODUCT_TYPE_ALL and yields all fifteen
            // names. Bits above 0xFFFF are ignored here, so 0x1FFFF also returns null.
            if (((this.productTypes & 0xFFFF) == GasStationsOptions.PRODUCT_TYPE_ALL) || this.productTypes == 0) 
            {
                productTypesString = null;
            } 
            else 
            {
                // The names are added in ascending bit order, from biodiesel (1) up to SP98
                // (16384). For example, 66 (DIESEL | GASOLINE_REGULAR) gives "Diesel,Regular". A
                // value that sets only the unnamed bit 0x8000 adds nothing here and yields an
                // empty string rather than null.
                if ((this.productTypes & GasStationsOptions.PRODUCT_TYPE_BIODIESEL) == GasStationsOptions.PRODUCT_TYPE_BIODIESEL) 
                {
                    productTypeList.add(PRODUCT_TYPE_STRING_BIODIESEL);
                }
                if ((this.productTypes & GasStationsOptions.PRODUCT_TYPE_DIESEL) == GasStationsOptions.PRODUCT_TYPE_DIESEL) 
                {
                    productTypeList.add(PRODUCT_TYPE_STRING_DIESEL);
                }
                if ((this.productTypes & GasStationsOptions.PRODUCT_TYPE_DIESEL_PLUS) == GasStationsOptions.PRODUCT_TYPE_DIESEL_PLUS) 
                {
                    productTypeList.add(PRODUCT_TYPE_STRING_DIESEL_PLUS);
                }
                if ((this.productTypes & GasStationsOptions.PRODUCT_TYPE_DIESEL_TRUCK) == GasStationsOptions.PRODUCT_TYPE_DIESEL_TRUCK) 
                {
                    productTypeList.add(PRODUCT_TYPE_STRING_DIESEL_TRUCK);
                }
                if ((this.productTypes & GasStationsOptions.PRODUCT_TYPE_LPG) == GasStationsOptions.PRODUCT_TYPE_LPG) 
                {
                    productTypeList.add(PRODUCT_TYPE_STRING_LPG);
                }
                if ((this.productTypes & GasStationsOptions.PRODUCT_TYPE_METHANE) == GasStationsOptions.PRODUCT_TYPE_METHANE) 
                {
                    productTypeList.add(PRODUCT_TYPE_STRING_METHANE);
                }
                if ((this.productTypes & GasStationsOptions.PRODUCT_TYPE_GASOLINE_REGULAR) == GasStationsOptions.PRODUCT_TYPE_GASOLINE_REGULAR) 
                {
                    productTypeList.add(PRODUCT_TYPE_STRING_GASOLINE_REGULAR);
                }
                if ((this.productTypes & GasStationsOptions.PRODUCT_TYPE_GASOLINE_MIDGRADE) == GasStationsOptions.PRODUCT_TYPE_GASOLINE_MIDGRADE) 
                {
                    productTypeList.add(PRODUCT_TYPE_STRING_GASOLINE_MIDGRADE);
                }
                if ((this.productTypes & GasStationsOptions.PRODUCT_TYPE_GASOLINE_PREMIUM) == GasStationsOptions.PRODUCT_TYPE_GASOLINE_PREMIUM) 
                {
                    productTypeList.add(PRODUCT_TYPE_STRING_GASOLINE_PREMIUM);
                }
                if ((this.productTypes & GasStationsOptions.PRODUCT_TYPE_GASOLINE_E85) == GasStationsOptions.PRODUCT_TYPE_GASOLINE_E85) 
                {
                    productTypeList.add(PRODUCT_TYPE_STRING_GASOLINE_E85);
                }
                if ((this.productTypes & GasStationsOptions.PRODUCT_TYPE_GASOLINE_NORMAL) == GasStationsOptions.PRODUCT_TYPE_GASOLINE_NORMAL) 
                {
                    productTypeList.add(PRODUCT_TYPE_STRING_GASOLINE_NORMAL);
                }
                if ((this.productTypes & GasStationsOptions.PRODUCT_TYPE_GASOLINE_SP92) == GasStationsOptions.PRODUCT_TYPE_GASOLINE_SP92) 
                {
                    productTypeList.add(PRODUCT_TYPE_STRING_GASOLINE_SP92);
                }
                if ((this.productTypes & GasStationsOptions.PRODUCT_TYPE_GASOLINE_SP95) == GasStationsOptions.PRODUCT_TYPE_GASOLINE_SP95) 
                {
                    productTypeList.add(PRODUCT_TYPE_STRING_GASOLINE_SP95);
                }
                if ((this.productTypes & GasStationsOptions.PRODUCT_TYPE_GASOLINE_SP95_E10) == GasStationsOptions.PRODUCT_TYPE_GASOLINE_SP95_E10) 
                {
                    productTypeList.add(PRODUCT_TYPE_STRING_GASOLINE_SP95_E10);
                }
                if ((this.productTypes & GasStationsOptions.PRODUCT_TYPE_GASOLINE_SP98) == GasStationsOptions.PRODUCT_TYPE_GASOLINE_SP98) 
                {
                    productTypeList.add(PRODUCT_TYPE_STRING_GASOLINE_SP98);
                }

                // The join runs only in this branch. As a result, the method returns either null,
                // for no filter, or a comma-separated list that can be empty. Callers must handle
                // both outcomes, unlike getOutputFieldsString, which always returns text.
                productTypesString = TextUtils.join(",", productTypeList);
            }

            return productTypesString;
        }
    }

    /**
     * <p>
     * The options used to perform a gas station search within a radius.
     * This class extends <code>GasStationsOptions</code>.
     * For more information, see <code>GasStationManager.GasStationsOptions</code>,
     * <code>GasStationManager.getGasStationsInRadius()</code>, and
     * <code>GasStationManager.IGasStationResponseListener</code>.
	 * </p>
	 * 
	 * <p>
     * This class can be used to search for gas stations using the
     * <code>getGasStationsInRadius()</code> method.
     * <code>GasStationsRadiusOptions</code> constructs the desired search
     * criteria (see <code>getGasStationsInRadius()</code> for more information).
	 * </p>
     */
    public static final class GasStationsRadiusOptions extends GasStationsOptions
    {
        private GeoPoint center;
        private double radius;
        private Unit units;

        /**
         * <p>
         * Initializes an instance of the <code>GasStationRadiusOptions</code> class using a specified center and
         * radius.
		 * See <code>getCenter()</code> and <code>getRadius()</code>.
		 * </p>
		 * 
		 * <p>
		 * The user preference unit is returned using <code>UserPreferences.getSettingUnits()</code>
		 * (see <code>getUnits()</code>.)
		 * </p>
		 * 
		 * <p>
		 * All output fields and product types are included
		 * (see <code>getOutputFieldsString()</code> and <code>getProductTypesString()</code>.)
		 * </p>
		 * <p>
		 * <b>Note:</b>
		 * The radius should be &gt;0.
		 * The unit (specified in <code>getUnits()</code>)
		 * can be <code>Unit.MILES</code> or <code>Unit.METERS</code>.
		 * See <code>getUnits()</code> for more information.
		 * </p>
         * @param center The geographical center to search gas stations within.
         * @param radius The radius of the circle for the search (in miles or meters; see note for more information).
         */
        public GasStationsRadiusOptions(GeoPoint center, double radius) 
        {
            // Units are read from UserPreferences only once, when these options are built. A later
            // change to the preference does not update this instance, though setUnits can.
            this(center, radius, UserPreferences.getSettingUnits());
        }

        /**
         * <p>
         * Initializes an instance of the <code>GasStationRadiusOptions</code> class using a specified center, radius,
         * and units of measure.
         * See <code>getCenter()</code>,
		 * <code>getRadius()</code>, and
		 * <code>getUnits()</code>.
		 * </p>
		 * 
		 * <p>
		 * All output fields and product types are included
		 * (see <code>getOutputFieldsString()</code> and <code>getProductTypesString()</code>.)
         * </p>
         *
         * @param center The geographical center to search gas stations within.
         * @param radius The radius of the circle for the search (in miles or meters; see note for more
		 * information).
         * @param units See <code>getUnits()</code> for more information.
         */
        public GasStationsRadiusOptions(GeoPoint center, double radius, Unit units) 
        {
            // The superclass stores the default bitmasks first. Each setter then validates its
            // value, so an invalid center, radius or units aborts construction with the matching
            // error code. The center is checked first: options with both a bad center and a bad
            // radius report INVALID_CENTER.
            super();
            this.setCenter(center);
            this.setRadius(radius);
            this.setUnits(units);
        }

        /**
         * <p>
         * Initializes an instance of the <code>GasStationRadiusOptions</code> class using a specified center, radius,
         * units of measure, output fields, and product types options.
         * See <code>getCenter()</code>,
		 * <code>getRadius()</code>,
		 * <code>getUnits()</code>,
		 * <code>getOutputFieldsString()</code>, and
		 * <code>getProductTypesString()</code>.
		 * </p>
		 * 
         * @param center The geographical center to search gas stations within.
         * @param radius The radius of the circle for the search (in miles or meters; see note for
		 * more information).
         * @param units See <code>getUnits()</code> for more information.
         * @param outputFields See <code>getOutputFields()</code> (in string format) for more information.
         * @param productTypes See <code>getProductTypesString()</code> (in string format) for more information.
         */
        public GasStationsRadiusOptions(GeoPoint center, double radius, Unit units,
        								int outputFields, int productTypes)
        {
        	// Same order as the three-argument constructor. The given bitmasks are stored without
        	// checks, and then center, radius and units are validated in that sequence.
        	super(outputFields, productTypes);
            this.setCenter(center);
            this.setRadius(radius);
            this.setUnits(units);
        }
        
        /**
         * <p>
         * Sets the field output type (one or more field output types) within the <code>GasStationsRadiusOptions</code>. 
         * Chained method.
         * </p>
         * <p>
         * Valid values of <code>outputFields</code> are as follows:
         * <ul style="list-style-type: disc;">
         *   <li><code>OUTPUT_FIELDS_ALL</code>: Notes all output fields (corresponds to the <code>String</code> value 
         *   of "All").</li>
         *   <li><code>OUTPUT_FIELDS_BRAND</code>: Notes the Brand output field (corresponds to the <code>String</code> 
         *   value of "Brand").</li>
         *   <li><code>OUTPUT_FIELDS_ADDRESS</code>: Notes the Address output field (corresponds to the <code>String</code> 
         *   value of "Address").</li>
         *   <li><code>OUTPUT_FIELDS_LOCATION</code>: Notes the LatLong output field (corresponds to the <code>String</code> 
         *   value of "LatLong").</li>
         *   <li><code>OUTPUT_FIELDS_PRODUCTS</code>: Notes the Products output field (corresponds to the <code>String</code> 
         *   value of "Products").</li>
         *   <li><code>OUTPUT_FIELDS_CURRENCY_CODE</code>: Notes the CurrencyCode output field (corresponds to the <code>String</code> 
         *   value of "CurrencyCode").</li>
         * </ul>
         * </p>
         *
         * @param value The field output type (one or more field output types). See options described
         * previously.
         * @return If the member is successfully set, a <code>GasStationsRadiusOptions</code> instance is returned. 
         */
        @Override
        public final GasStationsRadiusOptions setOutputFields(int value) 
        {
            // Overridden only to narrow the return type, so chained calls keep
            // GasStationsRadiusOptions and can continue with setCenter or setRadius.
            super.setOutputFields(value);
            return this;
        }
        
        /**
         * <p>
         * Sets the field product type (one or more field output types) within the <code>GasStationsRadiusOptions</code>. 
         * Chained method.
         * </p>
         * <p>
         * Valid values of <code>productTypes</code> are as follows:
         * <ul style="list-style-type: disc;">
         *   <li><code>PRODUCT_TYPE_ALL</code>: Notes all product types (no product type filter is 
         *   sent).</li>
         *   <li><code>PRODUCT_TYPE_BIODIESEL</code>: Notes the biodiesel output field (corresponds to the <code>String</code> 
         *   value of "biodiesel").</li>
         *   <li><code>PRODUCT_TYPE_DIESEL</code>: Notes the diesel output field (corresponds to the <code>String</code> 
         *   value of "Diesel").</li>
         *   <li><code>PRODUCT_TYPE_DIESEL_PLUS</code>: Notes the diesel plus output field (corresponds to the <code>String</code> 
         *   value of "Dieselplus").</li>
         *   <li><code>PRODUCT_TYPE_DIESEL_TRUCK</code>: Notes the truck diesel output field (corresponds to the <code>String</code> 
         *   value of "truckdiesel").</li>
         *   <li><code>PRODUCT_TYPE_LPG</code>: Notes the LPG output field (corresponds to the <code>String</code> 
         *   value of "LPG").</li>
         *   <li><code>PRODUCT_TYPE_METHANE</code>: Notes the methane output field (corresponds to the <code>String</code> 
         *   value of "methane").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_REGULAR</code>: Notes regular-grade gasoline output field (corresponds to the <code>String</code> 
         *   value of "Regular").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_MIDGRADE</code>: Notes the mid-grade gasoline output field (corresponds to the <code>String</code> 
         *   value of "MidGrade").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_PREMIUM</code>: Notes the premium grade gasoline output field (corresponds to the <code>String</code> 
         *   value of "Premium").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_E85</code>: Notes the E85 gasoline output field (corresponds to the <code>String</code> 
         *   value of "E85").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_NORMAL</code>: Notes the normal product output field (corresponds to the <code>String</code> 
         *   value of "normal").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_SP92</code>: Notes the SP92 product output field (corresponds to the <code>String</code> 
         *   value of "SP92").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_SP95</code>: Notes the SP95 product output field (corresponds to the <code>String</code> 
         *   value of "SP95").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_SP95_E10</code>: Notes the SP95-E10 product output field (corresponds to the <code>String</code> 
         *   value of "SP95-E10").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_SP98</code>: Notes the SP98 product output field (corresponds to the <code>String</code> 
         *   value of "SP98").</li>
         * </ul>
         * </p>
         *
         * @param value The field product type (one or more field product types). See options described
         * previously.
         * @return If the member is successfully set, a <code>GasStationsRadiusOptions</code> instance is returned. 
         */
        @Override
        public final GasStationsRadiusOptions setProductTypes(int value) 
        {
            // Overridden only to narrow the return type for chaining. The stored bitmask is
            // handled entirely by the superclass.
            super.setProductTypes(value);
            return this;
        }
        
        /**
         * <p>
         * Sets the center geographical coordinates (latitude and longitude) to search within. Chained method.
         * </p>
         *
         * @param value The geographical center coordinates to search within.
         * @return If the member is successfully set, a <code>GasStationsRadiusOptions</code> instance is returned. 
         */
        public final GasStationsRadiusOptions setCenter(GeoPoint value) 
        {
			// Anything GeoPoint.isValid rejects is refused here. The previous center stays in
			// place, and the error is thrown before the field changes.
			if (!GeoPoint.isValid(value))
			{
				throw new GasStationManagerException(GasStationManagerException.INVALID_CENTER);
			}
            this.center = value;
            return this;
        }
        
        /**
         * <p>
         * Gets the center geographical coordinates (latitude and longitude) to search within.
         * </p>
         *
         * @return The geographical center coordinates to search within.
         */
        final GeoPoint getCenter() 
        {
            return this.center;
        }
        
        /**
         * <p>
         * Sets the radius (in miles or meters) of the circle to search within. Chained method.
         * </p>
         * <p>
         * <b>Note:</b>
         * The radius should be &gt;0.
		 * The unit (specified in <code>getUnits()</code>) can be
		 * <code>Unit.MILES</code> or <code>Unit.METERS</code>.
		 * See <code>getUnits()</code> for more information.
		 * </p>
         * @param value The radius (in miles or meters) based on <code>getUnits()</code> for more information.
         * @return If the member is successfully set, a <code>GasStationsRadiusOptions</code> instance is returned. 
         */
        public final GasStationsRadiusOptions setRadius(double value) 
        {
			// Zero and negative radii are refused, and a refused value leaves the earlier radius
			// in place. The radius is stored as given and read in whatever unit getUnits holds.
			// Changing the units later does not convert it, so a radius of 10 means 10 miles or 10
			// meters depending on the current units.
			if (value <= 0) 
			{
				throw new GasStationManagerException(GasStationManagerException.INVALID_RADIUS);
			}
            this.radius = value;
            return this;
        }
        
        /**
         * <p>
         * Gets the radius (in miles or meters) of the circle to search within (see <code>getUnits()</code>
		 * for more information).
         * </p>
         *
         * @return The radius (in miles or meters). See <code>setRadius</code> for more information.
         */
        final double getRadius() 
        {
            return this.radius;
        }
        
        /**
         * <p>
         * Sets the unit of measurements to use within the gas station search. Chained method.
         * </p>
         * <p>
         * Valid values of <code>units</code> are as follows:
         * <ul style="list-style-type: disc;">
         *   <li><code>MILES</code>: Selects miles as the preferred distance measurement.</li>
         *   <li><code>METERS</code>: Selects meters as the preferred distance measurement.</li>
         * </ul>
         * <p>
         * <b>Note:</b>
         * The UserPreferences default units setting is used by default
         * (using <code>UserPreferences.getSettingUnits()</code>).
		 * See the <code>UserPreferences</code> class definition for more information.
		 * </p>
         * @param units The measurement units to use based on enum values described previously.
		 * @return If the member is successfully set, a <code>GasStationsRadiusOptions</code> instance is returned. 
         */
        public final GasStationsRadiusOptions setUnits(Unit units) 
        {
            // A null unit is refused. This means getUnits never returns null once construction has
            // succeeded, which getGasStationsInRadius relies on for its area check.
            if (units == null)
            {
                throw JalterenException.getParameterNullException("units").as(GasStationManagerException.class);
            }
            this.units = units;
            return this;
        }
        
        /**
         * <p>
         * Gets the unit of measurements to use within the gas station search.
         * </p>
         * <p>
         * <b>Note:</b>
         * The UserPreferences default units setting is used by default.
		 * See the <code>UserPreferences</code> class definition for more information.
		 * </p>
         * <p>
         * Valid values of <code>Units</code> are as follows:
         * <ul style="list-style-type: disc;">
         *   <li><code>MILES</code>: Selects miles as the preferred distance measurement.</li>
         *   <li><code>METERS</code>: Selects meters as the preferred distance measurement.</li>
         * </ul>
         * </p>
         *
         * @return The measurement unit to use. See values described previously and <code>UserPreferences</code> for 
         * more information.
         */
        final Unit getUnits() 
        {
            return this.units;
        }

        /**
         * @return A <code>String</code> containing the values of the <code>GasStationsRadiusOptions</code> properties.
         */
        @Override
        public final String toString() 
        {
            StringBuilder sb = new StringBuilder();
            
            // getProductTypesString can return null, which StringBuilder appends as the text null.
            // The output therefore shows productTypesString: "null" when no filter applies.
            sb.append(this.getClass().getSimpleName()).append(" = {");

            sb
	            .append("outputFields: \"").append(String.valueOf(this.getOutputFields())).append("\"")
                .append(", outputFieldsString: \"").append(this.getOutputFieldsString()).append("\"")
                .append(", productTypes: \"").append(String.valueOf(this.getProductTypes())).append("\"")
                .append(", productTypesString: \"").append(this.getProductTypesString()).append("\"")
	            .append(", center: \"").append(this.getCenter()).append("\"")
	            .append(", radius: \"").append(this.getRadius()).append("\"")
	            .append(", units: \"").append(this.getUnits()).append("\"")
	            .append("}");
            return sb.toString();
        }
    }

    /**
     * <p>
     * The options used to get gas stations within a spatial box.
     * This class extends <code>GasStationsOptions</code>.
     * For more information, see <code>GasStationManager.GasStationsOptions</code>,
     * <code>GasStationManager.getGasStationsInBox()</code>, and
     * <code>GasStationManager.IGasStationResponseListener</code>.
	 * </p>
	 * 
	 * <p>
	 * This class can be used to search for gas stations using the
	 * <code>getGasStationsInBox()</code> method.
	 * <code>GasStationsBoxOptions</code> constructs the desired search criteria
	 * (see <code>getGasStationsInBox()</code> for more information).
	 * <p>
     */
    public static final class GasStationsBoxOptions extends GasStationsOptions
    {
        private GeoPoint corner1;
        private GeoPoint corner2;
        
       /**
         * Initializes an instance of the <code>GasStationsBoxOptions</code> class using a specified spatial box (coordinate sets).
         * See <code>getCorner1()</code> and <code>getCorner2()</code> for more information.
		 * <p>
		 * <b>Note:</b>
		 * All output fields and product types are included
		 * (see <code>getOutputFieldsString()</code> and
		 * <code>getProductTypesString()</code>).
         * </p>
         *
         * @param corner1 One corner of the spatial box to search in.
         * @param corner2 The other corner of the spatial box to search in.
         */          
        public GasStationsBoxOptions(GeoPoint corner1, GeoPoint corner2) 
        {
            // Delegates so that both corners pass through the validating setters. The bitmasks
            // default to all fields and no product filter.
            this(corner1, corner2, OUTPUT_FIELDS_ALL, PRODUCT_TYPE_ALL);
        }

        /**
         * <p>
         * Initializes an instance of the <code>GasStationsBoxOptions</code> class using a specified spatial box (coordinate sets),
         * output fields, and product types.
         * See <code>getCorner1()</code>, <code>getCorner2()</code>, <code>getOutputFieldsString()</code>, and
         * <code>getProductTypesString()</code> for more information.
         * </p>
         *
         * @param corner1 One corner of the spatial box to search in.
         * @param corner2 The other corner of the spatial box to search in.
         * @param outputFields See <code>getOutputFieldsString()</code> for more information.
         * @param productTypes See <code>getProductTypesString()</code> for more information.
         */       
        public GasStationsBoxOptions(GeoPoint corner1, GeoPoint corner2,
        							 int outputFields, int productTypes) 
        {
        	// The given bitmasks are stored without checks. The corners are then validated in
        	// order, so two bad corners report INVALID_CORNER1.
        	super(outputFields, productTypes);
            this.setCorner1(corner1);
            this.setCorner2(corner2);
        }
        
        /**
         * <p>
         * Sets the field output type (one or more field output types) within the <code>GasStationsBoxOptions</code>. 
         * Chained method.
         * </p>
         * <p>
         * Valid values of <code>outputFields</code> are as follows:
         * <ul style="list-style-type: disc;">
         *   <li><code>OUTPUT_FIELDS_ALL</code>: Notes all output fields (corresponds to the <code>String</code> value 
         *   of "All").</li>
         *   <li><code>OUTPUT_FIELDS_BRAND</code>: Notes the Brand output field (corresponds to the <code>String</code> 
         *   value of "Brand").</li>
         *   <li><code>OUTPUT_FIELDS_ADDRESS</code>: Notes the Address output field (corresponds to the <code>String</code> 
         *   value of "Address").</li>
         *   <li><code>OUTPUT_FIELDS_LOCATION</code>: Notes the LatLong output field (corresponds to the <code>String</code> 
         *   value of "LatLong").</li>
         *   <li><code>OUTPUT_FIELDS_PRODUCTS</code>: Notes the Products output field (corresponds to the <code>String</code> 
         *   value of "Products").</li>
         *   <li><code>OUTPUT_FIELDS_CURRENCY_CODE</code>: Notes the CurrencyCode output field (corresponds to the <code>String</code> 
         *   value of "CurrencyCode").</li>
         * </ul>
         * </p>
         *
         * @param value The field output type (one or more field output types). See options described
         * previously.
         * @return If the member is successfully set, a <code>GasStationsBoxOptions</code> instance is returned. 
         */
        @Override
        public final GasStationsBoxOptions setOutputFields(int value) 
        {
            // Overridden only to narrow the return type, so chained calls can continue with
            // setCorner1 or setCorner2.
            super.setOutputFields(value);
            return this;
        }
        
        /**
         * <p>
         * Sets the product types for the gas station output within the <code>GasStationsBoxOptions</code>. 
         * Chained method.
         * </p>
         * <p>
         * Valid values of <code>productTypes</code> are as follows:
         * <ul style="list-style-type: disc;">
         *   <li><code>PRODUCT_TYPE_ALL</code>: Notes all product types (no product type filter is 
         *   sent).</li>
         *   <li><code>PRODUCT_TYPE_BIODIESEL</code>: Notes the biodiesel output field (corresponds to the <code>String</code> 
         *   value of "biodiesel").</li>
         *   <li><code>PRODUCT_TYPE_DIESEL</code>: Notes the diesel output field (corresponds to the <code>String</code> 
         *   value of "Diesel").</li>
         *   <li><code>PRODUCT_TYPE_DIESEL_PLUS</code>: Notes the diesel plus output field (corresponds to the <code>String</code> 
         *   value of "Dieselplus").</li>
         *   <li><code>PRODUCT_TYPE_DIESEL_TRUCK</code>: Notes the truck diesel output field (corresponds to the <code>String</code> 
         *   value of "truckdiesel").</li>
         *   <li><code>PRODUCT_TYPE_LPG</code>: Notes the LPG output field (corresponds to the <code>String</code> 
         *   value of "LPG").</li>
         *   <li><code>PRODUCT_TYPE_METHANE</code>: Notes the methane output field (corresponds to the <code>String</code> 
         *   value of "methane").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_REGULAR</code>: Notes regular-grade gasoline output field (corresponds to the <code>String</code> 
         *   value of "Regular").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_MIDGRADE</code>: Notes the mid-grade gasoline output field (corresponds to the <code>String</code> 
         *   value of "MidGrade").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_PREMIUM</code>: Notes the premium grade gasoline output field (corresponds to the <code>String</code> 
         *   value of "Premium").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_E85</code>: Notes the E85 gasoline output field (corresponds to the <code>String</code> 
         *   value of "E85").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_NORMAL</code>: Notes the normal product output field (corresponds to the <code>String</code> 
         *   value of "normal").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_SP92</code>: Notes the SP92 product output field (corresponds to the <code>String</code> 
         *   value of "SP92").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_SP95</code>: Notes the SP95 product output field (corresponds to the <code>String</code> 
         *   value of "SP95").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_SP95_E10</code>: Notes the SP95-E10 product output field (corresponds to the <code>String</code> 
         *   value of "SP95-E10").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_SP98</code>: Notes the SP98 product output field (corresponds to the <code>String</code> 
         *   value of "SP98").</li>
         * </ul>
         * </p>
         *
         * @param value The product types to include in the response. See options described previously.
         * @return If the member is successfully set, a <code>GasStationsBoxOptions</code> instance is returned. 
         */
        @Override
        public final GasStationsBoxOptions setProductTypes(int value) 
        {
            // Overridden only to narrow the return type for chaining. The stored bitmask is
            // handled entirely by the superclass.
            super.setProductTypes(value);
            return this;
        }
        
        /**
         * <p>
         * Sets one spatial box corner (of two or more coordinates) to search within the gas stations search. 
         * Chained method.
         * </p>
         *
         * @param value One of the corners of the spatial box.
         * @return If the member is successfully set, a <code>GasStationsBoxOptions</code> instance is returned. 
         */
        public final GasStationsBoxOptions setCorner1(GeoPoint value) 
        {
			// A refused corner throws INVALID_CORNER1 before the field is written, so the
			// previously stored corner1 is kept.
			if (!GeoPoint.isValid(value))
			{
				throw new GasStationManagerException(GasStationManagerException.INVALID_CORNER1);
			}
            this.corner1 = value;
            return this;
        }
        
        /**
         * <p>
         * Retrieves one spatial box corner (of two or more coordinates) to search within the gas stations search.
         * </p>
         *
         * @return One of the corners of the spatial box.
         */
        final GeoPoint getCorner1() 
        {
            return this.corner1;
        }
        
        /**
         * <p>
         * Sets one spatial box corner (of two or more coordinates) to search within the gas
         * stations search. Chained method.
         * </p>
         *
         * @param value One of the corners of the spatial box.
         * @return If the member is successfully set, a <code>GasStationsBoxOptions</code> instance is returned. 
         */
        public final GasStationsBoxOptions setCorner2(GeoPoint value) 
        {
            // A refused corner throws INVALID_CORNER2 before the field is written, so the
            // previously stored corner2 is kept.
            if (!GeoPoint.isValid(value))
            {
                throw new GasStationManagerException(GasStationManagerException.INVALID_CORNER2);
            }
            this.corner2 = value;
            return this;
        }
        
        /**
         * <p>
         * Gets the other spatial box corner (of two or more coordinates) to search within the gas stations search.
         * </p>
         *
         * @return The other corner of the spatial box.
         */
        final GeoPoint getCorner2() 
        {
            return this.corner2;
        }
    
        /**
         * @return A <code>String</code> containing the values of the <code>GasStationsBoxOptions</code> properties.
         */
        @Override
        public final String toString() 
        {
            StringBuilder sb = new StringBuilder();
            
            sb.append(this.getClass().getSimpleName()).append(" = {");

            // Each corner is printed through its own toString. The setters refused any corner that
            // GeoPoint.isValid rejects during construction.
            sb
	            .append("outputFields: \"").append(String.valueOf(this.getOutputFields())).append("\"")
	            .append(", outputFieldsString: \"").append(this.getOutputFieldsString()).append("\"")
	            .append(", productTypes: \"").append(String.valueOf(this.getProductTypes())).append("\"")
                .append(", productTypesString: \"").append(this.getProductTypesString()).append("\"")
	            .append(", corner1: \"").append(this.getCorner1().toString()).append("\"")
	            .append(", corner2: \"").append(this.getCorner2().toString()).append("\"")
	            .append("}");
            return sb.toString();
        }
    }

    /**
     * <p>
     * The options used to search for a single gas station.
     * This class extends <code>GasStationsOptions</code>.
     * For more information, see <code>GasStationManager.GasStationsOptions</code>,
     * <code>GasStationManager.getGasStationInformation()</code>, and
     * <code>GasStationManager.ISingleGasStationResponseListener</code>.
	 * </p>
	 * 
	 * <p>
	 * This class can be used to search for a single gas station using the
	 * <code>getGasStationInformation()</code> method.
	 * <code>SingleGasStationOptions</code> constructs the desired search criteria
	 * (see <code>getGasStationInformation()</code> for more information).
	 * </p>
     */
    public static final class SingleGasStationOptions extends GasStationsOptions
    {
        private String id;
        
        /**
         * <p>
         * Initializes an instance of the <code>SingleGasStationOptions</code> class using the specified gas station.
         * See <code>setGasStation()</code> for more information.
         * </p>
         * <p>
         * <b>Note:</b>
         * All output fields and product types are used.
		 * See <code>getOutputFieldsString()</code> and <code>getProductTypesString()</code> for more information.
		 * </p>
         *
         * @param gasStation The search gas station.
         */        
        public SingleGasStationOptions(GasStation gasStation)
        {
            // Delegates so that the station passes through setGasStation, with all fields and no
            // product filter.
            this(gasStation, OUTPUT_FIELDS_ALL, PRODUCT_TYPE_ALL);
        }

        /**
         * <p>
         * Initializes an newly created instance of the <code>SingleGasStationOptions</code> class using a specified gas 
         * station, output fields, and product types.
         * See <code>setGasStation()</code>, <code>getOutputFieldsString()</code>, and 
         * <code>getProductTypesString()</code> for more information.
         * </p>
         *
         * @param gasStation The gas station to return gas information for. See <code>setGasStation()</code> for more 
         * information.
         * @param outputFields See <code>getOutputFieldsString()</code> for more information.
         * @param productTypes See <code>getProductTypesString()</code> for more information.
         */        
        public SingleGasStationOptions(GasStation gasStation, int outputFields, int productTypes) 
        {
            // The bitmasks are stored before the station is validated. A rejected station still
            // aborts construction with INVALID_GAS_STATION_ID.
            super(outputFields, productTypes);

            this.setGasStation(gasStation);
        }
        
        /**
         * <p>
         * Sets the field output type (one or more field output types) within the <code>SingleGasStationOptions</code>. 
         * Chained method.
         * </p>
         * <p>
         * Valid values of <code>outputFields</code> are as follows:
         * <ul style="list-style-type: disc;">
         *   <li><code>OUTPUT_FIELDS_ALL</code>: Notes all output fields (corresponds to the <code>String</code> value 
         *   of "All").</li>
         *   <li><code>OUTPUT_FIELDS_BRAND</code>: Notes the Brand output field (corresponds to the <code>String</code> 
         *   value of "Brand").</li>
         *   <li><code>OUTPUT_FIELDS_ADDRESS</code>: Notes the Address output field (corresponds to the <code>String</code> 
         *   value of "Address").</li>
         *   <li><code>OUTPUT_FIELDS_LOCATION</code>: Notes the LatLong output field (corresponds to the <code>String</code> 
         *   value of "LatLong").</li>
         *   <li><code>OUTPUT_FIELDS_PRODUCTS</code>: Notes the Products output field (corresponds to the <code>String</code> 
         *   value of "Products").</li>
         *   <li><code>OUTPUT_FIELDS_CURRENCY_CODE</code>: Notes the CurrencyCode output field (corresponds to the <code>String</code> 
         *   value of "CurrencyCode").</li>
         * </ul>
         * </p>
         *
         * @param value The field output type (one or more field output types). See options described
         * previously.
         * @return If the member is successfully set, a <code>SingleGasStationOptions</code> instance is returned. 
         */
        @Override
        public SingleGasStationOptions setOutputFields(int value) 
        {
            // Overridden only to narrow the return type, so chained calls can continue with
            // setGasStation.
            super.setOutputFields(value);
            return this;
        }
        
        /**
         * <p>
         * Sets the product types for the gas station output within the <code>SingleGasStationOptions</code>. 
         * Chained method.
         * </p>
         * <p>
         * Valid values of <code>productTypes</code> are as follows:
         * <ul style="list-style-type: disc;">
         *   <li><code>PRODUCT_TYPE_ALL</code>: Notes all product types (no product type filter is 
         *   sent).</li>
         *   <li><code>PRODUCT_TYPE_BIODIESEL</code>: Notes the biodiesel output field (corresponds to the <code>String</code> 
         *   value of "biodiesel").</li>
         *   <li><code>PRODUCT_TYPE_DIESEL</code>: Notes the diesel output field (corresponds to the <code>String</code> 
         *   value of "Diesel").</li>
         *   <li><code>PRODUCT_TYPE_DIESEL_PLUS</code>: Notes the diesel plus output field (corresponds to the <code>String</code> 
         *   value of "Dieselplus").</li>
         *   <li><code>PRODUCT_TYPE_DIESEL_TRUCK</code>: Notes the truck diesel output field (corresponds to the <code>String</code> 
         *   value of "truckdiesel").</li>
         *   <li><code>PRODUCT_TYPE_LPG</code>: Notes the LPG output field (corresponds to the <code>String</code> 
         *   value of "LPG").</li>
         *   <li><code>PRODUCT_TYPE_METHANE</code>: Notes the methane output field (corresponds to the <code>String</code> 
         *   value of "methane").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_REGULAR</code>: Notes regular-grade gasoline output field (corresponds to the <code>String</code> 
         *   value of "Regular").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_MIDGRADE</code>: Notes the mid-grade gasoline output field (corresponds to the <code>String</code> 
         *   value of "MidGrade").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_PREMIUM</code>: Notes the premium grade gasoline output field (corresponds to the <code>String</code> 
         *   value of "Premium").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_E85</code>: Notes the E85 gasoline output field (corresponds to the <code>String</code> 
         *   value of "E85").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_NORMAL</code>: Notes the normal product output field (corresponds to the <code>String</code> 
         *   value of "normal").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_SP92</code>: Notes the SP92 product output field (corresponds to the <code>String</code> 
         *   value of "SP92").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_SP95</code>: Notes the SP95 product output field (corresponds to the <code>String</code> 
         *   value of "SP95").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_SP95_E10</code>: Notes the SP95-E10 product output field (corresponds to the <code>String</code> 
         *   value of "SP95-E10").</li>
         *   <li><code>PRODUCT_TYPE_GASOLINE_SP98</code>: Notes the SP98 product output field (corresponds to the <code>String</code> 
         *   value of "SP98").</li>
         * </ul>
         * </p>
         *
         * @param value The product types to include in the response. See options described previously.
         * @return If the member is successfully set, a <code>SingleGasStationOptions</code> instance is returned. 
         */
        @Override
        public SingleGasStationOptions setProductTypes(int value) 
        {
            // Overridden only to narrow the return type for chaining. The stored bitmask is
            // handled entirely by the superclass.
            super.setProductTypes(value);
            return this;
        }
        
        /**
         * <p>
         * Sets the gas station to return gas information for within the <code>SingleGasStationOptions</code>. 
         * Chained method.
         * </p>
         *
         * @param gasStation The gas station; it must have a non-empty ID.
         * @return If the member is successfully set, a <code>SingleGasStationOptions</code> instance is returned. 
         */
        public final SingleGasStationOptions setGasStation(GasStation gasStation)
        {
            // A null station and a station with a null or empty ID both fail with
            // INVALID_GAS_STATION_ID. Because the constructor calls this method, every constructed
            // instance holds a non-empty ID.
            if ((gasStation == null) || (TextUtils.isEmpty(gasStation.getID())))
            {
                throw new GasStationManagerException(GasStationManagerException.INVALID_GAS_STATION_ID);
            }
            // Only the ID string is kept. These options hold no reference to the GasStation object
            // itself.
            this.id = gasStation.getID();
            return this;
        }
       
        /**
         * <p>
         * Gets the search gas station ID.
         * </p>
         *
         * @return The gas station ID.
         */
        final String getId()
        {
            return this.id;
        }
        
        /**
         * @return A <code>String</code> containing the values of the <code>SingleGasStationOptions</code> properties.
         */
        @Override
        public final String toString() 
        {
            StringBuilder sb = new StringBuilder();
            
            sb.append(this.getClass().getSimpleName()).append(" = {");
            
            // The product string may print as null when no filter applies, and the ID is printed
            // exactly as it was taken from the gas station.
            sb
                .append("outputFields: \"").append(String.valueOf(this.getOutputFields())).append("\"")
                .append(", outputFieldsString: \"").append(this.getOutputFieldsString()).append("\"")
                .append(", productTypes: \"").append(String.valueOf(this.getProductTypes())).append("\"")
                .append(", productTypesString: \"").append(this.getProductTypesString()).append("\"")
                .append(", id: \"").append(this.getId()).append("\"")
                .append("}");
                
            return sb.toString();
        }
    }
    
    /**
     * <p>
     * Listens for and returns error or data response data <code>GasStationCollection</code> for gas station 
     * requests.
     * In this case, this listener works with the <code>getGasStationsInRadius()</code> and 
     * <code>getGasStationsInBox()</code> methods).
     * </p>
     * <p>
     * This listener receives the response data in the form of a <code>GasStationCollection</code> class.
     * </p>
     */
    public interface IGasStationResponseListener extends IDataResponseListener<GasStationCollection> 
    {
    }
    
    /**
     * <p>
     * Listens for and returns error or data response data <code>SingleGasStationResult</code> for a single gas station 
     * request.
     * In this case, this listener works with the <code>getGasStationInformation()</code> method).
     * </p>
     * <p>
     * This listener receives the response data in the form of a <code>SingleGasStationResult</code> class.
     * </p>
     */
    public interface ISingleGasStationResponseListener extends IDataResponseListener<SingleGasStationResult> 
    {
    }

}
