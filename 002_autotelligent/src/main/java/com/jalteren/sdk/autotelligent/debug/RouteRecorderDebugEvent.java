/*
 * Debug event reporting, through an integer code, that the route recorder started, recorded a
 * point or stopped. It is not session-recordable, so DebugSessionRecorder ignores it and only
 * listeners see it.
 */
package com.jalteren.sdk.autotelligent.debug;

public class RouteRecorderDebugEvent extends DebugEvent {

    public static final int EVENT_TYPE = 8;

    public static final int RECORDER_STARTED = 1;
    public static final int RECORDER_POINT_RECORDED = 2;
    public static final int RECORDER_STOPPED = 3;

    private final int code;

    public RouteRecorderDebugEvent(int eventCode) {
        this.code = eventCode;
    }

    @Override
    public int getEventType() {
        return EVENT_TYPE;
    }

    public final int getEventCode() {
        return code;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("Recorder: ");

        // A code other than the three constants appends nothing, so toString returns just
        // "Recorder: ".
        switch (code) {
            case RECORDER_STARTED:
                builder.append("STARTED");
                break;
            case RECORDER_POINT_RECORDED:
                builder.append("POINT");
                break;
            case RECORDER_STOPPED:
                builder.append("STOPPED");
                break;
        }

        return builder.toString();
    }
}
