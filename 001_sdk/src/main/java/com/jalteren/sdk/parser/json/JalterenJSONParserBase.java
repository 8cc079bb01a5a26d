package com.jalteren.sdk.parser.json;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.jalteren.sdk.network.response.JalterenError;
import com.jalteren.sdk.parser.INetworkResponseParser;

/**********************************************************************
 * Jalteren Parser for JSON Response Data
 **********************************************************************
 * This parser uses the GSON library to convert a JSON object into
 * the expected JalterenJSONBase object
 *
 **********************************************************************/
public class JalterenJSONParserBase<T extends JSONEntityBase> implements INetworkResponseParser<T>
{
    // Maps the json result into this T object by GSON
    protected T entity;

    // Type of object to instantiate
    protected Class<T> clazz;

    // Gson instance
    private final Gson gson;

    /****************************************************************
     * Constructor
     ****************************************************************/
    public JalterenJSONParserBase(final Class<T> clazz)
    {
        // Create a simple GSON object
        gson = new Gson();

        // Save the clazz
        this.clazz = clazz;
    }

    /***************************************************************
     * Parses the network response into the standard object form
     ***************************************************************/
    @Override
    public T parse(NetworkResponse response) throws VolleyError
    {
        // The result is also kept in the entity field, so one parser instance should not parse two
        // responses at once.
        try
        {
            // Converts byte[] of data to string format
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // Need to handle the events response via building the object,
            // to get the status ID
            entity = gson.fromJson(jsonString, clazz);

            // If we have a non-successful result then try to
            // get the JSON body of the result to determine what
            // error occurred
            if (entity.statusId != 0)
            {
                // Integer.MIN_VALUE is taken to mean no status was read and is reported as a
                // ParseError, not an JalterenError.
                if (entity.statusId == Integer.MIN_VALUE)
                {
                    throw new ParseError(response);
                }
                else
                {
                    // Create JalterenError object from json response
                    throw new JalterenError(entity.statusId, entity.statusText);
                }
            }

            return entity;
        }
        catch(VolleyError ve)
        {
            // Rethrown as is so ParseError and JalterenError, both VolleyErrors, are not rewrapped
            // below.
            throw ve;
        }
        catch(Exception e)
        {
            // Charset failures, Gson syntax errors and a null entity from an empty body all end
            // here as ParseError.
            throw new ParseError(e);
        }
    }

}
