/*
 * Polls for incidents around the last known location and hands new ones to an alert listener. A
 * one-shot Timer fires after alertIntervalMs and first requests congestion incidents only; if a
 * flow incident is among them it requests all incidents in the radius, otherwise it passes an
 * empty list on. Every result or error reschedules the timer, so the cycle repeats until cancel.
 * Results lose incidents already alerted within the hour, keep those inside the forward cone of
 * the current heading that pass the filter, are sorted and timestamped, then reach the listener.
 * The search radius grows with speed and shrinks with speedFactor.
 */
package com.jalteren.sdk;

import android.location.Location;

import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class which handles incidents alerting mechanism
 */
public class IncidentAlert implements ICancellable, IncidentsManager.IIncidentsResponseListener {
    private final Logger logger = LoggerFactory.getLogger(IncidentAlert.class);
    private AlertsManager.IIncidentsAlertListener listener;

    // lowest boundary -> 10mph
    private final float MIN_SPEED_ALLOWED_MPS = 4.4704f;

    /**
     * Delay from the end of one cycle to the next request; the timer fires once and is rescheduled
     * after each result or error.
     */
    private long alertIntervalMs;
    /**
     * Divisor of the speed-derived radius: a larger factor gives a smaller search area.
     */
    private float speedFactor;
    private AlertsManager.IFilter<Incident> filter;
    private Comparator<Incident> comparator;
    private IncidentsManager incidentManager;
    /**
     * Set when the congestion request is sent and kept through the follow-up request for all
     * incidents; cleared by a result, an error or cancel, so cycles never overlap.
     */
    private boolean isInProgress = false;
    private ICancellable currentRequest = null;
    private Timer timer;

    // incident id -> time when it was last reported
    private Map<Long, Long> notifiedIncidentsMap;
    private static final long ALERT_STORAGE_TIME_MS = 60 * 60 * 1000;// 1 hour

    /**
     * Full width of the forward cone: incidents whose bearing angle from the heading is more than
     * half of it are skipped, so 90 keeps angles up to 45.
     */
    private float forwardConeAngle = 0;

    private IGeolocationController geolocationController;
    private IncidentsManager.IncidentRadiusOptions requestParams = null;

    /**
     * A null comparator or filter is replaced by the IncidentUtils default, and a null geolocation
     * controller throws before any timer starts; otherwise the first request runs one interval
     * after construction.
     */
    IncidentAlert(AlertsManager.IIncidentsAlertListener listener, long alertIntervalMs, float speedFactor,
            AlertsManager.IFilter<Incident> filter, Comparator<Incident> comparator, float forwardConeAngle,
            IGeolocationController geoLocationController) {
        this.listener = listener;
        this.alertIntervalMs = alertIntervalMs;
        this.speedFactor = speedFactor;

        this.filter = filter;
        this.comparator = comparator;
        notifiedIncidentsMap = new HashMap<Long, Long>();

        if (this.comparator == null) {
            this.comparator = IncidentUtils.getDefaultComparator();
        }

        if (this.filter == null) {
            this.filter = IncidentUtils.getDefaultFilter();
        }

        if (geoLocationController == null) {
            throw JalterenException.getParameterNullException("geoLocationController");
        }

        incidentManager = new IncidentsManager();
        this.forwardConeAngle = forwardConeAngle;
        geolocationController = geoLocationController;
        start();
    }

