/*
 * Package-private holder for the fields of a traffic quality reply. Gson fills it by
 * SerializedName keys, and TrafficQuality exposes its values.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

final class TrafficQualityResult {

    @SerializedName("OverallDelayTime")
    private float delayTime;

    @SerializedName("TrafficQualityValue")
    private int value;

    @SerializedName("TrafficQualityBucket")
    private int bucket;

    @SerializedName("TrafficQualityText")
    private String text;

    @SerializedName("CityName")
    private String cityName;

    /**
     * Read as a Date, so the accepted text format depends on how the parsing Gson instance handles
     * dates.
     */
    @SerializedName("CollectionTime")
    private Date collectionTime;

    /**
     * The public no-arg constructor lets Gson create it with field defaults: zero for the numbers
     * and null for the strings and the date.
     */
    public TrafficQualityResult() {
    }

    public final float getDelayTime() {
        return delayTime;
    }

    public final int getValue() {
        return value;
    }

    public final int getBucket() {
        return bucket;
    }

    public final String getText() {
        return text;
    }

    public final String getCityName() {
        return cityName;
    }

    public final Date getCollectionTime() {
        return collectionTime;
    }
}
