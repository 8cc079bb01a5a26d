/*
 * Holds the "result" timestamps for the last updates to locations, custom routes and departure
 * alerts, and converts each to a Date on demand. Each getter returns null if there is no result
 * and otherwise parses its string once, caching the Date in a matching field. The same private
 * parser handles all three timestamps, and toString renders the object as JSON.
 */
package com.jalteren.sdk.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The last locations update timestamp response container.
 */
public class LastLocationsUpdate extends JsonEntityBase {

	/**
	 * The letter Z is quoted, so it is matched as a literal character. The zone therefore comes
	 * from the formatter's UTC setting, not from the string: "2020-01-02T03:04:05Z" parses as
	 * 03:04:05 UTC.
	 */
	private final String JALTEREN_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	private final String JALTEREN_DEFAULT_TIMEZONE = "UTC";

	@SerializedName("result")
	private Result result;

	/**
	 * Cached results of parsing. A null here means the string is not parsed yet or has failed to
	 * parse, so the getter tries again on the next call.
	 */
	private Date lastLocationsUpdate;

	private Date lastCustomRoutesUpdate;

	private Date lastDepartureAlertsUpdate;

	/**
	 * 
	 * @return date res
	 */
	public Date getLastLocationsUpdate() {
		// The check on result comes first, so a response without "result" gives null rather than a
		// NullPointerException.
		if (result == null) {
			return null;
		}
		if (lastLocationsUpdate == null) {
			lastLocationsUpdate = getDateFromString(result.getLastLocationsUpdateStr());
		}
		return lastLocationsUpdate;
	}

	/**
	 * 
	 * @return date res
	 */
	public Date getLastCustomRoutesUpdate() {
		if (result == null) {
			return null;
		}
		if (lastCustomRoutesUpdate == null) {
			lastCustomRoutesUpdate = getDateFromString(result.getLastCustomRoutesUpdateStr());
		}
		return lastCustomRoutesUpdate;
	}

	/**
	 * 
	 * @return date res
	 */
	public Date getLastDepartureAlertsUpdate() {
		if (result == null) {
			return null;
		}
		if (lastDepartureAlertsUpdate == null) {
			lastDepartureAlertsUpdate = getDateFromString(result.getLastDepartureAlertsUpdateStr());
		}
		return lastDepartureAlertsUpdate;
	}

	/**
	 * A new SimpleDateFormat is built on each call, so the method shares no formatter state
	 * between calls.
	 */
	@SuppressLint("SimpleDateFormat")
	private Date getDateFromString(String dateString) {
		// Empty or null strings give null without attempting a parse, and a string that does not
		// match the pattern also gives null after the stack trace is printed.
		if (TextUtils.isEmpty(dateString)) {
			return null;
		}
		Date result = null;
		DateFormat jalterenDF = new SimpleDateFormat(JALTEREN_TIME_FORMAT);
		jalterenDF.setTimeZone(TimeZone.getTimeZone(JALTEREN_DEFAULT_TIMEZONE));

		try {

			result = jalterenDF.parse(dateString);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public final String toString() {
		try {
			Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
			return gson.toJson(this);
		} catch (Exception ex) {
			return String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), ex.toString());
		}
	}
}
