/*
 * Fetches the stored locations from the travel-data server. It adds no parameters beyond the
 * defaults from the base constructors and those RequestExecutor adds before sending, and it parses
 * the JSON reply into a LocationsCollection.
 */
package com.jalteren.sdk.network.request;

import com.android.volley.Response;
import com.jalteren.sdk.model.LocationsCollection;
import com.jalteren.sdk.parser.INetworkResponseParser;
import com.jalteren.sdk.parser.json.JalterenJSONParserBase;

public class GetLocationsRequest extends JSONJalterenRequest<LocationsCollection>
{
    private final String   API_NAME = "GetLocations";

    public GetLocationsRequest(Response.Listener<LocationsCollection> success, Response.ErrorListener errorListener)
    {
        super(success, errorListener);
    }

    @Override
    public String getApiName()
    {
        return API_NAME;
    }

    @Override
    public ServerType getServerType()
    {
        return ServerType.TRAVEL_DATA;
    }

    @Override
    public INetworkResponseParser<LocationsCollection> getParser()
    {
        // A new parser is built on each call, so no parser state is shared between requests.
        return new JalterenJSONParserBase<LocationsCollection>(LocationsCollection.class);
    }

}
