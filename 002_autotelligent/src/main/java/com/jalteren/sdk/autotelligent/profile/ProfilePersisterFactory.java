package com.jalteren.sdk.autotelligent.profile;

import com.jalteren.sdk.autotelligent.AutoTelligentClient;
import com.jalteren.sdk.autotelligent.utils.FileSystem;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Factory class used to obtain the default and other {@link ProfilePersister}.
 */
public class ProfilePersisterFactory {
    private ProfilePersister defaultInstance;

    /**
     * Gets a default {@link ProfilePersister}.
     *
     * @return The default {@link ProfilePersister} for the SDK.
     */
    public ProfilePersister getDefault() {
        // Built lazily once per factory instance. The check is unsynchronized, so first use is
        // expected from a single thread.
        if (defaultInstance == null) {
            JsonProfileSerializer serializer = new JsonProfileSerializer();
            FileSystem fs = new FileSystem(AutoTelligentClient.getContext());
            // A single thread runs loads and saves one at a time, in the order they were
            // submitted.
            ExecutorService executor = Executors.newSingleThreadExecutor();

            defaultInstance = new LocalFileProfilePersister(serializer, executor, fs);
        }

        return defaultInstance;
    }
}
