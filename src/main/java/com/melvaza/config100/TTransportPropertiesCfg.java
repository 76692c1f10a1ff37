package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
   Configuration options related to deploying a project 
   from one server to another.  This class should always be instantiated
   from within the configuration class.
   <p>	<TT><PRE>
   	<u>Attributes</u>
	name		specifies transport id
	recvBufferSize	specifies size of receive buffer
	sendBufferSize	specifies size of send buffer
	bufferSize		specifies default size for send/receive buffer
	connectRetries	specifies the number of connection to retry in case of an error
	timeout		specifies the timeout value for all socket connections
   </PRE></TT>

*/
public class TTransportPropertiesCfg extends TDeployBaseCfg implements Serializable
{
    /**
       String that identifies a transport.
    */
    protected static final String kTagRoot = "transportProperties";
    /**
     * Used for all three buffer sizes until an attribute overrides them.
     */
    protected static final int kDefaultBufferSize = 8000;

    //  other strings specific to this class
    protected static final String kAttrRecvBufferSize  = "recvBufferSize";
    protected static final String kAttrSendBufferSize  = "sendBufferSize";
    protected static final String kAttrBufferSize	= "bufferSize";
    protected static final String kAttrConnectRetries = "connectRetries";
    protected static final String kAttrTimeOut = "timeout";

    //  attribute data
    private String fRecvBufferSize;
    private String fSendBufferSize;
    private String fBufferSize;
    private String fConnectRetries;
    private String fTimeOut;

    private int fintRecvBufferSize;
    private int fintSendBufferSize;
    private int fintBufferSize;
    private int fintTimeOut;


    /**
       @param rootElement the XML or parse tree definition root
       element of a  instance.
       @param parameters
       @param parent
    */
    public TTransportPropertiesCfg(Element rootElement, Dictionary parameters, 
				   TBaseCfg parent) { 
	super(rootElement, parameters, false, parent);

	// if name is null set it to "od"
	// return warning if name is null
	if(getName() == null) {
	    // A missing name is not an error: it is warned about and replaced with "od".
	    String parms[] = new String[] {
				      InQuotes(kTagRoot.toString()),
				      InQuotes("name".toString()),
				      InQuotes("od")};
	    CfgWarning("OdCfgW0004", parms);
	    logBoth("***WARNING - " + parms[0] + " is missing optional " 
		    + parms[1] + " attribute. Using default of "
		    + parms[2] + ".");
	    setName("od");
	}


	// Each default is stored both as text and as an int, so the two forms start out in step.
	fRecvBufferSize = "" + kDefaultBufferSize;
	fintRecvBufferSize = Integer.parseInt(fRecvBufferSize);
	fSendBufferSize = "" + kDefaultBufferSize;
	fintSendBufferSize = Integer.parseInt(fSendBufferSize);
	fBufferSize = "" + kDefaultBufferSize;
	fintBufferSize = Integer.parseInt(fBufferSize);

	// Timeout stays 0 when the attribute is absent or empty.
	fTimeOut = "0";
	fintTimeOut = Integer.parseInt(fTimeOut);

	// if we've made it this far with no problem, set the valid flag
	SetValidity(true);

	// Validity is already set, so a non-numeric size makes Integer.parseInt throw
	// NumberFormatException out of the constructor on a configuration already marked valid.
	fRecvBufferSize = getAttribute(rootElement, kAttrRecvBufferSize, parameters, false);
	if(fRecvBufferSize != null && !fRecvBufferSize.equals("")) {
	    fintRecvBufferSize = Integer.parseInt(fRecvBufferSize);
	    fintBufferSize = fintRecvBufferSize;
	    fBufferSize = fRecvBufferSize;
	}

	// Order matters: recv, then send, then bufferSize, and each later one overwrites the int
	// buffer size. For example recvBufferSize=4096 with sendBufferSize=16384 gives recv 4096, send
	// 16384 and buffer 16384.
	fSendBufferSize = getAttribute(rootElement, kAttrSendBufferSize, parameters, false);
	if(fSendBufferSize != null && !fSendBufferSize.equals("")) {
	    fintSendBufferSize = Integer.parseInt(fSendBufferSize);
	    fintBufferSize = fintSendBufferSize;
	    fBufferSize = fSendBufferSize;
	}

	// An explicit bufferSize wins over both specific sizes: with bufferSize=32000 all three ints
	// become 32000.
	fBufferSize = getAttribute(rootElement, kAttrBufferSize, parameters, false);
	if(fBufferSize != null && !fBufferSize.equals("")) {
	    fintBufferSize = Integer.parseInt(fBufferSize);
	    fintRecvBufferSize = fintBufferSize;
	    fRecvBufferSize = fBufferSize;
	    fintSendBufferSize = fintBufferSize;
	    fSendBufferSize = fBufferSize;
	}

	fConnectRetries = getAttribute(rootElement, kAttrConnectRetries, parameters, false);
	if(fConnectRetries != null && !fConnectRetries.equals("")) {
	    // The parsed number is discarded; parsing only makes a non-numeric value throw, and the
	    // retries stay stored as text.
	    Integer.parseInt(fConnectRetries);
	}

	fTimeOut = getAttribute(rootElement, kAttrTimeOut, parameters, false);
	if(fTimeOut != null && !fTimeOut.equals("")) {
	    fintTimeOut = Integer.parseInt(fTimeOut);
	}
    }

