package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a bounding box (a rectangle on a map).
 *
 */
public final class BoundingBox implements Parcelable {
    /**
     * The two corners may be any diagonally opposite pair. No ordering of north/south or east/west
     * is enforced.
     */
    @SerializedName("Corner1")
    private GeoPoint corner1;

    @SerializedName("Corner2")
    private GeoPoint corner2;

    /**
     * Creates a new instance of the <code>BoundingBox</code> type.
     *
     * @param corner1 the 1st corner of the bounding box rectangle.
     * @param corner2 the 2nd corner (diagonally opposite) of the bounding box rectangle.
     */
    public BoundingBox(GeoPoint corner1, GeoPoint corner2) {
        this.corner1 = corner1;
        this.corner2 = corner2;
    }

    /**
     * Gets a <code>GeoPoint</code> instance that
     * represents 1st corner of the bounding box rectangle.
     *
     * @return 1st corner of the bounding box rectangle.
     */
    public final GeoPoint getCorner1() {
        return this.corner1;
    }

    /**
     * Gets a <code>GeoPoint</code> instance that
     * represents 2nd corner (diagonally opposite) of the bounding box rectangle.
     *
     * @return 2nd corner (diagonally opposite) of the bounding box rectangle.
     */
    public final GeoPoint getCorner2() {
        return this.corner2;
    }

    /**
     * Checks whether the supplied <code>BoundingBox</code> object is valid.
     *
     * @param value an object to validate.
     * @return <code>true</code> if the supplied object is valid; <code>false</code> otherwise.
     */
    public static final boolean isValid(BoundingBox value) {
        // Valid only when both corners are present and each passes its own isValid check.
        if ((value == null) ||
                (value.getCorner1() == null) ||
                (value.getCorner2() == null)) {
            return false;
        } else {
            return value.getCorner1().isValid() && value.getCorner2().isValid();
        }
    }

    /**
     * Checks whether the object is valid.
     *
     * @return <code>true</code> if the supplied object is valid; <code>false</code> otherwise.
     */
    public final boolean isValid() {
        return BoundingBox.isValid(this);
    }

    /**
     * Returns a serialized representation of the <code>BoundingBox</code> object.
     *
     * @return A string that represents the value of the <code>BoundingBox</code> object.
     */
    @Override
    public final String toString() {
        // A missing corner prints as empty, so two null corners give ",". Otherwise the result is
        // "corner1,corner2" from GeoPoint.toString.
        String corner1Value = (getCorner1() == null) ? "" : getCorner1().toString();
        String corner2Value = (getCorner2() == null) ? "" : getCorner2().toString();

        return corner1Value + "," + corner2Value;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    @Override
    public int describeContents() {
        // Holds no file descriptors, so no special content flags are needed.
        return 0;
    }

    /**
     * Creates a new instance of the <code>BoundingBox</code> type.
     *
     * @param parcel a <code>Parcel</code> object that contains the values of the bounding box.
     */
    private BoundingBox(Parcel parcel) {
        // The read order must match the write order in writeToParcel. A null written by
        // writeParcelable reads back as null.
        corner1 = parcel.readParcelable(GeoPoint.class.getClassLoader());
        corner2 = parcel.readParcelable(GeoPoint.class.getClassLoader());
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Corner1 must be written before corner2 to match the parcel constructor.
        dest.writeParcelable(corner1, 0);
        dest.writeParcelable(corner2, 0);
    }

    /**
     * Used to regenerate the object from a <code>Parcel</code>.
     */
    public static final Parcelable.Creator<BoundingBox> CREATOR =
            new Parcelable.Creator<BoundingBox>() {
                // The Parcelable contract requires this public static CREATOR field to rebuild
                // instances.
                @Override
                public BoundingBox createFromParcel(Parcel source) {
                    return new BoundingBox(source);
                }

                @Override
                public BoundingBox[] newArray(int size) {
                    return new BoundingBox[size];
                }
            };
}
