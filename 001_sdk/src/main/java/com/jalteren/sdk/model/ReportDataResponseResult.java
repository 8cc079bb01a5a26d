/*
 * Gson-mapped counts of received and accepted entries plus the rejected entries, each returned
 * unchanged by a plain getter.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

class ReportDataResponseResult
{
	@SerializedName("Received")
	private int received;
	@SerializedName("Accepted")
	private int accepted;
	@SerializedName("BadData")
	private List<String> badData;

	public int getReceived()
	{
		return received;
	}

	public int getAccepted()
	{
		return accepted;
	}

	/**
	 * Null when the response JSON has no BadData key.
	 */
	public List<String> getBadData()
	{
		return badData;
	}
}
