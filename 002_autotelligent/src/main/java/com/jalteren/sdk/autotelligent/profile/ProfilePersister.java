package com.jalteren.sdk.autotelligent.profile;

import java.util.concurrent.ExecutorService;

/**
 * A generic profile persister. Persisters are used to save and load {@link Profile}s needed by {@link com.jalteren.sdk.autotelligent.fusion.InProcFusion} to provide its behavior.
 */
public abstract class ProfilePersister {
    /**
     * The ProfileSerializer used to serialize and deserialize {@link Profile}s in this ProfilePersister.
     */
    protected final ProfileSerializer serializer;
    /**
     * The ExecutorService used by the ProfilePersister to do the file load/save operations.
     */
    protected final ExecutorService executor;

    /**
     * Whether loads and saves can overlap depends on the threads of the given executor.
     */
    public ProfilePersister(ProfileSerializer serializer, ExecutorService executor) {
        this.serializer = serializer;
        this.executor = executor;
    }

    /**
     * Asynchronously loads a {@link Profile} using the persister's storage source and callbacks the {@code listener} if one is available.
     * If the profile doesn't exist in the storage a new empty {@link Profile} is passed to the listener.
     *
     * @param listener The {@link IProfileProvider.ProfileLoadedListener} callback to use.
     */
    public void load(final IProfileProvider.ProfileLoadedListener listener) {
        // Loading runs on the executor, so the listener is called on that thread and not on the
        // caller's.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                performLoad(new IProfileProvider.ProfileLoadedListener() {
                    @Override
                    public void onProfileLoaded(Throwable error, Profile profile) {
                        // A null error together with a null profile is how performLoad reports
                        // that nothing is stored yet. It is turned into a fresh Profile, so
                        // callers of load never receive both values as null.
                        if (error == null && profile == null) {
                            // profile doesn't exist
                            profile = new Profile();
                        }

                        // When performLoad reports an error without a profile, null is passed on
                        // unchanged. normalize runs on every real profile, including a freshly
                        // created one.
                        if (profile != null) {
                            profile.normalize();
                        }
                        if (listener != null) {
                            listener.onProfileLoaded(error, profile);
                        }
                    }
                });
            }
        });
    }

    /**
     * Asynchronously saves the passed {@code profile} using the persister's storage source and callbacks the {@code listener} if one is available.
     *
     * @param profile  The {@link Profile} to save.
     * @param listener The {@link IProfileProvider.ProfileSavedListener} callback to use.
     */
    public void save(final Profile profile, final IProfileProvider.ProfileSavedListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // This wrapper only skips the callback when no listener was given. The error and
                // profile are passed through as received.
                performSave(profile, new IProfileProvider.ProfileSavedListener() {
                    @Override
                    public void onProfileSaved(Throwable error, Profile profile) {
                        if (listener != null) {
                            listener.onProfileSaved(error, profile);
                        }
                    }
                });
            }
        });
    }

    /**
     * Synchronously loads a {@link Profile} using the persister's storage source and notifies the {@code listener} of the results.
     * If the profile doesn't exist in the storage return {@code null} for both the {@code Profile} and {@code Throwable} parameters of the listener's
     * {@link IProfileProvider.ProfileLoadedListener#onProfileLoaded(Throwable, Profile)} callback.
     *
     * @param listener The {@link IProfileProvider.ProfileLoadedListener} callback to use.
     */
    abstract void performLoad(IProfileProvider.ProfileLoadedListener listener);

    /**
     * Saves the passed {@code profile} using the persister's storage source and notifies the {@code listener} of the result.
     *
     * @param profile  The {@link Profile} to save.
     * @param listener The {@link IProfileProvider.ProfileSavedListener} callback to use.
     */
    abstract void performSave(Profile profile, IProfileProvider.ProfileSavedListener listener);
}
