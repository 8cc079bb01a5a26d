/*
 * Builds a JSON request that creates a saved location. The constructor checks the position and
 * fills the parameter map, getApiName gives the Web API name, and getParser decodes the reply into
 * a SingleLocationCollection from the travel-data server.
 */
package com.jalteren.sdk.network.request;

import com.android.volley.Response;
import com.jalteren.sdk.exception.JalterenException;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.SingleLocationCollection;
import com.jalteren.sdk.parser.INetworkResponseParser;
import com.jalteren.sdk.parser.json.JalterenJSONParserBase;

public class SaveLocationRequest extends JSONJalterenRequest<SingleLocationCollection> {

	/**
	 * Web API Name
	 */
    private final String API_NAME = "CreateLocation";

	public SaveLocationRequest(String name, GeoPoint position, String address, String customData, int locationType, int ordering,
                               Response.Listener<SingleLocationCollection> responseListener, Response.ErrorListener errorListener) {
		super(responseListener, errorListener);

        // A null position is rejected before any parameter is set, because latitude and longitude
        // are read from it on the lines below.
        if (position == null) {
            throw new JalterenException(JalterenException.INVALID_GEOPOINT);
        }

        // base params
        setParameter(RequestParams.NAME, name);
        // Coordinates go as two separate latitude and longitude parameters rather than one
        // combined point string.
        setParameter(RequestParams.LATITUDE, position.getLatitude());
        setParameter(RequestParams.LONGITUDE, position.getLongitude());

        // aux params
        setParameter(RequestParams.ADDRESS, address);
        setParameter(RequestParams.CUSTOM_DATA, customData);
        // Ordering and location type are primitive ints, so both are always sent; a type of 0
        // means unspecified.
        setParameter(RequestParams.ORDERING, ordering);
        setParameter(RequestParams.LOCATION_TYPE, locationType);
	}

	@Override
	public String getApiName() {
		return API_NAME;
	}

	@Override
	public ServerType getServerType() {
		return ServerType.TRAVEL_DATA;
	}

	@Override
	public INetworkResponseParser<SingleLocationCollection> getParser() {
        return new JalterenJSONParserBase<SingleLocationCollection>(SingleLocationCollection.class);
	}

}
