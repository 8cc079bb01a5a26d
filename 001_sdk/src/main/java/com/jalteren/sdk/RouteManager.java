/*
 * Validates route and travel-time options, then has a RequestFactory build and execute the
 * matching network request, passing each response or error to a caller-supplied listener. Callers
 * fill a RouteOptions or TravelTimeOptions object through chained setters that check each value as
 * it is set. The manager then reads those values in a fixed order and hands them to the factory.
 * The best-time-to-leave path reuses the travel-time request and reduces the returned list to its
 * single fastest entry. Refresh intervals for each Actions value are read from the routes section
 * of the SDK config.
 */
package com.jalteren.sdk;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.model.RoutesCollection;
import com.jalteren.sdk.model.SdkConfig;
import com.jalteren.sdk.model.TravelTimeResponse;
import com.jalteren.sdk.model.TripInformation;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.JalterenDateUtils;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no per-request state, only the injected factory and config manager. Each public request
 * method checks its options and listener, logs the options at debug level, builds a request
 * through the factory and returns the handle from execute() so the caller can cancel it.
 */
public final class RouteManager
	extends RefreshableManager<RouteManager.Actions>
{
	// #region Nested Classes for Custom Requests

	/**
	 * Provide common route options.
	 */
	public static final class RouteOptions
	{
		/**
		 * Provide possible route type.
		 */
    	public enum RouteType 
    	{
    		/**
    		 * Fastest route type.
    		 */
    		FASTEST, 
    		/**
    		 * Shortest route type.
    		 */
    		SHORTEST,
    	}
    	
		/**
		 * Gets/sets the start point.
		 */
		private GeoPoint start;

		final GeoPoint getStart()
		{
			return this.start;
		}

		/**
		 * The check runs before the assignment, so an invalid point throws and the previous start
		 * is kept. Every setter returns this so calls can be chained.
		 */
		public final RouteOptions setStart(final GeoPoint value)
		{
			if (!GeoPoint.isValid(value)) {
				throw new RouteManagerException(RouteManagerException.INVALID_START_POINT);
			}

			this.start = value;
			return this;
		}

		/**
		 * Gets/sets the end point.
		 */
		private GeoPoint end;

		final GeoPoint getEnd()
		{
			return this.end;
		}

		public final RouteOptions setEnd(final GeoPoint value)
		{
			if (!GeoPoint.isValid(value)) {
				throw new RouteManagerException(RouteManagerException.INVALID_END_POINT);
			}

			this.end = value;
			return this;
		}

		/**
		 * The constructor fills this from UserPreferences.getSettingUnits(), and setUnits refuses
		 * null, so it only holds a value from one of those two places.
		 */
		private UserPreferences.Unit units;
		
		final UserPreferences.Unit getUnits()
		{
			return this.units;
		}
		
		public final RouteOptions setUnits(final UserPreferences.Unit value) 
		{
			if (value == null) {
				// The shared parameter-null exception names "units" and is raised as a
				// RouteManagerException.
				throw JalterenException.getParameterNullException("units").as(RouteManagerException.class);
			}
			
			this.units = value;
			return this;
		}
		
		/**
		 * Gets/sets the list of waypoints.
		 */
		private List<GeoPoint> waypoints;

		final List<GeoPoint> getWaypoints()
		{
			return this.waypoints;
		}

		/**
		 * The caller's list object is stored as it is, so later changes to that list show up in
		 * any request built afterwards. Passing null replaces the empty list the constructor
		 * creates.
		 */
		public final RouteOptions setWaypoints(final List<GeoPoint> value)
		{
			if (!this.areWayPointsValid(value)) {
				throw new RouteManagerException(RouteManagerException.INVALID_WAYPOINTS);
			}

			this.waypoints = value;
			return this;
		}
		
		/**
		 * Check if waypoints in list are valid.
		 * @param value List of points.
		 * @return True if points are valid otherwise false.
		 */
		private boolean areWayPointsValid(final List<GeoPoint> value)
		{
			// A null or empty list is treated as valid, so setWaypoints(null) and
			// setWaypoints(emptyList) both succeed.
			if (value == null || value.size() == 0) {
				return true;
			}
			
			// The first point that fails GeoPoint.isValid fails the whole list. For example, three
			// good points and one bad one throw INVALID_WAYPOINTS and leave the old list in place.
			for (GeoPoint point : value) {
				if (!GeoPoint.isValid(point)) {
					return false;
				}
			}
			
			return true;
		}

		/**
		 * Gets/sets the optional starting direction heading (in degrees).
		 */
		private Integer heading;

		final Integer getHeading()
		{
			return this.heading;
		}

		/**
		 * Sets the starting heading in degrees, this is used to help get route in correct direction.
		 * 
		 * @param value
		 *            The degrees from north (absolute) i.e: 0-360
		 */
		public final RouteOptions setHeading(final Integer value)
		{
			// Both ends are accepted, so 0 and 360 are both valid headings. Null clears the heading.
			if (value != null && !(value >= MIN_HEADING_VALUE && value <= MAX_HEADING_VALUE)) {
				throw new RouteManagerException(RouteManagerException.INVALID_HEADING);
			}

			// An unset heading stays null and is passed to the route request as null.
			this.heading = value;
			return this;
		}

		/**
		 * Gets/sets the end point tolerance.
		 */
		private int tolerance;

		final int getTolerance()
		{
			return this.tolerance;
		}

		public final RouteOptions setTolerance(final int value)
		{
			// Zero is accepted and is also the default, because the constructor never sets this
			// field.
			if (value < 0) {
				throw new RouteManagerException(RouteManagerException.INVALID_TOLERANCE);
			}

			this.tolerance = value;
			return this;
		}

		private int numAlternates;
		
		/**
		 * The int field is boxed on return, so unlike getHeading this never returns null. It
		 * defaults to 0.
		 */
		final Integer getNumAlternates() 
		{
			return this.numAlternates;
		}
		
		public final RouteOptions setNumAlternates(final int value)
		{
			this.numAlternates = value;
			return this;
		}
		
		/**
		 * Gets/sets the value indicating if speed buckets are enabled.
		 */
		private boolean speedBucketsEnabled;

		public final boolean getSpeedBucketsEnabled()
		{
			return this.speedBucketsEnabled;
		}

		public final RouteOptions setSpeedBucketsEnabled(final boolean value)
		{
			this.speedBucketsEnabled = value;
			return this;
		}

		/**
		 * Gets/sets the route output fields.
		 */
		private int outputFields;
		
		/**
		 * Zero or negative values are rejected. The bits are only turned into tokens later, by
		 * getOutputFieldsAsString.
		 */
		public final RouteOptions setOutputFields(final int value)
		{
			if (value <= 0) {
				throw new RouteManagerException(RouteManagerException.INVALID_OUTPUT_FIELDS);
			}

			this.outputFields = value;
			return this;
		}

		/**
		 * Each flag set in outputFields adds one letter, always in this fixed order whatever order
		 * the bits were combined in. Example: the default 0x02|0x20|0x40 = 0x62 gives "s,p,i".
		 * ROUTE_OUTPUT_FIELD_ALL (0xFF) sets every checked bit and gives "d,s,m,w,b,p,i".
		 */
		final String getOutputFieldsAsString() 
		{
			List<String> tokens = new LinkedList<String>();
		
			if ((this.outputFields & ROUTE_OUTPUT_FIELD_DESCRIPTION) == ROUTE_OUTPUT_FIELD_DESCRIPTION) {
				tokens.add("d");
			}			
			if ((this.outputFields & ROUTE_OUTPUT_FIELD_SUMMARY) == ROUTE_OUTPUT_FIELD_SUMMARY) {
				tokens.add("s");
			}
			if ((this.outputFields & ROUTE_OUTPUT_FIELD_MANEUVERS) == ROUTE_OUTPUT_FIELD_MANEUVERS) {
				tokens.add("m");
			}
			if ((this.outputFields & ROUTE_OUTPUT_FIELD_WAYPOINTS) == ROUTE_OUTPUT_FIELD_WAYPOINTS) {
				tokens.add("w");
			}
			if ((this.outputFields & ROUTE_OUTPUT_FIELD_BOUNDING_BOX) == ROUTE_OUTPUT_FIELD_BOUNDING_BOX) {
				tokens.add("b");
			}
			if ((this.outputFields & ROUTE_OUTPUT_FIELD_POINTS) == ROUTE_OUTPUT_FIELD_POINTS) {
				tokens.add("p");
			}
			if ((this.outputFields & ROUTE_OUTPUT_FIELD_INCIDENTS) == ROUTE_OUTPUT_FIELD_INCIDENTS) {
				tokens.add("i");
			}
			
			return TextUtils.join(",", tokens);
		}
		
		private boolean useTraffic;
			
		/**
		 * The constructor defaults this to true, so traffic is used unless it is turned off here.
		 */
		public RouteOptions setUseTraffc(final boolean value) {
			this.useTraffic = value;
			return this;
		}
		
		final boolean getUseTraffic() 
		{
			return this.useTraffic;
		}
		
		/**
		 * requestRoutes sends routeType.ordinal(), so FASTEST goes out as 0 and SHORTEST as 1.
		 * Reordering the enum constants would change the number sent.
		 */
		private RouteType routeType;
		
		public RouteOptions setRouteType(final RouteType value)
		{
			this.routeType = value;
			return this;
		}
		
		final RouteType getRouteType()
		{
			return this.routeType;
		}
		
		private boolean collapseManeuver;
		
		public RouteOptions setCollapseManeuver(final boolean value) 
		{
			this.collapseManeuver = value;
			return this;
		}
		
		final boolean getCollapseManeuver()
		{
			return this.collapseManeuver;
		}
		
		/**
		 * Holds a combination of the ROUTE_CRITERIA_* bit flags. The setter accepts any int.
		 */
		private int criteria;
		
		public RouteOptions setCriteria(final int value) 
		{
			this.criteria = value;
			return this;
		}
		
		final int getCriteria() 
		{
			return this.criteria;
		}
		
		final String getCriteriaAsString() 
		{
			List<String> tokens = new LinkedList<String>();
			
			// ROUTE_CRITERIA_NO_RESTRICTIONS is 0, so the OR leaves criteria unchanged. The result
			// is null exactly when no flag is set, which is the constructor default.
			if ((this.criteria | ROUTE_CRITERIA_NO_RESTRICTIONS) == 0) {
				return null;
			}
			
			// Tokens follow this fixed order. Example: AVOID_TOLL_ROADS|AVOID_FERRIES = 0x05 gives
			// "T,F".
			if ((this.criteria & ROUTE_CRITERIA_AVOID_TOLL_ROADS) == ROUTE_CRITERIA_AVOID_TOLL_ROADS) {
				tokens.add("T");
			}
			if ((this.criteria & ROUTE_CRITERIA_AVOID_HIGHWAYS) == ROUTE_CRITERIA_AVOID_HIGHWAYS) {
				tokens.add("H");
			}
			if ((this.criteria & ROUTE_CRITERIA_AVOID_FERRIES) == ROUTE_CRITERIA_AVOID_FERRIES) {
				tokens.add("F");
			}
			if ((this.criteria & ROUTE_CRITERIA_AVOID_VIGNETTE) == ROUTE_CRITERIA_AVOID_VIGNETTE) {
				tokens.add("V");
			}
			if ((this.criteria & ROUTE_CRITERIA_PREFER_EXPRESS) == ROUTE_CRITERIA_PREFER_EXPRESS) {
				tokens.add("E");
			}
			if ((this.criteria & ROUTE_CRITERIA_PREFER_CARPOOL) == ROUTE_CRITERIA_PREFER_CARPOOL) {
				tokens.add("C");
			}
			
			return TextUtils.join(",", tokens);
		}
		
		/**
		 * Creates a default route options.
		 * @param start The start location.
		 * @param end The destination location.
		 */
		public RouteOptions(final GeoPoint start, final GeoPoint end)
		{
			// Start and end go through their validating setters, so an invalid point makes the
			// constructor throw. The remaining defaults are assigned directly.
			this.setStart(start);
			this.setEnd(end);
			this.waypoints = new LinkedList<GeoPoint>();
			this.units = UserPreferences.getSettingUnits();
			// 0x02|0x20|0x40 = 0x62, which getOutputFieldsAsString turns into "s,p,i".
			this.outputFields = 
			        ROUTE_OUTPUT_FIELD_SUMMARY |
			        ROUTE_OUTPUT_FIELD_POINTS |
			        ROUTE_OUTPUT_FIELD_INCIDENTS;  
			this.speedBucketsEnabled = false;
			this.useTraffic = true;
			this.routeType = RouteType.FASTEST;
			this.collapseManeuver = true;
			this.criteria = ROUTE_CRITERIA_NO_RESTRICTIONS;
		}

		@Override
		public final String toString()
		{
			// requestRoutes logs this text at debug level. SLF4J only calls toString when debug
			// logging is on.
			final StringBuilder builder = new StringBuilder();
			builder.append(this.getClass().getSimpleName());
			builder.append(" = {");

			builder.append("start: \"");
			builder.append(this.getStart());
			builder.append("\"");

			builder.append(", end: \"");
			builder.append(this.getEnd());
			builder.append("\"");

			builder.append(", waypoints: \"");
			builder.append("[");
			// Each waypoint is wrapped in braces and followed by a comma, including the last one.
			// Example: two points print as "[{p},{q},]".
			// A null list, set to clear the waypoints, prints as "[]".
			if (this.getWaypoints() != null) {
				for (final GeoPoint waypoint : this.getWaypoints()) {
					builder.append("{");
					builder.append(waypoint);
					builder.append("}");
					builder.append(",");
				}
			}
			builder.append("]");
			builder.append("\"");

			builder.append(", tolerance: \"");
			builder.append(String.valueOf(this.getTolerance()));
			builder.append("\"");

			builder.append(", maxAlternates: \"");
			builder.append(String.valueOf(this.getNumAlternates()));
			builder.append("\"");

			builder.append(", units: \"");
			builder.append(this.getUnits());
			builder.append("\"");

			builder.append(", outputFields: \"");
			builder.append(this.getOutputFieldsAsString());
			builder.append("\"");

			builder.append(", heading: \"");
			// When the heading is unset the text "null" is printed, rather than leaving the quotes
			// empty.
			builder.append(this.getHeading() == null ? "null" : String.valueOf(this
					.getHeading()));
			builder.append("\"");

			builder.append(", useTraffic: \"");
			builder.append(this.useTraffic);
			builder.append("\"");

			builder.append(", routeType: \"");
			builder.append(this.routeType.name());
			builder.append("\"");

			builder.append(", collapseManeuver: \"");
			builder.append(this.collapseManeuver);
			builder.append("\"");
			
			builder.append(", criteria: \"");
			// With the default criteria of 0, getCriteriaAsString returns null and
			// StringBuilder.append writes the text "null".
			builder.append(this.getCriteriaAsString());
			builder.append("\"");
			
			builder.append("}");
			return builder.toString();
		}
	}

	/**
	 * Contains the base information for requesting a travel time.
	 */
	public static final class TravelTimeOptions
	{
		/**
		 * Only this route's id reaches the request factory. The point-count check in setRoute is
		 * made locally before anything is sent.
		 */
		private Route route;

		final Route getRoute()
		{
			return this.route;
		}
		
		public final TravelTimeOptions setRoute(final Route value)
		{
			// A route needs at least two points. A null route, a null point list or a single point
			// throws INVALID_TRAVEL_TIME_ROUTE.
			if (value == null || value.getPoints() == null || value.getPoints().size() <= 1) {
				throw new RouteManagerException(RouteManagerException.INVALID_TRAVEL_TIME_ROUTE);
			}
			
			this.route = value;
			return this;
		}
		
		private int travelTimeCount;

		final int getTravelTimeCount()
		{
			return this.travelTimeCount;
		}
		
		public final TravelTimeOptions setTravelTimeCount(final int value)
		{
			// Both bounds are inclusive: 1 and 96 are accepted, 0 and 97 throw.
			if (value < MINIMUM_TRAVEL_TIME_COUNT || value > MAXIMUM_TRAVEL_TIME_COUNT) {
				throw new RouteManagerException(RouteManagerException.INVALID_TRAVEL_TIME_COUNT);
			}
			
			this.travelTimeCount = value;
			return this;
		}
		
		private long travelTimeIntervalMs;

		final long getTravelTimeIntervalMs()
		{
			return this.travelTimeIntervalMs;
		}
		
		public final TravelTimeOptions setTravelTimeIntervalMs(final long value)
		{
			// Both bounds are inclusive: 60000 ms (one minute) through 86400000 ms (24 hours). For
			// example, 30000 throws INVALID_TRAVEL_TIME_INTERVAL.
			if (value < MINIMUM_TRAVEL_TIME_INTERVAL_MS || value > MAXIMUM_TRAVEL_TIME_INTERVAL_MS) {
				throw new RouteManagerException(RouteManagerException.INVALID_TRAVEL_TIME_INTERVAL);
			}
			
			this.travelTimeIntervalMs = value;
			return this;
		}
		
		private Date departureTime;

		final Date getDepartureTime() 
		{
			return this.departureTime;
		}
		
		/**
		 * Neither this nor setArrivalTime validates its value. Null is the default and is passed
		 * to the request unchanged.
		 */
		public final TravelTimeOptions setDepartureTime(final Date value) 
		{
			this.departureTime = value;
			return this;
		}
		
		private Date arrivalTime;
		
		final Date getArrivalTime() 
		{
			return this.arrivalTime;
		}
		
		public final TravelTimeOptions setArrivalTime(final Date value) 
		{
			this.arrivalTime = value;
			return this;
		}
		
		/**
		 * Creates a default set of travel time options.
		 * @param route The route.
		 */
		public TravelTimeOptions(final Route route, final int travelTimeCount, final long travelTimeIntervalMs)
		{
			// All three required values go through their validating setters, so a bad route, count
			// or interval makes the constructor throw.
			this.setRoute(route);
			this.setTravelTimeCount(travelTimeCount);
			this.setTravelTimeIntervalMs(travelTimeIntervalMs);
			this.departureTime = null;
			this.arrivalTime = null;
		}

		@Override
		public final String toString()
		{
			final StringBuilder builder = new StringBuilder();
			builder.append(this.getClass().getSimpleName());
			builder.append(" = {");

		    builder.append("route: \"");
            builder.append(this.getRoute());
            builder.append("\"");
            
		    builder.append(", travelTimeCount: \"");
            builder.append(String.valueOf(this.getTravelTimeCount()));
            builder.append("\"");
		   
		    builder.append(", travelTimeInterval: \"");
            builder.append(String.valueOf(this.getTravelTimeIntervalMs()));
            builder.append("\"");
            
            builder.append(", departureTime: \"");
            builder.append(JalterenDateUtils.getStringFromDate(this.departureTime));
            builder.append("\"");
            
            builder.append(", arrivalTime: \"");
            builder.append(JalterenDateUtils.getStringFromDate(this.arrivalTime));
            builder.append("\"");
            
			builder.append("}");
			return builder.toString();
		}
	}

	// #endregion Nested Classes for Custom Requests

	// #region Constants Members

	public static final class RouteManagerException extends JalterenException
	{
		private static final long serialVersionUID = 1L;
		
		/**
		 * Route option codes use 4000 through 4005, and travel-time codes start at 4100. This
		 * keeps the two groups apart within this class's range.
		 */
		private final static int BASE_ERROR_CODE = 4000;

    	public static final int INVALID_START_POINT = BASE_ERROR_CODE;
    	
    	public static final int INVALID_END_POINT = BASE_ERROR_CODE + 1;

    	public static final int INVALID_TOLERANCE = BASE_ERROR_CODE + 2;

    	public static final int INVALID_WAYPOINTS = BASE_ERROR_CODE + 3;
    	
    	public static final int INVALID_HEADING = BASE_ERROR_CODE + 4;

    	public static final int INVALID_OUTPUT_FIELDS = BASE_ERROR_CODE + 5;
    	
    	public static final int INVALID_TRAVEL_TIME_ROUTE = BASE_ERROR_CODE + 100;
    	
    	public static final int INVALID_TRAVEL_TIME_COUNT = BASE_ERROR_CODE + 101;
    	
    	public static final int INVALID_TRAVEL_TIME_INTERVAL = BASE_ERROR_CODE + 102;
    	
    	static {
    		// Runs once, when the class is first initialized (for example the first time one is
    		// constructed). It registers a message for each code in the errorMap inherited from
    		// JalterenException.
    		errorMap.put(RouteManagerException.INVALID_OUTPUT_FIELDS, "Invalid output fields.");
    		errorMap.put(RouteManagerException.INVALID_START_POINT, "Start point is not valid.");
        	errorMap.put(RouteManagerException.INVALID_END_POINT, "End point is not valid.");
        	errorMap.put(RouteManagerException.INVALID_TOLERANCE, "Tolerance is not valid.");
        	errorMap.put(RouteManagerException.INVALID_WAYPOINTS, "One or more waypoints is invalid.");
        	errorMap.put(RouteManagerException.INVALID_HEADING, "Heading is not valid.");
        	errorMap.put(RouteManagerException.INVALID_TRAVEL_TIME_COUNT, "Invalid travel time count.");
        	errorMap.put(RouteManagerException.INVALID_TRAVEL_TIME_INTERVAL, "Invalid travel time interval.");
        	errorMap.put(RouteManagerException.INVALID_TRAVEL_TIME_ROUTE, "Invalid input route.");
    	}
    	
		RouteManagerException(final int errorCode) {
			super(errorCode);
		}
		
		RouteManagerException(final String message, final int errorCode) {
			super(message, errorCode);
		}
	}

	/**
	 * 0xFF covers all seven output bits defined below.
	 */
	public static final int ROUTE_OUTPUT_FIELD_ALL = 0xFF;
	public static final int ROUTE_OUTPUT_FIELD_DESCRIPTION = 0x01;
	public static final int ROUTE_OUTPUT_FIELD_SUMMARY = 0x02;
	public static final int ROUTE_OUTPUT_FIELD_MANEUVERS = 0x04;
	public static final int ROUTE_OUTPUT_FIELD_WAYPOINTS = 0x08;
	public static final int ROUTE_OUTPUT_FIELD_BOUNDING_BOX = 0x10;
	public static final int ROUTE_OUTPUT_FIELD_POINTS = 0x20;
	public static final int ROUTE_OUTPUT_FIELD_INCIDENTS = 0x40;

	/**
	 * Zero means no flag is set. getCriteriaAsString then returns null instead of a token string.
	 */
	public static final int ROUTE_CRITERIA_NO_RESTRICTIONS = 0x00;
	public static final int ROUTE_CRITERIA_AVOID_TOLL_ROADS = 0x01;
	public static final int ROUTE_CRITERIA_AVOID_HIGHWAYS = 0x02;
	public static final int ROUTE_CRITERIA_AVOID_FERRIES = 0x04;
	public static final int ROUTE_CRITERIA_AVOID_VIGNETTE = 0x08;
	public static final int ROUTE_CRITERIA_PREFER_EXPRESS = 0x10;
	public static final int ROUTE_CRITERIA_PREFER_CARPOOL = 0x20;

	/// <summary>
	/// Gets the minimum heading angle value.
	/// </summary>
	public static final int MIN_HEADING_VALUE = 0;

	/// <summary>
	/// Gets the maximum heading angle value.
	/// </summary>
	public static final int MAX_HEADING_VALUE = 360;

	/**
	 * Bounds used by TravelTimeOptions' setters, all inclusive.
	 */
	private static final int MINIMUM_TRAVEL_TIME_COUNT = 1;
	private static final int MAXIMUM_TRAVEL_TIME_COUNT = 96;
	private static final long MINIMUM_TRAVEL_TIME_INTERVAL_MS = 60000L;
	private static final long MAXIMUM_TRAVEL_TIME_INTERVAL_MS = 86400000L;
	
	// #endregion Constants Members

	// #region Fields

	private final Logger logger = LoggerFactory
			.getLogger(RouteManager.class);

	/**
	 * Builds every network request this manager issues, for both routes and travel times.
	 */
	private final RequestFactory factory;
	
	/**
	 * Read on each getRefreshIntervalMs call, so a later change to the routes config is seen on
	 * the next call.
	 */
	private final SdkConfigManager configManager;
	
	// #endregion Fields

	// #region Constructors

	RouteManager()
	{
		// default constructor.
		this(new RequestFactory(), SdkConfigManager.getInstance());
	}

	/**
	 * Lets code in this package supply its own factory and config manager. The no-argument
	 * constructor uses a new RequestFactory and the SdkConfigManager singleton.
	 */
	RouteManager(final RequestFactory factory, final SdkConfigManager configManager)
	{
		this.factory = factory;
		this.configManager = configManager;
	}

	// #endregion Constructors

	// #region Protected Methods

	public static enum Actions {
		/**
		 * Passed to getRefreshIntervalMs to choose which refresh interval applies.
		 */
		REQUEST_ROUTES, 
		REQUEST_TRAVEL_TIMES
	}

	@Override
	protected final long getRefreshIntervalMs(final Actions action)
	{
		// A null action throws before the config is read.
		if (action == null) {
			throw JalterenException.getParameterNullException("action")
					.as(RouteManagerException.class);
		}

		final SdkConfig.RoutesConfig config = this.configManager.getRoutesConfig();
		
		// REQUEST_ROUTES has no case of its own and falls to default, so both actions return the
		// travel-times refresh interval.
		switch (action) {
		case REQUEST_TRAVEL_TIMES:
		default:
			return config.getRefreshTravelTimesIntervalMs();
		}
	}

	// #endregion Protected Methods

	// #region Public Methods

	public final ICancellable requestTravelTimes(
			final TravelTimeOptions options,
			final ITravelTimeResponseListener listener)
	{
		// Options are checked before the listener, so when both are null the options-required
		// exception is the one thrown.
		if (options == null) {
			throw JalterenException.getOptionsRequiredException().as(RouteManagerException.class);
		}
		if (listener == null) {
			throw JalterenException.getCallbackRequiredException().as(RouteManagerException.class);
		}

		this.logger.debug("Get travel times: {}.", options);
		
		// The arguments are taken from the options in this order: route id, count, interval,
		// departure time, arrival time. The response is then passed to the listener unchanged.
		return this.factory.createGetTravelTimesRequest(
				options.getRoute().getId(),
				options.getTravelTimeCount(), 
				options.getTravelTimeIntervalMs(),
				options.getDepartureTime(),
				options.getArrivalTime(),
				new Response.Listener<TravelTimeResponse>() {

			@Override
			public final void onResponse(final TravelTimeResponse response)
			{
				logger.trace("Response: {}.", response);
				listener.onResult(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public final void onErrorResponse(final VolleyError error)
			{
				// The VolleyError becomes the cause of a java.lang.Error, which is what the
				// listener receives.
				listener.onError(new Error(error));
			}
		}).execute();
	}

	/**
	 * Listener for best time to leave.
	 */
	public interface IBestTimeToLeaveListener extends IDataResponseListener<TripInformation.TravelTime>
	{
	}

	/**
	 * Request all possible travel times along a route at a regular interval.  Once obtained, the fastest
	 * available travel time is returned as the best time to leave.
	 * @param options The travel time options.
	 * @param listener The listener receiving the best travel time.
	 */
	public final ICancellable getBestTimeToLeave(final TravelTimeOptions options, final IBestTimeToLeaveListener listener)
	{
		if (options == null) {
			throw JalterenException.getOptionsRequiredException().as(RouteManagerException.class);
		}
		
		if (listener == null) {
			throw JalterenException.getCallbackRequiredException().as(RouteManagerException.class);
		}
		
		this.logger.debug("Get best time to leave: {}.", options);
		
		// Builds the same request as requestTravelTimes, but reduces the response to a single
		// entry before calling the listener.
		return this.factory.createGetTravelTimesRequest(
				options.getRoute().getId(),
				options.getTravelTimeCount(), 
				options.getTravelTimeIntervalMs(),
				options.getDepartureTime(),
				options.getArrivalTime(),
				new Response.Listener<TravelTimeResponse>() {

			@Override
			public final void onResponse(final TravelTimeResponse response)
			{
				List<TripInformation.TravelTime> travelTimes = response.getTravelTimes();
				// The listener gets null when the response's list is null or empty, so listeners
				// must handle a null result.
				listener.onResult(findBestTimeToLeave(travelTimes));
			}
		}, new Response.ErrorListener() {

			@Override
			public final void onErrorResponse(final VolleyError error)
			{
				listener.onError(new Error(error));
			}
		}).execute();
	}
	
	/**
	 * Keeps the entry with the smallest getTravelTime value. The comparison is strict, so on a tie
	 * the earlier entry wins. Example: times 30, 25, 25 give the first 25.
	 */
	protected final TripInformation.TravelTime findBestTimeToLeave(final List<TripInformation.TravelTime> times) 
	{
		// A null list returns null. An empty list also returns null, because the loop never
		// assigns bestTime.
		if (times == null) {
			return null;
		}
		
		TripInformation.TravelTime bestTime = null;
		
		for (final TripInformation.TravelTime time : times) {
			if (bestTime == null || time.getTravelTime() < bestTime.getTravelTime()) {
				bestTime = time;
			}
		}
		
		return bestTime;
	}

	/**
	 * The listener receives the RoutesCollection exactly as the factory's request delivers it.
	 * Errors arrive wrapped in a java.lang.Error.
	 */
	public final ICancellable requestRoutes(final RouteOptions options, final IRouteResponseListener listener)
	{
		if (options == null) {
			throw JalterenException.getOptionsRequiredException().as(RouteManagerException.class);
		}
		if (listener == null) {
			throw JalterenException.getCallbackRequiredException().as(RouteManagerException.class);
		}

		this.logger.debug("Request routes: {}.", options);
		
		// Arguments are positional and must match the factory's parameter order. Output fields and
		// criteria go out as comma-joined strings, with criteria null when no flag is set, and the
		// route type goes out as its ordinal.
		return
			this.factory
				.createFindRouteRequest(
						options.getStart(), 
						options.getEnd(),
						options.getUnits(),
						options.getWaypoints(),
						options.getTolerance(), 
						options.getHeading(), 
						options.getNumAlternates(),
						options.getOutputFieldsAsString(), 
						options.getUseTraffic(),
						options.getRouteType().ordinal(),
						options.getCollapseManeuver(),
						options.getCriteriaAsString(),
						options.getSpeedBucketsEnabled(),
						new Response.Listener<RoutesCollection>() {

							@Override
							public void onResponse(final RoutesCollection response)
							{
								// Trace-level logging of the whole collection happens before the
								// listener runs.
								logger.trace("Response: {}.", response);
								listener.onResult(response);
							}
						},
						new Response.ErrorListener() {

							@Override
							public void onErrorResponse(final VolleyError error)
							{
								listener.onError(new Error(error));
							}
						})
						
					.execute();
	}

	/**
	 * Listener for requestRoutes operation.
	 */
	public interface IRouteResponseListener
			extends IDataResponseListener<RoutesCollection>
	{
		// combination interface.
	}

	/**
	 * Listener for requestTravelTimes operation.
	 */
	public interface ITravelTimeResponseListener
			extends IDataResponseListener<TravelTimeResponse>
	{
		// combination interface.
	}

	// #endregion Public Methods
}