    /**
     * Dropping the timer also stops any pending fix-listener retry, since those retries run only
     * while timer is non-null.
     */
    @Override
    public void cancel() {
        isInProgress = false;
        if (currentRequest != null) {
            currentRequest.cancel();
            currentRequest = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void start() {
        resetUpdateTimer();
    }

    /**
     * Any pending timer is cancelled first, so at most one run is queued; the task runs
     * requestCongestions on the Timer's own thread.
     */
    private void resetUpdateTimer() {
        logger.debug("Resetting alert update timer. Next update will be in {} milliseconds", alertIntervalMs);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                requestCongestions();
            }

        }, alertIntervalMs);
    }

    /**
     * This method first of all requests congestions only. If there are any
     * congestions - it will request all incidents in the given radius
     */
    private void requestCongestions() {
        // A timer firing while a request is still open does nothing.
        if (isInProgress) {
            return;
        }
        // Kept in a field so getLastRequestedDistance can report the radius.
        requestParams = generateRadiusOptions();
        if (requestParams != null) {
            logger.debug("Request congestions");
            isInProgress = true;
            // 8 - congestion incidents only
            requestParams.setIncidentType(IncidentsManager.INCIDENT_RESULT_TYPE_CONGESTION);
            currentRequest = incidentManager.getIncidentsInRadius(requestParams,
                    new IncidentsManager.IIncidentsResponseListener() {

                        @Override
                        public void onResult(List<Incident> data) {
                            // An empty list still goes through onResult, which reschedules the
                            // timer before returning early.
                            if (!isFlowIncidentsPresent(data)) {
                                logger.debug("No congestions around! Do not request all incidents");
                                data.clear();
                                IncidentAlert.this.onResult(data);
                            } else {
                                logger.debug("Congestions present - requesting all incidents");
                                // The timer is not reset here; the next cycle is scheduled only
                                // when this second request answers.
                                requestAllIncidents();
                            }
                        }

                        @Override
                        public void onError(Error error) {
                            IncidentAlert.this.onError(error);
                        }
                    });
        } else {
            logger.debug("Request congestions: current locaiton is not ready - waiting for current location");
            // No timer is scheduled on this path. The next attempt happens only when the first fix
            // arrives through the one-shot fix listener, and only if cancel has not dropped the timer.
            geolocationController.addOnFixListener(new IOnGeolocationChangeListener() {
                @Override
                public void onGeolocationChange(Location location) {
                    // retry once a location fix is available
                    if (timer != null) {
                        requestCongestions();
                    }
                }
            });
        }
    }

    private boolean isFlowIncidentsPresent(List<Incident> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (Incident incident : list) {
            // 3 - flow incident
            if (incident.getType() == IncidentsManager.INCIDENT_TYPE_FLOW) {
                return true;
            }
        }
        return false;
    }

    private void requestAllIncidents() {
        // The radius is recomputed from the current last known location rather than reused from
        // the congestion request.
        requestParams = generateRadiusOptions();
        if (requestParams != null) {
            logger.debug("Request all incidents");
            // This object is the listener, so the answer goes to onResult or onError below.
            currentRequest = incidentManager.getIncidentsInRadius(requestParams, this);
        } else {
            logger.debug("Request all incidents: current locaiton is not ready - waiting for current location");
            geolocationController.addOnFixListener(new IOnGeolocationChangeListener() {
                @Override
                public void onGeolocationChange(Location location) {
                    // Retries only while the timer is set, so a cancel made while waiting for a
                    // fix stops the retry.
                    if (timer != null) {
                        requestAllIncidents();
                    }
                }
            });
        }
    }

    private IncidentsManager.IncidentRadiusOptions generateRadiusOptions() {
        Location currentLocation = geolocationController.getLastKnownLocation();
        if (currentLocation == null) {
            logger.debug("Unable to get current location");
            return null;
        }
        GeoPoint curGeoPoint = new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude());
        // Speed is floored at 10 mph: standing still gives 4.4704 m/s, times 3600 is 16093.44;
        // with miles as the unit, 16.09344 km is converted to miles, otherwise 16093.44 is kept.
        float speed = Math.max(currentLocation.getSpeed(), MIN_SPEED_ALLOWED_MPS);// m/s
        // to m/h
        speed = speed * 60 * 60;
        if (UserPreferences.getSettingUnits() == UserPreferences.Unit.MILES) {
            speed = (float) GeoUtils.kmToMI(speed / 1000);
        }

        // Radius is the floored hourly distance divided by speedFactor, so with speedFactor 4 the
        // non-mile value above gives 4023.36.
        return new IncidentsManager.IncidentRadiusOptions(curGeoPoint, speed / speedFactor);
    }// end method

    @Override
    public void onResult(List<Incident> data) {
        // The next cycle is scheduled before any filtering, so polling continues even when nothing
        // is reported.
        isInProgress = false;
        currentRequest = null;
        resetUpdateTimer();
        // keep only incidents which were not previously reported
        Iterator<Incident> notifyResultIterator = data.iterator();
        while (notifyResultIterator.hasNext()) {
            Incident incident = notifyResultIterator.next();
            Long shown = notifiedIncidentsMap.get(incident.getId());
            // An incident is reported again once an hour has passed.
            if (shown != null && (System.currentTimeMillis() - shown < ALERT_STORAGE_TIME_MS)) {
                notifyResultIterator.remove();
            }
        }
        // no new incidents to alert
        if (data.isEmpty()) {
            logger.debug("Looks like there are no new incidents to report");
            return;
        }

        logger.debug("Received incidents to alert. Amount before filter: " + data.size());
        // filter result
        if (listener != null) {
            // The list is copied because filterData returns a new list and only the copy is
            // sorted.
            List<Incident> dataToReport = new ArrayList<Incident>();
            for (Incident inc : data) {
                dataToReport.add(inc);
            }
            dataToReport = filterData(dataToReport);
            logger.debug("Amount after filter: " + dataToReport.size());
            if (dataToReport.isEmpty()) {
                return;
            }
            if (comparator != null) {
                Collections.sort(dataToReport, comparator);
            }
            // Only incidents actually sent are timestamped; ones dropped by the cone or the filter
            // can still be alerted in a later cycle.
            for (Incident inc : dataToReport) {
                // add incident to a list of shown incidents
                notifiedIncidentsMap.put(inc.getId(), System.currentTimeMillis());
            }
            listener.onResult(dataToReport);
        }// end if
    }// end method

    private List<Incident> filterData(List<Incident> data) {
        List<Incident> result = new ArrayList<Incident>();
        // One-element output array reused by Location.distanceBetween for every incident.
        float[] distance = new float[1];
        Location currentLocation = geolocationController.getLastKnownLocation();
        float currentHeading = geolocationController.getLastKnownBearing();

        logger.debug("Filtering incidents to alert");
        logger.debug("Last known location: {}", currentLocation);
        logger.debug("Last known heading: {}", currentHeading);

        // Without a location or a known heading nothing passes, so no alert is sent until a fix
        // with a bearing, or a second fix, has arrived.
        if (currentLocation == null || Float.isNaN(currentHeading)) {
            logger.debug("Last known position is not determined. Terminating");
            return result;
        }
        for (Incident incident : data) {
            Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(),
                    incident.getLatitude(), incident.getLongitude(), distance);
            // set metrics
            incident.setDistanceKM(distance[0] / 1000);
            // get bearing to incident
            double angle = incident.getBearingAngle(currentLocation, currentHeading);
            logger.debug("Sampling incident [{}]. Location: {},{}. Bearing: {}", incident.getId(),
                    incident.getLatitude(), incident.getLongitude(), angle);
            // The cone check runs before the user filter, so the filter only sees incidents ahead.
            if (angle > forwardConeAngle / 2f) {
                continue;
            }

            if (null != filter && filter.isItemAllowed(incident) == false) {
                continue;
            }
            result.add(incident);
        }

        return result;
    }

    /**
     * Returns -1 until a radius has been computed, that is before the first run or while no
     * location is known.
     */
    public double getLastRequestedDistance() {
        if (requestParams != null) {
            return requestParams.getRadius();
        }
        return -1;
    }

    @Override
    public void onError(Error error) {
        // Errors also reschedule the timer, so one failed request does not end polling.
        isInProgress = false;
        currentRequest = null;
        resetUpdateTimer();
        if (listener != null) {
            listener.onError(error);
        }
    }// end method
}
