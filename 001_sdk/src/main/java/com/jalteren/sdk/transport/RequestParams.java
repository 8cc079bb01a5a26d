package com.jalteren.sdk.transport;

/**
 * An {@link RequestParams} interface encapsulates possible parameters of all Jalteren data requests.
 */
public interface RequestParams {

    /**
     * The values are the exact parameter names and are case-sensitive as written. For example
     * OUTPUT_FIELDS is "outputfields" while GAS_STATIONS_OUTPUT_FIELDS is "outputFields".
     */
    String ACTION = "action";

    String TOKEN = "token";

    String NAME = "name";

    String DESCRIPTION = "description";

    String LOCATION_TYPE = "locationtype";

    String ORDER = "order";

    String ORDERING = "ordering";

    String ADDRESS = "address";

    String LOCATION_ID = "locationid";

    String CUSTOM_DATA = "customdata";

    String IGNORE_HOME_WORK_ORDERING = "ignoreHomeWorkOrdering";

    String AUTHTOKEN = "authtoken";

    String HARDWARE_ID = "hardwareid";

    String VENDOR_ID = "vendorid";

    String DEVICE_MODEL = "devicemodel";

    String DEVICE_NAME = "devicename";

    String OUTPUT_FIELDS = "outputfields";

    String DEVICE_ID = "deviceid";

    String CONCUMER_ID = "consumerid";

    String SYSTEM_VERSION = "systemversion";

    String APP_VERSION = "appversion";

    String LOCALE = "locale";

    String CORNER1 = "corner1";

    String CORNER2 = "corner2";

    String INCIDENT_TYPE = "incidenttype";

    String SIDE_OF_ROAD = "sideofroad";

    String INCIDENT_SOURCE = "incidentsource";

    String SEVERITY = "severity";

    String INCIDENT_OUTPUT_FIELDS = "incidentoutputfields";

    String PHSX = "phsx";

    String PHS = "phs";

    String ANNONYMOUS_VEHICLE_ID = "AnonymousVehicleId";

    String USER_INITIATED = "UserInitiated";

    String VEHICLE_ID = "vehicleId";

    String USER_REPORT_ID = "userReportId";

    String INCIDENT_ID = "incidentid";

    String INCIDENT_VERSION = "incidentversion";

    String LOCATION = "location";

    String EVENT_CODE = "eventcode";

    String CONFIRMED = "confirmed";

    String CENTER = "center";

    String RADIUS = "radius";

    String LATITUDE = "latitude";

    String LONGITUDE = "longitude";

    String UNITS = "units";

    String LAYERS = "layers";

    String OPACITY = "opacity";

    String QUADKEY = "quadkey";

    String ZOOM = "zoom";

    String NORTH = "north";

    String EAST = "east";

    String GEOID = "geoid";

    String PEN_WIDTH = "penwidth";

    String HEIGHT = "height";

    String WIDTH = "width";

    String FORMAT = "format";

    String POINT = "point";

    String FRC_LEVEL = "frclevel";

    String COVERAGE = "coverage";

    String SPEED_BUCKET_ID = "speedbucketid";

    String COMPRESS = "compress";

    String ROUTE_OUTPUT_FIELDS = "routeoutputfields";

    /**
     * A format pattern, not a name. String.format(WAYPOINT_FORMAT, 0) gives "wp_0".
     */
    String WAYPOINT_FORMAT = "wp_%s";

    String TOLERANCE = "geometrytolerance";

    /**
     * A fixed name that shares the "wp_" prefix with the waypoint keys but is not built from
     * WAYPOINT_FORMAT.
     */
    String HEADING = "wp_heading";

    String USE_TRAFFIC = "usetraffic";

    String MAX_ALTERNATES = "maxalternates";

    String ARRIVAL_TIME = "arrivaltime";

    String SORT = "sort";

    String START_LATITUDE = "startlatitude";

    String START_LONGITUDE = "startlongitude";

    String END_LATITUDE = "endlatitude";

    String END_LONGITUDE = "endlongitude";

    String PARKING_LOT_IDS = "parkinglotids";

    String DESTINATION = "destination";

    String IMAGE_QUALITY = "imagequality";

