/*
 * Holds the SDK's tunable settings as one object with a section per feature. Each section is a
 * nested static class that Gson fills from a JSON object, using the keys given by the
 * @SerializedName annotations. getDefaultConfig on the outer class builds every section from that
 * section's own getDefaultConfig, and every setter returns its receiver so the calls chain. Most
 * intervals are stored in whole seconds, matching the JSON, but are read and written in
 * milliseconds, so those setters divide by 1000 and their getters multiply by 1000. Each section
 * implements ISdkConfig, whose isValid reports whether its numbers are usable; the outer class
 * never checks its sections itself.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Top-level container with one field per JSON section. A field has no initializer, so it stays
 * null when Gson parses a document lacking that key, unless the instance came from
 * getDefaultConfig or a setter filled it.
 */
public class SdkConfig {

    /**
     * Gson matches these annotation strings exactly against the JSON keys. Renaming the Java field
     * is harmless, but changing the string means existing documents no longer fill the field.
     */
    @SerializedName("Cameras")
    private CamerasConfig camerasConfig;

    @SerializedName("Networking")
    private NetworkingConfig networkingConfig;

    @SerializedName("Incidents")
    private IncidentsConfig incidentsConfig;

    @SerializedName("Routes")
    private RoutesConfig routesConfig;

    @SerializedName("TrafficQuality")
    private TrafficQualityConfig trafficQualityConfig;

    @SerializedName("TrafficTiles")
    private TrafficTilesConfig trafficTilesConfig;

    @SerializedName("GasStations")
    private GasStationsConfig gasStationsConfig;

    @SerializedName("Parking")
    private ParkingConfig parkingConfig;

    @SerializedName("LocationSource")
    private LocationSourceConfig locationSourceConfig;

    @SerializedName("Phs")
    private PhsConfig phsConfig;

    @SerializedName("SmartAlerts")
    private SmartAlertsConfig smartAlertsConfig;

    @SerializedName("LocationsManager")
    private LocationsManagerConfig locationsManagerConfig;

    @SerializedName("Analytics")
    private AnalyticsConfig analyticsConfig;

    /**
     * Builds a new instance and new sections on every call, so callers may change the result
     * without affecting later defaults. The order of the chained setters does not matter because
     * each writes a separate field.
     */
    public static SdkConfig getDefaultConfig() {
        return new SdkConfig()
                .setCamerasConfig(CamerasConfig.getDefaultConfig())
                .setGasStationsConfig(GasStationsConfig.getDefaultConfig())
                .setParkingConfig(ParkingConfig.getDefaultConfig())
                .setIncidentsConfig(IncidentsConfig.getDefaultConfig())
                .setLocationSourceConfig(LocationSourceConfig.getDefaultConfig())
                .setNetworkingConfig(NetworkingConfig.getDefaultConfig())
                .setPhsConfig(PhsConfig.getDefaultConfig())
                .setRoutesConfig(RoutesConfig.getDefaultConfig())
                .setSmartAlertsConfig(SmartAlertsConfig.getDefaultConfig())
                .setTrafficQualityConfig(TrafficQualityConfig.getDefaultConfig())
                .setTrafficTilesConfig(TrafficTilesConfig.getDefaultConfig())
                .setAnalyticsConfig(AnalyticsConfig.getDefaultConfig())
                .setLocationsManagerConfig(LocationsManagerConfig.getDefaultConfig());
    }

    /**
     * Getters return the stored section object itself, so calling a section's setters through it
     * changes this configuration.
     */
    public CamerasConfig getCamerasConfig() {
        return camerasConfig;
    }

    public LocationsManagerConfig getLocationsManagerConfig() {
        return locationsManagerConfig;
    }

    /**
     * Setters store the argument as given, with no null check and no isValid call; a null section
     * is later returned as-is by its getter.
     */
    public SdkConfig setCamerasConfig(CamerasConfig camerasConfig) {
        this.camerasConfig = camerasConfig;
        return this;
    }

    public NetworkingConfig getNetworkingConfig() {
        return networkingConfig;
    }

    public SdkConfig setNetworkingConfig(NetworkingConfig networkingConfig) {
        this.networkingConfig = networkingConfig;
        return this;
    }

    public IncidentsConfig getIncidentsConfig() {
        return incidentsConfig;
    }

    public SdkConfig setIncidentsConfig(IncidentsConfig incidentsConfig) {
        this.incidentsConfig = incidentsConfig;
        return this;
    }

    public RoutesConfig getRoutesConfig() {
        return routesConfig;
    }

    public SdkConfig setRoutesConfig(RoutesConfig routesConfig) {
        this.routesConfig = routesConfig;
        return this;
    }

    public TrafficQualityConfig getTrafficQualityConfig() {
        return trafficQualityConfig;
    }

    public SdkConfig setTrafficQualityConfig(TrafficQualityConfig trafficQualityConfig) {
        this.trafficQualityConfig = trafficQualityConfig;
        return this;
    }

    public TrafficTilesConfig getTrafficTilesConfig() {
        return trafficTilesConfig;
    }

    public SdkConfig setTrafficTilesConfig(TrafficTilesConfig trafficTilesConfig) {
        this.trafficTilesConfig = trafficTilesConfig;
        return this;
    }

    public GasStationsConfig getGasStationsConfig() {
        return gasStationsConfig;
    }

    public SdkConfig setGasStationsConfig(GasStationsConfig gasStationsConfig) {
        this.gasStationsConfig = gasStationsConfig;
        return this;
    }

