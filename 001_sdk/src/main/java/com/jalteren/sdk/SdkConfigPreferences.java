/*
 * Persists an SdkConfig into UserPreferences as one flat key per setting, and rebuilds an
 * SdkConfig from those keys. storeSdkConfig writes the retrieved time and then each sub-config
 * section, but only sections that are present and pass their own isValid check. restoreSdkConfig
 * calls one getter per section. Each getter reads its keys back, validates the assembled section
 * and substitutes that section's defaults when validation fails or a read throws.
 * initSdkPreferences seeds the store with the default config when no retrieved time is found,
 * marking it as retrieved just over SDK_CONFIG_EXPIRES_TIME_MS ago.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.model.SdkConfig;
import com.jalteren.sdk.utils.TimeVariant;
import com.jalteren.sdk.utils.UserPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Wrapper for store/restore SDK preferences
 */
class SdkConfigPreferences {

    // Time the SDK config was retrieved --Long
    private static final String SDK_CONFIG_RETRIEVED_TIME = "sdk_config_retrieved_time";
    // Global purge interval for Cameras Meta Data --Long
    private static final String SDK_CONFIG_CAMERAS_META_DATA_CACHE_EXPIRY_INTERVAL_MS = "sdk_config_cameras_meta_data_cache_expiry_interval_inmilliseconds";
    // Refresh camera list interval --Long
    private static final String SDK_CONFIG_CAMERAS_REFRESH_LIST_MS = "sdk_config_cameras_refresh_list_inmilliseconds";
    // Refresh camera image interval --Long
    private static final String SDK_CONFIG_CAMERAS_REFRESH_DATA_MS = "sdk_config_cameras_refresh_data_inmilliseconds";
    // Camera display min zoom level --Long
    private static final String SDK_CONFIG_CAMERAS_DISPLAY_MIN_ZOOM = "sdk_config_cameras_display_min_zoom";
    // Camera display max zoom level --Long
    private static final String SDK_CONFIG_CAMERAS_DISPLAY_MAX_ZOOM = "sdk_config_cameras_display_max_zoom";
    // Default request timeout --Long
    private static final String SDK_CONFIG_NETWORKING_DEFAULT_REQUEST_TIMEOUT_MS = "sdk_config_networking_default_request_timeout_inmilliseconds";
    // Global purge interval for cache reference --Long
    private static final String SDK_CONFIG_INCIDENTS_CACHE_EXPIRY_INTERVAL_MS = "sdk_config_incidents_cache_expiry_interval_inmilliseconds";
    // Default incidents types to request
    private static final String SDK_CONFIG_INCIDENTS_DEFAULT_TYPES_TOREQUEST = "sdk_config_incidents_default_types_torequest";
    // Default incidents sources to request
    private static final String SDK_CONFIG_INCIDENTS_DEFAULT_SOURCES_TOREQUEST = "sdk_config_incidents_default_sources_torequest";
    // Default incidents output fields to request
    private static final String SDK_CONFIG_INCIDENTS_DEFAULT_OUTPUT_FIELDS_TOREQUEST = "sdk_config_incidents_default_output_fields_torequest";
    // Default incidents severities to request
    private static final String SDK_CONFIG_INCIDENTS_DEFAULT_SEVERITIES_TOREQUEST = "sdk_config_incidents_default_severities_torequest";
    // Refresh incidents list interval --Long
    private static final String SDK_CONFIG_INCIDENTS_REFRESH_LIST_MS = "sdk_config_incidents_refresh_list_inmilliseconds";
    /**
     * Incidents display zoom bounds, written with setLongSetting and read back with getLongSetting
     * like the other zoom keys. Each key string is the name a value sits under in UserPreferences,
     * so editing a string leaves values already stored under the old string unread by the new
     * code.
     */
    private static final String SDK_CONFIG_INCIDENTS_DISPLAY_MIN_ZOOM = "sdk_config_incidents_display_min_zoom";
    /**
     * Pairs with the min zoom key above; the pair is only restored if IncidentsConfig.isValid
     * accepts the whole incidents section.
     */
    private static final String SDK_CONFIG_INCIDENTS_DISPLAY_MAX_ZOOM = "sdk_config_incidents_display_max_zoom";
    // Default routes type to request --Long
    private static final String SDK_CONFIG_ROUTES_DEFAULT_TYPE = "sdk_config_routes_default_type";
    // Max alternate routes to request --Long
    private static final String SDK_CONFIG_ROUTES_MAX_ALTERNATES = "sdk_config_routes_max_alternates";
    // Refresh travel times for current route --Long
    private static final String SDK_CONFIG_ROUTES_REFRESH_TRAVEL_TIMES_MS = "sdk_config_routes_refresh_travel_times_inmilliseconds";
    // Global purge interval for cache reference --Long
    private static final String SDK_CONFIG_TRAFFICQUALITY_CACHE_EXPIRY_INTERVAL_MS = "sdk_config_trafficquality_cache_expiry_interval_inmilliseconds";
    // Refresh traffic quality interval --Long
    private static final String SDK_CONFIG_TRAFFICQUALITY_REFRESH_MS = "sdk_config_trafficquality_refresh_inmilliseconds";
    // Global purge interval for cache reference --Long
    private static final String SDK_CONFIG_TRAFFICTILES_CACHE_EXPIRY_INTERVAL_MS = "sdk_config_traffictiles_cache_expiry_interval_inmilliseconds";
    // Refresh traffic tiles interval --Long
    private static final String SDK_CONFIG_TRAFFICTILES_REFRESH_MS = "sdk_config_traffictiles_refresh_inmilliseconds";
    /**
     * Traffic tiles zoom bounds, stored and restored together with the tiles cache expiry and
     * refresh interval as one section.
     */
    private static final String SDK_CONFIG_TRAFFICTILES_DISPLAY_MIN_ZOOM = "sdk_config_traffictiles_display_min_zoom";
    /**
     * Read back by getTrafficTilesConfig; a value that makes the section fail isValid discards the
     * whole tiles section in favour of its defaults, not just this field.
     */
    private static final String SDK_CONFIG_TRAFFICTILES_DISPLAY_MAX_ZOOM = "sdk_config_traffictiles_display_max_zoom";
    // Request gas stations list interval --Long
    private static final String SDK_CONFIG_GASSTATIONS_REFRESH_LIST_MS = "sdk_config_gasstations_refresh_list_inmilliseconds";
    // Refresh gas station data interval --Long
    private static final String SDK_CONFIG_GASSTATIONS_REFRESH_DATA_MS = "sdk_config_gasstations_refresh_data_inmilliseconds";
    /**
     * Gas stations display zoom bounds, written in storeSdkConfig only when GasStationsConfig
     * passes isValid.
     */
    private static final String SDK_CONFIG_GASSTATIONS_DISPLAY_MIN_ZOOM = "sdk_config_gasstations_display_min_zoom";
    /**
     * getGasStationsConfig reads through this same constant, so store and restore stay matched as
     * long as both go through it rather than a literal.
     */
    private static final String SDK_CONFIG_GASSTATIONS_DISPLAY_MAX_ZOOM = "sdk_config_gasstations_display_max_zzom";
    // Request POI parking list interval --Long
    private static final String SDK_CONFIG_PARKING_REFRESH_LIST_MS = "sdk_config_parking_refresh_list_inmilliseconds";
    // Refresh POI parking data interval --Long
    private static final String SDK_CONFIG_PARKING_REFRESH_DATA_MS = "sdk_config_parking_refresh_data_inmilliseconds";
    // Location source config : UpdateInterval for location source  --Long
    private static final String SDK_CONFIG_LOCATIONSOURCE_UPDATEINTERVAL_MS = "sdk_config_locationsource_updateinterval_inmilliseconds";
    // Location source config : MaxInterval for location source --Long
    private static final String SDK_CONFIG_LOCATIONSOURCE_MAX_INTERVAL_MS = "sdk_config_locationsource_max_interval_inmilliseconds";
    // Location source config.Expiry interval for location source  --Long
    private static final String SDK_CONFIG_LOCATIONSOURCE_CACHE_EXPIRY_INTERVAL_MS = "sdk_config_locationsource_cache_expiry_interval_inmilliseconds";
    // PHS config - upload interval --Long
    private static final String SDK_CONFIG_PHS_UPLOAD_INTERVAL_MS = "sdk_config_phs_upload_interval_inmilliseconds";
    // PHS config - priority upload interval
    private static final String SDK_CONFIG_PHS_PRIORITY_UPLOAD_INTERVAL_MS = "sdk_config_phs_priority_upload_interval_inmilliseconds";
    // PHS config
    private static final String SDK_CONFIG_PHS_PRIORITY_DURATION_MS = "sdk_config_phs_priority_duration_inmilliseconds";
    // Smart Alerts config - alert frequency
    private static final String SDK_CONFIG_SMARTALERTS_FREQUENCY_MS = "sdk_config_smartalerts_frequency_inmilliseconds";
    // Smart Alerts config - cone angle
    private static final String SDK_CONFIG_SMARTALERTS_CONEANGLE = "sdk_config_smartalerts_coneangle";
    // Smart Alerts config - speedFactor
    private static final String SDK_CONFIG_SMARTALERTS_SPEEDFACTOR = "sdk_config_smartalerts_speedfactor";
    // Analytics config - Minimum duration to partition a single stats batch.
    private static final String SDK_CONFIG_ANALYTICS_MIN_STATS_COLLECTION_INTERVAL_MS = "sdk_config_analytics_min_stats_collection_interval_inmilliseconds";
    // Analytics config - Maximum duration to partition a single stats batch.
    private static final String SDK_CONFIG_ANALYTICS_MAX_STATS_COLLECTION_INTERVAL_MS = "sdk_config_analytics_max_stats_collection_interval_inmilliseconds";
    // Locations Manager updates config
    private static final String SDK_CONFIG_LOCATIONS_MANAGER_REFRESH_MS = "sdk_config_locations_manager_refresh_inmilliseconds";



