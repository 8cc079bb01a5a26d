package com.jalteren.sdk.transport;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.model.BoundingBox;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.IEntity;
import com.jalteren.sdk.model.XmlEntityBase;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The base class for JALTEREN APIs requests.
 * 
 * This class specifies requirements for all types of JALTEREN requests. Familiar
 * with {@link RequestFactory} prior to create request.
 * 
 * @see RequestFactory
 * 
 * @param <T>
 *            {@link IEntity} object that will represent specific response.
 */
public class JalterenRequest<T extends IEntity> extends Request<T> implements
        IJalterenRequest {

    /**
     * JALTEREN status code of the token expiration response.
     */
    private static final int TOKEN_EXPIRED_STATUS_ID = 43;

    /**
     * With these values Volley waits 10 s, then retries once with a timeout of 10000 + 10000 × 2 =
     * 30000 ms.
     */
    private static final int RETRY_TIMEOUT_MS = 10000;
    private static final int RETRY_NUMBER_OF_RETRIES = 1;
    private static final int RETRY_BACKOFF_MULTIPLIER = 2;

    /**
     * Listener that fires in case if JALTEREN API returns token expiration error
     * code.
     * 
     */
    public static interface ITokenExpiredListener {
        /**
         * Called in case if JALTEREN API returns token expiration error code.
         * 
         * @param request
         *            current request object.
         */
        public void onTokenExpired(JalterenRequest<?> request);
    }

    /**
     * Builder for different types of JALTEREN requests.
     * 
     * @param <T>
     *            {@link IEntity} object that will represent specific response.
     */
    public static final class Builder<T extends IEntity> {
        
        private final RequestExecutor executor;
        private final boolean isXmlRequest;
        private final Class<T> resultClass;

        private int method;
        private String contentType;
        private Map<String, String> params;
        private Response.Listener<T> successListener;
        private Response.ErrorListener errorListener;
        private ServerType serverType;
        private String apiName;
        private ResponseParserFactory<T> parserFactory;
        private byte[] payload;
        private boolean baseUrlRequired = true;
        private boolean tokenRequired = true;
        
        private boolean attachPhs = true;
        private boolean attachPhsBreadcrumbs = false;
        private boolean shouldCompressResponse = true;
        
        /**
         * Constructs initial JALTEREN request.
         * 
         * @param executor
         *            Specific {@link RequestExecutor} for request delivery.
         * @param resultClass
         *            {@link IEntity} class that will be used to instantiate
         *            response entities.
         */
        public Builder(RequestExecutor executor, Class<T> resultClass) {
            this.executor = executor;
            this.resultClass = resultClass;
            this.params = new HashMap<String, String>();
            // XML mode is decided by the result class alone. It drives parser choice, URL shape,
            // token parameter name and GeoPoint formatting.
            this.isXmlRequest = XmlEntityBase.class
                    .isAssignableFrom(this.resultClass);
            // By default PHS is attached only to JSON requests; attachPhs can override this.
            this.attachPhs = !this.isXmlRequest;
        }

        /**
         * Constructs initial JALTEREN request.
         * 
         * @param resultClass
         *            {@link IEntity} class that will be used to instantiate
         *            response entities. This is used by default singleton
         *            {@link RequestExecutor} all requests to JALTEREN API will be
         *            registered here.
         */
        public Builder(Class<T> resultClass) {
            this(RequestExecutor.getInstance(), resultClass);
        }

        final boolean isXmlRequest() {
            return this.isXmlRequest;
        }

        final RequestExecutor getRequestExecutor() {
            return this.executor;
        }

        final Builder<T> setSuccessListener(Response.Listener<T> listener) {
            this.successListener = listener;
            return this;
        }

        final Response.Listener<T> getSuccessListener() {
            return this.successListener;
        }

        final Builder<T> setErrorListener(Response.ErrorListener listener) {
            this.errorListener = listener;
            return this;
        }

        final Response.ErrorListener getErrorListener() {
            return this.errorListener;
        }

        final Map<String, String> getParams() {
            return this.params;
        }

        final Builder<T> setServerType(ServerType serverType) {
            this.serverType = serverType;
            return this;
        }

        final ServerType getServerType() {
            return this.serverType;
        }

        final Builder<T> setApiName(String name) {
            this.apiName = name;
            return this;
        }

        final String getApiName() {
            return this.apiName;
        }

        final Builder<T> setHttpMethod(int value) {
            this.method = value;
            return this;
        }

        final int getMethod() {
            return this.method;
        }

        final Builder<T> setContentType(String value) {
            this.contentType = value;
            return this;
        }

        final String getContentType() {
            return this.contentType;
        }

        final Builder<T> setPayload(Object value) {
            // A null payload turns the request into a GET with no body or content type. This
            // overrides earlier setHttpMethod and setContentType calls.
            if (value == null) {
                this.setPayload(Method.GET, null, null);
                return this;
            }

            Gson gson = new Gson();
            String jsonString = gson.toJson(value);
            // Any object is serialized to JSON with Gson and sent as a UTF-8 POST.
            byte[] data = jsonString.getBytes(Charset.forName("utf-8"));
            return this.setPayload(Method.POST, "application/json", data); //$NON-NLS-1$
        }

        final Builder<T> setPayload(int httpMethod, String contentType,
                byte[] rawValue) {
            this.payload = rawValue;
            this.method = httpMethod;
            this.contentType = contentType;

            return this;
        }

        final byte[] getPayload() {
            return this.payload;
        }

        final Builder<T> baseUrlRequired(boolean value) {
            this.baseUrlRequired = value;
            return this;
        }

        final boolean isBaseUrlRequired() {
            return this.baseUrlRequired;
        }

        final Builder<T> tokenRequired(boolean value) {
            this.tokenRequired = value;
            return this;
        }

        final boolean isTokenRequired() {
            return this.tokenRequired;
        }

        final Builder<T> attachPhs(boolean value) {
            this.attachPhs = value;
            return this;
        }

        final boolean shouldAttachPhs() {
            return this.attachPhs;
        }

        final Builder<T> attachPhsBreadcrumbs(boolean value) {
            this.attachPhsBreadcrumbs = value;
            return this;
        }

        final boolean shouldAttachPhsBreadcrumbs() {
            return this.attachPhsBreadcrumbs;
        }
        
        final Builder<T> setResponseParserFactory(
                ResponseParserFactory<T> factory) {
            this.parserFactory = factory;
            return this;
        }

        final ResponseParserFactory<T> getResponseParserFactory() {
            return this.parserFactory;
        }

        final IResponseParser<T> getResponseParser() {
            return this.parserFactory.getParser(this.resultClass);
        }

        final Builder<T> setCompressResponse(boolean value) {
            this.shouldCompressResponse = value;
            return this;
        }

        final boolean shouldCompressResponse() {
            return this.shouldCompressResponse;
        }

        final Builder<T> setParameter(String name, GeoPoint value) {
            if (value == null) {
                return this;
            }
            // XML APIs take the point in toQueryParam form, while JSON APIs use toString.
            if (this.isXmlRequest) {
                this.params.put(name, value.toQueryParam());
            } else {
                this.params.put(name, value.toString());
            }
            return this;
        }

        final Builder<T> setParameter(String name, Number value) {
            if (value != null) {
                this.params.put(name, String.valueOf(value));
            }

            return this;
        }

        final Builder<T> setParameter(String name, Date value) {
            if (value != null) {
                this.params.put(name, value.toString());
            }
            return this;
        }

        final Builder<T> setParameter(String name, Boolean value) {

            // Unlike the other overloads, a null value is not skipped and is stored as the text
            // "null".
            this.params.put(name, String.valueOf(value));
            return this;
        }

        final Builder<T> setParameter(String name, String value) {
            // Null or empty strings are ignored, so any earlier value under the same name stays in
            // place.
            if (!TextUtils.isEmpty(value)) {
                this.params.put(name, value);
            }
            return this;
        }

        final Builder<T> setParameter(String name, BoundingBox value) {
            if (value != null) {
                this.params.put(name, value.toString());
            }
            return this;
        }

        /**
         * Creates {@link JalterenRequest} object base on provided parameters. All
         * required parameters previously has to be set to {@link Builder} .
         * 
         * @return instance of {@link JalterenRequest}.
         */
        public IJalterenRequest build() {
            if (this.parserFactory == null) {
                // if there is no any parser factory set - use default one
                if (this.isXmlRequest) {
                    this.parserFactory = new XmlResponseParserFactory<T>();
                } else {
                    this.parserFactory = new JsonResponseParserFactory<T>();
                }
            }

            // XML requests carry no API name in the path. After this, the URL is the server path
            // alone, and getShortName reads the name back from "action".
            if (this.isXmlRequest) {
                // XML requests pass the API name as the "action" param
                this.params.put("action", this.apiName); //$NON-NLS-1$
                this.apiName = null;
            }

            // Asks the server for a compressed response; getHeaders adds the matching gzip
            // Accept-Encoding header.
            if (this.shouldCompressResponse) {
                this.params.put("compress", Boolean.toString(true)); //$NON-NLS-1$
            }
            // The request shares this builder's parameter map, so later changes through the
            // builder also reach the built request.
            return new JalterenRequest<T>(this);
        }
    }

    /**
     * Response parser.
     */
    private final IResponseParser<T> parser;

    /**
     * Class logger.
     */
    private static final Logger logger = LoggerFactory
            .getLogger(JalterenRequest.class);

    /**
     * Set to <code>true</code> if request returns XML.
     */
    private final boolean isXmlRequest;
    /**
     * Specific {@link RequestExecutor} for request delivery.
     */
    private final RequestExecutor executor;

    /**
     * JALTEREN access token.
     */
    private String token;

    /**
     * Current server part of the URL.
     */
    private String serverPath;

    /**
     * HttpMethod from {@link Request.Method}.
     */
    private final int method;
    /**
     * Request payload.
     */
    private final byte[] payload;

    /**
     * Content type of the request body.
     */
    private final String contentType;

    /**
     * Collection of query parameters that will be used for constructing final
     * URL.
     */
    private final Map<String, String> params;

    /**
     * Listener in case of successful response.
     */
    private final Response.Listener<T> successListener;

    /**
     * Listener in case of failure response.
     */
    private final Response.ErrorListener errorListener;

    /**
     * Selects proper server to send.
     */
    private final ServerType serverType;

    /**
     * Used for "shortName" of request. Need URL constructing and debugging.
     */
    private final String apiName;

    /**
     * Indicate that base URL needed for this request.
     */
    private final boolean baseUrlRequired;

    /**
     * Indicates that token (from where ever it come from) needed for this
     * request.
     */
    private final boolean tokenRequired;

    /**
     * Last constructed request URL.
     */
    private String requestUrl;
    /**
     * Indicates listener for token expiration response.
     */
    private ITokenExpiredListener tokenExpiredListener;

    /**
     * Indicates that PHS data must be attached to this request.
     */
    private final boolean attachPhs;
    /**
     * Indicates that PHS-Breadcrumbs data must be attached to this request.
     */
    private final boolean attachPhsBreadcrumbs;
    
    /**
     * Indicates whether response compressed using gzip or plain text.
     */
    private final boolean compressResponse;

    /**
     * Base constructor that need been called by all of
     * {@link JalterenRequest.Builder#build()} methods.
     * 
     * @param builder
     *            Request builder that contains all required info for request
     *            creation.
     */
    public JalterenRequest(Builder<T> builder) {

        // The method and URL given to Volley here are not used; getMethod and getUrl below return
        // the real values.
        super(-1, null, null);
        this.isXmlRequest = builder.isXmlRequest();
        this.executor = builder.getRequestExecutor();

        this.method = builder.getMethod();
        this.payload = builder.getPayload();
        this.contentType = builder.getContentType();
        this.params = builder.getParams();
        this.successListener = builder.getSuccessListener();
        this.errorListener = builder.getErrorListener();
        this.serverType = builder.getServerType();
        this.apiName = builder.getApiName();
        this.parser = builder.getResponseParser();
        this.baseUrlRequired = builder.isBaseUrlRequired();
        this.tokenRequired = builder.isTokenRequired();
        
        this.attachPhs = builder.shouldAttachPhs();
        this.attachPhsBreadcrumbs = builder.shouldAttachPhsBreadcrumbs();
        this.compressResponse = builder.shouldCompressResponse();

        this.setRetryPolicy(new DefaultRetryPolicy(RETRY_TIMEOUT_MS,
                RETRY_NUMBER_OF_RETRIES, RETRY_BACKOFF_MULTIPLIER));
    }

    /**
     * Used to be notified about access token expiration.
     * 
     * @param tokenExpiredListener
     */
    final void setOnTokenExpiredListener(
            ITokenExpiredListener tokenExpiredListener) {
        this.tokenExpiredListener = tokenExpiredListener;
    }

    public final int getMethod() {
        return this.method;
    }

    public final byte[] getBody() {
        return this.payload;
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // Volley's default header map is the immutable empty map, so a mutable map is needed
        // before adding headers.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }

        if (this.compressResponse) {
            headers.put("Accept-Encoding", "gzip"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return headers;
    }

    @Override
    public final String getBodyContentType() {
        // Without an explicit content type, Volley's default body content type is used.
        return TextUtils.isEmpty(this.contentType) ? super
                .getBodyContentType() : this.contentType;
    }

    @Override
    public final String getUrl() {
        // Example: server path "/api" and API name "Route" give the path "/api/Route". XML
        // requests use the server path unchanged.
        String path = this.isXmlRequest ? this.serverPath
                : this.serverPath + "/" + this.apiName; //$NON-NLS-1$
        // The token is written into the shared parameter map on every call, under "token" for XML
        // and "authtoken" for JSON.
        if (this.tokenRequired) {
            String tokenParamName = this.isXmlRequest ? "token" //$NON-NLS-1$
                    : "authtoken"; //$NON-NLS-1$
            this.params.put(tokenParamName, this.token);
        }

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.encodedPath(path);
        Set<String> keys = this.params.keySet();
        for (String key : keys) {
            String value = this.params.get(key);
            // Empty values, including a missing token or PHS payload, are left out of the query.
            // Parameter order follows HashMap iteration and is not fixed.
            if (!TextUtils.isEmpty(value)) {
                uriBuilder.appendQueryParameter(key, value);
            }
        }
        this.requestUrl = uriBuilder.build().toString();

        return this.requestUrl;
    }

    @Override
    public void deliverError(VolleyError error) {
        // Volley's own error handling runs before this request's error listener is notified.
        super.deliverError(error);
        logger.trace("{}: Error received: {}", this.getShortName(), error); //$NON-NLS-1$

        if (this.errorListener != null) {
            this.errorListener.onErrorResponse(error);
        }
    }

    @Override
    protected void deliverResponse(T response) {
        logger.trace("{}: Response received: {}", this.getShortName(), response); //$NON-NLS-1$

        if (this.successListener != null) {
            this.successListener.onResponse(response);
        }
    }

    /**
     * Parses network error payload data.
     * 
     * @param volleyError
     *            initial error object.
     * @return custom-processed error object.
     */
    protected final VolleyError parseNetworkError(VolleyError volleyError) {
        // There is no need to parse exceptions (most probable that is network)
        if (!(volleyError instanceof JalterenError)
                && volleyError.networkResponse != null) {
            // The body of a failed HTTP response goes through the normal parser. If that throws a
            // VolleyError, it replaces the original error; if parsing succeeds, the original error
            // is returned. An JalterenError is never parsed again.
            try {
                this.parser.parse(volleyError.networkResponse);
            } catch (ParseError e) {
                // Reset to Server Error because payload could not been parsed
                volleyError = new ServerError(volleyError.networkResponse);
                // The ParseError is kept as the cause of the replacement ServerError.
                volleyError.initCause(e);
            } catch (VolleyError e) {
                volleyError = e;
            }
        }

        // Status 43 notifies the token-expiry listener with this request. The error is still
        // returned and delivered afterwards.
        if (volleyError instanceof JalterenError
                && ((JalterenError) volleyError).getStatusId() == TOKEN_EXPIRED_STATUS_ID
                && this.tokenExpiredListener != null) {
            this.tokenExpiredListener.onTokenExpired(this);
        }

        if (volleyError.networkResponse != null) {
            logger.debug("[{}]-{} {}", //$NON-NLS-1$
                    volleyError.networkResponse.statusCode,
                    this.getShortName(), this.serverPath);
        }

        return volleyError;
    }

    /**
     * Constructs response object based on raw data from network layer.
     * 
     * @param networkResponse
     *            raw data.
     */
    @Override
    protected final Response<T> parseNetworkResponse(
            NetworkResponse networkResponse) {

        logger.debug(
                "[{}]-{} {}", networkResponse.statusCode, this.getShortName(), this.serverPath); //$NON-NLS-1$

        try {
            T result = this.parser.parse(networkResponse);
            return Response.success(result,
                    HttpHeaderParser.parseCacheHeaders(networkResponse));

        } catch (VolleyError e) {
            // Parser failures on a normal response also pass through parseNetworkError, so they
            // can trigger the token-expiry notification as well.
            return Response.error(this.parseNetworkError(e));
        }
    }

    @Override
    public final int getTrafficStatsTag() {
        // Requests to the same server path share one traffic-stats tag; the tag is 0 while no
        // server path is set.
        return TextUtils.isEmpty(this.serverPath) ? 0 : this.serverPath
                .hashCode();
    }

    @Override
    public final ICancellable execute() {
        this.executor.execute(this);
        // The request itself is returned as the handle for cancelling it.
        return this;
    }

    final ServerType getServerType() {
        return this.serverType;
    }

    final String getShortName() {
        // build clears apiName for XML requests, so their name comes from the "action" parameter.
        return TextUtils.isEmpty(this.apiName) ? this.params.get("action") //$NON-NLS-1$
                : this.apiName;
    }

    final boolean isBaseUrlNeeded() {
        return this.baseUrlRequired;
    }

    final boolean isTokenNeeded() {
        return this.tokenRequired;
    }

    final boolean shouldAttachPhs() {
        return this.attachPhs;
    }

    final boolean shouldAttachPhsBreadcrumbs() {
        return this.attachPhsBreadcrumbs;
    }

    final void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    final void setToken(String token) {
        this.token = token;
    }
    
    final String getToken() {
        return this.token;
    }

    final void attachPhs(String payload) {
        // Sent as the "phsx" query parameter; an empty payload is dropped when the URL is built.
        this.params.put("phsx", payload); //$NON-NLS-1$
    }
}
