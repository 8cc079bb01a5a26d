package com.jalteren.sdk;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.ParkingLot;
import com.jalteren.sdk.model.ParkingLotCollection;
import com.jalteren.sdk.model.SdkConfig;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class manages calls to Jalteren parking lot API methods.
 * <p>
 * Use method <code>getParkingLotsInBox</code> to get Jalteren parking lots
 * in box. Use method <code>getParkingLotsInRadius</code> to get Jalteren
 * parking lots in radius. Use method <code>getParkingLotInformation</code> to
 * get information about particular parking lot.
 * </p>
 * <p>
 * You can specify options object to customize request parameters.
 * </p>
 * 
 */
public final class ParkingManager extends RefreshableManager<ParkingManager.Actions> {
    /**
     * Parking listener methods.
     */
    public static interface IParkingResponseListener extends
	    IDataResponseListener<List<ParkingLot>> {

    }

    /**
     * Parking options.
     */
    static abstract class ParkingOptions {

	/**
	 * Stays null until setArrivalDate accepts a value. The setter rejects null, so once set it
	 * cannot be cleared back to null.
	 */
	private Date arrivalDate = null;
	/**
	 * Only the basic field set is requested unless setOutputFields is called.
	 */
	private int outputFields = PARKING_OUTPUT_FIELD_BASIC;
	private SortBy sortBy = SortBy.NONE;
	/**
	 * Read from UserPreferences once, when the options object is built. A later change to the
	 * preference does not affect an existing instance.
	 */
	private UserPreferences.Unit units = UserPreferences.getSettingUnits();

	/**
	 * Construct parking options.
	 */
	public ParkingOptions() {
	    super();
	}

	/**
	 * Set estimated arrival date.
	 * 
	 * @param value
	 *            Estimated arrival date.
	 * @return Options object.
	 */
	public ParkingOptions setArrivalDate(final Date value) {
	    // Checks.
	    if (null == value) {
		throw new ParkingManagerException(ParkingManagerException.INVALID_ARRIVAL_DATE);
	    }
	    else {
		java.util.Date currentDate = new java.util.Date();
		// A date earlier than now is rejected. Because after() is strict, a date equal to the
		// current instant passes. On rejection the stored date is left unchanged.
		if (currentDate.after(value)) {
		    throw new ParkingManagerException(ParkingManagerException.INVALID_ARRIVAL_DATE);
		}
	    }

	    // Set value.
	    this.arrivalDate = value;

	    // Return result.
	    return this;
	}

	/**
	 * Gets estimated arrival date.
	 * 
	 * @return Estimated arrival date.
	 */
	final Date getArrivalDate() {
	    return this.arrivalDate;
	}

	/**
	 * Set output fields.
	 * 
	 * @param value
	 *            Combination of PARKING_OUTPUT_FIELD_* bit flags from
	 *            ParkingManager.
	 * @return Options object.
	 */
	public ParkingOptions setOutputFields(final int value) {
	    // Checks.
	    if (value < 0 || value > PARKING_OUTPUT_FIELD_ALL) {
		throw new ParkingManagerException(ParkingManagerException.INVALID_OUTPUT_FIELDS);
	    }

	    // Set value.
	    this.outputFields = value;

	    // Return result.
	    return this;
	}

	/**
	 * Gets output fields.
	 * 
	 * @return Combination of PARKING_OUTPUT_FIELD_* bit flags.
	 */
	final int getOutputFields() {
	    return this.outputFields;
	}

	/**
	 * Set sort list by parameter.
	 * 
	 * @param value
	 *            Sort parameter.
	 * @return Options object.
	 */
	public ParkingOptions setSortBy(final SortBy value) {
	    // Set value.
	    this.sortBy = value;

	    // Return result.
	    return this;
	}

	/**
	 * Gets sort list by parameter.
	 * 
	 * @return Sort parameter.
	 */
	final SortBy getSortBy() {
	    return this.sortBy;
	}

	/**
	 * Set units.
	 * 
	 * @param value
	 *            Units for distance and speed.
	 * @return Options object.
	 */
	public ParkingOptions setUnits(final UserPreferences.Unit value) {
	    // Checks.
	    if (null == value) {
		throw JalterenException.getParameterNullException("units")
			.as(ParkingManagerException.class);
	    }

	    // Set value.
	    this.units = value;

	    // Return result.
	    return this;
	}

