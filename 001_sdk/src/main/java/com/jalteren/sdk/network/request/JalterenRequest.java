package com.jalteren.sdk.network.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.JalterenDebug;
import com.jalteren.sdk.auth.AuthHelper;
import com.jalteren.sdk.network.response.JalterenError;
import com.jalteren.sdk.parser.INetworkResponseParser;

import java.util.Locale;

/**
 * Common class to extend for all requests to jalteren server
 *
 * @param <T> class of object which server will return in response
 */
public abstract class JalterenRequest<T> extends NetworkRequest<T> implements ICancellable {
    
    /**
     * The authenticator maps each value to the server path that RequestExecutor sets on the
     * request before it is sent.
     */
    public static enum ServerType {BASE_URL, REGISTER, AUTHENTICATE, MOBILE, TTS, ANALYTICS, CAMERAS, COMPOSITE_TILES, DUST, FUEL, INCIDENTS, PARKING, ROUTING, SETTINGS, TRAFFIC_STATE, TRAVEL_DATA}
    
    public static enum ServerRegion {INVALID_REGION, EU, NA, KR, CN}
    
    /**
     * Interface to track status of the request when token is gone stale.
     * Upon receiving error response from CS about invalid token, interested request can recreate the token and fire a request
     */
    public interface IOnTokenExpiredListener {
        /**
         *  Callback provides failured instance of the request to the caller to recreate or reissue another one
         *  @param failedRequest - the same request which was failed
         */
        public void onTokenExpiredError(JalterenRequest<?> failedRequest);
    }
    
    /**
     * Server status id for an expired token; an JalterenError carrying it is passed to the
     * token-expired listener.
     */
    private final int TOKEN_EXPIRED_STATUS_ID = 43;
    /**
     * Empty until RequestExecutor sets it just before queueing, so paths built earlier have no
     * server prefix.
     */
    private String serverPath = "";
    private IOnTokenExpiredListener tokenExpiredListener;

    public JalterenRequest(Response.Listener<T> success, Response.ErrorListener errorListener) {
        super(success, errorListener);

        // set default parameters which are applicable to all Jalteren requests
        setParameter("appversion", AuthHelper.getAppVersion());
        setParameter("locale", Locale.getDefault().toString());
    }

    /**
     * Parses error received from server
     * @param error - error object
     * @return jalteren error
     */
    protected VolleyError parseNetworkError(VolleyError error) {
        // Without a parser the error is not converted, and null is returned in its place.
        INetworkResponseParser<T> parser = getParser();
        if (parser == null) {
            JalterenDebug.LogW("Parser is missing");
            return null;
        }

        // A raw HTTP error with a body is parsed again so the payload can become a typed error. A
        // ParseError becomes a ServerError that keeps the response and cause. Any other
        // VolleyError from the parser replaces the original. A clean parse keeps the original.
        if (!(error instanceof JalterenError) && error.networkResponse != null) {
            try {
                parser.parse(error.networkResponse);
            } catch (ParseError e) {
                error = new ServerError(error.networkResponse);
                error.initCause(e);
            } catch (VolleyError e) {
                error = e;
            }
        }
        
        // Only RequestExecutor attaches this listener, so requests dispatched any other way never
        // trigger a token refresh.
        if (error instanceof JalterenError && ((JalterenError) error).getStatusId() == TOKEN_EXPIRED_STATUS_ID && null != tokenExpiredListener) {
            tokenExpiredListener.onTokenExpiredError(this);
        }

        // for any errors that contains payloads
        if (error.networkResponse != null)
            logRequest(error.networkResponse);

        return error;

    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Logged first so the status code is recorded even when parsing fails.
        logRequest(response);
        Response<T> resp = super.parseNetworkResponse(response);
        // An JalterenError from a successful HTTP reply also goes through parseNetworkError, so token
        // expiry is detected there too.
        if (resp.error != null && resp.error instanceof JalterenError) {
            resp = Response.error(parseNetworkError(resp.error));
        }

        return resp;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    /**
     * When false, the executor neither waits for a token nor attaches one.
     */
    public boolean isTokenNeeded() {
        return true;
    }

    /**
     * Override to false if url can be only relative
     * @return default true
     */
    public boolean isBaseURLNeeded() {
        // When false, the request is not held back while base URLs are still being fetched.
        return true;
    }

    abstract public ServerType getServerType();

    /**
     * Override to false if session_parameters and signature have to be excluded from request
     * @return default true
     */
    public boolean shouldAttachPhs() {
        return true;
    }

    public void setOnTokenExpiredListener(IOnTokenExpiredListener listener) {
        tokenExpiredListener = listener;
    }
    
    /**
     * Used in log lines to identify the request.
     */
    public abstract String getShortName();

    /**
     * Logs response status code, short name and service path of the request
     * @param response - received from server
     */
    protected final void logRequest(NetworkResponse response) {
        if (response == null) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append('[').append(response.statusCode).append(']');
        sb.append('-');
        sb.append(getShortName());
        // query parameters are left out since they carry the auth token
        sb.append(' ').append(getWebServicePath());

        JalterenDebug.LogD(sb.toString());
    }

    @Override
    public void cancel() {
        super.cancel();
    }

}
