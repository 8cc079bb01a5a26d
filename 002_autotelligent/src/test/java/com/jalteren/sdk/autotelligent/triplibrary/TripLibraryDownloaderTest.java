/*
 * Starts the SDK against the back end for each test and asks TripLibraryDownloader for the latest
 * library three ways: with null, with an earlier response and with a version string. download
 * waits through SdkBackEnd.waitFor for either listener method, and an error fails the test.
 */
package com.jalteren.sdk.autotelligent.triplibrary;

import com.jalteren.sdk.Error;
import com.jalteren.sdk.TripLibraryManager;
import com.jalteren.sdk.autotelligent.SdkBackEnd;
import com.jalteren.sdk.model.TripLibraryDownloadResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/**
 * The latest trip library, asked for with a version string, with a previous download and
 * with nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class TripLibraryDownloaderTest {
    private SdkBackEnd sdk;

    @Before
    public void setUp() throws Exception {
        this.sdk = SdkBackEnd.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        this.sdk.stop();
    }

    @Test
    public void downloadsTheLatestTripLibrary() throws Exception {
        TripLibraryDownloader downloader = new TripLibraryDownloader();

        // With no version given the full library comes back: version "7", not the same as the
        // caller's, with two terminals.
        TripLibraryDownloadResponse latest = download(downloader, null);
        assertEquals("7", latest.getTripLibraryVersion());
        assertFalse(latest.isSameTripLibraryVersion());
        assertEquals(2, latest.getTerminals().size());

        // An earlier response and the plain string "7" both count as the same version.
        assertTrue(download(downloader, latest).isSameTripLibraryVersion());
        assertTrue(download(downloader, "7").isSameTripLibraryVersion());
    }

    private static TripLibraryDownloadResponse download(TripLibraryDownloader downloader, Object versionSource) throws InterruptedException {
        // Holds either the response or the Error, so the assertion below can print the error when
        // one arrives.
        final Object[] answer = new Object[1];
        downloader.getLatestTripLibrary(versionSource, new TripLibraryManager.ITripLibraryDownloadListener() {
            @Override
            public void onResult(TripLibraryDownloadResponse data) {
                answer[0] = data;
            }

            @Override
            public void onError(Error error) {
                answer[0] = error;
            }
        });
        SdkBackEnd.waitFor(() -> answer[0] != null);
        assertTrue("error: " + answer[0], answer[0] instanceof TripLibraryDownloadResponse);
        return (TripLibraryDownloadResponse) answer[0];
    }
}
