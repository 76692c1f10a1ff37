/*
 * Describes one node of a nodeSet by name, host, port, timeout, hubRoot and targetArea. It is
 * built either from a node XML element through the protected constructor, which checks the tag and
 * the required host and port before marking itself valid, or directly from values, which marks it
 * valid at once. Getters expose the fields, toString joins them with colons, and getXML writes a
 * node back out, with a static variant that wraps a whole map of nodes in a nodeSet element.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The <node> element as it appears inside <nodeSet>.
 *
 */

public class TNodeSetNodeCfg extends TNodeCfg  implements Serializable   
{
    //  Output debugging info switch
    protected static final boolean kDEBUG = false;

    //  Needed for constructor
    protected static final String kTagRoot = "node";
    protected static final String kAttrPort = "port";
    protected static final String kAttrTimeout = "timeout";

    protected static final String kAttrHubRoot = "hubRoot";
    protected static final String kAttrTargetArea = "targetArea";

    private int fPort;
    private int fTimeout;

    private String fHubRoot;
    private String fTargetArea;
    private String fNameWithCase;

    /**
     * Builds the node from its XML element.
     * @param rootElement
     */
    public TNodeSetNodeCfg(Element rootElement)
    {
        // Passes no parameter dictionary and no parent to the parsing constructor.
        this(rootElement, null, null);
    }

	/**
	 * Creates a node without hubRoot and targetArea.
	 * @param name
	 * @param host
	 * @param port
	 */
	public TNodeSetNodeCfg( String name, String host, int port )
	{
		super( name, host );

	    setPort(port);
	    setHubRoot(null);
	    setTargetArea(null);

        // Set directly rather than through SetValidity; no tag, host or port check runs on this
        // path.
        fIsValid = true ;
	}
    
	/**
	 * Constructor for use in storing nodeSet nodes in the Directives Object.
	 * @param name
	 * @param host
	 * @param port
	 * @param hubRoot
	 * @param targetArea
	 */
	public TNodeSetNodeCfg( String name
			, String host
			, int port
			, String hubRoot
			, String targetArea)
	{
		super( name, host );
	    setPort(port);
	    setHubRoot(hubRoot);
	    setTargetArea(targetArea);

        fIsValid = true ;
	}
    
	public String toString()
    {
        StringBuffer buf = new StringBuffer();

        // Unlike the invalid case in TNodeRestrictionCfg, the placeholder is followed by the
        // fields rather than replacing them.
        if (!isValid())
            buf.append("        (invalid node set node configuration)");
		
		buf.append(buildString(getName(), ":"));
		buf.append(buildString(getHostName(), ":"));
        buf.append(buildString(getPortString(), ":"));
		buf.append(buildString(getTimeoutString(), ":"));

		buf.append(buildString(getHubRoot(), ":"));
		buf.append(buildString(getComment(), ":"));
		buf.append(buildString(getKeyFileString(), ":"));

        return (buf.toString());
    }

    public String getPortString()
    {
		return String.valueOf(fPort);
    }
    public int getPort()
    {
		return fPort;
    }
	public String getTimeoutString()
    {
        return String.valueOf(fTimeout);
    }
    public int getTimeout()
    {
        return fTimeout;
    }

	public String getHubRoot()
	{
		return fHubRoot;
	}
	public String getTargetArea()
	{
		return fTargetArea;
	}

    /**
     * Returns the node name with its case preserved as it was read in.
     */
    public String getNameWithCase()
    {
    	return fNameWithCase;
    }

