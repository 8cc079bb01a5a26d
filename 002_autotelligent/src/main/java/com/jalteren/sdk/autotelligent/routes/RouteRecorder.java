package com.jalteren.sdk.autotelligent.routes;

import android.location.Location;

import com.jalteren.sdk.autotelligent.debug.DebugEventProvider;
import com.jalteren.sdk.autotelligent.debug.RouteRecorderDebugEvent;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a generic route recorder which enables the recording of Android {@link Location}s and
 * then retrieve/process what were the locations the user went through.
 */
public abstract class RouteRecorder {
  private static final Logger logger = LoggerFactory.getLogger(RouteRecorder.class);
    private boolean recording;
    /**
     * Stays null whenever no recording is active.
     */
    private List<Location> locations;

    /**
     * Gets a flag to indicate whether there is recording being done or not.
     * This will only return {@code true} after {@link #beginRecording()} was called and there it will return {@code false} again after {@link #endRecording()} is called.
     *
     * @return A flag to indicate whether the recorder is recording or not.
     */
    public boolean isRecording(){
        return this.recording;
    }

    /**
     * Starts route recording.
     *
     * @return false if recording was already started; true otherwise (recording was not started then)
     */
    public boolean beginRecording() {
        // A second begin while recording keeps the current list instead of discarding it.
        if (isRecording()) {
            return false;
        }

        // A fresh list is used each time, so a view returned by an earlier endRecording never
        // changes afterwards.
        locations = new LinkedList<>();
        logger.trace("Route recording started.");
        recording = true;
        // action 1: recording started
        DebugEventProvider.getInstance().publish(new RouteRecorderDebugEvent(RouteRecorderDebugEvent.RECORDER_STARTED));
        return true;
    }

    /**
     * Adds a new location to the "route" if route recording is active and the location passes the
     * filters of the recorder.
     * Use {@link #isRecording()} to determine if recording is being done at the moment.
     */
    public void recordLocation(Location location) {
        // Both checks are needed: the list is null before the first begin and after every end.
        if ( (locations == null) || !isRecording()) {
            logger.warn("Route is not being recorded, ignoring location.");
            return;
        }

        if (location == null) {
            logger.warn("Invalid location.");
            return;
        }

        // action 2: location received
        DebugEventProvider.getInstance().publish(new RouteRecorderDebugEvent(RouteRecorderDebugEvent.RECORDER_POINT_RECORDED));

        // The debug event above fires for every non-null location, including those this filter
        // then rejects.
        if (!shouldRecordLocation(location)) {
            logger.trace("Location was't recorded as it didn't satisfy requirements.");
            return;
        }
        locations.add(location);
        logger.trace("New location added to the route being recorded.");
    }

    /**
     * This method is called internally by {@link #recordLocation(Location)} and must be implemented
     * by the specific route recorder implementation.
     * Decides if the specified location should be recorded into the route being recorded.
     * @param location The location to be considered.
     * @return true if location satisfies requirements of the route being recorded and false otherwise.
     */
    protected abstract boolean shouldRecordLocation(Location location);

    /**
     * Gets all locations gattered so far.
     * @return  A read-only List<Location> with all Locations recorded so far.
     */
    public List<Location> getLocations(){
        // Read-only view of the live list. It is null when no recording is active.
        return locations != null ? Collections.unmodifiableList(locations) : null;
    }

    /**
     * Ends the recording of a new route.
     * @return A list of locations if recording has started and {@code null} if recording was not previously called (so no recording was started)
     */
    public List<Location> endRecording(){
        // Also works when recording never started. It then returns null, but still publishes the
        // stop event.
        logger.trace("Route recording stopped.");
        // The view is taken before the field is cleared. The list itself is not emptied, so the
        // view keeps the recorded locations.
        List<Location> locations = getLocations();
        this.locations=null;
        recording = false;
        // action 3: recording stopped
        DebugEventProvider.getInstance().publish(new RouteRecorderDebugEvent(RouteRecorderDebugEvent.RECORDER_STOPPED));

        return locations;
    }
}
