package com.jalteren.sdk;

import com.jalteren.sdk.stubs.TrafficBackendStub;

import org.junit.After;
import org.junit.Before;

/**
 * A test of the SDK against the back end's stand-in on its sample data: the stand-in runs for each
 * test, and the SDK is reset after it.
 */
abstract class SdkTest {
    TrafficBackendStub backEnd;

    @Before
    public void startTheBackEnd() throws Exception {
        this.backEnd = SdkTestSupport.startBackEnd();
    }

    @After
    public void resetTheSdk() {
        JalterenCore.reset();
        this.backEnd.stop();
    }
}
