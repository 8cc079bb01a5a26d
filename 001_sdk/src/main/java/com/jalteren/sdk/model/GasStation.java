/*
 * Gas station record that Gson maps from the capitalised "Id", "Brand", "Latitude" and "Longitude"
 * keys; toString renders it back as JSON for logging.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

/**
 * A gas station.
 */
public class GasStation {

    @SerializedName("Id")
    private String id;

    @SerializedName("Brand")
    private String brand;

    @SerializedName("Latitude")
    private double latitude;

    @SerializedName("Longitude")
    private double longitude;

    /**
     * No-argument constructor, which Gson uses to instantiate the class when present.
     */
    public GasStation() {
    }

    public GasStation(String id, String brand, double latitude, double longitude) {
        this.id = id;
        this.brand = brand;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getID() {
        return this.id;
    }

    @Override
    public final String toString() {
        try {
            // serializeSpecialFloatingPointValues lets a NaN or infinite coordinate be written
            // instead of making Gson throw.
            Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
            return gson.toJson(this);
        } catch (Exception ex) {
            return String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), ex.toString());
        }
    }
}
