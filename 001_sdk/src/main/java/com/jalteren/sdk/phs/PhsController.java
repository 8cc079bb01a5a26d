package com.jalteren.sdk.phs;

import android.location.Location;
import android.text.TextUtils;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.SdkConfigManager;
import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.model.ReportWrongTrafficColorConfig;
import com.jalteren.sdk.model.SdkConfig;
import com.jalteren.sdk.utils.UserPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Probe controller implementation class.
 */
public final class PhsController implements IPhsController, IPhsTimer.IPhsTimerEvents {
    /**
     * Logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(PhsController.class);

    /**
     * Maximum url size supported by probe endpoint.
     */
    static final int MAX_URL_LENGTH = 1300;

    /**
     * Default size of queue where probe controller stores last motion vectors.
     */
    static final int MAX_BREADCRUMBS_QUEUE_SIZE = 5;

    /**
     * Breadcrumbs farther than this distance (meters) from the last known location are dropped.
     */
    static final float BREADCRUMB_QUALITY_THRESHOLD = 96560.64F;

    /**
     * Max retries count if queue is empty. After this amount of attempts timer will be stopped.
     */
    static final int MAX_RETRY_TIMES_ON_EMPTY_QUEUE = 30;

    private static volatile PhsController instance;

    /**
     * Timer instance.
     */
    private IPhsTimer timer;

    /**
     * PHS points queue.
     */
    private PhsQueue queue;

    /**
     * Breadcrumbs queue.
     */
    private PhsQueue breadcrumbs;

    /**
     * Indicates whether PHS controller enabled or not. If <code>true</code>, then timer
     * is running.
     */
    private boolean trackingEnabled;

    /**
     * Current retries count. When retries count is equal or bigger then MAX_RETRY_TIMES_ON_EMPTY_QUEUE
     * PHS will be stopped. This behavior takes place if there are no tracked points for last
     * MAX_RETRY_TIMES_ON_EMPTY_QUEUE ticks.
     */
    private volatile int retryTimes;

    /**
     * Sender instance.
     */
    private IPhsSender sender;

    /**
     * PHS sender used to send wrong traffic data.
     */
    private IPhsSender wrongTrafficPhsSender;

    /**
     * Last location point.
     */
    private volatile Phs lastPoint;

    /**
     * Indicates if wrong traffic tracking was initiated. If it is true then ticks should
     * run wrongTrafficPhsSender.
     */
    private boolean wrongTrafficInitiated;

    /**
     * User report ID passed to the senders.
     */
    private String userReportId;

    private SdkConfigManager configManager;

    private IGeolocationController geolocationController;

    /**
     * Creates instance with given timer, senders and config manager.
     * @param timer Timer instance.
     */
    PhsController(final IPhsTimer timer, final IPhsSender sender,
                  final IPhsSender wrongTrafficSender, final SdkConfigManager configManager) {
        // Takes collaborators from the caller instead of building them; both queues are still
        // always new, breadcrumbs sized with MAX_BREADCRUMBS_QUEUE_SIZE.
        this.timer = timer;
        this.sender = sender;
        this.wrongTrafficPhsSender = wrongTrafficSender;
        this.queue = new PhsQueue();
        this.breadcrumbs = new PhsQueue(MAX_BREADCRUMBS_QUEUE_SIZE);

        this.configManager = configManager;
    }

    /**
     * Creates new instance of <code>PhsController</code> class.
     */
    private PhsController() {
        this.timer =  new PhsTimer(this);
        this.sender = new PhsSender(this);
        this.wrongTrafficPhsSender = new WrongTrafficPhsSender(this);
        this.queue = new PhsQueue();
        this.breadcrumbs = new PhsQueue(MAX_BREADCRUMBS_QUEUE_SIZE);

        this.configManager = JalterenCore.getSdkConfigManager();
    }

    @Override
    public final IPhsController attach(IGeolocationController geolocationController) {
        this.geolocationController = geolocationController;

        return this;
    }

    /**
     * Gets singleton instance of <code>PhsController</code>.
     * @return Single instance of PHS controller.
     */
    public static IPhsController getInstance() {
        // Created lazily; the lock is taken only while instance is still null.
        if (instance == null) {
            synchronized (PhsController.class) {
                if (instance == null) {
                    instance = new PhsController();
                }
            }
        }
        return instance;
    }

    /**
     * Starts Phs tracking timer if it was not already started.
     */
    @Override
    public synchronized final void startTracking() {
        // A second call neither restarts the timer nor resets retryTimes.
        if (trackingEnabled) {
            return;
        }

        // Parameters are set before startNormal so the new run uses the current config; with an
        // invalid config the timer keeps whatever it had.
        updateTimerFromConfig();

        timer.startNormal();
        retryTimes = 0;
        trackingEnabled = true;
    }

