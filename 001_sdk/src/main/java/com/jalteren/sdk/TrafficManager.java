package com.jalteren.sdk;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.ReportWrongTrafficColorConfig;
import com.jalteren.sdk.model.SdkConfig;
import com.jalteren.sdk.model.TrafficQuality;
import com.jalteren.sdk.phs.IPhsController;
import com.jalteren.sdk.phs.PhsController;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.ConfigurationAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Wraps the traffic flow methods: {@link TrafficManager#getTrafficQuality(com.jalteren.sdk.TrafficManager.TrafficQualityOptions, com.jalteren.sdk.TrafficManager.ITrafficQualityResponseListener)} and {@link TrafficManager#reportWrongTraffic(com.jalteren.sdk.TrafficManager.WrongTrafficReportOptions, com.jalteren.sdk.TrafficManager.IWrongTrafficReportListener)} */
public final class TrafficManager extends RefreshableManager<TrafficManager.Actions>
{
    /**
     * Defines an enumeration of actions supported by TrafficManager
     */
    public enum Actions
    {
        GET_TRAFFIC_QUALITY;
    }

    /**
     * Provides information about an exception has been thrown in TrafficManager
     */
    public static final class TrafficManagerException extends JalterenException
    {
        private static final long serialVersionUID = 1L;
        private static final int BASE_ERROR_CODE = 3000;

        static
        {
            // Registers the message for code 3000, so INVALID_GEOPOINT (3000 + 0) resolves to this
            // text through errorMap.
            errorMap.append(BASE_ERROR_CODE + 0, "Invalid geopoint value.");
        }

        /**
         * Indicates that a geopoint that specified doesn't have a valid value
         */
        public static final int INVALID_GEOPOINT = BASE_ERROR_CODE + 0;

        TrafficManagerException(int errorCode)
        {
            super(errorCode);
        }

        TrafficManagerException(String errorMessage, int errorCode)
        {
            super(errorMessage, errorCode);
        }
    }

    private final Logger                  logger;
    private final IPhsController          phsController;
    private final RequestFactory          requestFactory;
    private final SdkConfigManager        configManager;
    private final IGeolocationController  geoLocationController;
    private final ConfigurationAdapter    configAdapter;

    /**
     * Used for passing the options value for {@link TrafficManager#getTrafficQuality(com.jalteren.sdk.TrafficManager.TrafficQualityOptions, com.jalteren.sdk.TrafficManager.ITrafficQualityResponseListener)}
     */
    public static final class TrafficQualityOptions
    {
        private final GeoPoint center;

        /**
         * Initialize instance of the object by minimum required parameters
         * @param location Specifies the latitude/longitude.
         */
        public TrafficQualityOptions(GeoPoint location)
        {
            // Validation happens only here and the field is final, so getLocation always returns a
            // point that passed GeoPoint.isValid.
            if (!GeoPoint.isValid(location)) throw new TrafficManagerException(TrafficManagerException.INVALID_GEOPOINT);
            center = location;
        }

        final GeoPoint getLocation()
        {
            return center;
        }

        @Override
        public final String toString()
        {
            final StringBuilder sb = new StringBuilder();
            sb.append(this.getClass().getSimpleName());
            sb.append(" = {");
            sb.append("center: \"").append(getLocation()).append("\"");
            sb.append("}");
            return sb.toString();
        }
    }

    /**
     * Used for passing the options value for methods {@link TrafficManager#reportWrongTraffic()} and {@link TrafficManager#reportWrongTraffic(com.jalteren.sdk.TrafficManager.WrongTrafficReportOptions, com.jalteren.sdk.TrafficManager.IWrongTrafficReportListener)}
     */
    public static final class WrongTrafficReportOptions
    {
        private GeoPoint      location;
        private String        vehicleId;
        /**
         * Defaults to true, so a successful report starts wrong-traffic tracking unless the caller
         * turns it off.
         */
        private boolean       startWrongTrafficReporting = true;

        /**
         * Initialize instance of the object by minimum required parameters
         * @param location Specifies the latitude/longitude to report wrong traffic colour at.
         */
        public WrongTrafficReportOptions(GeoPoint location)
        {
            super();
            setLocation(location);
        }

        /**
         * Set latitude/longitude to report wrong traffic colour at.
         * @param value Latitude/longitude value.
         * @return Return instance of the current object that you may chain methods
         */
        public final WrongTrafficReportOptions setLocation(GeoPoint value)
        {
            // The constructor and later calls both go through this check, so an invalid point
            // never replaces a stored one; on failure the previous location is kept.
            if (!GeoPoint.isValid(value)) throw new TrafficManagerException(TrafficManagerException.INVALID_GEOPOINT);
            location = value;
            return this;
        }

        /**
         * Set vehicle ID.
         * @param value String that represents the vehicle ID, which will be used to mark the owner of the report.
         * @return Return instance of the current object that you may chain methods
         */
        public final WrongTrafficReportOptions setVehicleId(String value)
        {
            vehicleId = value;
            return this;
        }

        /**
         * Set startWrongTrafficReporting flag.
         * @param value The startWrongTrafficReporting indicates whether the SDK will start wrong traffic reporting.
         * @return Return instance of the current object that you may chain methods
         */
        public final WrongTrafficReportOptions setStartWrongTrafficReporting(boolean value)
        {
            startWrongTrafficReporting = value;
            return this;
        }

        final GeoPoint getLocation()
        {
            return location;
        }

        final String getVehicleID()
        {
            return vehicleId;
        }

        final boolean shouldStartWrongTrafficReporting()
        {
            return startWrongTrafficReporting;
        }

        @Override
        public final String toString()
        {
            final StringBuilder sb = new StringBuilder();
            sb.append(this.getClass().getSimpleName());
            sb.append(" = {");
            sb.append("start : \"").append(getLocation()).append("\"");
            sb.append(", vehicleID: \"").append(getVehicleID()).append("\"");
            sb.append(", startWrongTrafficReporting: \"").append(shouldStartWrongTrafficReporting()).append("\"");
            sb.append("}");
            return sb.toString();
        }
    }

    /**
     * Traffic quality callback definition
     */
    public interface ITrafficQualityResponseListener extends IDataResponseListener<TrafficQuality> {}
    /**
     * Report colour of wrong traffic callback definition
     */
    public interface IWrongTrafficReportListener extends IDataResponseListener<ReportWrongTrafficColorConfig> {}

    TrafficManager()
    {
        // The default constructor wires the process-wide singletons; the other constructor takes
        // each collaborator explicitly.
        this(PhsController.getInstance(), new RequestFactory(), SdkConfigManager.getInstance(), GeolocationController.getInstance(), new ConfigurationAdapter());
    }

    TrafficManager(IPhsController phsController, RequestFactory factory, SdkConfigManager manager, IGeolocationController geoLocationController, ConfigurationAdapter configAdapter)
    {
        this.logger = LoggerFactory.getLogger(TrafficManager.class);
        this.phsController = phsController;
        this.requestFactory = factory;
        this.configManager = manager;
        this.geoLocationController = geoLocationController;
        this.configAdapter = configAdapter;
    }

    /**
     * Retrieve the traffic congestion level at a given latitude/longitude.
     * @param options Use to define additional settings.
     * @param listener A response handler interface that is invoked when SDK receives the response
     * @return Cancellable object to cancel request.
     * @throws TrafficManagerException Thrown if the current state of SDK doesn't support this operation.
     */
    public final ICancellable getTrafficQuality(TrafficQualityOptions options, final ITrafficQualityResponseListener listener)
    {
        // Options are checked before the listener, so when both are null the options-required
        // error is the one thrown.
        if (options == null) throw JalterenException.getOptionsRequiredException().as(TrafficManagerException.class);else
        if (listener == null) throw JalterenException.getCallbackRequiredException().as(TrafficManagerException.class);

        logger.debug("Get traffic quality: {}.", options);

        return requestFactory.createTrafficQualityRequest(options.getLocation(),
                new Response.Listener<TrafficQuality>()
                {
                    @Override
                    public void onResponse(TrafficQuality result)
                    {
                        logger.trace("Response: {}.", result);
                        listener.onResult(result);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Volley errors are wrapped in the SDK's own Error type; the listener
                        // never receives the raw VolleyError.
                        listener.onError(new com.jalteren.sdk.Error(error));
                    }
                }).execute();
    }

    /**
     * Report the colour of traffic at the last known location.
     * @return Cancellable object to cancel request. Return NULL if no last known location is available.
     */
    public final ICancellable reportWrongTraffic()
    {
        // Returns null without sending anything when there is no geolocation controller or no last
        // known location, so callers must check the result for null.
        if (this.geoLocationController != null && this.geoLocationController.getLastKnownLocation() != null)
        {
            // If the converted point fails GeoPoint.isValid, the options constructor throws
            // TrafficManagerException instead of this method returning null.
            GeoPoint location = GeoPoint.fromLocation(this.geoLocationController.getLastKnownLocation());
            // The vehicle ID is passed on unchecked; setVehicleId accepts null.
            String vehicleId = this.configAdapter.getVehicleId();
            // This listener ignores both outcomes. Because startWrongTrafficReporting keeps its
            // default of true, a successful response still starts wrong-traffic tracking.
            return reportWrongTraffic(new WrongTrafficReportOptions(location).setVehicleId(vehicleId), new IWrongTrafficReportListener()
            {
                @Override
                public void onResult(ReportWrongTrafficColorConfig data) {}

                @Override
                public void onError(Error error) {}
            });
        }

        return null;
    }

    /**
     * Report the colour of traffic at a given latitude/longitude.
     * @param options Use to define additional settings.
     * @param listener A response handler interface that is invoked when SDK receives the response
     * @return Cancellable object to cancel request.
     * @throws TrafficManagerException Thrown if the current state of SDK doesn't support this operation.
     */
    public final ICancellable reportWrongTraffic(final WrongTrafficReportOptions options, final IWrongTrafficReportListener listener)
    {
        if (options == null) throw JalterenException.getOptionsRequiredException().as(TrafficManagerException.class);else
        if (listener == null) throw JalterenException.getCallbackRequiredException().as(TrafficManagerException.class);

        logger.debug("Report Wrong Traffic: {}.", options);

        // The PHS payload is taken from the injected controller when the request is built, not
        // when the response arrives.
        return requestFactory.createPhsReportWrongTrafficColorRequest(options.getVehicleID(), options.getLocation(), this.phsController.getPayload(),
                new Response.Listener<ReportWrongTrafficColorConfig>()
                {
                    @Override
                    public void onResponse(ReportWrongTrafficColorConfig result)
                    {
                        logger.trace("Response: {}.", result);
                        // Tracking starts on the same phsController the payload came from. It runs
                        // before the listener is called, so an exception from the listener cannot
                        // stop it.
                        if (options.shouldStartWrongTrafficReporting()) phsController.startWrongTrafficTracking(result);
                        listener.onResult(result);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        listener.onError(new com.jalteren.sdk.Error(error));
                    }
                }).execute();
    }

    @Override
    protected final long getRefreshIntervalMs(Actions action)
    {
        // A null action is rejected before the config is read and surfaces as
        // TrafficManagerException.
        if (action == null) throw JalterenException.getParameterNullException("action").as(TrafficManagerException.class);

        SdkConfig.TrafficQualityConfig config = this.configManager.getTrafficQualityConfig();

        long interval = 0;

        switch (action)
        {
            // Every action, including any value without its own case, falls through to the traffic
            // quality refresh interval from the SDK config, in milliseconds.
            case GET_TRAFFIC_QUALITY:
            default:
                interval = config.getRefreshTrafficQualityIntervalMs();
                break;
        }

        return interval;
    }

}
