/*
 * Defines authentication error codes counting up from 13000 and registers a message for each in
 * the errorMap inherited from JalterenException, so a code can be passed to the constructors or,
 * as the authenticator does, turned into a VolleyError.
 */
package com.jalteren.sdk.auth;

import com.jalteren.sdk.JalterenException;

public final class AuthenticationException extends JalterenException {
    private static final long serialVersionUID = 1L;
    private static final int BASE_ERROR_CODE = 13000;

    // Authentication exceptions
    public static int REGION_NOT_SUPPORTED = BASE_ERROR_CODE;
    public static int REGISTRATION_SERVER_NOT_SET = BASE_ERROR_CODE + 1;
    public static int AUTHENTICATION_SERVER_NOT_SET = BASE_ERROR_CODE + 2;

    static {
        // The static block runs when this class is first initialised, so these messages are in
        // errorMap only after the class has been loaded.
        errorMap.put(REGISTRATION_SERVER_NOT_SET, "Unable to get Registration server");
        errorMap.put(AUTHENTICATION_SERVER_NOT_SET, "Unable to get Authentication server");
        errorMap.put(REGION_NOT_SUPPORTED, "The region you are connecting from is not supported");
    }


    public AuthenticationException(int errorCode) {
        super(errorCode);
    }

    public AuthenticationException(String errorMessage, int errorCode) {
        super(errorMessage, errorCode);
    }
}
