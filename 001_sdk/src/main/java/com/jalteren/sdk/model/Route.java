/*
 * Models one route from a routing response: Gson fills the fields by their SerializedName keys,
 * and the class is Parcelable so it can be passed between Android components. The route shape
 * arrives as a compressed string that the static decodePoints turns into GeoPoint lists. That
 * happens either eagerly through decodeCompressedPoints, which RoutesCollection.postParse calls,
 * or lazily on the first getPoints call, and each Bucket decodes its own string with the same
 * method. Incidents arrive only as ids and are replaced by Incident objects through setIncidents.
 * Every Parcelable type here must read its fields in exactly the order its writeToParcel wrote
 * them.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Route implements Parcelable {

    @SerializedName("Id")
    private String id;

    @SerializedName("UncongestedTravelTimeMinutes")
    private int uncongestedTravelTimeMinutes;

    @SerializedName("RouteQuality")
    private int routeQuality;

    @SerializedName("HasClosures")
    private boolean hasClosures;

    @SerializedName("TravelTimeMinutes")
    private int travelTimeMinutes;

    @SerializedName("AbnormalityMinutes")
    private int abnormalityMinutes;

    @SerializedName("AverageSpeed")
    private double averageSpeed;

    @SerializedName("TrafficConsidered")
    private boolean trafficConsidered;

    @SerializedName("StatusId")
    private int statusId;

    @SerializedName("TotalDistance")
    private double totalDistance;

    @SerializedName("CompressionPoints")
    private String compressionPoints;

    @SerializedName("Incidents")
    private List<Long> incidentIds;

    // not part of API response, will be deserialized as part of general response parse
    private List<Incident> incidents = new ArrayList<Incident>();

    // stores list of geo points. Points list is populated once compressionPoints are read and unpacked
    // You might want to call as well decodeCompressedPoints
    private List<GeoPoint> points;

    @SerializedName("Summary")
    private Summary summary;

    @SerializedName("BoundingBox")
    private BoundingBox boundingBox;

    @SerializedName("SpeedBuckets")
    private List<Bucket> speedBuckets;

    // getters
    public long getId() {
        // Parses the stored string on every call; a null id, a non-numeric id or a value beyond
        // the long range throws NumberFormatException.
        return Long.parseLong(id);
    }

    /**
     * Package-private so RoutesResponse.matchIncidents can read the raw ids and look up their
     * bodies; null when the JSON had no Incidents key.
     */
    List<Long> getIncidentIds() {
        return incidentIds;
    }

    public List<Incident> getIncidents() {

        return incidents;
    }

    public void setIncidents(List<Incident> incidents) { this.incidents = incidents; }


    /**
     * Decodes points on demand; may return null when there are no compressed points.
     */
    public List<GeoPoint> getPoints() {
        // An empty list is treated like a missing one, so a decode that left an empty list is
        // tried again. If compressionPoints is empty, the field keeps its old value, which may be
        // null.
        if (points == null || points.isEmpty()) {
            decodeCompressedPoints();
        }
        return points;
    }

    void setPoints(List<GeoPoint> points) {
        this.points = points;
    }

    /**
     * Tries to decode points from compressionPoints field. If anything was wrong might
     * put empty list to field points. Better to look into exception stack trace
     */
    void decodeCompressedPoints() {
        // Leaves points untouched when there is no compressed string, so a list already restored
        // from a Parcel is kept.
        if (!TextUtils.isEmpty(this.compressionPoints)) {
            setPoints(decodePoints(this.compressionPoints));
        }
    }

    public List<Bucket> getSpeedBuckets() {

        return speedBuckets;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public int getAbnormalityMinutes() {
        return abnormalityMinutes;
    }

    public int getTravelTimeMinutes() {
        return travelTimeMinutes;
    }

    public int getUncongestedTravelTimeMinutes() {
        return uncongestedTravelTimeMinutes;
    }

    public int getStatusId() {
        return statusId;
    }

    public int getRouteQuality() {
        return routeQuality;
    }

    public boolean hasClosures() {
        return hasClosures;
    }

    public boolean isTrafficConsidered() {
        return trafficConsidered;
    }

    public Summary getSummary() {
        return summary;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public String getPolyline() {
        return compressionPoints;
    }

    /**
     * Decodes a delta-encoded point string into coordinates with five decimal places. Each point
     * is a latitude value followed by a longitude value, and each value is a run of characters
     * holding 5-bit chunks. Each value is a signed difference from the previous point, so lat and
     * lng carry running totals across the whole loop.
     */
    public static List<GeoPoint> decodePoints(String encodedPoints) {
        int index = 0, lat = 0, lng = 0;
        List<GeoPoint> points = new ArrayList<GeoPoint>();

        try {
            // One pass reads one full point; the loop ends when the index reaches the end of the
            // string.
            while (index < encodedPoints.length()) {
                int shift = 0, result = 0, b;

                do {
                    // Subtracting 63 turns a character into a 6-bit chunk whose bit 0x20 means
                    // more chunks follow. For example 'A' (65) gives 2, which has no continuation
                    // bit, so the value is complete.
                    b = encodedPoints.charAt(index++) - 63;
                    // The low five bits of each chunk are placed above the bits already read, so
                    // the first character supplies the lowest bits.
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);

                // The lowest bit is the sign. An even result is halved: 2 gives +1. An odd result
                // is halved and inverted: 1 gives ~0 = -1, and 3 gives ~1 = -2. The delta is then
                // added to the running latitude.
                lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
                // Both accumulators must be cleared before the longitude chunks; otherwise
                // latitude bits would be mixed into the longitude value.
                shift = 0;
                result = 0;
                do {
                    b = encodedPoints.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

                // The integer totals are in units of 1/100000 of a degree: a running latitude of
                // 3712345 becomes 37.12345.
                GeoPoint pt = new GeoPoint(lat / 100000d, lng / 100000d);
                points.add(pt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return points;

    }

    public static class Summary implements Parcelable {

        @SerializedName("roads")
        private List<Road> roads;

        @SerializedName("Text")
        private String text;

        public String getText() {

            // Trims surrounding whitespace on every read; if the Text key was missing, text is
            // null and this call throws NullPointerException.
            return text.trim();
        }

        public List<Road> getRoads() {
            return roads;
        }

        // Parcelable stuff
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(this.roads);
            dest.writeString(this.text);
        }

        public Summary() {
        }

        private Summary(Parcel in) {
            this.roads = new ArrayList<Road>();
            in.readTypedList(this.roads, Road.CREATOR);
            this.text = in.readString();
        }

        public static final Parcelable.Creator<Summary> CREATOR = new Parcelable.Creator<Summary>() {
            public Summary createFromParcel(Parcel source) {
                return new Summary(source);
            }

            public Summary[] newArray(int size) {
                return new Summary[size];
            }
        };
    }

    public static class Road implements Parcelable {

        @SerializedName("roadClass")
        private String roadClass;

        @SerializedName("Name")
        private String name;

        public int getRoadClass() {
            // The road class is kept as a string and parsed on each call, so a null or non-numeric
            // value throws NumberFormatException.
            return Integer.parseInt(this.roadClass);
        }

        public String getName() {

            return name.trim();
        }

        // Parcelable stuff
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.roadClass);
            dest.writeString(this.name);
        }

        public Road() {
        }

        private Road(Parcel in) {
            this.roadClass = in.readString();
            this.name = in.readString();
        }

        public static final Parcelable.Creator<Road> CREATOR = new Parcelable.Creator<Road>() {
            public Road createFromParcel(Parcel source) {
                return new Road(source);
            }

            public Road[] newArray(int size) {
                return new Road[size];
            }
        };
    }

    public static class Bucket implements Parcelable {

        @SerializedName("SpeedBucketID")
        private int speedBucketID;

        @SerializedName("startOffset")
        private double startOffset;

        @SerializedName("endOffset")
        private double endOffset;

        @SerializedName("CompressionPoints")
        private String compressionPoints;

        /**
         * Has no SerializedName. RouteCongestionIndicatorInfo.fromSpeedBucketList sets it to where
         * this bucket starts, as a fraction of the whole route.
         */
        private float bucketStart;

        /**
         * Sets <code>SpeedBucketID</code> value.
         *
         * @param speedBucketID The <code>SpeedBucketID</code>.
         */
        public void setSpeedBucketID(int speedBucketID) {
            this.speedBucketID = speedBucketID;
        }


        /**
         * @return The <code>SpeedBucketID</code> field.
         */
        public int getSpeedBucketID() {
            return this.speedBucketID;
        }


        /**
         * Sets <code>startOffset</code> value.
         *
         * @param startOffset The <code>startOffset</code>.
         */
        public void setStartOffset(double startOffset) {
            this.startOffset = startOffset;
        }


        /**
         * @return The <code>startOffset</code> field.
         */
        public double getStartOffset() {
            return this.startOffset;
        }


        /**
         * Sets <code>endOffset</code> value.
         *
         * @param endOffset The <code>endOffset</code>.
         */
        public void setEndOffset(double endOffset) {
            this.endOffset = endOffset;
        }


        /**
         * @return The <code>endOffset</code> field.
         */
        public double getEndOffset() {
            return this.endOffset;
        }

        public List<GeoPoint> getSpeedBucketPoints() {
            // Decodes again on every call and returns a new list, or an empty list when the bucket
            // has no compressed string.
            if (!TextUtils.isEmpty(this.compressionPoints)) {
                return Route.decodePoints(this.compressionPoints);
            }
            return new ArrayList<GeoPoint>();
        }

        public float getBucketStart() {
            return bucketStart;
        }

        /**
         * fromSpeedBucketList passes the previous bucket's end offset divided by the last bucket's
         * end offset. With end offsets 2, 5 and 10 the starts become 0, 0.2 and 0.5.
         */
        public void setBucketStart(float bucketStart) {
            this.bucketStart = bucketStart;
        }

        // Parcelable stuff
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.speedBucketID);
            dest.writeDouble(this.startOffset);
            dest.writeDouble(this.endOffset);
            dest.writeString(this.compressionPoints);
            // The Parcel constructor below reads these five values back at the same positions, so
            // a new field must be added in both places.
            dest.writeFloat(this.bucketStart);
        }

        public Bucket() {
        }

        private Bucket(Parcel in) {
            this.speedBucketID = in.readInt();
            this.startOffset = in.readDouble();
            this.endOffset = in.readDouble();
            this.compressionPoints = in.readString();
            this.bucketStart = in.readFloat();
        }

        public static final Parcelable.Creator<Bucket> CREATOR = new Parcelable.Creator<Bucket>() {
            public Bucket createFromParcel(Parcel source) {
                return new Bucket(source);
            }

            public Bucket[] newArray(int size) {
                return new Bucket[size];
            }
        };
    }

    // Parcelable stuff
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The private Parcel constructor reads these values in this exact sequence; any change in
        // order or type here must be made there too.
        dest.writeString(this.id);
        dest.writeInt(this.uncongestedTravelTimeMinutes);
        dest.writeInt(this.routeQuality);
        // Booleans travel as one byte, 1 or 0, and the constructor treats any nonzero byte as
        // true.
        dest.writeByte(hasClosures ? (byte) 1 : (byte) 0);
        dest.writeInt(this.travelTimeMinutes);
        dest.writeInt(this.abnormalityMinutes);
        dest.writeDouble(this.averageSpeed);
        dest.writeByte(trafficConsidered ? (byte) 1 : (byte) 0);
        dest.writeInt(this.statusId);
        dest.writeDouble(this.totalDistance);
        dest.writeString(this.compressionPoints);
        // Ids go through the generic list writer. readList below is given a null class loader,
        // since Long values need none to be read back.
        dest.writeList(this.incidentIds);
        dest.writeTypedList(this.incidents);
        // Decoded points are parcelled as well, so on the receiving side getPoints returns them
        // without decoding again when the list is non-empty.
        dest.writeTypedList(this.points);
        // A null summary or bounding box is written as a null marker and comes back as null from
        // readParcelable.
        dest.writeParcelable(this.summary, flags);
        dest.writeParcelable(this.boundingBox, flags);
        dest.writeTypedList(this.speedBuckets);
    }

    public Route() {
    }

    private Route(Parcel in) {
        this.id = in.readString();
        this.uncongestedTravelTimeMinutes = in.readInt();
        this.routeQuality = in.readInt();
        this.hasClosures = in.readByte() != 0;
        this.travelTimeMinutes = in.readInt();
        this.abnormalityMinutes = in.readInt();
        this.averageSpeed = in.readDouble();
        this.trafficConsidered = in.readByte() != 0;
        this.statusId = in.readInt();
        this.totalDistance = in.readDouble();
        this.compressionPoints = in.readString();
        // incidentIds, points and speedBuckets have no field initializer, so fresh lists are
        // created here before readList and readTypedList fill them.
        this.incidentIds = new ArrayList<Long>();
        in.readList(this.incidentIds, null);
        // incidents already holds an empty list from its field initializer, which runs before this
        // constructor body, so it can be filled in place.
        in.readTypedList(this.incidents, Incident.CREATOR);
        this.points = new ArrayList<GeoPoint>();
        in.readTypedList(this.points, GeoPoint.CREATOR);
        this.summary = in.readParcelable(Summary.class.getClassLoader());
        this.boundingBox = in.readParcelable(BoundingBox.class.getClassLoader());
        this.speedBuckets = new ArrayList<Bucket>();
        in.readTypedList(this.speedBuckets, Bucket.CREATOR);
    }

    public static final Parcelable.Creator<Route> CREATOR = new Parcelable.Creator<Route>() {
        public Route createFromParcel(Parcel source) {
            return new Route(source);
        }

        public Route[] newArray(int size) {
            return new Route[size];
        }
    };
}
