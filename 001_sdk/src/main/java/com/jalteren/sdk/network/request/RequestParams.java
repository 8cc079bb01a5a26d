package com.jalteren.sdk.network.request;

/**
 * Names of the request parameters.
 */
@SuppressWarnings("JavaDoc")
public final class RequestParams {

	/**
	 * The ACTION parameter is required for all Web API calls.
	 * It specifies which of the services to call, using the
	 * service's name as the parameter value.
	 */
	public static final String ACTION = "action";

	/**
	 * The TOKEN parameter is usually required for all Web API calls.
	 * This parameter identifies your account using
	 * an SDK token.
	 */
	public static final String TOKEN = "token";


	/**
	 * The NAME parameter is required.
	 * This parameter specifies a name for the location.
	 */
	public static final String NAME = "name";

	/**
	 * The LOCATIONTYPE parameter is optional.
	 * This parameter specifies the location type. It is an integer with one of the following values:
	 * 		0 - Unspecified (default)
	 * 		1 - Home
	 * 		2 - Work
	 * 		3 - Meeting
	 * 		4 - Exit
	 * 		5 - Parking Lot
	 * 		6 - Gas Station
	 * 		7 - Airport
	 * 		8 - Hotel
	 */
	public static final String LOCATION_TYPE = "locationtype";

	/**
	 * The ORDERING parameter is optional.
	 * This specifies the location ordering. If ordering is not defined,
	 * the server creates a new index depending on the chronological time the location is saved.
	 */
	public static final String ORDERING = "ordering";

	/**
	 * The ADDRESS parameter is optional.
	 * This parameter specifies the address location.
	 */
	public static final String ADDRESS = "address";

	/**
	 * This parameter is required.
	 * This parameter is an integer identifying the location.
	 * This value is returned by the CreateLocation request.
	 */
	public static final String LOCATION_ID = "locationid";

	/**
	 * The CUSTOMDATA parameter is optional.
	 * This parameter specifies the address or meeting date and time for the location.
	 * There no formatting is applied to this information.
	 */
	public static final String CUSTOM_DATA = "customdata";

	/**
	 * The AUTHTOKEN parameter is required.
	 * To obtain an authentication token, see the Authenticate CA method.
	 */
	public static final String AUTHTOKEN = "authtoken";



	/**
	 * The EMAIL parameter is required.
	 * This parameter specifies the email address associated with the legacy mobile account.
	 */
	public static final String EMAIL = "email";

	/**
	 * The PASSWORD parameter is required.
	 * This parameter specifies the password for the account.
	 */
	public static final String PASSWORD = "password";

	/**
	 * The OLDPASSWORD parameter is optional.
	 * This parameter specifies the previous password for the account.
	 */
	public static final String OLD_PASSWORD = "oldpassword";



	/**
	 * The ADDRESS_TYPE parameter is required.
	 * The multiplexing parameter specifies the account type.
	 * The service supports the following type of addresses:
	 * 		EMAIL - An email address for the mobile account
	 */
	public static final String ADDRESS_TYPE = "addresstype";

	/**
	 * Value for the ADDRESS_TYPE parameter, and the only type its docs list. It is the same text
	 * as the EMAIL key, but this one is a value and EMAIL is a parameter name.
	 */
	public static final String ADDRESS_TYPE_EMAIL = "email";

	/**
	 * The ENABLED parameter is required.
	 * The 0 id disabled, the 1 is enabled.
	 */
	public static final String ENABLED = "enabled";

	/**
	 * The HARDWAREID parameter is required.
	 * The device id of mobile device.
	 */
	public static final String HARDWARE_ID = "hardwareid";



	/**
	 * The VENDORID parameter is required.
	 * Vendor ID of the device.
	 */
	public static final String VENDOR_ID = "vendorid";

	/**
	 * The DEVICEMODEL parameter is required.
	 * The General part of the device name (example - iPhone).
	 */
	public static final String DEVICE_MODEL = "devicemodel";

	/**
	 * The DEVICENAME parameter is required.
	 * Name of the device (example - iPhone 5).
	 */
	public static final String DEVICE_NAME = "devicename";

	/**
	 * The SYSTEMVERSION parameter is required.
	 * Version of underlying platform (example - android version).
	 */
	public static final String SYSTEM_VERSION = "systemversion";

	/**
	 * The APPVERSION parameter is required.
	 * Version of the application.
	 */
	public static final String APP_VERSION = "appversion";

	/**
	 * The LOCALE parameter is optional.
	 * Device locale.
	 */
	public static final String LOCALE = "locale";

