package com.jalteren.sdk.autotelligent.predictions;

import com.jalteren.sdk.autotelligent.profile.IProfileProvider;
import com.jalteren.sdk.autotelligent.profile.Terminal;

import java.util.List;

/**
 * The terminal algorithm PredictionsClient builds from a profile provider by default.
 */
public class TerminalMinmaxPredictionAlgorithm extends TerminalPredictionAlgorithm {
    public TerminalMinmaxPredictionAlgorithm(IProfileProvider profile)
    {
        super(profile);
    }

    @Override
    public List<Terminal> getTerminals()
    {
        return null;
    }
}
