/*
 * Wraps one gas station parsed from the result key, starting from a placeholder station that is
 * set before parsing.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class SingleGasStationResult extends JsonEntityBase {

    @SerializedName("result")
    private GasStation gasStation = new GasStation("11111", "UNKNOWN", 0., 0.);

    public GasStation getGasStation() {
        return gasStation;
    }

    @Override
    public final String toString() {

        try {
            Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
            return gson.toJson(this);
        }
        catch (Exception ex) {
            return String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), ex.toString());
        }
    }
}
