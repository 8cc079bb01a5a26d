/*
 * Base for debug events: each carries a mutable Bundle of extra values, such as the replay time
 * offset, and reports a numeric type.
 */
package com.jalteren.sdk.autotelligent.debug;

import android.os.Bundle;

public abstract class DebugEvent {

    public static final String PARAM_TIME_OFFSET = "debug_event_time_offset";

    protected final Bundle params = new Bundle();

    public Bundle getParams() {
        return params;
    }

    public abstract int getEventType();
}
