package com.jalteren.sdk.geolocation;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Location source on the fused location provider; updates come back as broadcasts through a
 * PendingIntent and go to a weakly held listener.
 */
public class PlayServicesLocationSource implements
  IGeolocationSource,
  GoogleApiClient.ConnectionCallbacks,
  GoogleApiClient.OnConnectionFailedListener,
  LocationListener {

  private static final Logger logger = LoggerFactory.getLogger(PlayServicesLocationSource.class);

  /**
   * Held weakly so this source does not keep the listener alive; once it is collected, updates are
   * dropped.
   */
  private WeakReference<IOnGeolocationChangeListener> weakCallback;

  final class LocationBroadcastReceiver extends BroadcastReceiver {
    private final String locationChangedAction;

    LocationBroadcastReceiver() {
      // The random UUID makes the action unique per instance, so two sources with the same tag
      // never receive each other's broadcasts.
      locationChangedAction = (instanceTag + ".LOCATION_CHANGED_ACTION." + UUID.randomUUID());
    }

    protected String getAction() {
      return locationChangedAction;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // A missing extra yields null, which onLocationChanged ignores.
      Location location = intent.getParcelableExtra("com.google.android.location.LOCATION");
      onLocationChanged(location);
    }
  }

  private final PendingIntent pendingLocationIntent;
  private final LocationBroadcastReceiver locationReceiver;
  private final Context context;
  protected LocationRequest locationRequest;

  // Non-final so that a client can be injected through the package-local constructor
  private GoogleApiClient locationClient;
  /**
   * Volatile so isActive() sees the latest value from callbacks that do not take the lock.
   */
  protected volatile boolean isSourceActive = false;

  private static final int MILLISECONDS_PER_SECOND = 1000;

  // Update interval in seconds (used when requesting updates)
  public static final int UPDATE_INTERVAL_IN_SECONDS = 10;

  // Update interval in milliseconds
  private static final long UPDATE_INTERVAL =
    MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;

  // Fastest update interval in seconds
  private static final int FASTEST_INTERVAL_IN_SECONDS = 1;

  // Fastest update interval in milliseconds
  private static final long FASTEST_INTERVAL =
    MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

  // Base priority
  private static final int DEFAULT_PRIORITY = LocationRequest.PRIORITY_HIGH_ACCURACY;

  private static final String DEFAULT_INSTANCE_TAG = "DEFAULT";

  private String instanceTag = "";

  public PlayServicesLocationSource(Context context) {
    this(context, DEFAULT_INSTANCE_TAG);
  }

  public PlayServicesLocationSource(Context context, String instanceTagArg) {
    this(context, instanceTagArg, null);
  }

  PlayServicesLocationSource(Context context, String instanceTagArg, GoogleApiClient locationClient) {
    this.instanceTag = instanceTagArg;
    // The application context is kept so the source does not hold on to an Activity.
    this.context = context.getApplicationContext();

    // Create a new global location parameters object
    locationRequest = LocationRequest.create();

    // Set the fastest update interval
    locationRequest.setFastestInterval(FASTEST_INTERVAL);

    // Set the default priority
    locationRequest.setPriority(getDefaultPriority());

    // Set the update interval
    locationRequest.setInterval(UPDATE_INTERVAL);

    if (locationClient == null) {
      // Create a new location client, using the enclosing class to handle callbacks.
      this.locationClient = new GoogleApiClient.Builder(context, this, this)
        .addApi(LocationServices.API)
        .build();
    } else {
      this.locationClient = locationClient;
    }
    locationReceiver = new LocationBroadcastReceiver();
    Intent locationIntent = new Intent(locationReceiver.getAction());
    // Restricting the intent to this package keeps the broadcast inside the app.
    locationIntent.setPackage(this.context.getPackageName());
    // FLAG_CANCEL_CURRENT replaces any matching PendingIntent; with the unique action each
    // instance gets its own.
    pendingLocationIntent = PendingIntent.getBroadcast(this.context, 0, locationIntent,
      PendingIntent.FLAG_CANCEL_CURRENT);
  }

  public void setLocationChangeListener(IOnGeolocationChangeListener listener) {
    weakCallback = new WeakReference<>(listener);
  }

  @Override
  public synchronized void activate(IOnGeolocationChangeListener locationListener) {
    // The listener is replaced even when the source is already active.
    setLocationChangeListener(locationListener);

    if (isActive()) {
      return;
    }
    isSourceActive = true;
    // The receiver is registered only when a fresh connection is started.
    if (!locationClient.isConnecting() && !locationClient.isConnected()) {
      logger.debug("[{}]Activate location source", instanceTag);
      context.registerReceiver(locationReceiver, new IntentFilter(locationReceiver.getAction()));
      locationClient.connect();
    }
  }

  public synchronized void setPriority(Integer priority) {
    if (priority == null) {
      priority = getDefaultPriority();
    }
    // An unknown value is only logged and is still applied below.
    validatePriority(priority);

    // Is this the same already? If so ignore updating the api
    if (priority == locationRequest.getPriority()) {
      return;
    }

    logger.debug("[{}]Set priority: {}", instanceTag, priority);

    locationRequest.setPriority(priority);

    // While inactive only the stored request changes; it takes effect on the next connect.
    if (!isActive()) {
      return;
    }

    // If we are connected, then tell the api - otherwise the next time we connect we will
    // get the updated priority
    if (!locationClient.isConnected()) {
      // onConnected will then request updates with the new priority.
      locationClient.reconnect();
    } else {
      // The old request is removed before requesting again with the new priority.
      LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, pendingLocationIntent);
      requestLocationUpdates();
    }
  }

  private void validatePriority(int priority) {
    if (priority != LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
      && priority != LocationRequest.PRIORITY_HIGH_ACCURACY
      && priority != LocationRequest.PRIORITY_LOW_POWER
      && priority != LocationRequest.PRIORITY_NO_POWER) {
      logger.error("[{}]Invalid priority: {}", instanceTag, priority);
    }
  }

  public void resetPriority() {
    // Same effect as setPriority(null).
    setPriority(DEFAULT_PRIORITY);
  }

  public int getDefaultPriority() {
    return DEFAULT_PRIORITY;
  }

  @Override
  public synchronized void deactivate() {
    // The listener is dropped even when the source was already inactive.
    weakCallback = null;
    if (!isActive()) {
      return;
    }
    isSourceActive = false;
    logger.debug("[{}]Deactivate location source", instanceTag);
    if (locationClient.isConnected()) {
      logger.debug("[{}]Remove location updates", instanceTag);
      LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, pendingLocationIntent);
    }
    // A connection still under way is dropped too, so it cannot complete while inactive.
    logger.debug("Send request to disconnect");
    locationClient.disconnect();
    context.unregisterReceiver(locationReceiver);
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    logger.error("LocationClient connection failed: {}", connectionResult.getErrorCode());
  }

  @Override
  public void onConnected(Bundle connectionHint) {
    logger.debug("[{}]LocationSource connected", instanceTag);

    // A connected callback already under way can still arrive after deactivate().
    if (!isActive()) {
      // Maybe there was a pending connection, but now we are not actually active
      // This can happen if we receive a connected call back while a priority change is occurring
      return;
    }

    // Else keep going and request the updates
    requestLocationUpdates();
  }

  private void requestLocationUpdates () {
    // Request the updates with the new values
    if (locationRequest != null) {
      logger.debug("[{}]Request location updates with priority: {}, Update interval: {}", instanceTag,
        locationRequest.getPriority(),
        locationRequest.getInterval());
      LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest,
        pendingLocationIntent);
    }

    // Also, ask for the last location tracks
    onLocationChanged(LocationServices.FusedLocationApi.getLastLocation(locationClient));
  }

  @Override
  public void onConnectionSuspended(int cause) {
    logger.debug("[{}]LocationSource disconnected", instanceTag);
    // While active, a suspension leads to a reconnect, and onConnected then requests updates
    // again.
    if (!isActive()) {
      // If we are not active, stay disconnected
      return;
    }

    // Otherwise, reconnect
    locationClient.reconnect();
  }

  @Override
  public void onLocationChanged(Location location) {
    // Null comes from getLastLocation or from a broadcast without the location extra.
    if (location == null) {
      return;
    }

    logger.debug("[{}]Location update: {}: {}: {}", instanceTag, location.toString(), location.getProvider(), locationRequest.getPriority());
    IOnGeolocationChangeListener callback = weakCallback != null ? weakCallback.get() : null;
    if (callback != null) {
      callback.onGeolocationChange(location);
    }
  }

  public GoogleApiClient getLocationClient() {
    return locationClient;
  }

  boolean isActive() {
    return isSourceActive;
  }

  IOnGeolocationChangeListener getOnLocationListener() {
    return weakCallback != null ? weakCallback.get() : null;
  }
}