    public ParkingConfig getParkingConfig() {
        return parkingConfig;
    }

    public SdkConfig setParkingConfig(ParkingConfig parkingConfig) {
        this.parkingConfig = parkingConfig;
        return this;
    }

    public LocationSourceConfig getLocationSourceConfig() {
        return locationSourceConfig;
    }

    public SdkConfig setLocationSourceConfig(LocationSourceConfig locationSourceConfig) {
        this.locationSourceConfig = locationSourceConfig;
        return this;
    }

    public PhsConfig getPhsConfig() {
        return phsConfig;
    }

    public SdkConfig setPhsConfig(PhsConfig phsConfig) {
        this.phsConfig = phsConfig;
        return this;
    }

    public SmartAlertsConfig getSmartAlertsConfig() {
        return smartAlertsConfig;
    }

    public SdkConfig setSmartAlertsConfig(SmartAlertsConfig smartAlertsConfig) {
        this.smartAlertsConfig = smartAlertsConfig;
        return this;
    }

    public AnalyticsConfig getAnalyticsConfig() {
        return analyticsConfig;
    }

    public SdkConfig setAnalyticsConfig(AnalyticsConfig analyticsConfig) {
        this.analyticsConfig = analyticsConfig;
        return this;
    }

    public SdkConfig setLocationsManagerConfig(LocationsManagerConfig locationsManagerConfig) {
        this.locationsManagerConfig = locationsManagerConfig;
        return this;
    }

    /**
     * Request-timeout section. The JSON supplies whole seconds under "DefaultRequestTimeout",
     * while code outside reads and writes milliseconds.
     */
    public static class NetworkingConfig implements ISdkConfig {
        @SerializedName("DefaultRequestTimeout")
        private long defaultRequestTimeoutSeconds;
        /**
         * 30 * 1000 = 30000 ms, which the setter turns into 30 stored seconds.
         */
        private final static long DEF_DEFAULT_REQUEST_TIMEOUT_MS = 30 * 1000;

        /**
         * Converts the stored seconds back to ms, e.g. 30 -> 30000. A stored value above
         * Long.MAX_VALUE / 1000 would overflow the long multiplication.
         */
        public long getDefaultRequestTimeoutMs() {
            return defaultRequestTimeoutSeconds * 1000;
        }

        /**
         * Integer division drops any sub-second part: 1500 ms stores 1 and reads back as 1000, and
         * anything from 0 to 999 ms stores 0, which isValid rejects. Negative input truncates
         * toward zero, so -1500 stores -1.
         */
        public NetworkingConfig setDefaultRequestTimeOutMs(long requestTimeoutMs) {
            defaultRequestTimeoutSeconds = requestTimeoutMs / 1000;
            return this;
        }

        public static NetworkingConfig getDefaultConfig() {
            return new NetworkingConfig().setDefaultRequestTimeOutMs(DEF_DEFAULT_REQUEST_TIMEOUT_MS);
        }

        @Override
        public boolean isValid() {
            // A timeout of zero or less fails, including a key missing from the JSON, which leaves
            // the long at its default of 0.
            return defaultRequestTimeoutSeconds > 0;
        }
    }

    /**
     * Incident settings: two intervals kept in seconds and exposed in ms, request parameters
     * passed through unchanged, and a zoom range that isValid requires to be non-empty.
     */
    public static class IncidentsConfig implements ISdkConfig {

        @SerializedName("CacheExpiryIntervalInSeconds")
        private long cacheExpiryIntervalSeconds;

        /**
         * 1 * 60 * 1000 = 60000 ms, stored as 60 seconds.
         */
        private final static long DEFAULT_CACHE_EXPIRY_INTERVAL_MS = 1 * 60 * 1000;

        /**
         * This and the other request fields are stored and returned exactly as given, with no
         * conversion or range check, and isValid ignores them.
         */
        @SerializedName("DefaultTypesToRequest")
        private int defaultTypesToRequest;
        private final static int DEF_DEFAULT_TYPES_TO_REQUEST = 65535;

        @SerializedName("DefaultSourcesToRequest")
        private int defaultSourcesToRequest;
        private final static int DEF_DEFAULT_SOURCES_TO_REQUEST = 255;

        @SerializedName("DefaultOutputFieldsToRequest")
        private int defaultOutputFieldsToRequest;
        private final static int DEF_DEFAULT_OUTPUT_FIELDS_TO_REQUEST = 65535;

        /**
         * Kept as one comma-separated string and handed back verbatim; nothing here splits or
         * checks it.
         */
        @SerializedName("DefaultSeveritiesToRequest")
        private String defaultSeveritiesToRequest;
        private final static String DEF_DEFAULT_SEVERITIES_TO_REQUEST = "0,1,2,3,4";

        /**
         * JSON value in seconds; the ms accessors below apply the same ×1000 and ÷1000 conversion
         * as the cache expiry.
         */
        @SerializedName("RefreshList")
        private long refreshListIntervalSeconds;

        /**
         * 3 * 60 * 1000 = 180000 ms, stored as 180 seconds.
         */
        private final static long DEFAULT_REFRESH_LIST_INTERVAL_MS = 3 * 60 * 1000;

        /**
         * The initializer matters for JSON input. Gson creates the object through its no-arg
         * constructor, so a document without "DisplayMinZoom" keeps 9 instead of 0. The constant
         * below repeats the number for getDefaultConfig.
         */
        @SerializedName("DisplayMinZoom")
        private long displayMinZoom = 9;

