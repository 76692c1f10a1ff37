/*
 * Serializable record of one scheduled deployment request. Public fields hold the deployment
 * identity, the run options and the recurrence settings, most as strings with default text values.
 * The constructors fill the identity through initSchKey and reset the run and schedule fields to
 * their defaults. setRunParm, setSchParm and setScheduleKind then overwrite those groups, and
 * toString formats the whole record for display. Implementing IWSchKeyFields gives the class
 * unqualified access to the upper-case field keys and job kind values.
 */
package com.melvaza.deploy.engine;

import java.io.Serializable;

/**  
 *   Schedule key holding a deployment request and its schedule parameters.
**/

public class IWSchKey
    implements Serializable, IWSchKeyFields
{
    /**
     * Fields are public, so any code may write them directly; the setters below do no checks
     * either and accept null.
     */
    public String  deployName   = null;
    public String  deploySuffix = null;
    public String  owner        = null;
    public String  description  = null;
    public boolean startDeploy  = false;
    public String  keyValues    = null;
    public String  logLevel     = "UNSPECIFIED";
    /**
     * verify, repair and synch are flag strings; toString treats only true, in any case, as set,
     * so a value such as yes prints false.
     */
    public String  verify       = "false";
    public String  repair       = "false";
    public String  synch        = "false";

    public String startTime   = null;
    public String endTime     = null;
    public String repeat      = "false";
    /**
     * Interval fields default to the text 0 and are stored exactly as given; nothing here parses
     * them as numbers.
     */
    public String minuteInv   = "0";
    public String hourInv     = "0";
    public String dayInv      = "0";
    public String weekInv     = "0";
    public String weekDay     = null;
    public String monthDays   = null;
    public String yearInv     = "0";
    /**
     * NO_RECUR is a compile-time constant, so it can be used here before its declaration below.
     */
    public String recurSet    = IWSchKey.NO_RECUR;
	public static final String NO_RECUR = "NO_RECUR";
    public String pad1        = null;				//route originating host
    public String pad2        = null;				//route originating deployment
    public String pad3        = null;				//unused
    public String pad4        = null;				//schedule job kind
    public String pad5        = null;
    public String pad6        = null;

    /**
     * Leaves every field at its initializer value, the same run and schedule defaults that
     * initSchKey resets to.
     */
    public IWSchKey() {}


    
    /**
     * Passes null for key values, suffix and route fields, so deploySuffix becomes empty while
     * keyValues, pad1 and pad2 stay null.
     */
    public IWSchKey( String   dName,
				     String   user,
				     String   comments,
				     boolean  stDeploy )
    {
		//call init with defaults for the optional parameters
        initSchKey( dName, user, comments, stDeploy, null, null, null, null );
    }


    public IWSchKey( String   dName,
				     String   user,
				     String   comments,
				     boolean  stDeploy,
				     String   keyValStr,
				     String   depSuffix,
				     String   routeOrigHost,
				     String   routeOrigDeploy)
    {
        initSchKey( dName, user, comments, stDeploy, keyValStr, depSuffix, routeOrigHost, routeOrigDeploy );
    }

	
    private void initSchKey( String   dName,
			     			 String   user,
			     			 String   comments,
			     			 boolean  stDeploy,
			     			 String   keyValStr,
			     			 String   depSuffix,
			     			 String   routeOrigHost,
				     		 String   routeOrigDeploy)
    {
        deployName  = dName;

		//set a "" in case null is sent as depSuffix
        if ( depSuffix == null )
        {
			// toString then shows an empty suffix instead of the text null.
			deploySuffix = "";
    	}
		else
		{
			deploySuffix = depSuffix;
		}

        owner       = user;
        description = comments;
        startDeploy = stDeploy;

        // Both branches store keyValStr unchanged, so a null argument stays null, unlike the
        // suffix.
        if ( keyValStr == null )
        {
			keyValues = null;
		}
		else
		{
			keyValues = keyValStr;
		}

		pad1 = routeOrigHost;
		pad2 = routeOrigDeploy;

        //reset all the other fields to their defaults:
        logLevel    = "UNSPECIFIED";
        // Resetting after the identity fields gives a freshly initialized key the same run and
        // schedule state as the no-arg constructor; pad3 to pad6 are not touched.
        verify      = "false";
        repair      = "false";
        synch       = "false";
        startTime   = null;
        endTime     = null;
        repeat      = "false";
        minuteInv   = "0";
        hourInv     = "0";
        dayInv      = "0";
        weekInv     = "0";
        weekDay     = null;
        monthDays   = null;
        yearInv     = "0";
        recurSet    = IWSchKey.NO_RECUR;
    }

	/**
	 * Replaces all four run options at once; to keep one unchanged, pass its current value back.
	 */
	public void setRunParm (String lLevel, String ver, String repr, String syn)
	{
    	logLevel = lLevel;
    	verify   = ver;
    	repair   = repr;
    	synch    = syn;
	}

	/**
	 * Overwrites every schedule field in one call, including recurSet, which replaces the NO_RECUR
	 * default.
	 */
	public void setSchParm( String sTime,
				String eTime,
				String rept,
				String minutes,
				String hours,
				String days,
				String weeks,
				String wkDay,
				String moDays,
				String years,
				String recurType )
	{
		startTime = sTime;
		endTime   = eTime;
		repeat    = rept;
		minuteInv = minutes;
		hourInv   = hours;
		dayInv    = days;
		weekInv   = weeks;
		weekDay   = wkDay;
		monthDays = moDays;
		yearInv   = years;
		recurSet  = recurType;
	}

    //Schedule job kind is stored in pad4
	public void setScheduleKind(String schedKind) {pad4 = schedKind;}
	/**
	 * Returns null until setScheduleKind is called, because initSchKey leaves pad4 untouched.
	 */
	public String getScheduleKind() {return pad4;}

	public String toString()
	{
		// new Boolean(String) gives true only for the text true, ignoring case, and false for
		// anything else, null included; startDeploy is already a boolean and is boxed directly.
		Boolean sDeploy   = new Boolean(startDeploy);
		Boolean ver       = new Boolean(verify);
		Boolean repr      = new Boolean(repair);
		Boolean syn       = new Boolean(synch);
		return
			"Job kind: "                    + pad4        + "\n" +
			"Deployment name: "             + deployName   +
			"Deployment name suffix: "      + deploySuffix + ", " +
			"Owner: "                       + owner        + "\n" +
			"Description: "                 + description  + "\n" +
			"StartDeploy flag: "            + sDeploy.toString()  + "\n" +
			"KeyValuePairs: "               + keyValues    + "\n" +
			"Logging level: "               + logLevel     + ", " +
			"Verify flag: "                 + ver.toString()      + ", " +
			"Repair flag: "                 + repr.toString()     + ", " +
			"Synchronous flag: "            + syn.toString()      + ", " +
			"Route originating hostname: "  + pad1         + "\n" +
			"Start time: "                  + startTime    + "\n" +
			"End time: "                    + endTime      + "\n" +
			"Repeat flag: "                 + repeat       + ", " +
			"Minute interval: "             + minuteInv    + ", " +
			"Hour interval: "               + hourInv      + ", " +
			"Day interval: "                + dayInv       + "\n" +
			"Week interval: "               + weekInv      + ", " +
			"Week day: "                    + weekDay      + "\n" +
			"Days of month: "               + monthDays    + "\n" +
			"Year interval: "               + yearInv      + ", " +
			"Recurrence type: "             + recurSet     + "\n" +
			"Schedule kind: "               + pad4         + "\n";
	}
}
