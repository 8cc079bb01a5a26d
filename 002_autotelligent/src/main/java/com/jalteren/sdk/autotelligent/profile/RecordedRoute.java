package com.jalteren.sdk.autotelligent.profile;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.model.GeoPoint;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * A auto-telligent route. Routes are not intended to be used directly and should be created by the
 * {@link com.jalteren.sdk.autotelligent.fusion.InProcFusion} when a route is recorded.
 */
public class RecordedRoute {
    /** The minimum number of points that must exist for the route to be considered valid and not discarded. */
    private static final int MIN_VALID_POINTS = 2;

    @SerializedName("terminalId")
    private String terminalId;

    @SerializedName("routeId")
    private String routeId;

    @SerializedName("points")
    private List<GeoPoint> points;

    /**
     * Gson skips transient fields, so after deserialization the owner must be restored through
     * setProfile before getTerminal is used.
     */
    private transient Profile profile;

    RecordedRoute(Profile profile) {
        this.profile = profile;
        // The no-arg constructor also runs this. When Gson deserializes, the stored routeId
        // replaces the random one.
        this.routeId = UUID.randomUUID().toString();
        this.points = new LinkedList<GeoPoint>();
    }

    RecordedRoute(){
        this(null);
    }

    /**
     * Sets the profile instance that this route belongs to.
     * @param profile Gets the profile instance that this route belongs to.
     */
    void setProfile(Profile profile){
        this.profile = profile;
    }

    /**
     * Gets the profile instance that this route belongs to.
     * @return The profile instance.
     */
    Profile getProfile(){
        return this.profile;
    }

    /**
     * Gets the route Id.
     * @return The route Id.
     */
    String getId(){
        return this.routeId;
    }

    public Terminal getTerminal() {
        // Requires the owning profile to be set. The terminal is looked up in that profile by
        // terminalId.
        return this.profile.terminals.get(terminalId);
    }

    /**
     * Gets the route points.
     *
     * @return The route points.
     */
    public List<GeoPoint> getPoints() {
        if(this.points ==null)
            return null;

        // This is a read-only view over the live list, so points added later show up through it.
        return Collections.unmodifiableList(this.points);
    }

    public RecordedRoute addPoint(GeoPoint point) {
        // Null and invalid points are dropped without notice. The route is returned for chaining
        // either way.
        if ((point != null) && point.isValid()) {
            this.points.add(point);
        }
        return this;
    }

    String getTerminalId() {
        return terminalId;
    }

    /**
     * Determines if the route is actually valid.
     * Currently only if the route consists of the minimum number of points is it considered valid,
     * which is a value of {@value MIN_VALID_POINTS}
     *
     * @return A flag to indicate wether the route is valid or not.
     */
    public boolean isValid(){
        // With MIN_VALID_POINTS at 2, a route with a single point is invalid.
        return this.points != null && this.points.size() >= MIN_VALID_POINTS;
    }

    void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }
}
