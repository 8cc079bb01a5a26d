/*
 * A list of recorded routes that carries a back-reference to its owning profile. It passes that
 * profile to each route it creates, and to every stored route whenever the profile is set. It can
 * also filter routes by terminal id, ignoring case.
 */
package com.jalteren.sdk.autotelligent.profile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class RecordedRouteCollection extends ArrayList<RecordedRoute> {
    private transient Profile profile;

    RecordedRouteCollection(Profile profile) {
        this.profile = profile;
    }

    RecordedRouteCollection() {
        this(null);
    }

    public Profile getProfile() {
        return profile;
    }

    /**
     * The profile field is transient in this class and in RecordedRoute, so after deserialization
     * it has to be set again here before routes can resolve their terminal.
     */
    void setProfile(Profile profile) {
        this.profile = profile;
        for (RecordedRoute route : this) {
            route.setProfile(profile);
        }
    }

    RecordedRoute createNew() {
        return new RecordedRoute(getProfile());
    }

    /**
     * Returns a new read-only list, empty when no route matches.
     */
    List<RecordedRoute> findAll(String terminalId) {
        List<RecordedRoute> result = new ArrayList<>();
        for (RecordedRoute route : this) {
            if (route.getTerminalId().equalsIgnoreCase(terminalId)) {
                result.add(route);
            }
        }
        return Collections.unmodifiableList(result);
    }
}
