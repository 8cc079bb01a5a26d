package com.jalteren.sdk.geolocation;

import android.location.Location;

/**
 * Notified of each new location fix.
 */
public interface IOnGeolocationChangeListener {

  /**
   * @param location the new location fix
   */
  void onGeolocationChange(Location location);
}
