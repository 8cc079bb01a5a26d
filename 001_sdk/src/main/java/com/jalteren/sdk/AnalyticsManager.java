/*
 * Validates and builds analytics report entries, then sends them through a RequestFactory and
 * passes the outcome to the caller's listener. ReportDataOptions holds a list of key-value maps,
 * one per event, plus common values fixed at construction: source, version, type, a user id taken
 * from the device id, a formatted timestamp, the last known coordinates, and the SDK and app
 * versions. When reportData runs, getParameters writes those common values into each map, and the
 * list goes to createReportDataRequest. Success and Volley errors are forwarded to
 * IReportDataListener. Invalid options throw AnalyticsManagerException with codes counted up from
 * 10000.
 */
package com.jalteren.sdk;

import android.location.Location;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.ReportDataResponse;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.ConfigurationAdapter;
import com.jalteren.sdk.utils.JalterenDateUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Reports custom analytics data.
 * </p>
 */
public class AnalyticsManager {
    /** {@link JalterenException} specific implementation. */
    public static final class AnalyticsManagerException extends JalterenException {
        /** serialVersionUID. */
        private static final long serialVersionUID = 1L;
        /** Error codes bias (for errors and errorsMap). */
        private static final int BASE_ERROR_CODE = 10000;

        // error constants
        public static final int PARAMETER_EXCEEDS_ALLOWED_LIMIT = BASE_ERROR_CODE + 0;
        /**
         * Equals 10001, one above PARAMETER_EXCEEDS_ALLOWED_LIMIT (10000). The setters check
         * length before symbols, so a value that is both too long and badly formed reports 10000.
         */
        public static final int PARAMETER_CONTAINS_INVALID_SYMBOLS = BASE_ERROR_CODE + 1;

        /**
         * Creates a new instance.
         *
         * @param errorCode
         *            Error code
         */
        AnalyticsManagerException(final int errorCode) {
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
        AnalyticsManagerException(final String errorMessage,
                final int errorCode) {
            super(errorMessage, errorCode);
        }

        static {
            // Runs once when this class is initialized and registers a message for each of the two
            // codes in the inherited errorMap.
            errorMap.put(AnalyticsManagerException.PARAMETER_EXCEEDS_ALLOWED_LIMIT,
                    "Parameter exceeds allowed limit");
            errorMap.put(AnalyticsManagerException.PARAMETER_CONTAINS_INVALID_SYMBOLS,
                    "Parameter contains invalid symbols");
        }
    }

    /** logger. */
    private final Logger logger = LoggerFactory
            .getLogger(AnalyticsManager.class);

    /** {@link RequestFactory} object. */
    private RequestFactory factory;

    /**
     * Options for a data report.
     *
     * @see AnalyticsManager#reportData(ReportDataOptions,
     *      IReportDataListener)
     */
    public static final class ReportDataOptions {
        // Constants
        static final int SOURCE_MAX_LENGTH = 50;
        /**
         * Limits are in characters: source may have up to 50, version and type up to 20. A value
         * exactly at the limit passes, because the setters reject only lengths greater than it.
         */
        static final int VERSION_MAX_LENGTH = 20;
        static final int TYPE_MAX_LENGTH = 20;
        /**
         * Matches one or more ASCII letters, digits, dots or hyphens, anchored at both ends. For
         * example "app-1.2" matches, while "app 1" (space) and "app_1" (underscore) do not.
         */
        static final String STRING_VALIDATION_PATTERN = "^[0-9A-Za-z.-]+$";
        /**
         * Compiled once and shared by setSource, setVersion and setType.
         */
        static final Pattern VALIDATION_PATTERN =
                Pattern.compile(STRING_VALIDATION_PATTERN);

        // Custom parameter names
        public static final String PROPERTY_SOURCE = "source";
        /**
         * These keys are written into every entry by attachCommonParameters. Only timestamp,
         * latitude and longitude keep a value the entry already has.
         */
        public static final String PROPERTY_VERSION = "version";
        public static final String PROPERTY_USER_ID = "userid";
        public static final String PROPERTY_TIMESTAMP = "timestamp";
        public static final String PROPERTY_TYPE = "type";
        public static final String PROPERTY_LATITUDE = "latitude";
        public static final String PROPERTY_LONGITUDE = "longitude";
        public static final String PROPERTY_SDK_VERSION = "sdkversion";
        public static final String PROPERTY_APP_VERSION = "appversion";

