/*
 * Stores a report id, a polling interval and length in whole seconds, and an accepted count; the
 * constructor takes milliseconds and the Ms getters multiply the seconds back by 1000.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

class ReportWrongTrafficColorResult
{
	// user report id
	@SerializedName("UserReportId")
	private String userReportId;

	// polling interval in seconds
	@SerializedName("PollingIntervalInSeconds")
	private long pollingIntervalSeconds;

	// polling length in seconds
	@SerializedName("PollingLengthInSeconds")
	private long pollingLengthSeconds;

	// amount accepted
	@SerializedName("AcceptedCount")
	private int accepted;

	ReportWrongTrafficColorResult(
			String userReportId, long pollingIntervalMilliseconds, long pollingLengthMilliseconds)
	{
		this.userReportId = userReportId;

		// Integer division drops the remainder: 2500 ms stores 2, so getPollingIntervalMs returns
		// 2000.
		this.pollingIntervalSeconds = pollingIntervalMilliseconds / 1000;
		this.pollingLengthSeconds = pollingLengthMilliseconds / 1000;
	}

	/**
	 * The constructor never sets this count, so it stays 0 unless Gson fills it.
	 */
	public int getAccepted()
	{
		return accepted;
	}

	public String getUserReportId()
	{
		return this.userReportId;
	}

	public long getPollingIntervalMs()
	{
		return this.pollingIntervalSeconds * 1000;
	}

	public long getPollingLengthMs()
	{
		return this.pollingLengthSeconds * 1000;
	}
}
