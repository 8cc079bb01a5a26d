/*
 * Debug event reporting that a profile was loaded, saved or given a recorded route, with an
 * optional error. It is not session-recordable, so the recorder skips it and only listeners see
 * it.
 */
package com.jalteren.sdk.autotelligent.debug;

public class ProfileChangeDebugEvent extends DebugEvent {

    public static final int EVENT_TYPE = 4;

    public static final int CHANGE_LOADED = 1;
    public static final int CHANGE_SAVED = 2;
    public static final int CHANGE_RECORDED_ROUTE_ADDED = 3;

    private final int changeType;
    private final Throwable error;

    public ProfileChangeDebugEvent(int changeType, Throwable error) {
        this.changeType = changeType;
        this.error = error;
    }

    @Override
    public int getEventType() {
        return EVENT_TYPE;
    }

    public final int getChangeType() {
        return changeType;
    }

    public final Throwable getError() {
        return error;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("Profile chnaged: ");

        // A change type outside the three constants appends no label, leaving just the prefix
        // before any error text.
        switch (changeType) {
            case CHANGE_LOADED:
                builder.append("LOADED");
                break;
            case CHANGE_SAVED:
                builder.append("SAVED");
                break;
            case CHANGE_RECORDED_ROUTE_ADDED:
                builder.append("ROUTE ADDED");
                break;
        }

        // Only the error's message is shown, so a failed save ends in "SAVED with ERROR: "
        // followed by that message.
        if (error != null) {
            builder.append(" with ERROR: " + error.getMessage());
        }

        return builder.toString();
    }
}
