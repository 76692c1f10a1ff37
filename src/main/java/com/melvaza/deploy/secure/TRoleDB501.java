/*
 * Keeps the members of one named role in a TreeMap from a user-name key to a TRoleData501 entry,
 * together with the role's name, database file name, file folder and version string. Entries are
 * added through addUser, addConvertUser or addUsers, which store the key carried by the
 * TRoleEntry501 as given. Lookups and removals take a plain user name and first turn it into a key
 * with TSecureUtil.convertUserNameToKey. Each operation logs through TDeploySvrSecure.log and
 * catches the ClassCastException and NullPointerException the map can throw, reporting them as
 * false, null or a vector of failed items. entireRoleDBToString and entireRoleDBToFile render
 * every entry as a text report.
 */
package com.melvaza.deploy.secure;

import com.melvaza.deploy.util.TLogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class TRoleDB501 implements Serializable {

	/**
	 * The serial version comes from a constant shared with the other classes that use
	 * TDeploySvrSecure.ODSERIALV501; changing it makes instances serialized earlier fail to
	 * deserialize with InvalidClassException.
	 */
	static final long serialVersionUID = TDeploySvrSecure.ODSERIALV501;
	public static String indent = "     ";
	private String fRoleName;         // role name
	private String fRoleFileName;     // role database file name
	private String fRoleFileDir;      // role database file folder 
	private String fRoleDBVersion;
	/**
	 * Raw TreeMap using natural key ordering, with user-name key strings as keys and TRoleData501
	 * objects as values; keys must be non-null and comparable with each other, otherwise the map
	 * throws the exceptions caught in the methods below.
	 */
	private TreeMap fRoleMap;
	
	//constructor
	public TRoleDB501(String roleName, String roleFileName, String roleFileDir, String roleDBVersion) {
		setRoleName(roleName);
		setRoleFileName(roleFileName);
	    setRoleFileDir(roleFileDir);
		setRoleDBVersion(roleDBVersion);
		// The map starts empty; nothing here loads entries from the role file.
		fRoleMap = new TreeMap();
	}
	
	public void setRoleName(String roleName) { fRoleName=roleName; }
	
	public String getRoleName() { return fRoleName; }
	
	public void setRoleFileName(String roleFileName) { fRoleFileName=roleFileName; }
	
	public String getRoleFileName() { return fRoleFileName; }

	public void setRoleFileDir(String roleFileDir) { fRoleFileDir=roleFileDir; }
	
	public String getRoleFileDir() { return fRoleFileDir; }
	
	public void setRoleDBVersion(String roleDBVersion) { fRoleDBVersion=roleDBVersion; }
	
	public String getRoleDBVersion() { return fRoleDBVersion; }
	
    /**
     * Returns true only when the converted key is present; a null or blank name is logged and
     * gives false, and an empty map gives false before any key conversion.
     */
    public boolean isUserInRole(String userName) {
    	if (userName==null || userName.isEmpty()){
    		TDeploySvrSecure.log("**ERROR: user name is null or blank. Cannot do search for user in "+fRoleName+ " role.");
        return false;
    	}
    	if (fRoleMap.isEmpty()) {
    		return false;
    	}
    	// Lookup uses the converted key, so it finds only entries whose stored key equals
    	// convertUserNameToKey(userName); the add methods store whatever key the entry already
    	// carries.
    	String userNameKey=TSecureUtil.convertUserNameToKey(userName);
    	boolean result;
    	try {
    	  if (fRoleMap.containsKey(userNameKey)) {
    		  result = true;
    	  } else {
    	      result = false;
    	  }
    	} catch (ClassCastException CCE) {
            TDeploySvrSecure.log("**ERROR: ClassCastException. Failed in searching for user "+
            		 userName+" (key="+userNameKey+") in "+fRoleName+" role."+"\n"+TLogUtil.stackTrace(CCE));
            result = false;  	    		   		
    	} catch (NullPointerException NPE) {
            TDeploySvrSecure.log("**ERROR: NullPointerException. Failed in searching for user "+
            		userName+" (key="+userNameKey+") in "+fRoleName+" role."+"\n"+TLogUtil.stackTrace(NPE));
            result = false;  	    		   		
    	} 
    	return result;
    }
    
    /**
     * Performs the same checks and put as addUser, differing only in its log text; roleEntry
     * itself must be non-null, because it is dereferenced before the try block.
     */
    public boolean addConvertUser(TRoleEntry501 roleEntry) {
        boolean result;
    	if (TSecureUtil.ckNullEmpty(roleEntry.getUserNameKey()) || (roleEntry.getUserData()==null)) { 
    		TDeploySvrSecure.log("**ERROR: user data is null or user name is null or blank. Cannot do add convert user to "+fRoleName+" role.");
    		return false;
    	} else {
    		String userNameKey = roleEntry.getUserNameKey(); 
    		TRoleData501 userData = roleEntry.getUserData();
    		// Data built with TRoleData501's one-argument constructor has its valid flag false and
    		// is rejected here without touching the map.
    		if (userData.getValidFlag()==false) {
     	        TDeploySvrSecure.log("**ERROR: user data given not valid. Cannot add converted user "+userNameKey+" to "+fRoleName+" role.");
     	        return false;
    		} else {
    			String userName = userData.getUserNameNotKey();
        		try {
                    // put replaces any entry already stored under the same key, so adding a user
                    // twice keeps only the newest data; the previous value returned by put is not
                    // used further.
                    TRoleData501 oldUserData =(TRoleData501) fRoleMap.put(userNameKey, userData);
     	            result = true;
     	            TDeploySvrSecure.log("Add conveted user "+userName+" (key="+userNameKey+") to "+fRoleName+" role.");
     	        } catch (ClassCastException CCE) {
     	            TDeploySvrSecure.log("**ERROR: ClassCastException. Failed adding converted user "+
     	            		userName+" (key="+userNameKey+") to "+fRoleName+" role."+"\n"+TLogUtil.stackTrace(CCE));
     	            result = false;
     	        } catch (NullPointerException NPE) {
     	            TDeploySvrSecure.log("**ERROR: NullPointerException. Failed adding converted user "+
     	            		userName+" (key="+userNameKey+") to "+fRoleName+" role."+"\n"+TLogUtil.stackTrace(NPE));
     	            result = false;
     	        }  
        	}
    	}
    	return result;
    }
    
    /**
     * Adds one entry under its own key and returns true, or returns false after logging when the
     * key is null or blank, the data is null or flagged invalid, or the map rejects the key.
     */
    public boolean addUser(TRoleEntry501 roleEntry) {
    	boolean result;
    	if (TSecureUtil.ckNullEmpty(roleEntry.getUserNameKey()) || (roleEntry.getUserData()==null)) {
    		TDeploySvrSecure.log("**ERROR: user data is null or user name is null or blank. Cannot do add user to "+fRoleName+" role.");
    		return false;
    	} else {
    		String userNameKey = roleEntry.getUserNameKey(); 
    		TRoleData501 userData = roleEntry.getUserData();
    		if (userData.getValidFlag()==false) {
     	        TDeploySvrSecure.log("**ERROR: user data given not valid. Cannot add user "+userNameKey+" to "+fRoleName+" role.");
     	        return false;
    		} else {
    		    String userName = userData.getUserNameNotKey();
    		    try {
    		        // An existing entry with the same key is overwritten, and the call still
    		        // returns true.
    		        TRoleData501 oldUserData =(TRoleData501) fRoleMap.put(userNameKey, userData);
                    result = true;
                    TDeploySvrSecure.log("Added user "+userName+" (key="+userNameKey+") to "+fRoleName+" role.");
    		    } catch (ClassCastException CCE) {
    		    	TDeploySvrSecure.log("**ERROR: ClassCastException. Failed adding user "+userName+" (key="+userNameKey+") to "+
    		    			fRoleName+" role."+"\n"+TLogUtil.stackTrace(CCE));
    		    	result = false;
    		    } catch (NullPointerException NPE) {
    		    	TDeploySvrSecure.log("**ERROR: NullPointerException. Failed adding user "+userName+" (key="+userNameKey+") to "+
    		    			fRoleName+" role."+"\n"+TLogUtil.stackTrace(NPE));
    		    	result = false;
    		    }
    		}
    	}
    	return result;
    }
    
    /**
     * Adds each TRoleEntry501 in order and returns a vector of the entries that could not be
     * stored; null or empty input returns an empty vector. Each element must be a TRoleEntry501,
     * because the cast happens outside the try block. Example: entries A (valid), B (valid flag
     * false) and C (blank key) store A and return a vector holding only B.
     */
    public Vector addUsers(Vector roleEntries) {
        if (roleEntries==null || roleEntries.isEmpty()) {
        	return new Vector(0); 
        }else {
        	Vector vecFailed = new Vector();
    	    for (int i=0; i<roleEntries.size(); i++) {
    	    	TRoleEntry501 aUser = (TRoleEntry501)roleEntries.get(i);
        	    String userNameKey = aUser.getUserNameKey();
        	    TRoleData501 userData = aUser.getUserData();
    	        // An entry with a null or blank key is logged and skipped, and it is not placed in
    	        // vecFailed.
    	        if (userNameKey==null || userNameKey.isEmpty()){
    		        TDeploySvrSecure.log("**ERROR: user name is null or blank. Cannot do add user to "+fRoleName+" role.");
    		    } else if (userData==null) {
    		    	vecFailed.add(aUser);
    	            TDeploySvrSecure.log("**ERROR: user data object given is null. Cannot do add user "+
    	            		userNameKey+" to "+fRoleName+" role.");
    		    } else if (userData.getValidFlag()==false) {
    		    	vecFailed.add(aUser);
    	            TDeploySvrSecure.log("**ERROR: user data object given not valid. Cannot do add user "+
    	            		userNameKey+" to "+fRoleName+" role.");
    	        } else {
    	            String userName = userData.getUserNameNotKey();
    	            try {
    	                // Within one batch a later entry with the same key overwrites the earlier
    	                // one.
    	                TRoleData501 oldUserData =(TRoleData501) fRoleMap.put(userNameKey, userData);
                        TDeploySvrSecure.log("Added user "+userName+" (key="+userNameKey+") to "+fRoleName+" role.");
                    } catch (ClassCastException CCE) {
                    	TDeploySvrSecure.log("**ERROR: ClassCastException. Failed adding user "+
                    			userName+" (key="+userNameKey+") to "+fRoleName+" role."+"\n"+TLogUtil.stackTrace(CCE));
                        vecFailed.add(aUser);
                    } catch (NullPointerException NPE) {
                    	TDeploySvrSecure.log("**ERROR: NullPointerException. Failed adding user "+
                    			userName+" (key="+userNameKey+") to "+fRoleName+" role."+"\n"+TLogUtil.stackTrace(NPE));
                        vecFailed.add(aUser);
                    }
    	        }
    	    }
            return vecFailed;
        }
    }
    
    /**
     * Returns true when the map is empty, before the name is even checked, and true after a remove
     * whether or not the key was present; it returns false only for a null or blank name on a
     * non-empty map or when the map throws.
     */
    public boolean removeUser(String userName) {
    	if (fRoleMap.isEmpty()) {
    		TDeploySvrSecure.log("**INFO: database for role "+fRoleName+" is empty. "+
    	        "No need to do remove user "+userName);
    		return true;
    	}else {
        	boolean result;
    		if (TSecureUtil.ckNullEmpty(userName)) {
    		    TDeploySvrSecure.log("**ERROR: user name is null or blank. Cannot do remove user from "+fRoleName+" role.");
    		    return false;
    		} else {
    		    String userNameKey = TSecureUtil.convertUserNameToKey(userName);
    			try {
    		        // TreeMap.remove returns null for an absent key without throwing, so a missing
    		        // user still counts as removed.
    		        TRoleData501 oldUserData =(TRoleData501)fRoleMap.remove(userNameKey);
    		        result = true;
                    TDeploySvrSecure.log("Removed user "+userName+" (key="+userNameKey+") from "+fRoleName+" role.");
    		    } catch (ClassCastException CCE) {
    		    	TDeploySvrSecure.log("**ERROR: ClassCastException. Failed removing user "+userName+" (key="+userNameKey+") from "+
    		    			fRoleName+" role."+"\n"+TLogUtil.stackTrace(CCE));
    		    	result = false;
    		    } catch (NullPointerException NPE) {
    		    	TDeploySvrSecure.log("**ERROR: ullPointerException. Failed removing user "+userName+" (key="+userNameKey+") from "+
    		    			fRoleName+" role."+"\n"+TLogUtil.stackTrace(NPE));
    		    	result = false;
    		    }
    		}
        	return result;
    	}
    }
    
    /**
     * Removes each name in turn and returns a vector of the names whose removal threw; elements
     * must be Strings. Null or empty input, or an empty map, returns an empty vector. Null or
     * blank names are logged and skipped without being listed as failed.
     */
    public Vector removeUsers(Vector userNames) {
    	if (userNames==null || userNames.isEmpty()) { // no user names given, do nothing
    		return new Vector(0);
    	} else {
    		if (fRoleMap.isEmpty()) {
        		TDeploySvrSecure.log("**INFO: database for role "+fRoleName+" is empty. "+"No need to do remove users.");
        		return new Vector(0);
        	}else {
        		Vector vecFailed = new Vector();
                for (int i=0; i<userNames.size(); i++) {
                    String aUserName = (String)userNames.get(i);
                    if (aUserName==null || aUserName.isEmpty()){
                		TDeploySvrSecure.log("**ERROR: user name is null or blank. Cannot do remove user from "+fRoleName+" role.");
                	} else {
                	    // Each name goes through the same key conversion as removeUser before it
                	    // is removed.
                	    String aUserNameKey = TSecureUtil.convertUserNameToKey(aUserName);
                	    try {
                	        TRoleData501 oldUserData =(TRoleData501) fRoleMap.remove(aUserNameKey);
                            TDeploySvrSecure.log("Removed user "+aUserName+" (key="+aUserNameKey+") from "+fRoleName+" role.");
                        } catch (ClassCastException CCE) {
                        	TDeploySvrSecure.log("**ERROR: ClassCastException. Failed removing user "+aUserName+" (key="+
                        			aUserNameKey+") from "+fRoleName+" role."+"\n"+TLogUtil.stackTrace(CCE));
                            vecFailed.add(aUserName);
                        } catch (NullPointerException NPE) {
                        	TDeploySvrSecure.log("**ERROR: NullPointerException. **ERROR: ClassCastException. Failed removing user "+aUserName+" (key="+
                        			aUserNameKey+") from "+fRoleName+" role."+"\n"+TLogUtil.stackTrace(NPE));
                            vecFailed.add(aUserName);
                        } 
                	}
                }
                return vecFailed;
        	}
    	}
    }
     
    /**
     * Collects the stored unconverted names in ascending key order, leaving out entries whose name
     * is null or empty, so the vector can be shorter than the map; e.g. a map of three entries
     * where one has an empty name yields two names.
     */
    public Vector getUserNames() {
        if (fRoleMap.isEmpty()) {
        	return new Vector(0);
        } else {
        	Vector vec = new Vector();
            Set set = fRoleMap.entrySet();
            Iterator i = set.iterator();
            while (i.hasNext()) {
                Map.Entry me = (Map.Entry) i.next();
                String userName = ((TRoleData501)me.getValue()).getUserNameNotKey();
                if (userName!=null && !userName.isEmpty()){
                    vec.add(userName);
                }
            }
            return vec;
    	}
    }
    
    /**
     * Returns the stored data for the converted key, or null. Null also comes back for a null or
     * blank name, an empty map, an absent key or a caught exception, so a caller cannot tell these
     * cases apart from the result alone.
     */
    public TRoleData501 getUserData(String userName) {
    	if (userName==null || userName.isEmpty()){
    		TDeploySvrSecure.log("**ERROR: user name is null or blank. Cannot do get user data from "+fRoleName+" role.");
        return null;
    	}else {
    		if (fRoleMap.isEmpty()) {
    			TDeploySvrSecure.log("**INFO: database for role "+fRoleName+" is empty. "+
    	            "Cannot do get user data for user "+userName);
    			return null;
    		}else {
    			TRoleData501 userData=null;
    			String userNameKey = TSecureUtil.convertUserNameToKey(userName);
    	        try {
    	            // TreeMap.get returns null for a key that is not present.
    	            userData =(TRoleData501)fRoleMap.get(userNameKey);
                } catch (ClassCastException CCE) {
                	TDeploySvrSecure.log("**ERROR: ClassCastException. Failed getting user data for user "+
                			userName+" (key="+userNameKey+") from "+fRoleName+" role."+"\n"+TLogUtil.stackTrace(CCE));
                	userData = null;
                } catch (NullPointerException NPE) {
                	TDeploySvrSecure.log("**ERROR: NullPointerException. **ERROR: ClassCastException. Failed getting user data for user "+
                			userName+" (key="+userNameKey+") from "+fRoleName+" role."+"\n"+TLogUtil.stackTrace(NPE));
                	userData = null;
                }
                return userData;
    		}
    	}
    }
    
    /**
     * Builds a header with the role metadata, then one line per entry in ascending key order of
     * the form "-- USER: Name(key): <key>, <roleDataStr>"; an empty map gives the header alone.
     */
    public String entireRoleDBToString() {
        String str = "Role name: "+fRoleName+", Role File Name: "+fRoleFileName+
                    "\nRole File Directory: "+fRoleFileDir+
                    "\nRole database version: "+fRoleDBVersion+
                    "\n\n"+"ROLE DATABASE ENTRIES:\n\n";
        Set set = fRoleMap.entrySet();
        Iterator i = set.iterator();
        String user = "-- USER: Name(key): ";
        while (i.hasNext()) {
            Map.Entry me = (Map.Entry) i.next();
            // The key is cast to String, so any non-String key would throw ClassCastException
            // here, and this method does not catch it.
            String entryStr = user+(String)me.getKey()+", "+((TRoleData501)me.getValue()).roleDataStr()+"\n";
            str = str.concat(entryStr);
        }
        return str;
    }
    
    /**
     * Writes the report to <fRoleFileDir><separator><fRoleFileName>_report_<yyyy-MM-dd>, so there
     * is one file per calendar day; failures are logged and the method returns quietly.
     */
    public void entireRoleDBToFile() {
        String roleDBstr = entireRoleDBToString();
        String roleDBReportFilePath = null;
        // Fixing the locale keeps the date part of the file name independent of the JVM's default
        // locale.
        SimpleDateFormat msgDateformatter = new SimpleDateFormat("yyyy-MM-dd", new Locale("en", "US"));
        String today = msgDateformatter.format(new Date());
	    roleDBReportFilePath  = fRoleFileDir+File.separator+fRoleFileName+"_report_"+today;
	    File roleReportFile = new File(roleDBReportFilePath);
        boolean createResult=false;
        try {
		    // createNewFile returns false when the file already exists; the FileWriter below then
		    // truncates it and writes again, so a second call on the same day replaces that day's
		    // report.
		    createResult =roleReportFile.createNewFile();
	    } catch (IOException IE) {
		    TDeploySvrSecure.log("**ERROR: IOException. Failed creating  role database report file "+
		        roleDBReportFilePath+"\n"+TLogUtil.stackTrace(IE));
			return;
	    }    
        File roleDBReportFile = new File(roleDBReportFilePath);
        try {
		    // FileWriter encodes with the platform default charset.
		    FileWriter fw = new FileWriter(roleDBReportFile);
            fw.write(roleDBstr);
            TDeploySvrSecure.log("Successfully wrote "+fRoleName+" role database report file "+
            		roleDBReportFilePath);
            fw.close();
        } catch (IOException IE) {
        	TDeploySvrSecure.log("**ERROR: IOException. Failed writing data from "+fRoleName+" role database to file "+
        			roleDBReportFilePath+"\n"+TLogUtil.stackTrace(IE));
        	return;
        }
    } 
    
    /**
     * Prints only the metadata; use entireRoleDBToString to see the entries.
     */
    public String toString() {
        return "Role name: "+fRoleName+", RoleFileName: "+fRoleFileName+
               "\nRoleFileDir: "+fRoleFileDir+
               "\nRole database version: "+fRoleDBVersion+
               "\nRoleMap(content not printed here)";
    }
}
