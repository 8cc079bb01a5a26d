/*
 * Holds terminals and recorded routes. Both collections are created with a reference back to this
 * profile, and the getters hand out read-only views. addRoute rejects invalid routes and appends a
 * valid one, then links it to the terminal at its last point and counts a visit in that terminal's
 * metric for the current period.
 */
package com.jalteren.sdk.autotelligent.profile;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.autotelligent.utils.TimeVariant;
import com.jalteren.sdk.model.GeoPoint;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Profile {
    private static final Logger logger = LoggerFactory.getLogger(Profile.class);

    @SerializedName("terminals")
    TerminalCollection terminals;

    @SerializedName("routes")
    RecordedRouteCollection routes;

    {
        this.terminals = new TerminalCollection(this);
        this.routes = new RecordedRouteCollection(this);
    }

    public List<Terminal> getTerminals() {
        return Collections.unmodifiableList(terminals);
    }

    public List<RecordedRoute> getRoutes() {
        return Collections.unmodifiableList(routes);
    }

    public RecordedRoute newRoute() {
        return this.routes.createNew();
    }

    public boolean addRoute(RecordedRoute route) {
        logger.trace("Adding new route to the profile.");

        // Checked first, so an invalid route changes nothing.
        if (!route.isValid()) {
            logger.warn("Route is not valid.");
            return false;
        }

        this.routes.add(route);
        logger.trace("Route added to the profile.");

        final List<GeoPoint> points = route.getPoints();
        // The last point is taken as the route's end and picks the terminal.
        final GeoPoint terminalPoint = points.get(points.size() - 1);

        final Terminal currentTerminal = this.terminals.getOrCreate(terminalPoint);
        currentTerminal.getRouteRefIds().add(route.getId());
        route.setTerminalId(currentTerminal.getId());
        logger.trace("Terminal obtained for a route.");

        // The terminal moves to the newest end point each time a route is added.
        currentTerminal.setLocation(terminalPoint);
        final Metric metric = currentTerminal.getMetrics().getForCurrentPeriod();

        metric.incrementVisits();
        // A metric just created for this period already holds now's time, so averaging it with now
        // leaves it unchanged.
        metric.updateAvgTime(Metric.extractTime(TimeVariant.get().getCurrentDate()));

        logger.trace("Terminal metrics updated.");
        // Appended only when its id is not already in terminals, so an existing terminal is not
        // listed twice.
        if (!this.terminals.contains(currentTerminal.getId())) {
            logger.trace("New terminal, added to the profile terminals.");
            this.terminals.add(currentTerminal);
        }

        return true;
    }

    //Restore references between entities after deserialization
    void normalize() {
        this.routes.setProfile(this);
        this.terminals.setProfile(this);
    }
}
