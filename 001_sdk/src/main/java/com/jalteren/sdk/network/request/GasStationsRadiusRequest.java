/*
 * Asks for gas stations within a radius of a centre point. It adds action, latitude, longitude,
 * radius and units on top of whatever GasStationRequest sets from the output fields and product
 * types, and the reply type is GasStationCollection.
 */
package com.jalteren.sdk.network.request;

import com.android.volley.Response;
import com.jalteren.sdk.exception.JalterenException;
import com.jalteren.sdk.model.GasStationCollection;
import com.jalteren.sdk.utils.UserPreferences;

public class GasStationsRadiusRequest extends GasStationRequest {
	private static final String ACTION_GAS_STATIONS_RADIUS = "GetGasStationsInRadius";

	public GasStationsRadiusRequest(double centerLatitude, double centerLongitude, double radius,
			UserPreferences.UNIT units, String outputFields,
			String productTypes, Response.Listener<GasStationCollection> success, Response.ErrorListener errorListener) {
		
		super(success, errorListener, outputFields, productTypes);
		
		setParameter("action", ACTION_GAS_STATIONS_RADIUS);
		setParameter("latitude", centerLatitude);
		setParameter("longitude", centerLongitude);
		// Stored with Double.toString, so a radius of 5 is sent as "5.0"; the same applies to
		// latitude and longitude.
		setParameter("radius", radius);
		
		// Units are mandatory: a null value throws JalterenException 1042 after latitude, longitude
		// and radius were already set.
		if (null == units) {
			throw new JalterenException(JalterenException.PARAMETER_IS_NULL);
		} else {
			// Sent as the enum ordinal, so the value the server receives depends on the
			// declaration order of UserPreferences.UNIT; reordering its constants changes the
			// request.
			setParameter("units", units.ordinal());	
		}
	}

	@Override
	public String getApiName() {
		// Returns the same name the constructor put into the action parameter.
		return ACTION_GAS_STATIONS_RADIUS;
	}
}
