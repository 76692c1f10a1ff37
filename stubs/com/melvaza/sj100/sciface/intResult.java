/*
 * Stand-in for the TeamSite SCI client's intResult (com.melvaza.sj100.sciface),
 * a JNI library talking to a TeamSite server that cannot be had.
 * An int out-parameter.
 */
package com.melvaza.sj100.sciface;

public class intResult {
	public int value;
}
