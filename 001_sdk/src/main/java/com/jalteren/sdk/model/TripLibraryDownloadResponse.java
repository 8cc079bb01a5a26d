package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Entity designed to hold Trip Library Download Operation response.
 */
public class TripLibraryDownloadResponse extends JsonEntityBase {

	/**
	 * Result
	 */
	@SerializedName("result")
	TripLibraryDownloadResponseResult result;
	
	/**
	 * Gets Trip Library Download response result.
	 *
	 * @return the Trip Library Download response result.
	 */
	public TripLibraryDownloadResponseResult getResult() {
		// Returns null when the response had no result object.
		return this.result;
	}
	
	/**
	 * Gets Trip Library version. 
	 * 
	 * @return the trip library version.
	 */
	public String getTripLibraryVersion() {
		// Each accessor below passes through to result and gives null when result is absent,
		// instead of throwing.
		String retVal = null;
		
		if (this.result != null) {
			retVal = this.result.getTripLibraryVersion();
		}
		
		return retVal;
	}

	/**
	 * Gets Trip Library schema version. 
	 *
	 * @return the trip library schema version.
	 */
	public String getSchemaVersion() {
		String retVal = null;
		
		if (this.result != null) {
			retVal = this.result.getSchemaVersion();
		}
		
		return retVal;
	}

	/**
	 * Shows whether the downloaded library is the latest version.
	 * 
	 * @return <code>true</code>, when the same version of Trip library is on server, <code>false</code>, otherwise.
	 */
	public Boolean isSameTripLibraryVersion() {
		// Boxed Boolean: null means no result or no flag; unboxing it to boolean throws
		// NullPointerException.
		Boolean retVal = null;
		
		if (this.result != null) {
			retVal = this.result.isSameTripLibraryVersion();
		}
		
		return retVal;
	}
	
	/**
	 * Gets list of all Terminals in Trip Library.
	 * 
	 * @return list of all Terminals in Trip Library.
	 */
	public List<Terminal> getTerminals() {
		List<Terminal> retVal = null;
		
		if (this.result != null) {
			retVal = this.result.getTerminals();
		}
		
		return retVal;
	}

	/**
	 * Serializes current entity to JSON string representation.
	 * 
	 * @return JSON string, or an error description if serialization failed.
	 */
	@Override
	public final String toString() {
		// Same Gson setup as the other responses: NaN and Infinity are written instead of
		// throwing, and any failure returns a message string.
		try {					
			Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
			return gson.toJson(this);				
		} catch (Exception ex) {
			return String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), ex.toString());
		}
	}

} // End of [TripLibraryDownloadResponse] class.
