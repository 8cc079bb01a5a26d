package com.jalteren.sdk;

import android.text.TextUtils;
import android.util.SparseArray;

import com.android.volley.VolleyError;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

/**
 * Exception object for all JALTEREN SDK exception
 *
 */
public class JalterenException extends RuntimeException {
    private static final long serialVersionUID = 1L ;

    private static final String UNKNOWN_ERROR_CODE_MESSAGE = "Unknown error code: %d.";

    /**
     * Each area owns a block of 1000 codes. General codes start at BASE and run from 1000 to 1005.
     */
    private static final int BASE = 1000;

    /**
     * 14000 sits between authentication at 13000 and SDK config at 15000, which keeps the blocks
     * disjoint.
     */
    protected static final int COMPOSITE_TILE_BASE_ERROR = 14000;

    // JALTEREN Exception
    public static final int OPTIONS_REQUIRED = BASE + 0;
    public static final int CALLBACK_REQUIRED = BASE + 1;
    public static final int PARAMETER_NULL = BASE + 2;
    public static final int INVALID_GEOPOINT = BASE + 3;
    public static final int API_NOT_AVAILABLE = BASE + 4;
    public static final int INVALID_RESPONSE = BASE + 5;

    protected static final int USER_MANAGER_BASE_ERROR = 2000;
    protected static final int TRAFFIC_MANAGER_BASE_ERROR = 3000;
    protected static final int ROUTE_MANAGER_BASE_ERROR = 4000;
    protected static final int PARKING_MANAGER_BASE_ERROR = 5000;
    protected static final int LOCATIONS_MANAGER_BASE_ERROR = 6000;
    protected static final int INCIDENTS_MANAGER_BASE_ERROR = 7000;
    protected static final int TILE_MANAGER_BASE_ERROR = 8000;
    protected static final int GAS_STATIONS_MANAGER_BASE_ERROR = 9000;
    protected static final int ANALYTICS_MANAGER_BASE_ERROR = 10000;
    protected static final int ALERTS_MANAGER_BASE_ERROR = 11000;
    protected static final int JALTEREN_CONFIG_BASE_ERROR = 12000;
    protected static final int AUTHENTICATION_BASE_ERROR = 13000;
    protected static final int SDK_CONFIG_BASE_ERROR = 15000;
    protected static final int TRIP_LIBRARY_MANAGER_BASE_ERROR = 16000;
    protected static final int SERVICE_AVAILABILITY_MANAGER_BASE_ERROR = 17000;

    /**
     * Stores the error association with this instance.
     */
    private final int errorCode;

    /**
     * Map of the error messages
     */
    protected static final SparseArray<String> errorMap = new SparseArray<String>();

    static {
        // Only the codes mapped here have built-in text. Other codes fall back to the unknown-code
        // message.
        errorMap.put(CALLBACK_REQUIRED, "Callback / listener parameter is required.");
        errorMap.put(OPTIONS_REQUIRED, "Options parameter is required.");
        errorMap.put(PARAMETER_NULL, "Parameter is null or empty.");
        errorMap.put(INVALID_GEOPOINT, "Invalid geopoint value.");
        errorMap.put(API_NOT_AVAILABLE, "This API is not currently supported.");
        errorMap.put(INVALID_RESPONSE, "Received invalid response.");
        errorMap.put(JALTEREN_CONFIG_BASE_ERROR, "RequestExecutor is not initialised!");
    }

    /**
     * Creates a new instance of the JalterenException class.
     */
    public JalterenException(int errorCode) {
        // The message is resolved once, at construction, from errorMap.
        super(getErrorMessageString(errorCode));
        this.errorCode = errorCode;
    }

    /**
     * Creates a new instance of the JalterenException class.
     */
    public JalterenException(String errorMessage, int errorCode) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    /**
     * @return Returns the error code associated with this instance.
     */
    public final int getErrorCode() {
        return errorCode;
    }

    /**
     * This retrieves the error message associated with the error code
     *
     * @param errorCode The error code to be looked up
     * @return The error message associated with the error code or an unknown error code message
     */
    private static final String getErrorMessageString(int errorCode) {
        // A missing or empty entry is formatted with the default locale. For example, code 12001
        // gives "Unknown error code: 12001.".
        String errorCodeMessage = errorMap.get(errorCode, null);
        if (TextUtils.isEmpty(errorCodeMessage)) {
            Locale def = Locale.getDefault();
            errorCodeMessage = String.format(def, UNKNOWN_ERROR_CODE_MESSAGE, errorCode);
        }
        return errorCodeMessage;
    }

    /**
     * Static: Get a VolleyError with the error message associated with the given error.
     *
     * @param errorCode The exception error code.
     * @return VolleyError carrying the associated error message.
     */
    public static final VolleyError getVolleyError(int errorCode) {
        return new VolleyError(getErrorMessageString(errorCode));
    }

    static final JalterenException getOptionsRequiredException() {
        return new JalterenException(OPTIONS_REQUIRED);
    }

    static final JalterenException getCallbackRequiredException() {
        return new JalterenException(CALLBACK_REQUIRED);
    }

    final static JalterenException getParameterNullException(final String paramName) {
        // This anonymous subclass appends the parameter name. For "listener" the message becomes
        // "Parameter is null or empty. Parameter: 'listener'.".
        return new JalterenException(PARAMETER_NULL) {
            @Override
            public String getMessage() {
                return String.format("%s Parameter: '%s'.", super.getMessage(), paramName);
            }
        };
    }

    /**
     * Generates new instance of type T exception by already emerged exception.
     *
     * @return new instance of the given type, or null if it can't be created
     */
    final <T extends JalterenException> T as(Class<T> clazz) {
        // The target class must declare a (String, int) constructor, which may be non-public. Only
        // the message and code are copied. On any reflective failure the result is null, so
        // callers must check it.
        try {
            Constructor<T> ctor = clazz.getDeclaredConstructor(String.class, int.class);
            ctor.setAccessible(true);
            return ctor.newInstance(getMessage(), getErrorCode());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
}
