/*
 * Gives SDK callers one error form with a type, a numeric id and a message. It is built either
 * from a plain message, which gives SDK_ERROR, or from a VolleyError, which is sorted by its
 * class. Server status errors bring their status id and text, and toString prints the id only when
 * one was set.
 */
package com.jalteren.sdk;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.jalteren.sdk.transport.JalterenError;

public class Error {

    public enum Type {
        NETWORK_ERROR, SDK_ERROR, SERVER_ERROR
    }

    private String causeMessage = ""; //NON-NLS
    /**
     * Integer.MIN_VALUE marks "no id"; only the JalterenError branch replaces it.
     */
    private int errorId = Integer.MIN_VALUE;
    private Type type = Type.SDK_ERROR;

    /**
     * The message is stored as given, and the id keeps its "no id" mark.
     */
    public Error(final String errorMessage) {
        causeMessage = errorMessage;
        type = Type.SDK_ERROR;
    }

    public Error(final VolleyError cause) {
        causeMessage = cause.getLocalizedMessage();

        // JalterenError is tested first so that its server status id and status text replace the
        // generic classification and message.
        if (cause instanceof JalterenError) {
            errorId = ((JalterenError) cause).getStatusId();
            type = Type.SERVER_ERROR;
            causeMessage = ((JalterenError) cause).getStatusText();
        }
        else if (cause instanceof NetworkError || cause instanceof TimeoutError) {
            type = Type.NETWORK_ERROR;
        }
        else if (cause instanceof ServerError) {
            type = Type.SERVER_ERROR;
        }
        else {
            type = Type.SDK_ERROR;
        }

        // If neither the Volley message nor the server status text is set, the class name is used.
        // For example, a TimeoutError with no message gives "TimeoutError".
        if (causeMessage == null) {
            causeMessage = cause.getClass().getSimpleName();
        }
    }

    public Type getErrorType() {
        return type;
    }

    public int getErrorId() {
        return errorId;
    }

    public String getErrorMessage() {
        return causeMessage;
    }

    @Override
    public final String toString() {
        final StringBuilder str = new StringBuilder();
        str.append(type);
        str.append(": "); //NON-NLS
        // Prints, for example, "SERVER_ERROR: 42: text" with an id, or "SDK_ERROR: text" without
        // one.
        if (errorId != Integer.MIN_VALUE) {
            str.append(errorId);
            str.append(": "); //NON-NLS
        }
        str.append(causeMessage);
        return str.toString();
    }
}
