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

/**
 * <p><b><u>Class: </u>TRoleDB</b>
 * <br><b><u>Description: </u>class which contains methods for managing 
 * a table or database cotaining user information</b>
 * </p>
 */
public class TRoleDB implements Serializable { 	
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable, and changing it
	 * makes them fail to deserialize.
	 */
	static final long serialVersionUID = 7329270089155356130L;
	
	// Static variables
	
	public static String indent = "     ";
	
	// Fields in class
	
	// Role database name.
	private String fRoleName;
		
	// Full role database file name.  Does not contain the directory
	// name where this file resides.
	private String fRoleFileName;
	
	// Full directory name of the directory where the role
	// database files reside.
	private String fRoleFileDir;
	
	// TreeMap table cotaining table of user/password 
	// or user/group entries for a given role.
	private TreeMap fRoleMap;

	// Methods
	
	public TRoleDB(String roleName, String roleFileName, String roleFileDir) {	
	   // Set role name.	
	   setRoleName(roleName);
	   
	   // Set role database file name.
	   setRoleFileName(roleFileName);
	   
	   // Set role database file directory.
	   setRoleFileDir(roleFileDir);
	  	
	   // Initialize empty table of userName/data entries for this role.
	   // The userName is the key and the data is a TRoleData object.
	   fRoleMap = new TreeMap();
	}
			
	/**
	 * This method is used to set the role name.
	 *
	 * @param roleName set the role string.
	 */
	public void setRoleName(String roleName) {
		// No validation is done, so null or empty values are stored as given and show up as
		// written in report strings and the report file path.
		fRoleName = roleName;
		return;
	} 
	
	/**
	 * This method is used to get the role name associated with this entry.
	 *
	 * @return Return the role String.
	 */
	public String getRoleName() {
		return fRoleName;
	} 
		
	/**
	 * This method is used to set the role database file name.
	 *
	 * @param roleFileName  Set the role database file string.
	 */
	public void setRoleFileName(String roleFileName) {
		fRoleFileName = roleFileName;
		return;
	} 
	
	/**
	 * This method is used to get the role database file name.
	 *
	 * @return Return the role database file string.
	 */
	public String getRoleFileName() {
		return fRoleFileName;
	} 
		
	/**
	 * This method is used to set the role database file directory 
	 * (including its full path).
	 *
	 * @param roleFileDir  Set the role database file directory string.
	 */
	public void setRoleFileDir(String roleFileDir) {
		fRoleFileDir = roleFileDir;
		return;
	} 
	
	/**
	 * This method is used to get the role database file directory 
	 * (including its full path).
	 *
	 * @return Return the role database file directory string.
	 */
	public String getRoleFileDir() {
		return fRoleFileDir;
	} 
	
	/**
	 * This method is used to check for an entry in the corresponding role database
	 * for the given userName.
	 *
	 * @param userName The user name.
	 *
	 * @return boolean Return true if the input user name is in the
	 *         corresponding role database.
	 */
	public boolean isUserInRole(String userName) {
		boolean result;
		
		// Null and empty names are rejected before the lookup, so a null key never reaches the
		// TreeMap, which throws on null keys.
		if ((userName == null) || userName.equals("")) {			
			return false;
		}
		
		// User role database should not be empty.
		if (fRoleMap.isEmpty()){
			return false; // User/group database is empty.
		}
		
		try {
			// The map uses natural String ordering, so a non-String key raises ClassCastException.
			// Either exception is logged and reported as not in role.
			if (fRoleMap.containsKey(userName) ) {
				result = true;
			} else {
				result = false;
			}
		} catch (ClassCastException CCE) {
			TDeploySvrSecure.log(
					"**ERROR: ClassCastException. Failed in searching for user in " +
					fRoleName + " role database." + "\n" +
	                TLogUtil.stackTrace(CCE));
			result = false;
		} catch (NullPointerException NPE){
			TDeploySvrSecure.log(
					"**ERROR: NullPointerException. Failed in searching for user in " +
					fRoleName + " role database." + "\n" +
	                TLogUtil.stackTrace(NPE));
			result = false;
		}

		return result;
	}
	
