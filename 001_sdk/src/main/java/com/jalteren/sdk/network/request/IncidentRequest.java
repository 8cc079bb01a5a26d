package com.jalteren.sdk.network.request;

import com.android.volley.Response;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.IncidentCollection;
import com.jalteren.sdk.parser.INetworkResponseParser;
import com.jalteren.sdk.parser.xml.JalterenXMLGSONParserBase;

/**
 * This class defines contract to retrieve information about incidents.
 */
abstract class IncidentRequest extends XMLJalterenRequest<IncidentCollection> {

    /**
     * Default constructor IncidentRequest
     *
     * @param success - callback to call in case of success
     * @param errorListener - error callback to call in case of failure
     */
    public IncidentRequest(Response.Listener<IncidentCollection> success, Response.ErrorListener errorListener) {
        super(success, errorListener);

        // set default parameters which are applicable to both incidents requests
        setParameter("compress", "true");
    }

    @Override
    public JalterenRequest.ServerType getServerType() {
        return ServerType.INCIDENTS;
    }

    @Override
    public INetworkResponseParser<IncidentCollection> getParser() {
        return new JalterenXMLGSONParserBase<IncidentCollection>(IncidentCollection.class);
    }

    /**
     * Returns point which will be used to retrieve incidents
     * @return location point
     */
    public abstract GeoPoint getLocation();

    /**
     * This method sets a geo parameter as "latitude|longitude".
     * Null values are ignored.
     * @param key - name of the parameter
     * @param value - geopoint to set
     *
     * @return - this object to build request chain
     */
    public NetworkRequest<IncidentCollection> setParameter(final String key, final GeoPoint value) {

        // A null point is ignored, so any value set earlier under the same key stays in the
        // request.
        if (value == null) {
            return this;
        }

        // Written straight into params, e.g. latitude 47.6 and longitude -122.3 give
        // "47.6|-122.3"; getUrl later percent-encodes the "|".
        params.put(key, Double.toString(value.getLatitude()) + "|" + Double.toString(value.getLongitude()));
        return this;

    }


}
