package com.jalteren.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.jalteren.sdk.activityrecognition.ActivityRecognitionController;
import com.jalteren.sdk.auth.JalterenAuthenticator;
import com.jalteren.sdk.geolocation.IGeolocationSource;
import com.jalteren.sdk.geolocation.PlayServicesLocationSource;
import com.jalteren.sdk.phs.PhsController;
import com.jalteren.sdk.transport.RequestExecutor;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point of the JALTEREN SDK: initialization, tracking session handling and access to the manager classes.
 * <p/>
 * <pre>
 * <code>
 * protected void onResume() {
 *     JalterenCore.initialize(this);
 * }
 * </code>
 * </pre>
 */
@SuppressWarnings("deprecation")
public final class JalterenCore {

    /**
     * Delay between endTrackingSession() and the switch to passive mode: 10000 ms, which is 10 s.
     */
    private static long SESSION_PAUSE_TIME_MS = 10000;

    // Constants
    public static final int NO_VALUE = Integer.MIN_VALUE;

    /**
     * Listeners notified when authentication completes.
     */
    private static CopyOnWriteArrayList<OnJalterenReadyListener> onReadyListeners = new CopyOnWriteArrayList<OnJalterenReadyListener>();

    /**
     * {@link AuthCompletedListener} registered at the authenticator.
     */
    private static JalterenAuthenticator.IOnAuthCompletedListener authCompletedListener;

    /**
     * Format of the consumer app version: packageName.versionCode
     */
    private static String APPLICATION_VERSION_FORMAT = "%1$s.%2$s";

    /**
     * Consumer app version used if app package and versionCode can't be retrieved
     */
    private static String DEFAULT_APPLICATION_VERSION = "unknown";

    private static final Logger logger = LoggerFactory.getLogger(JalterenCore.class);

    // Singleton instance
    private static JalterenCore instance = new JalterenCore();

    private static Context context = null;

    private static boolean isInitialized = false;

    private static boolean isInPassiveMode = false;

    private static JalterenConfig config;

    private static ActivityRecognitionController activityRecognition = null;

    private static Handler handler = null;

    /**
     * Notified when the SDK has completed authentication.
     */
    public static interface OnJalterenReadyListener {
        public void onJalterenReady();
    }

    /**
     * Initializes the SDK with the default configuration. If the SDK is already initialized, leaves passive mode instead.
     *
     * @param context Pass in the context for your activity. The SDK will use its application context to do initialization work.
     */
    public static void initialize(Context context) {
        // A repeat call on an initialized SDK does not reload configuration. It only cancels a
        // pending end-of-session switch and leaves passive mode. The handler is always non-null
        // here, because the two-argument overload creates it before setting isInitialized.
        if (isInitialized) {
            handler.removeCallbacks(endSessionRunnable);
            if (isInPassiveMode) {
                logger.debug("JALTEREN is already initialized. Disabling passive mode");
                disablePassiveMode(context);
            }

            return;
        }

        // try to load default options
        JalterenConfig cfg = JalterenConfig.loadDefaultOptions(context);
        initialize(context, cfg);
    }

