/*
 * Stand-in for the TeamSite XML-datagram protocol library
 * (com.melvaza.icm.mtparser), whose server cannot be had.
 * Holds the text of a received datagram.
 */
package com.melvaza.icm.mtparser;

public class XMLScanner {

	String fXml;

	public XMLScanner(String xml) {
		fXml = xml;
	}
}
