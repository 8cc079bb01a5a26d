/*
 * Takes location fixes from a pluggable source, keeps the latest fix and a bearing, and passes
 * each fix on to one-shot fix listeners, then to persistent change listeners, then to the PHS
 * controller. The constructor stores the no-power priority and starts tracking at once, which
 * registers a local broadcast receiver for activity recognition. A source set later is handed the
 * stored priority and is activated only while tracking is on. Activity broadcasts switch driving
 * mode, and driving mode switches the priority between null and PRIORITY_NO_POWER. shutdown
 * unregisters the receiver, stops tracking, clears all state and listeners, and detaches the
 * source.
 */
package com.jalteren.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationRequest;
import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.geolocation.IGeolocationSource;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.jalteren.sdk.geolocation.PlayServicesLocationSource;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.jalteren.sdk.phs.IPhsController;
import com.jalteren.sdk.phs.PhsController;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class GeolocationController implements IOnGeolocationChangeListener, IGeolocationController {
	private final static Logger logger = LoggerFactory.getLogger(GeolocationController.class);

	/**
	 * Created by the first getInstance call with the PhsController singleton; shutdown does not
	 * clear it, so later getInstance calls return the same object.
	 */
	private static GeolocationController instance = null;
	
	private final IPhsController phsController;
	// last known location
	private Location lastKnown = null;
	/**
	 * NaN means no bearing is known yet; resetLastKnownLocation sets it back to NaN, and
	 * IncidentAlert reports nothing while it is NaN.
	 */
	private float lastKnownBearing = Float.NaN;
	// fix listeners are called once on the next location update, then cleared
	private ConcurrentLinkedQueue<IOnGeolocationChangeListener> fixListeners;
	// on geolocation change will be called every time when location updated
	private ConcurrentLinkedQueue<IOnGeolocationChangeListener> onGeolocationChangeListeners;
	private IGeolocationSource locationSource;

	private boolean isActive = false;
	private boolean isCurrentlyDriving = false;
	/**
	 * Null means no priority; setDriving stores null while driving and PRIORITY_NO_POWER
	 * otherwise.
	 */
	protected Integer geolocationPriority = null;

	private final LocalBroadcastManager lbm;
	private final IntentFilter filter;

	private ActivityRecognitionChangeReceiver activityChangedReceiver;

	GeolocationController(IPhsController phsController) {
		this.phsController = phsController;

		fixListeners = new ConcurrentLinkedQueue<IOnGeolocationChangeListener>();
		onGeolocationChangeListeners = new ConcurrentLinkedQueue<IOnGeolocationChangeListener>();

		filter = new IntentFilter("activity_recognition_broadcast_action");
		lbm = LocalBroadcastManager.getInstance(JalterenCore.getAppContext());

		// No source exists yet, so this only stores the priority and the tracking start below only
		// registers the receiver; setLocationSource later applies both to the new source.
		setPriority(LocationRequest.PRIORITY_NO_POWER);
		startLocationTracking();
	}

	public static GeolocationController getInstance() {
		if (instance == null) {
			instance = new GeolocationController(PhsController.getInstance());
		}
		return instance;
	}

	@Override
	public void setLocationSource(IGeolocationSource source) {
		// The old source is deactivated before the field is overwritten, because afterwards the
		// controller no longer holds a reference to it.
		if (locationSource != null) {
			logger.debug("Deactivating current location source.");
			locationSource.deactivate();
		}
		locationSource = source;
		// The stored priority is reapplied because a source is told the priority only inside
		// setPriority.
		setPriority(geolocationPriority);
		logger.debug("New location source is set.");
		// When tracking is stopped the new source stays inactive until startLocationTracking
		// activates it.
		if (isActive && locationSource != null) {
			locationSource.activate(this);
		}
	}

	/**
	 * This method sets a priority for the location source
	 * 
	 * @param newPriority location request priority, or null for none
	 */
	@Override
	public void setPriority(Integer newPriority) {
		logger.debug("Set new priority: {}", newPriority);
		geolocationPriority = newPriority;
		// Only a PlayServicesLocationSource is given the priority; any other source type keeps its
		// own behaviour.
		if (locationSource != null
				&& locationSource instanceof PlayServicesLocationSource) {
			((PlayServicesLocationSource) locationSource)
					.setPriority(geolocationPriority);
		}
	}

	@Override
	public Integer getPriority() {
		return geolocationPriority;
	}

	@Override
	public IGeolocationSource getLocationSource() {
		return locationSource;
	}

	@Override
	public synchronized void startLocationTracking() {
		logger.debug("Starting location tracking.");
		isActive = true;
		if (locationSource != null) {
			locationSource.activate(this);
		}
		// The receiver is registered once; stopLocationTracking leaves it registered, so driving
		// detection keeps running while tracking is stopped, and only shutdown removes it.
		if (activityChangedReceiver == null) {
			logger.trace("Registering internal activity recognition change broadcast.");
			activityChangedReceiver = new ActivityRecognitionChangeReceiver();
			lbm.registerReceiver(activityChangedReceiver, filter);
		}
	}

	@Override
	public synchronized void stopLocationTracking() {
		logger.debug("Stopping location tracking.");
		isActive = false;
		if (locationSource != null) {
			locationSource.deactivate();
		}
	}

	@Override
	public void updateCurrentLocation(Location location) {
		onGeolocationChange(location);
	}

	@Override
	public void onGeolocationChange(Location location) {
		logger.debug("Received new location.");
		// A null fix changes no state and notifies no one.
		if (location == null) {
			logger.debug("Received location is null.");
			return;
		}
		// use the location's own bearing, otherwise derive it from the
		// previous location
		if (location.hasBearing()) {
			lastKnownBearing = location.getBearing();
		} else {
			if (lastKnown != null) {
				// Without a bearing on the fix, the bearing is derived from the previous fix; on
				// the first fix without a bearing the old value, NaN after a reset, is kept.
				lastKnownBearing = lastKnown.bearingTo(location);
			}
		}

		lastKnown = location;

		logger.debug("Notifying listeners about first fix");
		// Each listener is taken off the queue as it is called, so one added meanwhile is not
		// dropped uncalled.
		IOnGeolocationChangeListener fixListener;
		while ((fixListener = fixListeners.poll()) != null) {
			fixListener.onGeolocationChange(lastKnown);
		}
		
		logger.debug("Notifying listeners about current location");
		// Change listeners stay registered, and iterating the concurrent queue does not throw if
		// listeners are added or removed during the loop.
		for (IOnGeolocationChangeListener listener : onGeolocationChangeListeners) {
			listener.onGeolocationChange(lastKnown);
		}

		// notify PHS about new location
		logger.debug("Notifying PHS about new location.");
		// PHS is told last, after every listener has seen the fix.
		phsController.attach(this).trackLocation(location);
	}

	@Override
	public Location getLastKnownLocation() {
		return lastKnown;
	}

	@Override
	public float getLastKnownBearing() {
		return lastKnownBearing;
	}

	@Override
	public void resetLastKnownLocation() {
		lastKnown = null;
		lastKnownBearing = Float.NaN;
	}

	@Override
	public boolean isActive() {
		return isActive;
	}

	@Override
	public void addOnFixListener(IOnGeolocationChangeListener listener) {
		if (listener == null) {
			return;
		}
		// With a fix already known the listener is called at once on the caller's thread and never
		// queued, so it runs exactly once either way.
		if (getLastKnownLocation() != null) {
			listener.onGeolocationChange(lastKnown);
		} else {
			fixListeners.add(listener);
		}
	}

	@Override
	public void removeOnFixListener(IOnGeolocationChangeListener listener) {
		if (listener == null) {
			return;
		}
		fixListeners.remove(listener);
	}

	@Override
	public void setDriving(boolean driving) {
		// Repeated values return early, so the priority is not set again on each identical
		// activity update.
		if (driving == isCurrentlyDriving) {
			return;
		}
		logger.debug("Set driving: {}", driving);
		isCurrentlyDriving = driving;
		if (isCurrentlyDriving) {
			setPriority(null);
		} else {
			setPriority(LocationRequest.PRIORITY_NO_POWER);
		}
	}

	@Override
	public boolean isDriving() {
		return isCurrentlyDriving;
	}

	@Override
	public void shutdown() {
		if (activityChangedReceiver != null) {
			lbm.unregisterReceiver(activityChangedReceiver);
			activityChangedReceiver = null;
		}
		isCurrentlyDriving = false;
		stopLocationTracking();
		resetLastKnownLocation();
		// Assigned directly, without setPriority, so the current source is not told; the source is
		// detached just below anyway.
		geolocationPriority = LocationRequest.PRIORITY_NO_POWER;
		fixListeners.clear();
		onGeolocationChangeListeners.clear();
		setLocationSource(null);
	}

	@Override
	public void addOnGeolocationChangeListener(IOnGeolocationChangeListener listener) {
		// Duplicates are rejected, so a listener is called at most once per fix.
		if (listener != null && !onGeolocationChangeListeners.contains(listener)) {
			onGeolocationChangeListeners.add(listener);
		}
	}

	@Override
	public void removeOnGeolocationChangeListener(IOnGeolocationChangeListener listener) {
		if (listener != null) {
			onGeolocationChangeListeners.remove(listener);
		}
	}

	/**
	 * Handles the local activity recognition broadcast: reads the DetectedActivity extra and sets
	 * driving mode to whether its type is IN_VEHICLE.
	 */
	private final class ActivityRecognitionChangeReceiver extends
			BroadcastReceiver {
		/**
		 * Last activity that was acted on, compared against to skip repeats of the same type.
		 */
		private DetectedActivity currentActivity;

		@Override
		public final void onReceive(Context context, Intent intent) {

			final String activityRecognitionBroadcastExtra = "activity_recognition_broadcast_extra";

			DetectedActivity activity = (DetectedActivity) intent.getExtras()
					.getParcelable(activityRecognitionBroadcastExtra);

			logger.trace("Received activity recognition update: "
					+ activity.toString());
			if (currentActivity != null) {
				logger.trace("Current activity: " + currentActivity);
				// A new confidence for the same type is ignored, unless driving was switched
				// elsewhere since (passive mode), so that the type applies again.
				if (currentActivity.getType() == activity.getType()
						&& isDriving() == (activity.getType() == DetectedActivity.IN_VEHICLE)) {
					logger.trace("activity is the same");
					return;
				}
			}
			currentActivity = activity;
			logger.trace("GeolocationController is driving: " + isDriving());
			// Any type other than IN_VEHICLE ends driving; for example IN_VEHICLE followed by
			// STILL gives setDriving(false) and the priority goes back to PRIORITY_NO_POWER.
			boolean isDriving = activity.getType() == DetectedActivity.IN_VEHICLE;
			setDriving(isDriving);
		}
	}

}
