/*
 * Stand-in for the TeamSite SCI client's objid (com.melvaza.sj100.sciface),
 * a JNI library talking to a TeamSite server that cannot be had.
 * A 12-byte object id.
 */
package com.melvaza.sj100.sciface;

public class objid {
	private byte[] fId;

	public objid(byte[] id) {
		fId = id;
	}

	public objid(objid other) {
		fId = (other.fId == null) ? null : other.fId.clone();
	}

	public byte[] getId() {
		return fId;
	}
}
