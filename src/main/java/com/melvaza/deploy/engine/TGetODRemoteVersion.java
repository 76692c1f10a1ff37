/*
 * Checks one target before a deployment continues. init parses an init string of
 * whitespace-separated key=value pairs into initProps and clears the error flag. doTask reads the
 * target's EXTSNDRVERSION and flags an error when verifyUpgrade is true and an
 * install/remoteinstalling marker file exists, or when expectedVersion differs from the target
 * version. postTask turns a flagged error into a RuntimeException, and displayMessage reports the
 * version. init must run before doTask, and doTask before postTask.
 */
package com.melvaza.deploy.engine;

import java.io.File;
import java.util.Properties;
import java.util.StringTokenizer;

public class TGetODRemoteVersion extends TGenericRemoteTask {

	static final long serialVersionUID=1L;
	
	// internal props
	public  Properties props=null;
	/**
	 * Set to true by init and by a clean doTask, and to false by either flagged error or any
	 * caught exception; postTask returns it when nothing was flagged.
	 */
	public boolean ret=false;
	
	private String targetVersion = null;
	private Properties initProps = null;
	
	/**
	 * The first two constants are keys looked up in the parsed init string; the last two are the
	 * path segments of the marker file.
	 */
	public final static String VERIFYUPGRADE = "verifyUpgrade"; 	
	public final static String EXPECTEDVERSION = "expectedVersion"; 
	public final static String INSTALL = "install"; 
	public final static String REMOTEINSTALLING = "remoteinstalling"; 
	/**
	 * Set only in doTask's two error branches; postTask rethrows it as a RuntimeException carrying
	 * exceptionMsg.
	 */
	private boolean simulateException = false;
	private String exceptionMsg = null;
	
	
	/**
	* init
	* 
	* Parses the init properties.
	*
	* @param srcProperties
	* @param initProperties
	*/
	public void init(Properties srcProperties, String initProperties) {
		log(getClass()+"Beging init .....");
		
		// For example, "verifyUpgrade=true expectedVersion=7.0" yields two properties; a null or
		// empty string yields an empty set, so both checks in doTask are skipped.
		initProps = convertInputToProperties(initProperties);
		// Cleared here so that a new init does not keep an error flagged by an earlier doTask.
		simulateException = false;
		ret = true;
	}
	
	/**
	* doTask
	* checks the target version and whether a remote installation is in progress.
	*/
	public void doTask(Properties rcvProperties) {
		log(getClass() + "Beging doTask ....." );
		
		/*
		 * Get target props
		 */
		log("TargetProps" + rcvProperties);
		
		try {
			// Stays null when the key is absent, which also disables the version comparison below.
			targetVersion = (String)rcvProperties.get("EXTSNDRVERSION");
			String verifyUpgrade = initProps.getProperty(VERIFYUPGRADE);
			// Boolean.valueOf is true only for "true" in any case, so values such as "yes" or "1"
			// skip the marker-file check.
			if (verifyUpgrade != null && Boolean.valueOf(verifyUpgrade).booleanValue() == true) {
				File remoteInstalling = new File(TDeploySvrEngine.fgIWOdHome, INSTALL);
				// Resolves to <fgIWOdHome>/install/remoteinstalling.
				remoteInstalling = new File(remoteInstalling.getAbsolutePath(), REMOTEINSTALLING);
				if (remoteInstalling.exists()) {
					exceptionMsg = "Returning error since installation is in progress";
					log(exceptionMsg);
					log("File exists: " + remoteInstalling.getAbsolutePath());
					ret = false;
					simulateException = true;
					// Returning here skips the version check, but targetVersion is already set, so
					// displayMessage still shows it.
					return;
				}
			}
			
			// If expectedVersion does not match, postTask throws an exception
			String expectedVersion = initProps.getProperty(EXPECTEDVERSION);
			// The comparison ignores case: expected "7.0" matches target "7.0", but "7.0.1" does
			// not and is flagged; a null on either side skips the check.
			if (expectedVersion != null && targetVersion != null
					&& !expectedVersion.equalsIgnoreCase(targetVersion) ) {
				exceptionMsg = "Returning error since the target does not have the expectedVersion";
				log(exceptionMsg);
				log("Expected version is " + expectedVersion);
				log("Target Version is " + targetVersion);
				ret = false;
				simulateException = true;
				return;
			}
			
			ret = true;
			
		} catch (Exception e) {
			// This path sets ret to false without setting simulateException, so postTask returns
			// false instead of throwing. A null initProps, from doTask running before init, ends
			// up here.
			ret=false;
		}
	}
	
	/**
	 * throws if doTask flagged an error
	 * 	 
	 */
	public boolean postTask() {
		log(getClass() + "Beging postTask ....." );
		
		// Relies on doTask having run first; otherwise the flag is still false from init.
		if (simulateException)
			throw new RuntimeException(exceptionMsg);
	
		return ret;
	}
	
	public String displayMessage() {
		StringBuffer str =new StringBuffer();
		str.append("<remoteVersion>");
		// A target version that was never found is written as the text "null".
		str.append("<targetVersion>" + targetVersion + "</targetVersion>");
		str.append("</remoteVersion>");
		return str.toString();
	}
	
 	// parses whitespace separated key=value pairs
	Properties convertInputToProperties(String initProperties) {
		Properties props = new Properties();
		
		if (initProperties == null || initProperties.length() == 0) {
			return props;
		}
				
		// The default delimiters are the whitespace characters, so pairs may be separated by
		// spaces, tabs or newlines.
		StringTokenizer st = new StringTokenizer(initProperties);
		
		while(st.hasMoreTokens()) {
			String token = st.nextToken();
			StringTokenizer stSub = new StringTokenizer(token, "=");
			// StringTokenizer drops empty tokens. "a=b" and "a==b" both give a and b and are
			// stored; "a=" gives one token and "a=b=c" gives three, so both are skipped. A
			// repeated key keeps the last value.
			if (stSub.countTokens() == 2)
				props.put(stSub.nextToken(), stSub.nextToken());
		}
		
		return props;
	}
	
}
