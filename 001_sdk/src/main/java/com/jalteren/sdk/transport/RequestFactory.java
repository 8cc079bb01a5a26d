/*
 * Turns typed arguments into request objects for the backend APIs. Every public method starts from
 * newBuilder, which fixes the result class, the success and error listeners, and the appversion
 * and locale parameters taken from the shared ConfigurationAdapter. Each method then sets the API
 * name, the ServerType, any builder flags (token, PHS attachment, compression, base URL) and its
 * own parameters or body, and calls build. The adapter is the factory's only state. It is read
 * afresh on every call, so each request carries the configuration values current when it was
 * created. Sending the returned request is left to the caller.
 */
package com.jalteren.sdk.transport;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.jalteren.sdk.TripLibraryManager.TripLibraryDownloadOptions;
import com.jalteren.sdk.auth.AuthHelper;
import com.jalteren.sdk.model.BaseUrl;
import com.jalteren.sdk.model.BoundingBox;
import com.jalteren.sdk.model.CompositeTileMetadataResponse;
import com.jalteren.sdk.model.DeviceAuth;
import com.jalteren.sdk.model.DeviceRegister;
import com.jalteren.sdk.model.GasStationCollection;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.IEntity;
import com.jalteren.sdk.model.IncidentCollection;
import com.jalteren.sdk.model.IncidentReportResult;
import com.jalteren.sdk.model.JsonEntityBase;
import com.jalteren.sdk.model.LastLocationsUpdate;
import com.jalteren.sdk.model.LocationsCollection;
import com.jalteren.sdk.model.ParkingLotCollection;
import com.jalteren.sdk.model.PhsDataResponse;
import com.jalteren.sdk.model.ReportDataResponse;
import com.jalteren.sdk.model.ReportWrongTrafficColorConfig;
import com.jalteren.sdk.model.RoutesCollection;
import com.jalteren.sdk.model.SdkConfigCollection;
import com.jalteren.sdk.model.ServiceAvailability;
import com.jalteren.sdk.model.SingleGasStationResult;
import com.jalteren.sdk.model.SingleLocationCollection;
import com.jalteren.sdk.model.TrafficQuality;
import com.jalteren.sdk.model.TravelTimeResponse;
import com.jalteren.sdk.model.TripLibraryDeleteResponse;
import com.jalteren.sdk.model.TripLibraryDownloadResponse;
import com.jalteren.sdk.model.TripLibraryUploadResponse;
import com.jalteren.sdk.model.UserCheckResult;
import com.jalteren.sdk.model.XmlEntityBase;
import com.jalteren.sdk.phs.Phs;
import com.jalteren.sdk.utils.ConfigurationAdapter;
import com.jalteren.sdk.utils.MathUtils;
import com.jalteren.sdk.utils.UserPreferences.Unit;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Factory class for request creation
 */
@SuppressWarnings("SpellCheckingInspection")
public class RequestFactory {

    /**
     * API names handed to setApiName, grouped by feature below. They are package-private, so only
     * classes in this transport package can refer to them directly.
     */
    static final String API_GET_TRAFFIC_QUALITY = "GetTrafficQuality";
    static final String API_GET_COMPOSITE_IMAGE_DATA = "GetCompositeImageData";
    static final String API_REPORT_DATA = "ReportData";

    /**
     * Gas station API names, all sent with ServerType.FUEL.
     */
    static final String API_GET_GAS_STATIONS_IN_BOX = "GetGasStationsInBox";
    static final String API_GET_GAS_STATIONS_IN_RADIUS = "GetGasStationsInRadius";
    static final String API_GET_SINGLE_GAS_STATION_INFORMATION = "GetGasStationInformation";

    /**
     * Incident API names, all sent with ServerType.INCIDENTS. The four Report* names are chosen by
     * the public report wrappers and passed into createIncidentReportRequest.
     */
    static final String API_GET_INCIDENTS_IN_BOX = "GetIncidentsInBox";
    static final String API_GET_INCIDENTS_IN_RADIUS = "GetIncidentsInRadius";
    static final String API_INCIDENT_REPORT_ACCIDENT = "ReportAccidentIncident";
    static final String API_INCIDENT_REPORT_HAZARD = "ReportHazardIncident";
    static final String API_INCIDENT_REPORT_CONSTRUCTION = "ReportConstructionIncident";
    static final String API_INCIDENT_REPORT_POLICE = "ReportPoliceIncident";
    static final String API_INCIDENT_CONFIRM = "ConfirmIncident";
    static final String API_INCIDENT_CONFIRM_CLEARED = "ConfirmIncidentCleared";
    static final String API_INCIDENT_CANCEL = "CancelIncident";

    /**
     * Saved-location API names, all sent with ServerType.TRAVEL_DATA.
     */
    static final String API_GET_LOCATIONS = "GetLocations";
    static final String API_LOCATION_SAVE = "CreateLocation";
    static final String API_LOCATION_DELETE = "DeleteLocation";
    static final String API_LOCATION_UPDATE = "UpdateLocation";
    static final String API_LOCATIONS_REORDER = "ReorderLocations";
    static final String API_GET_LOCATION_LAST_UPDATE_TIME = "GetUpdatedTimeInfoForConsumer";

    /**
     * Parking API names, all sent with ServerType.PARKING.
     */
    static final String API_GET_PARKING_LOTS_IN_BOX = "GetParkingLotsInBox";
    static final String API_GET_PARKING_LOTS_IN_RADIUS = "GetParkingLotsInRadius";
    static final String API_GET_PARKING_LOTS_INFORMATION = "GetParkingLotInformation";

