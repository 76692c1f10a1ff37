/*
 * Collects the values for one IIS web site from the WebSite element of the adapter config and
 * hands them to the native createWebSite method through JNI. parse reads the name as the
 * description, the numeric site ID, the start and override flags, and each Property. The
 * application root comes from the adapter, which set it while deploy walked the manifest. A
 * property named ServerBindings, in any letter case, is kept out of the map, checked by
 * validateServerBindings and passed as its own argument, while every other property goes into
 * propertiesMap. execute passes these fields unchanged, so parse must run first.
 */
package com.melvaza.od.adapter.delivery.appserver.iis;

import com.melvaza.od.adapter.util.AdapterException;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * IISAppServerWebSite implements the parse method
 * and execute method.  These are used to parse the
 * WebSite XML and invoke the native method using
 * JNI.
 *
 * <code>
 *
 *      public void parse()
 *      {
 *             Gets the handle to the WebSite Tag
 *
 *             Gets the ServerBindings, websiteId, the properties and related information
 *             from the configuration.
 *
 *             Stores the other properties into the propertiesMap
 *
 *             Stores applicationRoot in the local instance variable.
 *     }
 *
 *             Method execute runs "createWebSite".
 *     public boolean execute()
 *     {
 *         return createWebSite(propertiesMap,
 *                              kPV_WebSiteID,
 *                              kPV_Description,
 *                              kPV_ApplicationRoot,
 *                              kPV_ServerBindings,
 *                              fStartWebSite,
 *                              fOverridePropertiesIfExists);
 *     }
 * </code>
 */
public class IISAppServerWebSite extends IISAppServerBase
{

    private String kPV_Description                    = "";
    private String kPV_WebSiteID                      = "";
    /**
     * Used when no ServerBindings property is given; it has an empty IP address and host header
     * and port 80.
     */
    private String kPV_ServerBindings                 = ":80:";
    private String kPV_ApplicationRoot                = "";

    private String kPK_ServerBindings                 = "ServerBindings";

    private boolean fStartWebSite                    = false;
    private boolean fOverridePropertiesIfExists      = true;
    
    /**
     * Built in the constructor and filled only by parse; a later property with a duplicate name
     * replaces the earlier value.
     */
    private Map propertiesMap = null;

    public native boolean createWebSite(
        Map properties,
        String webSiteId,
        String description,
        String applicationRoot,
        String serverBindings,
        boolean startWebSite,
        boolean overridePropertiesIfExists);
    
    
    IISAppServerWebSite(IISAppServerAdapter iisAppServerAdapter, 
            IisAdapterConfigurationDocument.IisAdapterConfiguration iisAppServerConf, 
            Logger logger)
    {
    	super(iisAppServerAdapter, iisAppServerConf, logger);
    	propertiesMap = new HashMap();
    }

    /**
     * Used for parsing the XML with tag <WebSite/>
     * @throws AdapterException
     */
    public void parse() throws AdapterException
    {
        WebSiteDocument.WebSite ws = fIISAdapterConf.getWebSite();
        PropertiesDocument.Properties prps = ws.getProperties();
        PropertyDocument.Property[] propertyArray;
        
        this.kPV_Description = ws.getName();
        
        if(kPV_Description.trim().compareTo("") == 0)
        	throw new AdapterException("WebSite description cannot be \"\".");
        
        // The ID is checked before being turned into the decimal string the native call expects;
        // for example, 3 becomes "3".
        if(ws.getWebsiteID() == 0)
        	throw new AdapterException("WebSite ID cannot be 0. Please give value greater than 0");
        
        this.kPV_WebSiteID = new String("" + ws.getWebsiteID());
        
        // This is the target directory of the last completed NEW or UPDATE file or directory item.
        // deploy has already refused to get here when it is empty.
        this.kPV_ApplicationRoot = this.fIISAppServerAdapter.getApplicationRoot();

        this.fStartWebSite = ws.getStartWebSite();
        this.fOverridePropertiesIfExists = ws.getOverridePropertiesIfExists();
        
        propertyArray = prps.getPropertyArray();
        String keyName;
        String keyValue;

        if(propertyArray != null)
        {
	        for(int i = 0; i < propertyArray.length; i++)
	        {
	        	PropertyDocument.Property prop = propertyArray[i];
	        	keyName = prop.getName().trim();
	        	// Names and values are trimmed, so a value made only of spaces is stored as an
	        	// empty string.
	        	keyValue = prop.getValue().trim();
	        	
	        	// It is possible that keyValue can be ""
	        	if(keyName.compareTo("") == 0)
	        		throw new AdapterException("Property Name cannot be Null or \"\".");
	        	
	        	// If several ServerBindings properties appear, each one is validated and the last
	        	// one wins.
	        	if(keyName.compareToIgnoreCase(this.kPK_ServerBindings) == 0)
	        	{
	        		this.kPV_ServerBindings = keyValue;
	        		validateServerBindings(kPV_ServerBindings);
	        	}
	        	else
	        	{
	        		//Add this to propertiesMap
	        		propertiesMap.put(keyName, keyValue);
	        	}
	        }
        }
    }

    /**
     * This method executes the native method "createWebSite"
     * @return the result of the native call
     */
    public boolean execute()
    {
        return this.createWebSite(propertiesMap,
                                  this.kPV_WebSiteID,
                                  this.kPV_Description,
                                  this.kPV_ApplicationRoot,
                                  this.kPV_ServerBindings,
                                  this.fStartWebSite,
                                  this.fOverridePropertiesIfExists);
    }
    
    public void validateServerBindings(String serverBindings) throws AdapterException
    {

        if(serverBindings == null || serverBindings.isEmpty())
        {
        	throw new AdapterException("ServerBindings cannot be NULL or empty string.");
        }

        // The string is split on its first two colons, and only the text between them is checked.
        // The IP and host header parts may be anything, including empty.
        int portNumberIndex = serverBindings.indexOf(":");
        
        if (portNumberIndex == -1)
        {
        	throw new AdapterException("ServerBindings is not in proper format. It should be in format of \"ip_address:port_number:host_header\".");
        }

        int hostHeaderIndex = serverBindings.indexOf(":", portNumberIndex+1);

        if (hostHeaderIndex == -1)
        {
        	throw new AdapterException("ServerBindings is not in proper format. It should be in format of \"ip_address:port_number:host_header\".");
        }

        try
        {
        	// For ":80:" the first colon is at 0 and the second at 3, so substring(1, 3) gives
        	// "80". For "::" it gives "", and parseInt fails.
        	String strPortNumber = serverBindings.substring(portNumberIndex + 1, hostHeaderIndex); 
        	int portNumber = Integer.parseInt(strPortNumber);

        	if(portNumber < 0 || portNumber > 65535)
            {

                throw new AdapterException("Invalid port number. ServerBindings should be in format of " +
                        "\"ip_address:port_number:host_header\".");
            }
        }
        catch(Exception e)
        {

        	throw new AdapterException("Invalid port number. ServerBindings should be in format of " +
        			"\"ip_address:port_number:host_header\".");
        }
    }

}
