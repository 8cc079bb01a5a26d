/*
 * Builds a call to the DeleteLocation method on the travel-data server. The location id goes into
 * the query as "locationid", and the JSON reply is parsed into a SingleLocationCollection for the
 * success listener.
 */
package com.jalteren.sdk.network.request;

import com.android.volley.Response;
import com.jalteren.sdk.model.SingleLocationCollection;
import com.jalteren.sdk.parser.INetworkResponseParser;
import com.jalteren.sdk.parser.json.JalterenJSONParserBase;

public class DeleteLocationRequest extends JSONJalterenRequest<SingleLocationCollection>
{
    private final String   API_NAME = "DeleteLocation";

    public DeleteLocationRequest(long locationId, Response.Listener<SingleLocationCollection> success, Response.ErrorListener errorListener)
    {
        super(success, errorListener);
        // Goes through the long overload, so id 42 becomes locationid=42; the base constructors
        // have already added appversion and locale.
        setParameter("locationid", locationId);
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
    public INetworkResponseParser<SingleLocationCollection> getParser()
    {
        return new JalterenJSONParserBase<SingleLocationCollection>(SingleLocationCollection.class);
    }

}
