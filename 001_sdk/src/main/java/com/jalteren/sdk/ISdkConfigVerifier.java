package com.jalteren.sdk;

import com.jalteren.sdk.model.SdkConfig;

/**
 * Verifies the SDK configuration received from the server.
 */
interface ISdkConfigVerifier {

    /**
     * @return <code>true</code> if every section of the configuration is valid.
     */
    boolean isConfigValid(SdkConfig sdkConfig);

    /**
     * @return <code>true</code> if the given section is present and valid.
     */
    boolean isIndividualConfigValid(SdkConfig.ISdkConfig config);
}