        private final static long DEFAULT_DISPLAY_MIN_ZOOM = 9;

        /**
         * Same as the min zoom: an absent "DisplayMaxZoom" keeps 22, so a document omitting both
         * zoom keys still passes the zoom part of isValid.
         */
        @SerializedName("DisplayMaxZoom")
        private long displayMaxZoom = 22;

        private final static long DEFAULT_DISPLAY_MAX_ZOOM = 22;

        public long getCacheExpiryIntervalMs() {
            return cacheExpiryIntervalSeconds * 1000;
        }

        public IncidentsConfig setCacheExpiryIntervalMs(long cacheExpiryIntervalMs) {
            this.cacheExpiryIntervalSeconds = cacheExpiryIntervalMs / 1000;
            return this;
        }

        public int getDefaultTypesToRequest() {
            return defaultTypesToRequest;
        }

        public IncidentsConfig setDefaultTypesToRequest(int defaultTypesToRequest) {
            this.defaultTypesToRequest = defaultTypesToRequest;
            return this;
        }

        public int getDefaultSourcesToRequest() {
            return defaultSourcesToRequest;
        }

        public IncidentsConfig setDefaultSourcesToRequest(int defaultSourcesToRequest) {
            this.defaultSourcesToRequest = defaultSourcesToRequest;
            return this;
        }

        public int getDefaultOutputFieldsToRequest() {
            return defaultOutputFieldsToRequest;
        }

        public IncidentsConfig setDefaultOutputFieldsToRequest(int defaultOutputFieldsToRequest) {
            this.defaultOutputFieldsToRequest = defaultOutputFieldsToRequest;
            return this;
        }

        public String getDefaultSeveritiesToRequest() {
            return defaultSeveritiesToRequest;
        }

        public IncidentsConfig setDefaultSeveritiesToRequest(String defaultSeveritiesToRequest) {
            this.defaultSeveritiesToRequest = defaultSeveritiesToRequest;
            return this;
        }

        public long getRefreshListIntervalMs() {
            return refreshListIntervalSeconds * 1000;
        }

        public IncidentsConfig setRefreshListIntervalMs(long refreshListIntervalMs) {
            this.refreshListIntervalSeconds = refreshListIntervalMs / 1000;
            return this;
        }

        /**
         * Zoom levels are plain values with no unit conversion, unlike the interval accessors.
         */
        public long getDisplayMinZoomLevel() {
            return displayMinZoom;
        }

        public IncidentsConfig setDisplayMinZoomLevel(long displayMinZoom) {
            this.displayMinZoom = displayMinZoom;
            return this;
        }

        public long getDisplayMaxZoomLevel() {
            return displayMaxZoom;
        }

        public IncidentsConfig setDisplayMaxZoomLevel(long displayMaxZoom) {
            this.displayMaxZoom = displayMaxZoom;
            return this;
        }

        /**
         * Sets every value explicitly, so the result does not rely on the field initializers. The
         * intervals go through the ms setters and end up as 60 and 180 stored seconds.
         */
        public static IncidentsConfig getDefaultConfig() {
            return new IncidentsConfig()
                    .setCacheExpiryIntervalMs(DEFAULT_CACHE_EXPIRY_INTERVAL_MS)
                    .setDefaultTypesToRequest(DEF_DEFAULT_TYPES_TO_REQUEST)
                    .setDefaultSourcesToRequest(DEF_DEFAULT_SOURCES_TO_REQUEST)
                    .setDefaultOutputFieldsToRequest(DEF_DEFAULT_OUTPUT_FIELDS_TO_REQUEST)
                    .setDefaultSeveritiesToRequest(DEF_DEFAULT_SEVERITIES_TO_REQUEST)
                    .setRefreshListIntervalMs(DEFAULT_REFRESH_LIST_INTERVAL_MS)
                    .setDisplayMinZoomLevel(DEFAULT_DISPLAY_MIN_ZOOM)
                    .setDisplayMaxZoomLevel(DEFAULT_DISPLAY_MAX_ZOOM);
        }

        @Override
        public boolean isValid() {
            // Valid only when both intervals are positive and the max zoom is strictly above the
            // min, so equal levels such as 9 and 9 fail. With the defaults, 60 > 0, 180 > 0 and 22
            // > 9, giving true.
            return !(cacheExpiryIntervalSeconds <= 0 || refreshListIntervalSeconds <= 0 || displayMaxZoom <= displayMinZoom);
        }

    }

    /**
     * Routing settings: a route type and an alternatives count taken as raw ints, plus a
     * travel-time refresh stored in seconds.
     */
    public static class RoutesConfig implements ISdkConfig {

        /**
         * Both int settings are returned exactly as stored; isValid checks neither of them.
         */
        @SerializedName("DefaultType")
        private int defaultRouteType;
        private final static int DEF_DEFAULT_ROUTE_TYPE = 0;

        @SerializedName("MaxAlternates")
        private int maxAlternatives;
        private final static int DEFAULT_MAX_ALTERNATIVES = 2;

        @SerializedName("RefreshTravelTimes")
        private long refreshTravelTimesIntervalSeconds;
        /**
         * 3 * 60 * 1000 = 180000 ms, stored as 180 seconds.
         */
        private final static long DEFAULT_REFRESH_TRAVEL_TIMES_MS = 3 * 60 * 1000;

