package com.jalteren.sdk.activityrecognition;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Control Activity Recognition feature
 */
public class ActivityRecognitionController {
	/** Interval between consecutive activity recognition checks. */
	private static final long DETECTION_INTERVAL_MILLIS = 24*60*60*1000; // 24 hours interval.
	
	/**
	 * Checked against the permissions granted to this app's own package, once, in the constructor.
	 */
	private static final String ACTIVITY_RECOGNITION_PERMISSION = "com.google.android.gms.permission.ACTIVITY_RECOGNITION";
	private static final Logger logger = LoggerFactory.getLogger(ActivityRecognitionController.class);
	
	private PendingIntent pendingIntent;
	private GoogleApiClient client;	 // Google Play Services client object
	
	private boolean isInSimulationMode;
	private final Context context;
	private final boolean hasPermissions; // Whether the app has proper permissions declared
	private final boolean hasIntentServiceRegistered; // Whether Activity Recognition intent service is declared in the Manifest
	private final boolean hasPlayServices; // Whether Google Play Services are present on the device

	
	/**
	 * Connection callbacks for Activity Recognition Google Play services client.
	 */
	private final GoogleApiClient.ConnectionCallbacks connectionCallback = new GoogleApiClient.ConnectionCallbacks()
	{
		// Reconnects only when the client is neither connected nor connecting, so a connect
		// already under way is not started twice. A successful reconnect reaches onConnected
		// again, which registers the pending intent again.
		public final void onConnectionSuspended(int cause) {
			logger.trace("Connection suspended.");
			
			if (!client.isConnected() && !client.isConnecting()){
				logger.trace("Trying to reconnect.");
				client.reconnect();
			}
		}

		// Registration happens here rather than in start(), because requestActivityUpdates needs a
		// connected client.
		public final void onConnected(Bundle connectionHint) {
			logger.trace("Connected.");
			registerPendingIntent();
		}
	};
	
	/**
	 * Connection failure callbacks for Activity Recognition Google Play services client
	 */
	private final GoogleApiClient.OnConnectionFailedListener connectionFailedCallback = new GoogleApiClient.OnConnectionFailedListener()
	{
		// Failures are only logged, with no retry. The failed client is left in place, and a later
		// start() replaces it because it is neither connected nor connecting.
		public final void onConnectionFailed(ConnectionResult result) {
			logger.error("Connection failed with result: {}.", result);
		}
	};

	/**
	 * Create controller to manage activity recognition feature.
	 * 
	 * @param context
	 *            Application context.
	 */
	public ActivityRecognitionController(Context context) {
		// Keeps the application context so the controller does not hold a shorter-lived context.
		// The three checks below run once, so later changes to permissions, the manifest or Play
		// Services are not seen by this instance.
		this.context = context.getApplicationContext();
		String packageName = this.context.getPackageName();
		int permissionCheck = this.context.getPackageManager().checkPermission(ACTIVITY_RECOGNITION_PERMISSION, packageName);
		hasPermissions = permissionCheck == PackageManager.PERMISSION_GRANTED;
		hasIntentServiceRegistered = isIntentServiceRegistered();
		hasPlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context) == ConnectionResult.SUCCESS;
		
		logger.debug("Instance created.");
	}

	/**
	 * Check in AndroidManifest.xml that the activity recognition service has been declared.
	 */
	private final boolean isIntentServiceRegistered() {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(context, ActivityRecognitionIntentService.class);
		// An empty result means no matching service is declared for this package.
		List<ResolveInfo> resolveInfo = packageManager.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return resolveInfo.size() > 0;
	}
	
	/**
	 * Validate preconditions for activity recognition feature
	 * 
	 * @return true if all required dependencies are in place, otherwise false
	 */
	
	private final boolean canStart() {
		if (!hasPermissions){
			logger.error("Required permission '{}' is not declared in Manifest.", ACTIVITY_RECOGNITION_PERMISSION);	
		}

		if (!hasIntentServiceRegistered){
			logger.error("Activity Recognition intent service is not registered in the Manifest. \nMake sure your manifest includes service for {}.", ActivityRecognitionIntentService.class.getName());
		}
		
		if (!hasPlayServices){
			logger
					.error("Google Play Services are not available on this device.");
		}
		
		// Each missing dependency is logged before returning, so one call reports all of them, not
		// just the first.
		return hasPermissions && hasIntentServiceRegistered && hasPlayServices;
	}

	/**
	 * Start activity recognition monitoring
	 */
	public synchronized void start(){
		isInSimulationMode = false; // Enable activity recognition
		logger.trace("Starting activity recognition.");

		if (!canStart()){
			return;
		}
		
		// Makes start() a no-op while a client is active. A client that is idle, failed or
		// disconnected is replaced with a new one.
		if (client != null && (client.isConnected() || client.isConnecting())){
			// Client is already working
			logger.warn("Activity recognition already started.");
			return;
		}
		
		client = new GoogleApiClient.Builder(context)
		.addApi(ActivityRecognition.API)
		.addConnectionCallbacks(connectionCallback)
		.addOnConnectionFailedListener(connectionFailedCallback)
		.build();
		
		// Connect client. Once connected, pending intent is registered in onConnected method.
		client.connect();
		logger.trace("Activity recognition connection initiated.");
	}

	/** Setup a pending intent  to receive activity recognition changes */
	private void registerPendingIntent(){
		logger.trace("Registering pending intent to receive activity recognition updates.");
		
		if (client == null || !client.isConnected()){
			// immediate fail if not connected
			logger.error("Can't register activity recognition change intent. Client is not connected.");
			return;
		}
		
		Intent intent = new Intent(context, ActivityRecognitionIntentService.class );
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
		// registration. A repeat registration after a reconnect therefore replaces the earlier
		// one, and stop() can remove it with this reference.
		pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Registration may fail with IllegalStateException; reconnect in that case.
		try {
			// The interval is 24*60*60*1000 = 86,400,000 ms, one day.
			ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(client, DETECTION_INTERVAL_MILLIS, pendingIntent);
			logger.trace("Pending intent registered.");			
		} catch (IllegalStateException ex) { 
			logger.warn("Can't register pending intent. Reconnecting.", ex);
			// A successful reconnect calls onConnected, which retries this registration.
			client.reconnect();
		}
	}

	/**
	 * Stop activity recognition monitoring
	 */
	public synchronized void stop(){
		isInSimulationMode = false; // Disable any simulations
		logger.trace("Stopping activity recognition.");

		if (client != null){
			// Remove activity changes updates
			if (pendingIntent != null){
				logger.trace("Removing activity recognition change pending intent.");
				// Updates are removed before disconnect() because the API call needs the client.
				ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(client, pendingIntent);
				pendingIntent = null;
			}
			
			// Disconnect client.
			logger.trace("Disconnecting client.");
			client.disconnect();
			// Clearing the reference lets a later start() build a fresh client.
			client = null;

			logger.trace("Client disconnected.");
		}
	}

	/**
	 * Stop real activity recognition and start simulation
	 */
	private synchronized void startSimulationMode(){
		logger.trace("Starting simulation mode.");
		
		stop(); // Disable activity recognition first  
		logger.trace("Activity recognition stopped for simulation. Use LocalBroadbastReceiver to send simulated activity recognition change events.");
		// Set after stop(), because stop() resets the flag to false.
		isInSimulationMode = true;
	}
	
	
}
