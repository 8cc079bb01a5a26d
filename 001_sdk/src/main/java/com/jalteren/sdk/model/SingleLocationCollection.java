/*
 * Wraps a single location parsed from the JSON result key. toString renders it as JSON, or returns
 * a message naming the class and the cause if Gson throws.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class SingleLocationCollection extends JsonEntityBase {

    @SerializedName("result")
    private Location location;

    public Location getLocation() {
        return location;
    }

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
}
