/*
 * Holds the list of gas stations that Gson deserializes from a JSON response's "result" array.
 * toString renders the object back to JSON, or returns an error message if that fails.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains gas stations response data
 */
public class GasStationCollection extends JsonEntityBase {

    /**
     * Starts as an empty list, so a response without a "result" key yields an empty list rather
     * than null. An explicit JSON null still sets it to null.
     */
    @SerializedName("result")
    private List<GasStation> gasStations = new ArrayList<GasStation>();

    public List<GasStation> getGasStations() {
        return gasStations;
    }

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
