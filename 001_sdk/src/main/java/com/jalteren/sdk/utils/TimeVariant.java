package com.jalteren.sdk.utils;

import java.util.Date;

/**
 * Class that extends time simple interface. Useful to simulate some timely
 * events.
 * 
 */
public class TimeVariant implements ITimeVariant {
	private static final ITimeVariant INSTANCE = new TimeVariant();
	/**
	 * Static and shared by every caller. Null means the system clock.
	 */
	private static ITimeVariant delegate;

	private TimeVariant() {

	}

	public static final ITimeVariant get() {
		return INSTANCE;
	}

	/**
	 * Can change the way how this class represents the time.
	 * 
	 * @param variant
	 *            time source to use, or null for the system time
	 */
	public static final void setDelegate(ITimeVariant variant) {
		delegate = variant;
	}

	@Override
	public long getCurrentTimeMillis() {
		// Read on every call, so setDelegate takes effect immediately.
		if (delegate != null) {
			return delegate.getCurrentTimeMillis();
		}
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
