package com.jalteren.sdk.model;

/**
 * Entity designed to hold Trip Library Upload Operation response result information that has been sent by server.
 */
public class TripLibraryUploadResponseResult {
      /**
       * Currently empty. Upload operation does not yield any response specific data.
     */

} // End of [TripLibraryUploadResponseResult] class.