	/**
	 * Gets units.
	 * 
	 * @return Units for distance and speed.
	 */
	final UserPreferences.Unit getUnits() {
	    return this.units;
	}

	/**
	 * Gets output fields as a string with comma-separated values.
	 * 
	 * @return Output fields as a string with comma-separated values.
	 */
	final String getOutputFieldsAsString() {
	    // Names are appended in a fixed order (basic, pricing, geometry, dynamic, static),
	    // whatever order the flags were combined in.
	    final List<String> fields = new LinkedList<String>();

	    // Checked first because the full mask contains every single flag. 0xFF gives "all". 0x1F,
	    // which holds all five named flags but not the full mask, gives
	    // "basic,pricing,geometry,dynamic,static".
	    if ((this.outputFields & PARKING_OUTPUT_FIELD_ALL) == PARKING_OUTPUT_FIELD_ALL) {
		return PARKING_OUTPUT_FIELD_VALUE_ALL;
	    }

	    if ((this.outputFields & PARKING_OUTPUT_FIELD_BASIC) == PARKING_OUTPUT_FIELD_BASIC) {
		fields.add(PARKING_OUTPUT_FIELD_VALUE_BASIC);
	    }

	    if ((this.outputFields & PARKING_OUTPUT_FIELD_PRICING) == PARKING_OUTPUT_FIELD_PRICING) {
		fields.add(PARKING_OUTPUT_FIELD_VALUE_PRICING);
	    }

	    if ((this.outputFields & PARKING_OUTPUT_FIELD_GEOMETRY) == PARKING_OUTPUT_FIELD_GEOMETRY) {
		fields.add(PARKING_OUTPUT_FIELD_VALUE_GEOMETRY);
	    }

	    if ((this.outputFields & PARKING_OUTPUT_FIELD_DYNAMIC) == PARKING_OUTPUT_FIELD_DYNAMIC) {
		fields.add(PARKING_OUTPUT_FIELD_VALUE_DYNAMIC);
	    }

	    if ((this.outputFields & PARKING_OUTPUT_FIELD_STATIC) == PARKING_OUTPUT_FIELD_STATIC) {
		fields.add(PARKING_OUTPUT_FIELD_VALUE_STATIC);
	    }

	    // For example, BASIC|PRICING (0x03) gives "basic,pricing", and 0 gives an empty string.
	    return TextUtils.join(",", fields);
	}

	/**
	 * Gets sort parameter as a string.
	 * 
	 * @return Sort parameter as a string.
	 */
	final String getSortByAsString() {
	    // Any value other than DISTANCE maps to "none". That includes null, which setSortBy does
	    // not reject.
	    if (this.sortBy == SortBy.DISTANCE) {
		return PARKING_SORT_BY_DISTANCE_VALUE;
	    }

	    return PARKING_SORT_BY_NONE_VALUE;
	}
    }

    /**
     * Parking lot radius options.
     */
    public static final class ParkingRadiusOptions extends ParkingOptions {

	private GeoPoint center;
	/**
	 * Always positive once constructed, because setRadius rejects zero and negative values.
	 */
	private int radius;

	/**
	 * Construct parking radius options.
	 * 
	 * @param center
	 *            Geo point that is the center of circular area where parking
	 *            will be search.
	 * @param radius
	 *            Radius of circular area.
	 */
	public ParkingRadiusOptions(final GeoPoint center, final int radius) {
	    // The constructor goes through the validating setters, so an invalid center or radius
	    // throws here and no instance is created.
	    super();
	    this.setCenter(center);
	    this.setRadius(radius);
	}

	/**
	 * Set estimated arrival date.
	 * 
	 * @param value
	 *            Estimated arrival date.
	 * @return Options object.
	 */
	@Override
	public final ParkingRadiusOptions setArrivalDate(final Date value) {
	    // These overrides only narrow the return type, so chained calls keep the subclass type and
	    // can be followed by setCenter or setRadius.
	    super.setArrivalDate(value);
	    return this;
	}

	/**
	 * Set output fields.
	 * 
	 * @param value
	 *            Combination of PARKING_OUTPUT_FIELD_* bit flags from
	 *            ParkingManager.
	 * @return Options object.
	 */
	@Override
	public final ParkingRadiusOptions setOutputFields(final int value) {
	    super.setOutputFields(value);
	    return this;
	}

