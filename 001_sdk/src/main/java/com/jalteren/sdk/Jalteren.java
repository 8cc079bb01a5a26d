package com.jalteren.sdk;

import android.content.Context;

import com.jalteren.sdk.activityrecognition.ActivityRecognitionController;
import com.jalteren.sdk.exception.JalterenException;
import com.jalteren.sdk.geolocation.GeolocationController;
import com.jalteren.sdk.geolocation.IGeolocationSource;
import com.jalteren.sdk.geolocation.PlayServicesLocationSource;
import com.jalteren.sdk.network.request.RequestExecutor;
import com.jalteren.sdk.phs.PhsController;
import com.jalteren.sdk.utils.UserPreferences;

/**
 * 
 * The Jalteren SDK main class. Use this class to initialize the SDK and to tune
 * global configuration options.
 * 
 * 
 */
public final class Jalteren {
	/**
	 * Stays null until the first initialize(); shutdown() never clears it, so the last
	 * configuration survives a shutdown.
	 */
	private static JalterenConfig config;
	public static final int NO_VALUE = Integer.MIN_VALUE;
	private static boolean isInitialized = false;
	private static Jalteren instance = new Jalteren();
	
	private static ActivityRecognitionController activityRecognition = null;

	/**
	 * Initializes the SDK with the default configuration, unless it is already initialized.
	 */
	public static void initialize(Context context) {
		// Unlike the other overloads, this one never re-initializes: a second call keeps the
		// current configuration.
		if (isInitialized)
			return;
		
		initialize(context, JalterenConfig.loadDefaultOptions(context), false);
	}
	
	/**
	 * The flag becomes autoEnableActivityRecognition, which also starts location tracking.
	 */
	private static void initialize(Context context, boolean enableGeolocation) {
		initialize(context, JalterenConfig.loadDefaultOptions(context), enableGeolocation);
	}

	/**
	 * Initializes the SDK with the given configuration.
	 * 
	 * @param context
	 *            The Application
	 * @param configuration
	 *            The Configuration profile
	 */
	public static void initialize(Context context, JalterenConfig configuration) {
		initialize(context, configuration, false);
	}
	
	private static void initialize(final Context context,	JalterenConfig configuration, final boolean autoEnableActivityRecognition) {
		// The same lock guards shutdown() and the background start-up thread, so neither runs
		// halfway through the other.
		synchronized (instance) {
			// Re-initializing fully tears down the previous session first. If validate() then
			// throws, the SDK is left shut down.
			if (isInitialized)
				shutdown();
			
			// Must precede RequestExecutor.init(), which reads its HTTP stack from these
			// preferences.
			UserPreferences.load(context.getApplicationContext());
			
			config = configuration;
			// Runs before the log level is read, so a null or invalid configuration fails here
			// with an JalterenException instead of a NullPointerException.
			validate();
			JalterenDebug.setLogLevel(config.getLogLevel());
			
			JalterenDebug.LogV("Jalteren version: " + getVersion());
			JalterenDebug.LogV("Jalteren revision: ac64c5fa09a3a38e50aff6a13244390eb9f7efd5");

			RequestExecutor.getInstance().init(context.getApplicationContext(), UserPreferences.getHttpStack());

			isInitialized = true;
		}
		
		// Start device location tracker asynchronously on background thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (instance) {
					// shutdown() may have run between releasing the lock above and this thread
					// starting, so check again.
					if (!isInitialized)
						return;
					
					// A source already set through setLocationSource() is kept; the default source
					// is only installed when none exists.
					if (GeolocationController.getInstance().getLocationSource() == null)	{
						GeolocationController.getInstance().setLocationSource(new PlayServicesLocationSource( context.getApplicationContext() ));
					}
					
					if (autoEnableActivityRecognition) {
						// If automatically enabling ActivityRecognition, also start location tracking
						GeolocationController.getInstance().startLocationTracking();
						Jalteren.startActivityRecognition(context.getApplicationContext());
					}
				}
			}
		}).start();
		
	}

	/**
	 * Initializes the SDK with the configuration loaded from the given file.
	 * 
	 * @param context
	 *            The Application
	 * @param strConfigFileName
	 *            The configuration file name
	 */
	public static void initialize(Context context, String strConfigFileName) throws JalterenException {
		initialize(context, JalterenConfig.loadOptions(context, strConfigFileName));
	}

	public static String getVersion() {
		return "1.0.02062014.0815.ac64c5fa09a3a38e50aff6a13244390eb9f7efd5";
	}
	
	/**
	 * Shuts down all of the Jalteren services and releases all the resources
	 */
	public static void shutdown() {
		synchronized(instance) {
			isInitialized = false;
			RequestExecutor.getInstance().shutdown();
			UserPreferences.clear();
			
			if (activityRecognition != null) {
				activityRecognition.stopActivityRecognition();
				activityRecognition = null;
			}
			
			PhsController.getInstance().stopTracking();
			GeolocationController.getInstance().stopLocationTracking();
			isInitialized = false;
		}
	}
	
	/**
	 * Gets Jalteren main class instance
	 * @return The Jalteren instance
	 */
	public static Jalteren getInstance() {
		return instance;
	}
	
	/**
	 * Overrides the automatic location source with a custom one.
	 */
	void setLocationSource(IGeolocationSource locationSource) {
		GeolocationController.getInstance().setLocationSource(locationSource);
	}
	
	public static void setDriving(boolean isDriving) {
		GeolocationController.getInstance().setDriving(isDriving);
	}
	
	/**
	 * The controller is created once; later calls reuse it and ignore the new context.
	 */
	public static void startActivityRecognition(Context context) {
		if (activityRecognition == null) {
			activityRecognition = new ActivityRecognitionController(context);
		}
		
		activityRecognition.startActivityRecognition();
	}
	
	/**
	 * The controller is kept, so a later start reuses it. Only shutdown() discards it.
	 */
	public static void stopActivityRecognition() {
		if (activityRecognition != null) {
			activityRecognition.stopActivityRecognition();
		}
	}

	/**
	 * Gets the current configuration
	 * @return The Configuration
	 */
	public JalterenConfig getConfiguration() {
		// Null before the first initialize().
		return config;
	}
	
	private static void validate() {
		if (config == null) {
			throw new JalterenException(JalterenException.SDK_NOT_INITIALIZED);
		}

		if (!config.isValid()) {
			throw new JalterenException(JalterenException.INVALID_CONFIG_FILE);
		}
	}

}
