package com.jalteren.sdk.autotelligent.utils;

import java.util.Date;

/**
 * Implementation of the {@link ITimeVariant} that allows a singleton to retrieve the current time, optionally
 * delegating to another ITimeVariant.
 */
public class TimeVariant implements ITimeVariant {

  /**
   * The constructor is private, so INSTANCE stays the only instance.
   */
  private TimeVariant() {
  }

  private static final ITimeVariant INSTANCE = new TimeVariant();
  /**
   * The delegate is static, so one setting affects every caller of get(), process-wide.
   */
  private static ITimeVariant delegate;

  /**
   * Gets the singleton instance.
   * 
   * @return the {@link ITimeVariant} instance.
   */
  public static final ITimeVariant get() {
    return INSTANCE;
  }

  /**
   * Sets the delegate to key off to provide the time.
   * 
   * @param delegate
   *        the delegate providing the time, or null to use the system clock.
   */
  public static final void setDelegate(final ITimeVariant delegate) {
    TimeVariant.delegate = delegate;
  }

  @Override
  public long getCurrentTimeMillis() {
    if (delegate != null) {
      return delegate.getCurrentTimeMillis();
    }
    // With no delegate, both methods fall back to the system clock.
    return System.currentTimeMillis();
  }

  @Override
  public Date getCurrentDate() {
    if (delegate != null) {
      return delegate.getCurrentDate();
    }
    return new Date();
  }
}
