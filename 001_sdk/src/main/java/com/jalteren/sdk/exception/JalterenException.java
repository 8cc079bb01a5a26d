/*
 * Defines the SDK's numeric error codes as int constants grouped by feature area and maps each
 * code to a fixed message in a static map built when the class loads. Constructing the exception
 * looks up that message and stores it together with the code, so callers can branch on
 * getErrorCode() and show getErrorMessage(). getVolleyError reuses the same lookup to hand the
 * text to Volley error callbacks instead of throwing. A code with no map entry still yields a
 * readable, generated message rather than null.
 */
package com.jalteren.sdk.exception;

import android.annotation.SuppressLint;

import com.android.volley.VolleyError;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Jalteren SDK exception class.
 *
 */
@SuppressLint("UseSparseArrays")
public class JalterenException extends InvalidParameterException {

    /**
     * Default
     */
    private static final long serialVersionUID = 10L;

    // Routing/Geopoint errors
    public final static int INVALID_GEOPOINT = 1001;
    /**
     * The codes run without gaps from 1001 to 1053, and each one needs a matching key in
     * InitializeErrorMap; a new constant without a map entry gets only the generic unknown-code
     * text.
     */
    public final static int CALLBACK_MISSING = 1002;
    public final static int REQUEST_OPTIONS_MISSING = 1003;
    public final static int INVALID_RADIUS = 1004;
    public final static int INVALID_GAS_STATION_ID = 1005;
    public final static int INVALID_INTERVAL = 1006;
    public final static int INVALID_SPEED_FACTOR = 1007;
    public final static int INVALID_IDS_LIST = 1008;
    public final static int INVALID_OUTPUT_FIELDS = 1009;

    // Authentication
    public final static int INVALID_EMAIL_FORMAT = 1010;
    /**
     * The message for this code speaks of a null email, while 1010 covers an email value that is
     * present but badly formed.
     */
    public final static int INVALID_EMAIL = 1011;
    public final static int INVALID_PASSWORD = 1012;
    public final static int INVALID_NEW_PASSWORD = 1013;
    /**
     * These two codes describe the sign-in state rather than a bad argument, yet they are raised
     * through the same exception type as the parameter errors.
     */
    public final static int USER_LOGGED_IN = 1014;
    public final static int NOT_LOGGED_IN = 1015;

    // Routing
    public final static int INVALID_START_POINT = 1016;
    public final static int INVALID_END_POINT = 1017;
    public final static int INVALID_TOLERANCE = 1018;
    public final static int INVALID_WAY_POINTS = 1019;
    public final static int INVALID_HEADING = 1020;
    public final static int INVALID_TRAVEL_TIME_COUNT = 1021;
    public final static int INVALID_TRAVEL_TIME_INTERVAL = 1022;
    public final static int INVALID_TRAVEL_TIME_ROUTE = 1023;

    // Incident Severity error
    public final static int INVALID_INCIDENT_SEVERITY = 1024;

    // Flow Style Errors
    public final static int INVALID_OPACITY = 1025;
    /**
     * The tile and flow-style codes from 1025 to 1039 carry messages that state some of the
     * accepted limits, such as opacity 0 to 100 and zoom 0 to 21.
     */
    public final static int INVALID_QUADKEY_EMPTY = 1026;
    public final static int INVALID_QUADKEY_SEQUENCE = 1027;
    public final static int INVALID_PEN_WIDTH = 1028;
    public final static int INVALID_TILE_FORMAT = 1029;
    public final static int INVALID_COVERAGE = 1030;
    public final static int INVALID_FRC_LEVEL = 1031;
    public final static int INVALID_TILE_CENTER = 1032;
    public final static int INVALID_TILE_CORNER1 = 1033;
    public final static int INVALID_TILE_CORNER2 = 1034;
    /**
     * The zoom range appears only in the message text, so changing the accepted range elsewhere
     * also means updating the entry for 1035.
     */
    public final static int INVALID_TILE_ZOOM = 1035;
    public final static int INVALID_TILE_WIDTH = 1036;
    public final static int INVALID_TILE_HEIGHT = 1037;
    public final static int INVALID_TILE_X = 1038;
    public final static int INVALID_TILE_Y = 1039;

    // Validation Error
    public final static int INVALID_LOCATION_ID = 1040;
    public final static int INVALID_LOCATION_NAME = 1041;
    public final static int PARAMETER_IS_NULL = 1042;
    public final static int INVALID_CONFIG_FILE_NAME = 1043;
    public final static int INVALID_CONTEXT = 1044;
    public final static int SDK_NOT_INITIALIZED = 1045;
    public final static int INVALID_CONFIG_FILE = 1046;
    public final static int INVALID_ARRIVAL_DATE = 1047;
    public final static int INVALID_FORWARD_CONE_ANGLE = 1048;

    // Base Server
    public final static int REGISTRATION_SERVER_NOT_SET = 1049;
    /**
     * Both server codes produce messages saying the server could not be obtained, not that a
     * setting is absent.
     */
    public final static int AUTHENTICATION_SERVER_NOT_SET = 1050;

    // Geolocation Errors
    public final static int UNABLE_TO_GET_LOCATION_FIX = 1051;

    // Region Unsupported
    public final static int REGION_NOT_SUPPORTED = 1052;

    // Not supported APIs.
    public final static int API_NOT_AVAILABLE = 1053;

    /**
     * Error code
     */
    private int errorCode;

    /**
     * Error message.
     */
    private String errorMessage;

