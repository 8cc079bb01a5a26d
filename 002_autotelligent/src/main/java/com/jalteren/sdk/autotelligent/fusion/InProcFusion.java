/*
 * Runs one shared route-recording session against a cached profile. getInstance lazily builds the
 * single instance over a new RouteRecorder and ProfilePersisterFactory. start marks it active and,
 * once a profile snapshot is cached, begins a route from profileSnapshot.newRoute(); if no
 * snapshot is cached it loads one through the default persister first. offer hands locations to
 * the recorder only while active, and stop ends the recording, adds the route to the snapshot and
 * saves it. Every method shares the snapshot and the active flag, and only getInstance takes a
 * lock.
 */
package com.jalteren.sdk.autotelligent.fusion;

import android.location.Location;

import com.jalteren.sdk.autotelligent.debug.DebugEventProvider;
import com.jalteren.sdk.autotelligent.debug.ProfileChangeDebugEvent;
import com.jalteren.sdk.autotelligent.profile.IProfileProvider;
import com.jalteren.sdk.autotelligent.profile.Profile;
import com.jalteren.sdk.autotelligent.profile.ProfilePersisterFactory;
import com.jalteren.sdk.autotelligent.profile.RecordedRoute;
import com.jalteren.sdk.model.GeoPoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements an inprocess logic for 'fusion' as well as manages recording of routes.
 */
public class InProcFusion implements IProfileProvider {
    private static final Logger logger = LoggerFactory.getLogger(InProcFusion.class);

    /**
     * Lock for lazy creation only; instance is volatile so a thread that skips the lock on the
     * first check still sees a fully built object.
     */
    private static final Object syncRoot = new Object();
    private static volatile InProcFusion instance;

    public static final InProcFusion getInstance() {
        if (instance == null) {
            synchronized (syncRoot) {
                // Checked again under the lock so two threads that both saw null build only one
                // instance.
                if (instance == null) {
                    instance = new InProcFusion(new RouteRecorder(), new ProfilePersisterFactory());
                }
            }
        }

        return instance;
    }

    private final RouteRecorder routeRecorder;
    private final ProfilePersisterFactory persisterFactory;
    /**
     * Set by start and cleared by stop. offer drops locations while it is false, and
     * startRouteRecording checks it, so a profile load that finishes after stop does not begin a
     * route.
     */
    private boolean isActive;
    /**
     * Cached profile, null until a load succeeds; new routes come from it and recorded routes are
     * added to it.
     */
    private Profile profileSnapshot;

    InProcFusion(RouteRecorder routeRecorder, ProfilePersisterFactory persisterFactory) {
        logger.trace("Instance created.");

        this.routeRecorder = routeRecorder;
        this.persisterFactory = persisterFactory;
    }

    public void shutDown(final ProfileSavedListener saveListener)
    {
        // The wrapper clears the snapshot when the stop callback runs, then forwards error and
        // profile unchanged; a null saveListener is allowed.
        stop(new ProfileSavedListener() {
            @Override
            public final void onProfileSaved(Throwable error, Profile profile) {
                profileSnapshot = null;

                if (saveListener != null) {
                    saveListener.onProfileSaved(error, profile);
                }
            }
        });
    }

    public boolean isActive() {
        return isActive;
    }

    @Override
    public void getProfile(final ProfileLoadedListener listener) {
        // With a cached snapshot the listener is answered at once on the caller's thread.
        // Otherwise a load starts, answers later from the persister's callback, and also begins
        // recording if fusion is active.
        if (profileSnapshot == null) {
            loadProfileInternally(listener);
        } else if (listener != null) {
            listener.onProfileLoaded(null, profileSnapshot);
        }
    }

    /**
     * Starts inferring/fusion logic. In the scope of this fusion implementation it starts rote recording.
     */
    public void start() {
        if (this.isActive) {
            return;
        }

        logger.trace("Starting fusion.");
        this.isActive = true;
        // newRoute needs the profile, so without a snapshot recording starts in the load callback
        // instead.
        if (this.profileSnapshot == null) {
            loadProfileInternally(null);
        } else {
            startRouteRecording();
        }
    }

