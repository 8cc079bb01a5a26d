/*
 * Exposes a traffic quality reading for a city. The reading is parsed from the result key into a
 * TrafficQualityResult and read through flattened getters. When result is missing, each getter
 * returns a sentinel: null for objects, Integer.MIN_VALUE for the int values and Float.MIN_VALUE
 * for the delay.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public final class TrafficQuality extends JsonEntityBase {

    @SerializedName("result")
    private TrafficQualityResult result;

    public final float getDelayTime() {

        if (result == null)
            return Float.MIN_VALUE;

        return result.getDelayTime();
    }

    public final int getValue() {

        if (result == null)
            return Integer.MIN_VALUE;

        return result.getValue();
    }

    public final int getBucket() {

        if (result == null)
            return Integer.MIN_VALUE;

        return result.getBucket();
    }

    public final String getText() {

        if (result == null)
            return null;

        return result.getText();
    }

    public final String getCityName() {

        if (result == null)
            return null;

        return result.getCityName();
    }

    public final Date getCollectionTime() {

        if (result == null)
            return null;

        return result.getCollectionTime();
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
