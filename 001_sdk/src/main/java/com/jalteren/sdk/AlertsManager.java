package com.jalteren.sdk;

import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.SdkConfig;

import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * The AlertsManager class creates incident alerts and route incident alerts.
 * </p>
 */
public class AlertsManager extends RefreshableManager<AlertsManager.Actions> {
    /** actions. */
    public static enum Actions {
        /** smart alert. */
        SMART_ALERT
    }

    /** {@link JalterenException} specific implementation. */
    public static final class AlertsManagerException extends JalterenException {
        /** serialVersionUID. */
        private static final long serialVersionUID = 1L;
        /** Error codes bias (for errors and errorsMap). */
        private static final int BASE_ERROR_CODE = 11000;

        // error constants
        public static final int INVALID_INTERVAL = BASE_ERROR_CODE + 0;
        /**
         * Codes are offsets from BASE_ERROR_CODE: 11000 for the interval, 11001 here and 11002 for
         * the cone angle. A new code takes the next offset and needs its own errorMap entry below.
         */
        public static final int INVALID_SPEED_FACTOR = BASE_ERROR_CODE + 1;
        public static final int INVALID_FORWARD_CONE_ANGLE = BASE_ERROR_CODE + 2;

        /**
         * Creates a new instance.
         *
         * @param errorCode
         *            Error code
         */
        AlertsManagerException(final int errorCode) {
            super(errorCode);
        }

        /**
         * Creates a new instance.
         *
         * @param errorMessage
         *            Error message
         * @param errorCode
         *            Error code
         */
        AlertsManagerException(final String errorMessage, final int errorCode) {
            super(errorMessage, errorCode);
        }

        static {
            // Runs once when this class is initialized. A code added above without an entry here
            // has no registered message.
            errorMap.put(AlertsManagerException.INVALID_INTERVAL,
                    "Parameter interval is invalid.");
            errorMap.put(AlertsManagerException.INVALID_SPEED_FACTOR,
                    "Speed factor is invalid.");
            errorMap.put(AlertsManagerException.INVALID_FORWARD_CONE_ANGLE,
                    "Forward cone angle is invalid.");
        }
    }

    // Logger
    /** logger. */
    private static final Logger logger = LoggerFactory.getLogger(
            AlertsManager.class);

    // Fields
    /** sdk configuration manager. */
    private final SdkConfigManager configManager;

    /** on route status change listener. */
    public static interface IOnRouteStatusListener {
      /** on route status. */
        public static enum OnRouteStatus {
            UNDEFINED, AT_START, ON_ROUTE, AT_DESTINATION, OFF_ROUTE
        }

        /**
         * on route status result callback.
         *
         * @param status
         *            - OnRouteStatus
         */
        void onRouteStatus(OnRouteStatus status);
    }

    @Override
    protected long getRefreshIntervalMs(final Actions action) {
        // Checked before the switch, because switching on a null enum throws NullPointerException.
        // This check reports it as the SDK's parameter-null exception instead.
        if (action == null) {
            throw JalterenException.getParameterNullException("action").as(
                    AlertsManagerException.class);
        }

        // configManager must be non-null here, and the package constructors store it without a
        // check.
        final SdkConfig.SmartAlertsConfig smartAlertsConfig = configManager
                .getSmartAlertsConfig();
        long interval;

        // SMART_ALERT shares the default branch, so any action gets the configured alert
        // frequency. A new action needs its own case to get a different interval.
        switch (action) {
            case SMART_ALERT:
            default:
                interval = smartAlertsConfig.getAlertFrequencyMs();
                break;
        }

        return interval;
    }

    /**
     * DO NOT USE.
     */
    AlertsManager() {
        // Uses the shared SdkConfigManager instance. The other constructor lets a different
        // manager be passed in.
        this(SdkConfigManager.getInstance());
    }

    /**
     * DO NOT USE.
     *
     * @param cfgManager
     *            - SdkConfigManager
     */
    AlertsManager(final SdkConfigManager cfgManager) {
        this.configManager = cfgManager;
    }

    /**
     * Options for setting parameters to follow the route.
     * */
    public static class RouteIncidentAlertOptions {
        // Constants
        public static final float FORWARD_CONE_ANGLE_DEFAULT = 90;
        public static final float FORWARD_CONE_ANGLE_MIN = 1;
        public static final float FORWARD_CONE_ANGLE_MAX = 359;
        /**
         * Kept unless setSpeedFactor replaces it. This matches the default of 10 stated on that
         * setter.
         */
        public static final float DEFAULT_SPEED_FACTOR = 10;
        /**
         * Passed as-is by createRouteIncidentAlert. setRetryNumber stores any int unchanged,
         * including zero and negatives.
         */
        public static final int DEFAULT_RETRY_NUMBER = 2;