	/**
	 * The OUTPUTFIELDS parameter is optional.
	 * This parameter specifies which fields to return in the response.
	 * If not specified, all fields are returned.
	 */
	public static final String OUTPUT_FIELDS = "outputfields";

	/**
	 * The DEVICEID parameter is required.
	 * This parameter identifies the mobile device.
	 */
	public static final String DEVICE_ID = "deviceid";





	/**
	 * The CORNER1 parameter is required.
	 * This parameter specifies the lower left corner of the latitude/longitude bounding rectangle.
	 */
	public static final String CORNER1 = "corner1";

	/**
	 * The CORNER2 parameter is required.
	 * This parameter specifies the upper right corner of the latitude/longitude bounding rectangle.
	 */
	public static final String CORNER2 = "corner2";

	/**
	 * The INCIDENT TYPE parameter is required.
	 * This parameter specifies the types of incidents which one would like returned. Possible values are:
	 * 		Incidents
	 * 		Construction
	 * 		Events
	 * 		Police
	 * 		Flow
	 * 		Weather
	 * 		All
	 */
	public static final String INCIDENT_TYPE = "incidenttype";

	/**
	 * The INCIDENT SOURCE parameter is required.
	 * This parameter specifies what source the returned data should come from.
	 * This can be 'inrixonly', 'community', or 'all'.
	 */
	public static final String INCIDENT_SOURCE = "incidentsource";

	/**
	 * The INCIDENT SEVERITY parameter is required.
	 * The incidents which are less severe will also all be included.
	 * Possible values are:
	 *
	 * 0 = Unknown
	 * 1 = Light
	 * 2 = Medium
	 * 3 = Heavy
	 * 4 = Closed
	 * 5 = All
	 */
	public static final String SEVERITY = "severity";

	/**
	 * The INCIDENT OUTPUT FIELDS parameter is required.
	 * This parameter controls what information is returned for each traffic incident.
	 * The following values make possible: See {@link IncidentOutputFieldName}
	 * If a null or empty string is supplied, all output fields are returned.
	 */
	public static final String INCIDENT_OUTPUT_FIELDS = "incidentoutputfields";


	/**
	 * The string is what goes on the wire; the constant name is only a Java identifier.
	 */
	public static final String PHSX = "phsx";

	/**
	 * Differs from PHSX only by the last letter. They are two separate keys, so keep both.
	 */
	public static final String PHS = "phs";
	
	/**
	 * Mixed-case key, unlike most names in this class; keep the case exactly as written. The
	 * constant name and its value are spelled differently, and only the value is sent, so renaming
	 * the constant alone changes nothing in requests.
	 */
	public static final String ANNONYMOUS_VEHICLE_ID = "AnonymousVehicleId";
	/**
	 * Mixed-case key like ANNONYMOUS_VEHICLE_ID. The padding before the equals sign is layout
	 * only.
	 */
	public static final String USER_INITIATED		 = "UserInitiated";
	
	/**
	 * The INCIDENT ID parameter is required.
	 * This parameter specifies the numeric ID of the incident you would like returned.
	 */
	public static final String INCIDENT_ID = "incidentid";

	/**
	 * The INCIDENT VERSION parameter is required.
	 * This parameter specifies the numeric version of the incident you would like returned.
	 */
	public static final String INCIDENT_VERSION = "incidentversion";

	/**
	 * The LOCATION parameter is required.
	 */
	public static final String LOCATION = "location";

	/**
	 * The EVENTCODE parameter is required.
	 * This parameter specifies severity of the event.
	 */
	public static final String EVENT_CODE = "eventcode";

	/**
	 * The CONFIRMED parameter is optional.
	 * This parameter specifies if the incident should be confirmed by the user.
	 */
	public static final String CONFIRMED = "confirmed";



	/**
	 * This parameter specifies the point around which trips are sought in the form:
	 *
	 *      latitude,longitude
	 *
	 * There must be no spaces in the string. The latitude and longitude values
	 * are expressed in degrees and decimal degrees. For example:
	 *
	 *              47.946535,10.437676
	 */
	public static final String CENTER = "center";

	/**
	 * This parameter specifies a radius away from the center within which sought trips must begin.
	 * If this radius is specified then the following units should be used: m, km, mi.
	 */
	public static final String RADIUS = "radius";

	/**
	 * This parameter specifies the latitude value in decimal degrees (i.e. 47.946535).
	 */
	public static final String LATITUDE = "latitude";

	/**
	 * This parameter specifies the longitude value in decimal degrees (i.e. 10.437676).
	 */
	public static final String LONGITUDE = "longitude";

