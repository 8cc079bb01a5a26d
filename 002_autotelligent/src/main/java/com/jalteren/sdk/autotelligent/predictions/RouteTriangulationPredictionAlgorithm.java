package com.jalteren.sdk.autotelligent.predictions;

import com.jalteren.sdk.autotelligent.profile.IProfileProvider;
import com.jalteren.sdk.autotelligent.profile.RecordedRoute;
import com.jalteren.sdk.autotelligent.profile.Terminal;

import java.util.ArrayList;
import java.util.List;

/**
 * The route algorithm PredictionsClient builds from a profile provider by default.
 * Predicts the recorded routes that lead to the predicted terminals, in the terminals' order.
 */
class RouteTriangulationPredictionAlgorithm extends RoutePredictionAlgorithm {
    RouteTriangulationPredictionAlgorithm(IProfileProvider profileProvider) {
        super(profileProvider);
    }

    @Override
    public List<RecordedRoute> getRoutes() {
        List<RecordedRoute> result = new ArrayList<>();

        for (Terminal terminal : new TerminalMinmaxPredictionAlgorithm(profileProvider).getTerminals()) {
            result.addAll(terminal.getRoutes());
        }

        return result;
    }
}