    /**
     * Routing API names, both sent with ServerType.ROUTING.
     */
    static final String API_FIND_ROUTE = "FindRoute";
    static final String API_GET_TRAVEL_TIMES = "GetRouteTravelTimes";

    static final String API_GET_SDK_CONFIGURATION = "GetSDKConfiguration";

    /**
     * Account API names in dotted form, all sent with ServerType.REGISTER.
     */
    static final String API_USER_REGISTER = "Mobile.User.Register";
    static final String API_USER_CHECK = "Mobile.User.Check";
    static final String API_USER_PASSWORD_CHANGE = "Mobile.User.ChangePassword";
    static final String API_USER_PASSWORD_RESET = "Mobile.User.ResetPassword";

    /**
     * DeviceAuth goes to AUTHENTICATE and Mobile.Device.Register goes to REGISTER.
     * Mobile.BaseUrl.Get is never used as an API name; createDeviceBaseUrlsRequest sends it as the
     * "action" parameter with an empty API name.
     */
    static final String API_DEVICE_AUTH = "DeviceAuth";
    static final String API_DEVICE_REGISTER = "Mobile.Device.Register";
    static final String API_DEVICE_BASE_URL_GET = "Mobile.BaseUrl.Get";

    /**
     * API names for posting plain-text payloads, all sent with ServerType.DUST.
     */
    static final String API_PHS_SEND = "SendPHS";
    static final String API_PHS_SEND_WRONG_TRAFFIC_COLOR = "SendPHSWrongTrafficColorMode";
    static final String API_PHS_REPORT_WRONG_TRAFFIC_COLOR = "ReportWrongTrafficColor";

    /**
     * Trip library API names, all sent with ServerType.TRIP_LIBRARY.
     */
    static final String API_TRIP_LIBRARY_UPLOAD = "UploadTrips";
    static final String API_TRIP_LIBRARY_DOWNLOAD = "GetTripLibrary";
    static final String API_TRIP_LIBRARY_DELETE = "DeleteTripLibrary";

    static final String API_GET_SERVICE_AVAILABILITY = "GetServicesAvailability";

    /**
     * Source of app version, locale, vendor id, hardware id, device model and other device values.
     * Every factory method reads it at creation time, and newBuilder reads it for every request.
     */
    private final ConfigurationAdapter configAdapter;

    /**
     * Default constructor that builds its own ConfigurationAdapter.
     */
    public RequestFactory() {
        this(new ConfigurationAdapter());
    }

    /**
     * Package-private constructor that takes the adapter from the caller, so a different
     * configuration source can be supplied within this package.
     */
    RequestFactory(ConfigurationAdapter configAdapter) {
        this.configAdapter = configAdapter;
    }

    /**
     * Common start for every request. It binds the result class used to parse the response and the
     * two listeners, and adds appversion and locale. Callers must still set an API name and a
     * ServerType before build. A method that later sets "locale" or another repeated name again
     * relies on how the builder's setParameter treats a name that is already present.
     */
    private <T extends IEntity> JalterenRequest.Builder<T> newBuilder(Class<T> resultClass, Listener<T> successListener,
                                                                   ErrorListener errorListener) {
        return new JalterenRequest.Builder<>(resultClass)
                .setErrorListener(errorListener)
                .setSuccessListener(successListener)
                .setParameter("appversion",configAdapter.getAppVersion())
                .setParameter("locale", configAdapter.getCurrentLocale());
    }

    /**
     * Sends the point as separate latitude and longitude values. A null location throws
     * NullPointerException before any builder call runs.
     */
    public IJalterenRequest createTrafficQualityRequest(GeoPoint location,
                                                           Listener<TrafficQuality> successListener,
                                                           ErrorListener errorListener) {
        return newBuilder(TrafficQuality.class, successListener, errorListener)
                .setApiName(API_GET_TRAFFIC_QUALITY)
                .setServerType(ServerType.TRAFFIC_STATE)
                .setParameter("latitude", location.getLatitude())
                .setParameter("longitude", location.getLongitude())
                .build();
    }

    /**
     * Passes GeoPoint and BoundingBox objects whole, so their formatting is left to the builder.
     * "locale" is set a second time here with the caller's value, on top of the one newBuilder
     * already added.
     */
    public IJalterenRequest createCompositeTileMetadataRequest(GeoPoint start, GeoPoint end,
                                                                         BoundingBox boundingBox,
                                                                         Integer width, Integer height, Integer quality,
                                                                         String mapStyle, String locale,
                                                                         Integer maxAlternates,
                                                                         Listener<CompositeTileMetadataResponse> successListener,
                                                                         ErrorListener errorListener) {
        return newBuilder(CompositeTileMetadataResponse.class, successListener, errorListener)
                .setApiName(API_GET_COMPOSITE_IMAGE_DATA)
                .setServerType(ServerType.COMPOSITE_TILES)
                .setParameter("location", start)
                .setParameter("destination", end)
                .setParameter("viewport", boundingBox)
                .setParameter("width", width)
                .setParameter("height", height)
                .setParameter("imagequality", quality)
                .setParameter("mapstyleid", mapStyle)
                .setParameter("locale", locale)
                .setParameter("maxalternates", maxAlternates)
                .build();
    }

    /**
     * Sends the entries as a request payload rather than as query parameters. Turning the list of
     * maps into the wire format is done by the builder's setPayload.
     */
    public IJalterenRequest createReportDataRequest(List<Map<String, Object>> entries,
                                                           Listener<ReportDataResponse> successListener, ErrorListener errorListener) {

        return newBuilder(ReportDataResponse.class, successListener, errorListener)
                .setApiName(API_REPORT_DATA)
                .setServerType(ServerType.ANALYTICS)
                .setPayload(entries)
                .build();
    }

