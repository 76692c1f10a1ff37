/*
 * Stand-in for DataDeploy (com.melvaza.dd100.dd), a separate product that
 * cannot be had.
 * Reads the root element of a dbschema (or any XML) file.
 */
package com.melvaza.dd100.dd;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class TDbSchemaUtils {

	/** The root element of the XML file at path (DTDs not loaded), null if it cannot be read. */
	public static Element ReadElemFromFile(String path) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return f.newDocumentBuilder().parse(new java.io.File(path)).getDocumentElement();
		} catch (Exception e) {
			System.err.println("Cannot read " + path + ": " + e);
			return null;
		}
	}
}
