/*
 * Holds the incidents that Gson deserializes from a JSON response's "result" array. toString
 * renders the object as JSON with Gson, or returns a message naming the class and the exception if
 * serialization fails.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Contains incidents response data
 *
 */
public class IncidentCollection extends JsonEntityBase {
	/**
	 * No default value, so it is null when the response has no "result" key.
	 */
	@SerializedName("result")
    private List<Incident> incidents;

	/**
	 * getIncidents
	 *
	 * @return {@link List} List of {@link Incident}
	 */
	public List<Incident> getIncidents() {
		return incidents;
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
