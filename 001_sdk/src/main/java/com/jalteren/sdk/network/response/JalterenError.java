package com.jalteren.sdk.network.response;

import com.android.volley.VolleyError;

/**********************************************************************
 * Jalteren Common Error Response
 **********************************************************************
 * All operations that result in an error from the server should
 * result in an JalterenError object created.
 * 
 **********************************************************************/
public class JalterenError extends VolleyError {
    
    private static final long serialVersionUID = 1L;

    /**********************************************************************
     * C'tor
     **********************************************************************/
    public JalterenError(int statusId, String statusText) {
        // Field initializers run before this body whatever their position, so the MIN_VALUE and
        // empty defaults are always replaced by the arguments; a null statusText stays null.
        super();

        // Store errors for use
        this.statusId = statusId;
        this.statusText = statusText;
    }

    /**********************************************************************
     * Accessors
     **********************************************************************/
    private int statusId = Integer.MIN_VALUE;

    public int getStatusId() {
        return statusId;
    }

    private String statusText = "";

    public String getStatusText() {
        return statusText;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Example: statusId 5 and text "Bad" give "JalterenError: 5:Bad"; a subclass prints its own
        // simple name.
        sb.append(this.getClass().getSimpleName()).append(": ").append(statusId).append(":").append(statusText);
        return sb.toString();
    }
}