        public int getDefaultRouteType() {
            return defaultRouteType;
        }

        public RoutesConfig setDefaultRouteType(int defaultRouteType) {
            this.defaultRouteType = defaultRouteType;
            return this;
        }

        public int getMaxAlternatives() {
            return maxAlternatives;
        }

        public RoutesConfig setMaxAlternatives(int maxAlternatives) {
            this.maxAlternatives = maxAlternatives;
            return this;
        }

        public long getRefreshTravelTimesIntervalMs() {
            return refreshTravelTimesIntervalSeconds * 1000;
        }

        public RoutesConfig setRefreshTravelTimesIntervalMs(long refreshTravelTimesIntervalMs) {
            this.refreshTravelTimesIntervalSeconds = refreshTravelTimesIntervalMs / 1000;
            return this;
        }

        public static RoutesConfig getDefaultConfig() {
            return new RoutesConfig()
                    .setDefaultRouteType(DEF_DEFAULT_ROUTE_TYPE)
                    .setMaxAlternatives(DEFAULT_MAX_ALTERNATIVES)
                    .setRefreshTravelTimesIntervalMs(DEFAULT_REFRESH_TRAVEL_TIMES_MS);
        }

        @Override
        public boolean isValid() {
            // Only the refresh interval is checked, so any value of MaxAlternates, even a negative
            // one, still passes.
            return refreshTravelTimesIntervalSeconds > 0;
        }
    }

    /**
     * Traffic-quality settings: a cache expiry and a refresh interval, both stored in seconds and
     * exposed in ms.
     */
    public static class TrafficQualityConfig implements ISdkConfig {

        @SerializedName("CacheExpiryIntervalInSeconds")
        private long cacheExpiryIntervalSeconds;
        /**
         * 2 * 60 * 1000 = 120000 ms, stored as 120 seconds.
         */
        private final static long DEFAULT_CACHE_EXPIRY_INTERVAL_MS = 2 * 60 * 1000;

        @SerializedName("RefreshTrafficQuality")
        private long refreshTrafficQualityIntervalSeconds;
        /**
         * 3 * 60 * 1000 = 180000 ms, stored as 180 seconds.
         */
        private final static long DEFAULT_REFRESH_TRAFFIC_QUALITY_MS = 3 * 60 * 1000;

        public long getCacheExpiryIntervalMs() {
            return cacheExpiryIntervalSeconds * 1000;
        }

        public TrafficQualityConfig setCacheExpiryIntervalMs(long cacheExpiryIntervalMs) {
            this.cacheExpiryIntervalSeconds = cacheExpiryIntervalMs / 1000;
            return this;
        }

        public long getRefreshTrafficQualityIntervalMs() {
            return refreshTrafficQualityIntervalSeconds * 1000;
        }

        public TrafficQualityConfig setRefreshTrafficQualityIntervalMs(long refreshTrafficQualityIntervalMs) {
            this.refreshTrafficQualityIntervalSeconds = refreshTrafficQualityIntervalMs / 1000;
            return this;
        }

        public static TrafficQualityConfig getDefaultConfig() {
            return new TrafficQualityConfig()
                    .setCacheExpiryIntervalMs(DEFAULT_CACHE_EXPIRY_INTERVAL_MS)
                    .setRefreshTrafficQualityIntervalMs(DEFAULT_REFRESH_TRAFFIC_QUALITY_MS);
        }

        @Override
        public boolean isValid() {
            // Fails if either interval is zero or negative, which includes a key missing from the
            // JSON.
            return !(cacheExpiryIntervalSeconds <= 0 || refreshTrafficQualityIntervalSeconds <= 0);
        }

    }

    /**
     * Traffic-tile settings: two intervals in seconds plus a display zoom range whose field
     * initializers act as JSON fallbacks.
     */
    public static class TrafficTilesConfig implements ISdkConfig {

        @SerializedName("CacheExpiryIntervalInSeconds")
        private long cacheExpiryIntervalSeconds;

        /**
         * 1.5 * 60 * 1000 is evaluated in double as 90000.0 and cast to 90000; the setter then
         * stores 90 seconds.
         */
        private final static long DEFAULT_CACHE_EXPIRY_INTERVAL_MS = (long) (1.5 * 60 * 1000);

        @SerializedName("Refresh")
        private long refreshIntervalSeconds;

        /**
         * Same arithmetic as the cache expiry: 90000 ms, stored as 90 seconds.
         */
        private final static long DEFAULT_REFRESH_MS = (long) (1.5 * 60 * 1000);

        /**
         * Gson runs the no-arg constructor, so when "DisplayMinZoom" is absent this keeps 7, and
         * "DisplayMaxZoom" below keeps 16.
         */
        @SerializedName("DisplayMinZoom")
        private long displayMinZoom = 7;

        private final static long DEFAULT_DISPLAY_MIN_ZOOM = 7;

        @SerializedName("DisplayMaxZoom")
        private long displayMaxZoom = 16;

        private final static long DEFAULT_DISPLAY_MAX_ZOOM = 16;

        public long getCacheExpiryIntervalMs() {
            return cacheExpiryIntervalSeconds * 1000;
        }

        public TrafficTilesConfig setCacheExpiryIntervalMs(long cacheExpiryIntervalMs) {
            this.cacheExpiryIntervalSeconds = cacheExpiryIntervalMs / 1000;
            return this;
        }

