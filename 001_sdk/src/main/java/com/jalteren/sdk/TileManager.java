/*
 * Builds request URLs for traffic tiles and converts between latitude/longitude, pixel and tile
 * positions and quad keys on a Mercator grid of 256-pixel tiles. A caller can name a tile by
 * x/y/zoom, by quad key, by a bounding box or by a center with north/east extents. The x/y/zoom
 * form is first turned into a quad key, and every form then goes through
 * getUriBuilderWithCommonParameters, which adds the server path, the auth token and the rendering
 * settings held in a TileOptions. TileOptions checks its values in its setters, and NO_VALUE marks
 * optional settings that are left out of the URL. If the authenticator has no token or no tile
 * server path, the URL methods return null, and a missing token also triggers a token refresh. The
 * refresh interval and the zoom range for showing tiles are read from the traffic tile section of
 * the SDK config.
 */
package com.jalteren.sdk;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.jalteren.sdk.auth.JalterenAuthenticator;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.SdkConfig;
import com.jalteren.sdk.transport.RequestExecutor;
import com.jalteren.sdk.transport.ServerType;
import com.jalteren.sdk.utils.JalterenDateUtils;
import com.jalteren.sdk.utils.ZoomLevel;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the authenticator and the config manager, both set once at construction. The coordinate
 * conversion helpers are static and use neither of them.
 */
public class TileManager extends RefreshableManager<TileManager.Actions>
{
    private final Logger logger = LoggerFactory.getLogger(TileManager.class);
    
    /**
     * Supplies the tile server path and the auth token every time a URL is built, and is asked to
     * refresh the token when it is missing.
     */
    private final JalterenAuthenticator authenticator;
    /**
     * Queried for the traffic tile config on every refresh-interval and display-range call instead
     * of keeping a copy here.
     */
    private final SdkConfigManager configManager;
    
    /**
     * Sent as the action query parameter on every tile URL.
     */
    private static final String ACTION = "Mobile.Tile";
    private static final String TILE_FORMAT_NAME_PNG = "PNG";
    private static final String TILE_FORMAT_NAME_GIF = "GIF";

    /**
     * Latitude limit at which the Mercator projection makes the world map square. latLongToPixelXY
     * clips to it, which keeps the log term finite, because at ±90 degrees the ratio inside the
     * log divides by zero.
     */
    private static final double MIN_LATITUDE = -85.05112878;
    private static final double MAX_LATITUDE = 85.05112878;
    /**
     * Longitude bounds used by the same clipping.
     */
    private static final double MIN_LONGITUDE = -180.0;
    private static final double MAX_LONGITUDE = 180.0;

    /**
     * Inclusive opacity bounds enforced by validateOpacity. The value is sent to the server
     * unchanged.
     */
    private static final int MIN_OPACITY_VALUE = 0;
    private static final int MAX_OPACITY_VALUE = 100;
    
    /**
     * Defaults used by the no-argument TileOptions constructor.
     */
    public static final int TILE_DEFAULT_WIDTH = 256;
    public static final int TILE_DEFAULT_HEIGHT = 256;
    public static final int TILE_DEFAULT_OPACITY = 80;
    public static final int TILE_DEFAULT_PEN_WIDTH = 9;
    
    /**
     * Format codes accepted by validateFormat and turned into format names by resolveFormat.
     */
    public static final int TILE_FORMAT_PNG = 0;
    public static final int TILE_FORMAT_GIF = 1;
    
    /**
     * Layer values are bit flags that can be OR-ed together. getLayersAsString emits one letter
     * for each set flag, so TILE_LAYER_MAP | TILE_LAYER_TRAFFIC = 5 becomes "M,T".
     */
    public static final int TILE_LAYER_TRAFFIC = 1;
    private static final String TILE_LAYER_TRAFFIC_VALUE = "T";
    public static final int TILE_LAYER_WEATHER = 2;
    private static final String TILE_LAYER_WEATHER_VALUE = "W";
    public static final int TILE_LAYER_MAP = 4;
    private static final String TILE_LAYER_MAP_VALUE = "M";

    // FRC Levels
    public static final int TILE_FRC_LEVEL_1 = 1;
    /**
     * Each further level doubles the previous one, so level n is the bit 1 << (n - 1) and levels
     * combine with OR.
     */
    public static final int TILE_FRC_LEVEL_2 = 2;
    public static final int TILE_FRC_LEVEL_3 = 4;
    public static final int TILE_FRC_LEVEL_4 = 8;
    public static final int TILE_FRC_LEVEL_5 = 16;
    public static final int TILE_FRC_LEVEL_6 = 32;
    public static final int TILE_FRC_LEVEL_7 = 64;
    /**
     * Sets all eight low bits. resolveFrcLevel treats this mask as no filter and leaves out the
     * frclevel parameter.
     */
    public static final int TILE_FRC_LEVEL_ALL = 255;
    