    String MAP_STYLE_ID = "mapstyleid";

    String IMAGE_KEY = "imagekey";

    String VIEWPORT = "viewport";

    /**
     * Capitalized values, unlike most keys here. ROUTE_END is "Destination", while DESTINATION is
     * "destination".
     */
    String ROUTE_START = "Start";

    String ROUTE_END = "Destination";

    String INCLUDE_SPEED_BUCKETS = "includeSpeedBuckets";

    String WAY_POINTS = "waypoints";

    String ROUTE_TYPE = "RouteType";

    String CRITERIA = "Criteria";

    String COLLAPSE_MANEUVERS = "CollapseManeuvers";

    /**
     * Start time of use of the subscription.<br>
     * This parameter uses the following format: yyyyMMddHHmmss
     */
    String START_TIME = "starttime";

    /**
     * Email address for the account login.
     */
    String EMAIL = "email";

    /**
     * Password for the account login.
     */
    String PASSWORD = "password";

    /**
     * Old Password before changing it.
     */
    String OLD_PASSWORD = "oldpassword";

    /**
     * Type of address.
     */
    String ADDRESS_TYPE = "addresstype";

    /**
     * Same string as EMAIL. It is a value for ADDRESS_TYPE, not a key.
     */
    String ADDRESS_TYPE_EMAIL = "email";

    /**
     * Enable or disable the user from the service.
     * Allowed values are ‘0’ and ‘1’
     */
    String ENABLED = "enabled";

    /**
     * List of routes for which we request travel times.
     */
    String TRAVEL_ROUTE_ID = "routeid";

    /**
     * Desired departure time for the route.<br>
     * Format: yyyyMMddHHmmss
     */
    String TRAVEL_DEPARTURE_TIME = "departuretime";

    /**
     * Desired arrival time for the route.<br>
     * Format: yyyyMMddHHmmss
     */
    String TRAVEL_ARRIVAL_TIME = "arrivaltime";

    /**
     * Number of travel times to return for each route.
     */
    String TRAVEL_TIME_COUNT = "traveltimecount";

    /**
     * If {@link RequestParams#TRAVEL_TIME_COUNT} provided,
     * then this specifies the time interval in minutes between the travel times returned for each route.
     */
    String TRAVEL_TIME_INTERVAL_MINUTES = "traveltimeinterval";

    String GAS_STATIONS_OUTPUT_FIELDS = "outputFields";

	String GAS_STATIONS_PRODUCT_TYPE = "productType";

	String GAS_STATION_ID = "gasStationId";

    /**
     * The device's input source. Example: Android, iOS.
     */
    String PLATFORM = "platform";

    /**
     * The device's OS version.
     */
    String OS_VERSION = "osversion";

    /**
     * The SDK's current version.
     */
    String SDK_VERSION = "sdkversion";

    /**
     * Current Trip Library Version. 
     */
	String DOWNLOAD_TRIP_DATA_VERSION = "currentTripLibraryVersion";

    /**
     * User's security key.
     */
	String DELETE_TRIP_LIBRARY = "securityKey";

    public interface IncidentSourceName {

        /**
         * "All" is capitalized here, while IncidentResultTypeName.ALL and
         * IncidentOutputFieldName.ALL are "all".
         */
        String ALL = "All";

        String INRIXONLY = "inrixonly";

        String COMMUNITY = "community";

    }

    public interface IncidentResultTypeName {

        String ALL = "all";

        String INCIDENT = "incident";

        String CONSTRUCTION = "construction";

        String HAZARD = "hazard";

        String ROAD_CLOSURE = "roadclosure";

        String EVENTS = "events";

        String POLICE = "police";

        String CONGESTION = "congestion";

    }

    public interface IncidentOutputFieldName {

        String ALL = "all";

        String ID = "id";

        String VERSION = "version";

        String TYPE = "type";

        String SEVERITY = "severity";

        String EVENT_CODE = "eventcode";

        String LAT_LONG = "latlong";

        String IMPACTING = "impacting";

        String START_TIME = "starttime";

        String END_TIME = "endtime";

        String DELAY_IMPACT = "delayimpact";

        String AREA = "area";

        String RDS = "rds";
    }


}
