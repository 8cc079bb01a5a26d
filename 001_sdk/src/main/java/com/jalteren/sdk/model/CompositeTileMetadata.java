/*
 * Gson model for composite tile metadata: trip routes, route images and incidents. The no-argument
 * constructors let Gson create instances and fill the private fields from the capitalized JSON
 * keys, and the top-level getters hand out read-only views of the lists. Trip and Summary stay
 * package-private, so their content reaches callers only through getRoutes and Route.getSummary.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class CompositeTileMetadata extends JsonEntityBase {

    @SerializedName("Trip")
    private Trip trip;

    @SerializedName("Images")
    private List<ImageInfo> images;

    @SerializedName("Incidents")
    private List<Incident> incidents;

    /**
     * Starting with empty lists means getImages and getIncidents return an empty list, rather than
     * failing inside Collections.unmodifiableList, when the JSON omits those keys.
     */
    public CompositeTileMetadata() {
        images = new Vector<ImageInfo>();
        incidents = new Vector<Incident>();
    }

    public final List<ImageInfo> getImages() {
        // The view stops callers from changing the list but still reflects the backing list.
        return Collections.unmodifiableList(images);
    }

    public final List<Incident> getIncidents() {
        return Collections.unmodifiableList(incidents);
    }

    public final List<Route> getRoutes() {
        // Unlike the other list getters, an absent trip yields null rather than an empty list, so
        // callers must check for it.
        if (trip == null) {
            return null;
        }

        // Trip.getRoutes already returns a read-only view; wrapping it again keeps the same
        // contents.
        return Collections.unmodifiableList(trip.getRoutes());
    }

    /**
     * Returns a serialized JSON representation of the object.
     *
     * @return JSON representation of the object.
     */
    @Override
    public final String toString() {
        try {
            // Same fallback as the other JSON entities: NaN and infinite values are written, and a
            // serialization failure becomes a message string.
            Gson g = new GsonBuilder().serializeSpecialFloatingPointValues().create();
            return g.toJson(this);
        } catch (Exception ex) {
            return String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), ex.toString());
        }
    }

    /**
     * Represents a static image of a trip map route.
     *
     */
    public static final class ImageInfo {

        /**
         * Width and height are plain ints, so a missing key leaves 0.
         */
        @SerializedName("Width")
        private int width;

        @SerializedName("Height")
        private int height;

        @SerializedName("ImageKey")
        private String imageKey;

        @SerializedName("RouteId")
        private String routeId;

        @SerializedName("Url")
        private String imageUrl;

        public ImageInfo() {
        }

        /**
         * Gets the width of image in pixels.
         * @return width of image in pixels.
         */
        public final int getWidth() {
            return this.width;
        }

        /**
         * Gets the height of image in pixels.
         * @return height of image in pixels.
         */
        public final int getHeight() {
            return this.height;
        }

        /**
         * Gets the image key.
         * @return  image key.
         */
        public final String getImageKey() {
            return this.imageKey;
        }

        /**
         * Gets the unique ID of route.
         * @return the unique ID of route.
         */
        public final String getRouteId() {
            return this.routeId;
        }

        /**
         * Gets the URL of image.
         * @return the URL of image.
         */
        public final String getImageUrl() {
            return this.imageUrl;
        }

    }

    public static final class Incident {

        @SerializedName("Id")
        private long id;

        @SerializedName("Type")
        private int type;

        @SerializedName("Version")
        private int version;

        @SerializedName("EventCode")
        private int eventCode;

        /**
         * Coordinates are plain doubles, so an incident without them reads as 0, 0 rather than as
         * missing.
         */
        @SerializedName("Latitude")
        private double latitude;

        @SerializedName("Longitude")
        private double longitude;

        @SerializedName("ShortDesc")
        private String shortDescription;

        @SerializedName("FullDesc")
        private String fullDescription;

        /**
         * Start and end times are kept as the raw JSON strings; nothing here parses them.
         */
        @SerializedName("StartTime")
        private String startTime;

        @SerializedName("EndTime")
        private String endTime;

        /**
         * The fully qualified name is needed because this nested Incident shadows the top-level
         * Incident class inside this file; only its DelayImpact type is used.
         */
        @SerializedName("DelayImpact")
        private com.jalteren.sdk.model.Incident.DelayImpact delayImpact;

        public Incident() {
        }

        public final long getId() {
            return this.id;
        }

        public final int getType() {
            return this.type;
        }

        public final int getVersion() {
            return this.version;
        }

        public final int getEventCode() {
            return this.eventCode;
        }

        public final double getLatitude() {
            return this.latitude;
        }

        public final double getLongitude() {
            return this.longitude;
        }

        public final String getShortDescription() {
            return this.shortDescription;
        }

        public final String getFullDescription() {
            return this.fullDescription;
        }

        public final String getStartTime() {
            return this.startTime;
        }

        public final String getEndTime() {
            return this.endTime;
        }

        public final com.jalteren.sdk.model.Incident.DelayImpact getDelayImpact() {
            return this.delayImpact;
        }

    }

    static final class Trip {

        @SerializedName("Id")
        private String id;

        @SerializedName("Routes")
        private List<Route> routes;

        public Trip() {
            // Defaults to an empty list so getRoutes can wrap it when the JSON has no "Routes"
            // key.
            this.routes = new Vector<Route>();
        }

        public final String getId() {
            return this.id;
        }

        public final List<Route> getRoutes() {
            return Collections.unmodifiableList(this.routes);
        }

    }

    public static final class Route {

        @SerializedName("Id")
        private String id;

        @SerializedName("Summary")
        private Summary summary;

        @SerializedName("TravelTimeMinutes")
        private int travelTime;

        @SerializedName("TotalDistance")
        private double totalDistance;

        /**
         * Unlike the other lists this one has no default and is returned unwrapped, so it is null
         * when the key is absent and callers receive the same list object.
         */
        @SerializedName("Incidents")
        private List<Long> incidentRefIds;

        public Route() {
        }

        public final String getId() {
            return this.id;
        }

        public final String getSummary() {
            // An absent summary yields an empty string, but a summary whose text is missing still
            // yields null.
            return (summary == null)
                    ? ""
                    : summary.getText();
        }

        public final int getTravelTime() {
            return this.travelTime;
        }

        public final double getTotalDistance() {
            return this.totalDistance;
        }

        public final List<Long> getIncidentRefIds() {
            return this.incidentRefIds;
        }

    }

    static final class Summary {

        @SerializedName("Text")
        private String text;

        public Summary() {
        }

        public final String getText() {
            return this.text;
        }

    }
}
