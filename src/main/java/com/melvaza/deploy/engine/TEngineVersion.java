/*
 * Holds fixed version constants; OD_VERSION_STRING joins OD_VERSION, " Build ", IW_BUILDNUMBER, "
 * Melvaza " and IW_BUILDDATE into one string.
 */
package com.melvaza.deploy.engine;

/**
 * Responsible for returning version information.
 */

public interface TEngineVersion {

	public static final String OD_VERSION = "6.2.0.0.0";
	public static final String IW_BUILDNUMBER = "69716";
	public static final String IW_BUILDDATE = "20080204";

	public static final String OD_VERSION_STRING = OD_VERSION
			+ " Build " + IW_BUILDNUMBER + " Melvaza " + IW_BUILDDATE;
}
