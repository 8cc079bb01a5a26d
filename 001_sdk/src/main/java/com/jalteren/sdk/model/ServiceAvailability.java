/*
 * Reads a map of service names to availability flags from the result key and reports whether the
 * traffic service is available. The answer is false when the map is missing or lacks that
 * service's key.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public final class ServiceAvailability extends JsonEntityBase {

    private static final String SERVICE_INRIXTRAFFIC = "inrixtraffic";

    @SerializedName("result")
    private Map<String, Boolean> result;

    public final boolean getTrafficServiceAvailability() {

        if (result == null)
            return false;

        if (result.containsKey(SERVICE_INRIXTRAFFIC))
            return result.get(SERVICE_INRIXTRAFFIC);

        return false;
    }

    @Override
    public final String toString() {

        try {
            // Uses a plain Gson, because the map holds only booleans.
            Gson gson = new GsonBuilder().create();
            return gson.toJson(this);
        }
        catch (Exception ex) {
            return String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), ex.toString());
        }
    }
}
