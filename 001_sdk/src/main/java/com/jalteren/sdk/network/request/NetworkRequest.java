package com.jalteren.sdk.network.request;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jalteren.sdk.JalterenDebug;
import com.jalteren.sdk.parser.INetworkResponseParser;

import java.util.HashMap;
import java.util.Set;

/**
 *
 * Base class for all requests made by Jalteren SDK
 *
 * @param <T> class of object which server will return in response
 */
public abstract class NetworkRequest<T> extends Request<T> {

    /**
     * One value per name; setting a key again overwrites it. HashMap order leaves the order of
     * query parameters in getUrl unspecified.
     */
    protected HashMap<String,String> params = new HashMap<String, String>();

    protected Response.Listener<T> callback;
    protected Response.ErrorListener errorCallback;
    /**
     * Returned by getMethodType.
     */
    protected int methodType = Method.GET;
    protected final int REQUEST_TIMEOUT_MS = 10000;
    protected final int REQUEST_MAX_RETRIES = 1;
    protected final int REQUEST_BACKOFF_MULT = 2;

    /**
     * Default constructor
     */
    public NetworkRequest(Response.Listener<T> success, Response.ErrorListener errorListener) {
        // Volley gets method -1 and no URL here; getUrl builds the URL on demand from the path and
        // params.
        super(-1, null, errorListener);
        callback = success;
        errorCallback = errorListener;
        // One retry with backoff multiplier 2: the first attempt times out after 10000 ms, the
        // retry after 10000 + 10000 * 2 = 30000 ms.
        setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS, REQUEST_MAX_RETRIES, REQUEST_BACKOFF_MULT));
    }

    /**
     *  @see Request#getParams()}
     *
     * @return hash map with parameters
     */
    protected HashMap<String,String> getRequestParams() {
        return params;
    }

    /**
     * Parses server response
     * @param response - received from server
     * @return parsed entity
     */
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        INetworkResponseParser<T> parser = getParser();
        if (parser == null) {
            JalterenDebug.LogW("Parser is missing");
            // Returns null, not an error Response, when no parser is available.
            return null;
        }

        try {
            final T responseObj = parser.parse(response);
            // Cache metadata comes from the response headers.
            return Response.success(responseObj, HttpHeaderParser.parseCacheHeaders(response));
            
        } catch (VolleyError volleyError) {
            // Parser failures become error responses instead of propagating.
            return Response.error(volleyError);
        }

    }

    abstract public INetworkResponseParser<T> getParser();

    /**
     * @see Request#getUrl()}
     *
     * @return url in string format
     */
    public String getUrl() {
        Uri.Builder builder = new Uri.Builder();
        // The path is taken as already encoded; appendQueryParameter encodes only query names and
        // values.
        builder.encodedPath(getWebServicePath());

        Set<String> paramNames = params.keySet();
        for (String name : paramNames) {
            String value = params.get(name);
            // Null and empty values are skipped, so a parameter set to "" is not sent at all.
            if (value == null || value.length() == 0)
                continue;

            builder.appendQueryParameter(name, value);
        }

        return builder.build().toString();
    }

    
    public int getTrafficStatsTag() {
        // The path hash groups socket traffic per service; the tag is 0 when the path is empty.
        return TextUtils.isEmpty(getWebServicePath()) ? 0 : getWebServicePath().hashCode();
    }
    
    /**
     * @see Request#getMethod()}
     *
     * @return number from Method
     */
    public int getMethodType() {
        return methodType;
    }

    abstract public String getWebServicePath();

    /**
     * @see Request#deliverResponse(Object)}
     */
    protected void deliverResponse(T response) {
        // With no success listener the parsed result is dropped.
        if (callback != null)
            callback.onResponse(response);
     }

    /**
     * This method adds parameter with string type to request
     * @param key - name of the parameter
     * @param value - value of parameter
     * @return this object to build request chain
     */
    public NetworkRequest<T> setParameter(String key, String value) {
        // Null is ignored and keeps any earlier value; use removeParameter to drop a key.
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    /**
     * This method adds parameter with int type to request
     * @param key - name of the parameter
     * @param value - value of parameter
     * @return this object to build request chain
     */
    public NetworkRequest<T> setParameter(String key, int value) {
        params.put(key, Integer.toString(value));
        return this;
    }

    /**
     * This method adds parameter with long type to request
     * @param key - name of the parameter
     * @param value - value of parameter
     * @return this object to build request chain
     */
    public NetworkRequest<T> setParameter(String key, long value) {
        params.put(key, Long.toString(value));
        return this;
    }

    /**
     * This method adds parameter with double type to request
     * @param key - name of the parameter
     * @param value - value of parameter
     * @return this object to build request chain
     */
    public NetworkRequest<T> setParameter(String key, double value) {
        // Double.toString switches to exponent form for small magnitudes, e.g. 0.0001 is sent as
        // "1.0E-4".
        params.put(key, Double.toString(value));
        return this;
    }

    /**
     * This method adds parameter with boolean type to request
     * @param key - name of the parameter
     * @param value - value of parameter
     * @return this object to build request chain
     */
    public NetworkRequest<T> setParameter(String key, boolean value) {
        params.put(key, Boolean.toString(value));
        return this;
    }

    /**
     * Gets parameter value by key
     * @param key - name of the parameter
     * @return  parameter value or null if parameter not found or null
     */
    public String getParameter(String key) {
        return params.get(key);
    }

    /**
     * Removed value by key name
     * @param key - name of the parameter
     */
    public void removeParameter(String key) {
        params.remove(key);
    }

    public Response.ErrorListener getErrorListener() {
        return errorCallback;
    }
}
