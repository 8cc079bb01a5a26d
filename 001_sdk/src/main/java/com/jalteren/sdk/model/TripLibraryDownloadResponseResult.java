package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Entity designed to hold Trip Library Download Operation response result information that has been sent by server.
 */
public class TripLibraryDownloadResponseResult {

	/**
	 * Trip Library Version.
	 */
	@SerializedName("TripLibraryVersion")
	private String tripLibraryVersion;
	
	/**
	 * Trip Library Schema Version. 
	 */
	@SerializedName("SchemaVersion")
	private String schemaVersion;
	
	/**
	 * Trip Library Terminals
	 */
	@SerializedName("Terminals")
	private List<Terminal> terminals;
	
	/**
	 * Indicates whether the downloaded library is actual (last version).
	 */
	@SerializedName("SameTripLibraryVersion")
	private Boolean sameTripLibraryVersion;

	TripLibraryDownloadResponseResult(String tripLibraryVersion, String schemaVersion, List<Terminal> terminals, Boolean sameTripLibraryVersion) {
		this.tripLibraryVersion = tripLibraryVersion;
		this.schemaVersion = schemaVersion;
		this.terminals = terminals;
		this.sameTripLibraryVersion = sameTripLibraryVersion;
	}
		
	/**
	 * Gets Trip Library version.
	 *
	 * @return the trip library version.
	 */
	public String getTripLibraryVersion() {
		// Fields are filled by Gson through the SerializedName keys; renaming a Java field is
		// harmless, changing a key string breaks the mapping.
		return this.tripLibraryVersion;
	}
	
	/**
	 * Gets Trip Library Schema version. 
	 *
	 * @return the trip library schema version.
	 */
	public String getSchemaVersion() {
		return this.schemaVersion;
	}
	
	/**
	 * Gets list of all Terminals in Trip Library.
	 * 
	 * @return list of all Terminals in Trip Library.
	 */
	public List<Terminal> getTerminals() {
		// Returns the held list itself, so a caller's changes show in this object.
		return this.terminals;
	}

	/**
	 * Shows whether the downloaded library is the latest version.
	 * 
	 * @return <code>true</code>, when the same version of Trip library is on server, <code>false</code>, otherwise.
	 */
	public Boolean isSameTripLibraryVersion() {
		// Stays null when the key is absent from the JSON, since the field is a boxed Boolean.
		return this.sameTripLibraryVersion;
	}
	
} // End of [TripLibraryDownloadResponseResult] class.
