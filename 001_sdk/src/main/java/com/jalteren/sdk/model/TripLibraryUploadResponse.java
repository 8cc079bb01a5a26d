package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

/**
 * Entity designed to hold Trip Library Upload Operation response information that has been sent by server.
 */
public class TripLibraryUploadResponse extends JsonEntityBase {

	/**
	 * Result
	 */
	@SerializedName("result")
	TripLibraryUploadResponseResult result;
	
	/**
	 * Serializes current entity to JSON string representation.
	 * 
	 * @return JSON string, or an error description if serialization failed.
	 */
	@Override
	public final String toString() {
		// NaN and Infinity are written instead of making Gson throw; any other exception becomes a
		// message string, so toString does not throw from serialization.
		try {					
			Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
			return gson.toJson(this);				
		} catch (Exception ex) {
			return String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), ex.toString());
		}
	}
}
