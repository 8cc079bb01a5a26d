/*
 * Keeps a set of routes current and warns about incidents ahead on the chosen one. The constructor
 * starts alerts at once: it registers for location updates and asks the route manager for routes,
 * passing itself as the response listener. Each route result is handed to a RouteTracker and, if
 * no alert timer is running, starts the incident check, which then reschedules itself through
 * one-shot timers. Each route request that goes out schedules a refresh, and errors are either
 * retried or reported. Location updates classify the position against the route, stop alerts at
 * the destination and request new routes from the current position when off route.
 */
package com.jalteren.sdk;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.google.maps.android.SphericalUtil;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.model.RoutesCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RouteIncidentAlert controls alert notification for specific route.
 */
public class RouteIncidentAlert implements ICancellable,
        IOnGeolocationChangeListener,
        RouteManager.IRouteResponseListener {

    private final Logger logger = LoggerFactory.getLogger(RouteIncidentAlert.class);

    private RouteManager routeManager;

    /**
     * Delay between incident checks, and the divisor that turns an hour of travel into the
     * look-ahead radius.
     */
    private long alertIntervalMs;
    private float speedFactor;
    private AlertsManager.IFilter<Incident> filter;
    private Comparator<Incident> comparator;

    private RouteTracker tracker;
    private Timer alertProcessTimer;
    private boolean alertActive = false;
    private AlertsManager.IOnRouteStatusListener routeStatusListener;
    private AlertsManager.IIncidentsAlertListener alertListener;
    /**
     * Number of immediate re-requests allowed after a failed route request before the error is
     * reported.
     */
    private int retryNumber;
    private IGeolocationController geolocationController;

    /**
     * All listeners, options and the tracker are stored before the null check, so a null
     * controller throws before any request is made. The alternates count is set from routeIndex
     * before startAlerts sends the first request. The refresh interval is read once here, and
     * later refreshes keep using it.
     */
    RouteIncidentAlert(RouteManager.IRouteResponseListener routeListener,
                       AlertsManager.IIncidentsAlertListener alertListener,
                       AlertsManager.IOnRouteStatusListener routeStatusListener,
                       RouteManager.RouteOptions routeOptions,
                       long alertIntervalMs,
                       float speedFactor,
                       int routeIndex,
                       int retryNumber,
                       AlertsManager.IFilter<Incident> filter,
                       Comparator<Incident> comparator,
                       IGeolocationController geoLocationController) {
        this.routeListener = routeListener;
        this.alertListener = alertListener;
        this.routeStatusListener = routeStatusListener;
        this.routeOptions = routeOptions;

        this.alertIntervalMs = alertIntervalMs;
        this.speedFactor = speedFactor;
        activeRouteIndex = routeIndex;
        this.retryNumber = retryNumber;
        this.filter = filter;
        this.comparator = comparator;

        this.tracker = new RouteTracker();

        if( geoLocationController == null ) {
            throw JalterenException.getParameterNullException("geoLocationController" );
        }

        routeManager = JalterenCore.getRouteManager();
        routeRefreshIntervalMs = routeManager.getRefreshIntervalMs(RouteManager.Actions.REQUEST_ROUTES);
        geolocationController = geoLocationController;
        // Can be null when no fix exists yet. checkIncidents then skips the lookup but still
        // reschedules its timer.
        currentLocation = geoLocationController.getLastKnownLocation();
        this.routeOptions.setNumAlternates(routeIndex);
        startAlerts();
    }

    public int getRouteIndex() {
        return activeRouteIndex;
    }

    /**
     * The first request has already gone through the manager from JalterenCore, so a replacement
     * only affects later requests.
     */
    void setRouteManager( RouteManager routeManager ) {
        this.routeManager = routeManager;
    }

    /**
     * A replaced tracker has no route until the next onResult calls setRouteToTrack.
     */
    void setRouteTracker( RouteTracker tracker ) {
        this.tracker = tracker;
    }

    private Location currentLocation = null;
    private long routeRefreshIntervalMs = 0;
    /**
     * Handle of the request in flight. While it is non-null, requestRoute returns early, so
     * refresh ticks and repeated off-route updates add no duplicate requests.
     */
    private ICancellable activeRouteRequest;
    private Route routeToTrack;
    private RoutesCollection activeRoutesCollection;
    private int activeRouteIndex;
    private RouteManager.RouteOptions routeOptions;
    private Timer routeRefreshTimer;
    /**
     * Set once retries run out. It hides OFF_ROUTE notices and blocks off-route re-requests until
     * a result arrives.
     */
    private boolean routeRequestFailed = false;
    private RouteManager.IRouteResponseListener routeListener;

    private void startAlerts() {
        logger.debug("Start alert: interval:{}, speedFactor:{}",
                alertIntervalMs, speedFactor);

        alertActive = true;
        // Listen to geolocation notifications
        geolocationController.addOnGeolocationChangeListener(this);

        requestRoute();
    }

    private void stopAlerts() {
        logger.debug("Stop alert");
        // The flag is cleared first, so timer tasks or callbacks that run later find isAlertActive
        // false and schedule no new timers.
        alertActive = false;
        activeRoutesCollection = null;

        cancelAlertTimer();
        cancelRouteRefreshTimer();
        tracker.setRoute(null);

        geolocationController.removeOnGeolocationChangeListener(this);
    }

    public boolean isAlertActive () {
        return alertActive;
    }

    /**
     * Occurs when we process route collection
     * @param data Routes information
     */

    @Override
    public void onResult(RoutesCollection data) {

        routeRequestFailed = false;
        retriesUsed = 0;
        logger.debug("New route received. Num routes: {}", data.getRoutes().size());

        activeRoutesCollection = data;
        activeRouteRequest = null;

        // Example: with two routes returned and activeRouteIndex 3, 3 > 1 holds and route 0 is
        // tracked instead.
        if (activeRouteIndex > data.getRoutes().size() - 1) {
            logger.warn("Active route index is greater than amount of routes we received. Resetting activeRouteIndex to '0'");
            activeRouteIndex = 0;
        }

        routeToTrack = data.getRoutes().get(activeRouteIndex);

        setRouteToTrack(routeToTrack);

        if(routeListener != null){
            routeListener.onResult(data);
        }
        // No alert timer is running yet, so check for incidents right away
        if( alertProcessTimer == null ) {
            checkIncidents();
        }
    }

    private void setRouteToTrack(Route route) {

        logger.debug("Set route to track: " + route.toString());
        tracker.setRoute(route);
    }

    /**
     * Always returns a new list, never null. Incidents the filter rejects are dropped, and the
     * rest keep their input order unless a comparator is given. Collections.sort is stable, so
     * incidents that compare equal also keep that order.
     */
    private List<Incident> filterAndSortIncidents(List<Incident> incidents){

        List<Incident> returnList = new ArrayList<Incident>();
        if(null == incidents || incidents.isEmpty()){
            return returnList;
        }

        if (null != filter) {
            for (Incident incident : incidents) {
                boolean itemAllowed = filter.isItemAllowed(incident);
                if (itemAllowed == false) {
                    continue;
                }

                returnList.add(incident);
            }
        }else{
            returnList.addAll(incidents);
        }

        if(null != comparator){
            Collections.sort(returnList, comparator);
        }

        return returnList;
    }

    /**
     * Counts retries in the current failure run. Both onResult and a final error reset it to 0.
     */
    private int retriesUsed = 0;

    /**
     * Occurs when we get route request error
     * @param error Route request error
     */
    @Override
    public void onError(Error error) {
        logger.error("Error in route request: {}", error.getErrorMessage());

        activeRouteRequest = null;
        // Leaving alertProcessTimer null here means the next onResult runs checkIncidents at once
        // and restarts the alert loop.
        cancelAlertTimer();
        cancelRouteRefreshTimer();
        // While alerts are active, retries right away up to retryNumber times. After that, or once
        // alerts are stopped, it reports the error; the refresh timer runs only while they are active.
        if(isAlertActive() && retriesUsed < retryNumber) {
            retriesUsed++;
            requestRoute();
        } else {
            retriesUsed = 0;
            routeRequestFailed = true;
            resetRouteRefreshTimer();

            if (routeListener != null) {
                routeListener.onError(error);
            }
        }
    }

    @Override
    public synchronized void onGeolocationChange(Location location) {
        currentLocation = location;

        if( !isAlertActive() ) {
            // Location updates may still arrive after alerts were stopped
            logger.error("For some reason we received location update whule alert is not active!");
            geolocationController.removeOnGeolocationChangeListener(this);
            return;
        }

        if (activeRoutesCollection == null || location == null) {
            // Routes must be loaded and location known to check route status
            return;
        }

        LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
        // The index is in range, since onResult clamped it and the off-route branch sets it to 0
        // before the collection changes.
        Route activeRoute = activeRoutesCollection.getRoutes().get(activeRouteIndex);

        AlertsManager.IOnRouteStatusListener.OnRouteStatus routeStatus = getRouteStatus(activeRoute, loc);

        if (routeStatusListener != null) {
            // While route requests are failing, the position cannot be matched to a fresh route,
            // so repeated OFF_ROUTE notices are held back. All other statuses still pass.
            if(!(routeRequestFailed &&
                    routeStatus == AlertsManager.IOnRouteStatusListener.OnRouteStatus.OFF_ROUTE)) {
                routeStatusListener.onRouteStatus(routeStatus);
            }
        }

        // Based on route status, we may initiate actions
        if (routeStatus == AlertsManager.IOnRouteStatusListener.OnRouteStatus.AT_DESTINATION
                ) {
            logger.debug("We reached our destination. Stop alerts");
            stopAlerts();
        } else if (routeStatus == AlertsManager.IOnRouteStatusListener.OnRouteStatus.OFF_ROUTE && !routeRequestFailed) {
            logger.debug("We are off route. Recalculating route");
            cancelAlertTimer();
            cancelRouteRefreshTimer();
            // The new request starts from where the user is. Index 0 is chosen because the old
            // index refers to a list that is being replaced.
            routeOptions.setStart(GeoPoint.fromLocation(currentLocation));
            activeRouteIndex = 0;
            requestRoute();
        }
    }

    /**
     * Runs both from onResult and on the alert timer's thread. Every path reschedules except the
     * one where routes are missing.
     */
    private void checkIncidents() {
        if (alertListener != null
                && currentLocation != null) {
            if (activeRoutesCollection == null) {
                logger.debug("Route is not ready - postpone alert check until route is ready");
                // No new timer is set here. The loop resumes when onResult finds alertProcessTimer
                // null.
                cancelAlertTimer();
                return;
            } else {
                logger.debug("Check for incidents in radius(meters): " + getLookAheadDistance());

                LatLng loc = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                List<Incident> incidentsToAlert = tracker.getIncidentCluster(loc, getLookAheadDistance());
                //Filter incidents to alert
                incidentsToAlert = filterAndSortIncidents(incidentsToAlert);

                if (incidentsToAlert != null && !incidentsToAlert.isEmpty()) {
                    alertListener.onResult(incidentsToAlert);
                }
            }
        }
        resetAlertTimer();
    }

    /**
     * Distances come from SphericalUtil in meters. The start is tested before the destination, so
     * a point 150 m from both ends of a short route reports AT_START.
     */
    private AlertsManager.IOnRouteStatusListener.OnRouteStatus getRouteStatus(Route route, LatLng location){
        if(!tracker.isOnRoute(location)){
            return AlertsManager.IOnRouteStatusListener.OnRouteStatus.OFF_ROUTE;
        }else if(SphericalUtil.computeDistanceBetween(location, route.getPoints().get(0).toLatLng()) < 200){
            return AlertsManager.IOnRouteStatusListener.OnRouteStatus.AT_START;
        }else if(SphericalUtil.computeDistanceBetween(location, route.getPoints().get(route.getPoints().size() - 1).toLatLng()) < 200){
            return AlertsManager.IOnRouteStatusListener.OnRouteStatus.AT_DESTINATION;
        }else{
            return AlertsManager.IOnRouteStatusListener.OnRouteStatus.ON_ROUTE;
        }
    }

    private final float MIN_SPEED_ALLOWED_MPS = 4.4704f;    // 10mph

    /**
     * Speed in m/s, raised to at least 10 mph, is scaled to meters per hour and divided by
     * speedFactor. Example: standing still with speedFactor 60 gives 4.4704 × 3600 / 60 ≈ 268 m,
     * the distance covered in one minute.
     */
    private double getLookAheadDistance(){
        // Returns meters
        float speed = Math.max(currentLocation.getSpeed(), MIN_SPEED_ALLOWED_MPS);
        speed = speed * 60 * 60;
        return speed / speedFactor;
    }

    /**
     * Each run schedules a single task on a new Timer thread. When this is called from inside that
     * task, Timer.cancel lets the running task finish.
     */
    private synchronized void resetAlertTimer() {
        logger.debug("Reset alert timer");
        cancelAlertTimer();

        if(isAlertActive()) {
            alertProcessTimer = new Timer();
            alertProcessTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    logger.debug("Alert update timeout reached");
                    checkIncidents();
                }
            }, alertIntervalMs);
        }
    }

    private synchronized void cancelAlertTimer() {
        if (alertProcessTimer != null) {
            alertProcessTimer.cancel();
            alertProcessTimer = null;
        }
    }

    private synchronized void resetRouteRefreshTimer() {
        logger.debug("Reset route refresh timer");
        cancelRouteRefreshTimer();

        // After stopAlerts no new timer is created, as in resetAlertTimer.
        if(!isAlertActive()) {
            return;
        }
        // The task calls requestRoute, which schedules the next refresh when it sends a request.
        // This repeats the refresh every routeRefreshIntervalMs while alerts stay active.
        routeRefreshTimer = new Timer();
        routeRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                    requestRoute();
            }
        }, routeRefreshIntervalMs);
    }

    /**
     * Every request that goes out also restarts the refresh timer, so a refresh comes due one
     * interval after the latest request.
     */
    private void requestRoute() {
        if(activeRouteRequest != null){
            return;
        }
        activeRouteRequest = routeManager.requestRoutes(routeOptions, this);
        resetRouteRefreshTimer();
    }

    private synchronized void cancelRouteRefreshTimer() {
        if (routeRefreshTimer != null) {
            routeRefreshTimer.cancel();
            routeRefreshTimer = null;
        }
    }

    @Override
    public void cancel() {
        stopAlerts();
    }

    /**
     * Registers for locations again and requests routes. Incident checks stay idle until that
     * route result arrives.
     */
    public void start(){
        startAlerts();
    }
}