    /**
     * Four hours in milliseconds: 4 × 3,600,000 = 14,400,000. initDefaultSdkPreferences backdates
     * the default config by this amount plus one, so its retrieved time lies just outside this
     * window.
     */
    public static final long SDK_CONFIG_EXPIRES_TIME_MS = 14400000L; // 4 hrs

    /**
     * Invalid sections during a store are logged at error level, while exceptions during reads or
     * writes are logged only at debug level.
     */
    private static final Logger logger = LoggerFactory.getLogger(SdkConfigPreferences.class);

    /**
     * Create config if user preferences has no one
     */
    public static synchronized void initSdkPreferences() {
        // The check and the seeding run under the class lock, as does initDefaultSdkPreferences,
        // so two concurrent callers cannot both seed. storeSdkConfig itself is not synchronized,
        // so direct calls to it are not serialized with these.
        if (!haveConfig()){
            // Reached only when the stored retrieved time reads as 0, the value haveConfig treats
            // as no config.
            initDefaultSdkPreferences();
        }
    }

    /**
     * Writes every section of SdkConfig.getDefaultConfig() through storeSdkConfig. Because that
     * config is not null, a retrieved time is stored too, and that is what later makes haveConfig
     * return true.
     */
    static synchronized void initDefaultSdkPreferences() {
        logger.debug("init default SDK prefs");
        // Retrieved time = now − (14,400,000 + 1). With now = 20,000,000 ms the stored time is
        // 5,599,999, which is 14,400,001 ms old: one millisecond beyond
        // SDK_CONFIG_EXPIRES_TIME_MS, yet nonzero, so haveConfig sees a config.
        storeSdkConfig(SdkConfig.getDefaultConfig(), TimeVariant.get().getCurrentTimeMillis() - (SDK_CONFIG_EXPIRES_TIME_MS + 1));
    }

