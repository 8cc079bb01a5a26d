/*
 * Looks up the device's base URLs for its current position and reports the outcome to an
 * IUrlFetchListener. getBaseUrl() starts a two-minute watchdog timer, then either passes the last
 * known location straight to a one-shot fix listener or raises the location priority and waits for
 * a fix. The fix listener detaches itself, stops the timer, sends the request through
 * RequestFactory and restores a driving-dependent priority. currentRequest and locationChecker
 * together mark an attempt in progress, and cancel() clears both along with the listener.
 */
package com.jalteren.sdk.auth;

import android.location.Location;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.location.LocationRequest;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.JalterenException;
import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.jalteren.sdk.model.BaseUrl;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.transport.RequestFactory;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JalterenUrlFetcher {

  private final static Logger logger = LoggerFactory.getLogger(JalterenUrlFetcher.class);

  private final IUrlFetchListener resultListener;
  private final IGeolocationController geolocationController;

  public interface IUrlFetchListener {
    void onUrlFetchSuccess(BaseUrl baseUrl);

    void onUrlFetchFailed(VolleyError error);
  }

  /**
   * 2 × 60 × 1000 = 120000 ms before the watchdog reports a failed fix.
   */
  private final static long WAIT_FOR_LOCATION_FIX_DELAY = 2 * 60 * 1000; // 2 minutes

  private final RequestFactory requestFactory;
  private IOnGeolocationChangeListener geoFixListener;
  private Timer locationChecker;
  private ICancellable currentRequest;

  public JalterenUrlFetcher(IUrlFetchListener listener, IGeolocationController geolocationController) {
    this(listener, geolocationController, new RequestFactory());
  }

  /**
   * The listener and controller are null-checked here, but requestFactory is not.
   */
  JalterenUrlFetcher(IUrlFetchListener listener,
                  IGeolocationController geolocationController,
                  RequestFactory requestFactory) {
    if (listener == null || geolocationController == null) {
      throw new JalterenException(JalterenException.PARAMETER_NULL);
    }
    this.resultListener = listener;
    this.geolocationController = geolocationController;
    this.requestFactory = requestFactory;
  }

  /**
   * While a request is outstanding or a fix is awaited, a second call returns at once and produces
   * no callback.
   */
  public void getBaseUrl() {
    // A fetch stays busy from the moment the timer is scheduled until the response arrives, the
    // watchdog fires, or cancel() runs.
    if (currentRequest != null || locationChecker != null) {
      logger.debug("Base URL request already in progress for this instance");
      return;
    }

    // Timer for unsuccessful location
    locationChecker = new Timer();
    // Runs on the Timer's own thread. It nulls locationChecker before notifying, so the failure
    // callback may start a new fetch.
    locationChecker.schedule(new TimerTask() {
      @Override
      public void run() {
        geolocationController.removeOnFixListener(geoFixListener);
        logger.error("Unable to get a LOCATION FIX");
        if (locationChecker != null) {
          locationChecker.cancel();
          locationChecker = null;
        }
        resultListener.onUrlFetchFailed(new VolleyError("Unable to get a LOCATION FIX"));
        resetGeoLocationTracker();
      }
    }, WAIT_FOR_LOCATION_FIX_DELAY);

    Location currentLocation = geolocationController.getLastKnownLocation();

    // The listener is reused across calls. cancel() nulls it, so the next fetch builds a fresh
    // one.
    if (geoFixListener == null) {
      geoFixListener = createGeoFixListener();
    }
    // The timer must already exist at this point. This synchronous call cancels it, and a timer
    // scheduled afterwards would later report a failure even though the request succeeded.
    if (currentLocation != null) {
      // Fetch base url with last known location
      geoFixListener.onGeolocationChange(currentLocation);
    } else {
      // Wait location fix from geolocation controller
      // Boost location source to speed up it
      geolocationController.setPriority(null);
      geolocationController.addOnFixListener(geoFixListener);
    }
  }

  private IOnGeolocationChangeListener createGeoFixListener() {
    return new IOnGeolocationChangeListener() {
      @Override
      public void onGeolocationChange(Location location) {
        // The listener detaches itself so that later fixes cannot start a second request.
        geolocationController.removeOnFixListener(this);
        if (locationChecker != null) {
          locationChecker.cancel();
          locationChecker = null;
        }
        logger.debug("Current location acquired. Fetch base urls");
        // This sets currentRequest, which keeps blocking new getBaseUrl() calls until a response
        // callback clears it.
        getBaseUrl(location);
        resetGeoLocationTracker();
      }
    };
  }

  private void resetGeoLocationTracker() {
    // Restores PRIORITY_NO_POWER when not driving. When driving it passes null, which selects the
    // controller's default priority.
    if (!geolocationController.isDriving()) {
      // Reset location source priority to Passive mode
      geolocationController.setPriority(LocationRequest.PRIORITY_NO_POWER);
    } else {
      // Make location source to use default priority
      geolocationController.setPriority(null);
    }
  }

  protected void getBaseUrl(Location location) {
    if (null == location) {
      throw new JalterenException(JalterenException.PARAMETER_NULL);
    }

    // Both callbacks clear currentRequest before notifying, so a listener may immediately call
    // getBaseUrl() again.
    currentRequest = requestFactory.createDeviceBaseUrlsRequest(
        GeoPoint.fromLocation(location),
        new Response.Listener<BaseUrl>() {
          @Override
          public void onResponse(BaseUrl response) {
            if (null != resultListener) {
              currentRequest = null;
              resultListener.onUrlFetchSuccess(response);
            }
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            if (null != resultListener) {
              currentRequest = null;
              resultListener.onUrlFetchFailed(error);
            }
          }
        }).execute();
  }

  /**
   * Stops whichever stage is pending without calling either listener method, then restores the
   * priority as after a fix.
   */
  public void cancel() {
    logger.debug("Cancel base URL fetcher");
    if (currentRequest != null) {
      currentRequest.cancel();
      currentRequest = null;
    }
    if (geoFixListener != null) {
      geolocationController.removeOnFixListener(geoFixListener);
      geoFixListener = null;
    }
    if (locationChecker != null) {
      locationChecker.cancel();
      locationChecker = null;
    }

    resetGeoLocationTracker();
  }
}
