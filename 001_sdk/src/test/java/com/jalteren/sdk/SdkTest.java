/*
 * Base of the SDK tests: each test gets a fresh TrafficBackendStub, which subclasses can replace
 * by overriding newBackEnd, and the SDK is reset before the server stops.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.stubs.TrafficBackendStub;

import org.junit.After;
import org.junit.Before;

/**
 * A test of the SDK against the back end's stand-in: the stand-in runs for each test, and the SDK is
 * reset after it.
 */
abstract class SdkTest {
    TrafficBackendStub backEnd;

    /**
     * @return the stand-in the tests run against: by default on its sample data.
     */
    TrafficBackendStub newBackEnd() throws Exception {
        return SdkTestSupport.startBackEnd();
    }

    @Before
    public void startTheBackEnd() throws Exception {
        this.backEnd = newBackEnd();
    }

    @After
    public void resetTheSdk() {
        JalterenCore.reset();
        this.backEnd.stop();
    }
}
