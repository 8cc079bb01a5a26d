package com.jalteren.sdk;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.SdkConfig;
import com.jalteren.sdk.model.SdkConfigCollection;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.TimeVariant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines a class used to get an instance of {@link SdkConfig}, managing its
 * cached instance, looking for a fresh copy when necessary. The
 * normal configuration expiration time is 4 hours.
 *
 */
public class SdkConfigManager {
	/**
	 * Error codes for this manager start at 15000.
	 */
	public static final class SdkConfigManagerException extends JalterenException {
		private static final long serialVersionUID = 1L;
		private static final int BASE_ERROR_CODE = 15000;

		SdkConfigManagerException(int errorCode) {
			super(errorCode);
		}

		SdkConfigManagerException(String errorMessage, int errorCode) {
			super(errorMessage, errorCode);
		}
	}
	
    private static final Logger logger = LoggerFactory.getLogger(SdkConfigManager.class);
    private final RequestFactory requestFactory;
    private long lastConfigRefreshTimestamp = -1;
    private ISdkConfigChangeListener configListener;
    private ICancellable sdkConfigRequest;
    private SdkConfig sdkConfig;
    private ISdkConfigVerifier configVerifier;

    /**
     * Interface definition for a callback after a configuration has changed.
     * 
     *
     */
    public interface ISdkConfigChangeListener {

        /**
         * A method that is called back when a fresh copy of {@link SdkConfig}
         * is received from the data endpoint, or an error ocurs. 
         * 
         * Either results or error may be passed in with other being null.
         * 
         * @param config
         *            A {@link SdkConfig} instance.
         * @param error
         *            A {@link VolleyError} containing the cause for the
         *            failure.
         */
        public void onConfigChanged (SdkConfig config, VolleyError error);
    }

    /**
     * Sets the listener told of each fresh configuration or fetch error; null removes it.
     */
    public void setConfigChangeListener (ISdkConfigChangeListener listener) {
        this.configListener = listener;
    }

    /*package*/ SdkConfigManager (RequestFactory requestFactory) {
        this(requestFactory, new DefaultSdkConfigVerifier());
    }
    
    /*package*/ SdkConfigManager (RequestFactory requestFactory, ISdkConfigVerifier configVerifier) {
        this.requestFactory = requestFactory;
        this.configVerifier = configVerifier;
        // The getters read this stored config until a fresh one arrives from the network.
        this.sdkConfig = SdkConfigPreferences.restoreSdkConfig();
    }

    private volatile static SdkConfigManager instance;

    /**
     * Double-checked locking. The volatile field makes the fully constructed instance visible to
     * other threads.
     */
    static final SdkConfigManager getInstance () {
        if (instance == null) {
            synchronized (SdkConfigManager.class) {
                if (instance == null) {
                    instance = new SdkConfigManager(new RequestFactory());
                }
            }
        }
        return instance;
    }
    
    /**
     * A non-null sdkConfigRequest marks a request in flight, and the method is synchronized. So
     * concurrent getters that find the config expired start at most one request. The marker is
     * cleared on success in completeConfigRequest and on error below.
     */
    private synchronized void requestConfig () {
        if (null == this.sdkConfigRequest) {
            logger.debug("Get Configuration");
            IJalterenRequest request = this.requestFactory.createGetSdkConfigurationRequest(
            		 new Response.Listener<SdkConfigCollection>() {
                         @Override
                         public void onResponse (SdkConfigCollection response) {
                             logger.debug("Get Configuration SUCCESS");
                             // The config is stored and timestamped before the listener is
                             // notified. A listener that calls the getters therefore sees fresh
                             // values and no expiry.
                             completeConfigRequest(response.getSdkConfig());
        
                             if (configListener != null) {
                                 configListener.onConfigChanged(response.getSdkConfig(), null);
                             }
                         }
                     },
                     new Response.ErrorListener() {
                         @Override
                         public void onErrorResponse (VolleyError error) {
                             logger.debug("Get Configuration FAILED");
                             // Only the marker is cleared, not the timestamp, so the config stays
                             // expired and the next getter call retries.
                             sdkConfigRequest = null;
                             if (configListener != null) {
                                 configListener.onConfigChanged(null, error);
                             }
                         }
                     });
            
            this.sdkConfigRequest = request;
            request.execute();
        } else {
            logger.debug("Get Configuration in progress - SKIPPING");
        }
    }
    
    private void refreshConfigIfExpired() {
    	if (configExpired()) {
    		requestConfig();
    	}
    }

    /**
     * A method to determine whether the current configuration is too old to still be used. The
     * configuration getters request a new configuration asynchronously when it has expired.
     *  
     * @return true if the current configuration has expired, false if not.
     */
    public boolean configExpired () {
    	// -1 means the time has not been loaded yet, or shutdown reset it. The stored retrieval
    	// time is read lazily on the first check.
    	if (lastConfigRefreshTimestamp == -1) {
            lastConfigRefreshTimestamp = SdkConfigPreferences.getSdkConfigRetrievedTime();
        }
    	
    	final long currentTimestamp = TimeVariant.get().getCurrentTimeMillis();
        // A difference of 14400000 ms (4 × 3600 × 1000) or more counts as expired.
        final long timeDifference = currentTimestamp - lastConfigRefreshTimestamp;
        // 4 hours
        return timeDifference >= SdkConfigPreferences.SDK_CONFIG_EXPIRES_TIME_MS;
    }        
    
