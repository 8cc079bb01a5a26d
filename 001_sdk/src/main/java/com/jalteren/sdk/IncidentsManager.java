package com.jalteren.sdk;

import android.location.Location;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.IncidentCollection;
import com.jalteren.sdk.model.IncidentReportResult;
import com.jalteren.sdk.model.JsonEntityBase;
import com.jalteren.sdk.model.SdkConfig;
import com.jalteren.sdk.phs.Phs;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.ConfigurationAdapter;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for retrieving incidents from JALTEREN and reporting incidents to
 * JALTEREN.
 */
public class IncidentsManager extends RefreshableManager<IncidentsManager.Actions> {

    // region Constants
    /**
     * Incident type of construction. This value can be used in
     * {@link IncidentReportOptions} parameter of
     * {@link #reportIncident(IncidentReportOptions, IIncidentReportListener)}
     * method.
     */
    public static final int INCIDENT_TYPE_CONSTRUCTION = 1;

    /**
     * Incident type of event.
     */
    public static final int INCIDENT_TYPE_EVENT = 2;

    /**
     * Incident type of flow.
     */
    public static final int INCIDENT_TYPE_FLOW = 3;

    /**
     * Incident type of accident. This value can be used in
     * {@link IncidentReportOptions} parameter of
     * {@link #reportIncident(IncidentReportOptions, IIncidentReportListener)}
     * method.
     */
    public static final int INCIDENT_TYPE_ACCIDENT = 4;

    /**
     * Incident type of police. This value can be used in
     * {@link IncidentReportOptions} parameter of
     * {@link #reportIncident(IncidentReportOptions, IIncidentReportListener)}
     * method.
     */
    public static final int INCIDENT_TYPE_POLICE = 6;

    /**
     * Incident type of hazard. This value can be used in
     * {@link IncidentReportOptions} parameter of
     * {@link #reportIncident(IncidentReportOptions, IIncidentReportListener)}
     * method.
     */
    public static final int INCIDENT_TYPE_HAZARD = 8;

    /**
     * Incident result type for incidents only. This value can be used in the
     * following scenarios:
     *
     * <ul>
     * <li>In {@link IncidentRadiusOptions} parameter of
     * {@link #getIncidentsInRadius(IncidentRadiusOptions, IIncidentsResponseListener)}
     * method.</li>
     *
     * <li>In {@link IncidentBoxOptions} parameter of
     * {@link #getIncidentsInBox(IncidentBoxOptions, IIncidentsResponseListener)}
     * method.</li>
     * </ul>
     */
    public static final int INCIDENT_RESULT_TYPE_INCIDENTS = 1;

    /**
     * Incident result type for construction incidents only. This value can be
     * used in the following scenarios:
     *
     * <ul>
     * <li>In {@link IncidentRadiusOptions} parameter of
     * {@link #getIncidentsInRadius(IncidentRadiusOptions, IIncidentsResponseListener)}
     * method.</li>
     *
     * <li>In {@link IncidentBoxOptions} parameter of
     * {@link #getIncidentsInBox(IncidentBoxOptions, IIncidentsResponseListener)}
     * method.</li>
     * </ul>
     */
    public static final int INCIDENT_RESULT_TYPE_CONSTRUCTION = 2;

    /**
     * Incident result type for events only. This value can be used in the
     * following scenarios:
     *
     * <ul>
     * <li>In {@link IncidentRadiusOptions} parameter of
     * {@link #getIncidentsInRadius(IncidentRadiusOptions, IIncidentsResponseListener)}
     * method.</li>
     *
     * <li>In {@link IncidentBoxOptions} parameter of
     * {@link #getIncidentsInBox(IncidentBoxOptions, IIncidentsResponseListener)}
     * method.</li>
     * </ul>
     */
    public static final int INCIDENT_RESULT_TYPE_EVENTS = 4;

    /**
     * Incident result type for congestion data only. This value can be used in
     * the following scenarios:
     *
     * <ul>
     * <li>In {@link IncidentRadiusOptions} parameter of
     * {@link #getIncidentsInRadius(IncidentRadiusOptions, IIncidentsResponseListener)}
     * method.</li>
     *
     * <li>In {@link IncidentBoxOptions} parameter of
     * {@link #getIncidentsInBox(IncidentBoxOptions, IIncidentsResponseListener)}
     * method.</li>
     * </ul>
     */
    public static final int INCIDENT_RESULT_TYPE_CONGESTION = 8;

    /**
     * Incident result type for police-reported incidents only. This value can
     * be used in the following scenarios:
     *
     * <ul>
     * <li>In {@link IncidentRadiusOptions} parameter of
     * {@link #getIncidentsInRadius(IncidentRadiusOptions, IIncidentsResponseListener)}
     * method.</li>
     *
     * <li>In {@link IncidentBoxOptions} parameter of
     * {@link #getIncidentsInBox(IncidentBoxOptions, IIncidentsResponseListener)}
     * method.</li>
     * </ul>
     */
    public static final int INCIDENT_RESULT_TYPE_POLICE = 16;

    /**
     * Incident result type for hazard incidents only. This value can be used in
     * the following scenarios:
     *
     * <ul>
     * <li>In {@link IncidentRadiusOptions} parameter of
     * {@link #getIncidentsInRadius(IncidentRadiusOptions, IIncidentsResponseListener)}
     * method.</li>
     *
     * <li>In {@link IncidentBoxOptions} parameter of
     * {@link #getIncidentsInBox(IncidentBoxOptions, IIncidentsResponseListener)}
     * method.</li>
     * </ul>
     */
    public static final int INCIDENT_RESULT_TYPE_HAZARD = 32;

