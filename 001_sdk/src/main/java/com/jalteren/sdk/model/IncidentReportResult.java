/*
 * Holds the single incident that Gson deserializes from the "result" object of a report response.
 * toString renders it as JSON, falling back to an error message.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

/** Contains the reported incident response data */
public class IncidentReportResult extends JsonEntityBase {
  /**
   * Null when the response has no "result" object.
   */
  @SerializedName("result")
  private Incident incident;

  public Incident getIncident() {
    return incident;
  }

  @Override
  public final String toString() {
    try {
      Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
      return gson.toJson(this);
    } catch (Exception ex) {
      return String.format(
          "Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), ex.toString());
    }
  }
}
