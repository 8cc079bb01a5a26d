/*
 * Base for terminal predictors: stores the profile provider for subclasses, whose getTerminals
 * returns the predicted terminals.
 */
package com.jalteren.sdk.autotelligent.predictions;

import com.jalteren.sdk.autotelligent.profile.IProfileProvider;
import com.jalteren.sdk.autotelligent.profile.Terminal;

import java.util.List;

abstract class TerminalPredictionAlgorithm {

    protected final IProfileProvider profileProvider;

    public TerminalPredictionAlgorithm(IProfileProvider profileProvider)
    {
        this.profileProvider = profileProvider;
    }

    public abstract List<Terminal> getTerminals();

}
