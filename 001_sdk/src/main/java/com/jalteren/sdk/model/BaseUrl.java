/*
 * Holds the Gson-mapped server configuration, a region and a list of typed endpoints, read from
 * the "Result" key. The registration and authentication getters scan that list lazily for the
 * first endpoint whose type matches their label, ignoring case, and cache its URL in a field.
 * toString dumps the whole object as JSON, cached URLs included.
 */
package com.jalteren.sdk.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Base url entity
 */
public class BaseUrl extends JsonEntityBase {
    @SerializedName("Result")
    private BaseUrlEntity urlEntity = null;
    /**
     * Filled on the first successful lookup; a non-empty value is kept even after setUrlInfo
     * supplies a different entity, since the getters search only while the cache is empty.
     */
    private String registrationUrl = null;
    private String authenticationUrl = null;

    public static final String REGISTRATION_LABEL = "Registration";
    public static final String AUTHENTICATION_LABEL = "Auth";

    /**
     * Get all url information
     *
     * @return url information
     */
    public BaseUrlEntity getUrlInfo() {
        return urlEntity;
    }

    /**
     * Set url information
     */
    public void setUrlInfo(BaseUrlEntity urlEntity) {
        this.urlEntity = urlEntity;
    }

    /**
     * Get registration url
     *
     * @return Url for initialization
     */
    public String getRegistrationUrl() {
        // Searches only while nothing is cached and endpoints exist; with no match the cache stays
        // null, so each later call scans the list again.
        if (TextUtils.isEmpty(registrationUrl) &&
                null != urlEntity && null != urlEntity.serverEndPoints && urlEntity.serverEndPoints.size() > 0) {
            for (ServerEndPoint sep : urlEntity.serverEndPoints) {
                if (sep.endPointType.equalsIgnoreCase(REGISTRATION_LABEL)) {
                    registrationUrl = sep.endPointUrl;
                    break;
                }
            }
        }
        return registrationUrl;
    }

    /**
     * Get authentication url
     *
     * @return Url for authentication data
     */
    public String getAuthenticationUrl() {
        // Same lookup as getRegistrationUrl but keyed on the "Auth" label, so an endpoint typed
        // "auth" or "AUTH" also matches.
        if (TextUtils.isEmpty(authenticationUrl) &&
                null != urlEntity && null != urlEntity.serverEndPoints && urlEntity.serverEndPoints.size() > 0) {
            for (ServerEndPoint sep : urlEntity.serverEndPoints) {
                if (sep.endPointType.equalsIgnoreCase(AUTHENTICATION_LABEL)) {
                    authenticationUrl = sep.endPointUrl;
                    break;
                }
            }
        }
        return authenticationUrl;
    }

    /**
     * Get region
     *
     * @return region of traffic service
     */
    public String getRegion() {
        if (null != urlEntity) {
            return urlEntity.serverRegion;
        } else {
            return null;
        }
    }

    /**
     * Returns a serialized JSON representation of the object.
     *
     * @return JSON representation of the object.
     */
    @Override
    public final String toString() {
        try {
            // Special float handling lets NaN or infinite values be written instead of making Gson
            // throw; any other failure is turned into a message string rather than propagated.
            Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
            return gson.toJson(this);
        } catch (Exception ex) {
            return String.format("Failed to serialize %s to JSON. Reason: %s.",
                    this.getClass().getSimpleName(), ex.toString());
        }
    }

    public static class ServerEndPoint {
        @SerializedName("href")
        public String endPointUrl;

        @SerializedName("type")
        public String endPointType;
    }

    public static class BaseUrlEntity {
        @SerializedName("Region")
        public String serverRegion;

        @SerializedName("Endpoints")
        public List<ServerEndPoint> serverEndPoints;

    }
}