    // Coverage
    public static final int TILE_COVERAGE_REALTIME_CORE = 1;
    /**
     * validateCoverage accepts only these exact values, so a combination that is not listed here,
     * such as 1 | 4, is rejected. An accepted value is sent unchanged as the coverage parameter.
     */
    public static final int TILE_COVERAGE_REALTIME_EXTENDED = 4;
    public static final int TILE_COVERAGE_REALTIME_CORE_EXTENDED = 8;
    public static final int TILE_COVERAGE_REFERENCE = 32;
    public static final int TILE_COVERAGE_HISTORICAL = 48;
    public static final int TILE_COVERAGE_ALL = 255;

    /**
     * Mutable set of rendering parameters for one tile request, with setters that can be chained.
     * A setter that has a validator checks the value before storing it and throws
     * TileManagerException on a bad value, so the previous value stays in place.
     */
    public static final class TileOptions
    {
        /**
         * Marks an optional setting that is not set. getUriBuilderWithCommonParameters leaves out
         * a parameter while its field equals this value.
         */
        static final int NO_VALUE = -1;
        /**
         * Required settings. Every constructor gives each of them a value through the no-argument
         * constructor.
         */
        private int layers, width, height, opacity, penWidth, format, frcLevel;
        /**
         * Optional settings stay unset until their setter is called. Because -1 is the marker,
         * setSpeedBucketId(-1) has the same effect as never setting it. Coverage and start time
         * cannot be set to -1, because their validators reject it.
         */
        private int coverage = NO_VALUE;
        private int speedBucketId = NO_VALUE;
        private long startTime = NO_VALUE;

        /**
         * Defaults: traffic layer only, 256x256 PNG, opacity 80, pen width 9, and the all-levels
         * FRC mask, which sends no frclevel filter.
         */
        public TileOptions()
        {
            layers = TILE_LAYER_TRAFFIC;
            width = TILE_DEFAULT_WIDTH;
            height = TILE_DEFAULT_HEIGHT;
            opacity = TILE_DEFAULT_OPACITY;
            penWidth = TILE_DEFAULT_PEN_WIDTH;
            format = TILE_FORMAT_PNG;
            frcLevel = TILE_FRC_LEVEL_ALL;
        }
        
        /**
         * Starts from the defaults and then takes the pen width and FRC level for this zoom from
         * ZoomLevel. A pen width of 0 or an FRC level of Integer.MIN_VALUE keeps the default. Any
         * other value still goes through the setter's check and can throw. The zoom itself is not
         * validated here.
         */
        public TileOptions(int zoom)
        {
            this();
            int newPenWidth = ZoomLevel.getPenWidth(zoom);
            
            if (newPenWidth != 0)
            {
                setPenWidth(newPenWidth);
            }
            
            int newFrcLevel = ZoomLevel.getFrcLevel(zoom);
            
            if (newFrcLevel != Integer.MIN_VALUE)
            {
                setFrcLevel(newFrcLevel);
            }
        }

        /**
         * Copies through the setters, so each copied value is checked again.
         */
        public TileOptions(TileOptions in)
        {
            this();
            setLayers(in.getLayers());
            setWidth(in.getWidth());
            setHeight(in.getHeight());
            setOpacity(in.getOpacity());
            setPenWidth(in.getPenWidth());
            setFormat(in.getFormat());
            setFrcLevel(in.getFrcLevel());
            
            // Unset optional values are left unset instead of failing validation.
            if (in.getCoverage() != NO_VALUE)
            {
                setCoverage(in.getCoverage());
            }
            
            // Speed bucket id has no validator, so it is copied as is, including NO_VALUE.
            setSpeedBucketId(in.getSpeedBucketId());
            
            if (in.getStartTime() != NO_VALUE)
            {
                setStartTime(in.getStartTime());
            }
        }
        
        /**
         * Zero or negative values are ignored without error and keep the current layers. The other
         * checked setters throw instead.
         */
        public final TileOptions setLayers(int value)
        {
            if (value <= 0)
            {
                return this;
            }
            
            layers = value;
            
            return this;
        }
        
        final int getLayers()
        {
            return layers;
        }
        
        /**
         * Letters always come out in the order M, T, W. Bits other than the three layer flags are
         * ignored, so a mask with none of them gives an empty string. For example, layers 7 gives
         * "M,T,W".
         */
        final String getLayersAsString()
        {
            List<String> result = new ArrayList<String>();
            
            if ((layers & TILE_LAYER_MAP) == TILE_LAYER_MAP)
            {
                result.add(TILE_LAYER_MAP_VALUE);
            }
            
            if ((layers & TILE_LAYER_TRAFFIC) == TILE_LAYER_TRAFFIC)
            {
                result.add(TILE_LAYER_TRAFFIC_VALUE);
            }
            
            if ((layers & TILE_LAYER_WEATHER) == TILE_LAYER_WEATHER)
            {
                result.add(TILE_LAYER_WEATHER_VALUE);
            }
            
            return TextUtils.join(",", result);
        }
        
        /**
         * Zero passes validateWidth. Only a negative width throws, and the same holds for height.
         */
        public final TileOptions setWidth(int width)
        {
            validateWidth(width);
            this.width = width;
            return this;
        }
        
        final int getWidth()
        {
            return width;
        }
        
        public final TileOptions setHeight(int height)
        {
            validateHeight(height);
            this.height = height;
            return this;
        }
        