    /**
     * corner1 becomes the start latitude and longitude and corner2 the end ones. No ordering
     * between the corners is checked, so the caller decides which corner is which.
     */
    public IJalterenRequest createGasStationsInBoxRequest(GeoPoint corner1, GeoPoint corner2,
                                                             String outputFields, String productTypes,
                                                             Listener<GasStationCollection> successListener,
                                                             ErrorListener errorListener) {
        return newBuilder(GasStationCollection.class, successListener, errorListener)
                .setApiName(API_GET_GAS_STATIONS_IN_BOX)
                .setServerType(ServerType.FUEL)
                .setParameter("outputFields", outputFields)
                .setParameter("productType", productTypes)
                .setParameter("startlatitude", corner1.getLatitude())
                .setParameter("startlongitude", corner1.getLongitude())
                .setParameter("endlatitude", corner2.getLatitude())
                .setParameter("endlongitude", corner2.getLongitude())
                .build();
    }

    /**
     * units.ordinal() sends the constant's position in the Unit enum. Reordering or inserting Unit
     * constants therefore changes the number the server receives for every request that uses it.
     */
    public IJalterenRequest createGasStationsInRadiusRequest(GeoPoint center, Double radius, Unit units,
                                                                    String outputFields, String productTypes,
                                                                    Listener<GasStationCollection> successListener,
                                                                    ErrorListener errorListener) {
        return newBuilder(GasStationCollection.class, successListener, errorListener)
                .setApiName(API_GET_GAS_STATIONS_IN_RADIUS)
                .setServerType(ServerType.FUEL)
                .setParameter("outputFields", outputFields)
                .setParameter("productType", productTypes)
                .setParameter("latitude", center.getLatitude())
                .setParameter("longitude", center.getLongitude())
                .setParameter("radius", radius)
                .setParameter("units", units.ordinal())
                .build();
    }

    /**
     * Looks up one station by id, with the same outputFields and productType filters as the area
     * searches.
     */
    public IJalterenRequest createSingleGasStationInformationRequest(String gasStationId,
                                                                            String outputFields, String productTypes,
                                                                            Listener<SingleGasStationResult> successListener,
                                                                            ErrorListener errorListener) {
        return newBuilder(SingleGasStationResult.class, successListener, errorListener)
                .setApiName(API_GET_SINGLE_GAS_STATION_INFORMATION)
                .setServerType(ServerType.FUEL)
                .setParameter("gasStationId", gasStationId)
                .setParameter("outputFields", outputFields)
                .setParameter("productType", productTypes)
                .build();
    }

    /**
     * Unlike the gas station box search, the corners are passed as whole GeoPoint objects under
     * corner1 and corner2, not split into latitude and longitude.
     */
    public IJalterenRequest createIncidentsInBoxRequest(GeoPoint corner1, GeoPoint corner2,
                                                               String incidentsType, String incidentsSource,
                                                               String severity,
                                                               Listener<IncidentCollection> successListener,
                                                               ErrorListener errorListener) {
        return newBuilder(IncidentCollection.class, successListener, errorListener)
                .setApiName(API_GET_INCIDENTS_IN_BOX)
                .setServerType(ServerType.INCIDENTS)
                .setParameter("corner1", corner1)
                .setParameter("corner2", corner2)
                .setParameter("incidenttype", incidentsType)
                .setParameter("incidentsource",incidentsSource)
                .setParameter("severity",severity)
                .build();
    }

    /**
     * The center is passed as a GeoPoint. The unit is sent as the enum ordinal, so it depends on
     * the declaration order of Unit just as in the other radius searches.
     */
    public IJalterenRequest createIncidentsInRadiusRequest(GeoPoint center, Double radius, Unit units,
                                                                  String incidentsType, String incidentsSource,
                                                                  String severity,
                                                                  Listener<IncidentCollection> successListener,
                                                                  ErrorListener errorListener) {
        return newBuilder(IncidentCollection.class, successListener, errorListener)
                .setApiName(API_GET_INCIDENTS_IN_RADIUS)
                .setServerType(ServerType.INCIDENTS)
                .setParameter("center", center)
                .setParameter("radius", radius)
                .setParameter("incidenttype", incidentsType)
                .setParameter("incidentsource", incidentsSource)
                .setParameter("units", units.ordinal())
                .setParameter("severity", severity)
                .build();
    }

    /**
     * Shared body of the four report wrappers, which differ only in apiName. It turns off plain
     * PHS attachment and asks for PHS breadcrumbs instead. incidentversion is sent only when
     * incidentId is non-null: a new report with a null id and version 3 sends a null version.
     * location must be non-null, because its query-string form is read before build.
     */
    IJalterenRequest createIncidentReportRequest(String apiName, Long incidentId,
                                                                      Integer incidentVersion,
                                                                      Phs location,
                                                                      String description,
                                                                      Integer sideOfRoad,
                                                                      Listener<IncidentReportResult> successListener,
                                                                      ErrorListener errorListener) {
        return newBuilder(IncidentReportResult.class, successListener, errorListener)
                .setApiName(apiName)
                .setServerType(ServerType.INCIDENTS)
                .attachPhs(false)
                .attachPhsBreadcrumbs(true)
                .setParameter("incidentid", incidentId)
                .setParameter("incidentversion", incidentId != null ? incidentVersion : null)
                .setParameter("location", location.toQueryStringAsGeoPointSubstitute())
                .setParameter("description", description)
                .setParameter("sideofroad", sideOfRoad)
                .build();
    }

