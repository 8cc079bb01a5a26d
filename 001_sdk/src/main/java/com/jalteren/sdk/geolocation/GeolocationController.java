package com.jalteren.sdk.geolocation;

import android.location.Location;

import com.jalteren.sdk.phs.PhsController;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This class provides an abstraction layer above the Geolocation sources
 * present.
 *
 */
public class GeolocationController implements IOnGeolocationChangeListener {

    /**
     * GeolocationController instance.
     */
    private static GeolocationController instance;

    /**
     * Current source of location updates.
     */
    private IGeolocationSource locationSource;

    /**
     * Last known location.
     */
    private Location lastKnown = null;

    /**
     * Last known bearing.
     */
    private float lastKnownBearing = Float.NaN;

    /**
     * indicates if location source was stopped explicitly with stopLocationTracking() method
     */
    private boolean isStoppedExplicitly = false;

    /**
     * This queue will keep requested onfix listeners
     */
    private ConcurrentLinkedQueue<IOnFixListener> fixListeners;

    /**
     * This flag indicates if we have active listeners and should keep getting
     * location updates.
     */
    private boolean isActive = false;

    /**
     * This flag indicates if the device is currently considered to be driving.
     */
    private boolean isCurrentlyDriving = false;

    /**
     * Geolocation priority.
     */
    protected Integer geolocationPriority = null;

    /**
     * Constructor.
     */
    private GeolocationController() {
        this.fixListeners = new ConcurrentLinkedQueue<IOnFixListener>();
    }

    /**
     * Obtains instance of location controller.
     *
     * @return Location controller
     */
    public static GeolocationController getInstance() {
        // Created lazily on first use; later calls share this one controller and its listeners and
        // state.
        if (instance == null) {
            instance = new GeolocationController();
        }
        return instance;
    }

    /**
     * Sets the provided location source.
     *
     * @param locationSource
     *            Location geolocation source
     */
    public void setLocationSource(IGeolocationSource locationSource) {
        // The old source is stopped before it is replaced, so two sources never deliver fixes at
        // the same time.
        if (this.locationSource != null) {
            this.locationSource.deactivate();
        }
        this.locationSource = locationSource;

        // A new source does not know the stored priority, so it is reapplied here before tracking
        // restarts.
        setPriority(this.geolocationPriority);

        // If tracking was on, the new source takes over at once; otherwise it waits for
        // startLocationTracking.
        if (isActive) {
            startLocationTracking();
        }
    }

    /**
     * Sets the Geolocation Priority.
     *
     * @param newPriority
     *            New Priority value.
     */
    public void setPriority(Integer newPriority) {
        this.geolocationPriority = newPriority;

        // Only PlayServicesLocationSource accepts a priority. For other sources the value is just
        // stored, and null is stored as well.
        if ((locationSource != null) &&
                (locationSource instanceof PlayServicesLocationSource)) {
            ((PlayServicesLocationSource) this.locationSource).setPriority(this.geolocationPriority);
        }
    }

    public Integer getPriority() {
        return geolocationPriority;
    }

    /**
     * Getter method for location source.
     *
     * @return Location source.
     */
    public IGeolocationSource getLocationSource() {
        return locationSource;
    }

    /**
     * Starts the location tracking
     */
    public synchronized void startLocationTracking() {
        // Set even when there is no source yet, so a source attached later starts through
        // setLocationSource.
        isActive = true;
        if (locationSource != null) {
            locationSource.activate(this);
        }
        isStoppedExplicitly = false;
    }

    /**
     * Stops the location tracking
     */
    public synchronized void stopLocationTracking() {
        isActive = false;
        if (locationSource != null) {
            locationSource.deactivate();
        }
        // This flag is also set when setDriving(false) stops tracking, not only when a caller
        // stops it directly.
        isStoppedExplicitly = true;
    }

    @Override
    public void onGeolocationChange(Location location) {
        if (location == null) {
            return;
        }

        // A fix without a bearing still replaces the location, but the bearing from an earlier fix
        // is kept.
        lastKnown = location;

        if (lastKnown.hasBearing()) {
            lastKnownBearing = lastKnown.getBearing();
        }

        // Fix listeners are one-shot: each is called once with this fix and then removed.
        if (!fixListeners.isEmpty()) {
            // Each listener is taken off the queue as it is called, so one added meanwhile is not
            // dropped uncalled.
            IOnFixListener listener;
            while ((listener = fixListeners.poll()) != null) {
                listener.onLocationAcquired(lastKnown);
            }
        }

        // Every non-null fix goes on to PhsController, whether or not any listeners exist.
        PhsController.getInstance().trackLocation(location);
    }

    /**
     * Getter method for last known location.
     *
     * @return Last know location.
     */
    public Location getLastKnownLocation() {
        return this.lastKnown;
    }

    /**
     * Get last know bearing
     *
     * @return last know bearing
     */
    public float getLastKnownBearing() {
        return lastKnownBearing;
    }

    public void resetLastKnownLocation() {
        // After a reset, addOnFixListener queues listeners until a new fix arrives instead of
        // answering at once.
        lastKnown = null;
        lastKnownBearing = Float.NaN;
    }

    /**
     * Use this method to determine if the geolocation controller is actively
     * getting location updates.
     *
     * @return True if geolocation controller is active, otherwise false.
     */
    public boolean isActive() {
        return isActive;
    }

    /**
     * Interface for on location acquired listener.
     */
    public interface IOnFixListener {

        void onLocationAcquired(Location location);

    }

    /**
     * Adds a listener that will be notified when a location fix is acquired.
     */
    public void addOnFixListener(IOnFixListener listener) {
        if (listener == null) {
            return;
        }
        // With a known location, the listener is called right away on the caller's thread and is
        // never queued.
        if (this.getLastKnownLocation() != null) {
            listener.onLocationAcquired(lastKnown);
        } else {
            this.fixListeners.add(listener);
        }
    }

    /**
     * Removes a listener that will be notified when a location fix is acquired.
     */
    public void removeOnFixListener(IOnFixListener listener) {
        if (listener == null) {
            return;
        }

        this.fixListeners.remove(listener);
    }

    /**
     * Check if the user manually stopped location source
     *
     * @return boolean indicating if location source was manually stopped
     */
    public boolean getIsStoppedExplicitly(){
        return isStoppedExplicitly;
    }
    /**
     * Sets the driving state; starts location tracking when driving begins and
     * stops it when driving ends.
     *
     * @param isDriving
     *            New driving state.
     */
    public void setDriving(boolean isDriving) {
        // Repeated notifications with the same state are ignored, so tracking is not restarted on
        // every one.
        if (isDriving == this.isCurrentlyDriving) {
            return;
        }

        this.isCurrentlyDriving = isDriving;
        if (this.isCurrentlyDriving) {
            // Clearing the priority first means the source uses its default when driving starts.
            setPriority(null); //set to the default
			startLocationTracking();
        } else {
            stopLocationTracking();
        }
    }

    /**
     * Returns true if we are driving now based on the driving service
     * notification
     *
     * @return True if driving, otherwise false.
     */
    public boolean isDriving() {
        return this.isCurrentlyDriving;
    }
}