	/**
	 * This method is used to add one user entry to the role database.
	 *
	 * @param roleEntry The role entry which contains the user name and
	 *        the associated TRoleData object.
	 *
	 * @return boolean Return true if the user was added, false if not.
	 */
	public boolean addUser(TRoleEntry roleEntry) {
		boolean result;
		TRoleData oldUserData;  // In case of add of same user data
		                        // return old data.
		
		if (TSecureUtil.ckNullEmpty(roleEntry.getUserName())
				|| (roleEntry.getUserData() == null)) {
			return false;
		}

		// roleEntry is dereferenced above without a null check, so callers must pass a non-null
		// entry.
		String userName  = roleEntry.getUserName();
		TRoleData userData  = roleEntry.getUserData();	
		
		// put overwrites any existing entry for this user name and still returns true, and the
		// previous data is not reported.
		try {
			// Create entry for this user data.
			oldUserData = (TRoleData) fRoleMap.put(userName, 
			        userData);
			result = true;
			TDeploySvrSecure.log("Added user " + userName);	
		} catch (ClassCastException CCE) {
			TDeploySvrSecure.log(
					"**ERROR: ClassCastException. Failed adding user to " +
					fRoleName + " role database." + "\n" +
	                TLogUtil.stackTrace(CCE));
			result = false;
		} catch (NullPointerException NPE){
			TDeploySvrSecure.log(
					"**ERROR: NullPointerException. Failed adding user to " +
					fRoleName + " role database." + "\n" +
	                TLogUtil.stackTrace(NPE));
			result = false;
		}
		
		return result;
	}
	
	/**
	 * This method is used to add an arbitrary number of user
	 * entries to the role database.
	 *
	 * @param roleEntries  A Vector of TRoleEntry objects, each of which
	 *        contains the 1) user name and 2) a TRoleData object
	 *
	 * @return Vector Return a vector of failed entries if there is an error for any additions.
	 * 		   If ALL successfully added, an empty vector is returned, NEVER a null.
	 */
	public Vector addUsers (Vector roleEntries) {
		// A null or empty input yields a fresh empty Vector, never null.
		if (roleEntries == null || roleEntries.isEmpty()) {
			return new Vector(0);
		}
		
		TRoleEntry aUser;// A single user entry.
		Vector vecFailed = new Vector();
		
		for (int i = 0; i < roleEntries.size(); i++) {
			// Every element must be a non-null TRoleEntry. The cast and getUserName run outside
			// the try, so a wrong element aborts the whole call, and entries before it stay added.
			aUser = (TRoleEntry) roleEntries.get(i);
			String userName = aUser.getUserName();
			TRoleData userData = aUser.getUserData();
			// Entries with a null or empty user name are skipped without being reported as failed,
			// unlike entries with null data below.
			if (userName == null || userName.equals("")) {		
				// A bad entry
				continue;
			}
			if (userData == null) {
			    // A bad entry
			      vecFailed.add(aUser);
			      continue;
			}
			
			// put replaces any earlier value, so for input [alice→A, alice→B] the map ends with
			// alice→B.
			try {
				// Now, create the user entry.
				TRoleData oldUserData= (TRoleData) fRoleMap.put(userName, 
				        userData);
				TDeploySvrSecure.log("Added user " + userName);	
			} catch (ClassCastException CCE) {
				TDeploySvrSecure.log(
						"**ERROR: ClassCastException. Failed adding user to " +
						fRoleName + " role database." + "\n" +
	                    TLogUtil.stackTrace(CCE));
				vecFailed.add(aUser);
			} catch (NullPointerException NPE){
				TDeploySvrSecure.log(
						"**ERROR: NullPointerException. Failed adding user to " +
						fRoleName + " role database." + "\n" +
	                    TLogUtil.stackTrace(NPE));
				vecFailed.add(aUser);
			}			
		}
		// Failures come back in input order, while successful entries stay in the map, so the call
		// is not all-or-nothing.
		return vecFailed;
	}
	
	/**
	 * This method is used to remove the user entry from the role database.
	 *
	 * @param userName  A single user name.
	 *
	 * @return boolean Return true to indicate success.  Otherwise, false.
	 *
	 */
	public boolean removeUser (String userName) {
		boolean result;
		TRoleData oldUserData; // In case user doesn't exist.
		
		// First check if given role database is empty.  If so, just exit.
		if (fRoleMap.isEmpty()){
			return true; // Nothing to remove in an empty role database.
		}
		
		// The empty-map check runs first, so a null or empty name returns true on an empty
		// database but false otherwise.
		if (TSecureUtil.ckNullEmpty(userName)) {						
			return false;
		}

		// remove returns null for an absent user and that is ignored, so removing an unknown user
		// still returns true and logs the removal.
		try {
			// Remove entry for this user.
			oldUserData = (TRoleData) fRoleMap.remove(userName);
			result = true;
			TDeploySvrSecure.log("Removed user " + userName);	
		} catch (ClassCastException CCE) {
			TDeploySvrSecure.log(
					"**ERROR: ClassCastException. Failed removing user from " +
					fRoleName + " role database." + "\n" +
	                TLogUtil.stackTrace(CCE));
			result = false;
		} catch (NullPointerException NPE){
			TDeploySvrSecure.log(
					"**ERROR: ullPointerException. Failed removing user from " +
					fRoleName + " role database." + "\n" +
	                TLogUtil.stackTrace(NPE));
			result = false;
		}
		
		return result;
	}

