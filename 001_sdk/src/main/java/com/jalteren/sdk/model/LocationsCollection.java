package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Contains response data from locations collections
 *
 */
public class LocationsCollection extends JsonEntityBase {

	/**
	 * The POJO representation of entity for deserialization
	 */
	@SerializedName("result")
	private List<Location> locations;

	/**
	 * Represents a collection of locations returned from the service.
	 * 
	 * @return The locations.
	 */
	public List<Location> getLocations() {
		// Null when the response has no "result". An empty JSON array gives an empty list.
		return locations;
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
};