        // Fields
        private LinkedList<Map<String, Object>> entries =
                new LinkedList<Map<String, Object>>();

        /**
         * Read once, in the constructor, for the last known location.
         */
        private GeolocationController geolocationController;
        private ConfigurationAdapter configAdapter;

        /**
         * These hold the common values copied into each entry. Each one is set during construction
         * and can be replaced later through its setter.
         */
        private String source;
        private String version;
        private String type;
        /**
         * Holds text already formatted by JalterenDateUtils, so entries carry a string rather than
         * a Date.
         */
        private String reportDate;
        private double latitude;
        private double longitude;
        private String userId;
        private String sdkVersion;
        private String appVersion;

        /**
         *
         * @param source
         *            - see ReportDataOptions#setSource(String)
         * @param version
         *            - see ReportDataOptions#setVersion(String)
         * @param type
         *            - see ReportDataOptions#setType(String)
         */
        public ReportDataOptions(String source, String version, String type) {
            // Uses the shared GeolocationController and a new ConfigurationAdapter, then delegates
            // to the package constructor. That constructor throws if any of the three strings
            // fails validation.
            this(GeolocationController.getInstance(),
                    new ConfigurationAdapter(), source, version, type);
        }

        /**
         * DO NOT USE. For the Sdk internal usage.
         */
        ReportDataOptions(GeolocationController geolocationController,
                ConfigurationAdapter configAdapter,
                String source, String version, String type) {
            // Seeds one empty entry first, so addCustomParameter has a last map to write into
            // right after construction.
            this.entries.add(new HashMap<String, Object>());
            this.geolocationController = geolocationController;
            this.configAdapter = configAdapter;

            // Validation runs in the order source, version, type, so the first bad value decides
            // which exception the constructor throws.
            this.setSource(source).setVersion(version).setType(type);
            // The device id becomes the user id. A null or empty id makes construction fail with a
            // parameter-null exception.
            this.setUserId(this.configAdapter.getDeviceId());

            Location currentLocation =
                    geolocationController.getLastKnownLocation();
            // When no location is known, both coordinates fall back to 0. That 0 then becomes the
            // default latitude and longitude for every entry.
            double latitude = currentLocation == null ?
                    0 :
                    currentLocation.getLatitude();
            double longitude = currentLocation == null ? 0 :
                    currentLocation.getLongitude();

            // The report date is the construction time. Entries without their own timestamp get
            // this value, not the time of sending.
            this.setLatitude(latitude).setLongitude(longitude).setReportDate(
                    new Date());
            // Captured once here without validation, and stamped into every entry as they are.
            this.sdkVersion = this.configAdapter.getSdkVersion();
            this.appVersion = this.configAdapter.getAppVersion();
        }

        /**
         * Sets source as mandatory custom parameter for AnalyticsManager
         * report.
         *
         * @see #PROPERTY_SOURCE
         */
        public final ReportDataOptions setSource(String source) {
            // Checks run in the order empty, length, pattern. TextUtils.isEmpty treats null and ""
            // alike, so both give a parameter-null exception.
            if (TextUtils.isEmpty(source)) {
                throw JalterenException.getParameterNullException(PROPERTY_SOURCE)
                        .as(AnalyticsManagerException.class);
            }

            if (source.length() > SOURCE_MAX_LENGTH) {
                // A 51-character source ends here before the pattern is tried.
                throw new AnalyticsManagerException(
                        AnalyticsManagerException.PARAMETER_EXCEEDS_ALLOWED_LIMIT);
            }

            if (!VALIDATION_PATTERN.matcher(source).matches()) {
                throw new AnalyticsManagerException(
                        AnalyticsManagerException.PARAMETER_CONTAINS_INVALID_SYMBOLS);
            }

            // Assigned only after every check passes, so a rejected value leaves the earlier
            // source in place.
            this.source = source;
            return this;
        }

