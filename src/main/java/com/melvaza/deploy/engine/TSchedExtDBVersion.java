/*
 * Holds one schedule extension database version string behind a getter and setter, and prints it
 * with a fixed label from both schedExtDBVersionStr and toString.
 */
package com.melvaza.deploy.engine;

import java.io.Serializable;

/**
 * The schedule extension database version.
 */
public class TSchedExtDBVersion implements Serializable {
	 
	/**
	 * Shares TSchedExtDBMgr.SCHEDEXTDB_V1 with TSchedExtDBObj, so changing that constant affects
	 * both serialized classes.
	 */
	static final long serialVersionUID = TSchedExtDBMgr.SCHEDEXTDB_V1;
    
    private String fSchedExtDBVersion;
    
    public TSchedExtDBVersion(String schedExtDBVersion) {
    	setSchedExtDBVersion(schedExtDBVersion);
    }
    
    public void setSchedExtDBVersion(String schedExtDBVersion) {
    	fSchedExtDBVersion = schedExtDBVersion;
    }
    
    public String getSchedExtDBVersion() {
    	return fSchedExtDBVersion;
    }
    
    public String schedExtDBVersionStr() {
    	return ("Schedule Extension version: " + fSchedExtDBVersion);
    }
    
    public String toString () {
    	return schedExtDBVersionStr();
    }
}
