package com.melvaza.od.adapter.delivery.netcache;

import java.util.Properties;

/**
 * This is the NetCache Configuration File Class
 */
public class NetCacheCfg  {

	/* Members of the instance */
	private String fFilepath;  // name of this config object
	private Properties fProperties; // map of parameters (name/value pair) for this object

	
    /**
     * @param  prop  the default properties
     */		
	public NetCacheCfg(Properties prop){
		// The passed properties become defaults, not a copy. getProperty falls through to them, so
		// later changes to prop are visible here.
		fProperties = new Properties(prop);
	}

	/* Methods --------------------------------------------------- */
	public String getFilepath() {return fFilepath;}

    /**
     * @param  key         the property to get
     * @return String      value of the property requested or null if none
     */		
	public String getProperty(String key) {return fProperties.getProperty(key);}

	

}
