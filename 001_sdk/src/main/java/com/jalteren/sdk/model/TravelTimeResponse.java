/*
 * Wraps a travel time reply whose result holds a route. The route's list of travel times and its
 * uncongested travel time are reached through getters that check for missing pieces.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TravelTimeResponse extends JsonEntityBase {

    @SerializedName("result")
    private TravelTimeResponseResult result;

    @Override
    public final String toString() {

        try {
            Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
            return gson.toJson(this);
        }
        catch (Exception ex) {
            return String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), ex.toString());
        }
    }

    public List<TripInformation.TravelTime> getTravelTimes() {
        // Returns null when either the result or its route is missing, so callers must check
        // before iterating.
        if (this.result == null || this.result.getRoute() == null)
            return null;

        return this.result.getRoute().getTravelTimes();
    }

    public int getUncongestedTravelTime() {
        // Falls back to 0 in the same cases, which cannot be told apart from a real zero travel
        // time.
        if (this.result == null || this.result.getRoute() == null)
            return 0;

        return this.result.getRoute().getUncongestedTravelTime();
    }
}
