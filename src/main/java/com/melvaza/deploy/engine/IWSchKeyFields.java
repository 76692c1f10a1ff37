/*
 * Upper-case string keys, one for each IWSchKey field, plus the listed values for the schedule job
 * kind kept in PAD4. IWSchKey implements this interface, so it sees these constants without
 * qualification.
 */
package com.melvaza.deploy.engine;

/**  
 *   interface IWSchKeyFields
**/

public interface IWSchKeyFields  
{
	//keys:
    public static final String	FIELD_DEPLOYNAME   = "DEPLOYNAME";
    /**
     * Each key is the matching field name in upper case, e.g. the deploySuffix field pairs with
     * DEPLOYSUFFIX and pad4 with PAD4.
     */
    public static final String	FIELD_DEPLOYSUFFIX = "DEPLOYSUFFIX";


    public static final String	FIELD_OWNER        = "OWNER";
    public static final String	FIELD_DESC         = "DESCRIPTION";
    public static final String	FIELD_STARTDEPLOY  = "STARTDEPLOY";
    public static final String	FIELD_KEYVALUES    = "KEYVALUES";
    public static final String	FIELD_LOGLEVEL     = "LOGLEVEL";
    public static final String	FIELD_VERIFY	   = "VERIFY";
    public static final String	FIELD_REPAIR       = "REPAIR";
    public static final String	FIELD_SYNCH        = "SYNCH";
    public static final String	FIELD_STARTTIME    = "STARTTIME";
    public static final String	FIELD_ENDTIME      = "ENDTIME";
    public static final String	FIELD_REPEAT       = "REPEAT";
    public static final String	FIELD_MINUTEINV    = "MINUTEINV";
    public static final String	FIELD_HOURINV      = "HOURINV";
    public static final String	FIELD_DAYINV       = "DAYINV";
    public static final String	FIELD_WEEKINV      = "WEEKINV";
    public static final String	FIELD_WEEKDAY      = "WEEKDAY";
    public static final String	FIELD_MONTHDAYS    = "MONTHDAYS";
    public static final String	FIELD_YEARINV      = "YEARINV";
    public static final String	FIELD_RECURSET     = "RECURSET";
	
	//padXX fields
    public static final String	FIELD_PAD1         = "PAD1";		//used for route originating host
    public static final String	FIELD_PAD2         = "PAD2";		//used for route originating deployment
    public static final String	FIELD_PAD3         = "PAD3";		//unused
    public static final String	FIELD_PAD4         = "PAD4";		//used for schedule job kind

    //Schedule job kind values
	public static final String	VALUE_KIND_DEPLOYMENT = "deployment";
	/**
	 * These are the job kind values listed for PAD4; IWSchKey.setScheduleKind stores any string
	 * and does not check it against them.
	 */
	public static final String	VALUE_KIND_ARCHIVAL_WORKFLOW = "archival_workflow";
	public static final String	VALUE_KIND_WORKFLOW = "workflow";

    public static final String	FIELD_PAD5         = "PAD5";
    public static final String	FIELD_PAD6         = "PAD6";

}