    /**
     * Reports an accident through createIncidentReportRequest with the accident API name.
     */
    public IJalterenRequest createIncidentReportAccidentRequest(Long incidentId,
                                                                           Integer incidentVersion,
                                                                           Phs location,
                                                                           String description,
                                                                           Integer sideOfRoad,
                                                                           Listener<IncidentReportResult> successListener,
                                                                           ErrorListener errorListener) {
        return createIncidentReportRequest(API_INCIDENT_REPORT_ACCIDENT, incidentId, incidentVersion, location, description, sideOfRoad, successListener, errorListener);
    }

    /**
     * Reports a hazard through createIncidentReportRequest with the hazard API name.
     */
    public IJalterenRequest createIncidentReportHazardRequest(Long incidentId,
                                                                         Integer incidentVersion,
                                                                         Phs location,
                                                                         String description,
                                                                         Integer sideOfRoad,
                                                                         Listener<IncidentReportResult> successListener,
                                                                         ErrorListener errorListener) {
        return createIncidentReportRequest(API_INCIDENT_REPORT_HAZARD, incidentId, incidentVersion, location, description, sideOfRoad, successListener, errorListener);
    }

    /**
     * Reports construction through createIncidentReportRequest with the construction API name.
     */
    public IJalterenRequest createIncidentReportConstructionRequest(Long incidentId,
                                                                               Integer incidentVersion,
                                                                               Phs location,
                                                                               String description,
                                                                               Integer sideOfRoad,
                                                                               Listener<IncidentReportResult> successListener,
                                                                               ErrorListener errorListener) {
        return createIncidentReportRequest(API_INCIDENT_REPORT_CONSTRUCTION, incidentId, incidentVersion, location, description, sideOfRoad, successListener, errorListener);
    }

    /**
     * Reports police through createIncidentReportRequest with the police API name.
     */
    public IJalterenRequest createIncidentReportPoliceRequest(Long incidentId,
                                                                         Integer incidentVersion,
                                                                         Phs location,
                                                                         String description,
                                                                         Integer sideOfRoad,
                                                                         Listener<IncidentReportResult> successListener,
                                                                         ErrorListener errorListener) {
        return createIncidentReportRequest(API_INCIDENT_REPORT_POLICE, incidentId, incidentVersion, location, description, sideOfRoad, successListener, errorListener);
    }

    /**
     * Confirms an incident (true) or confirms that it has been cleared (false), using the same PHS
     * breadcrumb settings as the reports. Both id and version are always passed, with no null
     * check on the id.
     */
    public IJalterenRequest createIncidentReviewRequest(Long incidentId,
                                                               Integer incidentVersion,
                                                               Boolean confirmed,
                                                               Listener<JsonEntityBase> successListener,
                                                               ErrorListener errorListener) {
        String apiName;
        // confirmed is a Boolean that is unboxed here, so passing null throws NullPointerException
        // instead of picking either API.
        if (confirmed) {
            apiName = API_INCIDENT_CONFIRM;
        }
        else {
            apiName = API_INCIDENT_CONFIRM_CLEARED;
        }

        return newBuilder(JsonEntityBase.class, successListener, errorListener)
                .setApiName(apiName)
                .setServerType(ServerType.INCIDENTS)
                .attachPhs(false)
                .attachPhsBreadcrumbs(true)
                .setParameter("incidentid", incidentId)
                .setParameter("incidentversion", incidentVersion)
                .build();
    }

    /**
     * Cancels an incident by id and version, with the same PHS settings as the report and review
     * requests.
     */
    public IJalterenRequest createIncidentCancelRequest(Long incidentId,
                                                               Integer incidentVersion,
                                                               Listener<JsonEntityBase> successListener,
                                                               ErrorListener errorListener) {
        return newBuilder(JsonEntityBase.class, successListener, errorListener)
                .setApiName(API_INCIDENT_CANCEL)
                .setServerType(ServerType.INCIDENTS)
                .attachPhs(false)
                .attachPhsBreadcrumbs(true)
                .setParameter("incidentid", incidentId)
                .setParameter("incidentversion", incidentVersion)
                .build();
    }

    /**
     * Fetches all saved locations with ignoreHomeWorkOrdering set to true, the same flag sent by
     * the delete and reorder requests.
     */
    public IJalterenRequest createGetLocationsRequest(Listener<LocationsCollection> successListener, ErrorListener errorListener) {
        return newBuilder(LocationsCollection.class, successListener, errorListener)
                .setApiName(API_GET_LOCATIONS)
                .setServerType(ServerType.TRAVEL_DATA)
                .setParameter("ignoreHomeWorkOrdering", true)
                .build();
    }

    /**
     * The position is split into latitude and longitude, so position must be non-null.
     * locationType is passed as a raw Integer with no range check.
     */
    public IJalterenRequest createLocationCreateRequest(String name, GeoPoint position,
                                                               String address, String customData,
                                                               Integer locationType,
                                                               Listener<SingleLocationCollection> successListener,
                                                               ErrorListener errorListener) {
        return newBuilder(SingleLocationCollection.class, successListener, errorListener)
                .setApiName(API_LOCATION_SAVE)
                .setServerType(ServerType.TRAVEL_DATA)
                .setParameter("name", name)
                .setParameter("latitude", position.getLatitude())
                .setParameter("longitude", position.getLongitude())
                .setParameter("address", address)
                .setParameter("customdata", customData)
                .setParameter("locationtype", locationType)
                .build();
    }

