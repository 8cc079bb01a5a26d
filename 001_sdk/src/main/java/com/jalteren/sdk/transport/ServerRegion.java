/*
 * NA is the only constant, so every device uses it.
 */
package com.jalteren.sdk.transport;

/**
 * Server regions. A device without a stored region uses NA.
 */
public enum ServerRegion {
    NA
}