        /**
         * Always positive once an instance exists, because both constructors go through
         * setInterval.
         */
        private long alertIntervalMs;
        private float speedFactor = DEFAULT_SPEED_FACTOR;
        private IFilter<Incident> filter;
        private Comparator<Incident> comparator;
        private int retryNumber = DEFAULT_RETRY_NUMBER;

        public RouteIncidentAlertOptions(long interval) {
            setInterval(interval);
        }

        public RouteIncidentAlertOptions(long interval,
                IFilter<Incident> filter) {
            setInterval(interval);
            setFilter(filter);
        }

        /**
         *
         * @param value
         *            - Speed factor (positive number) for future traffic
         *            prediction. The default value is 10.
         * @return Initialized options object
         */
        public RouteIncidentAlertOptions setSpeedFactor(float value) {
            // Zero and negative factors throw code 11001, and the previous value stays.
            if (value <= 0) {
              throw new AlertsManagerException(AlertsManagerException
                  .INVALID_SPEED_FACTOR);
            }
            this.speedFactor = value;
            return this;
        }

        public int getRetryNumber() {
            return retryNumber;
        }

        /**
         * Sets the number of retries.
         */
        public void setRetryNumber(int retryNumber) {
            this.retryNumber = retryNumber;
        }

        /**
         * Internal Getter for Speed Factor value.
         *
         * @return Speed factor value
         */
        final float getSpeedFactor() {
            return speedFactor;
        }

        /**
         * Sets a comparator for incidents.
         *
         * @param value
         *            - Comparator for incidents.
         * @return The same options object
         */
        public RouteIncidentAlertOptions setComparator(
                Comparator<Incident> value) {
            this.comparator = value;
            return this;
        }

        /**
         * Getter function for comparator object.
         *
         * @return Comparator object
         */
        final Comparator<Incident> getComparator() {
            return this.comparator;
        }

        /**
         * Sets a filter for incidents.
         *
         * @param value
         *            - Filter for incidents.
         * @return The same options object
         */
        public RouteIncidentAlertOptions setFilter(IFilter<Incident> value) {
            this.filter = value;
            return this;
        }

        /**
         * Getter function for filter object.
         *
         * @return Filter object
         */
        final IFilter<Incident> getFilter() {
            return this.filter;
        }

        /**
         *
         * @param value
         *            - Time interval for Smart Alert subscription.
         * @return Initialized options object
         */
        public RouteIncidentAlertOptions setInterval(long value) {
            // Zero and negative intervals throw code 11000, and the old value is kept. The
            // constructors call this, so they throw the same way.
            if (value <= 0) {
              throw new AlertsManagerException(AlertsManagerException
                  .INVALID_INTERVAL);
            }
            this.alertIntervalMs = value;
            return this;
        }

        /**
         * Getter for Alert Interval parameters.
         *
         * @return Interval value in milliseconds
         */
        final long getIntervalMs() {
            return this.alertIntervalMs;
        }

        /**
         * Prints the option's details to string.
         *
         * @return a string that describes the option's details.
         */
        @Override
        public String toString() {
            // String representation building
            final StringBuilder strBuild = new StringBuilder();

            strBuild.append("options = {");
            strBuild.append("alertInterval: \"");
            strBuild.append(String.valueOf(this.alertIntervalMs));
            strBuild.append("\", speedFactor: \"");
            strBuild.append(String.valueOf(this.speedFactor));
            strBuild.append("\"}");

            return strBuild.toString();
        }
    }

