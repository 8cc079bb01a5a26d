/*
 * Builds the mobile.baseurl.get call, which asks the BASE_URL server type for the base URL that
 * matches a given location. The constructor rejects a null location, then sets the action, vendor
 * id, json format and a latitude|longitude pair as query parameters. The reply is parsed from JSON
 * into a BaseURL. The flag overrides tell the base request that this call needs neither a token
 * nor an already known base URL.
 */
package com.jalteren.sdk.network.request.internal;

import android.location.Location;

import com.android.volley.Response;
import com.jalteren.sdk.auth.AuthHelper;
import com.jalteren.sdk.exception.JalterenException;
import com.jalteren.sdk.model.BaseURL;
import com.jalteren.sdk.network.request.JalterenRequest;
import com.jalteren.sdk.network.request.JSONJalterenRequest;
import com.jalteren.sdk.parser.INetworkResponseParser;
import com.jalteren.sdk.parser.json.JalterenJSONParserBase;

/**********************************************************************
 * DeviceBaseURL Request
 * 
 **********************************************************************
 * Supports action=mobile.baseurl.get and returns the base URL for the
 * location currently set
 * 
 **********************************************************************/
public class DeviceBaseURLRequest extends JSONJalterenRequest<BaseURL> {
    // API NAME
    private final String API_NAME = "mobile.baseurl.get";

    // URL QUERY PARAMETER VALUES
    private final String FORMAT_JSON = "json";

    // URL QUERY PARAMETERS
    private final String PARAM_VENDOR_ID = "vendorid";
    private final String PARAM_OUTPUT_FORMAT = "format";
    private final String PARAM_LAT_LONG = "latlong";
    private final String PARAM_ACTION = "action";

    /***********************************************************************

     * @param listener
     * @param errorListener
     * @param currentLocation The location for which to get the baseurl
     **********************************************************************/
    public DeviceBaseURLRequest(Response.Listener<BaseURL> listener, Response.ErrorListener errorListener, Location currentLocation) {
        super(listener, errorListener);

        // This check runs before any parameter is set, so a null location ends construction with a
        // JalterenException and no request object reaches the caller.
        if (null == currentLocation) {
            throw new JalterenException(JalterenException.PARAMETER_IS_NULL);
        }

        // Add the query parameter API name
        setParameter(PARAM_ACTION, API_NAME);
        setParameter(PARAM_VENDOR_ID, AuthHelper.getVendorId());
        setParameter(PARAM_OUTPUT_FORMAT, FORMAT_JSON);
        setParameter(PARAM_LAT_LONG, formatLatLong(currentLocation));
    }

    /***********************************************************************

     * Implementation of abstract methods from base classes
     * 
     ***********************************************************************/
    @Override
    public String getApiName() {
        // The API name stays empty because the call names its action in the action query parameter
        // instead.
        return "";
    }

    @Override
    public JalterenRequest.ServerType getServerType() {
        return JalterenRequest.ServerType.BASE_URL;
    }

    /**********************************************************************
     * Overrides below
     **********************************************************************/
    @Override
    public boolean isTokenNeeded() {
        return false;
    }

    @Override
    public boolean isBaseURLNeeded() {
        // Returns false because this request is the one that fetches the base URL, and it is sent
        // to the BASE_URL server type.
        return false;
    }

    /***********************************************************************

     * Return the parser for this request
     * 
     ***********************************************************************/
    @Override
    public INetworkResponseParser<BaseURL> getParser() {
        return new JalterenJSONParserBase<BaseURL>(BaseURL.class);
    }

    /**********************************************************************/
    // Helper Methods
    /**********************************************************************/

    /***********************************************************************
     * Constructs a pipe delimited lat long string
     * format - latitude|longitude
     ***********************************************************************/
    private static String formatLatLong(Location location) {
        // The result stays null when no location is given, but the constructor rejects null first,
        // so calls from the constructor always get a string.
        String latlong = null;

        if (null != location) {
            // Double.toString is used directly, so latitude 52.37 and longitude 4.89 give
            // "52.37|4.89", while a value smaller in size than 0.001, such as 0.0001, comes out as
            // "1.0E-4".
            latlong = Double.toString(location.getLatitude()) + "|" + Double.toString(location.getLongitude());
        }

        return latlong;
    }
}