	/**
	 * Set sort parameter.
	 * 
	 * @param value
	 *            Sort list by parameter.
	 * @return Options object.
	 */
	@Override
	public final ParkingRadiusOptions setSortBy(final SortBy value) {
	    super.setSortBy(value);
	    return this;
	}

	/**
	 * Set units.
	 * 
	 * @param value
	 *            Units for distance and speed.
	 * @return Options object.
	 */
	@Override
	public final ParkingRadiusOptions setUnits(final UserPreferences.Unit value) {
	    super.setUnits(value);
	    return this;
	}

	/**
	 * Gets geo point that is the center of circular area where parking will
	 * be search.
	 * 
	 * @return Geo point that is the center of circular area where parking
	 *         will be search.
	 */
	final GeoPoint getCenter() {
	    return this.center;
	}

	/**
	 * Sets geo point that is the center of circular area where parking will
	 * be search.
	 * 
	 * @param value
	 *            Geo point that is the center of circular area where parking
	 *            will be search.
	 * @return Options object.
	 */
	public final ParkingRadiusOptions setCenter(final GeoPoint value) {
	    // Checks.
	    if (!GeoPoint.isValid(value)) {
		throw new ParkingManagerException(ParkingManagerException.INVALID_CENTER);
	    }

	    // Set value.
	    this.center = value;

	    // Return result.
	    return this;
	}

	/**
	 * Gets radius of circular area.
	 * 
	 * @return Radius of circular area.
	 */
	final int getRadius() {
	    return this.radius;
	}

	/**
	 * Sets radius of circular area.
	 * 
	 * @param value
	 *            Radius of circular area, must be positive.
	 * @return Options object.
	 */
	public final ParkingRadiusOptions setRadius(final int value) {
	    // Checks.
	    if (value <= 0) {
		// Zero is rejected as well as negative values.
		throw new ParkingManagerException(ParkingManagerException.INVALID_RADIUS);
	    }

	    // Set value.
	    this.radius = value;

	    // Return result.
	    return this;
	}

	/**
	 * Fields appear in a fixed order. An unset arrival date prints as "null" inside the quotes.
	 */
	@Override
	public final String toString() {
	    final StringBuilder builder = new StringBuilder();
	    builder.append(this.getClass().getSimpleName());
	    builder.append(" = {");
	    builder.append("arrivalDate: \"").append(this.getArrivalDate())
		    .append("\", ");
	    builder.append("outputFields: \"")
		    .append(String.valueOf(this.getOutputFields()))
		    .append("\", ");
	    builder.append("sortBy: \"").append(this.getSortBy())
		    .append("\", ");
	    builder.append("units: \"").append(this.getUnits()).append("\", ");
	    builder.append("center: \"").append(this.getCenter())
		    .append("\", ");
	    builder.append("radius: \"")
		    .append(String.valueOf(this.getRadius())).append("\"}");
	    return builder.toString();
	}
    }

    /**
     * Parking lot box options.
     */
    public static final class ParkingBoxOptions extends ParkingOptions {

	/**
	 * No ordering between the two corners is enforced here. Each corner is only checked on its own
	 * with GeoPoint.isValid.
	 */
	private GeoPoint corner1;
	private GeoPoint corner2;

	/**
	 * Construct parking box options.
	 * 
	 * @param corner1
	 *            Geo point that is the first corner of a box where parking
	 *            will be search.
	 * @param corner2
	 *            Geo point that is the second corner of a box where parking
	 *            will be search.
	 */
	public ParkingBoxOptions(final GeoPoint corner1, final GeoPoint corner2) {
	    // Both corners are validated through their setters, so an invalid corner throws from the
	    // constructor.
	    super();
	    this.setCorner1(corner1);
	    this.setCorner2(corner2);
	}

	/**
	 * Set estimated arrival date.
	 * 
	 * @param value
	 *            Estimated arrival date.
	 * @return Options object.
	 */
	@Override
	public final ParkingBoxOptions setArrivalDate(final Date value) {
	    super.setArrivalDate(value);
	    return this;
	}

	/**
	 * Set output fields.
	 * 
	 * @param value
	 *            Combination of PARKING_OUTPUT_FIELD_* bit flags from
	 *            ParkingManager.
	 * @return Options object.
	 */
	@Override
	public final ParkingBoxOptions setOutputFields(final int value) {
	    super.setOutputFields(value);
	    return this;
	}

