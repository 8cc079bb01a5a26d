/*
 * Trip library terminal as Gson reads it: lower-case keys, the position as a nested GeoPoint and
 * the ids of the routes referring to it. Only toString exposes the data, as JSON, or as a failure
 * message if serialization throws.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A terminal of the trip library: a place where recorded trips begin or end.
 */
public class Terminal {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("location")
    private GeoPoint location;

    @SerializedName("routeRefIds")
    private List<String> routeRefIds;

    @Override
    public final String toString() {
        try {
            Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
            return gson.toJson(this);
        } catch (Exception ex) {
            return String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), ex.toString());
        }
    }
}