    /**
     * Create new instance
     *
     * @param errorCode
     *            Error Code
     */
    public JalterenException(int errorCode) {
        // Passing the looked-up text to super makes getMessage() and stack traces show it. The
        // second lookup for errorMessage returns the same string, because the map is filled only
        // during class initialisation.
        super(getErrorMessageString(errorCode));
        this.errorCode = errorCode;
        this.errorMessage = getErrorMessageString(errorCode);

    }

    /**
     * Obtains the error Code
     *
     * @return Error Code
     */
    public int getErrorCode() {
        // Returns the raw int, so callers compare it against the constants above instead of
        // parsing message text.
        return errorCode;
    }

    /**
     * Obtains the error message.
     *
     * @return Error Message.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Get message for specified error code.
     *
     * @param errorCode
     *            Error code.
     * @return Error message.
     */
    private static String getErrorMessageString(int errorCode) {
        // The int is boxed to an Integer key; a code with no entry, for example 9999, gives null
        // here.
        String strErrorMessage = errorMessageMap.get(errorCode);
        if (null == strErrorMessage) {
            // Using the default locale means the digits follow the device settings; for 9999 the
            // result is "Unknown error code: 9999 " with a trailing space.
            strErrorMessage = String.format(Locale.getDefault(),
                    "Unknown error code: %d ", errorCode);
        }

        return strErrorMessage;
    }

    /**
     * Get Volley error for specified code
     *
     * @param errorCode
     *            Jalteren SDK error code.
     * @return Jalteren Volley error.
     */
    public static VolleyError getVolleyError(int errorCode) {
        // Only the message travels in the VolleyError; the numeric code is not attached, so a
        // receiver can recover it only from the text.
        return new VolleyError(getErrorMessageString(errorCode));
    }

    /**
     * Map for error messages.
     */
    private static HashMap<Integer, String> errorMessageMap = InitializeErrorMap();

    /**
     * Create and initializes error message map.
     *
     * @return Error message map.
     */
    private static HashMap<Integer, String> InitializeErrorMap() {
        // The map is keyed by boxed codes, and insertion order does not matter for a HashMap, so
        // 1006 being put before 1005 has no effect on lookups.
        HashMap<Integer, String> errorMap = new HashMap<Integer, String>();
        if (null != errorMap) {
            errorMap.put(1001, "Invalid geopoint parameter");
            errorMap.put(1002, "Callback is missing");
            errorMap.put(1003, "Request options are missing");
            errorMap.put(1004, "Invalid radius parameter");
            errorMap.put(1006, "Invalid interval parameter");
            errorMap.put(1005, "Gas Station ID is Invalid");
            errorMap.put(1007, "Speed factor is not valid");
            errorMap.put(1008, "List of ids is invalid");
            errorMap.put(1009, "Invalid output fields");
            errorMap.put(1010, "Invalid email parameter.");
            errorMap.put(1011, "Email can't be null.");
            errorMap.put(1012, "Invalid password parameter.");
            errorMap.put(1013, "Invalid new password parameter.");
            errorMap.put(1014, "User already signed in, please log out.");
            errorMap.put(1015, "User is not logged in. Sign in first");
            errorMap.put(1016, "Start point is not valid");
            errorMap.put(1017, "End point is not valid");
            errorMap.put(1018, "Tolerance is not valid");
            errorMap.put(1019, "One or more waypoints are invalid");
            errorMap.put(1020, "Heading is not valid");
            errorMap.put(1021, "Invalid travel time count");
            errorMap.put(1022, "Invalid travel time interval");
            errorMap.put(1023, "Invalid input route");
            errorMap.put(1024, "Invalid incident severity value");
            // Entries hold user-facing text, and some of them double as the only written statement
            // of a valid range, here 0 to 100 for opacity.
            errorMap.put(1025, "Opacity value is out of range. Should be between 0 and 100.");
            errorMap.put(1026, "Quad key value cannot be empty.");
            errorMap.put(1027, "Invalid QuadKey digit sequence.");
            errorMap.put(1028, "Pen width must be a positive value.");
            errorMap.put(1029, "Unsupported traffic tile format.");
            errorMap.put(1030, "Invalid colverage value.");
            errorMap.put(1031, "Invalid FRC level.");
            errorMap.put(1032, "Invalid center coordinate.");
            errorMap.put(1033, "Invalid corner 1 coordinate.");
            errorMap.put(1034, "Invalid corner 2 coordinate.");
            errorMap.put(1035, "Invalid zoom level. Must be between 0 and 21.");
            errorMap.put(1036, "Tile width should be positive.");
            errorMap.put(1037, "Tile height should be positive");
            errorMap.put(1038, "Invalid tile X value.");
            errorMap.put(1039, "Invalid tile Y value.");
            errorMap.put(1040, "LocationId is invalid");
            errorMap.put(1041, "Location name is invalid");
            errorMap.put(1042, "Parameter passed in is NULL or Empty");
            errorMap.put(1043, "Config file name is null or empty");
            errorMap.put(1044, "Context provided is null");
            errorMap.put(1045, "Jalteren SDK is not initialized");
            errorMap.put(1046, "Jalteren Configuration file is not valid");
            errorMap.put(1047, "Arrival date is invalid");
            errorMap.put(1048, "Forward Cone angle is invalid");
            errorMap.put(1049, "Unable to get Registration server");
            errorMap.put(1050, "Unable to get Authentication server");
            errorMap.put(1051, "System unable to get a location fix");
            errorMap.put(1052, "The region you are connecting from is not supported");
            errorMap.put(1053, "This API is not currently supported");
        }
        // The returned map is assigned to errorMessageMap during static initialisation. That
        // finishes before any outside call to the constructor or getVolleyError can run, so every
        // lookup sees the fully filled map.
        return errorMap;
    }
}
