package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Result of the trip library: its version, schema version, terminals and whether the version is
 * the one the request named.
 */
class TripLibraryResult {

    @SerializedName("TripLibraryVersion")
    private String tripLibraryVersion;

    @SerializedName("SchemaVersion")
    private String schemaVersion;

    @SerializedName("Terminals")
    private List<Terminal> terminals;

    @SerializedName("SameTripLibraryVersion")
    private boolean sameTripLibraryVersion;

    TripLibraryResult(String tripLibraryVersion, String schemaVersion, List<Terminal> terminals, boolean sameTripLibraryVersion) {
        this.tripLibraryVersion = tripLibraryVersion;
        this.schemaVersion = schemaVersion;
        this.terminals = terminals;
        this.sameTripLibraryVersion = sameTripLibraryVersion;
    }

    public String getTripLibraryVersion() {
        return this.tripLibraryVersion;
    }

    public String getSchemaVersion() {
        return this.schemaVersion;
    }

    public List<Terminal> getTerminals() {
        return this.terminals;
    }

    public boolean isSameTripLibraryVersion() {
        return this.sameTripLibraryVersion;
    }
}
