/*
 * Wraps a Play Services DetectedActivity as a debug event that can be written to a session record
 * and rebuilt from one. toDebugRecord writes the activity type and confidence as
 * "type;confidence", and fromDebugRecord splits that text back into a new DetectedActivity, so
 * both methods must keep the same field order.
 */
package com.jalteren.sdk.autotelligent.debug;

import com.google.android.gms.location.DetectedActivity;
import com.jalteren.sdk.utils.ValueConverter;

public class ActivityRecognitionDebugEvent
        extends DebugEvent
        implements ISessionRecordableEvent<ActivityRecognitionDebugEvent> {

    private static final String SEPARATOR = ";";
    /**
     * Both values are ints, so %s yields plain decimal text; for example, a confidence of 85
     * becomes the second field "85".
     */
    private static final String FORMAT = "%s" + SEPARATOR + "%s";
    public static final String MARKER = "act";
    public static final int EVENT_TYPE = 1;

    private final DetectedActivity activity;

    public ActivityRecognitionDebugEvent(
            DetectedActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getEventType() {
        return EVENT_TYPE;
    }

    @Override
    public String getDebugRecordMarker() {
        return MARKER;
    }

    @Override
    public String toDebugRecord() {
        return String.format(FORMAT,
                activity.getType(),
                activity.getConfidence()
        );
    }

    @Override
    public ActivityRecognitionDebugEvent fromDebugRecord(String value) {
        // A record without a second field makes parts[1] throw ArrayIndexOutOfBoundsException,
        // which DebugSessionReader catches and turns into a skipped line.
        String[] parts = value.split(SEPARATOR);

        final int type = ValueConverter.tryParseInt(parts[0]);
        final int confidence = ValueConverter.tryParseInt(parts[1]);

        final DetectedActivity activity = new DetectedActivity(
                type,
                confidence);

        return new ActivityRecognitionDebugEvent(activity);
    }

    public DetectedActivity getDetectedActivity() {
        return activity;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("Activity changed: ");

        switch (activity.getType()) {
            case DetectedActivity.IN_VEHICLE:
                builder.append("DRIVING");
                break;
            case DetectedActivity.ON_FOOT:
                builder.append("ON FOOT");
                break;
            case DetectedActivity.STILL:
                builder.append("STILL");
                break;
            default:
                builder.append("OTHER");
                break;
        }

        builder.append(", confidence: ");
        builder.append(String.valueOf(activity.getConfidence()) + " ");

        // Only non-driving activities get a quality tag, and a confidence below 60 counts as low,
        // so STILL at 45 prints "Activity changed: STILL, confidence: 45 (low)".
        if (activity.getType() != DetectedActivity.IN_VEHICLE) {
            builder.append(activity.getConfidence() < 60 ? "(low)" : "(ok)");
        }

        return builder.toString();
    }
}
