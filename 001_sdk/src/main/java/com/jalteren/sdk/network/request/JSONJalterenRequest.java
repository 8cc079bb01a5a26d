package com.jalteren.sdk.network.request;

import com.android.volley.Response;

/**
 * Requests handling responses in JSON format should extend it
 *
 * @param <T> class of object which server will return in response
 */
public abstract class JSONJalterenRequest<T> extends JalterenRequest<T> {

    public JSONJalterenRequest(Response.Listener<T> success, Response.ErrorListener errorListener) {
        super(success, errorListener);
    }

    @Override
    public String getWebServicePath() {
        // Joins server path and API name with one slash, e.g. path P and "GetLocations" give P +
        // "/GetLocations".
        return getServerPath() + "/" + getApiName();
    }

    /**
     * Returns method name to call corresponded server method
     *
     * @return method name
     */
    abstract public String getApiName();

    @Override
    public String getShortName() {
        return getApiName();
    }

    @Override
    public NetworkRequest<T> setParameter(String key, String value) {
        // The executor adds the auth token under "token". JSON requests store and send it as
        // "authtoken", so look it up under that key.
        if (key.equals("token")) {
            key = "authtoken";
        }
        return super.setParameter(key, value);
    }

}