    /**
     * A method to retrieve the {@link SdkConfig.CamerasConfig} configuration.
     * 
     * @return {@link SdkConfig.CamerasConfig} configuration.
     */
    public SdkConfig.CamerasConfig getCamerasConfig () {
    	// The refresh is asynchronous, so this call still returns the cached section. A fresh
    	// config only affects later calls. Every getter below follows this same pattern.
    	refreshConfigIfExpired();
    	
    	SdkConfig.CamerasConfig config= sdkConfig.getCamerasConfig();
    	
        // Falls back to this section's default when the verifier rejects the section or no
        // verifier is set.
        if (verifyConfigIsValid(config)) {
        	return config;
        } else {
        	return SdkConfig.CamerasConfig.getDefaultConfig();
        }
    }
    
    /**
     * A method to retrieve the {@link SdkConfig.NetworkingConfig} configuration.
     * 
     * @return {@link SdkConfig.NetworkingConfig} configuration.
     */
    public SdkConfig.NetworkingConfig getNetworkingConfig () {
    	refreshConfigIfExpired();
    	
    	SdkConfig.NetworkingConfig config= sdkConfig.getNetworkingConfig();
    	if (verifyConfigIsValid(config)) {
    		return config;
    	} else {
    		return SdkConfig.NetworkingConfig.getDefaultConfig();
    	}
    }
    
    /**
     * A method to retrieve the {@link SdkConfig.LocationsManagerConfig} configuration.
     * 
     * @return {@link SdkConfig.LocationsManagerConfig} configuration.
     */
    public SdkConfig.LocationsManagerConfig getLocationsManagerConfig () {
    	refreshConfigIfExpired();
    	
    	SdkConfig.LocationsManagerConfig config= sdkConfig.getLocationsManagerConfig();
    	if (verifyConfigIsValid(config)) {
    		return config;
    	} else {
    		return SdkConfig.LocationsManagerConfig.getDefaultConfig();
    	}
    }
    
    /**
     * A method to retrieve the {@link SdkConfig.IncidentsConfig} configuration.
     * 
     * @return {@link SdkConfig.IncidentsConfig} configuration.
     */
    public SdkConfig.IncidentsConfig getIncidentsConfig () {
    	refreshConfigIfExpired();
    	
    	SdkConfig.IncidentsConfig config= sdkConfig.getIncidentsConfig();
    	if (verifyConfigIsValid(config)) {
    		return config;
    	} else {
    		return SdkConfig.IncidentsConfig.getDefaultConfig();
    	}
    }
    
    /**
     * A method to retrieve the {@link SdkConfig.RoutesConfig} configuration.
     * 
     * @return {@link SdkConfig.RoutesConfig} configuration.
     */
    public SdkConfig.RoutesConfig getRoutesConfig () {
    	refreshConfigIfExpired();
    	
    	SdkConfig.RoutesConfig config= sdkConfig.getRoutesConfig();
    	if (verifyConfigIsValid(config)) {
    		return config;
    	} else {
    		return SdkConfig.RoutesConfig.getDefaultConfig();
    	}
    }
    
    /**
     * A method to retrieve the {@link SdkConfig.TrafficQualityConfig} configuration.
     * 
     * @return {@link SdkConfig.TrafficQualityConfig} configuration.
     */
    public SdkConfig.TrafficQualityConfig getTrafficQualityConfig () {
    	refreshConfigIfExpired();
    	
    	SdkConfig.TrafficQualityConfig config= sdkConfig.getTrafficQualityConfig();
    	if (verifyConfigIsValid(config)) {
    		return config;
    	} else {
    		return SdkConfig.TrafficQualityConfig.getDefaultConfig();
    	}
    }
    
    /**
     * A method to retrieve the {@link SdkConfig.TrafficTilesConfig} configuration.
     * 
     * @return {@link SdkConfig.TrafficTilesConfig} configuration.
     */
    public SdkConfig.TrafficTilesConfig getTrafficTilesConfig () {
    	refreshConfigIfExpired();
    	
    	SdkConfig.TrafficTilesConfig config= sdkConfig.getTrafficTilesConfig();
    	if (verifyConfigIsValid(config)) {
    		return config;
    	} else {
    		return SdkConfig.TrafficTilesConfig.getDefaultConfig();
    	}
    }
    
    /**
     * A method to retrieve the {@link SdkConfig.GasStationsConfig} configuration.
     * 
     * @return {@link SdkConfig.GasStationsConfig} configuration.
     */
    public SdkConfig.GasStationsConfig getGasStationsConfig () {
    	refreshConfigIfExpired();
    	
    	SdkConfig.GasStationsConfig config= sdkConfig.getGasStationsConfig();
    	if (verifyConfigIsValid(config)) {
    		return config;
    	} else {
    		return SdkConfig.GasStationsConfig.getDefaultConfig();
    	}
    }
        