    /**
     * Writes config section by section. A section that is null or fails its isValid check is
     * skipped and logged, and whatever was stored for it earlier stays in place, so the stored
     * keys may mix sections from different calls. The whole body sits in one try, so an exception
     * stops the remaining sections without undoing those already written; it is logged at debug
     * level and the caller gets no signal.
     */
    public static void storeSdkConfig(SdkConfig config, long retrievedTime){
        logger.debug("store SDK config: " + config + ": " + retrievedTime);

        // Save config
        try{
            // A null config is replaced by the defaults, and in that branch retrievedTime is not
            // written, so the previously stored retrieved time, if any, remains next to default
            // values.
            if (null ==  config){
                config = SdkConfig.getDefaultConfig();
            }
            else{
                // The retrieved time is written before any section, so it is updated even if a
                // later section throws.
                UserPreferences.setLongSetting(SDK_CONFIG_RETRIEVED_TIME, retrievedTime);
            }

            // Every section below uses the same guard: the null check comes first so isValid is
            // never called on null, then one setter per field follows.
            if (null != config.getCamerasConfig() && config.getCamerasConfig().isValid()){
                UserPreferences.setLongSetting(SDK_CONFIG_CAMERAS_META_DATA_CACHE_EXPIRY_INTERVAL_MS,  config.getCamerasConfig().getMetaDataExpiryIntervalMs());
                UserPreferences.setLongSetting(SDK_CONFIG_CAMERAS_REFRESH_LIST_MS, config.getCamerasConfig().getRefreshListIntervalMs());
                UserPreferences.setLongSetting(SDK_CONFIG_CAMERAS_REFRESH_DATA_MS, config.getCamerasConfig().getRefreshDataIntervalMs());
                UserPreferences.setLongSetting(SDK_CONFIG_CAMERAS_DISPLAY_MIN_ZOOM, config.getCamerasConfig().getDisplayMinZoomLevel());
                UserPreferences.setLongSetting(SDK_CONFIG_CAMERAS_DISPLAY_MAX_ZOOM, config.getCamerasConfig().getDisplayMaxZoomLevel());
            }else{
                logger.error("Cameras config is invalid!");
            }

            // A single field, the default request timeout, which getNetworkingConfig reads back.
            if (null != config.getNetworkingConfig() && config.getNetworkingConfig().isValid()){
                UserPreferences.setLongSetting(SDK_CONFIG_NETWORKING_DEFAULT_REQUEST_TIMEOUT_MS, config.getNetworkingConfig().getDefaultRequestTimeoutMs());
            }else{
                logger.error("Network config is invalid!");
            }

            // The value comes from getUpdateIntervalMs and is stored under the refresh key;
            // getLocationsManagerConfig passes it back to setUpdateIntervalMs.
            if (null != config.getLocationsManagerConfig() && config.getLocationsManagerConfig().isValid()){
                UserPreferences.setLongSetting(SDK_CONFIG_LOCATIONS_MANAGER_REFRESH_MS, config.getLocationsManagerConfig().getUpdateIntervalMs());
            }else{
                logger.error("LocationsManager config is invalid!");
            }

            // Types, sources and output fields are read back as long and narrowed to int in
            // getIncidentsConfig, so only values within int range survive a store and restore
            // round trip unchanged.
            if (null != config.getIncidentsConfig() && config.getIncidentsConfig().isValid()){
                UserPreferences.setLongSetting(SDK_CONFIG_INCIDENTS_CACHE_EXPIRY_INTERVAL_MS, config.getIncidentsConfig().getCacheExpiryIntervalMs());
                UserPreferences.setLongSetting(SDK_CONFIG_INCIDENTS_DEFAULT_TYPES_TOREQUEST, config.getIncidentsConfig().getDefaultTypesToRequest());
                UserPreferences.setLongSetting(SDK_CONFIG_INCIDENTS_DEFAULT_SOURCES_TOREQUEST, config.getIncidentsConfig().getDefaultSourcesToRequest());
                UserPreferences.setLongSetting(SDK_CONFIG_INCIDENTS_DEFAULT_OUTPUT_FIELDS_TOREQUEST, config.getIncidentsConfig().getDefaultOutputFieldsToRequest());
                // Severities are the only value kept as a string; it is read back with
                // getStringSetting, unlike the long-valued keys around it.
                UserPreferences.setStringSetting(SDK_CONFIG_INCIDENTS_DEFAULT_SEVERITIES_TOREQUEST, config.getIncidentsConfig().getDefaultSeveritiesToRequest());
                UserPreferences.setLongSetting(SDK_CONFIG_INCIDENTS_REFRESH_LIST_MS, config.getIncidentsConfig().getRefreshListIntervalMs());
                UserPreferences.setLongSetting(SDK_CONFIG_INCIDENTS_DISPLAY_MIN_ZOOM, config.getIncidentsConfig().getDisplayMinZoomLevel());
                UserPreferences.setLongSetting(SDK_CONFIG_INCIDENTS_DISPLAY_MAX_ZOOM, config.getIncidentsConfig().getDisplayMaxZoomLevel());
            }else{
                logger.error("Incidents config is invalid!");
            }

            // Route type and max alternates are narrowed to int by getRoutesConfig on restore.
            if (null != config.getRoutesConfig() && config.getRoutesConfig().isValid()){
                UserPreferences.setLongSetting(SDK_CONFIG_ROUTES_DEFAULT_TYPE, config.getRoutesConfig().getDefaultRouteType());
                UserPreferences.setLongSetting(SDK_CONFIG_ROUTES_MAX_ALTERNATES, config.getRoutesConfig().getMaxAlternatives());
                UserPreferences.setLongSetting(SDK_CONFIG_ROUTES_REFRESH_TRAVEL_TIMES_MS, config.getRoutesConfig().getRefreshTravelTimesIntervalMs());
            }else{
                logger.error("Routes config is invalid!");
            }

            // Cache expiry and refresh interval make up the whole traffic quality section.
            if (null != config.getTrafficQualityConfig() && config.getTrafficQualityConfig().isValid()){
                UserPreferences.setLongSetting(SDK_CONFIG_TRAFFICQUALITY_CACHE_EXPIRY_INTERVAL_MS, config.getTrafficQualityConfig().getCacheExpiryIntervalMs());
                UserPreferences.setLongSetting(SDK_CONFIG_TRAFFICQUALITY_REFRESH_MS, config.getTrafficQualityConfig().getRefreshTrafficQualityIntervalMs());
            }else{
                logger.error("Traffic Quiality config is invalid!");
            }

            if (null != config.getTrafficTilesConfig() && config.getTrafficTilesConfig().isValid()){
                UserPreferences.setLongSetting(SDK_CONFIG_TRAFFICTILES_CACHE_EXPIRY_INTERVAL_MS, config.getTrafficTilesConfig().getCacheExpiryIntervalMs());
                UserPreferences.setLongSetting(SDK_CONFIG_TRAFFICTILES_REFRESH_MS, config.getTrafficTilesConfig().getRefreshIntervalMs());
                UserPreferences.setLongSetting(SDK_CONFIG_TRAFFICTILES_DISPLAY_MIN_ZOOM, config.getTrafficTilesConfig().getDisplayMinZoomLevel());
                UserPreferences.setLongSetting(SDK_CONFIG_TRAFFICTILES_DISPLAY_MAX_ZOOM, config.getTrafficTilesConfig().getDisplayMaxZoomLevel());
            }else{
                logger.error("Traffic tiles config is invalid!");
            }

            if (null != config.getGasStationsConfig() && config.getGasStationsConfig().isValid()){
                UserPreferences.setLongSetting(SDK_CONFIG_GASSTATIONS_REFRESH_LIST_MS, config.getGasStationsConfig().getRefreshListMs());
                UserPreferences.setLongSetting(SDK_CONFIG_GASSTATIONS_REFRESH_DATA_MS, config.getGasStationsConfig().getRefreshDataMs());
                UserPreferences.setLongSetting(SDK_CONFIG_GASSTATIONS_DISPLAY_MIN_ZOOM, config.getGasStationsConfig().getDisplayMinZoomLevel());
                UserPreferences.setLongSetting(SDK_CONFIG_GASSTATIONS_DISPLAY_MAX_ZOOM, config.getGasStationsConfig().getDisplayMaxZoomLevel());
            }else{
                logger.error("Gas stations config is invalid!");
            }

            // Parking has no zoom keys; only the list and data refresh intervals are kept.
            if (null != config.getParkingConfig() && config.getParkingConfig().isValid()){
                UserPreferences.setLongSetting(SDK_CONFIG_PARKING_REFRESH_LIST_MS, config.getParkingConfig().getRefreshListMs());
                UserPreferences.setLongSetting(SDK_CONFIG_PARKING_REFRESH_DATA_MS, config.getParkingConfig().getRefreshDataMs());
            }else{
                logger.error("Parking config is invalid!");
            }

            // Three location source intervals; getLocationsSourceConfig restores all three before
            // validating them as one section.
            if (null != config.getLocationSourceConfig() && config.getLocationSourceConfig().isValid()){
                UserPreferences.setLongSetting(SDK_CONFIG_LOCATIONSOURCE_UPDATEINTERVAL_MS, config.getLocationSourceConfig().getUpdateIntervalMs());
                UserPreferences.setLongSetting(SDK_CONFIG_LOCATIONSOURCE_MAX_INTERVAL_MS, config.getLocationSourceConfig().getMaxIntervalMs());
                UserPreferences.setLongSetting(SDK_CONFIG_LOCATIONSOURCE_CACHE_EXPIRY_INTERVAL_MS, config.getLocationSourceConfig().getCacheExpiryIntervalMs());
            }else{
                logger.error("Location source config is invalid!");
            }

            if (null != config.getPhsConfig() && config.getPhsConfig().isValid()){
                UserPreferences.setLongSetting(SDK_CONFIG_PHS_UPLOAD_INTERVAL_MS, config.getPhsConfig().getUploadIntervalMs());
                UserPreferences.setLongSetting(SDK_CONFIG_PHS_PRIORITY_UPLOAD_INTERVAL_MS, config.getPhsConfig().getPriorityUploadIntervalMs());
                UserPreferences.setLongSetting(SDK_CONFIG_PHS_PRIORITY_DURATION_MS, config.getPhsConfig().getPriorityDurationMs());
            }else{
                logger.error("PHS config is invalid!");
            }

            if (null != config.getSmartAlertsConfig() && config.getSmartAlertsConfig().isValid()){
                UserPreferences.setLongSetting(SDK_CONFIG_SMARTALERTS_FREQUENCY_MS, config.getSmartAlertsConfig().getAlertFrequencyMs());
                // Cone angle and speed factor are written as longs and narrowed back to int by
                // getSmartAlertsConfig.
                UserPreferences.setLongSetting(SDK_CONFIG_SMARTALERTS_CONEANGLE, config.getSmartAlertsConfig().getConeAngle());
                UserPreferences.setLongSetting(SDK_CONFIG_SMARTALERTS_SPEEDFACTOR, config.getSmartAlertsConfig().getSpeedFactor());
            }else{
                logger.error("Smart alerts config is invalid!");
            }

            // Analytics values are the only ones restored with a per-key fallback value in
            // getAnalyticsConfig.
            if (null != config.getAnalyticsConfig() && config.getAnalyticsConfig().isValid()){
                UserPreferences.setLongSetting(SDK_CONFIG_ANALYTICS_MIN_STATS_COLLECTION_INTERVAL_MS, config.getAnalyticsConfig().getMinStatsCollectionIntervalMs());
                UserPreferences.setLongSetting(SDK_CONFIG_ANALYTICS_MAX_STATS_COLLECTION_INTERVAL_MS, config.getAnalyticsConfig().getMaxStatsCollectionIntervalMs());
            }else{
                logger.error("Analytics config is invalid!");
            }
        }
        catch (Exception ex){
            // This is debug level, unlike the error-level messages for invalid sections, so a
            // failed write is not reported at higher log levels.
            logger.debug("Exception in storeSDKConfig",ex);
        }
    }

