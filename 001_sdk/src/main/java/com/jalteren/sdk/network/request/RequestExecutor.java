/*
 * Singleton that gates SDK requests before they reach the Volley queue. Plain requests are added
 * at once, while Jalteren requests wait in queuedRequests until base URLs are known and, if
 * needed, an auth token exists. init builds the queue and authenticator, then either uses cached
 * base URLs or starts a URL fetch; the authenticator and fetcher report back through the listener
 * methods, which replay or fail the waiting requests. Each ready request gets its server path,
 * token and session payload before being queued, and a token-expired reply returns through
 * onTokenExpiredError. init must run before execute, and shutdown undoes it.
 */
package com.jalteren.sdk.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.jalteren.sdk.JalterenDebug;
import com.jalteren.sdk.auth.JalterenAuthenticator;
import com.jalteren.sdk.auth.JalterenURLFetcher;
import com.jalteren.sdk.exception.JalterenException;
import com.jalteren.sdk.model.BaseURL;
import com.jalteren.sdk.phs.PhsController;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This class is wrapper for request queue which provides functionality to support
 * authentication and base URL's management
 */
public class RequestExecutor implements JalterenAuthenticator.IOnAuthCompletedListener,
        JalterenRequest.IOnTokenExpiredListener, JalterenURLFetcher.IURLFetchListener {

    /**
     * Created lazily inside getInstance under the class lock.
     */
    private static RequestExecutor instance;

    private RequestExecutor() {
    }

    public static synchronized RequestExecutor getInstance() {
        if (instance == null) {
            instance = new RequestExecutor();
        }

        return instance;
    }

    private RequestQueue requestQueue = null;
    private HttpStack httpStack = null;
    private JalterenAuthenticator authenticator;
    /**
     * Requests held back until base URLs or a token arrive; it is also read and changed by the
     * callbacks, which do not take the executor lock.
     */
    private ConcurrentLinkedQueue<JalterenRequest<?>> queuedRequests = new ConcurrentLinkedQueue<JalterenRequest<?>>();
    /**
     * Non-null only while a base URL fetch is running; getBaseURLs checks it so that a second
     * fetch is not started.
     */
    private JalterenURLFetcher urlFetcher;
    /**
     * Set by init and cleared by shutdown; while false, execute fails every request.
     */
    private boolean isInitialised = false;

    /**
     * Inits request executor
     *
     * @param applicationContext - application context
     * @param stack              - implementation of HTTP stack
     */
    public synchronized void init(Context applicationContext, HttpStack stack) {

        httpStack = stack;

        // Application context is used to avoid leaking an activity
        requestQueue = Volley.newRequestQueue(applicationContext.getApplicationContext(), httpStack);
        // This executor is the listener, so authentication results come back through
        // onAuthCompleted and onAuthError.
        authenticator = new JalterenAuthenticator(applicationContext, this);
        isInitialised = true;
        // Null when any cached value is empty, which sends init down the fetch branch.
        authenticator.setBaseUrls(parseCachedBaseUrls());
        if (authenticator.getBaseUrls() != null) {
            // The returned token is ignored here; only with cached base URLs is authentication
            // started directly.
            authenticator.getAuthToken();
        } else {
            getBaseURLs();
        }
    }

    /**
     * Rebuilds a BaseURL holding only the region and the registration and authentication endpoints
     * from preferences. For example, a saved region with a blank authentication server returns
     * null, so URLs are fetched again.
     */
    private BaseURL parseCachedBaseUrls() {
        String cachedRegion = UserPreferences.getRegion();
        String cachedRegistrationUrl = UserPreferences.getRegistrationServer();
        String cachedAuthenticationUrl = UserPreferences.getAuthenticationServer(); 
        if (TextUtils.isEmpty(cachedRegion)
                || TextUtils.isEmpty(cachedRegistrationUrl)
                || TextUtils.isEmpty(cachedAuthenticationUrl)) {
            return null;
        }
        BaseURL.BaseURLEntity urlEntity = new BaseURL.BaseURLEntity();
        urlEntity.serverRegion = cachedRegion;
        ArrayList<BaseURL.ServerEndPoint> endPoints = new ArrayList<BaseURL.ServerEndPoint>();
        BaseURL.ServerEndPoint endPoint = new BaseURL.ServerEndPoint();
        endPoint.endPointType = "Registration";
        endPoint.endPointURL = cachedRegistrationUrl;
        endPoints.add(endPoint);
        endPoint = new BaseURL.ServerEndPoint();
        endPoint.endPointType = "Auth";
        endPoint.endPointURL = cachedAuthenticationUrl;
        endPoints.add(endPoint);
        urlEntity.serverEndPoints = endPoints;
        BaseURL cachedBaseUrls = new BaseURL();
        cachedBaseUrls.setUrlInfo(urlEntity);
        return cachedBaseUrls;
    }

    /**
     * Resets executor to default state, command cancels all pending tasks
     */
    public synchronized void shutdown() {
        httpStack = null;
        // Waiting requests are dropped without their error listeners being called.
        queuedRequests.clear();

        if (requestQueue != null) {
            // The filter accepts every request, so cancelAll cancels everything already handed to
            // Volley.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue.stop();
            requestQueue = null;
        }

        isInitialised = false;

        if (null != urlFetcher) {
            urlFetcher.cancel();
            urlFetcher = null;
        }
    }

    /**
     * Without init, the error is delivered to the request itself and nothing is queued.
     */
    public synchronized void execute(NetworkRequest<?> request) {

        if (!isInitialised) {
            final VolleyError error = JalterenException.getVolleyError(JalterenException.SDK_NOT_INITIALIZED);
            request.deliverError(error);
            return;
        }

        // Requests that do not extend JalterenRequest skip base URL, token and server path
        // handling and are sent as built.
        if (!(request instanceof JalterenRequest)) {
            // if it is not jalteren request - execute right away
            requestQueue.add(request);
        } else {
            processJalterenRequest((JalterenRequest<?>) request);
        }
    }

    private synchronized void processJalterenRequest(JalterenRequest<?> request) {
        // Also covers requests replayed from the queue after being cancelled while waiting.
        if (request == null || request.isCanceled()) {
            // Ignore cancelled requests
            return;
        }

        JalterenDebug.LogD("process Jalteren request: " + request.getShortName());

        // stop request processing if authentication token not acquired yet
        String token = "";

        // Requests that work with relative URLs skip this wait; the others are replayed from
        // onURLFetchSuccess or failed from onURLFetchFailed.
        if (!haveBaseUrls() && request.isBaseURLNeeded()) {
            JalterenDebug.LogD("Base URL is not ready - queing: " + request.getShortName());
            getBaseURLs();
            queuedRequests.add(request);
            return;
        }

        if (request.isTokenNeeded()) {
            // Without a token the request waits; onAuthCompleted replays it and onAuthError fails
            // it.
            token = authenticator.getAuthToken();
            if (token == null) {
                JalterenDebug.LogD("Token is not ready - queing: " + request.getShortName());
                queuedRequests.add(request);
                return;
            }
        }

        // An empty path fails the request at once with API_NOT_AVAILABLE through its errorCallback
        // instead of queuing it.
        String serverPath = authenticator.getServerPath(request.getServerType());
        if (TextUtils.isEmpty(serverPath)) {
            // server path is not retrieved yet..
            // looks like we start too early
            request.errorCallback.onErrorResponse(JalterenException.getVolleyError(JalterenException.API_NOT_AVAILABLE));
            return;
        }
        // Must come before getUrl below, because getWebServicePath builds on the server path.
        request.setServerPath(serverPath);

        // For JSON requests, setParameter renames this key to "authtoken".
        if (request.isTokenNeeded()) {
            // Add auth token to the request
            request.setParameter("token", token);
        }

        if (request.shouldAttachPhs()) {
            // The payload is computed from the URL as built so far, token included, so path and
            // token must already be set; phsx itself is not part of that URL.
            String sessionParams = PhsController.getInstance().getPayload(request.getUrl());
            request.setParameter("phsx", sessionParams);
        }

        // query parameters are left out since they carry the auth token
        JalterenDebug.LogD("request is prepared: " + request.getWebServicePath());

        // set listener to track token expired errors, which require a new authentication
        request.setOnTokenExpiredListener(this);

        // Reached only after every check; a token-expired reply parsed later calls
        // onTokenExpiredError on this executor.
        requestQueue.add(request);
    }

    /**
     * @see com.jalteren.sdk.auth.JalterenAuthenticator.IOnAuthCompletedListener#onAuthCompleted(String, java.util.Date)
     * @param authToken
     * @param expirationDate
     */
    @Override
    public void onAuthCompleted(String authToken, Date expirationDate) {
        // Replays every waiting request; any that still lack base URLs or a token go back into the
        // queue.
        processQueuedRequests();
    }

    /**
     * @see com.jalteren.sdk.auth.JalterenAuthenticator.IOnAuthCompletedListener#onAuthError(com.android.volley.VolleyError)
     * @param error
     */
    @Override
    public void onAuthError(VolleyError error) {
        // Fails every waiting request, including those waiting only for base URLs.
        failAllPendingRequestsWithError(error);
    }

    public boolean haveBaseUrls() {
        return authenticator.getBaseUrls() != null;
    }

    /**
     * Clears the in-memory base URLs and blanks every stored server and the region; the blank
     * values make parseCachedBaseUrls return null at the next init.
     */
    public void clearStoredBaseUrls() {
        authenticator.setBaseUrls(null);
        UserPreferences.setRegistrationServer("");
        UserPreferences.setAuthenticationServer("");

        UserPreferences.setRegion("");

        UserPreferences.setMobileServer("");
        UserPreferences.setTTSServer("");
        UserPreferences.setRoutingServer("");
        UserPreferences.setParkingServer("");
        UserPreferences.setFuelServer("");
        UserPreferences.setIncidentsServer("");
        UserPreferences.setDustServer("");
        UserPreferences.setSettingsServer("");
        UserPreferences.setAnalyticsServer("");
        UserPreferences.setCompositeTilesServer("");
        UserPreferences.setCamerasServer("");
        UserPreferences.setTravelDataServer("");
        UserPreferences.setTrafficStateServer("");
    }

    /**
     * At most one fetch runs at a time: while urlFetcher is set, calls do nothing, and both fetch
     * callbacks clear it.
     */
    public void getBaseURLs() {
        if (null == urlFetcher) {
            urlFetcher = new JalterenURLFetcher(this);
            urlFetcher.getBaseURL();
        }
    }

    /**
     * @return instance of authenticator
     */
    public JalterenAuthenticator getAuthenticator() {
        return authenticator;
    }

    public boolean isRunning() {
        return isInitialised;
    }

    @Override
    public void onTokenExpiredError(JalterenRequest<?> failedRequest) {
        // Invalidates and refreshes only when the request's "token" parameter equals the token the
        // authenticator currently returns; otherwise nothing happens.
        if (TextUtils.equals(failedRequest.getParameter("token"), authenticator.getAuthToken())) {
            JalterenDebug.LogE("TokenExpired error returned from CS. Invalidating existing token");
            authenticator
                    .setAuthToken(null); // invalidate the expired token
            // The failed request itself is not queued again here.
            authenticator.refreshToken();
        }
    }

    /**
     * @see com.jalteren.sdk.auth.JalterenURLFetcher.IURLFetchListener#onURLFetchSuccess(BaseURL)
     */
    @Override
    public void onURLFetchSuccess(BaseURL baseURLs) {
        // Only the registration and authentication URLs and the region are persisted, which is
        // what parseCachedBaseUrls reads back.
        if (null != baseURLs) {
            JalterenDebug.LogD("URL fetch success");
            UserPreferences.setRegistrationServer(baseURLs.getRegistrationURL());
            UserPreferences.setAuthenticationServer(baseURLs.getAuthenticationURL());

            UserPreferences.setRegion(baseURLs.getRegion());

            authenticator.setBaseUrls(baseURLs);
        }
        // Cleared before the replay, so a request still lacking base URLs (after a null result)
        // starts a new fetch instead of waiting on this finished one.
        urlFetcher = null;
        processQueuedRequests();
    }

    @Override
    public void onURLFetchFailed(VolleyError error) {
        JalterenDebug.LogD("URL fetch failed: " + error.getMessage());
        // The queue is failed before the fetcher is cleared; the next request that needs base URLs
        // then starts a fresh fetch.
        failAllPendingRequestsWithError(error);
        urlFetcher = null;
    }

    private void processQueuedRequests() {
        JalterenDebug.LogD("Process queued requests: " + queuedRequests.size());
        // Snapshot first: processJalterenRequest may put a request straight back into queuedRequests,
        // and iterating the live queue would then visit it again.
        Object[] requests = queuedRequests.toArray();
        for (Object obj : requests) {
            // Removed before processing, so a request that processJalterenRequest puts back is not
            // removed afterwards.
            queuedRequests.remove(obj);
            processJalterenRequest((JalterenRequest<?>) obj);
        }
    }

    /**
     * Works on a snapshot: requests with no error listener are dropped silently, and requests
     * added during the loop are not failed.
     */
    public void failAllPendingRequestsWithError(VolleyError error) {
        JalterenDebug.LogD("Fail all pending requests: " + error.getMessage());
        Object[] requests = queuedRequests.toArray();
        for (Object obj : requests) {
            queuedRequests.remove(obj);
            if (((JalterenRequest<?>) obj).getErrorListener() != null) {
                ((JalterenRequest<?>) obj).getErrorListener().onErrorResponse(error);
            }
        }
    }

}
