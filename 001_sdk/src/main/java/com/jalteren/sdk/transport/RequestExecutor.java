package com.jalteren.sdk.transport;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.jalteren.sdk.JalterenConfigException;
import com.jalteren.sdk.JalterenException;
import com.jalteren.sdk.auth.JalterenAuthenticator;
import com.jalteren.sdk.model.BaseUrl;
import com.jalteren.sdk.phs.PhsController;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An {@link RequestExecutor} class is a simple wrapper around Request Queue.<br/>
 * It provides more granular control over executing requests:
 * <li> Some of the requests require a base URL, which is provided by the authenticator.</li>
 * <li> Some of the requests require authentication token. The main difference between
 * regular Request queue and RequestExecutor is that this class queues operations
 * until they are ready for processing. For example, it will queue all incoming requests
 * if base URL was not yet received and initiate corresponding calls. In
 * the same way, all of the requests that need token will be queued if token was either
 * not yet retrieved or expired. Once corresponding items are ready for those requests -
 * they will be processed right away.</li>
 */
public class RequestExecutor implements JalterenAuthenticator.IOnAuthCompletedListener, JalterenRequest.ITokenExpiredListener {

    private static final Logger logger =
            LoggerFactory.getLogger(RequestExecutor.class);

    private static volatile RequestExecutor instance = null;

    /**
     * Double-checked locking: the volatile field makes sure a thread that sees a non-null instance
     * also sees it fully built. The lock is taken only while it is still null.
     */
    public static final RequestExecutor getInstance() {

        if (instance == null) {
            synchronized (RequestExecutor.class) {
                if (instance == null) {
                    instance = new RequestExecutor();
                }

            }
        }

        return instance;
    }

    private final ConcurrentLinkedQueue<JalterenRequest<?>> queuedRequests =
            new ConcurrentLinkedQueue<JalterenRequest<?>>();

    private RequestQueue requestQueue;

    private HttpStack httpStack;

    private JalterenAuthenticator authenticator;

    private boolean isInitialized;

    RequestExecutor() {
    }

    public JalterenAuthenticator getAuthenticator() {
        return authenticator;
    }

    /**
     * The authenticator must be non-null, or JalterenException 1002 is thrown. The listener is
     * registered before isInitialized is set, so auth callbacks reach this executor from the
     * start.
     */
    public synchronized void init(Context context, HttpStack httpStack,
            JalterenAuthenticator authenticator) {
        this.httpStack = httpStack;
        this.authenticator = authenticator;
        logger.debug("Init new Volley queue with stack: " + this.httpStack);
        this.requestQueue = Volley.newRequestQueue(context, this.httpStack);

        if (null == authenticator) {
            throw new JalterenException(JalterenException.PARAMETER_NULL);
        }

        this.authenticator = authenticator;
        this.authenticator.addOnAuthCompleteListener(this);

        isInitialized = true;

        // Gets null unless region, registration and auth server were all saved earlier.
        this.authenticator.setBaseUrls(parseCachedBaseUrls());

        logger.debug("Initialization complete.");
    }

    /**
     * Rebuilds a BaseUrl from saved preferences, with two endpoints typed "Registration" and
     * "Auth". If any of the three values is empty, it returns null.
     */
    private BaseUrl parseCachedBaseUrls() {
        logger.debug("Loading saved base url from settings.");

        final String savedServerRegion = UserPreferences.getRegion();
        final String registrationServer = UserPreferences.getRegistrationServer();
        final String authenticationServer = UserPreferences.getAuthenticationServer();

        if (TextUtils.isEmpty(savedServerRegion) || TextUtils.isEmpty(registrationServer)
                || TextUtils.isEmpty(authenticationServer)) {
            return null;
        }

        final BaseUrl.BaseUrlEntity entity = new BaseUrl.BaseUrlEntity();
        entity.serverRegion = savedServerRegion;
        final ArrayList<BaseUrl.ServerEndPoint> endPoints = new ArrayList<BaseUrl.ServerEndPoint>();
        BaseUrl.ServerEndPoint point = new BaseUrl.ServerEndPoint();
        point.endPointType = "Registration";
        point.endPointUrl = registrationServer;
        endPoints.add(point);
        point = new BaseUrl.ServerEndPoint();
        point.endPointType = "Auth";
        point.endPointUrl = authenticationServer;
        endPoints.add(point);
        entity.serverEndPoints = endPoints;
        final BaseUrl url = new BaseUrl();
        url.setUrlInfo(entity);

        return url;
    }

    /**
     * Queued requests are dropped without an error being delivered. After this, execute() fails
     * every request with config error 12000 until init() is called again.
     */
    public synchronized void shutdown() {
        logger.debug("Shutting down.");
        isInitialized = false;
        httpStack = null;

        queuedRequests.clear();

        if (authenticator != null) {
            authenticator.removeOnAuthCompleteListener(this);
            authenticator.shutdown();
            authenticator = null;
        }

        if (requestQueue != null) {
            logger.debug("Cancelling all requests in the queue");
            // This filter matches every request, so cancelAll drops everything in the Volley
            // queue.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {

                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue.stop();
            requestQueue = null;
        }

    }

    public synchronized void execute(Request<?> request) {
        if (!isInitialized) {
            logger.error("Executor is not initialized.");
            VolleyError error = JalterenConfigException.getVolleyError(JalterenConfigException.SDK_NOT_INITIALIZED);
            request.deliverError(error);
            return;
        }

        if (request == null || request.isCanceled()) {
            logger.warn("Can't process request. Request is null or was cancelled.");
            return;
        }

        // Plain Volley requests skip base URL, token and PHS handling and go straight to the
        // queue.
        if (!(request instanceof JalterenRequest)) {
            logger.debug("Request is not JalterenRequest type. Enqueuing request.");
            requestQueue.add(request);
            return;
        }

        JalterenRequest<?> jalterenRequest = (JalterenRequest<?>) request;
        processJalterenRequest(jalterenRequest);
    }

