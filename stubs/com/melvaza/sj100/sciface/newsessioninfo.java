/*
 * Stand-in for the TeamSite SCI client's newsessioninfo (com.melvaza.sj100.sciface),
 * a JNI library talking to a TeamSite server that cannot be had.
 * Session options.
 */
package com.melvaza.sj100.sciface;

public class newsessioninfo {
	public String hostname;
	public boolean useenvq;
}
