package com.jalteren.sdk.network.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.RoutesCollection;
import com.jalteren.sdk.parser.INetworkResponseParser;
import com.jalteren.sdk.parser.xml.JalterenXMLGSONParserBase;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.List;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.strategy.Strategy;

/**
 * The service finds a route between the given start and end points using various criteria.
 * The resulting route is returned along with information on the nodes and links that compose the route.
 * Alternate routes may be requested. The response can be controlled by specifying output fields.
 * Waypoints can be specified to “force” a route to pass through certain points (e.g. a gas station),
 * and a heading can be specified at the start of the route.
 *
 * This request must contain at least two geo coordinates (GeoPoint objects).
 * The request can handle up to 8 waypoints (GeoPoint objects).
 * Any other waypoints from user's request will be ignored. (MAX 10 POINTS).
 * Request can handle 0 to 2 alternate routes (integer).
 *
 */
public final class RouteFindRequest extends XMLJalterenRequest<RoutesCollection> {

    /**
     * Action name
     */
    private static final String ACTION_NAME = "Mobile.Route.Find";

    /**
     * Waypoint format example "wp_1", "wp_2" etc.
     */
    public static final String PARAM_WAYPOINT_FORMAT = "wp_%s";

    /**
     * Max waypoints that are allowed to add in request
     */
    private final int MAX_WAYPOINTS = 8;

    /**
     * Matches the 0 to 2 range that the MAX_ALTERNATES parameter accepts.
     */
    private final int MAX_ALTERNATES = 2;

    /**
     * Timeout, retry count and backoff multiplier of the retry policy.
     */
    private final int REQUEST_TIMEOUT_MS = 30000;
    /**
     * With zero retries there is a single 30 s attempt, and the backoff multiplier never comes
     * into play.
     */
    private final int REQUEST_MAX_RETRIES = 0;
    private final int REQUEST_BACKOFF_MULT = 2;

    /**
     * Create instance of request model and set the route parameters
     * @param start
     * @param end
     * @param units
     * @param waypoints
     * @param geometryTolerance
     * @param heading
     * @param maxAlternate
     * @param outPutFields
     * @param response
     * @param errorListener
     */
    public RouteFindRequest(GeoPoint start, GeoPoint end, UserPreferences.UNIT units,
                            List<GeoPoint> waypoints, int geometryTolerance,
                            Integer heading, int maxAlternate,
                            String outPutFields,
                            Response.Listener<RoutesCollection> response, Response.ErrorListener errorListener) {
        // start and end must not be null, because toString() is called on both below.
        super(response, errorListener);

        // set action
        setParameter(RequestParams.ACTION, ACTION_NAME);

        // coordinates
        List<GeoPoint> fixedWaypoints = waypoints;

        // Only the first 8 waypoints are kept. subList is a view of the caller's list and is read
        // only inside this constructor.
        if (waypoints != null && waypoints.size() > MAX_WAYPOINTS) {
            fixedWaypoints = waypoints.subList(0, MAX_WAYPOINTS);
        }

        // Waypoints are numbered sequentially; null waypoints are skipped.
        int waypointNumber = 1;

        // Always add at the beginning:
        setParameter(String.format(PARAM_WAYPOINT_FORMAT, waypointNumber++), start.toString());

        // Add waypoints between:
        if (fixedWaypoints != null) {
            for (GeoPoint point : fixedWaypoints) {
                // Nulls are skipped after truncation, so numbering stays gap-free. Example: 10
                // waypoints with 2 nulls among the first 8 give wp_1 (start), wp_2..wp_7, and wp_8
                // (end). With 8 non-null waypoints the end is wp_10.
                if (point != null) {
                    setParameter(String.format(PARAM_WAYPOINT_FORMAT, waypointNumber++), point.toString());
                }
            }
        }

        // Always add at the end:
        setParameter(String.format(PARAM_WAYPOINT_FORMAT, waypointNumber++), end.toString());


        // set additional params
        int maxAlternateSafe = clamp(maxAlternate, 0, MAX_ALTERNATES);
        // Example: 5 is sent as 2 and -1 as 0.
        setParameter(RequestParams.MAX_ALTERNATES, String.valueOf(maxAlternateSafe));
        setParameter(RequestParams.ROUTE_OUTPUT_FIELDS, outPutFields);
        // Sent as given, unlike maxAlternate, which is clamped.
        setParameter(RequestParams.TOLERANCE, String.valueOf(geometryTolerance));

        // A null heading leaves wp_heading out of the request.
        if (heading != null) {
            setParameter(RequestParams.HEADING, heading.toString());
        }

        setParameter(RequestParams.USE_TRAFFIC, String.valueOf(true));
        // Sent as the enum ordinal, so reordering the UNIT constants changes the value the server
        // receives.
        setParameter(RequestParams.UNITS, units.ordinal());

        // set timeout & retry policy
        setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS, REQUEST_MAX_RETRIES, REQUEST_BACKOFF_MULT));
    }

    /**
     * Get server type
     *
     * @return server type for this request
     */
    @Override
    public final ServerType getServerType() {
        return ServerType.ROUTING;
    }

    /**
     * Get parser of network request
     *
     * @return parser that used for network request processing.
     */
    @Override
    public final INetworkResponseParser<RoutesCollection> getParser() {
        return new JalterenXMLGSONParserBase<RoutesCollection>(RoutesCollection.class) {
            @Override
            public Strategy getSerializationStrategy() {
                // AnnotationStrategy makes Simple XML honour @Convert annotations on the model
                // classes.
                return new AnnotationStrategy();
            }
        };
    }

    /**
     * Assumes min <= max. Example: clamp(5, 0, 2) returns 2.
     */
    private final int clamp(int value, int min, int max){
        if(value < min) {
            value = min;
        }

        if(value > max) {
            value = max;
        }

        return value;
    }
}
