/*
 * Snaps a route polyline and its incidents into two spatial trees, then answers whether a position
 * is near the route and which incidents lie just ahead. setRoute builds both trees on a background
 * thread: route points carry their cumulative distance, and incidents are tied to their nearest
 * route point within 200 m. A one-permit semaphore is held from setRoute until that thread
 * finishes, so queries wait for the build. getIncidentCluster picks the first unalerted incident
 * ahead within clusterSize and then flags and returns every unalerted incident within 200 m of it.
 */
package com.jalteren.sdk;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.sdk.google.maputils.MapPointsTree;
import com.google.maps.android.SphericalUtil;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.Route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RouteTracker {

    /**
     * Radius in meters used for three things: the on-route test, snapping the vehicle to route
     * points and snapping incidents to route points.
     */
    public static final int ROUTE_SNAPPING_DEFAULT_METERS = 200;

    private MapPointsTree<RoutePoint> routeTree;
    private MapPointsTree<RouteIncidentPoint> incidentsTree;
    private Route model;
    private Logger logger = LoggerFactory.getLogger(RouteTracker.class);

    // Held while the route trees are being built in the background.
    private Semaphore lock = new Semaphore(1);

    public void setRoute(final Route model) {
        if (model == null) {
            // A null route only empties the current route tree; it takes no lock and leaves the
            // model and incidents tree as they are.
            if (routeTree != null){
                routeTree.clear();
            }
            return;
        }

        // Taken here and released by the worker after all three fields are set, so a second
        // setRoute waits for the previous build to finish.
        lock.acquireUninterruptibly();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                routeTree = new MapPointsTree<>(wrapRoutePoints(model.getPoints()));
                // Must run after routeTree is assigned, because each incident is snapped against
                // the new route tree.
                incidentsTree = new MapPointsTree<>(wrapIncidents(model.getIncidents(), routeTree));
                RouteTracker.this.model = model;
                lock.release();
            }
        });
        t.setPriority(Thread.NORM_PRIORITY);
        t.start();
    }

    public boolean isOnRoute(LatLng location) {
        // Acquiring and then releasing at once waits out any build in progress without holding the
        // lock during the query.
        lock.acquireUninterruptibly();
        lock.release();
        if (model == null) {
            logger.error("Attempt to get route status while it is not readY!!!");
            return false;
        }
        return !routeTree.findPoints(location, ROUTE_SNAPPING_DEFAULT_METERS).isEmpty();
    }

    /**
     *
     * @param location Vehicle Location
     * @param clusterSize Search radius ahead of the vehicle along the route, in meters
     * @return List of Incidents
     */

    public List<Incident> getIncidentCluster(LatLng location, double clusterSize) {

        lock.acquireUninterruptibly();
        lock.release();
        List<Incident> result = new ArrayList<>();
        if (model == null) {
            logger.error("Attempt to get incident cluster while it is not ready!!!");
            return result;
        }

        List<RoutePoint> points = routeTree.findPoints(location, ROUTE_SNAPPING_DEFAULT_METERS);
        if (points.isEmpty()){
            return result;
        }
        // The nearest candidate by spherical distance gives the vehicle's position along the
        // route.
        RoutePoint routePoint = findClosestRoutePoint(points, location);

        List<RouteIncidentPoint>  incidents = incidentsTree.findPoints(routePoint.getGeoPoint(), clusterSize);
        if (incidents.isEmpty()){
            return result;
        }
        // Sorting by along-route position makes the loop below stop at the nearest qualifying
        // incident ahead.
        Collections.sort(incidents);
        RouteIncidentPoint closestIncident = null;
        for (RouteIncidentPoint p : incidents){
            // With the vehicle at 1,000 m and clusterSize 500, an incident snapped at 1,350 m
            // gives 350 and is taken, while one at 900 m gives -100 and is skipped as behind; zero
            // (the same route point) is also skipped.
            double distanceBetween = p.routePoint.distanceFromOrigin - routePoint.distanceFromOrigin;
            if (distanceBetween > 0 && distanceBetween < clusterSize && !p.alreadyAlerted){
                closestIncident = p;
                break;
            }
        }
        if (closestIncident == null){
            return result;
        }
        // This second search is by straight-line radius, so it can also catch unalerted incidents
        // behind the vehicle or beyond clusterSize; all of them are flagged here and are not
        // returned again.
        incidents = incidentsTree.findPoints(closestIncident.getGeoPoint(), ROUTE_SNAPPING_DEFAULT_METERS);
        for (RouteIncidentPoint p : incidents){
            if (!p.alreadyAlerted){
                p.alreadyAlerted = true;
                result.add(p.model);
            }
        }
        logger.debug("Found {} incidents to alert", result.size());
        return result;
    }

    /**
     * Linear scan; the first point wins a tie, and an empty list gives null.
     */
    RoutePoint findClosestRoutePoint(List<RoutePoint> points, LatLng position){
        double minDistance = Double.MAX_VALUE;
        RoutePoint result = null;
        for (RoutePoint p : points){
            double dist = SphericalUtil.computeDistanceBetween(position, p.getGeoPoint());
            if (dist < minDistance){
                result = p;
                minDistance = dist;
            }
        }
        return result;
    }

    class RoutePoint implements MapPointsTree.IGeoLocatable{
        GeoPoint model;
        /**
         * Meters along the route from its first point, summed segment by segment.
         */
        double distanceFromOrigin;

        RoutePoint(GeoPoint point, double distanceFromOrigin) {
            this.model = point;
            this.distanceFromOrigin = distanceFromOrigin;
        }

        @Override
        public LatLng getGeoPoint() {
            return model.toLatLng();
        }
    }


    class RouteIncidentPoint implements MapPointsTree.IGeoLocatable, Comparable<RouteIncidentPoint>{
        Incident model;
        GeoPoint geoPoint;
        RoutePoint routePoint;
        boolean alreadyAlerted = false;

        RouteIncidentPoint(Incident point, RoutePoint routePoint) {
            this.model = point;
            this.routePoint =routePoint;
            geoPoint = new GeoPoint(model.getLatitude(), model.getLongitude());
        }

        @Override
        public LatLng getGeoPoint() {
            return geoPoint.toLatLng();
        }

        @Override
        public int compareTo(RouteIncidentPoint another) {
            // Orders by the along-route position of the snapped route point, not by the incident's
            // own coordinates.
            return Double.compare(routePoint.distanceFromOrigin, another.routePoint.distanceFromOrigin);
        }
    }

    List<RouteIncidentPoint> wrapIncidents(List<Incident> incidents, MapPointsTree<RoutePoint> routeTree){
        ArrayList<RouteIncidentPoint> result = new ArrayList<>();
        if (incidents == null || incidents.isEmpty()){
            return result;
        }
        for(int i=0; i < incidents.size(); i ++) {
            // An incident with no route point within 200 m is left out of the incidents tree and
            // only logged.
            List<RoutePoint> nearbyRoutePoints = routeTree.findPoints(new LatLng(incidents.get(i).getLatitude(), incidents.get(i).getLongitude()), ROUTE_SNAPPING_DEFAULT_METERS);
            if (!nearbyRoutePoints.isEmpty()) {
                RoutePoint closestPoint = findClosestRoutePoint(nearbyRoutePoints, new LatLng(incidents.get(i).getLatitude(), incidents.get(i).getLongitude()));
                result.add(new RouteIncidentPoint(incidents.get(i), closestPoint));
            } else {
                logger.warn("Unable to snap incident: " + new LatLng(incidents.get(i).getLatitude(), incidents.get(i).getLongitude()).toString());
                logger.warn("Looks like it is too far from the route");
            }
        }
        logger.debug("Total incidents added to the tree: {}", result.size());
        return result;
    }

    List<RoutePoint> wrapRoutePoints(List<GeoPoint> points){
        ArrayList<RoutePoint> result = new ArrayList<>();
        if (points == null || points.isEmpty()){
            return result;
        }

        // Starting with the first point as the previous point makes the first distance 0. For
        // points A, B, C with AB = 100 m and BC = 50 m, the distances are 0, 100 and 150.
        GeoPoint prevPoint = points.get(0);
        double distanceFromOrigin = 0;
        for (GeoPoint p : points){
            distanceFromOrigin += SphericalUtil.computeDistanceBetween(prevPoint.toLatLng(), p.toLatLng());
            prevPoint = p;
            result.add(new RoutePoint(p, distanceFromOrigin));
        }
        return result;
    }
}