    /**
     * Builds a fresh SdkConfig from the stored keys, one getter per section. Each getter falls
     * back on its own, so the result can combine stored sections with default ones; the call order
     * does not matter because no getter depends on another. Nothing here reads or checks the
     * retrieved time, so old values are returned as readily as recent ones.
     */
    public static SdkConfig restoreSdkConfig(){
        logger.debug("restore SDK config from user prefs");
        SdkConfig result = new SdkConfig();
        result.setAnalyticsConfig(getAnalyticsConfig());
        result.setCamerasConfig(getCamerasConfig());
        result.setGasStationsConfig(getGasStationsConfig());
        result.setIncidentsConfig(getIncidentsConfig());
        result.setLocationSourceConfig(getLocationsSourceConfig());
        result.setNetworkingConfig(getNetworkingConfig());
        result.setParkingConfig(getParkingConfig());
        result.setPhsConfig(getPhsConfig());
        result.setRoutesConfig(getRoutesConfig());
        result.setSmartAlertsConfig(getSmartAlertsConfig());
        result.setTrafficQualityConfig(getTrafficQualityConfig());
        result.setTrafficTilesConfig(getTrafficTilesConfig());
        result.setLocationsManagerConfig(getLocationsManagerConfig());
        return result;
    }

    /**
     * Reads the five camera keys into a new CamerasConfig and validates the result as a whole. If
     * isValid rejects it, or any read throws, the entire section is replaced by
     * CamerasConfig.getDefaultConfig(), so one bad field also discards the good ones.
     */
    public static SdkConfig.CamerasConfig getCamerasConfig(){
        SdkConfig.CamerasConfig retConfig = new SdkConfig.CamerasConfig();
        try{
            retConfig.setMetaDataExpiryIntervalMs(UserPreferences.getLongSetting(SDK_CONFIG_CAMERAS_META_DATA_CACHE_EXPIRY_INTERVAL_MS));
            retConfig.setRefreshDataIntervalMs(UserPreferences.getLongSetting(SDK_CONFIG_CAMERAS_REFRESH_DATA_MS));
            retConfig.setRefreshListIntervalMs(UserPreferences.getLongSetting(SDK_CONFIG_CAMERAS_REFRESH_LIST_MS));
            retConfig.setDisplayMinZoomLevel(UserPreferences.getLongSetting(SDK_CONFIG_CAMERAS_DISPLAY_MIN_ZOOM));
            retConfig.setDisplayMaxZoomLevel(UserPreferences.getLongSetting(SDK_CONFIG_CAMERAS_DISPLAY_MAX_ZOOM));
            if (!retConfig.isValid()){
                retConfig = SdkConfig.CamerasConfig.getDefaultConfig();
            }
        }
        catch(Exception ex){
            // Any exception thrown by the reads or setters ends in the defaults, and the cause is
            // logged only at debug level.
            logger.debug("Exception in getCamerasConfig",ex);
            retConfig = SdkConfig.CamerasConfig.getDefaultConfig();
        }
        return retConfig;
    }