	/**
	 * Set sort parameter.
	 * 
	 * @param value
	 *            Sort list by parameter.
	 * @return Options object.
	 */
	@Override
	public final ParkingBoxOptions setSortBy(final SortBy value) {
	    super.setSortBy(value);
	    return this;
	}

	/**
	 * Set units.
	 * 
	 * @param value
	 *            Units for distance and speed.
	 * @return Options object.
	 */
	@Override
	public final ParkingBoxOptions setUnits(final UserPreferences.Unit value) {
	    super.setUnits(value);
	    return this;
	}

	/**
	 * Gets geo point that is the first corner of a box where parking will
	 * be search.
	 * 
	 * @return Geo point that is the first corner of a box where parking will
	 *         be search.
	 */
	final GeoPoint getCorner1() {
	    return this.corner1;
	}

	/**
	 * Sets geo point that is the first corner of a box where parking will
	 * be search.
	 * 
	 * @param value
	 *            Geo point that is the first corner of a box where parking
	 *            will be search.
	 * @return Options object.
	 */
	public final ParkingBoxOptions setCorner1(final GeoPoint value) {
	    // Checks.
	    if (!GeoPoint.isValid(value)) {
		throw new ParkingManagerException(ParkingManagerException.INVALID_CORNER1);
	    }

	    // Set value.
	    this.corner1 = value;

	    // Return result.
	    return this;
	}

	/**
	 * Gets geo point that is the second corner of a box where parking will
	 * be search.
	 * 
	 * @return Geo point that is the second corner of a box where parking will
	 *         be search.
	 */
	final GeoPoint getCorner2() {
	    return this.corner2;
	}

	/**
	 * Sets geo point that is the second corner of a box where parking will
	 * be search.
	 * 
	 * @param value
	 *            Geo point that is the second corner of a box where parking
	 *            will be search.
	 * @return Options object.
	 */
	public ParkingBoxOptions setCorner2(final GeoPoint value) {
	    // Checks.
	    if (!GeoPoint.isValid(value)) {
		throw new ParkingManagerException(ParkingManagerException.INVALID_CORNER2);
	    }

	    // Set value.
	    this.corner2 = value;

	    // Return result.
	    return this;
	}

	@Override
	public final String toString() {
	    final StringBuilder builder = new StringBuilder();
	    builder.append(this.getClass().getSimpleName());
	    builder.append(" = {");
	    builder.append("arrivalDate: \"").append(this.getArrivalDate())
		    .append("\", ");
	    builder.append("outputFields: \"")
		    .append(String.valueOf(this.getOutputFields()))
		    .append("\", ");
	    builder.append("sortBy: \"").append(this.getSortBy())
		    .append("\", ");
	    builder.append("units: \"").append(this.getUnits()).append("\", ");
	    builder.append("corner1: \"").append(this.getCorner1())
		    .append("\", ");
	    builder.append("corner2: \"").append(this.getCorner2())
		    .append("\"}");
	    return builder.toString();
	}
    }

    /**
     * Parking information options.
     */
    public static final class ParkingInfoOptions extends ParkingOptions {

	/**
	 * Holds the caller's list itself, not a copy. Later changes to that list are seen by getIds
	 * and by the request.
	 */
	private List<Integer> ids;

	/**
	 * Construct parking information options.
	 * 
	 * @param ids
	 *            List of Jalteren ids of parking lots to request information for.
	 */
	public ParkingInfoOptions(final List<Integer> ids) {
	    // Validation through setIds means a constructed instance always has a non-null, non-empty
	    // list.
	    super();
	    this.setIds(ids);
	}

	/**
	 * Set estimated arrival date.
	 * 
	 * @param value
	 *            Estimated arrival date.
	 * @return Options object.
	 */
	@Override
	public final ParkingInfoOptions setArrivalDate(final Date value) {
	    super.setArrivalDate(value);
	    return this;
	}

	/**
	 * Set output fields.
	 * 
	 * @param value
	 *            Combination of PARKING_OUTPUT_FIELD_* bit flags from
	 *            ParkingManager.
	 * @return Options object.
	 */
	@Override
	public final ParkingInfoOptions setOutputFields(final int value) {
	    super.setOutputFields(value);
	    return this;
	}

	/**
	 * Set sort parameter.
	 * 
	 * @param value
	 *            Sort list by parameter.
	 * @return Options object.
	 */
	@Override
	public final ParkingInfoOptions setSortBy(final SortBy value) {
	    super.setSortBy(value);
	    return this;
	}

