/*
 * Adds nothing to its base: the constructor passes all four values straight through, so both types
 * carry identical data.
 */
package com.jalteren.sdk.model;

import java.util.List;

/**
 * Result of the trip library: the same data as the download response result.
 */
class TripLibraryResult extends TripLibraryDownloadResponseResult {

    TripLibraryResult(String tripLibraryVersion, String schemaVersion, List<Terminal> terminals, boolean sameTripLibraryVersion) {
        super(tripLibraryVersion, schemaVersion, terminals, sameTripLibraryVersion);
    }
}
