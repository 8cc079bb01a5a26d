/*
 * Gson target for the "Route" object of the travel times result, which getRoute hands out
 * unchanged.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Result of the route travel times request: the route with its travel times.
 */
class TravelTimeResponseResult {

    @SerializedName("Route")
    private TripInformation.RouteTravelTime route;

    public TripInformation.RouteTravelTime getRoute() {
        return this.route;
    }
}