    /**
     * Options for setting parameters to listen to alerts.
     *
     */
    public static final class IncidentAlertOptions extends
            RouteIncidentAlertOptions {

        /**
         * These hide the parent's constants of the same names. Here the default is 75, while
         * RouteIncidentAlertOptions.FORWARD_CONE_ANGLE_DEFAULT is 90.
         */
        public static final float FORWARD_CONE_ANGLE_DEFAULT =
                75;
        public static final float FORWARD_CONE_ANGLE_MIN =
            1;
        public static final float FORWARD_CONE_ANGLE_MAX =
            359;

        /**
         * Used by the one-argument constructor. The three-argument constructor validates and
         * replaces it.
         */
        private float forwardConeAngle = FORWARD_CONE_ANGLE_DEFAULT;

        public IncidentAlertOptions(long intervalMs) {
            super(intervalMs);
        }

        public IncidentAlertOptions(long interval, IFilter<Incident> filter,
                float forwardConeAngle) {
            super(interval, filter);
            setForwardConeAngle(forwardConeAngle);
        }

        /**
         * @param value
         *            - Forward Cone angle specified in degrees.
         * @return Initialized options object
         */
        public final IncidentAlertOptions setForwardConeAngle(float value) {
            // Both bounds are inclusive: 1 and 359 are accepted, while 0 and 360 throw code 11002.
            // The method is final, so calling it from the constructor cannot reach an override.
            if (value < FORWARD_CONE_ANGLE_MIN
                    || value > FORWARD_CONE_ANGLE_MAX) {
              throw new AlertsManagerException(AlertsManagerException
                .INVALID_FORWARD_CONE_ANGLE);
            }
            this.forwardConeAngle = value;
            return this;
        }

        /**
         * Internal Getter function for Forward cone angle value.
         * specified in degrees.
         *
         * @return Initialized value for forward cone angle.
         */
        final float getForwardConeAngle() {
            return this.forwardConeAngle;
        }

        /**
         * Prints the option's details to string.
         *
         * @return a string that describes the option's details.
         */
        @Override
        public String toString() {
            // String representation building
            final StringBuilder strBuild = new StringBuilder();
            strBuild.append("options = {");
            strBuild.append("alertInterval: \"");
            // The parent's fields are private, so interval and speed factor are read through the
            // getters.
            strBuild.append(String.valueOf(getIntervalMs()));
            strBuild.append("\", speedFactor: \"");
            strBuild.append(String.valueOf(getSpeedFactor()));
            strBuild.append("\", forwardConeAngle: \"");
            strBuild.append(String.valueOf(this.forwardConeAngle));
            strBuild.append("\"}");

            return strBuild.toString();
        }
    }

    /**
     * Listener for Incident Alert subscription results. onError -
     * e.message describes the error. onResult - Returns a list of incidents
     * fulfilling conditions specified by the alert options.
     *
     * @see IncidentAlert
     */
    public static interface IIncidentsAlertListener extends
            IDataResponseListener<List<Incident>> {
    }

    /**
     * Creates a single IncidentAlert with a given parameters.
     *
     * @param options
     *            - Incident alert options
     * @param listener
     *            - Incident alert listener
     * @return Initialized IncidentAlert object
     */
    public final IncidentAlert createIncidentAlert(
            final IncidentAlertOptions options,
            final IIncidentsAlertListener listener) {
        // Options are checked before the listener, so when both are null the options error is the
        // one thrown.
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(
                    AlertsManagerException.class);
        }

        if (listener == null) {
            throw JalterenException.getCallbackRequiredException().as(
                    AlertsManagerException.class);
        }

        logger.debug("Incident alert created with options: {}.", options);

        // Interval, speed factor and cone angle are copied as values now, so later changes to
        // options do not reach this alert. The same filter and comparator objects are passed on,
        // so their state is still shared.
        return new IncidentAlert(listener,
                options.getIntervalMs(),
                options.getSpeedFactor(),
                options.getFilter(),
                options.getComparator(),
                options.getForwardConeAngle(),
                GeolocationController.getInstance());
    }

    /**
     * Creates an alert for incidents along a calculated route.
     *
     * @param routeOptions
     *            - Options to calculate a route.
     * @param alertOptions
     *            - Options for AlertsManager to subscribe for Alerts.
     * @param routeIndex
     *            - Index of a route, for which Alerts should be generated.
     * @param routeListener
     *            - IRouteResponseListener listener to get a calculated route.
     * @param alertListener
     *            - IIncidentsAlertListener listener to get a route incidents.
     * @param onRouteStatusListener
     *            - Listener to trigger events on route status change.
     * @return Initialized RouteIncidentAlert object.
     */
    public final RouteIncidentAlert createRouteIncidentAlert(
            final RouteManager.RouteOptions routeOptions,
            final RouteIncidentAlertOptions alertOptions, final int routeIndex,
            final RouteManager.IRouteResponseListener routeListener,
            final IIncidentsAlertListener alertListener,
            final IOnRouteStatusListener onRouteStatusListener) {

        // Only the two option objects and the two response listeners are required.
        // onRouteStatusListener and routeIndex are passed on without checks here.
        if (alertOptions == null || routeOptions == null) {
            throw JalterenException.getOptionsRequiredException().as(
                    AlertsManagerException.class);
        }

        if (routeListener == null || alertListener == null) {
            throw JalterenException.getCallbackRequiredException().as(
                    AlertsManagerException.class);
        }

        // As with incident alerts, the primitive settings are copied at creation time, while the
        // filter and comparator are passed by reference.
        return new RouteIncidentAlert(routeListener, alertListener,
                onRouteStatusListener, routeOptions, alertOptions
                .getIntervalMs(), alertOptions.getSpeedFactor(), routeIndex,
                alertOptions.getRetryNumber(), alertOptions.getFilter(),
                alertOptions.getComparator(), GeolocationController.
                getInstance());
    }

    public interface IFilter<T> {
        boolean isItemAllowed(T item);
    }
}