    /**
     * Same read, validate and fall back pattern, applied to the single request timeout key.
     */
    public static SdkConfig.NetworkingConfig getNetworkingConfig(){
        SdkConfig.NetworkingConfig retConfig = new SdkConfig.NetworkingConfig();
        try{
            retConfig.setDefaultRequestTimeOutMs(UserPreferences.getLongSetting(SDK_CONFIG_NETWORKING_DEFAULT_REQUEST_TIMEOUT_MS));
            if (!retConfig.isValid()){
                retConfig = SdkConfig.NetworkingConfig.getDefaultConfig();
            }
        }catch(Exception ex){
            logger.debug("Exception in getNetworkingConfig",ex);
            retConfig = SdkConfig.NetworkingConfig.getDefaultConfig();
        }
        return retConfig;
    }

    /**
     * Restores the incidents section: severities come from the string accessor, and three values
     * come from long keys narrowed to int.
     */
    public static SdkConfig.IncidentsConfig getIncidentsConfig(){
        SdkConfig.IncidentsConfig retConfig = new SdkConfig.IncidentsConfig();
        try{
            retConfig.setCacheExpiryIntervalMs(UserPreferences.getLongSetting(SDK_CONFIG_INCIDENTS_CACHE_EXPIRY_INTERVAL_MS));
            // The (int) cast keeps only the low 32 bits, so a stored value of 4,294,967,297 (2^32
            // + 1) would come back as 1.
            retConfig.setDefaultTypesToRequest((int)UserPreferences.getLongSetting(SDK_CONFIG_INCIDENTS_DEFAULT_TYPES_TOREQUEST));
            retConfig.setDefaultSourcesToRequest((int)UserPreferences.getLongSetting(SDK_CONFIG_INCIDENTS_DEFAULT_SOURCES_TOREQUEST));
            retConfig.setDefaultOutputFieldsToRequest((int)UserPreferences.getLongSetting(SDK_CONFIG_INCIDENTS_DEFAULT_OUTPUT_FIELDS_TOREQUEST));
            retConfig.setDefaultSeveritiesToRequest(UserPreferences.getStringSetting(SDK_CONFIG_INCIDENTS_DEFAULT_SEVERITIES_TOREQUEST));
            retConfig.setRefreshListIntervalMs(UserPreferences.getLongSetting(SDK_CONFIG_INCIDENTS_REFRESH_LIST_MS));
            retConfig.setDisplayMinZoomLevel(UserPreferences.getLongSetting(SDK_CONFIG_INCIDENTS_DISPLAY_MIN_ZOOM));
            retConfig.setDisplayMaxZoomLevel(UserPreferences.getLongSetting(SDK_CONFIG_INCIDENTS_DISPLAY_MAX_ZOOM));
            // Validation runs once, after all eight fields are set, so a partly filled section is
            // never returned.
            if (!retConfig.isValid()){
                retConfig = SdkConfig.IncidentsConfig.getDefaultConfig();
            }
        }
        catch(Exception ex){
            logger.debug("Exception in getIncidentsConfig",ex);
            retConfig = SdkConfig.IncidentsConfig.getDefaultConfig();
        }
        return retConfig;
    }