    /**
     * Incident result type for road closure incidents only. This value can be
     * used in the following scenarios:
     *
     * <ul>
     * <li>In {@link IncidentRadiusOptions} parameter of
     * {@link #getIncidentsInRadius(IncidentRadiusOptions, IIncidentsResponseListener)}
     * method.</li>
     *
     * <li>In {@link IncidentBoxOptions} parameter of
     * {@link #getIncidentsInBox(IncidentBoxOptions, IIncidentsResponseListener)}
     * method.</li>
     * </ul>
     */
    public static final int INCIDENT_RESULT_TYPE_ROAD_CLOSURE = 64;

    /**
     * Incident result type for all results. This value can be used in the
     * following scenarios:
     *
     * <ul>
     * <li>In {@link IncidentRadiusOptions} parameter of
     * {@link #getIncidentsInRadius(IncidentRadiusOptions, IIncidentsResponseListener)}
     * method.</li>
     *
     * <li>In {@link IncidentBoxOptions} parameter of
     * {@link #getIncidentsInBox(IncidentBoxOptions, IIncidentsResponseListener)}
     * method.</li>
     * </ul>
     */
    public static final int INCIDENT_RESULT_TYPE_ALL = 0xFFFF; //65535

    /**
     * Incident source from JALTEREN only. This value can be used in the following
     * scenarios:
     *
     * <ul>
     * <li>In {@link IncidentRadiusOptions} parameter of
     * {@link #getIncidentsInRadius(IncidentRadiusOptions, IIncidentsResponseListener)}
     * method.</li>
     *
     * <li>In {@link IncidentBoxOptions} parameter of
     * {@link #getIncidentsInBox(IncidentBoxOptions, IIncidentsResponseListener)}
     * method.</li>
     * </ul>
     */
    public static final int INCIDENT_SOURCE_INRIXONLY = 1;

    /**
     * Incident source from community only. This value can be used in the
     * following scenarios:
     *
     * <ul>
     * <li>In {@link IncidentRadiusOptions} parameter of
     * {@link #getIncidentsInRadius(IncidentRadiusOptions, IIncidentsResponseListener)}
     * method.</li>
     *
     * <li>In {@link IncidentBoxOptions} parameter of
     * {@link #getIncidentsInBox(IncidentBoxOptions, IIncidentsResponseListener)}
     * method.</li>
     * </ul>
     */
    public static final int INCIDENT_SOURCE_COMMUNITY = 2;

    /**
     * Incident source from all data providers. This value can be used in the
     * following scenarios:
     *
     * <ul>
     * <li>In {@link IncidentRadiusOptions} parameter of
     * {@link #getIncidentsInRadius(IncidentRadiusOptions, IIncidentsResponseListener)}
     * method.</li>
     *
     * <li>In {@link IncidentBoxOptions} parameter of
     * {@link #getIncidentsInBox(IncidentBoxOptions, IIncidentsResponseListener)}
     * method.</li>
     * </ul>
     */
    public static final int INCIDENT_SOURCE_ALL = 0xFF; //255

    /**
     * Incident severity level - 0. This value can be used in the following
     * scenarios:
     *
     * <ul>
     * <li>In {@link IncidentRadiusOptions} parameter of
     * {@link #getIncidentsInRadius(IncidentRadiusOptions, IIncidentsResponseListener)}
     * method.</li>
     *
     * <li>In {@link IncidentBoxOptions} parameter of
     * {@link #getIncidentsInBox(IncidentBoxOptions, IIncidentsResponseListener)}
     * method.</li>
     * </ul>
     */
    public static final int INCIDENT_SEVERITY_0 = 0;

    /**
     * Incident severity level - 1. This value can be used in the following
     * scenarios:
     *
     * <ul>
     * <li>In {@link IncidentRadiusOptions} parameter of
     * {@link #getIncidentsInRadius(IncidentRadiusOptions, IIncidentsResponseListener)}
     * method.</li>
     *
     * <li>In {@link IncidentBoxOptions} parameter of
     * {@link #getIncidentsInBox(IncidentBoxOptions, IIncidentsResponseListener)}
     * method.</li>
     * </ul>
     */
    public static final int INCIDENT_SEVERITY_1 = 1;

    /**
     * Incident severity level - 2. This value can be used in the following
     * scenarios:
     *
     * <ul>
     * <li>In {@link IncidentRadiusOptions} parameter of
     * {@link #getIncidentsInRadius(IncidentRadiusOptions, IIncidentsResponseListener)}
     * method.</li>
     *
     * <li>In {@link IncidentBoxOptions} parameter of
     * {@link #getIncidentsInBox(IncidentBoxOptions, IIncidentsResponseListener)}
     * method.</li>
     * </ul>
     */
    public static final int INCIDENT_SEVERITY_2 = 2;

    /**
     * Incident severity level - 3. This value can be used in the following
     * scenarios:
     *
     * <ul>
     * <li>In {@link IncidentRadiusOptions} parameter of
     * {@link #getIncidentsInRadius(IncidentRadiusOptions, IIncidentsResponseListener)}
     * method.</li>
     *
     * <li>In {@link IncidentBoxOptions} parameter of
     * {@link #getIncidentsInBox(IncidentBoxOptions, IIncidentsResponseListener)}
     * method.</li>
     * </ul>
     */
    public static final int INCIDENT_SEVERITY_3 = 3;

    /**
     * Incident severity level - 4. This value can be used in the following
     * scenarios:
     *
     * <ul>
     * <li>In {@link IncidentRadiusOptions} parameter of
     * {@link #getIncidentsInRadius(IncidentRadiusOptions, IIncidentsResponseListener)}
     * method.</li>
     *
     * <li>In {@link IncidentBoxOptions} parameter of
     * {@link #getIncidentsInBox(IncidentBoxOptions, IIncidentsResponseListener)}
     * method.</li>
     * </ul>
     */
    public static final int INCIDENT_SEVERITY_4 = 4;
    // endregion

