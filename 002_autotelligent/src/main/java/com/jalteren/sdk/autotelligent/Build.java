/*
 * Holds fixed build identifiers and a debug flag for the SDK.
 */
package com.jalteren.sdk.autotelligent;

public interface Build {

    String Version = "1.0";
    String Revision = "262b53b9bce02517c8bd128e20c6387f51bb2b5d";
    String SDK_VERSION = "1.0.0.0";
    boolean DEBUG = true;
}