	/**
	 * Set units.
	 * 
	 * @param value
	 *            Units for distance and speed.
	 * @return Options object.
	 */
	@Override
	public final ParkingInfoOptions setUnits(final UserPreferences.Unit value) {
	    super.setUnits(value);
	    return this;
	}

	/**
	 * Gets list of Jalteren ids of parking lots to request information for.
	 * 
	 * @return List of Jalteren ids of parking lots to request information for.
	 */
	final List<Integer> getIds() {
	    return this.ids;
	}

	/**
	 * Sets list of Jalteren ids of parking lots to request information for.
	 * 
	 * @param value
	 *            List of Jalteren ids of parking lots to request information
	 *            for.
	 * @return Options object.
	 */
	public ParkingInfoOptions setIds(final List<Integer> value) {
	    // Checks.
	    if (null == value || value.isEmpty()) {
		throw new ParkingManagerException(ParkingManagerException.INVALID_IDS_LIST);
	    }
	    else {
		// Each element is unboxed to int, so a null element throws NullPointerException rather
		// than ParkingManagerException.
		for (final int id : value) {
		    // Every id must be positive. Duplicates are not rejected.
		    if (id <= 0) {
			throw new ParkingManagerException(ParkingManagerException.INVALID_IDS_LIST);
		    }
		}
	    }

	    // Set value.
	    this.ids = value;

	    // Return result.
	    return this;
	}

	@Override
	public final String toString() {
	    final StringBuilder builder = new StringBuilder();
	    builder.append(this.getClass().getSimpleName());
	    builder.append(" = {");
	    builder.append("arrivalDate: \"").append(this.getArrivalDate())
		    .append("\", ");
	    builder.append("outputFields: \"")
		    .append(String.valueOf(this.getOutputFields()))
		    .append("\", ");
	    builder.append("sortBy: \"").append(this.getSortBy())
		    .append("\", ");
	    builder.append("units: \"").append(this.getUnits()).append("\", ");
	    // ids is never null here, because the constructor requires a non-empty list.
	    builder.append("ids: \"").append(Arrays.toString(this.ids.toArray(new Integer[0])))
		    .append("\"}");
	    return builder.toString();
	}
    }

    /**
     * List sort parameter.
     */
    public static enum SortBy {

	NONE, DISTANCE
    }

    /**
     * Parking actions.
     */
    public static enum Actions {

	GET_PARKING_LOTS, GET_PARKING_LOT_INFORMATION;
    }

    /**
     * Parking lot manager exception.
     */
    public static final class ParkingManagerException extends JalterenException {

	private static final long serialVersionUID = 1L;

	/**
	 * Codes for this manager run from 5000 to 5006.
	 */
	private static final int BASE_ERROR_CODE = 5000;

	/**
	 * Invalid arrival date exception code.
	 */
	public static final int INVALID_ARRIVAL_DATE = BASE_ERROR_CODE + 0;

	/**
	 * Invalid center exception code.
	 */
	public static final int INVALID_CENTER = BASE_ERROR_CODE + 1;

	/**
	 * Invalid radius exception code.
	 */
	public static final int INVALID_RADIUS = BASE_ERROR_CODE + 2;

	/**
	 * Invalid list of ids exception code.
	 */
	public static final int INVALID_IDS_LIST = BASE_ERROR_CODE + 3;

	/**
	 * Invalid output fields exception code.
	 */
	public static final int INVALID_OUTPUT_FIELDS = BASE_ERROR_CODE + 4;

	/**
	 * Invalid corner1 exception code.
	 */
	public static final int INVALID_CORNER1 = BASE_ERROR_CODE + 5;

	/**
	 * Invalid corner2 exception code.
	 */
	public static final int INVALID_CORNER2 = BASE_ERROR_CODE + 6;

	ParkingManagerException(final int code) {
	    super(code);
	}

	ParkingManagerException(final String message, final int code) {
	    super(message, code);
	}

