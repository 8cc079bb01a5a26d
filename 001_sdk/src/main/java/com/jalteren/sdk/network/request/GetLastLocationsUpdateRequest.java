/*
 * Requests update-time information for the consumer from the travel-data server, limited to the
 * custom route, departure alert and location fields. The JSON reply is parsed into a
 * LastLocationsUpdate.
 */
package com.jalteren.sdk.network.request;

import com.android.volley.Response;
import com.jalteren.sdk.model.LastLocationsUpdate;
import com.jalteren.sdk.parser.INetworkResponseParser;
import com.jalteren.sdk.parser.json.JalterenJSONParserBase;

public class GetLastLocationsUpdateRequest extends JSONJalterenRequest<LastLocationsUpdate>
{
    private final String API_NAME = "GetUpdatedTimeInfoForConsumer";
    /**
     * Comma-separated with no spaces; NetworkRequest.getUrl drops a parameter only when its value
     * is null or empty, so this is always sent.
     */
    private final String OUTPUT_FIELDS = "customroute,departurealert,location";

	public GetLastLocationsUpdateRequest(Response.Listener<LastLocationsUpdate> success, Response.ErrorListener errorListener)
	{
		super(success, errorListener);
		setParameter("outputfields", OUTPUT_FIELDS);
	}

    @Override
    public String getApiName()
    {
        return API_NAME;
    }

	@Override
	public INetworkResponseParser<LastLocationsUpdate> getParser()
	{
		return new JalterenJSONParserBase<LastLocationsUpdate>(LastLocationsUpdate.class);
	}

	@Override
	public ServerType getServerType()
	{
		return ServerType.TRAVEL_DATA;
	}
}