    /**
     * Deletes one location by id. It carries ignoreHomeWorkOrdering=true, like the fetch and
     * reorder requests.
     */
    public IJalterenRequest createLocationDeleteRequest(Long locationId,
                                                               Listener<SingleLocationCollection> successListener,
                                                               ErrorListener errorListener) {
        return newBuilder(SingleLocationCollection.class, successListener, errorListener)
                .setApiName(API_LOCATION_DELETE)
                .setServerType(ServerType.TRAVEL_DATA)
                .setParameter("locationid", locationId)
                .setParameter("ignoreHomeWorkOrdering", true)
                .build();
    }

    /**
     * Changes only name, address and custom data. No position is sent, so this request cannot move
     * a location.
     */
    public IJalterenRequest createLocationUpdateRequest(Long locationId, String name, String address,
                                                               String customData,
                                                               Listener<SingleLocationCollection> successListener,
                                                               ErrorListener errorListener) {
        return newBuilder(SingleLocationCollection.class, successListener, errorListener)
                .setApiName(API_LOCATION_UPDATE)
                .setServerType(ServerType.TRAVEL_DATA)
                .setParameter("locationid", locationId)
                .setParameter("name", name)
                .setParameter("address", address)
                .setParameter("customdata", customData)
                .build();
    }

    /**
     * Always asks for the same three comma-separated output fields, regardless of caller input.
     */
    public IJalterenRequest createLocationLastUpdateTimeRequest(Listener<LastLocationsUpdate> successListener,
                                                                       ErrorListener errorListener) {
        return newBuilder(LastLocationsUpdate.class, successListener, errorListener)
                .setApiName(API_GET_LOCATION_LAST_UPDATE_TIME)
                .setServerType(ServerType.TRAVEL_DATA)
                .setParameter("outputfields", "customroute,departurealert,location")
                .build();
    }

    /**
     * Joins the ids in list order with commas, so [5, 2, 9] is sent as "5,2,9" and an empty list
     * as an empty string. The order of the list is the order requested.
     */
    public IJalterenRequest createLocationUpdateOrderRequest(List<Long> ids,
                                                                    Listener<JsonEntityBase> successListener,
                                                                    ErrorListener errorListener) {
        return newBuilder(JsonEntityBase.class, successListener, errorListener)
                .setApiName(API_LOCATIONS_REORDER)
                .setServerType(ServerType.TRAVEL_DATA)
                .setParameter("order", TextUtils.join(",", ids))
                .setParameter("ignoreHomeWorkOrdering", true)
                .build();
    }

    /**
     * Splits the two corners into start and end coordinates, as the gas station box search does.
     * The arrival Date is passed as an object, so its formatting is left to the builder.
     */
    public IJalterenRequest createGetParkingLotsInBoxRequest(
            GeoPoint corner1, GeoPoint corner2,Date arrivalTime, Unit units,
            String outputFieldsString, String sortString,
            Listener<ParkingLotCollection> successListener,
            ErrorListener errorListener) {
        return newBuilder(ParkingLotCollection.class, successListener, errorListener)
                .setApiName(API_GET_PARKING_LOTS_IN_BOX)
                .setServerType(ServerType.PARKING)
                .setParameter("startlatitude", corner1.getLatitude())
                .setParameter("startlongitude", corner1.getLongitude())
                .setParameter("endlatitude", corner2.getLatitude())
                .setParameter("endlongitude", corner2.getLongitude())
                .setParameter("arrivaltime", arrivalTime)
                .setParameter("units", units.ordinal())
                .setParameter("outputfields", outputFieldsString)
                .setParameter("sort", sortString)
                .build();
    }

    /**
     * Takes an Integer radius, whereas the gas station and incident radius searches take a Double.
     */
    public IJalterenRequest createGetParkingLotsInRadiusRequest(GeoPoint center,
                                                                       Integer radius,
                                                                       Date arrivalDate,
                                                                       Unit units,
                                                                       String outputFields,
                                                                       String sort,
                                                                       Listener<ParkingLotCollection> successListener,
                                                                       ErrorListener errorListener) {
        return newBuilder(ParkingLotCollection.class, successListener, errorListener)
                .setApiName(API_GET_PARKING_LOTS_IN_RADIUS)
                .setServerType(ServerType.PARKING)
                .setParameter("latitude", center.getLatitude())
                .setParameter("longitude", center.getLongitude())
                .setParameter("radius", radius)
                .setParameter("arrivaltime", arrivalDate)
                .setParameter("units", units.ordinal())
                .setParameter("outputfields", outputFields)
                .setParameter("sort", sort)
                .build();
    }

    /**
     * Joins the parking lot ids with commas, so [12, 40] becomes "12,40". The other fields follow
     * the box and radius searches.
     */
    public IJalterenRequest createGetParkingLotsInformationRequest(
            List<Integer> ids,
            Date arrivalDate,
            Unit units,
            String outputFieldsString,
            String sortString,
            Listener<ParkingLotCollection> successListener,
            ErrorListener errorListener) {
        return newBuilder(ParkingLotCollection.class, successListener, errorListener)
                .setApiName(API_GET_PARKING_LOTS_INFORMATION)
                .setServerType(ServerType.PARKING)
                .setParameter("parkinglotids", TextUtils.join(",", ids))
                .setParameter("arrivaltime", arrivalDate)
                .setParameter("units", units.ordinal())
                .setParameter("outputfields", outputFieldsString)
                .setParameter("sort", sortString)
                .build();
    }