    @Override
    public synchronized final void startWrongTrafficTracking(final ReportWrongTrafficColorConfig config) {
        // Does not check trackingEnabled, so this switches an already running normal timer to
        // turbo.
        if (wrongTrafficInitiated) { return;}

        SdkConfig.PhsConfig phsConfig = configManager.getPhsConfig();
        // Turbo interval and duration come from the report config, not PhsConfig; the normal
        // interval still comes from PhsConfig, so the timer has it after turbo ends.
        if (phsConfig.valid()){
            // Phs config is valid we may use some values.
            // For current moment Phs upload interval and normal interval are the same.
            timer.setTimerParameters(
                    phsConfig.getUploadIntervalMs(),
                    config.getPollingIntervalMs(),
                    config.getPollingLengthMs());
        }

        // userReportId stays set after stopTracking and is passed to whichever sender runs on later
        // ticks.
        userReportId = config.getUserReportId();
        timer.startTurbo();

        retryTimes = 0;
        trackingEnabled = true;

        wrongTrafficInitiated = true;
    }

    /**
     * Stops tracking.
     */
    @Override
    public synchronized final void stopTracking() {
        // Clears only the send queue; breadcrumbs and lastPoint are kept, so the next point is
        // still distance-checked against the old lastPoint.
        timer.stop();
        retryTimes = 0;
        trackingEnabled = false;
        wrongTrafficInitiated = false;
        queue.clear();
    }

    @Override
    public synchronized final int getTotalPointsInQueue() {
        return queue.size();
    }

    /**
     * Creates GPS point and adds it to collect queue.
     * @param location Point to track location.
     */
    @Override
    public synchronized final void trackLocation(final Location location) {

        /*
         * First check the most important thing - does location exist?
         */
        if (location == null) {
            logger.debug("Tracking point skipped, point is null.");
            return;
        }

        /*
         * Check whether we have all fields we need.
         */
        if (!location.hasSpeed() || !location.hasBearing() || !location.hasAccuracy()) {
            // Bearing, speed and accuracy are all written into the payload, so a fix missing any
            // of them is not queued.
            logger.debug("Tracking point skipped, location doesn't have required parameters.");
            return;
        }

        // Only a fix that passed the checks above restarts tracking, e.g. after 30 empty ticks
        // stopped it.
        this.startTracking();

        Phs point = new Phs(location, UserPreferences.getVehicleId());

        // Distance is measured from the last accepted point, not the last received one: fixes 6 m
        // apart each stay rejected until one is at least 10 m from the accepted point.
        if (lastPoint != null && !point.hasMinDistanceTo(lastPoint)) {
            logger.debug("Tracking point skipped, location too close to the previous point.");
            return;
        }

        lastPoint = point;
        // Each accepted point goes to both queues; sending drains only queue.
        queue.add(point);
        // Track breadcrumbs.
        breadcrumbs.add(point);

        logger.debug("Point added to queue. Point: {}", this.lastPoint.toQueryString(false));
    }

    /**
     * Timer interval tick handler. This is a point where we check if probe controller
     * has tracked point. In case does not have tracked points we will use retry times
     * protection mechanism to prevent power consuming.
     * See comment to <code>retryTimes</code> instance field for more details.
     * See <code>IPhsTimerEvents.onTimerTick</code> for more details.
     * @see IPhsTimer.IPhsTimerEvents#onTimerTick()
     */
    @Override
    public synchronized final void onTimerTick() {
        if (!trackingEnabled) {
            return;
        }

        // Counts consecutive empty ticks; any tick with points resets the count. With
        // MAX_RETRY_TIMES_ON_EMPTY_QUEUE at 30, the 30th empty tick in a row stops tracking.
        if (getTotalPointsInQueue() <= 0) {
            retryTimes++;
		/*
		 * Check if do not have values collected for more
		 * then 30 tick intervals and stop timer in this case.
		 */
            if (retryTimes >= MAX_RETRY_TIMES_ON_EMPTY_QUEUE) {
                this.stopTracking();
            }
            return;
        }

        retryTimes = 0;

        // While turbo mode is on, points go to the wrong-traffic sender; the normal sender takes
        // over again after onTimerDurationEnded.
        if (wrongTrafficInitiated) {
            wrongTrafficPhsSender.send(userReportId);
        } else {
            sender.send(userReportId);
        }
    }

    @Override
    public synchronized final void onTimerDurationEnded() {
        // Tracking stays enabled; the normal interval is the one last passed to
        // setTimerParameters.
        if (!trackingEnabled) { return; }

        // Stop wrong traffic tracking.
        wrongTrafficInitiated = false;

        // Start normal timer and continue sending PHS data
        timer.startNormal();
    }

