/*
 * Gson-mapped holder of three raw strings for the last location, custom route and departure alert
 * updates, which the getters return as stored without parsing.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

class Result
{
	@SerializedName("Location")
	private String lastLocationsUpdateStr;

	@SerializedName("CustomRoute")
	private String lastCustomRoutesUpdateStr;

	@SerializedName("DepartureAlert")
	private String lastDepartureAlertsUpdateStr;

	public String getLastLocationsUpdateStr()
	{
		return lastLocationsUpdateStr;
	}

	public String getLastDepartureAlertsUpdateStr()
	{
		return lastDepartureAlertsUpdateStr;
	}

	public String getLastCustomRoutesUpdateStr()
	{
		return lastCustomRoutesUpdateStr;
	}
}
