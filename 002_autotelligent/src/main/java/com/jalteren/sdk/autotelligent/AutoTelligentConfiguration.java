package com.jalteren.sdk.autotelligent;

/**
 * 'Fine-tuning' configuration settings for AutoTelligent client.
 */
public class AutoTelligentConfiguration {

    /**
     * Minimal distance in meters between locations when recording the trip.
     */
    static final double ROUTE_RECORDER_LOCATION_MIN_DISTANCE_METERS = 100;

    /**
     * Max distance in meters between locations when locations should be forced
     * to be uploaded to the server.
     */
    static final double ROUTE_RECORDER_LOCATION_MAX_DISTANCE_METERS = 500;

    /**
     * Confidence level in percentage of detected activity.
     *
     * This is a percentage (0 to 100, inclusive) of how confident the detection is.
     */
    static final int ACTIVITY_RECOGNITION_CONFIDENCE_THRESHOLD = 60;

    /**
     * Delay in milliseconds during which client must be stationary to consider client stopped.
     */
    static final int ACTIVITY_RECOGNITION_STILL_DELAY_TIMEOUT_MS = 120000;

    /**
     * Gets minimal distance in meters between locations when recording the trip.
     *
     * @return Distance in meters.
     */
    public double getRouteRecorderLocationMinDistance() { return ROUTE_RECORDER_LOCATION_MIN_DISTANCE_METERS; }

    /**
     * Gets actual distance in meters between locations when locations should be forced  to be uploaded to
     * the server.
     *
     * @return Distance in meters.
     */
    public double getRouteRecorderLocationMaxDistance() { return ROUTE_RECORDER_LOCATION_MAX_DISTANCE_METERS; }

    /**
     * Confidence level in percentage of detected activity.
     *
     * This is a percentage (0 to 100, inclusive) of how confident the detection is.
     *
     * @return Percentage in range of [0, 100].
     */
    public int getActivityRecognitionConfidenceThreshold() { return ACTIVITY_RECOGNITION_CONFIDENCE_THRESHOLD; }

    /**
     * Delay in milliseconds during which client must be stationary to consider client stopped.
     *
     * @return Delay in milliseconds.
     */
    public int getActivityRecognitionStillDelayTimeout() { return ACTIVITY_RECOGNITION_STILL_DELAY_TIMEOUT_MS; }
}