    /**
     * Restores route type, max alternatives and travel time refresh interval, narrowing the first
     * two to int.
     */
    public static SdkConfig.RoutesConfig getRoutesConfig(){
        SdkConfig.RoutesConfig retConfig = new SdkConfig.RoutesConfig();
        try{
            retConfig.setDefaultRouteType((int)UserPreferences.getLongSetting(SDK_CONFIG_ROUTES_DEFAULT_TYPE));
            retConfig.setMaxAlternatives((int)UserPreferences.getLongSetting(SDK_CONFIG_ROUTES_MAX_ALTERNATES));
            retConfig.setRefreshTravelTimesIntervalMs(UserPreferences.getLongSetting(SDK_CONFIG_ROUTES_REFRESH_TRAVEL_TIMES_MS));
            if (!retConfig.isValid()){
                retConfig = SdkConfig.RoutesConfig.getDefaultConfig();
            }
        }catch(Exception ex){
            logger.debug("Exception in getRoutesConfig", ex);
            retConfig = SdkConfig.RoutesConfig.getDefaultConfig();
        }
        return retConfig;
    }

    /**
     * Restores the two traffic quality intervals; either an invalid pair or a read failure yields
     * the TrafficQualityConfig defaults.
     */
    public static SdkConfig.TrafficQualityConfig getTrafficQualityConfig(){
        SdkConfig.TrafficQualityConfig retConfig = new SdkConfig.TrafficQualityConfig();
        try{
            retConfig.setCacheExpiryIntervalMs(UserPreferences.getLongSetting(SDK_CONFIG_TRAFFICQUALITY_CACHE_EXPIRY_INTERVAL_MS));
            retConfig.setRefreshTrafficQualityIntervalMs(UserPreferences.getLongSetting(SDK_CONFIG_TRAFFICQUALITY_REFRESH_MS));
            if (!retConfig.isValid()){
                retConfig = SdkConfig.TrafficQualityConfig.getDefaultConfig();
            }
        }catch(Exception ex){
            logger.debug("Exception in getTrafficQualityConfig", ex);
            retConfig = SdkConfig.TrafficQualityConfig.getDefaultConfig();
        }
        return retConfig;
    }