    // region Fields

    private final Logger logger = LoggerFactory.getLogger(IncidentsManager.class);
    private final RequestFactory factory;
    private final SdkConfigManager configManager;
    // endregion

    // region Constructors

    IncidentsManager() {
        // Default wiring uses a new RequestFactory and the shared SdkConfigManager instance.
        this(new RequestFactory(), SdkConfigManager.getInstance());
    }

    /**
     * Instantiates a new IncidentsManager object.
     */
    IncidentsManager(RequestFactory factory, SdkConfigManager configManager) {
        // Both dependencies can be supplied from outside through this constructor.
        this.factory = factory;
        this.configManager = configManager;
    }
    // endregion

    // region Public Enums/Interfaces


    public enum Actions {
        /**
         * The only action; getRefreshIntervalMs maps it to the incidents list interval.
         */
        GET_INCIDENTS
    }

    /**
     * Represents the result of an incident retrieval method call.
     */
    public interface IIncidentsResponseListener extends IDataResponseListener<List<Incident>> {

    }

    /**
     * Represents the result of a ReportIncident method call.
     */
    public interface IIncidentReportListener extends IDataResponseListener<Incident> {

    }

    /**
     * The flag carries no server data. deleteIncident only ever passes true, and failures arrive
     * through onError.
     */
    public interface IIncidentDeleteListener extends IDataResponseListener<Boolean> {
    }

    /**
     * The flag carries no server data. reviewIncident only ever passes true, and failures arrive
     * through onError.
     */
    public interface IIncidentReviewListener extends IDataResponseListener<Boolean> {

    }

    /**
     * Represents the defined side of the road used for incident reporting.
     */
    public enum RoadSide {

        /**
         * Defines that the side of the road is on the side of the vehicle.
         */
        MY_SIDE,

        /**
         * Defines that the side of the road is on the other side of the vehicle.
         */
        OTHER_SIDE,

        /**
         * Defines that the side of the road is on the left relative to the vehicle.
         */
        CROSS_LEFT,

        /**
         * Defines that the side of the road is on the right relative to the vehicle.
         */
        CROSS_RIGHT
    }
    // endregion

    // region Public Exceptions
    public static final class IncidentsManagerException extends JalterenException {

        // region Constants

        private static final long serialVersionUID = 1L;
        /**
         * Codes run from 7000 to 7008. Each code needs its message registered in the static block
         * below.
         */
        private static final int BASE_ERROR_CODE = 7000;
        public static final int INVALID_INCIDENT_SEVERITY = BASE_ERROR_CODE;
        public static final int INVALID_CORNER1 = BASE_ERROR_CODE + 1;
        public static final int INVALID_CORNER2 = BASE_ERROR_CODE + 2;
        public static final int INVALID_CENTER = BASE_ERROR_CODE + 3;
        public static final int INVALID_RADIUS = BASE_ERROR_CODE + 4;
        public static final int INVALID_INCIDENT_ID = BASE_ERROR_CODE + 5;
        public static final int INVALID_INCIDENT_VERSION = BASE_ERROR_CODE + 6;
        public static final int REQUIRED_INCIDENT_REPORT_PARAMETERS_MISSING = BASE_ERROR_CODE + 7;
        public static final int INVALID_LOCATION = BASE_ERROR_CODE + 8;

        static {
            // Messages are registered when this class is first initialized.
            errorMap.put(INVALID_INCIDENT_SEVERITY, "Invalid incident severity value.");
            errorMap.put(INVALID_CORNER1, "Invalid corner 1 parameter value.");
            errorMap.put(INVALID_CORNER2, "Invalid corner 2 parameter value.");
            errorMap.put(INVALID_CENTER, "Invalid center parameter value.");
            errorMap.put(INVALID_RADIUS, "Invalid radius value.");
            errorMap.put(INVALID_INCIDENT_ID, "Invalid incident id. Value must be greater than 0.");
            errorMap.put(INVALID_INCIDENT_VERSION, "Invalid incident version. Value must be greater or equal 1.");
            errorMap.put(REQUIRED_INCIDENT_REPORT_PARAMETERS_MISSING, "Required incident report parameters are missing.");
            errorMap.put(INVALID_LOCATION, "Invalid current location (null or contains invalid data).");
        }
        // endregion

        // region Constructors

        IncidentsManagerException(int errorCode) {
            super(errorCode);
        }

        IncidentsManagerException(String errorMessage, int errorCode) {
            super(errorMessage, errorCode);
        }
        // endregion
    }
    // endregion

    // region Public Methods
    @Override
    protected long getRefreshIntervalMs(Actions action) {
        // Checked before the switch, which would otherwise throw a NullPointerException on a null
        // enum.
        if (action == null) {
            throw JalterenException.getParameterNullException("action").as(IncidentsManagerException.class);
        }

        // Read on every call, so a changed incidents config applies to the next refresh.
        final SdkConfig.IncidentsConfig incidentsConfig = configManager.getIncidentsConfig();

        // default shares the GET_INCIDENTS branch, so an action added later gets the list refresh
        // interval until it has its own case.
        switch (action) {
            case GET_INCIDENTS:
            default:
                return incidentsConfig.getRefreshListIntervalMs();
        }
    }

    public final boolean showIncidents(int zoom) {

        final SdkConfig.IncidentsConfig incidentsConfig = configManager.getIncidentsConfig();

        // Both bounds are inclusive. If the configured minimum exceeds the maximum, no zoom level
        // shows incidents.
        return zoom >= incidentsConfig.getDisplayMinZoomLevel() &&
                zoom <= incidentsConfig.getDisplayMaxZoomLevel();
    }
    // endregion

    abstract static class IncidentOptions {
        // region Fields

