package com.jalteren.sdk.transport;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jalteren.sdk.model.IEntity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An {@link RequestParserBase} reads the response body (decompressing GZIP if needed),
 * parses it into an entity and checks the entity status.
 */
public abstract class RequestParserBase<T extends IEntity> implements IResponseParser<T> {

    private static final Logger logger = LoggerFactory.getLogger(RequestParserBase.class);

    private static final String CONTENT_ENCODING_HEADER = "Content-Encoding";

    private static final String CONTENT_ENCODING_GZIP = "gzip";

    protected final Class<T> clazz;

    /**
     * Holds the most recent parse result. Each call to parse() overwrites it, so one parser
     * instance keeps only the last entity.
     */
    protected T entity;

    protected RequestParserBase(Class<T> entityClazz) {
        this.clazz = entityClazz;
    }

    @Override
    public final T parse(NetworkResponse response) throws VolleyError {

        try {
            String resultString = "";
            // The header key is looked up case-sensitively as "Content-Encoding". Only its value
            // is compared ignoring case.
            if (response.headers.containsKey(CONTENT_ENCODING_HEADER)
                    && response.headers.get(CONTENT_ENCODING_HEADER)
                            .equalsIgnoreCase(CONTENT_ENCODING_GZIP)) {
                logger.trace("Response is compressed with GZIP, decompressing.");
                GZIPInputStream gzipInputStream =
                        new GZIPInputStream(new ByteArrayInputStream(response.data));

                InputStreamReader inputStreamReader = new InputStreamReader(gzipInputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line = null;
                // readLine strips terminators, so line breaks are dropped from the decompressed
                // text.
                while ((line = bufferedReader.readLine()) != null) {
                    resultString += line;
                }
                inputStreamReader.close();
                bufferedReader.close();
                gzipInputStream.close();
            }
            else {
                resultString =
                        new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            }

            logger.trace("Raw response: \n{}", resultString);
            entity = parseString(resultString);

            // A status of 0 means success. Integer.MIN_VALUE marks a status that was never parsed.
            // Any other value becomes an JalterenError with the server's status text.
            if (entity.getStatusId() != 0) {
                if (entity.getStatusId() == Integer.MIN_VALUE) {
                    // Actually we have parse issue here, but in case if we didn't handle parsing
                    // correctly statusId would be Int.Min. so let's treat it as parse error.
                    throw new ParseError(response);
                }
                throw new JalterenError(entity.getStatusId(), entity.getStatusText());
            }

            entity.postParse();
            return entity;
        } catch (ParseError e) {
            throw e;
        } catch (VolleyError e) {
            throw e;
        } catch (Exception e) {
            throw new ParseError(e);
        }
    }

    protected abstract T parseString(String responseString) throws ParseError;

}
