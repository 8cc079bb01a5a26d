package com.jalteren.sdk.parser.xml;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jalteren.sdk.network.response.JalterenError;
import com.jalteren.sdk.parser.INetworkResponseParser;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;

/**********************************************************************
 * Jalteren XML Parser
 **********************************************************************
 * Jalteren XML parsing means that we MUST have a Jalteren tag in all
 * our XML responses
 * 
 * This base parser checks for a valid server response (statusId & statusText)
 * before parsing and facilitating the XML document to a server
 * response object.
 *  
 **********************************************************************/
public class JalterenXMLGSONParserBase<T extends XMLEntityBase> implements INetworkResponseParser<T>
{
    // Entity of type T
    protected T entity;
    
    // Type of object to instantiate
    protected Class<T> clazz;
    
    /****************************************************************
     * Constructor
     ****************************************************************/
    public JalterenXMLGSONParserBase(final Class<T> clazz)
    {
        // Save the clazz
        this.clazz = clazz;
    }

    /***************************************************************
     * Parses the network response into the standard object form
     ***************************************************************/
    @Override
    public T parse( NetworkResponse response ) throws VolleyError
    {
        Serializer persister = null;
        
        try 
        {
            // Props
            String xmldata = null;
            
            // Converts byte[] of data to string format
            xmldata = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            
            // Create the XML reader using our class
            if( getSerializationStrategy() == null )
            {
                // getSerializationStrategy is called twice, so an override should return the same
                // value each time; null means a default Persister.
                persister = new Persister();
            }
            else
            {
                persister = new Persister(getSerializationStrategy());
            }
            
            // Deserialize into an object
            T entity = persister.read(clazz, xmldata);
            
            // If we have a non-successful result then try to
            // get the XML body of the result to determine what 
            // error occurred
            if(entity.getStatusId() != 0)
            {
                // Integer.MIN_VALUE means no status was read and becomes a ParseError; any other
                // non-zero value becomes an JalterenError carrying the server's id and text.
                if(entity.getStatusId() == Integer.MIN_VALUE)
                {
                    throw new ParseError(response);
                }
                else
                {
                    // Create JalterenError object from xml response
                    throw new JalterenError(entity.getStatusId(), entity.getStatusText());
                }
            }
  
            // Only a statusId of 0 reaches here. The local entity is returned; the protected
            // entity field is not assigned by this method.
            return entity;
        }
        catch(VolleyError ve)
        {
            // VolleyErrors thrown above pass through unwrapped.
            throw ve;
        }
        catch(Exception e)
        {
            // Persister read failures, including XML that does not fit clazz, become ParseError.
            throw new ParseError(e);
        }
    }
    
    /*************************************************
     * Returns the strategy to use when serializing the entity 
     *************************************************/
    public Strategy getSerializationStrategy()
    {
        // Subclasses override this to supply a Strategy; the default null builds a plain
        // Persister.
        return null;
    }
    
}
