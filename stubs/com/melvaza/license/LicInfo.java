/*
 * Stand-in for the licence library's LicInfo (com.melvaza.license), which
 * cannot be had. It really gathers the host data a licence is matched
 * against: HOSTNAME (short host name) and DOMAIN (the rest of the canonical
 * name). Serializable (Properties), as it travels in TGetODRemoteInfo.
 */
package com.melvaza.license;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

public class LicInfo extends Properties {

	private static final long serialVersionUID = 1L;

	public LicInfo(String product) {
		setProperty("PRODUCT", product);
	}

	public void gather() throws Exception {
		setProperty("HOSTNAME", getHostName());
		setProperty("DOMAIN", getDomain());
	}

	public void store(OutputStream out) throws IOException {
		store(out, null);
	}

	public static String getHostName() {
		String name = localName(false);
		int dot = name.indexOf('.');
		return (dot < 0) ? name : name.substring(0, dot);
	}

	public static String getDomain() {
		String name = localName(true);
		if (name.indexOf('.') < 0)
			name = localName(false);
		int dot = name.indexOf('.');
		return (dot < 0) ? "" : name.substring(dot + 1);
	}

	private static String localName(boolean canonical) {
		try {
			InetAddress local = InetAddress.getLocalHost();
			return canonical ? local.getCanonicalHostName() : local.getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}
}
