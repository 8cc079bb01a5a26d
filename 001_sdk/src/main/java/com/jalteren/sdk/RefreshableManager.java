package com.jalteren.sdk;

import java.util.concurrent.TimeUnit;

/**
 * Base class for manager that returns data which should be periodically
 * refreshed.
 *
 * @param <T> Type of enum that describes all available actions (used to calculate refresh interval).
 */
public abstract class RefreshableManager<T> {
    /**
     * Gets action refresh interval in milliseconds.
     *
     * @param action Operation.
     * @return Refresh interval in milliseconds.
     */
    protected abstract long getRefreshIntervalMs(T action);

    /**
     * Gets action refresh interval in the specified units.
     *
     * @param action Operation.
     * @param timeUnit Destination time units.
     * @return Refresh interval in the specified units.
     */
    public long getRefreshInterval(T action, TimeUnit timeUnit) {
        // Get interval in milliseconds.
        long intervalMs = getRefreshIntervalMs(action);

        // Convert value to the specified units.
        switch (timeUnit) {
            // A null timeUnit throws NullPointerException at the switch. Conversions to coarser
            // units truncate toward zero: 1,500 ms gives 1 second, and 90,000 ms gives 1 minute.
            case SECONDS:
                intervalMs = TimeUnit.MILLISECONDS.toSeconds(intervalMs);
                break;
            case DAYS:
                intervalMs = TimeUnit.MILLISECONDS.toDays(intervalMs);
                break;
            case HOURS:
                intervalMs = TimeUnit.MILLISECONDS.toHours(intervalMs);
                break;
            case MICROSECONDS:
                // Conversions to finer units saturate at Long.MAX_VALUE instead of overflowing.
                intervalMs = TimeUnit.MILLISECONDS.toMicros(intervalMs);
                break;
            case MINUTES:
                intervalMs = TimeUnit.MILLISECONDS.toMinutes(intervalMs);
                break;
            case NANOSECONDS:
                intervalMs = TimeUnit.MILLISECONDS.toNanos(intervalMs);
                break;
            // Milliseconds are returned unchanged.
            case MILLISECONDS: break;
        }

        // Return converted value.
        return intervalMs;
    }
}
