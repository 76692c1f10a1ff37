/*
 * Stand-in for the TeamSite SCI client's edition (com.melvaza.sj100.sciface),
 * a JNI library talking to a TeamSite server that cannot be had.
 * An edition (name, creation date in seconds since the epoch).
 */
package com.melvaza.sj100.sciface;

public class edition {
	public String name;
	public long crdate;
}