    /**
     * Synchronized because it is also re-entered from processQueuedRequests when auth completes.
     * The steps must run in order: config check, base URL, token, server path, then decoration.
     */
    private synchronized void processJalterenRequest(JalterenRequest<?> jalterenRequest) {
        logger.debug("Processing request.");

        String token = "";

        logger.debug("Processing request: {}.", jalterenRequest.getShortName());

        if (!isInitialized || (authenticator == null && (jalterenRequest.isBaseUrlNeeded() || jalterenRequest.isTokenNeeded()))) {
            logger.error("Executor is not initialized.");
            VolleyError error = JalterenConfigException.getVolleyError(JalterenConfigException.SDK_NOT_INITIALIZED);
            jalterenRequest.deliverError(error);
            return;
        }

        // The token returned here is discarded. The request waits in queuedRequests until
        // onAuthCompleted replays it or onAuthError fails it.
        if (!haveBaseUrls() && jalterenRequest.isBaseUrlNeeded()) {
            logger.debug("Base URL is not ready - queing: {}", jalterenRequest.getShortName());
            authenticator.getAuthToken();
            queuedRequests.add(jalterenRequest);
            return;
        }

        if (jalterenRequest.isTokenNeeded()) {
            token = authenticator.getAuthToken();
            // A null token means it is not ready yet, so the request is parked rather than failed.
            if (null == token) {
                logger.debug("Token is not ready - queing: {}", jalterenRequest.getShortName());
                queuedRequests.add(jalterenRequest);
                return;
            }
        }

        String serverPath = authenticator.getServerPath(jalterenRequest.getServerType());

        // A missing server path fails at once with 1004 instead of queueing.
        if (TextUtils.isEmpty(serverPath)) {
            jalterenRequest.deliverError(JalterenException.getVolleyError(JalterenException.API_NOT_AVAILABLE));
            return;
        }

        jalterenRequest.setServerPath(serverPath);
        if (jalterenRequest.isTokenNeeded()) {
            jalterenRequest.setToken(token);
        }
        // PHS payload and breadcrumbs are mutually exclusive, and the full payload wins. It is
        // read from getUrl() after setServerPath, so the URL includes the server path.
        if (jalterenRequest.shouldAttachPhs()) {
            String phsPayload = PhsController.getInstance().getPayload(jalterenRequest.getUrl());
            logger.debug("Attaching PHS payload: {}", phsPayload);
            jalterenRequest.attachPhs(phsPayload);
        }
        else if (jalterenRequest.shouldAttachPhsBreadcrumbs()) {
            String breadcrumbsPayload = PhsController.getInstance().getBreadcrumbsPayload(true);
            logger.debug("Attaching PHS breadcrumbs: {}.", breadcrumbsPayload);
            jalterenRequest.attachPhs(breadcrumbsPayload);
        }
        logger.debug("Request is prepared: {}", jalterenRequest.getUrl());
        // Lets a response reporting an expired token call back into onTokenExpired.
        jalterenRequest.setOnTokenExpiredListener(this);
        requestQueue.add(jalterenRequest);
    }

    @Override
    public void onAuthCompleted(String token, Date expirationDate) {
        processQueuedRequests();
    }

    @Override
    public void onAuthError(VolleyError error) {
        failAllPendingRequestsWithError(error);
    }

    public boolean haveBaseUrls() {
        return authenticator != null && authenticator.getBaseUrls() != null;
    }

    @Override
    public void onTokenExpired(JalterenRequest<?> request) {
        // The token is cleared only if the request used the current token. A late failure that
        // still carries an older token then cannot wipe a newer one.
        if (TextUtils.equals(request.getToken(), authenticator.getAuthToken())) {
            logger.error("TokenExpired error returned from CS. Invalidating existing token.");
            authenticator.setAuthToken(null);
            authenticator.refreshToken();
        }
    }

    /**
     * Each request is removed before it is reprocessed, so it is held at most once.
     * processJalterenRequest may queue it again if it is still not ready. The loop walks a copy of
     * the queue, so a request queued again waits for the next auth completion instead of being
     * visited again; one no longer queued (failed or dropped meanwhile) is skipped.
     */
    private void processQueuedRequests() {
        logger.debug("Processing all queued requests [size:{}].", queuedRequests.size());

        final Iterator<JalterenRequest<?>> iterator = new ArrayList<JalterenRequest<?>>(queuedRequests).iterator();
        JalterenRequest<?> currentRequest = null;

        while (iterator.hasNext()) {
            currentRequest = iterator.next();
            if (queuedRequests.remove(currentRequest)) {
                processJalterenRequest(currentRequest);
            }
        }
    }

    /**
     * Fail all pending requests with the provided error on the main thread.
     * @param error error delivered to each pending request
     */
    public void failAllPendingRequestsWithError(final VolleyError error) {
        // The iterator is created here but walked later on the main thread. Errors are always
        // delivered on the main looper.
        final Iterator<JalterenRequest<?>> iterator = queuedRequests.iterator();
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                logger.error("Fail all pending requests with message: '{}'.", error.getMessage());
                JalterenRequest<?> currentRequest = null;
                while (iterator.hasNext()) {
                    currentRequest = iterator.next();
                    iterator.remove();
                    currentRequest.deliverError(error);
                }
            }
        });
    }

}