	/**
	 * This identifies the unit system used for the response.
	 */
	public static final String UNITS = "units";


	/**
	 * This parameter specifies the layers you wish to render.
	 */
	public static final String LAYERS = "layers";

	/**
	 * This parameter specifies the opacity of this set of layers.
	 * The opacity is expressed as an integer between 0 and 100.
	 */
	public static final String OPACITY = "opacity";

	/**
	 * This parameter is required.
	 * It specifies the position of the tile within the zoom level of the image you wish to return.
	 */
	public static final String QUADKEY = "quadkey";

	/**
	 * This parameter is required.
	 * It specifies the zoom level of the image you wish to return.
	 */
	public static final String ZOOM = "zoom";

	/**
	 * This parameter specifies a geographic point north of the center within which trips are sought.
	 */
	public static final String NORTH = "north";

	/**
	 * This parameter specifies a geographic point east of the center within which trips are sought.
	 */
	public static final String EAST = "east";

	/**
	 * This parameter specifies a Map Tile ID for which to get coverage.
	 */
	public static final String GEOID = "geoid";

	/**
	 * This parameter is optional.
	 * It can be used to specify the width of the ink used to draw the coverage.
	 */
	public static final String PEN_WIDTH = "penwidth";

	/**
	 * This parameter is optional.
	 * It specifies the desired image height in pixels.
	 */
	public static final String HEIGHT = "height";

	/**
	 * This parameter is optional.
	 * It specifies the desired image width in pixels.
	 */
	public static final String WIDTH = "width";

	/**
	 * This parameter is optional.
	 * FORMAT is an image format (PNG = 0, JPEG = 1, GIF = 2).
	 */
	public static final String FORMAT = "format";

	/**
	 * This parameter takes a number from 0-7 indicating the level of street being requested
	 * (0 is FRC0, 1 is FRC1 etc.) So if set to 3 then FRC3, FRC2, FRC1 and FRC0 data would
	 * be included.
	 */
	public static final String FRC_LEVEL = "frclevel";

	/**
	 * Used to get probe or XD data on the segment.
	 * Enumeration with values: probe, xd, predicted.
	 */
	public static final String COVERAGE = "coverage";

	/**
	 * Defines the speed bucket usage.
	 * Values can be 0: Use full data resolution,
	 * 1: Use custom speed ranges,
	 * 2: Use Red - Yellow - Green resolution (default).
	 */
	public static final String SPEED_BUCKET_ID = "speedbucketid";

	/**
	 * This specifies whether or not the response will be compressed.
	 * Acceptable values are ‘0’ and 1’. This argument is optional.
	 */
	public static final String COMPRESS = "compress";


	/**
	 * This parameter specifies which fields to return in the response.
	 * If none or an improper field is specified, no route fields are returned.
	 *
	 * valid fields:
	 *
	 *  1. routename
	 *  2. description
	 *  3. boundingbox
	 *  4. length
	 *  5. travelTime
	 *  6. instructions
	 *  7. polyline
	 *  8. routelink
	 *  9. groupedlinks
	 *  10. inrixroutetype
	 */
	public static final String ROUTE_OUTPUT_FIELDS = "routeoutputfields";


	/**
	 * Allowed value 1, 2 or 3
	 * This parameter specifies the desired accuracy of the line geometry.
	 * Higher values will result in more simplification (and a smaller result size).
	 */
	public static final String TOLERANCE = "geometrytolerance";

	/**
	 * This parameter is optional.
	 * It specifies the suggested heading in the range 0-359.
	 */
	public static final String HEADING = "wp_heading";

	/**
	 * This parameter is optional.
	 * Values are ‘true’ or ‘false’.
	 */
	public static final String USE_TRAFFIC = "usetraffic";

	/**
	 * This parameter is optional.
	 * Allow 0, 1 and 2 values.
	 */
	public static final String MAX_ALTERNATES = "maxalternates";
	
	
	/**
	 * This parameter is ignored if a departure time was specified.
	 * If specified this will be interpreted as the time at which the trip will need to be at a destination.
	 * Otherwise, the service will assume the queried trip departs immediately.
	 * This parameter must be expressed in the following format (UTC):

	 *		yyyy-MM-dd HH:mm:ss

	 * For example:
	 *
	 * 		2012-07-23 14:03:00
	 */
	public static final String ARRIVAL_TIME = "arrivaltime";

	/**
	 * String / Can be distance / best_travel_time / travel_time
	 */
	public static final String SORT = "sort";


	/**
	 * This parameter specifies the latitude value in decimal degrees for the trip start location.
	 */
	public static final String START_LATITUDE  = "startlatitude";

