/*
 * Saved user place as Gson maps it from the capitalised server keys. Only the id has a getter;
 * toString renders the whole record as JSON, address and custom data included.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

/**
 * A location saved by the user: home, work or another place.
 */
public class Location {

    @SerializedName("LocationId")
    private long locationId;

    @SerializedName("Name")
    private String name;

    @SerializedName("Latitude")
    private double latitude;

    @SerializedName("Longitude")
    private double longitude;

    @SerializedName("Address")
    private String address;

    @SerializedName("CustomData")
    private String customData;

    /**
     * A {@link com.jalteren.sdk.LocationsManager.LocationType} value: 0 other, 1 home, 2 work.
     */
    @SerializedName("LocationType")
    private int locationType;

    public long getLocationId() {
        return this.locationId;
    }

    @Override
    public final String toString() {
        try {
            // serializeSpecialFloatingPointValues allows NaN or infinite coordinates. Any other
            // serialization failure becomes a message rather than an exception, so toString never
            // throws.
            Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
            return gson.toJson(this);
        } catch (Exception ex) {
            return String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), ex.toString());
        }
    }
}