    /**
     * Builds a route request and then adjusts it. Waypoints are capped and filtered, maxAlternates
     * is clamped, and the built request gets a longer timeout than the other requests in this
     * factory.
     */
    public IJalterenRequest createFindRouteRequest(
            GeoPoint start,
            GeoPoint end,
            Unit units,
            List<GeoPoint> waypoints,
            Integer tolerance,
            Integer heading,
            Integer maxAlternates,
            String outputFields,
            boolean useTraffic,
            Integer routeType,
            boolean collapseManeuver,
            String criteria,
            boolean getSpeedBuckets,
            Listener<RoutesCollection> successListener,
            ErrorListener errorListener) {

        // Scalar options go on first. Start, waypoints, destination, alternates and speed buckets
        // are added after the waypoint list has been processed.
        JalterenRequest.Builder<RoutesCollection> builder = newBuilder(RoutesCollection.class, successListener, errorListener)
                .setApiName(API_FIND_ROUTE)
                .setServerType(ServerType.ROUTING)
                .setParameter("routeoutputfields", outputFields)
                .setParameter("geometrytolerance", tolerance)
                .setParameter("wp_heading", heading)
                .setParameter("usetraffic", useTraffic)
                .setParameter("RouteType", routeType)
                .setParameter("CollapseManeuvers", collapseManeuver)
                .setParameter("Criteria", criteria)
                .setParameter("units", units.ordinal());


        // Upper limit on waypoints forwarded to the server.
        final int MAX_WAYPOINTS = 8;

        List<GeoPoint> acceptedWaypoints = waypoints;
        // Longer lists are cut to their first eight entries. For example, 10 waypoints keep
        // indexes 0 through 7 and drop the last two. subList is a view over the caller's list, so
        // it is read here without being copied.
        if (waypoints != null && waypoints.size() > MAX_WAYPOINTS) {
            acceptedWaypoints = waypoints.subList(0, MAX_WAYPOINTS);
        }

        // Put start point
        builder.setParameter("Start", start.toString());

        // Put all optional waypoints
        if (acceptedWaypoints != null && acceptedWaypoints.size() > 0) {
            // Builds a comma-separated list of the waypoints' toString forms, skipping null
            // entries.
            StringBuilder sb = new StringBuilder();
            int acceptedWPCount = acceptedWaypoints.size();
            for (int i = 0; i < acceptedWPCount; i++) {
                GeoPoint wp = acceptedWaypoints.get(i);
                if(wp!=null) {
                    // The comma goes before each entry except the first non-null one, so [A, null,
                    // B] becomes "A,B" without a doubled or leading comma. A list that holds only
                    // nulls still sets "waypoints", as an empty string.
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(wp.toString());
                }
            }

            builder.setParameter("waypoints", sb.toString());
        }

        // Put destination point
        builder.setParameter("Destination", end.toString());

        // Set maxalternates, clamped to the allowed range
        final int MAX_ALTERNATES = 2;
        // Limits alternates to 0..2, so 5 becomes 2 and -1 becomes 0. The result is then sent as a
        // string.
        int acceptedMaxAlternates = MathUtils.clamp(maxAlternates, 0, MAX_ALTERNATES);
        builder.setParameter("maxalternates", String.valueOf(acceptedMaxAlternates));

        // Set 'include speed buckets' parameter
        builder.setParameter("includeSpeedBuckets", String.valueOf(getSpeedBuckets));

        // The request must be built before the retry policy can be set on it.
        IJalterenRequest request = builder.build();

        // Increase a timeout of a request
        ((Request) request).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2));

        return request;
    }

    /**
     * Converts the interval from milliseconds to whole minutes by long division, which truncates:
     * 90000 ms is sent as 1, and 30000 ms as 0. A null travelTimeIntervalMs throws
     * NullPointerException when it is unboxed.
     */
    public IJalterenRequest createGetTravelTimesRequest(Long routeId,
                                                               Integer travelTimeCount,
                                                               Long travelTimeIntervalMs,
                                                               Date departureTime,
                                                               Date arrivalTime,
                                                               Listener<TravelTimeResponse> successListener,
                                                               ErrorListener errorListener) {
        return newBuilder(TravelTimeResponse.class, successListener, errorListener)
                .setApiName(API_GET_TRAVEL_TIMES)
                .setServerType(ServerType.ROUTING)
                .setParameter("routeid", routeId)
                .setParameter("traveltimecount", travelTimeCount)
                .setParameter("traveltimeinterval", travelTimeIntervalMs / (60 * 1000))
                .setParameter("departuretime", departureTime)
                .setParameter("arrivaltime", arrivalTime)
                .build();
    }

    /**
     * Goes to the AUTHENTICATE server. The "platform" parameter carries the device model, and
     * "osversion" carries the system version.
     */
    public IJalterenRequest createGetSdkConfigurationRequest(Listener<SdkConfigCollection> successListener,
                                                                    ErrorListener errorListener) {
        return newBuilder(SdkConfigCollection.class, successListener, errorListener)
                .setApiName(API_GET_SDK_CONFIGURATION)
                .setServerType(ServerType.AUTHENTICATE)
                .setParameter("vendorid", configAdapter.getVendorId())
                .setParameter("platform", configAdapter.getDeviceModel())
                .setParameter("sdkversion", configAdapter.getSdkVersion())
                .setParameter("osversion", configAdapter.getSystemVersion())
                .build();
    }

    /**
     * The token is derived from the hardware id, locale, email and password. The same adapter
     * values and credentials are also sent as parameters, so they have to match what the token was
     * computed from. No existing token is required, since this call creates the account.
     */
    public IJalterenRequest createUserRegisterRequest(String email, String password,
                                                             Listener<DeviceRegister> successListener,
                                                             ErrorListener errorListener) {
        // The token is computed before the builder starts, from values read now. A configuration
        // change between these reads and the parameter reads below would make them differ.
        String token = AuthHelper.getTokenForDeviceRegisterEmail(configAdapter.getHardwareId(),
                configAdapter.getCurrentLocale(), email, password);


        return newBuilder(DeviceRegister.class, successListener, errorListener)
                .setApiName(API_USER_REGISTER)
                .setServerType(ServerType.REGISTER)
                .tokenRequired(false)
                .setParameter("email", email)
                .setParameter("password", password)
                .setParameter("locale", configAdapter.getCurrentLocale())
                .setParameter("hardwareid", configAdapter.getHardwareId())
                .setParameter("vendorid", configAdapter.getVendorId())
                .setParameter("devicemodel", configAdapter.getDeviceModel())
                .setParameter("devicename", configAdapter.getDeviceName())
                .setParameter("systemversion", configAdapter.getSystemVersion())
                .setParameter("token", token)
                .build();
    }

    /**
     * The token comes from the same helper that the password reset request uses, and depends only
     * on the email.
     */
    public IJalterenRequest createUserCheckRequest(String email, Listener<UserCheckResult> successListener,
                                                          ErrorListener errorListener) {
        return newBuilder(UserCheckResult.class, successListener, errorListener)
                .setApiName(API_USER_CHECK)
                .setServerType(ServerType.REGISTER)
                .tokenRequired(false)
                .setParameter("email", email)
                .setParameter("vendorid", configAdapter.getVendorId())
                .setParameter("token", AuthHelper.getTokenForResetPassword(email))
                .build();
    }

    /**
     * Sends the old and new passwords as parameters. Unlike the other REGISTER calls here, it does
     * not set tokenRequired(false), so the builder's default token handling applies.
     */
    public IJalterenRequest createUserChangePasswordRequest(String oldPassword, String newPassword,
                                                                   Listener<XmlEntityBase> successListener,
                                                                   ErrorListener errorListener) {
        return newBuilder(XmlEntityBase.class, successListener, errorListener)
                .setApiName(API_USER_PASSWORD_CHANGE)
                .setServerType(ServerType.REGISTER)
                .setParameter("password", newPassword)
                .setParameter("oldpassword", oldPassword)
                .build();
    }

    /**
     * Has the same shape as the user check request (email, vendor id, email-derived token, no
     * existing token) and differs only in the API name and result type.
     */
    public IJalterenRequest createUserResetPasswordRequest(String email,
                                                                  Listener<XmlEntityBase> successListener,
                                                                  ErrorListener errorListener) {
        return newBuilder(XmlEntityBase.class, successListener, errorListener)
                .setApiName(API_USER_PASSWORD_RESET)
                .setServerType(ServerType.REGISTER)
                .tokenRequired(false)
                .setParameter("email", email)
                .setParameter("vendorid", configAdapter.getVendorId())
                .setParameter("token", AuthHelper.getTokenForResetPassword(email))
                .build();
    }

    /**
     * Runs without an existing token, without PHS attachment and with an uncompressed response. It
     * sends hardware, vendor and device ids to obtain device authentication.
     */
    public IJalterenRequest createDeviceAuthRequest(Listener<DeviceAuth> successListener,
                                                           ErrorListener errorListener) {
        return newBuilder(DeviceAuth.class, successListener, errorListener)
                .setApiName(API_DEVICE_AUTH)
                .setServerType(ServerType.AUTHENTICATE)
                .tokenRequired(false)
                .attachPhs(false)
                .setCompressResponse(false)
                .setParameter("hardwareid", configAdapter.getHardwareId())
                .setParameter("vendorid", configAdapter.getVendorId())
                .setParameter("consumerid", configAdapter.getDeviceId())
                .build();
    }

    /**
     * The token is derived from six configuration values. Four of them are also sent as
     * parameters; the app version travels as the appversion parameter added by newBuilder, and the
     * vendor token is used only inside the token.
     */
    public IJalterenRequest createDeviceRegisterRequest(Listener<DeviceRegister> successListener,
                                                               ErrorListener errorListener) {
        String token = AuthHelper.getTokenForDeviceRegister(
                configAdapter.getHardwareId(),
                configAdapter.getAppVersion(),
                configAdapter.getVendorId(),
                configAdapter.getDeviceModel(),
                configAdapter.getSystemVersion(),
                configAdapter.getVendorToken());

        return newBuilder(DeviceRegister.class, successListener, errorListener)
                .setApiName(API_DEVICE_REGISTER)
                .setServerType(ServerType.REGISTER)
                .tokenRequired(false)
                .setCompressResponse(false)
                .setParameter("systemversion", configAdapter.getSystemVersion())
                .setParameter("devicemodel", configAdapter.getDeviceModel())
                .setParameter("hardwareid", configAdapter.getHardwareId())
                .setParameter("vendorid", configAdapter.getVendorId())
                .setParameter("token", token)
                .build();
    }

    /**
     * The API name is empty and the action is passed as a parameter instead.
     * baseUrlRequired(false), together with no token, no PHS and no compression, lets this request
     * run before a base URL is known. The point is formatted by GeoPoint.toQueryParam.
     */
    public IJalterenRequest createDeviceBaseUrlsRequest(GeoPoint location,
                                                               Listener<BaseUrl> successListener,
                                                               ErrorListener errorListener) {
        return newBuilder(BaseUrl.class, successListener, errorListener)
                .setApiName("")
                .setServerType(ServerType.BASE_URL)
                .setCompressResponse(false)
                .tokenRequired(false)
                .attachPhs(false)
                .baseUrlRequired(false)
                .setParameter("action", API_DEVICE_BASE_URL_GET)
                .setParameter("vendorid", configAdapter.getVendorId())
                .setParameter("format", "json")
                .setParameter("point", location.toQueryParam())
                .setParameter("sdkversion", configAdapter.getSdkVersion())
                .build();
    }

    /**
     * Posts the payload as UTF-8 text/plain bytes with PHS attachment off. A null payload throws
     * NullPointerException when getBytes is called.
     */
    public IJalterenRequest createPhsSendRequest(String payload,
                                                        Listener<PhsDataResponse> successListener,
                                                        ErrorListener errorListener) {
        return newBuilder(PhsDataResponse.class, successListener, errorListener)
                .setApiName(API_PHS_SEND)
                .setServerType(ServerType.DUST)
                .attachPhs(false)
                .setPayload(Request.Method.POST, "text/plain", payload.getBytes(Charset.forName("utf-8")))
                .build();
    }

    /**
     * Posts the same kind of UTF-8 text body as the plain PHS send, adding vehicle and user report
     * ids as parameters.
     */
    public IJalterenRequest createPhsSendWrongTrafficColorModeRequest(String vehicleId, String userReportId,
                                                                             String payload,
                                                                             Listener<PhsDataResponse> successListener,
                                                                             ErrorListener errorListener) {
        return newBuilder(PhsDataResponse.class, successListener, errorListener)
                .setApiName(API_PHS_SEND_WRONG_TRAFFIC_COLOR)
                .setServerType(ServerType.DUST)
                .attachPhs(false)
                .setPayload(Request.Method.POST, "text/plain", payload.getBytes(Charset.forName("utf-8")))
                .setParameter("vehicleId", vehicleId)
                .setParameter("userReportId", userReportId)
                .build();
    }

    /**
     * Posts a UTF-8 text body with the location split into latitude and longitude plus the vehicle
     * id. Its result type differs from the other two DUST requests.
     */
    public IJalterenRequest createPhsReportWrongTrafficColorRequest(String vehicleId, GeoPoint location,
                                                                           String payload,
                                                                           Listener<ReportWrongTrafficColorConfig> successListener,
                                                                           ErrorListener errorListener) {
        return newBuilder(ReportWrongTrafficColorConfig.class, successListener, errorListener)
                .setApiName(API_PHS_REPORT_WRONG_TRAFFIC_COLOR)
                .setServerType(ServerType.DUST)
                .attachPhs(false)
                .setPayload(Request.Method.POST, "text/plain", payload.getBytes(Charset.forName("utf-8")))
                .setParameter("latitude", location.getLatitude())
                .setParameter("longitude", location.getLongitude())
                .setParameter("vehicleId", vehicleId)
                .build();
    }

    /**
     * Sends the point as latitude and longitude to the SERVICES server.
     */
    public IJalterenRequest createServiceAvailabilityRequest(GeoPoint location,
                                                                    Listener<ServiceAvailability> successListener,
                                                                    ErrorListener errorListener) {
        return newBuilder(ServiceAvailability.class, successListener, errorListener)
                .setApiName(API_GET_SERVICE_AVAILABILITY)
                .setServerType(ServerType.SERVICES)
                .setParameter("latitude", location.getLatitude())
                .setParameter("longitude", location.getLongitude())
                .build();
    }

    /**
     * Create a {@link com.jalteren.sdk.transport.JalterenRequest.Builder API request} for downloading Trip Library
     * @param downloadOptions download options
     * @param successListener  the listener of successful result
     * @param errorListener  the listener of error
     * @return the request
     */
    public IJalterenRequest createDownloadTripLibraryRequest(TripLibraryDownloadOptions downloadOptions,
                                                                    Listener<TripLibraryDownloadResponse> successListener,
                                                                    ErrorListener errorListener) {
        // Only the current trip library version from the options is sent. downloadOptions must be
        // non-null.
        return newBuilder(TripLibraryDownloadResponse.class, successListener, errorListener)
                .setApiName(API_TRIP_LIBRARY_DOWNLOAD)
                .setServerType(ServerType.TRIP_LIBRARY)
                .setParameter("currentTripLibraryVersion", downloadOptions.getCurrentTripLibraryVersion())
                .build();
    }

    /**
     * Create a {@link com.jalteren.sdk.transport.JalterenRequest.Builder API request} for uploading Trip Library
     * @param uploadPayload Trip groups to upload
     * @param successListener  the listener of successful result
     * @param errorListener  the listener of error
     * @return the request
     */
    public IJalterenRequest createUploadTripLibraryRequest(Map<String, Object> uploadPayload,
                                                                  Listener<TripLibraryUploadResponse> successListener,
                                                                  ErrorListener errorListener) {
        // The map is handed to setPayload as the request body, with no query parameters beyond
        // those from newBuilder.
        return newBuilder(TripLibraryUploadResponse.class, successListener, errorListener)
                .setApiName(API_TRIP_LIBRARY_UPLOAD)
                .setServerType(ServerType.TRIP_LIBRARY)
                .setPayload(uploadPayload)
                .build();
    }

    /**
     * Create a {@link com.jalteren.sdk.transport.JalterenRequest.Builder API request} for deleting Trip Library
     * @param secretKeyForDeletingTripLibrary Trip Library secret key
     * @param successListener  the listener of successful result
     * @param errorListener  the listener of error
     * @return the request
     */
    public IJalterenRequest createDeleteTripLibraryRequest(String secretKeyForDeletingTripLibrary,
                                                                  Listener<TripLibraryDeleteResponse> successListener,
                                                                  ErrorListener errorListener) {
        // The key is sent under the parameter name "securityKey".
        return newBuilder(TripLibraryDeleteResponse.class, successListener, errorListener)
                .setApiName(API_TRIP_LIBRARY_DELETE)
                .setServerType(ServerType.TRIP_LIBRARY)
                .setParameter("securityKey", secretKeyForDeletingTripLibrary)
                .build();
    }
}