    /**
     * Builds the node from its XML element.
     * @param rootElement
     */
    protected TNodeSetNodeCfg(Element rootElement, Dictionary parameters,
                              TBaseCfg parent)
    {
        super(rootElement, parameters, false, parent);

		debug("constructor");

		// These defaults come first, so any early return leaves port 0 and an empty hubRoot and
		// targetArea (empty strings here, where the value constructors store null).
		setPort(0);
		setHubRoot("");
		setTargetArea("");

		String      rootTag = rootElement.getTagName();
        if (! rootTag.equals(kTagRoot))
        {
            String[] parms =  { "node".toString(), 
			InQuotes(rootTag)};
            CfgError("ConfgE0001", parms);
            return;
        }
        else
        {
            debug("TNodeSetNodeCfg: constructor: rootTag = "+ rootTag);
			// The host is taken from what the base constructor has already read; a missing or
			// empty host logs ConfgE0002 and skips SetValidity.
			String hostName = getHostName();
            if ((hostName == null) ||  hostName.equals(""))
            {			
                // host cannot be null
                String[] parms =  { "host".toString(), kTagRoot.toString() };
                CfgError("ConfgE0002", parms);
			}
            else
            {
                hostName = null;
		// Read straight from the attribute so that fNameWithCase keeps the spelling as written.
		String nameWithCase = getAttribute(rootElement, "name", parameters, false);
				fNameWithCase = nameWithCase;

				// port cannot be null
				String port = getAttribute(rootElement, kAttrPort, parameters, false);
				// A missing port returns before SetValidity(true), leaving the port at its default
				// of 0.
				if (port == null || port.equals("")) {
    				String[] parms =  { kAttrPort.toString(), kTagRoot.toString() };
                	CfgError("ConfgE0002", parms);
            		return;
				} else {
      			    setPort(port);
				}

				String timeout = getAttribute(rootElement, kAttrTimeout, parameters, false);
				// Only null is skipped here; an empty value reaches setTimeout, which fails to
				// parse it and stores 0.
				if (timeout != null) {
					setTimeout(timeout);
				}

				String hubRoot = getAttribute(rootElement, kAttrHubRoot,
				                        parameters, false);
				if ((hubRoot != null) &&
					!hubRoot.equals(""))
					setHubRoot(hubRoot);

				String targetArea = getAttribute(rootElement, kAttrTargetArea,
				                        parameters, false);
				if ((targetArea != null) &&
					!targetArea.equals(""))
					setTargetArea(targetArea);

				// Reached only when the tag, host and port checks have all passed.
				SetValidity(true);
			}
		}
    }

    protected void setPort(int port)
    {
		fPort = port;
    }
    protected void setPort(String port)
    {
		// Any parse failure, including a null string, stores 0; "8080" gives 8080 and "abc" gives
		// 0.
		try {
			fPort = Integer.parseInt(port);
		} catch (Exception e) {
			fPort = 0;
		}
	}

    protected void setTimeout(String timeout)
    {
		try {
			fTimeout = Integer.parseInt(timeout);
		} catch (Exception e) {
			fTimeout = 0;
		}
    }

    protected void setHubRoot(String hubRoot)
    {
    	debug("setHubRoot(" + hubRoot + ")");
		fHubRoot = hubRoot;
    }
    protected void setTargetArea(String targetArea)
    {
		fTargetArea = targetArea;
    }

	public String getXML() {
		StringBuffer buff = new StringBuffer();

		buff.append("<node");
		// Timeout is not written, so a node read from XML with a timeout produces XML without one.
		buff.append(" name=").append(InQuotes(getName(), "\"\""));
		buff.append(" host=").append(InQuotes(getHostName(), "\"\""));
		buff.append(" port=").append(InQuotes(getPortString(), "\"\""));
		buff.append(" hubRoot=").append(InQuotes(getHubRoot(), "\"\""));
		buff.append(" targetArea=").append(InQuotes(getTargetArea(), "\"\""));
		buff.append(" comment=").append(InQuotes(getComment(), "\"\""));
		buff.append("/>");

		return buff.toString();
	}

	public static String getXML(Map nodeSet) {
		StringBuffer buff = new StringBuffer();
		Iterator i;

		buff.append("<nodeSet>\n");
		
		// Nodes appear in the map's iteration order, each indented four spaces on its own line; a
		// value that is not a TNodeSetNodeCfg throws ClassCastException.
		for ( i = nodeSet.values().iterator() ; i.hasNext() ; ) {
			TNodeSetNodeCfg node = (TNodeSetNodeCfg)i.next();
			buff.append("    ").append(node.getXML()).append("\n");
		}

		buff.append("</nodeSet>\n");

		return buff.toString();
	}

	/**
	 * Has an empty body, so the debug calls in this class produce no output.
	 */
	private void debug(String message) {
	}
}