	/**
	 * Static initialization.
	 */
	static {
	    // Runs once, when the class is initialized, and adds messages for these codes to the
	    // errorMap inherited from JalterenException.
	    errorMap.put(INVALID_CENTER,
		    "Center parameter is invalid.");
	    errorMap.put(INVALID_RADIUS,
		    "Radius parameter is invalid.");
	    errorMap.put(INVALID_IDS_LIST,
		    "List of ids is invalid.");
	    errorMap.put(INVALID_ARRIVAL_DATE,
		    "Arrival date is invalid.");
	    errorMap.put(INVALID_OUTPUT_FIELDS,
		    "Output fields parameter is invalid.");
	    errorMap.put(INVALID_CORNER1,
		    "Corner 1 parameter is invalid.");
	    errorMap.put(INVALID_CORNER2,
		    "Corner 2 parameter is invalid.");
	}
    }

    /**
     * Logger.
     */
    private final Logger logger = LoggerFactory
	    .getLogger(ParkingManager.class);

    /**
     * Request factory.
     */
    private final RequestFactory factory;

    /**
     * SDK configuration manager.
     */
    private final SdkConfigManager configManager;

    /**
     * Output fields parameter.
     */
    private static final String PARKING_OUTPUT_FIELD_VALUE_BASIC = "basic";

    private static final String PARKING_OUTPUT_FIELD_VALUE_PRICING = "pricing";

    private static final String PARKING_OUTPUT_FIELD_VALUE_GEOMETRY = "geometry";

    private static final String PARKING_OUTPUT_FIELD_VALUE_DYNAMIC = "dynamic";

    private static final String PARKING_OUTPUT_FIELD_VALUE_STATIC = "static";

    private static final String PARKING_OUTPUT_FIELD_VALUE_ALL = "all";

    /**
     * Each flag is a distinct single bit so flags can be OR-ed together. For example,
     * BASIC|GEOMETRY is 0x05.
     */
    public static final int PARKING_OUTPUT_FIELD_BASIC = 0x0001;

    public static final int PARKING_OUTPUT_FIELD_PRICING = 0x0002;

    public static final int PARKING_OUTPUT_FIELD_GEOMETRY = 0x0004;

    public static final int PARKING_OUTPUT_FIELD_DYNAMIC = 0x0008;

    public static final int PARKING_OUTPUT_FIELD_STATIC = 0x0010;

    /**
     * Covers all five named flags (0x1F) plus the higher bits of the low byte. It is also the
     * upper bound accepted by setOutputFields.
     */
    public static final int PARKING_OUTPUT_FIELD_ALL = 0x00FF;
    
    /**
     * Sort list by parameter.
     */
    private static final String PARKING_SORT_BY_NONE_VALUE = "none"; 

    private static final String PARKING_SORT_BY_DISTANCE_VALUE = "distance"; 
        
    /**
     * Creates new instance of parking manager class.
     */
    ParkingManager() {
	// Uses a new RequestFactory and the shared SdkConfigManager instance. The two-argument
	// constructor lets both be supplied instead.
	this(new RequestFactory(), SdkConfigManager.getInstance());
    }

    /**
     * Creates instance of the parking manager class.
     * 
     * @param factory
     *            Request factory.
     * @param configManager
     *            Config manager to use for retrieving refresh intervals.
     */
    ParkingManager(final RequestFactory factory,
	    final SdkConfigManager configManager) {
	this.factory = factory;
	this.configManager = configManager;
    }

    @Override
    protected long getRefreshIntervalMs(Actions action) {
	// Checks.
	if (action == null) {
	    // Checked before the switch, because switching on a null enum would throw
	    // NullPointerException.
	    throw JalterenException.getParameterNullException("action").as(
		    ParkingManagerException.class);
	}

	// Get configuration parameters.
	final SdkConfig.ParkingConfig config = this.configManager.getParkingConfig();

	// Return result.
	final long result;
	// The config is read on every call, so intervals follow the config manager's current values.
	switch (action) {
	// Only the list action uses the list refresh interval. Every other action falls to the data
	// interval.
	case GET_PARKING_LOTS:
	    result = config.getRefreshListMs();
	    break;
	default:
	    result = config.getRefreshDataMs();
	    break;
	}
      return result;
    }
    