        /**
         * Sets version as mandatory custom parameter for AnalyticsManager
         * report.
         *
         * @see #PROPERTY_VERSION
         */
        public final ReportDataOptions setVersion(String version) {
            // Same three checks as setSource, but with the 20-character limit. A 21-character
            // version fails with PARAMETER_EXCEEDS_ALLOWED_LIMIT even if its symbols are valid.
            if (TextUtils.isEmpty(version)) {
                throw JalterenException.getParameterNullException(PROPERTY_VERSION)
                        .as(AnalyticsManagerException.class);
            }

            if (version.length() > VERSION_MAX_LENGTH) {
                throw new AnalyticsManagerException(
                        AnalyticsManagerException.PARAMETER_EXCEEDS_ALLOWED_LIMIT);
            }

            if (!VALIDATION_PATTERN.matcher(version).matches()) {
                throw new AnalyticsManagerException(
                        AnalyticsManagerException.PARAMETER_CONTAINS_INVALID_SYMBOLS);
            }

            this.version = version;
            return this;
        }

        /**
         * Checks only for emptiness, not for length or symbols.
         */
        final ReportDataOptions setUserId(String userId) {
            if (TextUtils.isEmpty(userId)) {
                throw JalterenException.getParameterNullException("userId")
                        .as(AnalyticsManagerException.class);
            }
            this.userId = userId;
            return this;
        }

        /**
         * Sets timestamp as custom parameter for AnalyticsManager report. Set
         * of global entries for all events.
         *
         * @see #PROPERTY_TIMESTAMP
         */
        public final ReportDataOptions setReportDate(Date reportDate) {
            this.reportDate = JalterenDateUtils.getStringFromDate(reportDate);
            return this;
        }

        /**
         * Sets type as custom parameter for all AnalyticsManager entries.
         *
         * @see #PROPERTY_TYPE
         */
        public final ReportDataOptions setType(String type) {
            // Same checks as setVersion, including the 20-character limit.
            if (TextUtils.isEmpty(type)) {
                throw JalterenException
                        .getParameterNullException(PROPERTY_TYPE).as(
                        AnalyticsManagerException.class);
            }

            if (type.length() > TYPE_MAX_LENGTH) {
                throw new AnalyticsManagerException(
                        AnalyticsManagerException.PARAMETER_EXCEEDS_ALLOWED_LIMIT);
            }

            if (!VALIDATION_PATTERN.matcher(type).matches()) {
                throw new AnalyticsManagerException(
                        AnalyticsManagerException.PARAMETER_CONTAINS_INVALID_SYMBOLS);
            }

            this.type = type;
            return this;
        }

        /**
         * No range check: any double is stored as given.
         */
        final ReportDataOptions setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        final ReportDataOptions setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        /**
         * Passes custom set of key-value pairs, which might be event-specific,
         * e.g. latitude and longitude for realtime notifications.
         *
         * @param parameters
         *            - The array of custom parameters which should be sent to
         *            the report.
         * @return The same options object
         */
        public final ReportDataOptions setCustomParameters(
                List<Map<String, Object>> parameters) {
            // Replaces every entry, including the seeded empty one. The caller's maps are added by
            // reference, so getParameters later writes the common keys into them. An empty list
            // leaves no entries, and then addCustomParameter fails because LinkedList.getLast
            // throws NoSuchElementException.
            this.entries.clear();
            this.entries.addAll(parameters);
            return this;
        }

        /**
         * Adds or updates parameter for current event.
         *
         * @param key
         *            - KEY name
         * @param value
         *            - VALUE name
         * @return The same options object
         */
        public final ReportDataOptions addCustomParameter(String key,
                String value) {
            // Writes only into the most recent entry, and a repeated key overwrites its earlier
            // value there. A key such as source is overwritten later by attachCommonParameters,
            // but timestamp, latitude or longitude set here survive.
            this.entries.getLast().put(key, value);
            return this;
        }

        /**
         * Returns the entries with the common parameters attached.
         *
         * @return The report entries
         */
        final List<Map<String, Object>> getParameters() {
            // Modifies the stored maps in place. Calling this again rewrites the same common
            // values with no further change.
            for (Map<String, Object> entry : this.entries) {
                this.attachCommonParameters(entry);
            }
            // Returns the live internal list rather than a copy.
            return this.entries;
        }