    /**
     * Offers recent user location.
     * In the scope of this fusion implementation offered location goes to the route recorder that might note it and add to the route being recorded.
     */
    public void offer(Location location) {
        if (location == null) {
            return;
        }

        if (!this.isActive) {
            logger.trace("Fusion is not active, offered location ignorred.");
            return;
        }

        logger.trace("New location offered: {}", GeoPoint.fromLocation(location).toQueryParam());

        this.routeRecorder.recordPoint(location);
    }

    /**
     * Stops inferring/fusion logic. In the scope of this fusion implementation saves recorded route to the profile.
     */
    public void stop(final ProfileSavedListener listener) {
        // Also taken while active but still waiting for the profile load. Clearing isActive here
        // keeps that load from starting a route, and the listener gets the current snapshot with
        // no save.
        if (!isActive || !this.routeRecorder.isRecording()) {
            logger.trace("Route recorder wasn't recording. No need to save anything.");
            this.isActive = false;

            if (listener != null) {
                listener.onProfileSaved(null, profileSnapshot);
            }

            return;
        }

        logger.trace("Stopping fusion.");
        this.isActive = false;
        // The recorder is reset before the route is checked, so a route rejected below is
        // discarded.
        RecordedRoute route = this.routeRecorder.endRecording();

        logger.trace("Adding recorded route to the profile.");
        // Short-circuits, so with no snapshot addRoute is never called, and addRoute returns false
        // for an invalid route. In either case nothing is saved and the listener still gets a null
        // error.
        if (route == null || this.profileSnapshot == null || !this.profileSnapshot.addRoute(route)) {
            logger.warn("There was something wrong with recorded route, or profile is not loaded yet.");

            if (listener != null) {
                listener.onProfileSaved(null, profileSnapshot);
            }

            return;
        }

        DebugEventProvider.getInstance().publish(new ProfileChangeDebugEvent(ProfileChangeDebugEvent.CHANGE_RECORDED_ROUTE_ADDED, null));

        logger.trace("Saving profile.");
        ProfileSavedListener persisterListener = new ProfileSavedListener() {
            @Override
            public final void onProfileSaved(Throwable error, Profile profile) {
                DebugEventProvider.getInstance().publish(new ProfileChangeDebugEvent(ProfileChangeDebugEvent.CHANGE_SAVED, error));

                // The caller's listener runs before the snapshot is replaced by the saved profile.
                // On error the snapshot stays the in-memory profile that already holds the route.
                if (listener != null) {
                    listener.onProfileSaved(error, profile);
                }

                if (error != null) {
                    logger.error("Error saving profile.", error);
                } else {
                    profileSnapshot = profile;
                }
            }
        };

        this.persisterFactory.getDefault().save(this.profileSnapshot, persisterListener);
    }

    /**
     * Loads profile.
     */
    private void loadProfileInternally(final ProfileLoadedListener listener) {
        logger.trace("Start profile loading.");
        this.persisterFactory.getDefault().load(new ProfileLoadedListener() {
            @Override
            public final void onProfileLoaded(Throwable error, Profile profile) {
                DebugEventProvider.getInstance().publish(new ProfileChangeDebugEvent(ProfileChangeDebugEvent.CHANGE_LOADED, error));

                // On error the snapshot is left as it was and no recording starts.
                if (error != null) {
                    logger.error("Error loading profile.", error);

                    if (listener != null) {
                        listener.onProfileLoaded(error, profile);
                    }

                    return;
                }

                logger.trace("Profile loaded.");
                profileSnapshot = profile;
                startRouteRecording();

                if (listener != null) {
                    listener.onProfileLoaded(error, profile);
                }
            }
        });
    }

    private void startRouteRecording() {
        // Skips when inactive or already recording, so repeated loads or starts never replace a
        // route in progress.
        if (this.isActive && !this.routeRecorder.isRecording()) {
            this.routeRecorder.beginRecording(this.profileSnapshot.newRoute());
        }
    }
}
