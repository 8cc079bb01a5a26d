/*
 * Obtains and keeps a device authentication token through a chain of stages. refreshToken
 * schedules getBaseUrl on a background thread. getBaseUrl fetches the registration and
 * authentication URLs unless they are already held, register obtains a device ID only when none is
 * stored, and auth requests the token and its per-service endpoints. Each stage starts the next
 * from its success callback, and each failure clears isInProgress and reports onAuthError to every
 * listener. The token, its expiry, the device ID and the URLs are written to UserPreferences, and
 * getServerPath later resolves server URLs from the held BaseUrl and token.
 */
package com.jalteren.sdk.auth;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.model.BaseUrl;
import com.jalteren.sdk.model.DeviceAuth;
import com.jalteren.sdk.model.DeviceRegister;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.transport.ServerType;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JalterenAuthenticator {
    private static final Logger logger = LoggerFactory
            .getLogger(JalterenAuthenticator.class);

    private final IGeolocationController geolocationController;
    private BaseUrl baseUrl;
    /**
     * Null when nothing was stored, when the stored token could not be parsed, or after the last
     * authentication response was rejected.
     */
    private DeviceAuth authToken;
    /**
     * Copy-on-write, so the response callbacks can iterate while other threads add or remove
     * listeners; each loop works on a snapshot.
     */
    private CopyOnWriteArrayList<IOnAuthCompletedListener> onAuthCompletedListeners;
    private JalterenUrlFetcher urlFetcher;
    /**
     * Holds the latest register or auth request so shutdown can cancel it.
     */
    private ICancellable currentNetworkRequest = null;
    private final RequestFactory requestFactory;

    /**
     * Volatile because the network callbacks reset it outside refreshLock; it stays true from
     * refreshToken until a stage fails, authentication answers, or shutdown runs.
     */
    private volatile boolean isInProgress;

    /**
     * Makes the check and the set of isInProgress in refreshToken() one step.
     */
    private final Object refreshLock = new Object();

    /**
     * A single thread, so queued getBaseUrl tasks run one after another rather than concurrently.
     */
    private ExecutorService refreshExecutor = Executors.newSingleThreadExecutor();

    public JalterenAuthenticator(Context context, IGeolocationController geolocationController) {
        this(context, geolocationController, new RequestFactory());
    }

    /**
     * Takes the RequestFactory that builds the register and auth requests; the public constructor
     * passes a new one.
     */
    JalterenAuthenticator(Context context, IGeolocationController geolocationController, RequestFactory factory) {
        try {
            // Restores a token saved by an earlier run; if parsing throws, authToken stays null
            // and the first getAuthToken call starts a refresh.
            authToken = DeviceAuth.tryParseStoredAuthToken();
        } catch (Exception e) {
            logger.debug("Stored auth token parsing threw an error, so assume there is nothing stored");
        }

        this.onAuthCompletedListeners = new CopyOnWriteArrayList<IOnAuthCompletedListener>();
        this.geolocationController = geolocationController;
        this.requestFactory = factory;
    }

    /**
     * Adds an on authentication completed listener.
     *
     * @param listener the listener to add
     */
    public void addOnAuthCompleteListener(IOnAuthCompletedListener listener) {
        // A listener added while a valid token is held gets onAuthCompleted at once with that
        // token, then stays registered for later refreshes; with no valid token it only hears the
        // next outcome.
        if (listener != null && this.authToken != null
                && !this.authToken.isExpired()) {
            listener.onAuthCompleted(
                    this.authToken.getEntity().token,
                    this.authToken.getExpirationDate());
        }

        this.onAuthCompletedListeners.add(listener);
    }

    /**
     * Removes an on authentication completed listener.
     *
     * @param listener the listener to remove
     */
    public void removeOnAuthCompleteListener(IOnAuthCompletedListener listener) {
        this.onAuthCompletedListeners.remove(listener);
    }

    /**
     * Starts the device registration if needed, and authentication.
     */
    public void refreshToken() {
        // Checking and setting under one lock keeps two callers from both seeing false and
        // starting two chains; the second caller returns at once.
        synchronized (this.refreshLock) {
            if (this.isInProgress) {
                logger.debug("Refresh token operation is already in progress.");
                return;
            }
            logger.debug("Refreshing token.");

            this.isInProgress = true;
        }
        // The chain runs off the caller's thread, so refreshToken returns immediately and results
        // arrive only through the listeners.
        this.refreshExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JalterenAuthenticator.this.getBaseUrl();
            }
        });
    }

    /**
     * Fetch the base url
     */
    private synchronized void getBaseUrl() {
        // Base URLs are fetched once and then reused; setting them to null, as clearStoredBaseUrls
        // does, forces a new fetch on the next refresh.
        if (this.baseUrl == null) {
            logger.debug("Getting base URLs");
            this.urlFetcher = new JalterenUrlFetcher(new JalterenUrlFetcher.IUrlFetchListener() {
                @Override
                public void onUrlFetchSuccess(BaseUrl data) {
                    logger.debug("Received base URLs successfully.");
                    logger.trace("Response: {}", data);
                    // Keeps the URLs in memory for getServerPath and in UserPreferences, then
                    // moves on to registration while isInProgress stays true.
                    JalterenAuthenticator.this.setBaseUrls(data);
                    UserPreferences.setRegistrationServer(data.getRegistrationUrl());
                    UserPreferences.setAuthenticationServer(data.getAuthenticationUrl());
                    UserPreferences.setRegion(data.getRegion());
                    register();
                }

                @Override
                public void onUrlFetchFailed(VolleyError error) {
                    // Reset before notifying, so a listener may call refreshToken again from
                    // onAuthError.
                    JalterenAuthenticator.this.isInProgress = false;
                    for (IOnAuthCompletedListener callback : JalterenAuthenticator.this.onAuthCompletedListeners) {
                        logger.error("Failed to get base urls: {}", error.toString());
                        callback.onAuthError(error);
                    }
                }
            }, this.geolocationController);
            this.urlFetcher.getBaseUrl();
        } else {
            register();
        }
    }

    public void shutdown() {
        logger.debug("Shutdown.");

        // Clearing the flag and cancelling both the URL fetch and the current request stops the
        // chain; shutdownNow interrupts a running getBaseUrl task and drops queued ones.
        this.isInProgress = false;
        if (this.urlFetcher != null) {
            this.urlFetcher.cancel();
            this.urlFetcher = null;
        }

        if (this.currentNetworkRequest != null) {
            this.currentNetworkRequest.cancel();
        }

        if (this.refreshExecutor != null) {
            this.refreshExecutor.shutdownNow();
        }
    }


    /**
     * Register device.
     */
    private void register() {
        // Check if the device is already registered.
        if (TextUtils.isEmpty(UserPreferences.getDeviceId())) {
            // Registration runs only when the stored device ID is null or empty; once one is
            // saved, later refreshes go straight to auth.
            logger.debug("Starting device registration.");
            // Register device.
            currentNetworkRequest = requestFactory.createDeviceRegisterRequest(new Response.Listener<DeviceRegister>() {
                @Override
                public void onResponse(DeviceRegister response) {
                    logger.debug("Device registered successfully.");
                    logger.trace("Response: {}.", response);

                    // Saving the ID before auth means a later refresh skips registration even if
                    // this authentication fails.
                    UserPreferences.setDeviceId(response.getDeviceId());
                    auth();
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    logger.debug("Registration failed: {}.", error.toString());

                    JalterenAuthenticator.this.isInProgress = false;

                    for (IOnAuthCompletedListener callback : JalterenAuthenticator.this.onAuthCompletedListeners) {
                        callback.onAuthError(error);
                    }
                }

            }).execute();
        } else {
            auth();
        }
    }

    private void auth() {
        logger.debug("Starting authentication.");
        currentNetworkRequest = requestFactory.createDeviceAuthRequest(new Response.Listener<DeviceAuth>() {

            // Wraps a plain message in a VolleyError so both rejection paths report the same way.
            private void notifyError(String error) {
                notifyError(new VolleyError(error));
            }

            private void notifyError(VolleyError ve) {
                logger.error("Authentication failed: {}", ve.getMessage());
                // Drops the held token so hasToken and getAuthToken treat the device as
                // unauthenticated; onResponse has already cleared isInProgress.
                JalterenAuthenticator.this.authToken = null;
                for (IOnAuthCompletedListener callback : JalterenAuthenticator.this.onAuthCompletedListeners) {
                    callback.onAuthError(ve);
                }
            }

            @Override
            public void onResponse(DeviceAuth response) {
                logger.debug("Authentication complete");
                logger.trace("Response: {}.", response);

                // Cleared before the checks below so every outcome of this response, accepted or
                // rejected, ends the refresh.
                JalterenAuthenticator.this.isInProgress = false;


                //check if expired
                if (response.isExpired()) {
                    // A token already past its expiry would fail every later check, so it is
                    // rejected instead of stored.
                    String error = "ERROR: Server returned already expired token! Something is wrong..";
                    notifyError(error);
                    return;
                }
                //parse the data from the authentication server into base urls
                boolean success = response.getEntity().parseEndPointsFromServer();

                // When the endpoints can't be parsed, all stored URLs are wiped, so the next
                // refresh fetches base URLs again, and the failure is reported as
                // REGION_NOT_SUPPORTED, code 13000.
                if (!success) {
                    JalterenAuthenticator.this.clearStoredBaseUrls();
                    VolleyError error = AuthenticationException
                            .getVolleyError(AuthenticationException.REGION_NOT_SUPPORTED);
                    notifyError(error);
                    return;
                }

                // Only an unexpired token whose endpoints parsed is kept; it is set before
                // listeners run, so getServerPath and getAuthToken already see it inside
                // onAuthCompleted.
                JalterenAuthenticator.this.authToken = response;
                response.getEntity().storeEndPointsInUserPreferences();

                UserPreferences.setAuthTokenExpireTime(JalterenAuthenticator.this.authToken.getEntity().tokenExpireDateUTC);
                UserPreferences.setAuthToken(JalterenAuthenticator.this.authToken.getEntity().token);

                for (IOnAuthCompletedListener callback : JalterenAuthenticator.this.onAuthCompletedListeners) {
                    callback.onAuthCompleted(
                            JalterenAuthenticator.this.authToken.getEntity().token,
                            JalterenAuthenticator.this.authToken.getExpirationDate());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failure; unlike the rejections in onResponse, the previously held
                // authToken is kept.
                JalterenAuthenticator.this.isInProgress = false;

                logger.error("Authentication failed: {}", error.toString());
                for (IOnAuthCompletedListener callback : JalterenAuthenticator.this.onAuthCompletedListeners) {
                    callback.onAuthError(error);
                }
            }
        }).execute();
    }


    /**
     * Returns active authentication token.
     * <p/>
     * If there is no valid token, a refresh is started and null is returned.
     *
     * @return returns the authentication token
     */
    public String getAuthToken() {
        logger.debug("getAuthToken");

        // check if token has already expired...
        if (this.authToken != null && !this.authToken.isExpired()) {
            // While the token is valid it is returned without touching the network.
            return this.authToken.getEntity().token;
        }
        // Runs before refreshToken so the flag still shows any refresh already under way: URLs are
        // cleared only when the token has expired and no refresh is running. The caller gets null
        // now and the new token later through the listeners.
        clearBaseUrlsIfAuthTokenExpired();
        // try to get another token to replace old one.
        refreshToken();
        return null;
    }

    /**
     * Clears the urls of the current auth token
     * if the token is expired and if no calls are
     * being currently made.
     */
    private void clearBaseUrlsIfAuthTokenExpired() {
        // If the token has expired, clear URL
        if (this.authToken != null && this.authToken.isExpired() && !this.isInProgress) {
            clearStoredBaseUrls();
        }
    }

    /**
     * Returns true if authentication token is available.
     *
     * @return true if a non-expired, non-empty token is available
     */
    public final boolean hasToken() {
        if (this.authToken == null || this.authToken.isExpired()) {
            return false;
        }

        return !TextUtils.isEmpty(this.authToken.getEntity().token);
    }

    /**
     * Gets the server configuration URL
     *
     * @param typeValue the server configuration type
     * @return the url or null if not found or cannot be fetched
     */
    public String getServerPath(ServerType typeValue) {
        String serverPath = null;

        // For example, ROUTING reads its endpoint from the auth token, while REGISTER reads the
        // in-memory BaseUrl and throws AuthenticationException with code 13001 if that is null or
        // its URL is empty.
        switch (typeValue) {
            case BASE_URL:
                // Comes from the core configuration, whatever the authentication state.
                serverPath = JalterenCore.getInstance()
                        .getConfiguration()
                        .getBaseUrl();
                break;
            case REGISTER:
                if (this.baseUrl != null) {
                    serverPath = this.baseUrl.getRegistrationUrl();
                }

                if (TextUtils.isEmpty(serverPath)) {
                    throw new AuthenticationException(
                            AuthenticationException.REGISTRATION_SERVER_NOT_SET);
                }
                break;
            case AUTHENTICATE:
                if (this.baseUrl != null) {
                    serverPath = this.baseUrl.getAuthenticationUrl();
                }

                if (TextUtils.isEmpty(serverPath)) {
                    throw new AuthenticationException(
                            AuthenticationException.AUTHENTICATION_SERVER_NOT_SET);
                }
                break;
            case MOBILE:
            case TTS:
            case ANALYTICS:
            case CAMERAS:
            case COMPOSITE_TILES:
            case DUST:
            case FUEL:
            case INCIDENTS:
            case PARKING:
            case SETTINGS:
            case TRAFFIC_STATE:
            case TRAVEL_DATA:
            case ROUTING:
            case TRIP_LIBRARY:
            case SERVICES:
                // With no token these give null; an expired token is still used, since expiry is
                // not checked here.
                if (this.authToken == null) {
                    logger.warn("not authenticated!!!");
                    break;
                }
                serverPath = this.authToken.getEntity().getUrl(typeValue);
                break;
            default:
                logger.error("Unknown server configuration: {}", typeValue);
                break;
        }

        return serverPath;
    }

    /**
     * Removes all stored URLs.
     */
    public void clearStoredBaseUrls() {
        // Nulling the in-memory BaseUrl makes the next getBaseUrl fetch again; each saved URL is
        // blanked to an empty string, not removed.
        setBaseUrls(null);
        UserPreferences.setRegistrationServer("");
        UserPreferences.setAuthenticationServer("");
        UserPreferences.setRegion("");
        UserPreferences.setMobileServer("");
        UserPreferences.setTTSServer("");
        UserPreferences.setParkingServer("");
        UserPreferences.setFuelServer("");
        UserPreferences.setIncidentsServer("");
        UserPreferences.setDustServer("");
        UserPreferences.setSettingsServer("");
        UserPreferences.setAnalyticsServer("");
        UserPreferences.setCompositeTilesServer("");
        UserPreferences.setCamerasServer("");
        UserPreferences.setRoutingServer("");
        UserPreferences.setTravelDataServer("");
        UserPreferences.setTrafficStateServer("");
        UserPreferences.setTripLibraryServer("");
        UserPreferences.setServicesServer("");
    }

    public void setAuthToken(DeviceAuth deviceToken) {
        this.authToken = deviceToken;
    }

    public void setTokenExpirationTime(Date value) {
        // A token must be set first, since authToken is dereferenced without a null check.
        this.authToken.setExpirationDate(value);
    }

    public String getAuthTokenEntity() {
        // Unlike getAuthToken, this returns the held token even when it has expired and never
        // starts a refresh.
        if (this.authToken != null) {
            return this.authToken.getEntity().token;
        }

        return null;
    }

    /**
     * Sets base urls directly without fetching.
     *
     * @param baseUrl to set
     */
    public void setBaseUrls(BaseUrl baseUrl) {
        this.baseUrl = baseUrl;
    }

    public BaseUrl getBaseUrls() {
        return this.baseUrl;
    }


    /**
     * Callbacks run inside the network response handlers, or synchronously within
     * addOnAuthCompleteListener; every registered listener gets each outcome.
     */
    public interface IOnAuthCompletedListener {

        void onAuthCompleted(String token, Date tokenExpirationDate);

        void onAuthError(VolleyError error);
    }

}
