package com.jalteren.sdk.model;

/**
 * Entity designed to hold Trip Library Delete Operation response result information that has been sent by server.
 */
public class TripLibraryDeleteResponseResult {
      /**
       * Currently empty. Deletion operation does not yield any response specific data.
     */

} // End of [TripLibraryDeleteResponseResult] class.
