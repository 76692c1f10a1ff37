/*
 * Reads a listenerProperties DOM element into typed listener settings: port, timeout, partner
 * checking, transient directory, completed-queue capacity, path registry checking and target link
 * following. The main constructor parses every attribute once, each through getAttribute with the
 * parameter dictionary, and fills in defaults. The other two constructors delegate to it with
 * checkName false. The getters return the stored strings or parse them on each call, so the
 * integer getters can throw when a stored string is not numeric.
 */
package com.melvaza.config100;

import java.io.File;
import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

public class TListenerPropertiesCfg extends TDeployBaseCfg
    implements Serializable
{
    // tag and attribute names
    protected static final String kTagRoot  = "listenerProperties";

    protected static final String kAttrBindPort = "bindPort";
    protected static final String kAttrPort = "port";
    protected static final String kAttrTimeout = "timeout";
    protected static final String kAttrTranDirectory = "transientDirectory";
    protected static final String kAttrStrictNameChecking
	= "strictPartnerChecking";
    protected static final String kAttrCompletedQueueCapacity
		= "completedQueueCapacity";
    protected static final String kAttrPathRegistryChecking
		= "pathRegistryChecking";
    protected static final String kAttrAllowTargetFollowLinks
		= "allowTargetFollowLinks";

    private String fBindPort = null;
    private String fTimeout;
    /**
     * Holds the code from getBooleanAttribFromString. isStrictPartnerChecking treats only 101 as
     * true, and 102 marks the attribute as absent.
     */
    private int fStrictPartnerChecking;
    private String fCompletedQueueCapacity = "50";
    private int    fintCompletedQueueCapacity = 50;
    private String fTransientDir;
    private String fPathRegistryChecking;
    private int fAllowTargetFollowLinks;

    protected static final int MAXIMUM_COMPLETED_QUEUE_CAPACITY = 100;

    // Default name used when no name is configured
    protected static final String kServiceName = "MelvazaOpenDeploy";

    public TListenerPropertiesCfg(Element rootElement, Dictionary parameters, 
								  boolean checkName, TBaseCfg parent)
	{
		super(rootElement, parameters, checkName, parent);

		// Validity is set before parsing. A missing port below reports an error but does not clear
		// it.
		SetValidity(true);

		// The port attribute wins. bindPort is read only when port is null or empty, and the error
		// names bindPort when both are missing.
		this.fBindPort = getAttribute(rootElement, kAttrPort, parameters, false);
		if(this.fBindPort == null || this.fBindPort.equals(""))
		{
			this.fBindPort = getAttribute(rootElement, kAttrBindPort, parameters, false);
		}
		if(this.fBindPort == null || this.fBindPort.equals(""))
		{
			String[] parms = { InQuotes(kAttrBindPort), InQuotes(kTagRoot) };
			CfgError( "OdCfgE0017", parms );
			logBoth("***ERROR - " + parms[0] + " attribute missing in " + parms[1]);
		}

		this.fTimeout = getAttribute(rootElement, kAttrTimeout, parameters, false);
		if(this.fTimeout == null || this.fTimeout.equals(""))
		{
			// A missing or empty timeout becomes "0", so getTimeout returns 0 rather than
			// throwing.
			this.fTimeout = "0";
		}

	    // Any name the base class already read is kept. Only a null name gets the default service
	    // name.
	    if(this.getName() == null)
	    {
		    this.setName(kServiceName);
	    }

		String wrkStr = getAttribute(rootElement, kAttrStrictNameChecking, parameters, false);

		this.fStrictPartnerChecking = getBooleanAttribFromString( wrkStr );
		// -1 means the attribute was not given; store 102 (not set)
		if (this.fStrictPartnerChecking == -1)
			this.fStrictPartnerChecking = 102;

		this.fTransientDir = "";
		String tmpStr = getAttribute(rootElement, kAttrTranDirectory, parameters, false);
		if (tmpStr != null)
		{
			// Forward slashes become the platform separator, for example "logs/tmp" becomes
			// "logs\tmp" where the separator is a backslash. A missing attribute leaves the
			// directory as "".
			tmpStr = tmpStr.replace('/', File.separator.charAt(0));
			this.fTransientDir = tmpStr;
		}

		this.fCompletedQueueCapacity = getAttribute(rootElement, kAttrCompletedQueueCapacity, parameters, false);
		// Values above 100 are clamped in both fields, so "250" becomes 100 and "100". Negative
		// numbers pass unchanged. Non-numeric text such as "abc" sets the integer to 50 but keeps
		// the string "abc".
		if (fCompletedQueueCapacity != null && fCompletedQueueCapacity != "") {
			try {
				this.fintCompletedQueueCapacity = Integer.parseInt(fCompletedQueueCapacity);
				if (this.fintCompletedQueueCapacity > MAXIMUM_COMPLETED_QUEUE_CAPACITY) {
					this.fintCompletedQueueCapacity = MAXIMUM_COMPLETED_QUEUE_CAPACITY;
					this.fCompletedQueueCapacity    = new Integer(MAXIMUM_COMPLETED_QUEUE_CAPACITY).toString();
				}
			} catch (NumberFormatException nfex) {
				// hardcoded default value of 50
				this.fintCompletedQueueCapacity=50;
			}
		}

		fPathRegistryChecking = getAttribute(rootElement, kAttrPathRegistryChecking, parameters, false);
		// Only a null result gets "no". An empty string is stored as is.
		if ( fPathRegistryChecking == null ) fPathRegistryChecking = "no";

		// This value has no -1 remapping, so it keeps whatever code getBooleanAttribFromString
		// returns. isAllowTargetFollowLinks is true only for 101.
		this.fAllowTargetFollowLinks = getBooleanAttribFromString(getAttribute(rootElement, kAttrAllowTargetFollowLinks, parameters, false));

    }

    public TListenerPropertiesCfg(Element rootElement)
	{
		this(rootElement, null, false, null);
    }

    public TListenerPropertiesCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
	{
		this(rootElement, parameters, false, parent);
    }

    public String getPortString()
	{
		return this.getBindPortString();
    }

    public String getBindPortString()
	{
		return this.fBindPort;
    }

    public String getDir()
	{
		return this.fTransientDir;
    }

    public int getPort() 
	{
		return this.getBindPort();
    }

    public int getBindPort() 
	{
		// Parses the stored string on every call. Integer.parseInt throws NumberFormatException if
		// the port was never found (null) or is not a number.
		return Integer.parseInt(this.fBindPort);
    }

    public String getTimeoutString()
	{
		return this.fTimeout;
    }

    public int getTimeout()
	{
		return Integer.parseInt(this.fTimeout);
    }

	public int getStrictPartnerChecking()
	{
		return fStrictPartnerChecking;
	}

	public boolean isStrictPartnerChecking()
	{
		if ( fStrictPartnerChecking == 101 )
			return true;

		return false;
	}

	public boolean isAllowTargetFollowLinks()
	{
		if ( fAllowTargetFollowLinks == 101 )
			return true;

		return false;
	}


    public String getCompletedQueueCapacityString()
	{
		return this.fCompletedQueueCapacity;
	}

    public int getCompletedQueueCapacity()
	{
		return this.fintCompletedQueueCapacity;
	}


	/**
	 * @return the string value of the <code>pathRegistryChecking</code>
	 * attribute, or "no" if the attribute is not present.
	 */
	public String getPathRegistryChecking()
	{
		return fPathRegistryChecking;
	}

    public String toString()
    {
		StringBuffer buf = new StringBuffer();
		buf.append(kTagRoot + " :");
		buf.append("\n\t" + super.toString());

		buf.append("\n\tport (string)  =" + getBindPortString());
		// getBindPort and getTimeout are called here, so toString throws the same
		// NumberFormatException when either stored string is missing or not numeric.
		buf.append("\n\tport (integer) =" + getBindPort());

		buf.append("\n\ttimeout (string)  =" + getTimeoutString());
		buf.append("\n\ttimeout (integer) =" + getTimeout());

		buf.append("\n\tstrictPartnerChecking (boolean) =" + isStrictPartnerChecking());
		buf.append("\n\tcompletedQueueCapacity (int) =" + getCompletedQueueCapacity());
			
		buf.append("\n");

        return buf.toString();
    }

} // end of class TListenerPropertiesCfg
