/*
 * Stand-in for the TeamSite SCI client's locator (com.melvaza.sj100.sciface),
 * a JNI library talking to a TeamSite server that cannot be had.
 * The ids locating an object.
 */
package com.melvaza.sj100.sciface;

public class locator {
	public objid server;
	public objid archive;
	public objid branch;
	public objid objid;
}
