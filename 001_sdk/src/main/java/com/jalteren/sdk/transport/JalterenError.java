package com.jalteren.sdk.transport;

import com.android.volley.VolleyError;

/**
 * JALTEREN SDK error carrying an JALTEREN status code and description.
 *
 */
public final class JalterenError extends VolleyError {

    private static final long serialVersionUID = 1L;

    /**
     * Integer.MIN_VALUE means no JALTEREN status code was available. The constructor always
     * overwrites both defaults.
     */
    private int statusId = Integer.MIN_VALUE;
    private String statusText = "";

    /**
     * Constructs {@link JalterenError} with specific JALTEREN status code and status description.
     * 
     * @param statusId
     *            JALTEREN Status code or {@link Integer#MIN_VALUE} if not available.
     * @param statusText
     *            JALTEREN Status description.
     */
    public JalterenError(int statusId, String statusText) {
        this.statusId = statusId;
        this.statusText = statusText;
    }

    /**
     * Gets JALTEREN status code .
     * 
     * @return JALTEREN status code
     */
    public final int getStatusId() {
        return statusId;
    }

    /**
     * Gets status description returned by JALTEREN REST server.
     * 
     * @return status description
     */
    public String getStatusText() {
        return this.statusText;
    }
    
    @Override
    public final String toString() {
        // Example: new JalterenError(43, "Expired") gives "JalterenError: 43:Expired".
        return this.getClass().getSimpleName() + ": "
                + this.statusId + ":" + this.statusText;
    }
}