	/**
	 * This method is used to remove user entries from the role database.
	 *
	 * @param userNames  A Vector containing userNames to remove.  If the vector
	 *        is empty or null, just return.
	 *
	 * @return Vector Returns a Vector with the user names which failed 
	 *        to be removed.  If no failures, an empty Vector is returned.
	 *
	 */
	public Vector removeUsers (Vector userNames) {
		if (userNames == null || userNames.isEmpty()) {
			return new Vector(0);
		}
		
		// First check if given role database is empty.  If so, just exit.
		if (fRoleMap.isEmpty()){
			// On an empty map no name is reported as failed, even names that were never present.
			return new Vector(0); // Nothing to remove in an empty role database.
		}
		
		String aUserName;  // An individual user name
		Vector vecFailed = new Vector();  // for failed user removals
		
		for (int i = 0; i < userNames.size(); i++) {
			// Elements must be Strings because the cast runs outside the try. Null or empty names
			// are skipped and never appear in the failed list.
			aUserName = (String) userNames.get(i);
			if (aUserName == null || aUserName.equals("")) {
				continue;
			}
						
			try {
				// Remove this userName entry.
				TRoleData oldUserData = (TRoleData) fRoleMap.remove(
						aUserName);
				TDeploySvrSecure.log("Removed user " + aUserName);	
			} catch (ClassCastException CCE) {
				TDeploySvrSecure.log(
						"**ERROR: ClassCastException. Failed removing user from " +
						fRoleName + " role database." + "\n" +
	                    TLogUtil.stackTrace(CCE));
				vecFailed.add(aUserName);
			} catch (NullPointerException NPE){
				TDeploySvrSecure.log(
						"**ERROR: NullPointerException. Failed removing user from " +
						fRoleName + " role database." + "\n" +
	                    TLogUtil.stackTrace(NPE));
				vecFailed.add(aUserName);
			}
		}
		
		return vecFailed;
    }
	
	/**
	 * This method is used to get a vector containing the user names in this
	 * role database.
	 *
	 * @return Vector  A Vector containing the user names for user/password
	 *         or user/group pairs.  If no user names found, an empty vector 
	 *         is returned.
	 *
	 */
	public Vector getUserNames () {
		
		// First check if given role database is empty.  If so, just exit.
		if (fRoleMap.isEmpty()){
			return new Vector(0); // Nothing to get in an empty role database.
		}
		
		Vector vec = null; // returened vector containing user names
		
		// Make a set of the keys of the role database.
		Set userSet = fRoleMap.keySet();
		
		// The Vector is built from the key set, so names are in ascending String order, and
		// changing the Vector does not alter the map.
		vec = new Vector(userSet);
		
		return vec;		
    }
	
	/**
	 * This method is used to get the role data associated with an user name
	 * in this role database.
	 *
	 * @param userName   String
	 *     User name used to get the role data.
	 *
	 * @return TRoleData
	 *     The role data associated with the given user name.  null is
	 *     returned if the user name is null or empty, no user name is found,
	 *     the role database is empty or the lookup fails.
	 *
	 */
	public TRoleData getUserData (String userName) {
		TRoleData userData = null;
		
		if ((userName == null) || userName.equals("")) {			
			return userData;
		}
		
		// User role database should not be empty.
		if (fRoleMap.isEmpty()){
			return null; // User/group database is empty.
		}
		
		// addUser and addUsers never store null data, so a null from get here means the name is
		// absent or the lookup failed.
		try {
			// Get from the map the role object associated with the given user name.
			userData = (TRoleData) fRoleMap.get(userName);
		} catch (ClassCastException CCE) {
			TDeploySvrSecure.log(
					"**ERROR: ClassCastException. Failed getting user data from " +
					fRoleName + " role database." + "\n" +
	                TLogUtil.stackTrace(CCE));
			userData = null;
		} catch (NullPointerException NPE){
			TDeploySvrSecure.log(
					"**ERROR: NullPointerException. Failed getting user data from " +
					fRoleName + " role database." + "\n" +
	                TLogUtil.stackTrace(NPE));
			userData = null;
		}

		return userData;
	}
	