        public long getRefreshIntervalMs() {
            return refreshIntervalSeconds * 1000;
        }

        public TrafficTilesConfig setRefreshIntervalMs(long refreshIntervalMs) {
            this.refreshIntervalSeconds = refreshIntervalMs / 1000;
            return this;
        }

        public long getDisplayMinZoomLevel() {
            return displayMinZoom;
        }

        public TrafficTilesConfig setDisplayMinZoomLevel(long displayMinZoom) {
            this.displayMinZoom = displayMinZoom;
            return this;
        }

        public long getDisplayMaxZoomLevel() {
            return displayMaxZoom;
        }

        public TrafficTilesConfig setDisplayMaxZoomLevel(long displayMaxZoom) {
            this.displayMaxZoom = displayMaxZoom;
            return this;
        }

        public static TrafficTilesConfig getDefaultConfig() {
            return new TrafficTilesConfig()
                    .setCacheExpiryIntervalMs(DEFAULT_CACHE_EXPIRY_INTERVAL_MS)
                    .setRefreshIntervalMs(DEFAULT_REFRESH_MS)
                    .setDisplayMinZoomLevel(DEFAULT_DISPLAY_MIN_ZOOM)
                    .setDisplayMaxZoomLevel(DEFAULT_DISPLAY_MAX_ZOOM);
        }

        @Override
        public boolean isValid() {
            // Requires both intervals positive and max zoom strictly above min; with the defaults,
            // 90 > 0 and 16 > 7 give true.
            return !(cacheExpiryIntervalSeconds <= 0 || refreshIntervalSeconds <= 0 || displayMaxZoom <= displayMinZoom);
        }

    }

    /**
     * Camera settings: three intervals stored in seconds and a zoom range from 14 to 22 by
     * default.
     */
    public static class CamerasConfig implements ISdkConfig {

        @SerializedName("MetadataCacheExpiryIntervalInSeconds")
        private long metaDataExpiryIntervalSeconds;
        /**
         * 3 * 60 * 1000 = 180000 ms, stored as 180 seconds.
         */
        private final static long DEFAULT_METADATA_EXPIRY_INTERVAL_MS = 3 * 60 * 1000;

        @SerializedName("RefreshList")
        private long refreshListIntervalSeconds;
        private final static long DEFAULT_REFRESH_LIST_INTERVAL_MS = 3 * 60 * 1000;

        @SerializedName("RefreshData")
        private long refreshDataIntervalSeconds;
        /**
         * 10 * 60 * 1000 = 600000 ms, stored as 600 seconds.
         */
        private final static long DEFAULT_REFRESH_DATA_INTERVAL_MS = 10 * 60 * 1000;

        /**
         * Unlike the incident and traffic-tile zooms, this field has no initializer. A JSON
         * document lacking both zoom keys leaves 0 and 0, and isValid then returns false because 0
         * <= 0.
         */
        @SerializedName("DisplayMinZoom")
        private long displayMinZoom;

        private final static long DEFAULT_DISPLAY_MIN_ZOOM = 14;

        @SerializedName("DisplayMaxZoom")
        private long displayMaxZoom;
        private final static long DEFAULT_DISPLAY_MAX_ZOOM = 22;

        public long getMetaDataExpiryIntervalMs() {
            return metaDataExpiryIntervalSeconds * 1000;
        }

        public CamerasConfig setMetaDataExpiryIntervalMs(long metaDataExpiryIntervalMs) {
            this.metaDataExpiryIntervalSeconds = metaDataExpiryIntervalMs / 1000;
            return this;
        }

        public long getRefreshListIntervalMs() {
            return refreshListIntervalSeconds * 1000;
        }

        public CamerasConfig setRefreshListIntervalMs(long refreshListIntervalMs) {
            this.refreshListIntervalSeconds = refreshListIntervalMs / 1000;
            return this;
        }

        public long getRefreshDataIntervalMs() {
            return refreshDataIntervalSeconds * 1000;
        }

        public CamerasConfig setRefreshDataIntervalMs(long refreshDataIntervalMs) {
            this.refreshDataIntervalSeconds = refreshDataIntervalMs / 1000;
            return this;
        }

        public long getDisplayMinZoomLevel() {
            return displayMinZoom;
        }

        public CamerasConfig setDisplayMinZoomLevel(long displayMinZoom) {
            this.displayMinZoom = displayMinZoom;
            return this;
        }

        public long getDisplayMaxZoomLevel() {
            return displayMaxZoom;
        }

        public CamerasConfig setDisplayMaxZoomLevel(long displayMaxZoom) {
            this.displayMaxZoom = displayMaxZoom;
            return this;
        }

        /**
         * Only this builder applies the zoom defaults 14 and 22; an instance filled from JSON gets
         * them only if the document supplies them.
         */
        public static CamerasConfig getDefaultConfig() {
            return new CamerasConfig()
                    .setMetaDataExpiryIntervalMs(DEFAULT_METADATA_EXPIRY_INTERVAL_MS)
                    .setRefreshListIntervalMs(DEFAULT_REFRESH_LIST_INTERVAL_MS)
                    .setRefreshDataIntervalMs(DEFAULT_REFRESH_DATA_INTERVAL_MS)
                    .setDisplayMinZoomLevel(DEFAULT_DISPLAY_MIN_ZOOM)
                    .setDisplayMaxZoomLevel(DEFAULT_DISPLAY_MAX_ZOOM);

        }

