package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The entire triplibrary from the API
 */
public class TripLibrary extends JsonEntityBase {
  /**
   * The result (of type TripLibraryResult) that contains the trip library version, the schema version and the terminals list.
   */
  @SerializedName("result")
  private TripLibraryResult result;

  /**
   * Leaves result null until Gson fills it from the "result" key, so every getter returns null for
   * an empty response.
   */
  public TripLibrary() {
  }

  /**
   * Initializes a new instance of the TripLibrary class.
   * @param tripLibraryVersion the version of the current trip library
   * @param schemaVersion the version of the entire response
   * @param terminals list of all terminals
   * @param isSameVersion True if the current trip library version is the same as the trip library version in the request; otherwise, false.
   */
  public TripLibrary(String tripLibraryVersion, String schemaVersion, List<Terminal> terminals, boolean isSameVersion) {
    this.result = new TripLibraryResult(tripLibraryVersion, schemaVersion, terminals, isSameVersion);
  }

  /**
   * Gets the version of the current library.
   * @return the version of the tripLibrary, or null if there is no result.
   */
  public String getTripLibraryVersion() {
    return this.result == null ? null : this.result.getTripLibraryVersion();
  }

  /**
   * Gets the schema version of the tripLibrary.
   * @return schema version of the tripLibrary, or null if there is no result.
   */
  public String getSchemaVersion() {
    return this.result == null ? null : this.result.getSchemaVersion();
  }

  /**
   * Gets the terminals.
   * @return a list of terminals, or null if there is no result.
   */
  public List<Terminal> getTerminals() {
    return this.result == null ? null : this.result.getTerminals();
  }

  /**
   * Indicates whether the trip library version is the same as the trip library version in the request.
   * @return the same-version flag of the result, or null if there is no result.
   */
  public Boolean isSameTripLibraryVersion() {
    // A boxed Boolean lets callers tell "no result" (null) apart from false.
    return this.result == null ? null : this.result.isSameTripLibraryVersion();
  }

  @Override
  public String toString() {
    try {
      // Gson normally rejects NaN and infinite doubles; this lets such values in nested data be
      // written out instead of failing the whole string.
      Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
      return gson.toJson(this);
    } catch (Exception ex) {
      // toString never throws; a serialization failure comes back as a readable message instead.
      return String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), ex.toString());
    }
  }
}
