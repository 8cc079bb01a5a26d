/*
 * Gson fills the inherited status fields and the nested "result" object. The getters read through
 * that object and give null or 0 when it is missing, so callers never handle a null result
 * themselves.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

/**
 * Response of the wrong traffic colour report: the user report id and how often and how long the
 * PHS data should be sent for it.
 */
public class ReportWrongTrafficColorConfig extends JsonEntityBase {

    @SerializedName("result")
    private ReportWrongTrafficColorResult result;

    /**
     * Without a "result" in the response, the id is null and both durations are 0, with no
     * exception; a caller can't tell that 0 from a real value.
     */
    public String getUserReportId() {
        return this.result == null ? null : this.result.getUserReportId();
    }

    public long getPollingIntervalMs() {
        return this.result == null ? 0 : this.result.getPollingIntervalMs();
    }

    public long getPollingLengthMs() {
        return this.result == null ? 0 : this.result.getPollingLengthMs();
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