        final int getHeight()
        {
            return height;
        }
        
        public final TileOptions setOpacity(int opacity)
        {
            validateOpacity(opacity);
            this.opacity = opacity;
            return this;
        }
        
        final int getOpacity()
        {
            return opacity;
        }
        
        /**
         * Pen width must be at least 1.
         */
        public final TileOptions setPenWidth(int penWidth)
        {
            validatePenWidth(penWidth);
            this.penWidth = penWidth;
            return this;
        }
        
        final int getPenWidth()
        {
            return penWidth;
        }
        
        public final TileOptions setFormat(int format)
        {
            validateFormat(format);
            this.format = format;
            return this;
        }
        
        final int getFormat()
        {
            return format;
        }
        
        /**
         * Accepts any mask from 0 to 255. A mask of 0 selects no level: resolveFrcLevel then
         * returns an empty string, so no frclevel parameter is sent.
         */
        public final TileOptions setFrcLevel(int frcLevel)
        {
            validateFrcLevel(frcLevel);
            this.frcLevel = frcLevel;
            return this;
        }
        
        final int getFrcLevel()
        {
            return frcLevel;
        }

        /**
         * Only the six TILE_COVERAGE_ constants are accepted.
         */
        public final TileOptions setCoverage(int coverage)
        {
            validateCoverage(coverage);
            this.coverage = coverage;
            return this;
        }
        
        final int getCoverage()
        {
            return coverage;
        }

        /**
         * No validation: any int is stored, and -1 means unset.
         */
        public final TileOptions setSpeedBucketId(int speedBucketId)
        {
            this.speedBucketId = speedBucketId;
            return this;
        }
        
        final int getSpeedBucketId()
        {
            return speedBucketId;
        }

        /**
         * Milliseconds since the epoch, as passed to java.util.Date in resolveStartTime. Negative
         * values throw, so a start time before 1970 cannot be set.
         */
        public final TileOptions setStartTime(long startTime)
        {
            validateStartTime(startTime);
            this.startTime = startTime;
            return this;
        }
        
        final long getStartTime()
        {
            return startTime;
        }
        
        /**
         * Used in the debug log lines of the URL methods. Layers are not included in this text.
         */
        @Override
        public final String toString()
        {
            StringBuilder sb = new StringBuilder();

            sb.append(this.getClass().getSimpleName());
            sb.append(" = {");
            sb.append("width: \"");
            sb.append(getWidth());
            sb.append("\", height: \"");
            sb.append(getHeight());
            sb.append("\", opacity: \"");
            sb.append(getOpacity());
            sb.append("\", penWidth: \"");
            sb.append(getPenWidth());
            sb.append("\", format: \"");
            sb.append(getFormat());
            sb.append("\", frcLevel: \"");
            sb.append(getFrcLevel());
            sb.append("\", coverage: \"");
            sb.append(getCoverage());
            sb.append("\", speedBucketId: \"");
            sb.append(getSpeedBucketId());
            sb.append("\", startTime: \"");
            sb.append(getStartTime());
            sb.append("\"}");
            

            return sb.toString();
        }
    }

    /**
     * Only action. getRefreshIntervalMs maps it to the configured traffic tile refresh interval.
     */
    public enum Actions
    {
        GET_TILE
    }

    /**
     * Error codes start at 8000 and go up by one for each kind of failure. The static block stores
     * a message text for each code in errorMap.
     */
    public static final class TileManagerException extends JalterenException
    {
        private static final long serialVersionUID = 1L;
        private static final int BASE_ERROR_CODE = 8000;
        public static final int INVALID_OPACITY = (BASE_ERROR_CODE + 0);
        public static final int INVALID_QUADKEY_EMPTY = (BASE_ERROR_CODE + 1);
        public static final int INVALID_QUADKEY_SEQUENCE = (BASE_ERROR_CODE + 2);

        public static final int INVALID_PEN_WIDTH = (BASE_ERROR_CODE + 3);
        public static final int INVALID_TILE_FORMAT = (BASE_ERROR_CODE + 4);
        public static final int INVALID_COVERAGE = (BASE_ERROR_CODE + 5);
        public static final int INVALID_FRC_LEVEL = (BASE_ERROR_CODE + 6);
        public static final int INVALID_TILE_CENTER = (BASE_ERROR_CODE + 7);
        public static final int INVALID_TILE_CORNER1 = (BASE_ERROR_CODE + 8);
        public static final int INVALID_TILE_CORNER2 = (BASE_ERROR_CODE + 9);
        public static final int INVALID_TILE_ZOOM = (BASE_ERROR_CODE + 10);
        public static final int INVALID_TILE_WIDTH = (BASE_ERROR_CODE + 11);
        public static final int INVALID_TILE_HEIGHT = (BASE_ERROR_CODE + 12);
        public static final int INVALID_TILE_X = (BASE_ERROR_CODE + 13);
        public static final int INVALID_TILE_Y = (BASE_ERROR_CODE + 14);
        public static final int INVALID_START_TIME = (BASE_ERROR_CODE + 15);