        /**
         * Six keys are always overwritten with the option-level values, and the last three are
         * filled only when missing. Example: an entry {latitude: 51.5} keeps 51.5 and gains the
         * option's longitude and timestamp.
         */
        private final void attachCommonParameters(Map<String, Object> entry) {
            entry.put(PROPERTY_SDK_VERSION, sdkVersion);
            entry.put(PROPERTY_APP_VERSION, appVersion);
            entry.put(PROPERTY_SOURCE, this.source);
            entry.put(PROPERTY_VERSION, this.version);
            entry.put(PROPERTY_TYPE, this.type);
            entry.put(PROPERTY_USER_ID, this.userId);

            if (!entry.containsKey(PROPERTY_TIMESTAMP)) {
                entry.put(PROPERTY_TIMESTAMP, this.reportDate);
            }

            if (!entry.containsKey(PROPERTY_LATITUDE)) {
                entry.put(PROPERTY_LATITUDE, this.latitude);
            }

            if (!entry.containsKey(PROPERTY_LONGITUDE)) {
                entry.put(PROPERTY_LONGITUDE, this.longitude);
            }
        }

        @Override
        public final String toString() {
            // Works on copies, so printing the options leaves the stored entries untouched.
            List<Map<String, Object>> clone =
                    new LinkedList<Map<String, Object>>();
            for (Map<String, Object> entry : this.entries) {
                Map<String, Object> clonedEntry =
                        new HashMap<String, Object>(entry);
                this.attachCommonParameters(clonedEntry);
                clone.add(clonedEntry);
            }

            final StringBuilder strBuild = new StringBuilder();

            strBuild.append("options = {");
            for (Map<String, Object> entry : clone) {
                // Each entry prints as key=value pairs in HashMap iteration order, not insertion
                // order. Entries are joined with no separator between them.
                strBuild.append(Arrays.toString(entry.entrySet().toArray()));
            }
            strBuild.append("};");

            return strBuild.toString();
        }

    }

    /**
     * DO NOT USE.
     */
    AnalyticsManager() {
        // Builds its own RequestFactory; the other constructor takes one from its caller.
        this(new RequestFactory());
    }

    /**
     * DO NOT USE.
     *
     * @param factory
     *            - RequestFactory
     */
    AnalyticsManager(final RequestFactory factory) {
        // Every request made by reportData goes through this factory.
        this.factory = factory;
    }

    /**
     * Reports the data described by the options to the Analytics server.
     *
     * @param options
     *            - Options to configure the data report
     *
     * @param listener
     *            - Listener to get the data report result
     *
     * @return An {@link ICancellable} object it will be possible to cancel the
     *         request
     */
    public ICancellable reportData(ReportDataOptions options,
            final IReportDataListener listener) {
        // Both arguments are checked before anything else, so a missing one throws without logging
        // or sending.
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(
                    AnalyticsManagerException.class);
        }

        if (listener == null) {
            throw JalterenException.getCallbackRequiredException().as(
                    AnalyticsManagerException.class);
        }

        // log info
        logger.debug(
                "reportData with options: {}",
                options.toString());

        // Create request and execute
        return factory
                .createReportDataRequest(options.getParameters(),
                        new Response.Listener<ReportDataResponse>() {
                            /** {@inheritDoc} */
                            @Override
                            public final void onResponse(
                                    final ReportDataResponse data) {
                                // Runs when the request succeeds: the response is logged at trace
                                // level and passed unchanged to the listener.
                                AnalyticsManager.this.logger.trace(
                                        "Response: {}.",
                                        data);
                                listener.onResult(data);
                            }
                        }, new Response.ErrorListener() {
                            /** {@inheritDoc} */
                            @Override
                            public final void onErrorResponse(
                                    final VolleyError error) {
                                // Volley failures reach the caller only through onError, wrapped
                                // in a new Error built from the VolleyError.
                                listener.onError(new Error(error));
                            }
                        }).execute();
    }

    /**
     * Listener interface for the data reporting. onError - E.message
     * describes the error. onResult - Returns the ReportDataResponse object in
     * case of success.
     */
    public static interface IReportDataListener
            extends IDataResponseListener<ReportDataResponse> {
    }
}
