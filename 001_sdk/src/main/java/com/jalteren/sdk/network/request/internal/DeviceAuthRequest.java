/*
 * Builds the DeviceAuth call, which goes to the AUTHENTICATE server type with the hardware id,
 * vendor id and stored device id as query parameters. All three are set once in the constructor.
 * The base request reads the call's name, server type and flags through the overrides. The reply
 * is parsed from JSON into a DeviceAuth by a new parser on each call, and no token is required
 * beforehand.
 */
package com.jalteren.sdk.network.request.internal;

import com.android.volley.Response;
import com.jalteren.sdk.auth.AuthHelper;
import com.jalteren.sdk.model.DeviceAuth;
import com.jalteren.sdk.network.request.JalterenRequest;
import com.jalteren.sdk.network.request.JSONJalterenRequest;
import com.jalteren.sdk.parser.INetworkResponseParser;
import com.jalteren.sdk.parser.json.JalterenJSONParserBase;
import com.jalteren.sdk.utils.UserPreferences;

/**********************************************************************
 * Device Authentication Request
 **********************************************************************
 *  
 * 
 **********************************************************************/
public class DeviceAuthRequest extends JSONJalterenRequest<DeviceAuth>
{

    // URL QUERY PARAMETERS
    private final String PARAM_VENDOR_ID = "vendorid";
    private final String PARAM_HARDWARE_ID = "hardwareid";
    private final String PARAM_DEVICE_ID = "consumerid";

    // API NAME
    private final String API_NAME = "DeviceAuth";

    /************************************************************************

     * C'tor
     * 
     ***********************************************************************/
    public DeviceAuthRequest(Response.Listener<DeviceAuth> listener, Response.ErrorListener errorListener)
    {
        super(listener, errorListener);

        // Values are read once, at construction, so a device id stored in UserPreferences later is
        // not picked up by this instance; the device id is sent under the name consumerid.
        setParameter(PARAM_HARDWARE_ID, AuthHelper.getHardwareId());
        setParameter(PARAM_VENDOR_ID, AuthHelper.getVendorId());
        setParameter(PARAM_DEVICE_ID, UserPreferences.getDeviceId());
    }

    /************************************************************************

     * Implementation of abstract methods from base classes
     * 
     ***********************************************************************/

    @Override
    public String getApiName()
    {
        return API_NAME;
    }

    @Override
    public JalterenRequest.ServerType getServerType()
    {
        return JalterenRequest.ServerType.AUTHENTICATE;
    }

    @Override
    public INetworkResponseParser<DeviceAuth> getParser()
    {
        // Because each call creates a new parser, its entity field is not shared between
        // responses. A statusId other than 0 in the reply becomes a JalterenError, or a ParseError
        // when the statusId is Integer.MIN_VALUE.
        return new JalterenJSONParserBase<DeviceAuth>(DeviceAuth.class);
    }

    @Override
    public boolean isTokenNeeded()
    {
        return false;
    }

    @Override
    public boolean shouldAttachPhs()
    {
        return false;
    }

}
