/*
 * Builds the XML request that asks the routing server for travel times along a route already
 * obtained. The constructor copies the route id, the departure and arrival time strings, the count
 * and the interval from the options object into request parameters, and getParser turns the XML
 * reply into a TravelTimeResponse. Unlike the JSON location requests, the call name goes in the
 * action parameter.
 */
package com.jalteren.sdk.network.request;

import com.android.volley.Response;
import com.jalteren.sdk.RouteManager;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.model.TravelTimeResponse;
import com.jalteren.sdk.parser.INetworkResponseParser;
import com.jalteren.sdk.parser.xml.JalterenXMLGSONParserBase;

/**
 * GetTravelTimes request
 *
 */
public class TravelTimeRequest extends XMLJalterenRequest<TravelTimeResponse> {

    /**
     * Web API action name
     */
    private static final String ACTION_TRAVEL_TIMES_REQUEST = "Mobile.Route.TravelTimes";

    /**
     * The options and route are kept in fields, but this class reads them only in its constructor.
     */
    private RouteManager.TravelTimeOptions currentRequestParams;
    private Route currentRoute;

    /**
     * Default constructor.
     * @param exposedParams parameters to build request (NotNull).
     * @param callback result listener (NotNull)
     * @param errorListener error listener (NotNull)
     */
    public TravelTimeRequest(RouteManager.TravelTimeOptions exposedParams, Response.Listener<TravelTimeResponse> callback,
                             Response.ErrorListener errorListener) {
        super(callback, errorListener);

        currentRequestParams = exposedParams;
        currentRoute = currentRequestParams.getRoute();
        // Parameters, the action included, are set only when a route is present; with a null route
        // the request carries none of them.
        if (null != currentRequestParams && null != currentRoute) {

            setParameter(RequestParams.ACTION, ACTION_TRAVEL_TIMES_REQUEST);
            // Travel times are asked for by the id of a Route returned earlier, not by
            // coordinates.
            setParameter(RequestParams.TRAVEL_ROUTE_ID, currentRoute.getId());
            setParameter(RequestParams.TRAVEL_DEPARTURE_TIME, currentRequestParams.getDepartureTimeString());
            setParameter(RequestParams.TRAVEL_ARRIVAL_TIME, currentRequestParams.getArrivalTimeString());
            setParameter(RequestParams.TRAVEL_TIME_COUNT, currentRequestParams.getTravelTimeCount());
            setParameter(RequestParams.TRAVEL_TIME_INTERVAL, currentRequestParams.getTravelTimeInterval());
        }
    }

    @Override
    public ServerType getServerType() {
        return ServerType.ROUTING;
    }

    @Override
    public INetworkResponseParser<TravelTimeResponse> getParser() {
        return  new JalterenXMLGSONParserBase<TravelTimeResponse>(TravelTimeResponse.class);
    }
}
