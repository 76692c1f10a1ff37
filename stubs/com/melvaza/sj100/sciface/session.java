/*
 * Stand-in for the TeamSite SCI client's session (com.melvaza.sj100.sciface),
 * a JNI library talking to a TeamSite server that cannot be had.
 * An opaque session handle.
 */
package com.melvaza.sj100.sciface;

public class session {
}
