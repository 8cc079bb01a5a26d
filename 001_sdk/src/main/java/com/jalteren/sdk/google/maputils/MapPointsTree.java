/*
 * Indexes geolocated models in a quadtree so callers can fetch those near a map position. The
 * constructor wraps each model in a PointTreeItem that projects its LatLng onto a unit square
 * through a shared SphericalMercatorProjection, sizes the tree to the box around those points and
 * inserts them. findPoints projects a search box around a center and maps the hits back to models.
 */
package com.jalteren.sdk.google.maputils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.geometry.Bounds;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.quadtree.PointQuadTree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MapPointsTree<T extends MapPointsTree.IGeoLocatable> {
    private static final double WORLD_WIDTH = 1;
    private PointQuadTree<PointTreeItem> tree;
    private SphericalMercatorProjection projection = new SphericalMercatorProjection(WORLD_WIDTH);
    private Bounds bounds;

    public MapPointsTree(List<T> points) {
        this.tree = buildQuadTree(points);
    }

    private PointQuadTree<PointTreeItem> buildQuadTree(List<T> points) {
        List<PointTreeItem> data = wrapData(points);
        this.bounds = getBounds(data);
        // PointQuadTree takes its extent at construction, so the bounds must be known before any
        // item is added.
        PointQuadTree<PointTreeItem> result = new PointQuadTree<PointTreeItem>(this.bounds);
        for (PointTreeItem item : data) {
            result.add(item);
        }
        return result;
    }

    public void clear() {
        if (tree != null)
            tree.clear();
    }

    public List<T> findPoints(LatLng target, double radius) {
        // Convert lat/long bounds to world values
        // The corners lie on the diagonals: at radius * sqrt(2) the box holds the whole circle.
        double diagonal = radius * Math.sqrt(2);
        // Headings are degrees clockwise from north, so 315 is the north-west corner and 135 the
        // south-east one; distances are in meters.
        LatLng leftTop = SphericalUtil.computeOffset(target, diagonal, 315);
        LatLng rightBottom = SphericalUtil.computeOffset(target, diagonal, 135);


        Point screenLt = projection.toPoint(leftTop);
        Point screenRb = projection.toPoint(rightBottom);
        // Mercator y grows southward, so the north-west corner has the smaller x and y, matching
        // Bounds(minX, maxX, minY, maxY); hits are not filtered by distance, so points in the box
        // corners farther than radius from target are returned too.
        Bounds searchBounds = new Bounds(screenLt.x, screenRb.x, screenLt.y, screenRb.y);
        ArrayList<T> result = new ArrayList<T>();

        Collection<PointTreeItem> pointsFound = tree.search(searchBounds);
        for (PointTreeItem item : pointsFound) {
            result.add(item.getModel());
        }
        return result;
    }

    private Bounds getBounds(List<PointTreeItem> data) {
        // With no points the tree gets a zero-size box and holds nothing, so every search returns
        // an empty list.
        if (data == null || data.isEmpty())
            return new Bounds(0, 0, 0, 0);

        double minX = data.get(0).getPoint().x;
        double maxX = data.get(0).getPoint().x;
        double minY = data.get(0).getPoint().y;
        double maxY = data.get(0).getPoint().y;

        // Points at (0.2, 0.6) and (0.4, 0.5), for example, give x from 0.2 to 0.4 and y from 0.5
        // to 0.6.
        for (PointTreeItem p : data) {
            double x = p.getPoint().x;
            double y = p.getPoint().y;
            if (x < minX)
                minX = x;
            if (x > maxX)
                maxX = x;
            if (y < minY)
                minY = y;
            if (y > maxY)
                maxY = y;
        }
        return new Bounds(minX, maxX, minY, maxY);
    }

    private List<PointTreeItem> wrapData(List<T> data) {
        List<PointTreeItem> result = new ArrayList<PointTreeItem>();
        for (T p : data)
            result.add(new PointTreeItem(p, projection));
        return result;
    }

    public interface IGeoLocatable {
        LatLng getGeoPoint();
    }

    public class PointTreeItem implements PointQuadTree.Item {
        SphericalMercatorProjection projection;
        private Point point;
        private T model;

        public PointTreeItem(T model, SphericalMercatorProjection projection) {
            this.model = model;
            this.projection = projection;
            // The position is projected once here, so later changes to the model's location are
            // not seen by the tree.
            this.point = projection.toPoint(model.getGeoPoint());
        }

        @Override
        public Point getPoint() {
            return this.point;
        }

        public T getModel() {
            return this.model;
        }
    }
}
