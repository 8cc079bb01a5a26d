package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response for the Report Data request.
 */
public class ReportDataResponse extends JsonEntityBase
{
	@SerializedName("result")
	private ReportDataResponseResult result;

	/**
	 * Gets the number of entries received by the service.
	 * @return The received entries count.
	 */
	public int getReceivedEntriesCount()
	{
		// All three getters read through "result", so the response must contain that object.
		return result.getReceived();
	}

	/**
	 * Gets the number of entries accepted by the service.
	 * Use {@link #getBadDataEntries()} to get the list of rejected entries.
	 * @return The accepted entries count.
	 */
	public int getAcceptedEntriesCount()
	{
		return result.getAccepted();
	}

	/**
	 * Gets the list of entries the service considered as bad data.
	 * @return The bad data entries.
	 */
	public List<String> getBadDataEntries()
	{
		return result.getBadData();
	}

	/**
	 * Returns a string that represents the current {@link ReportDataResponse} object
	 * @return A string that represents the current {@link ReportDataResponse} object
	 */
	@Override
	public final String toString()
	{
		try
		{
			// Allows NaN and Infinity to be written instead of failing.
			Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
			return gson.toJson(this);
		}
		catch (Exception ex)
		{
			// Returns a message instead of throwing.
			return String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(), ex.toString());
		}
	}
}