	/**
	 * This parameter specifies the longitude value in decimal degrees for the trip start location.
	 */
	public static final String START_LONGITUDE = "startlongitude";

	/**
	 * This parameter specifies the latitude value in decimal degrees for the trip end location.
	 */
	public static final String END_LATITUDE  = "endlatitude";

	/**
	 * This parameter specifies the longitude value in decimal degrees for the trip end location.
	 */
	public static final String END_LONGITUDE = "endlongitude";








	/**
	 * This identifies the type parking lots to get information. Items are comma delimited.
	 */
	public static final String PARKING_LOT_IDS = "parkinglotids";

	/**
	 * Route Id to get travel time.
	 */
	public static final String TRAVEL_ROUTE_ID = "routeid";

	/**
	 * Specifies the time to start the route calculation at.
	 * This has to be UTC.
	 * This optional parameter can be used to enable realtime traffic.
	 */
	public static final String TRAVEL_DEPARTURE_TIME    = "departuretime";

	/**
	 * Specifies the arrival time for the travel time calculation.
	 */
	public static final String TRAVEL_ARRIVAL_TIME    = "arrivaltime";

	/**
	 * Number of travel times to return.
	 */
	public static final String TRAVEL_TIME_COUNT = "traveltimecount";

	/**
	 * Travel time interval.
	 */
	public static final String TRAVEL_TIME_INTERVAL = "traveltimeinterval";




	/**
	 * This optional parameter specifies which fields to return in the response.
	 * If not specified, all fields are returned.
	 * Allowed options are:

	 * 		1) Name
	 * 		2) Id
	 * 		3) GasStationId
	 * 		4) Address
	 * 		5) GeographicCoordinate
	 * 		6) Products
	 * 		7) ProductsPriceStatus
	 * 		8) Confidence
	 */
	public static final String GAS_STATIONS_OUTPUT_FIELDS = "outputFields";

	/**
	 * This parameter is optional.
	 * It's used to filter the requested product type.
	 * If it's not set, and "outputFields" parameter contains “products” in its list,
	 * prices for all available product types will be returned.
	 */
	public static final String GAS_STATIONS_PRODUCT_TYPE = "productType";

	/**
	 * Gas station ID
	 */
	public static final String GAS_STATION_ID = "gasStationId";






    /**
     * Incident result type names
     */
    @SuppressWarnings("unused")
	public final class IncidentResultTypeName {

        /**
         * Values for the INCIDENT_TYPE parameter. They are lower case although the INCIDENT_TYPE
         * docs list them capitalized, and these strings are what gets sent. ALL stands for every
         * type listed below it.
         */
        public static final String ALL = "all";
        public static final String INCIDENTS = "incidents";
        public static final String CONSTRUCTION = "construction";
        public static final String EVENTS = "events";
        public static final String POLICE = "police";
        public static final String FLOW = "flow";
        public static final String WEATHER = "weather";
	}

	/**
	 * Incident source names
	 */
    @SuppressWarnings("unused")
	public final class IncidentSourceName {

        /**
         * Values for the INCIDENT_SOURCE parameter. ALL has a capital A, unlike the other two
         * values, and the string is sent exactly as written.
         */
        public static final String ALL = "All";
        public static final String INRIXONLY = "inrixonly";
        public static final String COMMUNITY = "community";
	}

    /**
     * Incident output field names
     */
    public final class IncidentOutputFieldName {

        /**
         * Values for the INCIDENT_OUTPUT_FIELDS parameter, each naming one field of a returned
         * incident. They are compile-time constants, so RequestParams.IncidentOutputFieldName.ID
         * can be read without an instance even though this is an inner class. Per the parameter
         * docs, ALL returns every field, and so does a null or empty value.
         */
        public static final String ALL = "all";
        public static final String ID = "id";
        public static final String VERSION = "version";
        public static final String TYPE = "type";
        /**
         * Same string as the RequestParams.SEVERITY key, but here it names a response field, not a
         * request parameter.
         */
        public static final String SEVERITY = "severity";
        /**
         * Same string as RequestParams.EVENT_CODE, used here as a field name.
         */
        public static final String EVENT_CODE = "eventcode";
        public static final String LAT_LONG = "latlong";
        public static final String IMPACTING = "impacting";
        /**
         * START_TIME and END_TIME are separate fields, so request each one that is needed.
         */
        public static final String START_TIME = "starttime";
        public static final String END_TIME = "endtime";
        public static final String DELAY_IMPACT = "delayimpact";
        public static final String AREA = "area";
        public static final String RDS = "rds";
	}
}