    /**
     * Restores tiles cache expiry, refresh interval and zoom bounds, then validates them together.
     */
    public static SdkConfig.TrafficTilesConfig getTrafficTilesConfig(){
        SdkConfig.TrafficTilesConfig retConfig = new SdkConfig.TrafficTilesConfig();
        try{
            retConfig.setCacheExpiryIntervalMs(UserPreferences.getLongSetting(SDK_CONFIG_TRAFFICTILES_CACHE_EXPIRY_INTERVAL_MS));
            retConfig.setRefreshIntervalMs(UserPreferences.getLongSetting(SDK_CONFIG_TRAFFICTILES_REFRESH_MS));
            retConfig.setDisplayMinZoomLevel(UserPreferences.getLongSetting(SDK_CONFIG_TRAFFICTILES_DISPLAY_MIN_ZOOM));
            retConfig.setDisplayMaxZoomLevel(UserPreferences.getLongSetting(SDK_CONFIG_TRAFFICTILES_DISPLAY_MAX_ZOOM));
            if (!retConfig.isValid()){
                retConfig = SdkConfig.TrafficTilesConfig.getDefaultConfig();
            }
        }catch(Exception ex){
            logger.debug("Exception in getTrafficTilesConfig", ex);
            retConfig = SdkConfig.TrafficTilesConfig.getDefaultConfig();
        }
        return retConfig;
    }

    /**
     * Restores the single update interval stored under SDK_CONFIG_LOCATIONS_MANAGER_REFRESH_MS,
     * falling back to the LocationsManagerConfig defaults.
     */
    public static SdkConfig.LocationsManagerConfig getLocationsManagerConfig(){
        SdkConfig.LocationsManagerConfig retConfig = new SdkConfig.LocationsManagerConfig();
        try{
            retConfig.setUpdateIntervalMs(UserPreferences.getLongSetting(SDK_CONFIG_LOCATIONS_MANAGER_REFRESH_MS));
            if (!retConfig.isValid()){
                retConfig = SdkConfig.LocationsManagerConfig.getDefaultConfig();
            }
        }catch(Exception ex){
            logger.debug("Exception in getTrafficTilesConfig", ex);
            retConfig = SdkConfig.LocationsManagerConfig.getDefaultConfig();
        }
        return retConfig;
    }

    /**
     * Restores the gas stations refresh intervals and zoom bounds; the one-line if replaces the
     * whole section with defaults when isValid fails.
     */
    public static SdkConfig.GasStationsConfig getGasStationsConfig() {
        SdkConfig.GasStationsConfig retConfig = new SdkConfig.GasStationsConfig();
        try {
            retConfig.setRefreshListMs(UserPreferences.getLongSetting(SDK_CONFIG_GASSTATIONS_REFRESH_LIST_MS));
            retConfig.setRefreshDataMs(UserPreferences.getLongSetting(SDK_CONFIG_GASSTATIONS_REFRESH_DATA_MS));
            retConfig.setDisplayMinZoomLevel(UserPreferences.getLongSetting(SDK_CONFIG_GASSTATIONS_DISPLAY_MIN_ZOOM));
            retConfig.setDisplayMaxZoomLevel(UserPreferences.getLongSetting(SDK_CONFIG_GASSTATIONS_DISPLAY_MAX_ZOOM));
            if (!retConfig.isValid()) retConfig = SdkConfig.GasStationsConfig.getDefaultConfig();
        }catch(Exception ex){
            logger.debug("exception in getGasStationsConfig",ex);
            retConfig = SdkConfig.GasStationsConfig.getDefaultConfig();
        }
        return retConfig;
    }

    /**
     * Restores the parking list and data refresh intervals with the same fall back to defaults.
     */
    public static SdkConfig.ParkingConfig getParkingConfig() {
        SdkConfig.ParkingConfig retConfig = new SdkConfig.ParkingConfig();
        try {
            retConfig.setRefreshListMs(UserPreferences.getLongSetting(SDK_CONFIG_PARKING_REFRESH_LIST_MS));
            retConfig.setRefreshDataMs(UserPreferences.getLongSetting(SDK_CONFIG_PARKING_REFRESH_DATA_MS));
            if (!retConfig.isValid()) retConfig = SdkConfig.ParkingConfig.getDefaultConfig();
        }catch(Exception ex){
            logger.debug("exception in getParkingConfig", ex);
            retConfig = SdkConfig.ParkingConfig.getDefaultConfig();
        }
        return retConfig;
    }

