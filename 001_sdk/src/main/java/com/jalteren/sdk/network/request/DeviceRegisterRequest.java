/*
 * Builds the XML call that registers the device: it sends the Mobile.Device.Register action with
 * model, system version, hardware and vendor ids plus a token derived from them, always targets
 * the CS_MAIN server in the NA region, goes out without a session token and parses the reply into
 * DeviceRegister.
 */
package com.jalteren.sdk.network.request;

import com.android.volley.Response;
import com.jalteren.sdk.auth.AuthHelper;
import com.jalteren.sdk.model.DeviceRegister;
import com.jalteren.sdk.parser.INetworkResponseParser;
import com.jalteren.sdk.parser.xml.JalterenXMLGSONParserBase;

public class DeviceRegisterRequest extends XMLJalterenRequest <DeviceRegister>{

    public DeviceRegisterRequest(Response.Listener<DeviceRegister> successCallback, Response.ErrorListener errorCallback) {
        super(successCallback, errorCallback);

        this.setParameter("action", "Mobile.Device.Register");
        this.setParameter("systemversion", AuthHelper.getSystemVersion());
        this.setParameter("devicemodel", AuthHelper.getDeviceModel());
        this.setParameter("hardwareid", AuthHelper.getHardwareId());
        this.setParameter("vendorid", AuthHelper.getVendorId());

        // The token is computed from the sent values plus the app version and vendor token, which
        // are not sent themselves; the argument order must match what getTokenForDeviceRegister
        // expects.
        String token = AuthHelper.getTokenForDeviceRegister(AuthHelper.getHardwareId(),
                AuthHelper.getAppVersion(), AuthHelper.getVendorId(),
                AuthHelper.getDeviceModel(), AuthHelper.getSystemVersion(),
                AuthHelper.getVendorToken());
        this.setParameter("token", token);
    }

    @Override
    public INetworkResponseParser<DeviceRegister> getParser() {
        return new JalterenXMLGSONParserBase<DeviceRegister>(DeviceRegister.class);
    }

    @Override
    public ServerType getServerType() {
        return ServerType.CS_MAIN;
    }

    @Override
    public ServerRegion getServerRegion() {
        return ServerRegion.NA;
    }

    @Override
    public boolean isTokenNeeded() {
        return false;
    }
}
