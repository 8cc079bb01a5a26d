package com.jalteren.sdk.autotelligent.profile;

import com.jalteren.sdk.autotelligent.fusion.InProcFusion;

/**
 * Factory class used to obtain the default and other {@link IProfileProvider}
 */
public class ProfileProviderFactory {
    /**
     * Gets a default {@link IProfileProvider} that is currently implemented by {@link InProcFusion}.
     *
     * @return The default {@link IProfileProvider} for the SDK.
     */
    public IProfileProvider getDefault() {
        // Returns the shared InProcFusion singleton, so every call yields the same provider.
        return InProcFusion.getInstance();
    }
}
