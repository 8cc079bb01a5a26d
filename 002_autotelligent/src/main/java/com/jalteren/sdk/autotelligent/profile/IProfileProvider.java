/*
 * Callback-style profile access: results arrive through listeners, which carry an error or null
 * plus the profile.
 */
package com.jalteren.sdk.autotelligent.profile;

public interface IProfileProvider {
    interface ProfileLoadedListener {
        void onProfileLoaded(Throwable error, Profile profile);
    }

    interface ProfileSavedListener {
        void onProfileSaved(Throwable error, Profile profile);
    }

    void getProfile(final ProfileLoadedListener listener);
}