        static {
            errorMap.put(INVALID_OPACITY, "Opacity value is out of range. Should be between 0 and 100.");
            errorMap.put(INVALID_QUADKEY_EMPTY, "Quad key value cannot be empty.");
            errorMap.put(INVALID_QUADKEY_SEQUENCE, "Invalid quad key digit sequence.");
            errorMap.put(INVALID_PEN_WIDTH, "Pen width must be a positive value.");
            errorMap.put(INVALID_TILE_FORMAT, "Unsupported traffic tile format.");
            errorMap.put(INVALID_COVERAGE, "Invalid colverage value.");
            errorMap.put(INVALID_FRC_LEVEL, "Invalid FRC level.");
            errorMap.put(INVALID_TILE_CENTER, "Invalid center coordinate.");
            errorMap.put(INVALID_TILE_CORNER1, "Invalid corner 1 coordinate.");
            errorMap.put(INVALID_TILE_CORNER2, "Invalid corner 2 coordinate.");
            errorMap.put(INVALID_TILE_ZOOM, "Invalid zoom level. Must be between 0 and 21.");
            errorMap.put(INVALID_TILE_WIDTH, "Tile width should be positive.");
            errorMap.put(INVALID_TILE_HEIGHT, "Tile height should be positive");
            errorMap.put(INVALID_TILE_X, "Invalid tile X value.");
            errorMap.put(INVALID_TILE_Y, "Invalid tile Y value.");
            errorMap.put(INVALID_START_TIME, "Invalid tile start time value.");

        }

        /**
         * The message is found from the code alone.
         */
        TileManagerException(int errorCode) {
            super(errorCode);
        }

        /**
         * Takes an explicit message together with the code.
         */
        TileManagerException(String errorMessage, int errorCode) {
            super(errorMessage, errorCode);
        }
    }

    /*package*/ TileManager()
    {
        // Uses the authenticator of the shared request executor and the singleton config manager.
        this(RequestExecutor.getInstance().getAuthenticator(), SdkConfigManager.getInstance());
    }

    /*package*/ TileManager(JalterenAuthenticator authenticator, SdkConfigManager configManager)
    {
        // Here the caller supplies both collaborators instead of taking them from the singletons.
        this.authenticator = authenticator;
        this.configManager = configManager;
    }

    /**
     * A null action throws a parameter-null exception converted to TileManagerException. Any other
     * action returns the refresh interval from the traffic tile config.
     */
    @Override
    protected final long getRefreshIntervalMs(Actions action)
    {
        if (action == null)
        {
            throw JalterenException.getParameterNullException("action").as(TileManagerException.class);
        }
        
        SdkConfig.TrafficTilesConfig config = configManager.getTrafficTilesConfig();
        switch (action)
        {
            // The default label shares the return of GET_TILE, so the switch returns for every
            // enum value and needs no return after it.
            default:
            case GET_TILE:
                return config.getRefreshIntervalMs();
        }
    }

    /**
     * Returns boolean flag which indicates that traffic tiles should be displayed at a given {@link ZoomLevel}.
     * 
     * @param zoomLevel
     *            Zoom level. Valid values should be between 0 and 21.
     *            
     * @return true if zoomLevel is between TrafficTileConfig.DisplyMinZoomLevel 
     * and TrafficTileConfig.DisplayMaxZoomLevel.
     */
    public final boolean showTrafficTiles(int zoomLevel)
    {
        // Both bounds are inclusive, and the config is read again on each call.
        SdkConfig.TrafficTilesConfig config = configManager.getTrafficTilesConfig();
        return zoomLevel >= config.getDisplayMinZoomLevel() && zoomLevel <= config.getDisplayMaxZoomLevel();
    }

    /**
     * Returns traffic tile url for the given x y zoom coordinates.<br/>
     * All other parameters get default values that best fit the required tile size.
     * 
     * @param xTile
     *            X coordinate of the tile. Values greater or equal to zero and lesser than 2^zoom.<br/>
     *            
     * @param yTile
     *            Y coordinate of the tile. Values greater or equal to zero and lesser than 2^zoom.<br/>
     *            
     * @param zoomLevel
     *            Normalized zoom level {@link ZoomLevel}. Range of allowed values: 0-21.<br/>
     *            
     * @return URL for getting the corresponding traffic tile.
     * @throws JalterenException
     *             If parameters are invalid.
     */
    public final String getTileUrl(int xTile, int yTile, int zoomLevel) throws JalterenException
    {
        // Pen width and FRC level are chosen from the zoom before the next overload checks that
        // zoom.
        TileOptions tileOptions = new TileOptions(zoomLevel);
        return getTileUrl(xTile, yTile, zoomLevel, tileOptions);
    }