    /**
     * Initializes the SDK with the given configuration. If the SDK is already initialized, it is reset first.
     *
     * @param context       Pass in the context for your activity. The SDK will use its application context to do initialization work.
     * @param configuration {@link JalterenConfig} instance
     */
    // initialize SDK (DO heavy initialization in a separate thread)
    public static void initialize(Context context, JalterenConfig configuration) {
        // The handler is bound to the main looper and created once. reset() keeps it, so
        // endSessionRunnable always runs on the main thread, even across re-initialization.
        if (handler == null) {
            handler = new Handler(context.getMainLooper());
        }
        // Cancels any end-of-session switch scheduled earlier. Otherwise it could push the freshly
        // initialized SDK into passive mode.
        handler.removeCallbacks(endSessionRunnable);
        // This uses the same lock as reset() and the background thread below. That thread
        // therefore sees the state only after this block has finished.
        synchronized (instance) {
            if (isInitialized) {
                logger.debug("JALTEREN is already initialized. Resetting");
                // reset() also clears onReadyListeners and UserPreferences. Listeners added before
                // a re-initialization are dropped.
                reset();
            }
            // Initialize
            JalterenCore.context = context.getApplicationContext();

            // load user preferences
            UserPreferences.load(JalterenCore.context);

            // Load user options
            config = configuration;

            // Validate options
            validate();

            UserPreferences.setConsumerAppVersion(getConsumerAppVersion(JalterenCore.context));

            logger.debug("Jalteren version: {}.", getVersion());
            logger.debug("Jalteren revision: {}.", "1f948752ec1043a6fdb8e4b8b6b782dcfc7de5b1");

            // Create API auth object and init RequestExecutor with it
            JalterenAuthenticator authenticator = new JalterenAuthenticator(JalterenCore.context, getGeolocationController());
            // The authenticator is reachable afterwards only through RequestExecutor. isReady()
            // and reset() read it back from there.
            RequestExecutor.getInstance().init(JalterenCore.context, UserPreferences.getHttpStack(), authenticator);

            // The listener is kept in a static field so reset() can unregister this exact instance
            // from the authenticator.
            authCompletedListener = new AuthCompletedListener();
            authenticator.addOnAuthCompleteListener(authCompletedListener);

            // init SDK config preferences
            SdkConfigPreferences.initSdkPreferences();

            // Tracking is started only if the controller is not already active, which avoids
            // starting it twice.
            if (!getGeolocationController().isActive()) {
                getGeolocationController().startLocationTracking();
            }

            // This flag is set only after every step above succeeded. If validate() throws, the
            // flag stays false and the exception leaves the method before the background thread is
            // started.
            isInitialized = true;
        }

        logger.debug("Start separate thread to continue heavy initialization");
        // The background thread waits for the lock. It rechecks isInitialized because reset() may
        // run before it gets the lock.
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (instance) {
                    logger.debug("Continue initialize in a separate thread: " + isInitialized);
                    if (isInitialized) {
                        // set default location source if none is set
                        if (getGeolocationController().getLocationSource() == null) {
                            // A default source is set only when none exists, so a source given
                            // through setLocationSource is kept.
                            getGeolocationController().setLocationSource(new PlayServicesLocationSource(JalterenCore.context, "JALTEREN_SDK"));
                        }

                        // endSessionRunnable may already have switched to passive mode. In that
                        // case activity recognition stays off until initialize(Context) disables
                        // passive mode.
                        if (!isInPassiveMode) {
                            // Initialize activity recognize client.
                            startActivityRecognition(JalterenCore.context);
                        }

                    }

                }
            }
        }).start();
    }

    /**
     * @return application context passed to SDK or <i>null</i> if SDK has not been initialized
     */
    /* package */final static Context getAppContext() {
        // This is null before the first initialize. reset() does not clear it, so the last
        // application context remains.
        return context;
    }

    /**
     * Gettor for geolocationController
     *
     * @return {@link GeolocationController}
     */
    /* package */static GeolocationController getGeolocationController() {
        return GeolocationController.getInstance();
    }

    /**
     * Option to use config file for setup SDK.
     *
     * @param context           Pass in the context for your activity. The SDK will use its application context to do initialization work.
     * @param strConfigFileName Name of the configuration file
     */
    public static void initialize(Context context, String strConfigFileName) throws JalterenException {
        // loadOptions may throw JalterenException before any initialization happens.
        JalterenConfig config = JalterenConfig.loadOptions(context, strConfigFileName);
        initialize(context, config);
    }

    /**
     * @return JALTEREN android SDK version
     */
    public static String getVersion() {
        return "3.1.01162015.0408.1f948752ec1043a6fdb8e4b8b6b782dcfc7de5b1";
    }

    /**
     * @return version of SDK
     */
    public String getSdkVersion() {
        return "3.0.0.0";
    }

    /**
     * Reset all SDK
     */
    public static void reset() {
        // Calling this on an uninitialized SDK does nothing.
        synchronized (instance) {
            if (!isInitialized) {
                return;
            }

            logger.debug("Reset!");

            if (handler != null) {
                handler.removeCallbacks(endSessionRunnable);
            }

            isInitialized = false;
            isInPassiveMode = false;

            // After reset(), listeners can be added again only once initialize has run.
            onReadyListeners.clear();

            // The listener is unregistered before shutdown, so a late auth completion cannot reach
            // the cleared listener list.
            if (RequestExecutor.getInstance().getAuthenticator() != null) {
                RequestExecutor.getInstance().getAuthenticator().removeOnAuthCompleteListener(authCompletedListener);
            }
            authCompletedListener = null;

            RequestExecutor.getInstance().shutdown();
            UserPreferences.clear();

            if (activityRecognition != null) {
                activityRecognition.stop();
                activityRecognition = null;
            }

            PhsController.getInstance().stopTracking();

            SdkConfigManager.getInstance().shutdown();
            getGeolocationController().shutdown();

            isInitialized = false;
        }
    }

    /**
     * Passive mode stops activity recognition and driving mode only. Location tracking,
     * authentication and the request executor keep running. This runs on the main thread without
     * taking the lock.
     */
    private static void enablePassiveMode() {
        logger.debug("Enable passive mode");
        stopActivityRecognition();
        setDriving(false);
        isInPassiveMode = true;
    }

    /**
     * The existing activity-recognition controller is reused, because stopActivityRecognition()
     * keeps the instance.
     */
    private static void disablePassiveMode(Context context) {
        logger.debug("Disable passive mode");
        startActivityRecognition(context);
        isInPassiveMode = false;
    }

    /**
     * Schedules switching the SDK to passive mode after the session pause time.
     */
    public static void shutdown() {
        // This does not reset the SDK. It only schedules passive mode; with 10000 ms the log reads
        // "10 sec".
        logger.debug("Request to shutdown. Scheduling shutdown in: " + (SESSION_PAUSE_TIME_MS / 1000) + " sec");

        endTrackingSession();
    }

    /**
     * @return Returns instance of JALTEREN SDK
     */
    public static JalterenCore getInstance() {
        return instance;
    }

    /**
     * @param locationSource Custom location source implementation that implements {@link IGeolocationSource} interface
     */
    public static void setLocationSource(IGeolocationSource locationSource) {
        logger.debug("Set location source");
        // Under the lock the initialization thread holds while it sets its default source, so a
        // source handed in right after initialize is not replaced by that default.
        synchronized (instance) {
            getGeolocationController().setLocationSource(locationSource);
        }
    }

    /**
     * Puts the geolocation controller in or out of driving mode.
     *
     * @param isDriving flag driving mode for SDK
     */
    public static void setDriving(boolean isDriving) {
        logger.debug("Set driving: " + isDriving);
        getGeolocationController().setDriving(isDriving);
    }

    /**
     * The controller is created lazily and reused. reset() clears it, so the next start builds one
     * with the current context.
     */
    public static void startActivityRecognition(Context context) {
        logger.debug("Start activity recognition");
        if (activityRecognition == null) {
            activityRecognition = new ActivityRecognitionController(context);
        }
        activityRecognition.start();
    }

    public static void stopActivityRecognition() {
        logger.debug("Stop activity recognition");
        if (activityRecognition != null) {
            activityRecognition.stop();
        }
    }

    public static void endTrackingSession() {
        logger.debug("endTrackingSession");
        // Before the first initialize there is no handler and no session to end.
        if (handler == null) {
            return;
        }
        // Removing before posting means repeated calls restart the 10 s countdown instead of
        // queuing several switches.
        handler.removeCallbacks(endSessionRunnable);
        handler.postDelayed(endSessionRunnable, SESSION_PAUSE_TIME_MS);
    }

    public static void resumeTrackingSession(Context context) {
        logger.debug("resumeTrackingSession");
        // Cancels the pending switch. If the SDK is uninitialized, this falls through to a full
        // initialize with the default configuration.
        if (handler != null) {
            handler.removeCallbacks(endSessionRunnable);
        }
        initialize(context);
    }

    /**
     * @return {@link JalterenConfig} instance
     */
    public JalterenConfig getConfiguration() {
        return config;
    }

    /**
     * Returns false before any initialization, and also until the authenticator holds a token.
     */
    public static boolean isReady() {
        JalterenAuthenticator authenticator = RequestExecutor.getInstance().getAuthenticator();
        if (authenticator == null) {
            return false;
        }
        return authenticator.hasToken();
    }

    public static boolean addOnJalterenReadyListener(OnJalterenReadyListener listener) {
        // Registration is refused before initialize and after reset(). Null and duplicate
        // listeners return false.
        if (!isInitialized) {
            return false;
        }
        if (listener == null || onReadyListeners.contains(listener)) {
            return false;
        }
        return onReadyListeners.add(listener);
    }

    public static boolean removeOnJalterenReadyListener(OnJalterenReadyListener listener) {
        if (!isInitialized) {
            return false;
        }
        if (listener == null) {
            return false;
        }
        return onReadyListeners.remove(listener);
    }

    /**
     * Validates the options.
     */
    private static void validate() {
        // A null configuration gives code 12000. An invalid one gives 12001.
        if (config == null) {
            throw new JalterenConfigException(JalterenConfigException.SDK_NOT_INITIALIZED);
        }
        if (!config.isValid()) {
            throw new JalterenConfigException(JalterenConfigException.INVALID_CONFIG_FILE);
        }

    }

    /**
     * Handler for the IOnAuthCompletedListener class to know when to execute the OnJalterenReadyListener
     */
    private static class AuthCompletedListener implements JalterenAuthenticator.IOnAuthCompletedListener {

        /*
         * (non-Javadoc)
         * @see
         * com.jalteren.sdk.auth.JalterenAuthenticator.IOnAuthCompletedListener#onAuthCompleted(java.lang.String, java.util.Date)
         */
        @Override
        public void onAuthCompleted(String token, Date expires) {
            // execute all listeners
            for (OnJalterenReadyListener listener : onReadyListeners) {
                // The list is copy-on-write, so a listener may remove itself while this loop runs
                // over the snapshot.
                listener.onJalterenReady();
            }
        }

        /*
         * (non-Javadoc)
         * @see com.jalteren.sdk.auth.JalterenAuthenticator.IOnAuthCompletedListener#onAuthError(com.android.volley.VolleyError)
         */
        @Override
        public void onAuthError(VolleyError error) {
            // authentication errors are not handled here
        }

    }

    /**
     * Calculates application version for consumer app. String is formed as packageName.versionCode
     */
    public static String getConsumerAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // For example, package "com.example.app" with versionCode 42 gives
            // "com.example.app.42". Any exception gives "unknown".
            return String.format(APPLICATION_VERSION_FORMAT, info.packageName, info.versionCode);
        } catch (Exception e) {
            return DEFAULT_APPLICATION_VERSION;
        }
    }

    private static Runnable endSessionRunnable = new Runnable() {

        @Override
        public void run() {
            enablePassiveMode();
        }
    };

    // Access to the JALTEREN manager classes.

    /**
     * @return AlertsManager
     */
    public static AlertsManager getAlertsManager() {
        // Every getter returns a new manager. SdkConfigManager is the only shared singleton.
        return new AlertsManager();
    }

    /**
     * @return AnalyticsManager
     */
    public static AnalyticsManager getAnalyticsManager() {
        return new AnalyticsManager();
    }

    /**
     * @return UserManager
     */
    public static UserManager getUserManager() {
        return new UserManager();
    }

    /**
     * @return TrafficManager
     */
    public static TrafficManager getTrafficManager() {
        return new TrafficManager();
    }

    /**
     * @return TileManager
     */
    public static TileManager getTileManager() {
        return new TileManager();
    }

    /**
     * @return SdkConfigManager
     */
    public static SdkConfigManager getSdkConfigManager() {
        return SdkConfigManager.getInstance();
    }

    /**
     * @return ParkingManager
     */
    public static ParkingManager getParkingManager() {
        return new ParkingManager();
    }

    /**
     * @return RouteManager
     */
    public static RouteManager getRouteManager() {
        return new RouteManager();
    }

    /**
     * @return LocationsManager
     */
    public static LocationsManager getLocationsManager() {
        return new LocationsManager();
    }

    /**
     * @return IncidentsManager
     */
    public static IncidentsManager getIncidentsManager() {
        return new IncidentsManager();
    }

    /**
     * @return GasStationManager
     */
    public static GasStationManager getGasStationManager() {
        return new GasStationManager();
    }

    /**
     * @return CompositeTileManager
     */
    public static CompositeTileManager getCompositeTileManager() {
        return new CompositeTileManager();
    }

    /**
     * @return {@link ServiceAvailabilityManager} instance
     */
    public static ServiceAvailabilityManager getServiceAvailabiliyManager() {
        return new ServiceAvailabilityManager();
    }

    /**
     * @return {@link TripLibraryManager} instance
     */
    public static TripLibraryManager getTripLibraryManager() {
        return new TripLibraryManager();
    }
}
