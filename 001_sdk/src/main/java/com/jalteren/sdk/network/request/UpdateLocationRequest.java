/*
 * Builds a JSON request that changes a saved location, identified by its id, sending only the
 * fields the caller supplies. The constructor fills the parameters, getApiName names the Web API
 * call, and getParser decodes the travel-data server's reply into a SingleLocationCollection.
 */
package com.jalteren.sdk.network.request;

import com.android.volley.Response;
import com.jalteren.sdk.model.SingleLocationCollection;
import com.jalteren.sdk.parser.INetworkResponseParser;
import com.jalteren.sdk.parser.json.JalterenJSONParserBase;

public class UpdateLocationRequest extends JSONJalterenRequest<SingleLocationCollection> {
	
	/**
	 * Web API Name
	 */
    private final String API_NAME = "UpdateLocation";
	
	public UpdateLocationRequest(long locationId, String name, String address, String customData, Integer locationType, Integer ordering,
                                 Response.Listener<SingleLocationCollection> responseListener, Response.ErrorListener errorListener) {
		super(responseListener, errorListener);

        // base params
        setParameter(RequestParams.LOCATION_ID, locationId);

        // Each nullable argument is added only when it is non-null, so passing null leaves that
        // parameter out of the request.
        if (name != null) { setParameter(RequestParams.NAME, name); }

        // aux params
        if (address != null) { setParameter(RequestParams.ADDRESS, address); }
        if (customData != null) { setParameter(RequestParams.CUSTOM_DATA, customData); }
        // Integer wrappers let callers leave out ordering and type; intValue is called only after
        // the null check.
        if (ordering != null) { setParameter(RequestParams.ORDERING, ordering.intValue()); }
        if (locationType != null) { setParameter(RequestParams.LOCATION_TYPE, locationType.intValue()); }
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
