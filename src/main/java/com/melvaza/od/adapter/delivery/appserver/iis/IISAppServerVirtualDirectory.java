package com.melvaza.od.adapter.delivery.appserver.iis;

import com.melvaza.od.adapter.util.AdapterException;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * IISAppServerVirtualDirectory implements the parse method
 * and the execute method.  These are used to parse the
 * VirtualDirectory XML and invoke the native method by JNI.
 *
 * <code>
 *
 *      public void parse()
 *      {
 *             Gets the handle to the Virtual Directory Tag
 *
 *             Gets the vRootPath, websiteParentId, the properties and related information
 *             from the configuration.
 *
 *             Stores the properties into the propertiesMap
 *
 *             Stores applicationRoot in the local instance variable.
 *     }
 * 
 *             Method execute runs "createVirtualDirectory".
 *     public boolean execute()
 *     {
 *         return createVirtualDirectory(propertiesMap,
 *                                       kPV_WebSiteParentID,
 *                                       kPV_VRootPath,
 *                                       kPV_ApplicationRoot,
 *                                       fOverridePropertiesIfExists);
 *     }
 * </code>
 */
public class IISAppServerVirtualDirectory extends IISAppServerBase
{

    /**
     * These defaults remain in place unless parse runs before execute.
     */
    private String kPV_WebSiteParentID                = "";
    private String kPV_VRootPath                      = "";
    private String kPV_ApplicationRoot                = "";

    private boolean fOverridePropertiesIfExists      = true;

    private Map propertiesMap = new HashMap();
    
    public native boolean createVirtualDirectory(Map properties,
        String websiteParentId,
        String vRootPath,
        String applicationRoot,
        boolean overridePropertiesIfExists) ;

    IISAppServerVirtualDirectory(IISAppServerAdapter iisAppServerAdapter, 
            IisAdapterConfigurationDocument.IisAdapterConfiguration iisAppServerConf, 
            Logger logger) 
    {
    	super(iisAppServerAdapter,iisAppServerConf,logger);
    }
    
    /**
     * Used for parsing the XML with tag <VirtualDirectory/>
     * @throws AdapterException
     */
    public void parse() throws AdapterException
    {
        VirtualDirectoryDocument.VirtualDirectory vd = fIISAdapterConf.getVirtualDirectory();
        PropertyDocument.Property[] propertyArray;

        // The name is the VRootPath. A value that is blank after trimming is rejected.
        this.kPV_VRootPath = vd.getName();
        
        if(kPV_VRootPath.trim().compareTo("") == 0)
        	throw new AdapterException("Virtual Directory VRootPath cannot be Null or \"\".");
        
        // The parent website ID is passed to the native call as decimal text, for example 3
        // becomes "3". Unlike WebSite, a zero ID is not rejected here.
        this.kPV_WebSiteParentID = new String("" + vd.getWebsiteParentID()); 

        // The application root is the target dir chosen in deploy's manifest loop.
        this.kPV_ApplicationRoot = this.fIISAppServerAdapter.getApplicationRoot();
        // This flag is passed through unchanged to the native call.
        this.fOverridePropertiesIfExists = vd.getOverridePropertiesIfExists();

        PropertiesDocument.Properties prps = vd.getProperties();
        propertyArray = prps.getPropertyArray();
        
        String keyName;
        String keyValue;

        if(propertyArray != null)
        {
	        for(int i = 0; i < propertyArray.length; i++)
	        {
	        	PropertyDocument.Property prop = propertyArray[i];
	        	// Names and values are trimmed. An empty value is kept, but an empty name is
	        	// rejected. If two properties share a name, the later one replaces the earlier one
	        	// in the map.
	        	keyName = prop.getName().trim();
	        	keyValue = prop.getValue().trim();
	        	
	        	// It is possible that keyValue can be ""
	        	if(keyName.compareTo("") == 0)
	        		throw new AdapterException("Property Name cannot be Null or \"\".");
	        	
	        	//Add this to propertiesMap
	        	propertiesMap.put(keyName, keyValue);
	        }
        }
        
    }

    /**
     * The execute method for VirtualDirectory tag
     * Executes the native method "createVirtualDirectory"
     * @return the result of the native call
     */
    public boolean execute()
    {
        // Every collected property goes into the map; none are handled separately, unlike
        // ServerBindings in IISAppServerWebSite.
        return this.createVirtualDirectory(this.propertiesMap,
                                           this.kPV_WebSiteParentID,
                                           this.kPV_VRootPath,
                                           this.kPV_ApplicationRoot,
                                           this.fOverridePropertiesIfExists);
    }
}
