package com.jalteren.sdk.geolocation;

/**
 * Source of location fixes, such as {@link PlayServicesLocationSource} or one that the application
 * hands to {@link com.jalteren.sdk.JalterenCore#setLocationSource(IGeolocationSource)}.
 */
public interface IGeolocationSource {

  /**
   * Starts delivering location fixes to the given listener.
   *
   * @param listener receives each new fix
   */
  void activate(IOnGeolocationChangeListener listener);

  /**
   * Stops delivering location fixes.
   */
  void deactivate();
}
