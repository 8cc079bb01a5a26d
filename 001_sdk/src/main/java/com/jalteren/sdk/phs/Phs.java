package com.jalteren.sdk.phs;

import android.location.Location;

import com.jalteren.sdk.utils.JalterenDateUtils;

/**
 * PHS track point.
 */
public final class Phs {
    /**
     *  Conversion multiplier.
     */
    private static final float METERS_PER_SEC_OVER_MPH = 2.2369363F;

    /**
     * Meters, as returned by Location.distanceBetween; the controller drops a point closer than
     * this to the previous accepted one.
     */
    private static final double MIN_COLLECT_DISTANCE = 10.0;

    private static final char SEPARATOR = '|';

    private final double latitude;
    private final double longitude;
    private final int heading;
    private final float speed;
    private final String anonymousVehicleId;
    private final float horizontalAccuracy;
    private final long time;

    /**
     * Reads bearing, speed and accuracy without checking hasBearing and the like; PhsController
     * filters out locations lacking them before calling.
     */
    public Phs(final Location location, final String vehicleId) {
        this(location.getLatitude(), location.getLongitude(),
                location.getBearing(), location.getSpeed(),
                location.getAccuracy(), location.getTime(),
                vehicleId);
    }

    /**
     * Creates new Instance of <code>Phs</code> class.
     * @param latitude Latitude value in <b>Degrees</b>.
     * @param longitude Longitude value in <b>Degrees</b>.
     * @param heading Heading value in <b>Degrees</b>.
     * @param speed Speed value in <b>Meters per second</b>.
     * @param horizontalAccuracy Accuracy (horizontal)
     * @param dateTime Point collected date/time as long value in milliseconds.
     * @param vehicleId Collected point vehicle ID.
     */
    public Phs(final double latitude, final double longitude,
            final float heading, final float speed,
            final float horizontalAccuracy, final long dateTime,
            final String vehicleId) {
        this.latitude = latitude;
        this.longitude = longitude;
        // Truncated toward zero: 359.9 degrees becomes 359.
        this.heading = (int) heading;
        // Stored in miles per hour: 10 m/s becomes about 22.37.
        this.speed = speed * METERS_PER_SEC_OVER_MPH;
        this.horizontalAccuracy = horizontalAccuracy;
        this.time = dateTime;
        this.anonymousVehicleId = vehicleId;
    }

    /**
     * Get latitude value in <b>degrees</b>.
     * @return Latitude.
     */
    public final double getLatitude() {
        return this.latitude;
    }

    /**
     * Get longitude value in <b>degrees</b>.
     * @return Longitude.
     */
    public final double getLongitude() {
        return this.longitude;
    }

    /**
     * Compute distance from current location to destination location.
     * See <code>Location.distanceBetween</code>
     * @param to Destination location.
     * @return Returns <code>Float[]</code> array.
     * First float value contains distance between <i>this</i> and <code>to</code> locations in meters.
     */
    public final float[] distanceTo(final Phs to) {
        // A null target counts as zero distance, so hasMinDistanceTo(null) is false.
        if (to == null) {
            return new float[]{0};
        }

        // distanceBetween writes the distance into element 0, replacing the initial value.
        float[] results = new float[] {10.1F};
        Location.distanceBetween(this.getLatitude(), this.getLongitude(), to.getLatitude(), to.getLongitude(), results);
        return results;
    }

    /**
     * Determines if current location has minimum distance to destination location.
     * @param to Destination point.
     * @return Returns <code>true</code> if distance to destination point is not less then MIN_COLLECT_DISTANCE,
     *          <code>false</code> otherwise. See <code>Phs.distanceTo</code> method.
     * @see Phs#distanceTo(Phs)
     */
    public final boolean hasMinDistanceTo(final Phs to) {
        float[] results = this.distanceTo(to);
        // Inclusive: points exactly 10 m apart still count as far enough.
        return results[0] >= MIN_COLLECT_DISTANCE;
    }

    /**
     * Gets location query string.
     * @param includeVehicleId If <code>true</code> anonymous vehicle id will be added to query string, otherwise not.
     * @return Returns query string representation of current location. Has follow format:<br/>
     *  &nbsp;&nbsp;&nbsp;&nbsp;s.add("lat").add(SEPARATOR).add("lon").add(SEPARATOR).add("head").add(SEPARATOR)
     *      .add("speed").add(SEPARATOR).add("time").add(SEPARATOR); <br/>
     *  &nbsp;&nbsp;&nbsp;&nbsp;if (includeVehicleId) s.add("vehicleId").add(SEPARATOR); <br/>
     *  &nbsp;&nbsp;&nbsp;&nbsp;s.add("lat_acc");
     */
    public final String toQueryString(final boolean includeVehicleId) {
        String timeValue = JalterenDateUtils.getCSTimeFormatFromMS(this.time);

        StringBuilder s = new StringBuilder();
        // append(double) uses Double.toString, so very small values come out in exponent form,
        // e.g. 0.0001 as 1.0E-4.
        s.append(latitude).append(SEPARATOR);
        s.append(longitude).append(SEPARATOR);
        s.append(heading).append(SEPARATOR);
        s.append(speed).append(SEPARATOR);
        s.append(timeValue).append(SEPARATOR);
        // The vehicle id sits between time and accuracy, so turning it off moves accuracy from the
        // seventh field to the sixth.
        if (includeVehicleId) {
            s.append(anonymousVehicleId).append(SEPARATOR);
        }
        s.append(horizontalAccuracy);

        return s.toString();
    }

    /**
     * Latitude, longitude, heading and speed only; no time, vehicle id or accuracy.
     */
    public final String toQueryStringAsGeoPointSubstitute() {
        StringBuilder s = new StringBuilder();
        s.append(latitude).append(SEPARATOR);
        s.append(longitude).append(SEPARATOR);
        s.append(heading).append(SEPARATOR);
        s.append(speed);

        return s.toString();
    }

    /**
     * time is left out of both hashCode and equals: two fixes with the same position, heading,
     * speed, accuracy and vehicle id are equal whatever their timestamps.
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((anonymousVehicleId == null) ? 0 : anonymousVehicleId.hashCode());
        result = prime * result + heading;
        result = prime * result + Float.floatToIntBits(horizontalAccuracy);
        long temp;
        temp = Double.doubleToLongBits(latitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + Float.floatToIntBits(speed);
        return result;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        Phs other = (Phs) obj;
        if (anonymousVehicleId == null) {
            if (other.anonymousVehicleId != null) {
                return false;
            }
        } else if (!anonymousVehicleId.equals(other.anonymousVehicleId)) {
            return false;
        }
        if (heading != other.heading) {
            return false;
        }
        if (Float.floatToIntBits(horizontalAccuracy) != Float.floatToIntBits(other.horizontalAccuracy)) {
            return false;
        }
        if (Double.doubleToLongBits(latitude) != Double.doubleToLongBits(other.latitude)) {
            return false;
        }
        if (Double.doubleToLongBits(longitude) != Double.doubleToLongBits(other.longitude)) {
            return false;
        }
        if (Float.floatToIntBits(speed) != Float.floatToIntBits(other.speed)) {
            return false;
        }
        return true;
    }

    /**
     * Gets location query string. Same as call <code>toQueryString(false)</code>.
     * @return Returns query string representation of current location.
     * See <code>toQueryString</code> for more details.
     */
    @Override
    public final String toString() {
        // Leaves out the vehicle id.
        return this.toQueryString(false);
    }
}