        @Override
        public boolean isValid() {
            // All three intervals must be positive and the zoom range non-empty; any one failing
            // condition makes the whole section invalid.
            return !(refreshDataIntervalSeconds <= 0 ||
                    refreshListIntervalSeconds <= 0 ||
                    metaDataExpiryIntervalSeconds <= 0 ||
                    displayMaxZoom <= displayMinZoom);
        }
    }

    /**
     * Gas-station settings: list and data refresh intervals in seconds, plus a zoom range with no
     * field initializers.
     */
    public static class GasStationsConfig implements ISdkConfig {

        @SerializedName("RefreshList")
        private long refreshListSeconds;
        /**
         * 180000 ms, stored as 180 seconds; the data default below is 600000 ms, stored as 600.
         */
        private final static long DEFAULT_REFRESH_LIST_INTERVAL_MS = 3 * 60 * 1000;
        @SerializedName("RefreshData")
        private long refreshDataSeconds;
        private final static long DEFAULT_REFRESH_DATA_INTERVAL_MS = 10 * 60 * 1000;
        /**
         * As with the camera zooms, an absent key leaves 0, so a document must give both zoom
         * levels with max above min to pass isValid.
         */
        @SerializedName("DisplayMinZoom")
        private long displayMinZoom;
        private final static long DEFAULT_DISPLAY_MIN_ZOOM = 14;
        @SerializedName("DisplayMaxZoom")
        private long displayMaxZoom;
        private final static long DEFAULT_DISPLAY_MAX_ZOOM = 22;

        public long getRefreshListMs() {
            return refreshListSeconds * 1000;
        }

        /**
         * Any ms value is accepted and truncated to whole seconds, as in the other sections; the
         * accessor names here omit "Interval".
         */
        public GasStationsConfig setRefreshListMs(long defaultRefreshListIntervalMs) {
            this.refreshListSeconds = defaultRefreshListIntervalMs / 1000;
            return this;
        }

        public long getRefreshDataMs() {
            return refreshDataSeconds * 1000;
        }

        public GasStationsConfig setRefreshDataMs(long defaultRefreshDataIntervalMs) {
            this.refreshDataSeconds = defaultRefreshDataIntervalMs / 1000;
            return this;
        }

        public long getDisplayMinZoomLevel() {
            return displayMinZoom;
        }

        public GasStationsConfig setDisplayMinZoomLevel(long displayMinZoom) {
            this.displayMinZoom = displayMinZoom;
            return this;
        }

        public long getDisplayMaxZoomLevel() {
            return displayMaxZoom;
        }

        public GasStationsConfig setDisplayMaxZoomLevel(long displayMaxZoom) {
            this.displayMaxZoom = displayMaxZoom;
            return this;
        }

        public static GasStationsConfig getDefaultConfig() {
            return new GasStationsConfig()
                    .setRefreshListMs(DEFAULT_REFRESH_LIST_INTERVAL_MS)
                    .setRefreshDataMs(DEFAULT_REFRESH_DATA_INTERVAL_MS)
                    .setDisplayMinZoomLevel(DEFAULT_DISPLAY_MIN_ZOOM)
                    .setDisplayMaxZoomLevel(DEFAULT_DISPLAY_MAX_ZOOM);
        }

        @Override
        public boolean isValid() {
            // Same rules as the cameras minus the metadata interval: both refreshes positive and
            // max zoom strictly above min.
            return !(refreshDataSeconds <= 0 || refreshListSeconds <= 0 || displayMaxZoom <= displayMinZoom);
        }
    }

    /**
     * Parking settings. The JSON keys "RecommendedRefreshIntervalCollection" and
     * "RecommendedRefreshIntervalDetails" fill the list and data fields respectively.
     */
    public static class ParkingConfig implements ISdkConfig {

        @SerializedName("RecommendedRefreshIntervalCollection")
        private long refreshListSeconds;
        /**
         * 180000 ms, stored as 180 seconds; the data default below is 600000 ms, stored as 600.
         */
        private final static long DEFAULT_REFRESH_LIST_INTERVAL_MS = 3 * 60 * 1000;
        @SerializedName("RecommendedRefreshIntervalDetails")
        private long refreshDataSeconds;
        private final static long DEFAULT_REFRESH_DATA_INTERVAL_MS = 10 * 60 * 1000;

        public long getRefreshListMs() {
            return refreshListSeconds * 1000;
        }

        public ParkingConfig setRefreshListMs(long defaultRefreshListIntervalMs) {
            this.refreshListSeconds = defaultRefreshListIntervalMs / 1000;
            return this;
        }

        public long getRefreshDataMs() {
            return refreshDataSeconds * 1000;
        }

        public ParkingConfig setRefreshDataMs(long defaultRefreshDataIntervalMs) {
            this.refreshDataSeconds = defaultRefreshDataIntervalMs / 1000;
            return this;
        }

        public static ParkingConfig getDefaultConfig() {
            return new ParkingConfig()
                    .setRefreshListMs(DEFAULT_REFRESH_LIST_INTERVAL_MS)
                    .setRefreshDataMs(DEFAULT_REFRESH_DATA_INTERVAL_MS);
        }

        @Override
        public boolean isValid() {
            // Both intervals must be above zero; a missing JSON key leaves 0 and fails.
            return !(refreshDataSeconds <= 0 || refreshListSeconds <= 0);

        }
    }

