package com.jalteren.sdk.geolocation;

import android.location.Location;

/**
 * Helper interface for abstracting of the geolocation controller
 */
public interface IGeolocationController {

  /**
   * JalterenUrlFetcher reads this flag to choose the priority it restores after a one-off fix.
   */
  void setDriving(boolean isDriving);

  boolean isDriving();

  void addOnGeolocationChangeListener(IOnGeolocationChangeListener listener);

  void removeOnGeolocationChangeListener(IOnGeolocationChangeListener listener);

  /**
   * Fix listeners are kept apart from change listeners; JalterenUrlFetcher removes its own after the
   * first fix.
   */
  void addOnFixListener(IOnGeolocationChangeListener listener);

  void removeOnFixListener(IOnGeolocationChangeListener listener);

  /** Geolocation variables */
  Location getLastKnownLocation();

  /**
   * Start location tracker to receive the updates.
   */
  void startLocationTracking();

  /**
   * Stop location tracker to stop receive the updates.
   */
  void stopLocationTracking();

  /**
   * Update current location from other source
   */
  void updateCurrentLocation(Location location);

  /**
   * Setup using location source priority.
   * @param priority - location source priority, or null for the default one
   */
  void setPriority(Integer priority);

  /**
   * Paired with setPriority, where null selects the source default.
   */
  Integer getPriority();

  /**
   * Returns the last known bearing as a float value in degrees.
   */
  float getLastKnownBearing();

  boolean isActive();

  /**
   * Sets the location source to be used by this controller.
   *
   * @param source - a new location source
   */
  void setLocationSource(IGeolocationSource source);

  /**
   * Reset cached geolocation variables
   */
  void resetLastKnownLocation();

  IGeolocationSource getLocationSource();

  /**
   * Shutdown the geolocation controller and current location source.
   */
  void shutdown();
}