        private int incidentType = INCIDENT_RESULT_TYPE_ALL;
        /**
         * Filters default to all types and all sources. Severity starts null, meaning no severity
         * filter.
         */
        private int incidentSource = INCIDENT_SOURCE_ALL;
        private Integer[] severity;
        // endregion

        // region Properties

        final int getIncidentType() {
            return incidentType;
        }

        public IncidentOptions setIncidentType(int incidentType) {
            this.incidentType = incidentType;
            return this;
        }

        final int getIncidentSource() {
            return incidentSource;
        }

        public IncidentOptions setIncidentSource(int incidentSource) {
            this.incidentSource = incidentSource;
            return this;
        }

        final String getSeverityAsString() {
            // Null means no severity filter and is passed on as null; {0, 3} becomes "0,3".
            return severity == null ? null : TextUtils.join(",", severity);
        }

        /**
         * Validation runs before the assignment, so a rejected array leaves the earlier severity
         * in place. null clears the filter. An empty array passes and joins to an empty string,
         * and duplicates pass too, e.g. {2, 2} becomes "2,2".
         */
        public IncidentOptions setSeverity(Integer[] severity) {

            // validate the severity values
            if (severity != null) {

                // More then 5 elements in the array
                if (severity.length > 5)
                    throw new IncidentsManagerException(IncidentsManagerException.INVALID_INCIDENT_SEVERITY);

                // Each element must lie in 0..4, the range of INCIDENT_SEVERITY_0 to
                // INCIDENT_SEVERITY_4.
                for (int i = 0; i < severity.length; i++) {

                    // check for value validation: 0 <= severity <= 4
                    if (severity[i] < 0 || severity[i] > 4)
                        throw new IncidentsManagerException(IncidentsManagerException.INVALID_INCIDENT_SEVERITY);
                }
            }

            this.severity = severity;

            return this;
        }
        // endregion

        // region Finals

        // region Final Methods

        final String getIncidentTypeAsString() {
            // A value whose low 16 bits are all set means every type, whatever else is set, so
            // 0xFFFF and -1 both give "all". Otherwise each known bit adds its name. Bits above 64
            // add nothing, and 0 gives an empty string.
            if ((incidentType & 0xFFFF) == INCIDENT_RESULT_TYPE_ALL)
                return "all";

            List<String> incidentTypeList = new LinkedList<String>();

            // Names follow this order, not bit order: 1|8|16 = 25 gives
            // "incident,police,congestion".
            if ((incidentType & INCIDENT_RESULT_TYPE_INCIDENTS) == INCIDENT_RESULT_TYPE_INCIDENTS)
                incidentTypeList.add("incident");
            if ((incidentType & INCIDENT_RESULT_TYPE_CONSTRUCTION) == INCIDENT_RESULT_TYPE_CONSTRUCTION)
                incidentTypeList.add("construction");
            if ((incidentType & INCIDENT_RESULT_TYPE_EVENTS) == INCIDENT_RESULT_TYPE_EVENTS)
                incidentTypeList.add("events");
            if ((incidentType & INCIDENT_RESULT_TYPE_POLICE) == INCIDENT_RESULT_TYPE_POLICE)
                incidentTypeList.add("police");
            if ((incidentType & INCIDENT_RESULT_TYPE_CONGESTION) == INCIDENT_RESULT_TYPE_CONGESTION)
                incidentTypeList.add("congestion");
            if ((incidentType & INCIDENT_RESULT_TYPE_HAZARD) == INCIDENT_RESULT_TYPE_HAZARD)
                incidentTypeList.add("hazard");
            if ((incidentType & INCIDENT_RESULT_TYPE_ROAD_CLOSURE) == INCIDENT_RESULT_TYPE_ROAD_CLOSURE)
                incidentTypeList.add("roadclosure");

            return TextUtils.join(",", incidentTypeList);
        }

        final String getIncidentSourceAsString() {
            // Only the low 8 bits are compared, so 0xFF and -1 both give "All", capitalised unlike
            // the type string. 3 gives "inrixonly,community". 0, or a value with only other bits
            // set, gives an empty string.
            if ((incidentSource & 0xFF) == INCIDENT_SOURCE_ALL)
                return "All";

            List<String> incidentSources = new LinkedList<String>();

            if ((incidentSource & INCIDENT_SOURCE_INRIXONLY) == INCIDENT_SOURCE_INRIXONLY)
                incidentSources.add("inrixonly");
            if ((incidentSource & INCIDENT_SOURCE_COMMUNITY) == INCIDENT_SOURCE_COMMUNITY)
                incidentSources.add("community");

            return TextUtils.join(",", incidentSources);
        }
        // endregion
        // endregion
    }

    /**
     * Represents the options for the
     * {@link IncidentsManager#getIncidentsInBox(IncidentBoxOptions, IncidentsManager.IIncidentsResponseListener)}
     * method.
     */
    public static final class IncidentBoxOptions extends IncidentOptions {

        // region Fields

        private GeoPoint corner1;
        private GeoPoint corner2;
        // endregion

        // region Constructors

        /**
         * Instantiates a new IncidentBoxOptions object and sets the two
         * diagonal corners for the box in which incidents should be returned
         *
         * @param corner1 One of the corners if the box.
         * @param corner2 The second corner of the box.
         */
        public IncidentBoxOptions(GeoPoint corner1, GeoPoint corner2) {
            // Both corners go through their setters, so a constructed box never holds a corner
            // that GeoPoint.isValid rejects. Corner order is kept as given.
            super();
            setCorner1(corner1);
            setCorner2(corner2);
        }
        // endregion

        // region Public Properties

        public final IncidentBoxOptions setIncidentType(int type) {
            // Overrides return IncidentBoxOptions so that chained calls keep the subtype.
            super.setIncidentType(type);
            return this;
        }

        public final IncidentBoxOptions setIncidentSource(int incidentSource) {
            super.setIncidentSource(incidentSource);
            return this;
        }