    @Override
    public synchronized final String getPayload(final String initialUrl) {
        return getPayload(initialUrl, true);
    }

    @Override
    public synchronized final String getPayload(final String initialUrl, final boolean addVehicleId) {
        if (TextUtils.isEmpty(initialUrl)) {
            logger.warn("Initial url is null or empty.");
            return null;
        }

        // Example: a 300-char initial url leaves 1000; points of 60 chars cost 61 with the comma,
        // so 16 fit (976) and the 17th stays queued.
        int availableSize = MAX_URL_LENGTH - initialUrl.length();
        StringBuilder s = new StringBuilder();
        Phs point = null;
        // peek before poll: a point leaves the queue only once appended, so one that doesn't fit
        // remains for the next call. The loop stops at the first point that doesn't fit, keeping
        // queue order.
        while ((point = queue.peek()) != null) {
            final String pointAsQuery = point.toQueryString(addVehicleId);
            int pointLength = pointAsQuery.length() + 1;  //include comma
            // Each point's cost includes its comma; the final comma is deleted below, so the
            // result can end one character under the budget.
            if (availableSize >= pointLength) {
                s.append(pointAsQuery).append(',');
                availableSize -= pointLength;
                queue.poll();
            } else {
                break;
            }
        }

        // An empty queue gives an empty string, not null.
        if (s.length() > 0) {
            s.deleteCharAt(s.length() - 1);
            logger.debug("Payload: {}", s.toString());
        }

        return s.toString();
    }

    @Override
    public final synchronized String getPayload() {
        // No length limit: drains the whole queue and always includes the vehicle id.
        StringBuilder s = new StringBuilder();
        Phs point = null;
        while ((point = queue.peek()) != null) {
            final String pointAsQuery = point.toQueryString(true);
            s.append(pointAsQuery).append(',');
            queue.poll();
        }

        if (s.length() > 0) {
            s.deleteCharAt(s.length() - 1);
            logger.debug("Payload: {}", s.toString());
        }

        return s.toString();
    }

    @Override
    public final synchronized String getBreadcrumbsPayload(final boolean addVehicleId) {
        if (geolocationController == null) {
            logger.warn("Geolocation controller is not attached. " +
                    "Use attach to attach current geolocation controller.");
            return null;
        }

        StringBuilder s = new StringBuilder();
        // Loops over the array from toArray rather than the queue, so the removals below don't
        // change what is being walked.
        Phs[] breadCrumbsArray = breadcrumbs.toArray(new Phs[0]);
        Location lastLocation = geolocationController.getLastKnownLocation();

        // Without a reference position no breadcrumb can be filtered, so null is returned instead
        // of an unfiltered list.
        if (lastLocation == null) {
            logger.warn("Last location is null. " +
                    "PHS controller requires last known location to filter breadcrumbs.");
            return null;
        }

        for (Phs point : breadCrumbsArray) {
            final float[] curDist = new float[1];
            Location.distanceBetween(
                    lastLocation.getLatitude(), lastLocation.getLongitude(),
                    point.getLatitude(), point.getLongitude(),
                    curDist);

            // Points at or beyond the threshold are removed from breadcrumbs for good, not only
            // left out of this payload.
            if (curDist[0] >= BREADCRUMB_QUALITY_THRESHOLD){
                breadcrumbs.remove(point);
            } else {
                final String queryString = point.toQueryString(addVehicleId);
                s.append(queryString).append(',');
            }
        }

        if (s.length() > 0) {
            s.deleteCharAt(s.length() - 1);
            logger.debug("Breadcrumbs payload: {}", s.toString());
        }

        return s.toString();
    }

    /**
     * Gets flag that indicates is PHS controller running or not.
     * @return <code>True</code> if PHS is running.
     */
    boolean isTrackingEnabled() {
        return this.trackingEnabled;
    }

    PhsQueue getQueue() {
        return this.queue;
    }

    PhsQueue getBreadcrumbs() {
        return this.breadcrumbs;
    }

    /**
     * Normal interval comes from the upload interval, turbo interval and duration from the
     * priority settings; an invalid config leaves the timer unchanged.
     */
    private void updateTimerFromConfig() {
        SdkConfig.PhsConfig phsConfig = configManager.getPhsConfig();
        if (phsConfig.valid()){
            // Phs config is valid we may use some values.
            // For current moment Phs upload interval and normal interval are the same.
            timer.setTimerParameters(
                    phsConfig.getUploadIntervalMs(),
                    phsConfig.getPriorityUploadIntervalMs(),
                    phsConfig.getPriorityDurationMs());
        }
    }

} // end PhsController class