    /**
     * Gets Jalteren parking lots within circular area.
     * 
     * @param options
     *            Parking lot radius options.
     * @param listener
     *            Data response listener.
     * @throws JalterenException
     *             If an exception is occurred.
     * @return Cancellable request.
     */
    public final ICancellable getParkingLotsInRadius(
	    final ParkingRadiusOptions options,
	    final IParkingResponseListener listener) throws JalterenException {
	// Checks.
	if (null == options) {
	    // Options are checked before the listener, so when both are null the options exception is
	    // thrown.
	    throw JalterenException.getOptionsRequiredException().as(
		    ParkingManagerException.class);
	}
	else if (null == listener) {
	    throw JalterenException.getCallbackRequiredException().as(
		    ParkingManagerException.class);
	}

	// Logging.
	this.logger.debug("Get parking lots in radius: {}.", options);

	// Executes request.
	return this.factory.createGetParkingLotsInRadiusRequest(
		options.getCenter(), options.getRadius(),
		options.getArrivalDate(), options.getUnits(),
		options.getOutputFieldsAsString(), options.getSortByAsString(),
		new Response.Listener<ParkingLotCollection>() {

		    // The listener receives the lots list from the collection, not the collection itself.
		    @Override
		    public final void onResponse(
			    final ParkingLotCollection response) {
			// Logging.
			ParkingManager.this.logger.trace("Response: {}.",
				response);

			// Pass response.
			listener.onResult(response.getParkingLots());
		    }
		}, new Response.ErrorListener() {

		    // Request failures reach the caller only through listener.onError, wrapped in an
		    // Error, never as a thrown exception.
		    @Override
		    public final void onErrorResponse(final VolleyError error) {
			// Create error object.
			final Error err = new Error(error);

			// Notify listener.
			listener.onError(err);
		    }
		}).execute();
    }

    /**
     * Gets Jalteren parking lots within box.
     * 
     * @param options
     *            Parking lot box options.
     * @param listener
     *            Data response listener.
     * @throws JalterenException
     *             If an exception is occurred.
     * @return Cancellable request.
     */
    public final ICancellable getParkingLotsInBox(
	    final ParkingBoxOptions options,
	    final IParkingResponseListener listener) throws JalterenException {
	// Checks.
	if (null == options) {
	    // Same checks and order as the radius request.
	    throw JalterenException.getOptionsRequiredException().as(
		    ParkingManagerException.class);
	}
	else if (null == listener) {
	    throw JalterenException.getCallbackRequiredException().as(
		    ParkingManagerException.class);
	}

	// Logging.
	this.logger.debug("Get parking log in box: {}.", options);

	// Executes request.
	return this.factory.createGetParkingLotsInBoxRequest(
		options.getCorner1(), options.getCorner2(),
		options.getArrivalDate(), options.getUnits(),
		options.getOutputFieldsAsString(), options.getSortByAsString(),
		new Response.Listener<ParkingLotCollection>() {

		    @Override
		    public final void onResponse(
			    final ParkingLotCollection response) {
			// Logging.
			ParkingManager.this.logger.trace("Response: {}.",
				response);

			// Pass response.
			listener.onResult(response.getParkingLots());
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public final void onErrorResponse(final VolleyError error) {
			// Create error object.
			final Error err = new Error(error);

			// Notify listener.
			listener.onError(err);
		    }
		}).execute();
    }

    /**
     * Gets information about Jalteren parking lots.
     * 
     * @param options
     *            Parking lot information options.
     * @param listener
     *            Data response listener.
     * @throws JalterenException
     *             If an exception is occurred.
     * @return Cancellable request.
     */
    public final ICancellable getParkingLotInformation(
	    final ParkingInfoOptions options,
	    final IParkingResponseListener listener) throws JalterenException {
	// Checks.
	if (null == options) {
	    // Same checks and order as the radius request. The ids come from options and are never
	    // null or empty here.
	    throw JalterenException.getOptionsRequiredException().as(
		    ParkingManagerException.class);
	}
	else if (null == listener) {
	    throw JalterenException.getCallbackRequiredException().as(
		    ParkingManagerException.class);
	}

	// Logging.
	this.logger.debug("Get parking lot information: {}.", options);

	// Executes request.
	return this.factory.createGetParkingLotsInformationRequest(
		options.getIds(), options.getArrivalDate(),
		options.getUnits(), options.getOutputFieldsAsString(),
		options.getSortByAsString(),
		new Response.Listener<ParkingLotCollection>() {

		    @Override
		    public final void onResponse(
			    final ParkingLotCollection response) {
			// Logging.
			ParkingManager.this.logger.trace("Response: {}.",
				response);

			// Pass response.
			listener.onResult(response.getParkingLots());
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public final void onErrorResponse(final VolleyError error) {
			// Create error object.
			final Error err = new Error(error);

			// Notify listener.
			listener.onError(err);
		    }
		}).execute();
    }
}