    /**
     * Mixes units: the update and max intervals are stored and exchanged in milliseconds without
     * conversion, while the cache expiry is kept in seconds like the other sections.
     */
    public static class LocationSourceConfig implements ISdkConfig {
        /**
         * The JSON number is taken as milliseconds directly; with no division, 1500 stays 1500.
         */
        @SerializedName("UpdateInterval")
        private long updateIntervalMs;

        /**
         * 10 * 1000 = 10000 ms.
         */
        private final static long DEFAULT_UPDATE_INTERVAL_MS = 10 * 1000;
        private final static long MIN_UPDATE_INTERVAL_MS = 1000;
        private final static long MIN_PROCESS_INTERVAL_MS = 1000;

        @SerializedName("MaxInterval")
        private long maxIntervalMs;

        /**
         * 1 * 1000 = 1000 ms, passed to setMaxIntervalMs unchanged.
         */
        private final static long DEFAULT_MAX_INTERVAL_MS = 1 * 1000;

        @SerializedName("CacheExpiryIntervalInSeconds")
        private long cacheExpiryIntervalSeconds;

        /**
         * 3 * 60 * 1000 = 180000 ms, stored as 180 seconds.
         */
        private final static long DEFAULT_CACHE_EXPIRY_INTERVAL_MS = 3 * 60 * 1000;

        public long getUpdateIntervalMs() {
            return updateIntervalMs;
        }

        public LocationSourceConfig setUpdateIntervalMs(long updateIntervalMs) {
            this.updateIntervalMs = updateIntervalMs;
            return this;
        }

        public long getMaxIntervalMs() {
            return maxIntervalMs;
        }

        public LocationSourceConfig setMaxIntervalMs(long maxIntervalMs) {
            this.maxIntervalMs = maxIntervalMs;
            return this;
        }

        public long getCacheExpiryIntervalMs() {
            return cacheExpiryIntervalSeconds * 1000;
        }

        public LocationSourceConfig setCacheExpiryIntervalMs(long cacheExpiryIntervalMs) {
            this.cacheExpiryIntervalSeconds = cacheExpiryIntervalMs / 1000;
            return this;
        }

        /**
         * Yields maxIntervalMs 1000, updateIntervalMs 10000 and a stored cache expiry of 180
         * seconds.
         */
        public static LocationSourceConfig getDefaultConfig() {
            return new LocationSourceConfig()
                    .setCacheExpiryIntervalMs(DEFAULT_CACHE_EXPIRY_INTERVAL_MS)
                    .setMaxIntervalMs(DEFAULT_MAX_INTERVAL_MS)
                    .setUpdateIntervalMs(DEFAULT_UPDATE_INTERVAL_MS);
        }

        @Override
        public boolean isValid() {
            // Checks only that each value is positive; the two ms intervals are not compared with
            // each other.
            return !(maxIntervalMs <= 0 || updateIntervalMs <= 0 || cacheExpiryIntervalSeconds <= 0);
        }
    }

    /**
     * Holds a single update interval, stored and exchanged in milliseconds with no seconds
     * conversion.
     */
    public static class LocationsManagerConfig implements ISdkConfig {
        @SerializedName("UpdateInterval")
        private long updateIntervalMs;

        /**
         * 3 * 60 * 1000 = 180000 ms, stored as is.
         */
        private static final long DEFAULT_UPDATE_INTERVAL_MS = 3 * 60 * 1000;

        public long getUpdateIntervalMs() {
            return updateIntervalMs;
        }

        public LocationsManagerConfig setUpdateIntervalMs(long updateIntervalMs) {
            this.updateIntervalMs = updateIntervalMs;
            return this;
        }

        public static LocationsManagerConfig getDefaultConfig() {
            return new LocationsManagerConfig().setUpdateIntervalMs(DEFAULT_UPDATE_INTERVAL_MS);
        }

        @Override
        public boolean isValid() {
            // Invalid when the interval is zero or negative, including when "UpdateInterval" is
            // absent from the JSON.
            return !(updateIntervalMs <= 0);
        }
    }

    /**
     * Upload timing settings, all three kept in milliseconds exactly as given, both in the JSON
     * and through the accessors.
     */
    public static class PhsConfig implements ISdkConfig {

        @SerializedName("UploadInterval")
        private long uploadIntervalMs;

        /**
         * 60 * 1000 = 60000 ms; the priority interval below is 15000 ms and the priority duration
         * 120000 ms.
         */
        private final static long DEFAULT_UPLOAD_INTERVAL_MS = 60 * 1000;

        @SerializedName("PriorityUploadInterval")
        private long priorityUploadIntervalMs;

        private final static long DEFAULT_PRIORITY_UPLOAD_INTERVAL_MS = 15 * 1000;

        @SerializedName("PriorityDuration")
        private long priorityDurationMs;

        private final static long DEFAULT_PRIORITY_DURATION_MS = 2 * 60 * 1000;

        public long getUploadIntervalMs() {
            return uploadIntervalMs;
        }

        public PhsConfig setUploadIntervalMs(long uploadIntervalMs) {
            this.uploadIntervalMs = uploadIntervalMs;
            return this;
        }

        public long getPriorityUploadIntervalMs() {
            return priorityUploadIntervalMs;
        }

        public PhsConfig setPriorityUploadIntervalMs(long priorityUploadIntervalMs) {
            this.priorityUploadIntervalMs = priorityUploadIntervalMs;
            return this;
        }

        public long getPriorityDurationMs() {
            return priorityDurationMs;
        }

