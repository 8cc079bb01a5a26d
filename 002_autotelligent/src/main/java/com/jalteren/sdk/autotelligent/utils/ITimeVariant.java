package com.jalteren.sdk.autotelligent.utils;

import java.util.Date;

/**
 * Interface for getting the current time in milliseconds or the current instant.
 */
public interface ITimeVariant {

  /**
   * Gets the current instant , milliseconds from 1970-01-01T00:00:00Z.
   * 
   * @return the current time
   */
  public long getCurrentTimeMillis();

  /**
   * Returns a Date representing the current time.
   * 
   * @return Current time as a Date.
   */
  public Date getCurrentDate();

}