    /**
     * Returns traffic tile url for the given x y zoom coordinates.
     * 
     * @param xTile
     *            X coordinate of the tile. Values greater or equal to zero and lesser than 2^zoom.<br/>
     *            
     * @param yTile
     *            Y coordinate of the tile. Values greater or equal to zero and lesser than 2^zoom.<br/>
     *            
     * @param zoomLevel
     *            Normalized zoom level. Range of allowed values: 0-21.<br/>
     *            
     * @param options
     *            Tile options for providing tile size and other parameters.<br/>
     *            
     * @return URL for getting the corresponding traffic tile.
     * @throws JalterenException
     *             If parameters are invalid.
     */
    public String getTileUrl(int xTile, int yTile, int zoomLevel, TileOptions options) throws JalterenException
    {
        // Zoom is checked first because the allowed tile range below depends on it.
        validateZoom(zoomLevel);
        
        // Valid tiles run from 0 to 2^zoom - 1 on each axis. At zoom 3 this allows 0 to 7, so x =
        // 8 throws INVALID_TILE_X.
        if (xTile < 0 || xTile > (int) Math.pow(2, zoomLevel) - 1)
        {
            throw new TileManagerException(TileManagerException.INVALID_TILE_X);
        }

        if (yTile < 0 || yTile > (int) Math.pow(2, zoomLevel) - 1)
        {
            throw new TileManagerException(TileManagerException.INVALID_TILE_Y);
        }

        // For example, x 3 and y 5 at zoom 3 become the quad key "213". The string then goes
        // through the quad key overload, which checks it again and builds the URL.
        String quadKey = tileXYtoQuadKey(xTile, yTile, zoomLevel);

        logger.debug("Get tile url - x: {}, y: {}, zoom: {}, options: {}", xTile, yTile, zoomLevel, options);
        return getTileUrl(quadKey, options);
    }

    /**
     * Returns traffic tile url for the given bounding box of geo points.
     * 
     * @param corner1
     *            First corner of the bounding box.
     *            
     * @param corner2
     *            Second corner of the bounding box.
     *            
     * @param options
     *            Tile options for providing tile size and other parameters.
     * 
     * @return URL for getting the corresponding traffic tile.
     */
    public final String getTileUrl(GeoPoint corner1, GeoPoint corner2, TileOptions options)
    {
        // In case parameters are not specified or invalid, corresponding jalterenException will be thrown.
        validateGeoPoint(corner1, TileManagerException.INVALID_TILE_CORNER1);
        validateGeoPoint(corner2, TileManagerException.INVALID_TILE_CORNER2);

        logger.debug("Get tile url - corner1: {}, corner2: {}, options: {}", corner1, corner2, options);
        // Null here means the token or the server path is missing, and this method passes that
        // null on to its caller.
        Uri.Builder builder = getUriBuilderWithCommonParameters(options);
        
        if (builder == null)
        {
            return null;
        }

        // No order between the two corners is checked here. Each corner is sent in its own
        // toQueryParam form.
        builder.appendQueryParameter("corner1", corner1.toQueryParam());
        builder.appendQueryParameter("corner2", corner2.toQueryParam());

        String url = builder.build().toString();
        logger.debug("Tile url created.");
        
        return url;
    }

    /**
     * Returns traffic tile url for the given geo point's center, zoom level and size.
     * 
     * @param center
     *            Geo point that is used as a center of the tiled image.
     * @param zoom
     *            Normalized zoom level. Range of allowed values: 0-21.
     * @param north
     *            Distance to the north of center that will be shown.
     * @param east
     *            Distance to the east of center that will be shown.
     * @param options
     *            Tile options for providing tile size and other parameters.
     * 
     * @return URL for getting the corresponding traffic tile.
     */
    public final String getTileUrl(GeoPoint center, int zoom, int north, int east, TileOptions options)
    {
        // In case parameters are not specified or invalid, corresponding jalterenException will be thrown.
        validateGeoPoint(center, TileManagerException.INVALID_TILE_CENTER);
        
        // Zoom is checked after the center, so a call with both values invalid reports the center
        // error.
        validateZoom(zoom);

        logger.debug("Get tile url - center: {}, zoom: {}, north: {}, east: {}, options: {}.", center, zoom, north, east, options);
        Uri.Builder builder = getUriBuilderWithCommonParameters(options);
        
        if (builder == null)
        {
            return null;
        }

        builder.appendQueryParameter("center", center.toQueryParam());
        builder.appendQueryParameter("zoom", String.valueOf(zoom));
        // north and east are not validated and are sent as plain integers.
        builder.appendQueryParameter("north", String.valueOf(north));
        builder.appendQueryParameter("east", String.valueOf(east));

        String url = builder.build().toString();
        logger.debug("Tile url created.");
        
        return url;
    }

    /**
     * Returns traffic tile url based upon specified quadkey and options.
     * 
     * @param quadkey
     *            Valid quad key to get traffic tile for.
     * @param options
     *            Tile options for providing tile size and other parameters.
     * 
     * @return URL for getting the corresponding traffic tile.
     */
    public final String getTileUrl(String quadkey, TileOptions options)
    {
        // Only emptiness is checked here, not the digits, so any non-empty string is sent as the
        // quadkey parameter.
        validateQuadKey(quadkey);
        
        logger.debug("Get tile url - quadkey: {}, options: {}.", quadkey, options);
        Uri.Builder builder = getUriBuilderWithCommonParameters(options);
        
        if (builder == null)
        {
            return null;
        }

        builder.appendQueryParameter("quadkey", quadkey);

        String url = builder.build().toString();
        logger.debug("Tile url created.");
        
        return url;
    }

