/*
 * Builds the JSON call to the DeviceAuth API: the constructor attaches hardware, vendor and device
 * identifiers, the request goes out without a token, and the reply is parsed into a DeviceAuth
 * object by a generic JSON parser built for that class.
 */
package com.jalteren.sdk.network.request;

import com.android.volley.Response;
import com.jalteren.sdk.auth.AuthHelper;
import com.jalteren.sdk.model.DeviceAuth;
import com.jalteren.sdk.parser.INetworkResponseParser;
import com.jalteren.sdk.parser.json.JalterenJSONParserBase;
import com.jalteren.sdk.utils.UserPreferences;

public class DeviceAuthRequest extends JSONJalterenRequest<DeviceAuth> {

    private final String PARAM_VENDOR_ID = "vendorid";
    private final String PARAM_HARDWARE_ID = "hardwareid";
    private final String PARAM_DEVICE_ID = "consumerid";

    private final String API_NAME = "DeviceAuth";

    public DeviceAuthRequest(Response.Listener<DeviceAuth> successCallback, Response.ErrorListener errorCallback) {
        super(successCallback, errorCallback);

        setParameter(PARAM_HARDWARE_ID, AuthHelper.getHardwareId());
        setParameter(PARAM_VENDOR_ID, AuthHelper.getVendorId());
        // The device id from UserPreferences is sent under the key consumerid; all three values
        // are read once, when the request is constructed.
        setParameter(PARAM_DEVICE_ID, UserPreferences.getDeviceId());
    }

    @Override
    public String getApiName() {
        return API_NAME;
    }

    @Override
    public boolean isTokenNeeded() {
        return false;
    }

    @Override
    public INetworkResponseParser<DeviceAuth> getParser() {
        return new JalterenJSONParserBase<DeviceAuth>(DeviceAuth.class);
    }
}
