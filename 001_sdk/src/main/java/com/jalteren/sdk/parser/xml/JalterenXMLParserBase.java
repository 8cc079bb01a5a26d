package com.jalteren.sdk.parser.xml;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jalteren.sdk.network.response.JalterenError;
import com.jalteren.sdk.parser.INetworkResponseParser;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**********************************************************************
 * Jalteren XML Parsing Base
 **********************************************************************
 * Jalteren XML parsing means that we MUST have a Jalteren tag in all
 * our XML responses
 * 
 * This base parser checks for a valid server response (statusId & statusText)
 * before parsing and facilitating the XML document to a server
 * response object.
 *  
 **********************************************************************/
public abstract class JalterenXMLParserBase<T> implements INetworkResponseParser<T>
{

    /**********************************************************************
     * Constant Fields
     **********************************************************************/
    protected static final String ELEM_JALTEREN        = "Jalteren";

    /**********************************************************************
     * Constants private
     **********************************************************************/
    private static final String ATTR_STATUS_ID      = "statusId";
    private static final String ATTR_STATUS_TEXT    = "statusText";

    /**********************************************************************
     * Accessors
     **********************************************************************/
    private int statusId = Integer.MIN_VALUE;
    /**
     * statusId and statusText are not reset at the start of parse, so an instance reused for a
     * second response keeps the earlier values if the new root lacks those attributes.
     */
    private String statusText = "";

    /*************************************************************
     * implementation of INetworkResponseParser
     ************************************************************/
    @Override
    public T parse( NetworkResponse response ) throws VolleyError
    {
        try 
        {
            // Parse status and get document to provide
            // to the sub class 
            Node root = parseStatus(response);
            
            // If we have a success result continue
            if(statusId == 0)
            {
                // Status 0 is success; the subclass builds the entity from the root node.
                return parseEntity(root);
            }
            else
            {
                // If we have a status ID return
                // if not, we have a parsing ERROR
                if(statusId == Integer.MIN_VALUE)
                {
                    // Integer.MIN_VALUE means the root carried no statusId attribute.
                    throw new ParseError(response);
                }
                else
                {
                    throw new JalterenError(getStatusId(), getStatusText());
                }
                
            }
        }
        catch(JalterenError ie)
        {
            // Only JalterenError passes through unchanged; the ParseError thrown above is caught by
            // the next handler and wrapped in a new ParseError.
            throw ie;
        }
        catch(Exception e)
        {
            // XML syntax errors, a refused DOCTYPE, a non-numeric statusId and any exception from
            // parseEntity all become ParseError.
            throw new ParseError(e);
        }
    }
    
    /********************************************************************************
     * Parse the received Node object(s) to build the entity, each
     * sub-classed entity need to implements its own xml handling
     ********************************************************************************/
    protected abstract T parseEntity(Node root) throws Exception;
    
    /********************************************************************************
     * Parse the status information from the response and return 
     * the root node to the subclass for further processing
     ********************************************************************************/
    protected Node parseStatus(NetworkResponse response) throws Exception
    {
        DocumentBuilderFactory dbfac    = DocumentBuilderFactory.newInstance();
        DocumentBuilder        docBuilder = null;
        Document               doc      = null;
        Node                   root     = null;
        NamedNodeMap           attrs    = null;
        String                 xmldata   = null;
        
        // Refuse DOCTYPE declarations where the parser supports it
        try
        {
            // Makes any DOCTYPE a parse error; a parser that rejects the feature throws
            // ParserConfigurationException, which is ignored so parsing still goes ahead.
            dbfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }
        catch(ParserConfigurationException pce)
        {
            // Feature not supported by this parser
        }
        // Set even when the DOCTYPE feature above is unavailable.
        dbfac.setExpandEntityReferences(false);
        
        // Build a dom parser
        docBuilder = dbfac.newDocumentBuilder();
            
        // Get the data from the network response object
        xmldata = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            
        // Parse doc and root node
        doc = docBuilder.parse(new InputSource(new StringReader(xmldata)));
        // The root is the document element, so a leading comment or processing instruction is
        // passed over.
        root = doc.getDocumentElement();
                
        // Get the root attributes
        attrs = root.getAttributes();
                    
        // Enumerate over attribute for values we want
        for(int i = 0; i < attrs.getLength(); i++)
        {
            // Get STATUS Id
            if(attrs.item(i).getNodeName().equals(ATTR_STATUS_ID))
            {
                // Example: statusId="0" gives 0, success; a non-numeric value throws
                // NumberFormatException.
                statusId = Integer.parseInt(attrs.item(i).getNodeValue());
            }
                        
            // Get STATUS TEXT
            if(attrs.item(i).getNodeName().equals(ATTR_STATUS_TEXT))
            {
                statusText = attrs.item(i).getNodeValue();
            }
        }
            
        // No error at this point so it is okay to return
        return root;
    }
    
    /**
     * Both getters report the last parsed response, or MIN_VALUE and empty text before any parse.
     */
    public int getStatusId() 
    {
        return statusId;
    }

    public String getStatusText() 
    {
        return statusText;
    }
    
}