	/**
	 * This method is used to return a String representation
	 * of the entire contents of a given role database.
	 *
	 * @return String  A String containing a table of the entire
	 *         role database.
	 *
	 */
	public String entireRoleDBToString() {
		String str = "Role name: " + fRoleName
	    + ", Role File Name: " + fRoleFileName
	    + "\nRole File Directory: " + fRoleFileDir + "\n\nROLE DATABASE ENTRIES:\n\n" ;
	    	
    	// Create an iterator on the entries.
    	Set set = fRoleMap.entrySet();
    	Iterator i = set.iterator();
    	String user = "-- USER: ";
    	    	
    	// Traverse the map,
    	String entryStr;
    	Map.Entry me;
		
		// Entries come out in ascending user name order. Every value must be a TRoleData, or the
		// cast throws ClassCastException out of this method.
		while  (i.hasNext()) {
		      // Get next set entry.
		      me = (Map.Entry) i.next();		      			      
		      
		      // Create string for this entry.
		      entryStr = user + "Name: " + (String) me.getKey()
			      + ", " +
			      ((TRoleData) me.getValue()).roleDataStr() + "\n";
		      
		      // Add it to the role report string being constructed.
		      str = str.concat(entryStr);
		}
				
		return str;
	}
	
	/**
	 * This method is used to write out contents of a given role database to a file
	 * in the given role file directory.  The name of the output report file
	 * consists of the role file name appended with "_report_" and today's date.
	 * 
	 *
	 * @return None.  
	 *
	 * @exception IOException.  Logged, but processing continues.
	 *
	 */
	public void entireRoleDBToFile() {	
		
		// First get string with entire role database contents to write out.
		String roleDBstr = entireRoleDBToString();
				
		// Form fully-qualified role databases report name and
		// add today's date.
		String roleDBReportFilePath = null;
		
		// The fixed pattern and US locale give names like roles_report_yyyy-MM-dd with ASCII
		// digits whatever the default locale is.
		SimpleDateFormat msgDateformatter = new SimpleDateFormat(
		        "yyyy-MM-dd", new java.util.Locale("en", "US"));
        String today = msgDateformatter.format(new Date());
        
        roleDBReportFilePath = fRoleFileDir + File.separator + 
            fRoleFileName + "_report_" + today;		
		
        File roleReportFile = new File(roleDBReportFilePath);
		boolean createResult = false;
		try {
			// The boolean result is not checked. If today's report already exists, createNewFile
			// returns false and the FileWriter below overwrites it, so several runs on one day
			// keep only the last report.
			createResult = roleReportFile.createNewFile();
		} catch (IOException IE) {
			TDeploySvrSecure.log(
					"**ERROR: IOException. Failed creating  role database report file " +
					roleDBReportFilePath + "\n" +
		            TLogUtil.stackTrace(IE));
			// An IOException here, such as a missing directory, ends the method without writing
			// anything, and callers see only the log entry.
			return;
		}
		
		File roleDBReportFile = new File(roleDBReportFilePath);			
		FileWriter fw;
		try {
 
			// Create a FileWriter for the entire role database output file.
			fw = new FileWriter(roleDBReportFile);
		
			// Write out the entire role database string.
			fw.write(roleDBstr);
		
			TDeploySvrSecure.log("Successfully wrote " + fRoleName +
					" role database report file " + roleDBReportFilePath);
		
			// Close the output file.
			fw.close();
		} catch (IOException IE) {
			TDeploySvrSecure.log(
					"**ERROR: IOException. Failed writing data from " +
					fRoleName + " role database to file " +
					roleDBReportFilePath + "\n" +
	                TLogUtil.stackTrace(IE));		
		} 
		return;
	}
	
	/**
	 * This method is used to return a String representation
	 * of a given role database.
	 *
	 * @return String  A String containing the contents of a
	 *         role database.
	 *
	 */
	public String toString() {
		// Map contents are left out. Use entireRoleDBToString to list every entry.
		String str = "Role name: " + fRoleName + ", RoleFileName: " + fRoleFileName
					+ "\nRoleFileDir: " + fRoleFileDir
				    + "\nRoleMap(content not printed here)";
			
		return str;
	}	
}//end class TRoleDB