    /**
     * A method to retrieve the {@link SdkConfig.ParkingConfig} configuration.
     * 
     * @return {@link SdkConfig.ParkingConfig} configuration.
     */
    public SdkConfig.ParkingConfig getParkingConfig () {
    	refreshConfigIfExpired();
    	
    	SdkConfig.ParkingConfig config= sdkConfig.getParkingConfig();
    	if (verifyConfigIsValid(config)) {
    		return config;
    	} else {
    		return SdkConfig.ParkingConfig.getDefaultConfig();
    	}
    }
    
    /**
     * A method to retrieve the {@link SdkConfig.LocationSourceConfig} configuration.
     * 
     * @return {@link SdkConfig.LocationSourceConfig} configuration.
     * 
     * @see {@link SdkConfig.LocationSourceConfig}
     */
    public SdkConfig.LocationSourceConfig getLocationsSourceConfig () {
    	refreshConfigIfExpired();
    	
    	SdkConfig.LocationSourceConfig config = sdkConfig.getLocationSourceConfig();
    	if (verifyConfigIsValid(config)) {
    		return config;
    	} else {
    		return SdkConfig.LocationSourceConfig.getDefaultConfig();
    	}
    }
    
    /**
     * A method to retrieve the {@link SdkConfig.PhsConfig} configuration.
     * 
     * @return {@link SdkConfig.PhsConfig} configuration.
     */
    public SdkConfig.PhsConfig getPhsConfig () {
    	refreshConfigIfExpired();
    	
    	SdkConfig.PhsConfig config= sdkConfig.getPhsConfig();
    	if (verifyConfigIsValid(config)) {
    		return config;
    	} else {
    		return SdkConfig.PhsConfig.getDefaultConfig();
    	}
    }
    
    /**
     * A method to retrieve the {@link SdkConfig.SmartAlertsConfig} configuration.
     * 
     * @return {@link SdkConfig.SmartAlertsConfig} configuration.
     */
    public SdkConfig.SmartAlertsConfig getSmartAlertsConfig () {
    	refreshConfigIfExpired();
    	
    	SdkConfig.SmartAlertsConfig config= sdkConfig.getSmartAlertsConfig();
    	if (verifyConfigIsValid(config)) {
    		return config;
    	} else {
    		return SdkConfig.SmartAlertsConfig.getDefaultConfig();
    	}
    }
    
    /**
     * A method to retrieve the {@link SdkConfig.AnalyticsConfig} configuration.
     * 
     * @return {@link SdkConfig.AnalyticsConfig} configuration.
     */
    public SdkConfig.AnalyticsConfig getAnalyticsConfig () {
    	refreshConfigIfExpired();
    	
    	SdkConfig.AnalyticsConfig config= sdkConfig.getAnalyticsConfig();
    	if (verifyConfigIsValid(config)) {
    		return config;
    	} else {
    		return SdkConfig.AnalyticsConfig.getDefaultConfig();
    	}
    }
    
    /**
     * A method to retrieve a complete instance of the cached {@link SdkConfig} 
     * configuration without triggering a refresh.
     *  
     * @return {@link SdkConfig} instance.
     */
    public SdkConfig getSdkConfigInstance () {
    	// Skips the expiry check, so this may be the value restored from preferences.
    	return this.sdkConfig;
    }
    
    /**
     * A null response is replaced by the default config, which is still stored and timestamped. No
     * refresh then happens for another 4 hours.
     */
    private void completeConfigRequest (SdkConfig sdkConfig) {
    	logger.debug("complete SDK config request: " +sdkConfig);
    	if (sdkConfig == null) {
    		sdkConfig = SdkConfig.getDefaultConfig();
    	}
    	this.sdkConfig = sdkConfig;
        this.lastConfigRefreshTimestamp = TimeVariant.get().getCurrentTimeMillis();
        SdkConfigPreferences.storeSdkConfig(this.sdkConfig, this.lastConfigRefreshTimestamp);
        this.sdkConfigRequest = null;
    }
        
    private boolean verifyConfigIsValid (SdkConfig.ISdkConfig sdkConfig) {
    	// A null verifier rejects every section, so all getters return defaults.
    	if (null == configVerifier || !configVerifier.isIndividualConfigValid(sdkConfig)) {
    		return false;
    	} else {
    		return true;
    	}
    	
    }

    /**
     * Shuts down the SDK config manager, resetting the refresh timestamp and cancelling any pending request.
     */
    public void shutdown () {
        // Resetting to -1 makes the next expiry check reload the stored time instead of reusing
        // the in-memory one.
        this.lastConfigRefreshTimestamp = -1;
        if (null != this.sdkConfigRequest) {
            this.sdkConfigRequest.cancel();
            this.sdkConfigRequest = null;
        }
    }
}
