/*
 * Spherical-earth helpers for distances and areas, working in km and converting to miles only when
 * asked.
 */
package com.jalteren.sdk.utils;

import com.jalteren.sdk.model.GeoPoint;

/**
 * Distances and areas on the earth's surface.
 */
public final class GeoUtils {

    /**
     * Mean radius of the earth in km.
     */
    private static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * Kilometers in one mile.
     */
    private static final double KM_PER_MILE = 1.609344;

    private GeoUtils() {
    }

    /**
     * Great-circle (haversine) distance between two points.
     *
     * @return the distance in km.
     */
    public static double distanceKM(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        // a is the haversine of the central angle, which the atan2 below turns into the angle. One
        // degree of latitude gives 6371 × π/180 ≈ 111.19 km.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static double kmToMI(double km) {
        // 1.609344 km gives 1 mile; 10 km gives about 6.21 miles.
        return km / KM_PER_MILE;
    }

    /**
     * @return the area of a circle of the given radius, in the square of the radius' unit.
     */
    public static double getAreaOfCircle(double radius) {
        return Math.PI * radius * radius;
    }

    /**
     * Area of the box between two opposite corners: its width along the first corner's latitude
     * times its height.
     *
     * @return the area in square miles for {@link UserPreferences.Unit#MILES}, else in square meters.
     */
    public static double getAreaOfBox(GeoPoint corner1, GeoPoint corner2, UserPreferences.Unit units) {
        // The width is measured along corner1's latitude, so the result depends on which corner
        // comes first. For a box one degree wide spanning 0° to 60°, the width is about 111.19 km
        // with corner1 on the equator and about 55.6 km with it at 60°.
        double widthKm = distanceKM(corner1.getLatitude(), corner1.getLongitude(), corner1.getLatitude(), corner2.getLongitude());
        double heightKm = distanceKM(corner1.getLatitude(), corner1.getLongitude(), corner2.getLatitude(), corner1.getLongitude());

        if (units == UserPreferences.Unit.MILES) {
            return kmToMI(widthKm) * kmToMI(heightKm);
        }

        // Kilometers become meters before multiplying, so a 1 km by 2 km box gives 2,000,000
        // square meters.
        return (widthKm * 1000) * (heightKm * 1000);
    }
}
