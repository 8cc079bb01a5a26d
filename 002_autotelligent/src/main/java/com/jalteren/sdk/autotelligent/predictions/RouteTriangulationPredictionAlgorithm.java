package com.jalteren.sdk.autotelligent.predictions;

import com.jalteren.sdk.autotelligent.profile.IProfileProvider;
import com.jalteren.sdk.autotelligent.profile.RecordedRoute;

import java.util.List;

/**
 * The route algorithm PredictionsClient builds from a profile provider by default.
 */
class RouteTriangulationPredictionAlgorithm extends RoutePredictionAlgorithm {
    RouteTriangulationPredictionAlgorithm(IProfileProvider profileProvider) {
        super(profileProvider);
    }

    @Override
    public List<RecordedRoute> getRoutes() {
        //TODO: implement route triangulation algorithm here, this is skeleton
        return null;
    }
}