    /**
     * Starts every tile URL: the path from the authenticator, then the token and every TileOptions
     * parameter. It returns null without building anything when the token or the server path is
     * missing.
     */
    private Uri.Builder getUriBuilderWithCommonParameters(TileOptions options)
    {
        logger.debug("Creating url builder with common parameters.");
        Uri.Builder builder = new Uri.Builder();

        String path = authenticator.getServerPath(ServerType.TTS);
        String token = authenticator.getAuthToken();

        // The token is checked before the path, so a missing token triggers a refresh even when
        // the path is missing too. The refresh is only requested, and this call still returns
        // null.
        if (TextUtils.isEmpty(token))
        {
            logger.debug("Url can't be built, token missing. Requesting new token.");
            authenticator.refreshToken();
            
            return null;
        }
        else if (TextUtils.isEmpty(path))
        {
            logger.debug("Url can't be built, TTS URL is missing for this region. Not supported?");
            return null;
        }
        
        // encodedPath takes the path as already encoded, so Uri.Builder does not escape it again.
        builder.encodedPath(path);
        
        builder.appendQueryParameter("token", token);
        builder.appendQueryParameter("action", ACTION);
        // Required parameters are appended in a fixed order: token, action, layers, opacity,
        // penwidth, width, height, format.
        builder.appendQueryParameter("layers", options.getLayersAsString());
        builder.appendQueryParameter("opacity", String.valueOf(options.getOpacity()));
        builder.appendQueryParameter("penwidth", String.valueOf(options.getPenWidth()));
        builder.appendQueryParameter("width", String.valueOf(options.getWidth()));
        builder.appendQueryParameter("height", String.valueOf(options.getHeight()));
        builder.appendQueryParameter("format", resolveFormat(options.getFormat()));
        
        // Each optional parameter is appended only when its field differs from NO_VALUE.
        if (options.getCoverage() != TileOptions.NO_VALUE)
        {
            builder.appendQueryParameter("coverage", String.valueOf(options.getCoverage()));
        }
        
        if (options.getSpeedBucketId() != TileOptions.NO_VALUE)
        {
            builder.appendQueryParameter("speedbucketid", String.valueOf(options.getSpeedBucketId()));
        }
        
        if (options.getStartTime() != TileOptions.NO_VALUE)
        {
            // starttime is sent as a UTC date string, not as milliseconds.
            builder.appendQueryParameter("starttime", resolveStartTime(options.getStartTime()));
        }
        
        // frclevel is left out in two cases: for the all-levels mask, where resolveFrcLevel
        // returns null, and for a mask with no level bit, where it returns an empty string.
        String frcLevel = resolveFrcLevel(options.getFrcLevel());

        if (!TextUtils.isEmpty(frcLevel))
        {
            builder.appendQueryParameter("frclevel", frcLevel);
        }

        return builder;
    }

    /**
     * Method to convert current quadKey format into Geo-Point.
     * 
     * @param qkey
     *            is a quadKey.
     * @return GeoPoint your latitude and longitude.
     */
    public static final GeoPoint quadKeyToGeoPoint(String qkey)
    {
        // The length of the key is its zoom. "3" is tile (1, 1) at zoom 1, which is pixel (256,
        // 256) and maps back to latitude 0, longitude 0. The result is the north-west corner of
        // the tile, not its center. Any character other than 0 to 3 throws
        // INVALID_QUADKEY_SEQUENCE.
        Pair<Pair<Integer, Integer>, Integer> tileInfo = quadKeyToTileXY(qkey);

        Pair<Integer, Integer> result = tileXYToPixelXY(tileInfo.first.first, tileInfo.first.second);

        return pixelXYToLatLong(result.first, result.second, tileInfo.second);
    }

    /*
     * Converts latitude and longitude values into a quadKey value by converting them to pixel
     * coordinates with latLongToPixelXY, then to tile coordinates with pixelXYToTileXY.
     */
    public static final String geoPointToQuadKey(GeoPoint geo, int zoomLevel)
    {
        // For example, latitude 0 and longitude 0 at zoom 1 give pixel (256, 256), tile (1, 1) and
        // key "3". The zoom is not validated on this path.
        Pair<Integer, Integer> result = latLongToPixelXY(geo.getLatitude(), geo.getLongitude(), zoomLevel);

        Pair<Integer, Integer> tileInfo = pixelXYToTileXY(result.first, result.second);

        return tileXYtoQuadKey(tileInfo.first, tileInfo.second, zoomLevel);
    }

