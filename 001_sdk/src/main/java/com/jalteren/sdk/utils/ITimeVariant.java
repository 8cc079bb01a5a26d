package com.jalteren.sdk.utils;

import java.util.Date;

/**
 * Simple interface to redirect meaning of time from device independent. It can
 * be useful for tests.
 * 
 */
public interface ITimeVariant {

	/**
	 * Returns time in milliseconds.
	 * 
	 * @return current time.
	 */
	public long getCurrentTimeMillis();

	/**
	 * Returns current date instance.
	 * 
	 * @return current date.
	 */
	public Date getCurrentDate();
}