    /**
     * Restores the location source update, max and cache expiry intervals and validates them as
     * one section after all three are set.
     */
    public static SdkConfig.LocationSourceConfig getLocationsSourceConfig(){
        SdkConfig.LocationSourceConfig retConfig = new SdkConfig.LocationSourceConfig();
        try{
            retConfig.setUpdateIntervalMs(UserPreferences.getLongSetting(SDK_CONFIG_LOCATIONSOURCE_UPDATEINTERVAL_MS));
            retConfig.setMaxIntervalMs(UserPreferences.getLongSetting(SDK_CONFIG_LOCATIONSOURCE_MAX_INTERVAL_MS));
            retConfig.setCacheExpiryIntervalMs(UserPreferences.getLongSetting(SDK_CONFIG_LOCATIONSOURCE_CACHE_EXPIRY_INTERVAL_MS));
            if (!retConfig.isValid()){
                retConfig = SdkConfig.LocationSourceConfig.getDefaultConfig();
            }
        }
        catch(Exception ex){
            logger.debug("exception in getLocationsSourceConfig", ex);
            retConfig = SdkConfig.LocationSourceConfig.getDefaultConfig();
        }
        return retConfig;
    }

    /**
     * Restores the three PHS durations and falls back to the PhsConfig defaults as a unit.
     */
    public static SdkConfig.PhsConfig getPhsConfig(){
        SdkConfig.PhsConfig retConfig = new SdkConfig.PhsConfig();
        try{
            retConfig.setUploadIntervalMs(UserPreferences.getLongSetting(SDK_CONFIG_PHS_UPLOAD_INTERVAL_MS));
            retConfig.setPriorityUploadIntervalMs(UserPreferences.getLongSetting(SDK_CONFIG_PHS_PRIORITY_UPLOAD_INTERVAL_MS));
            retConfig.setPriorityDurationMs(UserPreferences.getLongSetting(SDK_CONFIG_PHS_PRIORITY_DURATION_MS));
            if (!retConfig.isValid()){
                retConfig = SdkConfig.PhsConfig.getDefaultConfig();
            }
        }
        catch(Exception ex){
            logger.debug("exception in getPHSConfig", ex);
            retConfig = SdkConfig.PhsConfig.getDefaultConfig();
        }
        return retConfig;
    }

    /**
     * Restores the smart alert frequency, cone angle and speed factor.
     */
    public static SdkConfig.SmartAlertsConfig getSmartAlertsConfig(){
        SdkConfig.SmartAlertsConfig retConfig = new SdkConfig.SmartAlertsConfig();
        try{
            retConfig.setAlertFrequencyMs(UserPreferences.getLongSetting(SDK_CONFIG_SMARTALERTS_FREQUENCY_MS));
            // Cone angle and speed factor were stored as longs; the cast narrows them, so a stored
            // 45 comes back as 45, while values outside int range wrap.
            retConfig.setConeAngle((int)UserPreferences.getLongSetting(SDK_CONFIG_SMARTALERTS_CONEANGLE));
            retConfig.setSpeedFactor((int)UserPreferences.getLongSetting(SDK_CONFIG_SMARTALERTS_SPEEDFACTOR));
            if (!retConfig.isValid()){
                retConfig = SdkConfig.SmartAlertsConfig.getDefaultConfig();
            }
        }
        catch(Exception ex){
            logger.debug("exception in getSmartAlertsConfig", ex);
            retConfig = SdkConfig.SmartAlertsConfig.getDefaultConfig();
        }
        return retConfig;
    }

    /**
     * Unlike the other getters, this one passes the default config's value as the second argument
     * of getLongSetting for each key. Each read therefore carries the matching default as a
     * fallback value instead of using the one-argument form.
     */
    public static SdkConfig.AnalyticsConfig getAnalyticsConfig(){
        SdkConfig.AnalyticsConfig retConfig = new SdkConfig.AnalyticsConfig();
        try{
            retConfig.setMinStatsCollectionIntervalMs(UserPreferences.getLongSetting(SDK_CONFIG_ANALYTICS_MIN_STATS_COLLECTION_INTERVAL_MS, SdkConfig.AnalyticsConfig.getDefaultConfig().getMinStatsCollectionIntervalMs()));
            retConfig.setMaxStatsCollectionIntervalMs(UserPreferences.getLongSetting(SDK_CONFIG_ANALYTICS_MAX_STATS_COLLECTION_INTERVAL_MS, SdkConfig.AnalyticsConfig.getDefaultConfig().getMaxStatsCollectionIntervalMs()));
            // Even with the per-key fallbacks, a pair rejected by isValid still resets both fields
            // to the defaults.
            if (!retConfig.isValid()){
                retConfig = SdkConfig.AnalyticsConfig.getDefaultConfig();
            }
        }
        catch(Exception ex){
            logger.debug("exception in getAnalyticsConfig", ex);
            retConfig = SdkConfig.AnalyticsConfig.getDefaultConfig();
        }
        return retConfig;
    }

    /**
     * Returns the stored retrieved time. The value starts as the current time, so when the read
     * throws the caller gets now, which makes the config look just retrieved rather than missing.
     */
    public static long getSdkConfigRetrievedTime(){
        long configTimeStamp = TimeVariant.get().getCurrentTimeMillis();
        try{
            configTimeStamp = UserPreferences.getLongSetting(SDK_CONFIG_RETRIEVED_TIME);
        }
        catch(Exception ex){
            // Only this message is logged; the exception itself is dropped.
            logger.debug("User preferences is TOAST..");
        }
        return configTimeStamp;
    }

    /**
     * A config counts as present when the retrieved time is anything but 0. Because
     * getSdkConfigRetrievedTime returns the current time when the read fails, that case also
     * counts as present, and initSdkPreferences then skips seeding.
     */
    private static boolean haveConfig(){
        return getSdkConfigRetrievedTime() != 0L;
    }
}