    /**
     * Mercator projection: x is the longitude as a fraction of 360 degrees, and y runs from 0 at
     * the north clip latitude to 1 at the south one. Adding 0.5 before the int cast rounds to the
     * nearest pixel. The clip to mapSize - 1 keeps longitude 180 and the latitude limits inside
     * the last pixel instead of one past the map edge.
     */
    private static final Pair<Integer, Integer> latLongToPixelXY(double latitude, double longitude, int zoomLevel)
    {
        latitude = clip(latitude, MIN_LATITUDE, MAX_LATITUDE);
        longitude = clip(longitude, MIN_LONGITUDE, MAX_LONGITUDE);

        double x = (longitude + 180.0d) / 360.0d;
        double y = 0.5d - Math.log((1.0d + Math.sin((latitude * Math.PI) / 180.0d)) / (1.0d - Math.sin((latitude * Math.PI) / 180.0d))) / (4.0d * Math.PI);

        int mapSize = mapSize(zoomLevel);
        int pixelX = (int) (clip(x * mapSize + 0.5d, 0.0d, mapSize - 1));
        int pixelY = (int) (clip(y * mapSize + 0.5d, 0.0d, mapSize - 1));

        return new Pair<Integer, Integer>(pixelX, pixelY);
    }

    /**
     * Integer division by the 256-pixel tile size. Pixel 511 lies in tile 1 and pixel 512 in tile
     * 2.
     */
    private static final Pair<Integer, Integer> pixelXYToTileXY(int pixelX, int pixelY)
    {
        int tileX = pixelX / 256;
        int tileY = pixelY / 256;

        return new Pair<Integer, Integer>(tileX, tileY);
    }

    /**
     * Interleaves the bits of x and y from the most significant bit down, giving one base-4 digit
     * per zoom level: digit = x bit + 2 × y bit. For x 3 (011), y 5 (101) and zoom 3, the digits
     * are 2, 1 and 3, giving "213". At zoom 0 the loop does not run and the key is empty.
     */
    private static final String tileXYtoQuadKey(int tileX, int tileY, int zoomLevel)
    {
        StringBuilder quadKey = new StringBuilder();
        for (int i = zoomLevel; i > 0; i--)
        {
            char digit = '0';
            int mask = 1 << (i - 1);
            if ((tileX & mask) != 0)
            {
                digit++;
            }
            if ((tileY & mask) != 0)
            {
                digit++;
                digit++;
            }
            quadKey.append(digit);
        }
        return quadKey.toString();
    }

    /**
     * Reverses tileXYtoQuadKey. The key length is the zoom. At each digit's position, 1 and 3 set
     * the x bit and 2 and 3 set the y bit, so "213" gives x 3, y 5 at zoom 3. The result is packed
     * as ((x, y), zoom).
     */
    private static Pair<Pair<Integer, Integer>, Integer> quadKeyToTileXY(String quadKey)
    {
        int tileX = 0;
        int tileY = 0;
        int zoomLevel = quadKey.length();
        for (int i = zoomLevel; i > 0; i--)
        {
            int mask = 1 << (i - 1);
            switch (quadKey.charAt(zoomLevel - i))
            {
                case '0':
                    break;

                case '1':
                    tileX |= mask;
                    break;

                case '2':
                    tileY |= mask;
                    break;

                case '3':
                    tileX |= mask;
                    tileY |= mask;
                    break;

                default:
                    throw new TileManagerException(TileManagerException.INVALID_QUADKEY_SEQUENCE);
            }
        }
        return new Pair<Pair<Integer, Integer>, Integer>(new Pair<Integer, Integer>(tileX, tileY), zoomLevel);
    }

    /**
     * Pixel of the tile's top-left corner.
     */
    private static final Pair<Integer, Integer> tileXYToPixelXY(int tileX, int tileY)
    {
        int pixelX = tileX * 256;
        int pixelY = tileY * 256;

        return new Pair<Integer, Integer>(pixelX, pixelY);
    }

    /**
     * Reverses latLongToPixelXY. x and y are shifted to be centred on 0, longitude is 360 × x, and
     * latitude comes from the inverse Mercator formula. Pixel (0, 0) at any zoom gives longitude
     * -180 and the north latitude limit of about 85.05.
     */
    private static final GeoPoint pixelXYToLatLong(int pixelX, int pixelY, int zoomLevel)
    {
        double mapSize = mapSize(zoomLevel);
        double x = (clip(pixelX, 0, mapSize - 1) / mapSize) - 0.5;
        double y = 0.5 - (clip(pixelY, 0, mapSize - 1) / mapSize);

        double latitude = 90 - 360 * Math.atan(Math.exp(-y * 2 * Math.PI)) / Math.PI;
        double longitude = 360 * x;

        return new GeoPoint(latitude, longitude);
    }

    /**
     * Both bounds are inclusive, and a value outside them is pinned to the nearer bound.
     */
    private static final double clip(double n, double minValue, double maxValue)
    {
        return Math.min(Math.max(n, minValue), maxValue);
    }

