/*
 * Stand-in for the TeamSite SCI client's branch (com.melvaza.sj100.sciface),
 * a JNI library talking to a TeamSite server that cannot be had.
 * A branch.
 */
package com.melvaza.sj100.sciface;

public class branch {
	public objid firstedition;
}
