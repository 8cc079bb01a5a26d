/*
 * Holds a terminal's id, name, location, metrics and the ids of routes referring to it, serialized
 * under the names given in the annotations. A transient back-reference to the owning profile lets
 * getRoutes look up this terminal's routes in the profile's route collection by id.
 */
package com.jalteren.sdk.autotelligent.profile;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.model.GeoPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * An auto-telligent terminal. Terminals are not intended to be used directly and should be created by the
 * {@link com.jalteren.sdk.autotelligent.fusion.InProcFusion} when a route is recorded.
 */
public class Terminal {
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName(value = "routeRefIds")
    private List<String> routeRefIds;

    @SerializedName("location")
    private GeoPoint location;

    @SerializedName("metrics")
    private MetricCollection metrics;

    private transient Profile profile;

    /**
     * Each new terminal gets a random UUID id and empty route-id and metric collections. The
     * location stays null until setLocation is called, yet TerminalCollection's distance searches
     * call toLatLng on it.
     */
    Terminal(Profile profile) {
        this.profile = profile;
        this.id = UUID.randomUUID().toString();
        this.routeRefIds = new ArrayList<>();
        this.metrics = new MetricCollection();
    }

    /**
     * Leaves the profile null, so setProfile must be called before getRoutes is used.
     */
    Terminal() {
        this(null);
    }

    Profile getProfile() {
        return profile;
    }

    void setProfile(Profile profile) {
        this.profile = profile;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    List<String> getRouteRefIds() {
        return routeRefIds;
    }

    public GeoPoint getLocation() {
        return this.location;
    }

    /**
     * Matches on the terminal id stored in each route rather than reading routeRefIds, and needs a
     * profile to be set.
     */
    public List<RecordedRoute> getRoutes() {
        return this.profile.routes.findAll(this.id);
    }

    public MetricCollection getMetrics() {
        return this.metrics;
    }

    void setLocation(GeoPoint location) {
        this.location = location;
    }
}
