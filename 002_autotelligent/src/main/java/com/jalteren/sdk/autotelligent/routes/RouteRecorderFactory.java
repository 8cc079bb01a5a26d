package com.jalteren.sdk.autotelligent.routes;

/**
 * Factory to get different {@link RouteRecorder RouteRecorders}.
 */
public class RouteRecorderFactory {
    /**
     * Gets the default {@link RouteRecorder} instance.
     * Which is currently the {@link RouteTripRecorder}.
     *
     * @return The default {@link RouteRecorder} instance.
     */
    public static RouteRecorder getDefault() {
        // Each call creates a new recorder, so callers never share recording state.
        return new RouteTripRecorder();
    }
}
