package com.jalteren.sdk;

/** Build class. */
final class Build {
    /** Build version. */
    final static String Version = "3.1.01162015.0408.1f948752ec1043a6fdb8e4b8b6b782dcfc7de5b1";
    /** Build revision. */
    final static String Revision = "1f948752ec1043a6fdb8e4b8b6b782dcfc7de5b1";
    /** Build sdk version. */
    final static String SDK_VERSION = "3.0.0.0";
}