    /**
       @param rootElement  the XML or parse tree definition root
       element of a TTransportPropertiesCfg) instance.
    */
    public TTransportPropertiesCfg(Element rootElement) { 
	this(rootElement, (Dictionary)null, (TBaseCfg)null);
    }

    /**
       @returns the configured attribute value.
    */
    public String getBufferSizeString() { return fBufferSize; }
    /**
       @returns 8000.
    */
    public static int getDefaultBufferSize() { return kDefaultBufferSize; }

    /**
       @returns the configured attribute value.
    */
    public int getBufferSize() { return fintBufferSize; }
    /**
       @returns the configured attribute value.
    */
    public String getRecvBufferSizeString() { return fRecvBufferSize; }
    /**
       @returns the configured attribute value.
    */
    public int getRecvBufferSize() { return fintRecvBufferSize; }
    /**
       @returns the configured attribute value.
    */
    public String getSendBufferSizeString() { return fSendBufferSize; }
    /**
       @returns the configured attribute value.
    */
    public int getSendBufferSize() { return fintSendBufferSize; }
    /**
       @returns the configured attribute value.
    */
    public String getConnectRetries() { return fConnectRetries; }
    /**
       @returns the configured attribute value.
    */
    public String getTimeOutString() { return fTimeOut; }
    /**
       @returns the configured attribute value.
    */
    public int getTimeOut() { return fintTimeOut; }
    /**
       @returns the configured
       <code>com.melvaza.config100.TTransportPropertiesCfg</code> used
       by this instance.
    */
    public com.melvaza.config100.TTransportPropertiesCfg getTransportPropertiesCfg() { 
	return this; 
    }


    /**
     * Unlike the sibling classes, this prints fields even when the configuration is invalid, and
     * shows only the text forms of bufferSize, connectRetries and timeout.
     */
    public String toString() {
	StringBuffer buf = new StringBuffer();      
	buf.append(kTagRoot.toString() + " :\n");      
	buf.append(super.toString());         // all valid subclasses will enter from here.
	buf.append("name" + "=" + buildString(getName(), "\n"));
	buf.append("bufferSize=" + buildString(fBufferSize, "\n"));
	buf.append("connectRetries=" + buildString(fConnectRetries, "\n"));
	buf.append("timeout=" + buildString(fTimeOut, null));
	return buf.toString();
    }
}
