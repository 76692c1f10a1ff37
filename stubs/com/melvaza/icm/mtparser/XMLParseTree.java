/*
 * Stand-in for the TeamSite XML-datagram protocol library
 * (com.melvaza.icm.mtparser), whose server cannot be had.
 * The values of a datagram.
 */
package com.melvaza.icm.mtparser;

import java.util.HashMap;

public class XMLParseTree {

	HashMap fValues = new HashMap();

	public void setValue(String key, String value) {
		fValues.put(key, value);
	}
}
