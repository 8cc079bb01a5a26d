package com.jalteren.sdk.phs;

import android.location.Location;

import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.model.ReportWrongTrafficColorConfig;

/**
 * Probe data controller. Use this controller to track locations and provide
 * tracked locations as payload for requests.
 */
public interface IPhsController {
    /**
     * Attaches geolocation controller to current PHS controller instance.
     * @param geolocationController Geolocation controller.
     * @return Current <code>PhsController</code> instance.
     */
    IPhsController attach(IGeolocationController geolocationController);

    /**
     * Starts to collect tracking points using normal timer interval.
     */
    void startTracking();

    /**
     * Starts to collect tracking points using turbo timer settings.
     * @param config Turbo mode configuration container.
     */
    void startWrongTrafficTracking(final ReportWrongTrafficColorConfig config);

    /**
     * Stops current PHS controller tracking job.
     */
    void stopTracking();

    /**
     * Gets total amount of points in current tracking queue.
     * @return Number of points in the queue.
     */
    int getTotalPointsInQueue();

    /**
     * Creates data point and adds it to tracking queue.
     * @param location Instance of <code>Location</code>.
     */
    void trackLocation(Location location);

    /**
     * Gets tracked points as comma separated payload data, including vehicle id.
     * @param initialUrl Url to which payload is going to be attached. PHS controller will limit
     *                   attached track points amount to ensure that total url length does not
     *                   exceed the maximum url length.
     * @return String in following format: {lat}|{lng}|{heading}|{speed}|{timestamp}|{anonymousVehicleId}|
     *          {latitude_accuracy}, or <code>null</code> if initialUrl is null or empty. For example:
     *              42.906048|-85.658222|0.0|1.0178622|06/21/2011 8:20:40 PM|00000000-0000-0000-0000-000000000000|7.12
     *              42.906023|-85.657578|0.0|1.2693827|06/21/2011 8:20:56 PM|00000000-0000-0000-0000-000000000000|4.26
     *              ...
     */
    String getPayload(String initialUrl);

    /**
     * Gets all tracked points in the queue as comma separated payload data, including vehicle id,
     * without any length limit.
     * @return String in following format: {lat}|{lng}|{heading}|{speed}|{timestamp}|{anonymousVehicleId}|
     *          {latitude_accuracy}. For example:
     *              42.906048|-85.658222|0.0|1.0178622|06/21/2011 8:20:40 PM|00000000-0000-0000-0000-000000000000|7.12
     *              42.906023|-85.657578|0.0|1.2693827|06/21/2011 8:20:56 PM|00000000-0000-0000-0000-000000000000|4.26
     *              ...
     */
    String getPayload();

    /**
     * Gets payload of the PHS queue, limited so that it fits the maximum url length together
     * with the initial url.
     * @return String in following format: {lat}|{lng}|{heading}|{speed}|{timestamp}|{anonymousVehicleId}|
     *          {latitude_accuracy}. For example:
     *              42.906048|-85.658222|0.0|1.0178622|06/21/2011 8:20:40 PM|00000000-000|7.12
     *              42.906023|-85.657578|0.0|1.2693827|06/21/2011 8:20:56 PM|00000000-000|4.26
     *              ...
     * @param initialUrl The URL of the PHS.
     * @param addVehicleId If true, set the user vehicle ID, otherwise false.
     */
    String getPayload(String initialUrl, boolean addVehicleId);

    /**
     * Gets breadcrumbs PHS payload.
     * This payload is a set of points that are used by backend logic to return snapped route.
     * @param addVehicleId If true, then include vehicle id, otherwise omit it.
     * @return Breadcrumbs payload or <code>null</code>, when error occurred.
     */
    String getBreadcrumbsPayload(final boolean addVehicleId);
}