    /**
     * Width and height of the whole world map in pixels, 256 × 2^zoom. Zoom 1 gives 512, and zoom
     * 21 gives 536,870,912, which still fits in an int.
     */
    private static final int mapSize(int zoomLevel)
    {
        return (256 << zoomLevel);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both throw INVALID_QUADKEY_EMPTY.
     */
    private static final void validateQuadKey(String quadkey)
    {
        if (TextUtils.isEmpty(quadkey))
        {
            throw new TileManagerException(TileManagerException.INVALID_QUADKEY_EMPTY);
        }
    }

    /**
     * The range is inclusive, so both 0 and 100 are accepted.
     */
    private static final void validateOpacity(int value)
    {
        if (value < MIN_OPACITY_VALUE || value > MAX_OPACITY_VALUE)
        {
            throw new TileManagerException(TileManagerException.INVALID_OPACITY);
        }
    }

    private static final void validatePenWidth(int value)
    {
        if (value <= 0)
        {
            throw new TileManagerException(TileManagerException.INVALID_PEN_WIDTH);
        }
    }

    private static final void validateFormat(int format)
    {
        if (format != TILE_FORMAT_PNG && format != TILE_FORMAT_GIF)
        {
            throw new TileManagerException(TileManagerException.INVALID_TILE_FORMAT);
        }
    }

    private static final void validateCoverage(int coverage)
    { 
        if (coverage != TILE_COVERAGE_ALL 
         && coverage != TILE_COVERAGE_HISTORICAL 
         && coverage != TILE_COVERAGE_REALTIME_CORE
         && coverage != TILE_COVERAGE_REALTIME_CORE_EXTENDED 
         && coverage != TILE_COVERAGE_REALTIME_EXTENDED 
         && coverage != TILE_COVERAGE_REFERENCE)
        {
            throw new TileManagerException(TileManagerException.INVALID_COVERAGE);
        }
    }

    /**
     * Any mask from 0 to 255 passes, not only combinations of the named level bits.
     */
    private static final void validateFrcLevel(int frcLevel)
    {
        if (frcLevel < 0 || frcLevel > TILE_FRC_LEVEL_ALL)
        {
            throw new TileManagerException(TileManagerException.INVALID_FRC_LEVEL);
        }
    }
    
    private static final void validateZoom(int zoomLevel)
    {
        if (!ZoomLevel.valid(zoomLevel))
        {
            throw new TileManagerException(TileManagerException.INVALID_TILE_ZOOM);
        }
    }
    
    /**
     * errorMessageID selects the error code to throw, so each caller can report which point
     * failed.
     */
    private static final void validateGeoPoint(GeoPoint point, int errorMessageID) throws JalterenException
    {
        if (!GeoPoint.isValid(point))
        {
            throw new TileManagerException(errorMessageID);
        }
    }
    
    private static final void validateWidth(int width)
    {
        if (width < 0)
        {
            throw new TileManagerException(TileManagerException.INVALID_TILE_WIDTH);
        }
    }
    
    private static final void validateHeight(int height)
    {
        if (height < 0)
        {
            throw new TileManagerException(TileManagerException.INVALID_TILE_HEIGHT);
        }
    }

    private static final void validateStartTime(long startTime)
    {
        if (startTime < 0)
        {
            throw new TileManagerException(TileManagerException.INVALID_START_TIME);
        }
    }

    /**
     * Any value other than TILE_FORMAT_PNG maps to "GIF". Since validateFormat admits only PNG and
     * GIF, GIF is the only other value that reaches here.
     */
    private static final String resolveFormat(int format)
    {
        String result = TILE_FORMAT_NAME_GIF;

        switch (format)
        {
            case TILE_FORMAT_PNG:
                result = TILE_FORMAT_NAME_PNG;
                break;
        }
        
        return result;
    }

    /**
     * Lists the set level bits as the numbers 1 to 7 in ascending order, separated by commas. Mask
     * 5 (levels 1 and 3) gives "1,3", and mask 0 gives an empty string.
     */
    private static final String resolveFrcLevel(int frcLevel)
    {   
        // All levels selected: no FRC filter is needed.
        if ((frcLevel & TILE_FRC_LEVEL_ALL) == TILE_FRC_LEVEL_ALL)
        {
            return null;
        }

        List<String> result = new LinkedList<String>();
        
        if ((frcLevel & TILE_FRC_LEVEL_1) == TILE_FRC_LEVEL_1)
        {
            result.add(String.valueOf(1));
        }
        
        if ((frcLevel & TILE_FRC_LEVEL_2) == TILE_FRC_LEVEL_2)
        {
            result.add(String.valueOf(2));
        }
        
        if ((frcLevel & TILE_FRC_LEVEL_3) == TILE_FRC_LEVEL_3)
        {
            result.add(String.valueOf(3));
        }
        
        if ((frcLevel & TILE_FRC_LEVEL_4) == TILE_FRC_LEVEL_4)
        {
            result.add(String.valueOf(4));
        }
        
        if ((frcLevel & TILE_FRC_LEVEL_5) == TILE_FRC_LEVEL_5)
        {
            result.add(String.valueOf(5));
        }
        
        if ((frcLevel & TILE_FRC_LEVEL_6) == TILE_FRC_LEVEL_6)
        {
            result.add(String.valueOf(6));
        }
        
        if ((frcLevel & TILE_FRC_LEVEL_7) == TILE_FRC_LEVEL_7)
        {
            result.add(String.valueOf(7));
        }

        return TextUtils.join(",", result);
    }

    private static final String resolveStartTime(long startTime)
    {
        // Date takes milliseconds since the epoch, and JalterenDateUtils does the UTC formatting.
        return JalterenDateUtils.getStringFromDateUtc(new Date(startTime));
    }
}