        public final IncidentBoxOptions setSeverity(Integer[] severity) {
            super.setSeverity(severity);
            return this;
        }

        final GeoPoint getCorner1() {
            return corner1;
        }

        public final IncidentBoxOptions setCorner1(GeoPoint corner1) {
            if (!GeoPoint.isValid(corner1))
                throw new IncidentsManagerException(IncidentsManagerException.INVALID_CORNER1);

            this.corner1 = corner1;
            return this;
        }

        final GeoPoint getCorner2() {
            return corner2;
        }

        public final IncidentBoxOptions setCorner2(GeoPoint corner2) {
            if (!GeoPoint.isValid(corner2))
                throw new IncidentsManagerException(IncidentsManagerException.INVALID_CORNER2);

            this.corner2 = corner2;
            return this;
        }
        // endregion

        // region Public Methods

        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }

            if (object == null || getClass() != object.getClass()) {
                return false;
            }

            IncidentBoxOptions that = (IncidentBoxOptions) object;

            // Corners compare in order, so a box with corner1 and corner2 swapped is not equal
            // even though it names the same diagonal.
            if (corner1 != null ? !corner1.equals(that.corner1)
                    : that.corner1 != null) {
                return false;
            }

            return !(corner2 != null ? !corner2.equals(that.corner2) : that.corner2 != null);
        }

        public int hashCode() {
            // Uses the same two fields as equals, so equal options hash alike.
            int result = corner1 != null ? corner1.hashCode() : 0;
            result = 31 * result + (corner2 != null ? corner2.hashCode() : 0);
            return result;
        }
        // endregion

        // region Finals

        // region Final Methods

        public final String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(this.getClass().getSimpleName());
            builder.append(" = {");
            builder.append("incidentType: \"").append(String.valueOf(getIncidentType()));
            builder.append("\", incidentTypeString: \"").append(getIncidentTypeAsString());
            builder.append("\", incidentSource: \"").append(String.valueOf(getIncidentSource()));
            builder.append("\", incidentSourceString: \"").append(getIncidentSourceAsString());
            builder.append("\", severity: \"").append(getSeverityAsString());
            builder.append("\", corner1: \"").append(corner1);
            builder.append("\", corner2: \"").append(corner2);
            builder.append("\"}");

            return builder.toString();
        }
        // endregion
        // endregion
    }

    /**
     * Represents the options for the
     * {@link IncidentsManager#getIncidentsInRadius(IncidentRadiusOptions, IIncidentsResponseListener)}
     * method.
     */
    public static final class IncidentRadiusOptions extends IncidentOptions {

        // region Fields

        private GeoPoint center;
        private double radius;
        private UserPreferences.Unit units;
        // endregion

        // region Constructors

        /**
         * Instantiates a new IncidentRadiusOptions object and sets the center
         * and the radius from the center in which incidents should be
         * returned.
         *
         * @param center The center location from which the circle's radius will
         *               be measured.
         * @param radius The radius of the circle in the units set in the user
         *               preferences.
         */
        public IncidentRadiusOptions(GeoPoint center, double radius) {
            super();

            // Center and radius pass through their validating setters, so a constructed instance
            // never holds an invalid center or a non-positive radius.
            setCenter(center);
            setRadius(radius);

            // Units are copied from the user preferences when the options are built. Later
            // preference changes don't alter existing options; only setUnits does.
            units = UserPreferences.getSettingUnits();
        }
        // endregion

        // region Public Properties

        public final IncidentRadiusOptions setIncidentType(int type) {
            // Overrides return IncidentRadiusOptions so that chained calls keep the subtype.
            super.setIncidentType(type);
            return this;
        }

        public final IncidentRadiusOptions setIncidentSource(int incidentSource) {
            super.setIncidentSource(incidentSource);
            return this;
        }

        public final IncidentRadiusOptions setSeverity(Integer[] severity) {
            super.setSeverity(severity);
            return this;
        }

        final GeoPoint getCenter() {
            return center;
        }

        public final IncidentRadiusOptions setCenter(GeoPoint center) {
            if (!GeoPoint.isValid(center))
                throw new IncidentsManagerException(IncidentsManagerException.INVALID_CENTER);

            this.center = center;
            return this;
        }

        /**
         * Specifies the radius for this incident radius options.
         *
         * @param radius The radius in the units of these options.
         * @return Returns an instance of IncidentRadiusOptions.
         */
        public final IncidentRadiusOptions setRadius(double radius) {
            // Zero and negative radii are rejected; any positive value in the current units
            // passes.
            if (radius <= 0)
                throw new IncidentsManagerException(IncidentsManagerException.INVALID_RADIUS);

            this.radius = radius;
            return this;
        }

        final double getRadius() {
            return radius;
        }

        final UserPreferences.Unit getUnits() {
            return units;
        }

        public final IncidentRadiusOptions setUnits(UserPreferences.Unit units) {
            if (null == units)
                throw JalterenException.getParameterNullException("units").as(IncidentsManagerException.class);

            this.units = units;
            return this;
        }
        // endregion

        // region Public Methods

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            IncidentRadiusOptions that = (IncidentRadiusOptions) o;

            // Equality and hashCode use center, radius and units only. Options that differ just in
            // type, source or severity filters compare equal.
            if (Double.compare(that.radius, radius) != 0) return false;
            if (!center.equals(that.center)) return false;
            if (units != that.units) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result;
            long temp;
            result = center.hashCode();
            temp = Double.doubleToLongBits(radius);
            // Folds the 64-bit pattern of the radius into an int, in line with the Double.compare
            // test in equals.
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            result = 31 * result + units.hashCode();
            return result;
        }
        // endregion

        // region Finals

        // region Final Methods

        public final String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(this.getClass().getSimpleName());
            builder.append(" = {");
            builder.append("incidentType: \"").append(String.valueOf(getIncidentType()));
            builder.append("\", incidentTypeString: \"").append(getIncidentTypeAsString());
            builder.append("\", incidentSource: \"").append(String.valueOf(getIncidentSource()));
            builder.append("\", incidentSourceString: \"").append(getIncidentSourceAsString());
            builder.append("\", severity: \"").append(getSeverityAsString());
            builder.append("\", center: \"").append(center);
            builder.append("\", radius: \"").append(String.valueOf(getRadius()));
            builder.append("\", units: \"").append(units.toString());
            builder.append("\"}");

            return builder.toString();
        }
        // endregion
        // endregion
    }

    /**
     * Base for options that address an existing incident by id and version.
     */
    abstract static class IncidentModifyOptions {
        // region Fields

        private Long incidentId;
        private Integer incidentVersion;
        // endregion

        // region Properties

        final Long getId() {
            return incidentId;
        }

        public IncidentModifyOptions setId(Long value) {
            // Negative ids are rejected. The id starts as null, and reportIncident accepts a null
            // id only together with a null version.
            if (value < 0)
                throw new IncidentsManagerException(IncidentsManagerException.INVALID_INCIDENT_ID);

            incidentId = value;
            return this;
        }

        final Integer getVersion() {
            return incidentVersion;
        }

        public IncidentModifyOptions setVersion(Integer value) {
            // Versions below 1 are rejected. The version starts as null, like the id.
            if (value < 1)
                throw new IncidentsManagerException(IncidentsManagerException.INVALID_INCIDENT_VERSION);

            incidentVersion = value;
            return this;
        }
        // endregion
    }

    /**
     * Represents the options that are set when calling
     * {@link IncidentsManager#reportIncident(IncidentReportOptions, IIncidentReportListener)
     * ReportIncident} to indicate some information about the location of the
     * incident as well as the description given by the user.
     */
    public static final class IncidentReportOptions extends IncidentModifyOptions {

        // region Fields

        private Phs location;
        private Integer incidentType;

        private String description;
        /**
         * Reports default to the driver's own side of the road.
         */
        private RoadSide sideOfRoad = RoadSide.MY_SIDE;
        // endregion

        // region Constructors

        public IncidentReportOptions(int incidentType) {
            // Location comes from the shared GeolocationController, and the vehicle id from a new
            // ConfigurationAdapter.
            this(incidentType, GeolocationController.getInstance(), new ConfigurationAdapter());
        }

        IncidentReportOptions(int incidentType, IGeolocationController geoLocationController, ConfigurationAdapter configAdapter) {
            this.incidentType = incidentType;

            // The location is taken once, here. If no fix is known it stays null, and
            // reportIncident later rejects the options through its listener. Options built before
            // a fix exists never pick one up, so build them just before reporting.
            final Location currentLocation = geoLocationController.getLastKnownLocation();

            if (currentLocation != null){
                // The vehicle id is read from configuration at the same moment and stored with the
                // position.
                this.location = new Phs(currentLocation, configAdapter.getVehicleId());
            }
        }
        // endregion

        // region Public Properties

        public final IncidentReportOptions setId(Long value) {
            super.setId(value);
            return this;
        }

        public final IncidentReportOptions setVersion(Integer value) {
            super.setVersion(value);
            return this;
        }

        final Phs getLocation() {
            return location;
        }

        final Integer getIncidentType() {
            return incidentType;
        }

        public final IncidentReportOptions setType(Integer value) {
            incidentType = value;
            return this;
        }

        /**
         * Gets the description added by the user to describe the incident.
         */
        final String getDescription() {
            return description;
        }

        public final IncidentReportOptions setDescription(String value) {
            description = value;
            return this;
        }

        /**
         * Gets the defined side of the road used to indicate to which side of
         * the road the user was reporting the incident.
         */
        final RoadSide getSideOfRoad() {
            return sideOfRoad;
        }

        public final IncidentReportOptions setSideOfRoad(RoadSide value) {
            sideOfRoad = value;
            return this;
        }
        // endregion

        // region Static Finals

        // region Static Final Methods

        /**
         * Returns one of the predefined IncidentReportOptions used to report a
         * police incident.
         */
        public static final IncidentReportOptions getReportPoliceOptions() {
            // Each call builds new options and so reads the current location at that moment.
            return new IncidentReportOptions(INCIDENT_TYPE_POLICE);
        }

        /**
         * Returns one of the predefined IncidentReportOptions used to report an
         * accident.
         */
        public static final IncidentReportOptions getReportAccidentOptions() {
            return new IncidentReportOptions(INCIDENT_TYPE_ACCIDENT);
        }

        /**
         * Returns one of the predefined IncidentReportOptions used to report a
         * construction incident.
         */
        public static final IncidentReportOptions getReportConstructionOptions() {
            return new IncidentReportOptions(INCIDENT_TYPE_CONSTRUCTION);
        }

        /**
         * Returns one of the predefined IncidentReportOptions used to report a
         * hazard.
         */
        public static final IncidentReportOptions getReportHazardOptions() {
            return new IncidentReportOptions(INCIDENT_TYPE_HAZARD);
        }
        // endregion
        // endregion

        // region Finals

        // region Final Methods

        public final String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(this.getClass().getSimpleName());
            builder.append(" = {");
            builder.append("incidentId: \"").append(String.valueOf(getId()));
            builder.append("\", incidentVersion: \"").append(String.valueOf(getVersion()));
            builder.append("\", type: \"").append(String.valueOf(getIncidentType()));
            // This dereferences the location, so the options must hold one before they are
            // printed.
            builder.append("\", location: \"").append(getLocation().toQueryString(false));
            builder.append("\", description: \"").append(String.valueOf(getDescription()));
            builder.append("\", sideOfRoad: \"").append(getSideOfRoad());
            builder.append("\"}");

            return builder.toString();
        }

        // endregion
        // endregion
    }

    /**
     * Represents the options that are set when calling
     * {@link IncidentsManager#reviewIncident(IncidentsManager.IncidentReviewOptions, IncidentsManager.IIncidentReviewListener) }
     * method.
     */
    public static final class IncidentReviewOptions extends IncidentModifyOptions {

        // region Fields

        private boolean confirmed;
        // endregion

        // region Constructors

        /**
         * Instantiates a new IncidentReviewOptions object and sets the id and
         * version of the incident.
         */
        public IncidentReviewOptions(long incidentId, int incidentVersion) {
            super();
            // Id and version pass through the checking setters, so a negative id or a version
            // below 1 throws at construction.
            setId(incidentId);
            setVersion(incidentVersion);
            // A review confirms the incident unless setConfirmed(false) is called afterwards.
            confirmed = true;
        }
        // endregion

        // region Public Properties

        public final IncidentReviewOptions setId(Long value) {
            super.setId(value);
            return this;
        }

        public final IncidentReviewOptions setVersion(Integer value) {
            super.setVersion(value);
            return this;
        }

        final boolean getConfirmed() {
            return confirmed;
        }

        public final IncidentReviewOptions setConfirmed(boolean value) {
            confirmed = value;
            return this;
        }
        // endregion

        // region Finals

        // region Final Methods

        public final String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(this.getClass().getSimpleName());
            builder.append(" = {");
            builder.append("incidentId: \"").append(String.valueOf(getId()));
            builder.append("\", incidentVersion: \"").append(String.valueOf(getVersion()));
            builder.append("\", confirmed: \"").append(String.valueOf(getConfirmed()));
            builder.append("\"}");

            return builder.toString();
        }
        // endregion
        // endregion
    }

    /**
     * Represents the options that are set when calling
     * {@link IncidentsManager#deleteIncident(IncidentDeleteOptions, IIncidentDeleteListener)}
     * method.
     */
    public static final class IncidentDeleteOptions extends IncidentModifyOptions {

        // region Constructors

        /**
         * Instantiates a new IncidentDeleteOptions object and sets the id and
         * version of the incident.
         */
        public IncidentDeleteOptions(long incidentId, int incidentVersion) {
            super();
            // Same checks as for a review: a negative id or a version below 1 throws here.
            setId(incidentId);
            setVersion(incidentVersion);
        }
        // endregion

        // region Public Properties

        public final IncidentDeleteOptions setId(Long value) {
            super.setId(value);
            return this;
        }

        public final IncidentDeleteOptions setVersion(Integer value) {
            super.setVersion(value);
            return this;
        }
        // endregion

        // region Finals

        // region Final Methods

        public final String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(this.getClass().getSimpleName());
            builder.append(" = {");
            builder.append("incidentId: \"").append(String.valueOf(getId()));
            builder.append("\", incidentVersion: \"").append(String.valueOf(getVersion()));
            builder.append("\"}");

            return builder.toString();
        }
        // endregion
        // endregion
    }
    // endregion

    /**
     * Retrieves incidents within a radial area that meet the specified
     * criteria. <br>
     * <br>
     * The response will be returned to the caller via the
     * <code>responseListener</code>.
     *
     * @param options          The options containing the incident query parameters.
     * @param responseListener The completion function that will be called with the result.
     * @return An instance of ICancellable that can be used to cancel the request.
     * @throws JalterenException          If inner error occurs.
     */
    public ICancellable getIncidentsInRadius(IncidentRadiusOptions options, final IIncidentsResponseListener responseListener) throws JalterenException {
        if (options == null)
            throw JalterenException.getOptionsRequiredException().as(IncidentsManagerException.class);

        if (responseListener == null)
            throw JalterenException.getCallbackRequiredException().as(IncidentsManagerException.class);

        logger.debug("Get incidents in radius: {}.", options);

        // The options were validated in their setters, so their values go to the factory without
        // further checks. The request starts on execute(), and the returned handle can cancel it.
        return factory.createIncidentsInRadiusRequest(options.getCenter(), options.getRadius(), options.getUnits(),
                options.getIncidentTypeAsString(),
                options.getIncidentSourceAsString(),
                options.getSeverityAsString(),
                new Response.Listener<IncidentCollection>() {

                    @Override
                    public final void onResponse(IncidentCollection response) {
                        logger.trace("Response: {}.", response);
                        // Only the incident list is passed on; the rest of the collection is only
                        // logged.
                        responseListener.onResult(response.getIncidents());
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        // The Volley error is wrapped in the SDK Error type before it reaches the
                        // listener.
                        responseListener.onError(new Error(error));
                    }
                }).execute();
    }

    /**
     * Retrieves incidents within a rectangular area that meet the specified
     * criteria.
     *
     * @param options          The options containing the incident query parameters.
     * @param responseListener The completion function that will be called with the result.
     * @return An instance of ICancellable that can be used to cancel the request.
     * @throws JalterenException          If inner error occurs.
     */
    public ICancellable getIncidentsInBox(IncidentBoxOptions options,
                                          final IIncidentsResponseListener responseListener) throws JalterenException {
        if (options == null)
            throw JalterenException.getOptionsRequiredException().as(IncidentsManagerException.class);

        if (responseListener == null)
            throw JalterenException.getCallbackRequiredException().as(IncidentsManagerException.class);

        logger.debug("Get incidents in box: {}.", options);

        // Corners go to the factory in the order given; they are not normalised here.
        return factory.createIncidentsInBoxRequest(options.getCorner1(),
                options.getCorner2(),
                options.getIncidentTypeAsString(),
                options.getIncidentSourceAsString(),
                options.getSeverityAsString(),
                new Response.Listener<IncidentCollection>() {

                    @Override
                    public final void onResponse(IncidentCollection response) {
                        logger.trace("Response: {}.", response);
                        responseListener.onResult(response.getIncidents());
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        responseListener.onError(new Error(error));
                    }
                }).execute();
    }

    /**
     * Reports an incident to JALTEREN so it can be correctly attributed to the
     * appropriate incident and road segment.
     *
     * @param options          The options containing the incident report parameters.
     * @param responseListener The completion function that will be called with the result.
     * @return An instance of ICancellable that can be used to cancel the request.
     * @throws JalterenException          If inner error occurs.
     * @see IncidentReportOptions
     */
    public final ICancellable reportIncident(IncidentReportOptions options, final IIncidentReportListener responseListener) {
        if (options == null)
            throw JalterenException.getOptionsRequiredException().as(IncidentsManagerException.class);

        if (responseListener == null)
            throw JalterenException.getCallbackRequiredException().as(IncidentsManagerException.class);

        // A missing location goes to the listener as an error and null is returned, with no
        // exception. Because this runs before the id/version check, such options never reach that
        // check.
        if (options.getLocation() == null && responseListener != null) {
            responseListener.onError(new Error(JalterenException.getVolleyError(IncidentsManagerException.INVALID_LOCATION)));
            return null;
        }

        // Id and version must be either both set or both omitted.
        if (options.getId() != null && options.getVersion() == null ||
                        (options.getId() == null && options.getVersion() != null))
            throw new IncidentsManagerException(IncidentsManagerException.REQUIRED_INCIDENT_REPORT_PARAMETERS_MISSING);

        // Logging comes only after the location check, because IncidentReportOptions.toString
        // reads the location's query string.
        logger.debug("Reporting incident: {}.", options);

        Response.Listener<IncidentReportResult> successListener = new Response.Listener<IncidentReportResult>() {

            @Override
            public final void onResponse(IncidentReportResult result) {
                logger.trace("Response: {}.", result);

                // A success response that carries no incident is handed to the listener as an
                // error, so onResult never receives null.
                if (result.getIncident() == null) {
                    responseListener.onError(new Error(JalterenException
                            .getVolleyError(JalterenException.INVALID_RESPONSE)));
                    return;
                }

                responseListener.onResult(result.getIncident());
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public final void onErrorResponse(VolleyError error) {
                responseListener.onError(new Error(error));
            }
        };

        // The side of the road is sent as its ordinal: MY_SIDE 0, OTHER_SIDE 1, CROSS_LEFT 2,
        // CROSS_RIGHT 3. Reordering RoadSide therefore changes what the server receives.
        switch (options.getIncidentType()) {
            case INCIDENT_TYPE_POLICE:
                return factory.createIncidentReportPoliceRequest(
                        options.getId(),
                        options.getVersion(),
                        options.getLocation(),
                        options.getDescription(),
                        options.getSideOfRoad().ordinal(),
                        successListener,
                        errorListener).execute();
            case INCIDENT_TYPE_ACCIDENT:
                return factory.createIncidentReportAccidentRequest(
                        options.getId(),
                        options.getVersion(),
                        options.getLocation(),
                        options.getDescription(),
                        options.getSideOfRoad().ordinal(),
                        successListener,
                        errorListener).execute();
            case INCIDENT_TYPE_CONSTRUCTION:
                return factory.createIncidentReportConstructionRequest(
                        options.getId(),
                        options.getVersion(),
                        options.getLocation(),
                        options.getDescription(),
                        options.getSideOfRoad().ordinal(),
                        successListener,
                        errorListener).execute();
            case INCIDENT_TYPE_HAZARD:
                return factory.createIncidentReportHazardRequest(
                        options.getId(),
                        options.getVersion(),
                        options.getLocation(),
                        options.getDescription(),
                        options.getSideOfRoad().ordinal(),
                        successListener,
                        errorListener).execute();
            // Event and flow types, and any other value, end here. Nothing is sent, null is
            // returned and the listener is never called.
            default:
                logger.warn("Incident type is not supported.");
                return null;
        }
    }

    // region Other

    public final ICancellable reviewIncident(IncidentReviewOptions options, final IIncidentReviewListener responseListener) {
        if (options == null)
            throw JalterenException.getOptionsRequiredException().as(IncidentsManagerException.class);

        if (responseListener == null)
            throw JalterenException.getCallbackRequiredException().as(IncidentsManagerException.class);

        logger.debug("Reviewing incident: {}.", options);

        // Id and version were checked when the options were built; the confirmed flag is sent
        // as-is.
        return factory.createIncidentReviewRequest(options.getId(), options.getVersion(), options.getConfirmed(), new Response.Listener<JsonEntityBase>() {
            @Override
            public void onResponse(JsonEntityBase result) {

                logger.trace("Response: {}.", result);
                // Any success response counts as true; its body is only logged.
                responseListener.onResult(true);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                responseListener.onError(new Error(error));
            }
        }).execute();
    }

    public final ICancellable deleteIncident(IncidentDeleteOptions options, final IIncidentDeleteListener responseListener) {
        if (options == null)
            throw JalterenException.getOptionsRequiredException().as(IncidentsManagerException.class);

        if (responseListener == null)
            throw JalterenException.getCallbackRequiredException().as(IncidentsManagerException.class);

        logger.debug("Deleting incident: {}.", options);

        // Deletion sends only the id and version.
        return factory.createIncidentCancelRequest(options.getId(), options.getVersion(), new Response.Listener<JsonEntityBase>() {
            @Override
            public void onResponse(JsonEntityBase result) {

                logger.trace("Response: {}.", result);
                // Any success response counts as true; its body is only logged.
                responseListener.onResult(true);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                responseListener.onError(new Error(error));
            }
        }).execute();
    }
    // endregion
}
