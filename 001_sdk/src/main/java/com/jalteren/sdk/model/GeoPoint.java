/*
 * Immutable latitude/longitude pair used across the SDK, converting to a Maps LatLng, to an
 * android Location and to the "latitude|longitude" text that requests carry. Gson reads it through
 * the "Latitude" and "Longitude" keys. It crosses Android components as a Parcelable, written and
 * read as two doubles in the same order. Validity is checked only on request, so out-of-range
 * points can still be built and passed around.
 */
package com.jalteren.sdk.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * A geographic point: latitude and longitude in degrees.
 */
public final class GeoPoint implements Parcelable {

    /**
     * Separates latitude and longitude in the string forms, e.g. "47.6|-122.3".
     */
    private static final String SEPARATOR = "|";

    @SerializedName("Latitude")
    private double latitude;

    @SerializedName("Longitude")
    private double longitude;

    /**
     * Creates a new instance of the <code>GeoPoint</code> type.
     *
     * @param latitude  the latitude in degrees.
     * @param longitude the longitude in degrees.
     */
    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    /**
     * Checks whether the supplied <code>GeoPoint</code> object is valid.
     *
     * @param value an object to validate.
     * @return <code>true</code> if the value is not null, its latitude lies in [-90, 90] and its
     * longitude in [-180, 180]; <code>false</code> otherwise.
     */
    public static final boolean isValid(GeoPoint value) {
        // NaN fails every comparison, so a point with a NaN coordinate is invalid. The bounds are
        // inclusive: (90, 180) passes and (90.0001, 0) fails.
        return value != null
                && value.latitude >= -90 && value.latitude <= 90
                && value.longitude >= -180 && value.longitude <= 180;
    }

    /**
     * @return <code>true</code> if the point is valid; <code>false</code> otherwise.
     */
    public final boolean isValid() {
        return GeoPoint.isValid(this);
    }

    /**
     * @return the point as a query parameter value, "latitude|longitude".
     */
    public final String toQueryParam() {
        // Double.toString switches to scientific notation below 0.001, so new GeoPoint(0.0001, 10)
        // gives "1.0E-4|10.0".
        return Double.toString(this.latitude) + SEPARATOR + Double.toString(this.longitude);
    }

    /**
     * @return the point as the JSON APIs take it, "latitude|longitude".
     */
    @Override
    public final String toString() {
        return this.toQueryParam();
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof GeoPoint)) {
            return false;
        }

        GeoPoint that = (GeoPoint) object;
        // Double.compare counts NaN as equal to NaN and 0.0 as different from -0.0, as
        // Double.hashCode does, so equals and hashCode agree.
        return Double.compare(this.latitude, that.latitude) == 0
                && Double.compare(this.longitude, that.longitude) == 0;
    }

    @Override
    public final int hashCode() {
        return 31 * Double.hashCode(this.latitude) + Double.hashCode(this.longitude);
    }

    /**
     * @return the point as a {@link LatLng}.
     */
    public final LatLng toLatLng() {
        return new LatLng(this.latitude, this.longitude);
    }

    /**
     * @param provider name of the location provider.
     * @return the point as an android {@link Location}.
     */
    public final Location toLocation(String provider) {
        Location location = new Location(provider);
        location.setLatitude(this.latitude);
        location.setLongitude(this.longitude);
        return location;
    }

    /**
     * @param location an android location, or null.
     * @return the point of the location, or null for a null location.
     */
    public static final GeoPoint fromLocation(Location location) {
        if (location == null) {
            return null;
        }

        // Only the coordinates are kept; the fix's time, accuracy and altitude are dropped.
        return new GeoPoint(location.getLatitude(), location.getLongitude());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written latitude first, then longitude; createFromParcel must read them in this order.
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    /**
     * Used to regenerate the object from a <code>Parcel</code>.
     */
    public static final Parcelable.Creator<GeoPoint> CREATOR =
            new Parcelable.Creator<GeoPoint>() {
                @Override
                public GeoPoint createFromParcel(Parcel source) {
                    // Java evaluates arguments left to right, so the first read is the latitude,
                    // matching writeToParcel.
                    return new GeoPoint(source.readDouble(), source.readDouble());
                }

                @Override
                public GeoPoint[] newArray(int size) {
                    return new GeoPoint[size];
                }
            };
}