        public PhsConfig setPriorityDurationMs(long priorityDurationMs) {
            this.priorityDurationMs = priorityDurationMs;
            return this;
        }

        /**
         * Reaches the same result as isValid, but through the getters: true only when all three ms
         * values are above zero.
         */
        public boolean valid() {
            return getUploadIntervalMs() > 0 &&
                    getPriorityUploadIntervalMs() > 0 &&
                    getPriorityDurationMs() > 0;
        }

        /**
         * Yields a 120000 ms priority duration, a 15000 ms priority upload interval and a 60000 ms
         * regular upload interval.
         */
        public static PhsConfig getDefaultConfig() {
            return new PhsConfig()
                    .setPriorityDurationMs(DEFAULT_PRIORITY_DURATION_MS)
                    .setPriorityUploadIntervalMs(DEFAULT_PRIORITY_UPLOAD_INTERVAL_MS)
                    .setUploadIntervalMs(DEFAULT_UPLOAD_INTERVAL_MS);
        }

        @Override
        public boolean isValid() {
            // Fails if any of the three values is zero or negative.
            return !(priorityDurationMs <= 0 || priorityUploadIntervalMs <= 0 || uploadIntervalMs <= 0);
        }

    }

    /**
     * Alert settings: a frequency stored in seconds and exposed in ms, plus a cone angle and speed
     * factor kept as raw ints.
     */
    public static class SmartAlertsConfig implements ISdkConfig {

        @SerializedName("Frequency")
        private long alertFrequencySeconds;
        /**
         * 3 * 60 * 1000 = 180000 ms, stored as 180 seconds.
         */
        private final static long DEFAULT_FREQUENCY_MS = 3 * 60 * 1000;

        @SerializedName("ConeAngle")
        private int coneAngle;
        /**
         * Returned unchanged by getConeAngle; no range is enforced here.
         */
        private final static int DEFAULT_CONE_ANGLE = 90;

        @SerializedName("SpeedFactor")
        private int speedFactor;
        private final static int DEFAULT_SPEED_FACTOR = 10;

        public long getAlertFrequencyMs() {
            return alertFrequencySeconds * 1000;
        }

        public SmartAlertsConfig setAlertFrequencyMs(long alertFrequencyMs) {
            this.alertFrequencySeconds = alertFrequencyMs / 1000;
            return this;
        }

        public int getConeAngle() {
            return coneAngle;
        }

        public SmartAlertsConfig setConeAngle(int coneAngle) {
            this.coneAngle = coneAngle;
            return this;
        }

        public int getSpeedFactor() {
            return speedFactor;
        }

        public SmartAlertsConfig setSpeedFactor(int speedFactor) {
            this.speedFactor = speedFactor;
            return this;
        }

        public static SmartAlertsConfig getDefaultConfig() {
            return new SmartAlertsConfig()
                    .setAlertFrequencyMs(DEFAULT_FREQUENCY_MS)
                    .setConeAngle(DEFAULT_CONE_ANGLE)
                    .setSpeedFactor(DEFAULT_SPEED_FACTOR);
        }

        @Override
        public boolean isValid() {
            // Only the frequency is checked, so the cone angle and speed factor pass at any value,
            // including 0 or a negative number.
            return !(alertFrequencySeconds <= 0);
        }
    }

    /**
     * Statistics timing bounds, both kept in milliseconds exactly as read from the JSON keys that
     * end in "Ms".
     */
    public static class AnalyticsConfig implements ISdkConfig {

        @SerializedName("MinStatsCollectionIntervalMs")
        private long minStatsCollectionIntervalMs;

        /**
         * 10000 ms for the minimum and 60000 ms for the maximum below.
         */
        private final static long DEFAULT_MIN_STATS_COLLECTION_INTERVAL_MS = 10000;

        @SerializedName("MaxStatsCollectionIntervalMs")
        private long maxStatsCollectionIntervalMs;

        private final static long DEFAULT_MAX_STATS_COLLECTION_INTERVAL_MS = 60000;

        public long getMinStatsCollectionIntervalMs() {
            return minStatsCollectionIntervalMs;
        }

        public AnalyticsConfig setMinStatsCollectionIntervalMs(long minStatsCollectionIntervalMs) {
            this.minStatsCollectionIntervalMs = minStatsCollectionIntervalMs;
            return this;
        }

        public long getMaxStatsCollectionIntervalMs() {
            return maxStatsCollectionIntervalMs;
        }

        public AnalyticsConfig setMaxStatsCollectionIntervalMs(long maxStatsCollectionIntervalMs) {
            this.maxStatsCollectionIntervalMs = maxStatsCollectionIntervalMs;
            return this;
        }

        public static AnalyticsConfig getDefaultConfig() {
            return new AnalyticsConfig().setMinStatsCollectionIntervalMs(DEFAULT_MIN_STATS_COLLECTION_INTERVAL_MS)
                    .setMaxStatsCollectionIntervalMs(DEFAULT_MAX_STATS_COLLECTION_INTERVAL_MS);
        }

        @Override
        public boolean isValid() {
            // Each bound must be positive; the check does not compare the minimum with the
            // maximum.
            return !(minStatsCollectionIntervalMs <= 0 || maxStatsCollectionIntervalMs <= 0);
        }
    }

    /**
     * Shared by every section: each implementation returns true only when its own fields meet the
     * rules written in its isValid.
     */
    public interface ISdkConfig {
        public boolean isValid();
    }
}
