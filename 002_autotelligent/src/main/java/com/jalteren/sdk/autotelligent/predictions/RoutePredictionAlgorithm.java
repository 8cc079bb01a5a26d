/*
 * Base for route predictors: keeps the profile provider that subclasses query, and getRoutes
 * returns the predicted recorded routes.
 */
package com.jalteren.sdk.autotelligent.predictions;

import com.jalteren.sdk.autotelligent.profile.IProfileProvider;
import com.jalteren.sdk.autotelligent.profile.RecordedRoute;

import java.util.List;

abstract class RoutePredictionAlgorithm {
    protected final IProfileProvider profileProvider;

    public RoutePredictionAlgorithm(IProfileProvider profileProvider) {
        this.profileProvider = profileProvider;
    }

    public abstract List<RecordedRoute> getRoutes();
}
