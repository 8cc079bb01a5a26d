/*
 * The constants carry no address or path themselves; a new constant needs its address supplied
 * from one of the sources listed above.
 */
package com.jalteren.sdk.transport;

/**
 * Servers a request can be sent to. BASE_URL comes from the configuration, REGISTER and
 * AUTHENTICATE from the base URLs, and the services from the server paths of the device
 * authentication.
 */
public enum ServerType {
    BASE_URL,
    REGISTER,
    AUTHENTICATE,
    MOBILE,
    TTS,
    ANALYTICS,
    CAMERAS,
    COMPOSITE_TILES,
    DUST,
    FUEL,
    INCIDENTS,
    PARKING,
    ROUTING,
    SETTINGS,
    TRAFFIC_STATE,
    TRAVEL_DATA,
    TRIP_LIBRARY,
    SERVICES
}
