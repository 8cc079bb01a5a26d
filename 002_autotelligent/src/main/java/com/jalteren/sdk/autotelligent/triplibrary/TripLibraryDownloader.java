package com.jalteren.sdk.autotelligent.triplibrary;

import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.TripLibraryManager;
import com.jalteren.sdk.TripLibraryManager.ITripLibraryDownloadListener;
import com.jalteren.sdk.TripLibraryManager.TripLibraryDownloadOptions;
import com.jalteren.sdk.model.TripLibraryDownloadResponse;

/**
 * Utility class for downloading trip libraries.
 */
public class TripLibraryDownloader {
  /**
   * Every download from this instance goes through this manager.
   */
  private TripLibraryManager tripLibraryManager;

  /**
   * Initializes an instance of the TripLibraryDownloader class using the default JalterenCore TripLibraryManager.
   */
  public TripLibraryDownloader() {
    // The manager is fetched once, at construction. This instance keeps using that reference for
    // every download.
    tripLibraryManager = JalterenCore.getTripLibraryManager();
  }

  /**
   * Initializes an instance of the TripLibraryDownloader class using specific TripLibraryManager.
   * @param tripLibraryManager the trip library manager.
   */
  public TripLibraryDownloader(final TripLibraryManager tripLibraryManager) {
    this.tripLibraryManager = tripLibraryManager;
  }

  /**
   * Downloads the latest trip library.
   * @param versionSource a version string, a previous download response, or anything else to request
   *        the trip library without a current version.
   * @param tripLibraryDownloadListener the listener notified about the download.
   * @return ICancellable object to cancel the trip library download.
   */
  public ICancellable getLatestTripLibrary(final Object versionSource,
      final ITripLibraryDownloadListener tripLibraryDownloadListener) {
    // A String is taken as the current version itself and passed on unchanged.
    if (versionSource instanceof String) {
      return getLatestTripLibrary((String) versionSource, tripLibraryDownloadListener);
    }
    // A previous response supplies its own version. It is never null here, because the instanceof
    // test excludes null.
    if (versionSource instanceof TripLibraryDownloadResponse) {
      return getLatestTripLibrary((TripLibraryDownloadResponse) versionSource, tripLibraryDownloadListener);
    } else {
      // Null also lands here because instanceof is false for null. The request is then sent
      // without a current version.
      return tripLibraryManager.getTripLibrary(new TripLibraryDownloadOptions(), tripLibraryDownloadListener);
    }
  }

  /**
   * Downloads the latest trip library.
   * @param currentTripLibraryVersion the version of the current trip library.
   * @param tripLibraryDownloadListener the listener notified about the download.
   * @return ICancellable object to cancel the trip library download.
   */
  private ICancellable getLatestTripLibrary(String currentTripLibraryVersion,
      ITripLibraryDownloadListener tripLibraryDownloadListener) {

    final TripLibraryDownloadOptions options =
        new TripLibraryDownloadOptions(currentTripLibraryVersion);
    return tripLibraryManager.getTripLibrary(options, tripLibraryDownloadListener);
  }

  /**
   * Downloads the latest trip library.
   * @param currentTripLibrary the current trip library, whose version is sent with the request.
   * @param tripLibraryDownloadListener the listener notified about the download.
   * @return ICancellable object to cancel the trip library download.
   */
  private ICancellable getLatestTripLibrary(TripLibraryDownloadResponse currentTripLibrary,
      ITripLibraryDownloadListener tripLibraryDownloadListener) {

    // Only the version is read from the earlier response; nothing else from it goes into the
    // request.
    final TripLibraryDownloadOptions options =
        new TripLibraryDownloadOptions(currentTripLibrary.getTripLibraryVersion());
    return tripLibraryManager.getTripLibrary(options, tripLibraryDownloadListener);
  }

}
