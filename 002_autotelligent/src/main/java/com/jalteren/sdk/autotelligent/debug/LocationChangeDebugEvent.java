/*
 * Wraps an android Location as a debug event that round-trips through a one-line session record.
 * toDebugRecord writes latitude, longitude, accuracy, altitude, bearing and speed separated by
 * ";", and fromDebugRecord reads them back in the same order into a new Location, so the two lists
 * must stay aligned.
 */
package com.jalteren.sdk.autotelligent.debug;

import android.location.Location;

import com.jalteren.sdk.utils.ValueConverter;

public class LocationChangeDebugEvent
        extends DebugEvent
        implements ISessionRecordableEvent<LocationChangeDebugEvent> {

    private static final String SEPARATOR = ";";
    private static final String FORMAT = "%s" + SEPARATOR + "%s" + SEPARATOR + "%s" + SEPARATOR + "%s" + SEPARATOR + "%s" + SEPARATOR + "%s";
    public static final String MARKER = "loc";
    public static final int EVENT_TYPE = 2;

    private final Location location;

    public LocationChangeDebugEvent(Location location) {
        this.location = location;
    }

    @Override
    public int getEventType() {
        return EVENT_TYPE;
    }

    @Override
    public String getDebugRecordMarker() {
        return MARKER;
    }

    @Override
    public String toDebugRecord() {
        // %s uses each number's toString form, so an accuracy of 10f becomes "10.0". No other
        // Location fields are written, so they do not survive the round trip.
        return String.format(FORMAT,
                location.getLatitude(),
                location.getLongitude(),
                location.getAccuracy(),
                location.getAltitude(),
                location.getBearing(),
                location.getSpeed());
    }

    @Override
    public LocationChangeDebugEvent fromDebugRecord(String value) {
        // A record with fewer than six fields makes a parts index throw, which the session reader
        // turns into a skipped line.
        String[] parts = value.split(SEPARATOR);

        final double latitude = ValueConverter.tryParseDouble(parts[0]);
        final double longitude = ValueConverter.tryParseDouble(parts[1]);
        final float accuracy = ValueConverter.tryParseFloat(parts[2]);
        final double altitude = ValueConverter.tryParseDouble(parts[3]);
        final float bearing = ValueConverter.tryParseFloat(parts[4]);
        final float speed = ValueConverter.tryParseFloat(parts[5]);

        // Rebuilt locations carry the provider name "debug", because the recorded provider is not
        // written.
        Location location = new Location("debug");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setAltitude(altitude);
        location.setBearing(bearing);
        location.setSpeed(speed);

        return new LocationChangeDebugEvent(location);
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "Location changed: " + location;
    }
}
