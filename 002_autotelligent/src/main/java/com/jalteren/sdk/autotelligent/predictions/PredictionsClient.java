/*
 * Public entry point for predictions: each getter delegates to one algorithm. The default
 * constructor builds TerminalMinmaxPredictionAlgorithm and RouteTriangulationPredictionAlgorithm
 * over the provider from ProfileProviderFactory.
 */
package com.jalteren.sdk.autotelligent.predictions;

import com.jalteren.sdk.autotelligent.profile.IProfileProvider;
import com.jalteren.sdk.autotelligent.profile.ProfileProviderFactory;
import com.jalteren.sdk.autotelligent.profile.RecordedRoute;
import com.jalteren.sdk.autotelligent.profile.Terminal;

import java.util.List;

public class PredictionsClient {
    private final RoutePredictionAlgorithm routeAlgorithm;
    private final TerminalPredictionAlgorithm terminalAlgorithm;

    public PredictionsClient()
    {
        this(new ProfileProviderFactory().getDefault());
    }

    PredictionsClient(IProfileProvider profileProvider) {
        this(
                new RouteTriangulationPredictionAlgorithm(profileProvider),
                new TerminalMinmaxPredictionAlgorithm(profileProvider)
        );
    }

    PredictionsClient(RoutePredictionAlgorithm routeAlgorithm, TerminalPredictionAlgorithm terminalAlgorithm)
    {
        this.routeAlgorithm = routeAlgorithm;
        this.terminalAlgorithm = terminalAlgorithm;
    }

    /**
     * With the default algorithms, both getters load the profile on each call and can block until
     * the provider answers; getPredictedRoutes also reruns the terminal prediction.
     */
    public List<Terminal> getPredictedTerminals()
    {
        return terminalAlgorithm.getTerminals();
    }

    public List<RecordedRoute> getPredictedRoutes()
    {
        return routeAlgorithm.getRoutes();
    }
}
