/*
 * Named integer constants for server error status codes, so callers can compare codes by name
 * instead of by bare numbers.
 */
package com.jalteren.sdk;

public class ServerErrorStatus {
    public final static int UNKNOWN_SERVICE_ERROR = 8;
    public final static int NOT_FOUND = 10;
    public final static int UNROUTABLE_WAYPOINT = 121;

    public final static int LOCATION_NOT_IN_DB = 1080;
    public final static int LOCATION_NAME_IN_USE = 318;
}
