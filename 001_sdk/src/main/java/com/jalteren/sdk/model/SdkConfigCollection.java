/*
 * Carries the SDK configuration read from the JSON result key. Its setter returns this so it can
 * be chained, and toString renders the object as JSON with Gson.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class SdkConfigCollection extends JsonEntityBase {

    @SerializedName("result")
    private SdkConfig sdkConfig;

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public SdkConfigCollection setSdkConfig(SdkConfig sdkConfig) {
        this.sdkConfig = sdkConfig;
        return this;
    }

    @Override
    public final String toString() {

        try {
            // Special floating values are allowed. If Gson throws, a message naming the class and
            // the cause is returned instead.
            Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
            return gson.toJson(this);
        }
        catch (Exception ex) {
            return String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), ex.toString());
        }
    }
}
