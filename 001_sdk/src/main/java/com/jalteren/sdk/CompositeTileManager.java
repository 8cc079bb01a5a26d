/*
 * Checks composite tile request options, sends metadata requests and builds tile image URLs.
 * Option objects check each value in their setters and throw a CompositeTileManagerException
 * carrying a numeric code, so a bad value fails before any request is made. getMetadata reads
 * every option getter into RequestFactory and runs the request. On success the listener gets the
 * unwrapped result, and on failure it gets the Volley error wrapped in the SDK Error. getUrl
 * builds the image address from the authenticator's composite tiles server path and auth token,
 * and returns null when either is missing.
 */
package com.jalteren.sdk;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.BoundingBox;
import com.jalteren.sdk.model.CompositeTileMetadata;
import com.jalteren.sdk.model.CompositeTileMetadataResponse;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.transport.RequestExecutor;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.transport.ServerType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompositeTileManager
{
    private static final Logger logger = LoggerFactory.getLogger(CompositeTileManager.class);

    private final RequestExecutor executor;
    private final RequestFactory factory;

    /**
     * Uses the shared RequestExecutor singleton and a new factory. The second constructor lets
     * callers supply both.
     */
    CompositeTileManager()
    {
        this(RequestExecutor.getInstance(), new RequestFactory());
    }

    CompositeTileManager(RequestExecutor executor, RequestFactory factory)
    {
        this.executor = executor;
        this.factory = factory;
    }

    public interface ICompositeTileMetadataListener extends IDataResponseListener<CompositeTileMetadata>
    {
    }

    /**
     * The route form needs start and end, and the area form needs a center and a box. Every setter
     * either stores a checked value or throws and leaves the old value in place, and it returns
     * this so calls can be chained.
     */
    public static final class CompositeTileMetadataOptions
    {
        static final int DEFAULT_WIDTH = 256;
        static final int MIN_WIDTH = 64;
        static final int MAX_WIDTH = 1024;
        static final int DEFAULT_HEIGHT = 256;
        static final int MIN_HEIGHT = 64;
        static final int MAX_HEIGHT = 1024;
        static final int DEFAULT_QUALITY = 80;
        static final int MIN_QUALITY = 0;
        static final int MAX_QUALITY = 100;
        public static final String MAP_STYLE_DAY = "day";
        public static final String MAP_STYLE_NIGHT = "night";
        static final int MIN_MAX_ALTERNATES = 0;
        static final int MAX_MAX_ALTERNATES = 1;
        /**
         * Both constructors set start; in the area form it holds the center point.
         */
        private GeoPoint start;
        private GeoPoint end;
        private BoundingBox box;
        private int width = DEFAULT_WIDTH;
        private int height = DEFAULT_HEIGHT;
        private int quality = DEFAULT_QUALITY;
        private String mapStyle = MAP_STYLE_DAY;
        private MapLocale locale = MapLocale.EN;
        /**
         * Only 0 or 1 is accepted, and the default of 0 asks for no alternate routes.
         */
        private int maxAlternates = MIN_MAX_ALTERNATES;

        /**
         * setStart runs first, so an invalid start throws before end is checked.
         */
        public CompositeTileMetadataOptions(GeoPoint start, GeoPoint end)
        {
            setStart(start);
            setEnd(end);
        }

        /**
         * The center is kept in start, and end stays null, which lets getBoundingBox return the
         * box.
         */
        public CompositeTileMetadataOptions(GeoPoint center, BoundingBox boundingBox)
        {
            setStart(center);
            setBoundingBox(boundingBox);
        }

        public final CompositeTileMetadataOptions setStart(GeoPoint value)
        {
            if (!GeoPoint.isValid(value))
            {
                throw new CompositeTileManagerException(CompositeTileManagerException.INVALID_START);
            }
            else
            {
                this.start = value;
            }

            return this;
        }

        final GeoPoint getStart()
        {
            return this.start;
        }

        public final CompositeTileMetadataOptions setEnd(GeoPoint value)
        {
            if (!GeoPoint.isValid(value))
            {
                throw new CompositeTileManagerException(CompositeTileManagerException.INVALID_END);
            }
            else
            {
                this.end = value;
            }

            return this;
        }

        final GeoPoint getEnd()
        {
            return this.end;
        }

        public final CompositeTileMetadataOptions setBoundingBox(BoundingBox value)
        {
            if (!BoundingBox.isValid(value))
            {
                throw new CompositeTileManagerException(CompositeTileManagerException.INVALID_BOUNDING_BOX);
            }
            else
            {
                this.box = value;
            }

            return this;
        }

        final BoundingBox getBoundingBox()
        {
            // Returns the box only while end is null, so end wins when both are set. For example,
            // after setEnd is called on area options, the request gets the end point and a null
            // box.
            return this.end == null ? this.box : null;
        }

        public final CompositeTileMetadataOptions setWidth(int value)
        {
            // The range is inclusive at both ends: 64 and 1024 are accepted, and 63 or 1025 throws
            // INVALID_WIDTH. Height below follows the same rule.
            if (value < MIN_WIDTH
                    || value > MAX_WIDTH)
            {
                throw new CompositeTileManagerException(CompositeTileManagerException.INVALID_WIDTH);
            }
            else
            {
                this.width = value;
            }

            return this;
        }

        final int getWidth()
        {
            return this.width;
        }

        public final CompositeTileMetadataOptions setHeight(int value)
        {
            if (value < MIN_HEIGHT
                    || value > MAX_HEIGHT)
            {
                throw new CompositeTileManagerException(CompositeTileManagerException.INVALID_HEIGHT);
            }
            else
            {
                this.height = value;
            }

            return this;
        }

        final int getHeight()
        {
            return this.height;
        }

        public final CompositeTileMetadataOptions setQuality(int value)
        {
            // Quality is accepted from 0 to 100 inclusive.
            if (value < MIN_QUALITY
                    || value > MAX_QUALITY)
            {
                throw new CompositeTileManagerException(CompositeTileManagerException.INVALID_QUALITY);
            }
            else
            {
                this.quality = value;
            }

            return this;
        }

        final int getQuality()
        {
            return this.quality;
        }

        public final CompositeTileMetadataOptions setMapStyle(String value)
        {
            // TextUtils.isEmpty rejects both null and "", so equalsIgnoreCase below never sees
            // null.
            if (TextUtils.isEmpty(value))
            {
                throw new CompositeTileManagerException(CompositeTileManagerException.INVALID_MAP_STYLE);
            }

            else if (value.equalsIgnoreCase(MAP_STYLE_DAY)
                    || value.equalsIgnoreCase(MAP_STYLE_NIGHT))
            {
                // The value is stored exactly as passed, so "Night" is kept with its capital
                // letter, not turned into MAP_STYLE_NIGHT.
                this.mapStyle = value;
            }
            else
            {
                throw new CompositeTileManagerException(CompositeTileManagerException.INVALID_MAP_STYLE);
            }

            return this;
        }

        final String getMapStyle()
        {
            return this.mapStyle;
        }

        public final CompositeTileMetadataOptions setLocale(MapLocale value)
        {
            if (value == null)
            {
                throw new CompositeTileManagerException(CompositeTileManagerException.INVALID_LOCALE);
            }

            else
            {
                this.locale = value;
            }

            return this;
        }

        /**
         * Returns the request code, not the enum, for example "de" for DE. locale cannot be null
         * because it defaults to EN and the setter rejects null.
         */
        final String getLocale()
        {
            return this.locale.getValue();
        }

        public final CompositeTileMetadataOptions setMaxAlternateRoutes(int value)
        {
            if (value < MIN_MAX_ALTERNATES
                    || value > MAX_MAX_ALTERNATES)
            {
                throw new CompositeTileManagerException(CompositeTileManagerException.INVALID_MAX_ALTERNATES);
            }
            else
            {
                this.maxAlternates = value;
            }

            return this;
        }

        final int getMaxAlternateRoutes()
        {
            return this.maxAlternates;
        }

        /**
         * This text is what the debug log in getMetadata prints for the options.
         */
        @Override
        public final String toString()
        {
            StringBuilder str = new StringBuilder();

            str.append(this.getClass().getSimpleName());
            str.append(" = {");
            str.append("start: \"");
            str.append(this.getStart());
            str.append("\", end: \"");
            str.append(this.getEnd() == null ? "null" : this.getEnd());
            str.append("\", boundingBox: \"");
            // For route options this prints "null" even if a box was set, because getBoundingBox
            // hides the box whenever end is present.
            str.append(this.getBoundingBox() == null ? "null" : this.getBoundingBox());
            str.append("\", width: \"");
            str.append(this.getWidth());
            str.append("\", height: \"");
            str.append(this.getHeight());
            str.append("\", quality: \"");
            str.append(this.getQuality());
            str.append("\", mapStyle: \"");
            str.append(this.getMapStyle());
            str.append("\", locale: \"");
            str.append(this.getLocale());
            str.append("\", maxAlternates: \"");
            str.append(this.getMaxAlternateRoutes());
            str.append("\"}");

            return str.toString();
        }
    }

    public final ICancellable getMetadata(CompositeTileMetadataOptions options,
                                          final ICompositeTileMetadataListener listener)
    {
        // Both arguments are checked before any logging or request. The generic required-value
        // exceptions are turned into CompositeTileManagerException through as.
        if (options == null)
        {
            throw JalterenException.getOptionsRequiredException().as(CompositeTileManagerException.class);
        }
        else if (listener == null)
        {
            throw JalterenException.getCallbackRequiredException().as(CompositeTileManagerException.class);
        }

        logger.debug("Requesting composite tile metadata: {}.", options);

        // The arguments are positional and must match the factory method's order. At most one of
        // end and bounding box is non-null here, and the value of execute() is what this method
        // returns as ICancellable.
        return factory.createCompositeTileMetadataRequest(options.getStart(), options.getEnd(), options.getBoundingBox(), options
                .getWidth(), options.getHeight(), options.getQuality(), options.getMapStyle(), options.getLocale(), options.getMaxAlternateRoutes(),
                                                          new Response.Listener<CompositeTileMetadataResponse>()
                                                          {
                                                              @Override
                                                              public final void onResponse(CompositeTileMetadataResponse result)
                                                              {
                                                                  CompositeTileManager.logger
                                                                          .trace(
                                                                                  "Result: {}.",
                                                                                  result);
                                                                  // The listener gets the payload from
                                                                  // result.getResult(), not the response wrapper.
                                                                  listener.onResult(
                                                                          result.getResult());
                                                              }
                                                          },
                                                          new Response.ErrorListener()
                                                          {
                                                              @Override
                                                              public final void onErrorResponse(final VolleyError error)
                                                              {
                                                                  // Error sorts the VolleyError into network, server
                                                                  // or SDK type and pulls out any server status id.
                                                                  listener.onError(new Error(error));
                                                              }
                                                          }).execute();
    }

    /**
     * Holds the single required image key; both the constructor and the setter reject a null or
     * empty key.
     */
    public static final class CompositeTileOptions
    {
        private String imageKey;

        public CompositeTileOptions(String imageKey)
        {
            setImageKey(imageKey);
        }

        public final CompositeTileOptions setImageKey(String value)
        {
            if (TextUtils.isEmpty(value))
            {
                throw new CompositeTileManagerException(CompositeTileManagerException.INVALID_IMAGE_KEY);
            }
            else
            {
                this.imageKey = value;
            }

            return this;
        }

        final String getImageKey()
        {
            return this.imageKey;
        }

        @Override
        public final String toString()
        {
            StringBuilder str = new StringBuilder();

            str.append(this.getClass().getSimpleName());
            str.append(" = {");
            str.append("imageKey: \"");
            str.append(this.getImageKey());
            str.append("\"}");

            return str.toString();
        }
    }

    /**
     * Works synchronously and returns the URL string, or null when credentials or the server path
     * are not ready yet.
     */
    public final String getUrl(CompositeTileOptions options)
    {
        if (options == null)
        {
            throw JalterenException.getOptionsRequiredException().as(CompositeTileManagerException.class);
        }

        logger.debug("Get composite tile url: {}", options);

        final Uri.Builder uriBuilder = new Uri.Builder();
        final String compositeTilesRoot = executor.getAuthenticator().getServerPath(ServerType.COMPOSITE_TILES);
        final String authToken = executor.getAuthenticator().getAuthToken();

        // If either the token or the root is empty, a token refresh is started and null is
        // returned, so callers must handle null.
        if (TextUtils.isEmpty(authToken)
                || TextUtils.isEmpty(compositeTilesRoot))
        {
            logger.debug("Url can't be built, token missing. Requesting new token.");
            executor.getAuthenticator().refreshToken();
            return null;
        }

        // The root is used as an already-encoded path, while the query values are encoded by
        // appendQueryParameter. For example, key "k1" gives root +
        // "/GetImage?authtoken=<token>&imagekey=k1".
        uriBuilder.encodedPath(compositeTilesRoot);
        uriBuilder.appendEncodedPath("GetImage");
        uriBuilder.appendQueryParameter("authtoken", authToken);
        uriBuilder.appendQueryParameter("imagekey", options.getImageKey());

        return uriBuilder.toString();
    }

    /**
     * The codes 14001 to 14010 name each rejected option value.
     */
    public static final class CompositeTileManagerException extends JalterenException
    {
        private static final long serialVersionUID = 1L;
        public static final int INVALID_START = 14001;
        public static final int INVALID_END = 14002;
        public static final int INVALID_BOUNDING_BOX = 14003;
        public static final int INVALID_WIDTH = 14004;
        public static final int INVALID_HEIGHT = 14005;
        public static final int INVALID_QUALITY = 14006;
        public static final int INVALID_MAP_STYLE = 14007;
        public static final int INVALID_LOCALE = 14008;
        public static final int INVALID_MAX_ALTERNATES = 14009;
        public static final int INVALID_IMAGE_KEY = 14010;

        /**
         * This block runs once when the class is loaded. It puts the text for each code into the
         * errorMap inherited from JalterenException.
         */
        static
        {
            errorMap.put(INVALID_START, "Invalid start location.");
            errorMap.put(INVALID_END, "Invalid end location.");
            errorMap.put(INVALID_BOUNDING_BOX, "Invalid bounding box value.");
            errorMap.put(INVALID_WIDTH, "Invalid width.");
            errorMap.put(INVALID_HEIGHT, "Invalid height.");
            errorMap.put(INVALID_QUALITY, "Invalid image quality.");
            errorMap.put(INVALID_MAP_STYLE, "Invalid map style.");
            errorMap.put(INVALID_LOCALE, "Invalid locale.");
            errorMap.put(INVALID_MAX_ALTERNATES, "Invalid value for max. alternate routes.");
            errorMap.put(INVALID_IMAGE_KEY, "Invalid image key.");
        }

        CompositeTileManagerException(int status)
        {
            super(status);
        }

        CompositeTileManagerException(String msg, int status)
        {
            super(msg, status);
        }
    }

    /**
     * Different locales supported for composite tile maps.
     */
    public enum MapLocale
    {
        /**
         * English locale.
         */
        EN("en"),
        /**
         * German locale.
         */
        DE("de"),
        /**
         * French locale.
         */
        FR("fr"),
        /**
         * Italian locale.
         */
        IT("it"),
        /**
         * Spanish locale.
         */
        ES("es"),
        /**
         * Russian locale.
         */
        RU("ru");

        /**
         * The lower-case code sent as the locale parameter.
         */
        private final String value;

        private MapLocale(String value)
        {
            this.value = value;
        }

        /**
         * Get the value to be use in the 'locale' parameter of request.
         *
         * @return the string representing the locale.
         */
        public final String getValue()
        {
            return this.value;
        }

        /**
         * Get the MapLocale instance from a string.
         * If the string doesn't match one of the corresponding locale, it defaults to English.
         *
         * @param value the locale's string value.
         *
         * @return the MapLocale that corresponds to the input value (or English if no matching).
         */
        public static final MapLocale fromString(String value)
        {
            // The match ignores case, so "FR" gives FR. A null or unknown value such as "pt"
            // matches no entry, because equalsIgnoreCase(null) is false, and falls through to EN.
            for (MapLocale loc : values())
            {
                if (loc.getValue().equalsIgnoreCase(value))
                {
                    return loc;
                }
            }

            return EN;
        }
    }
}
