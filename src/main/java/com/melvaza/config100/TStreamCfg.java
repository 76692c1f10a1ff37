package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Configuration for a "stdout" or "stderr" element; valid only when it holds at least one
 * "pattern" child, each kept as a TPatternCfg.
 */
public class TStreamCfg extends TDeployBaseCfg implements Serializable  {


	/**
	 * kTagRoot - the tag for the root element of this configuration item
	 */
	public static final String kStdoutTagRoot = "stdout";
	public static final String kStderrTagRoot = "stderr";
	/**
	 * Instance field despite the k prefix; the constructors never set it, so it stays null until
	 * setStream accepts a name.
	 */
	protected String kTagRoot = null;
	protected static final String kPatternTag = "pattern";
	private   Vector fRegexPatterns;

	//
	// TStreamCfg(Element)
	/**
	 * Explicit constructor
	 * @param rootElement What will be the base configuration item
	 *
	 */
	public
	TStreamCfg(Element rootElement) {

		this(rootElement, null, true, null);

	}

	//
	// TStreamCfg(Element, Dictionary, TBaseCfg)
	/**
	 * Explicit constructor
	 * @param rootElement What will be the base configuration item
	 * @param parameters Dictionary of configuration file variable strings <variable, value>
	 *
	 */
	public
	TStreamCfg(
		Element rootElement, Dictionary parameters, TBaseCfg parent) {

		this(rootElement, parameters, true, parent);

	}

	/**
	 * Base constructor
	 * @param rootElement Source of configuration specification data
	 * @param parameters Dictionary of configuration file variable strings <variable, value>
	 * @param chkElementType Check flag - true == check tag name, false == skip it
	 */
	public
	TStreamCfg(
		Element rootElement, Dictionary parameters, boolean chkElementType, TBaseCfg parent) {

		super(rootElement, parameters, chkElementType, parent);
		String rootTag = rootElement.getTagName();
		if ( chkElementType ) {

			 // Any other tag marks the item invalid and leaves fRegexPatterns null.
			 if ( !((rootTag.equals(kStdoutTagRoot)) || (rootTag.equals(kStderrTagRoot))) ) {
				String[] parms = { InQuotes(rootTag) };
				SetValidity(false);
				logBoth("***ERROR - Document element has invalid tag "
					+ parms[0]);
				return;
			}
		}

		// set up a vector to hold pattern items
		fRegexPatterns = new Vector(10, 10);

		if ( !TraverseChildElements(	rootElement,
										new TStreamChildVisitor(),
										parent) )  {

			// Cleared so getSize() reports 0 and getEnumeration() returns null after a failed
			// traversal.
			fRegexPatterns = null;
			return;

		}
		// A stream with no pattern children is an error, not an empty list.
		if (fRegexPatterns.isEmpty()) {

			String[] parms = { InQuotes(rootTag), InQuotes(kPatternTag) };
			SetValidity(false);
			logBoth("***ERROR - " + parms[0] + " has no "
				+ parms[1] + " information.");
			fRegexPatterns = null;
			return;

		}

		SetValidity(true);

	}

	/**
	 * Sets the stream name
	 * @param stream stdout or stderr
	 *
	 */

	public void setStream(String stream)  {
		if(null == stream) {

			SetValidity(false);
			logBoth("***ERROR - Attempt to create null stream");
			return ;
		} else if (!kStdoutTagRoot.equals(stream) && !kStderrTagRoot.equals(stream)){
			SetValidity(false);
			logBoth("***ERROR - Attempt to create invalid stream object");
			return;
		} else {
			kTagRoot = stream;

		}
	}

	/**
	 * getSize - size of Vector
	 *
	 */
	public int getSize() {

	    int vectorSize = 0;

		if (null != fRegexPatterns ) {

		    vectorSize  = fRegexPatterns.size();
		}
		return vectorSize ;
	}



	/**
	 * Getenumeration - get enumeration of internal vector
	 *
	 */
	public Enumeration getEnumeration() {

	    // Null whenever the constructor failed; check before enumerating.
	    Enumeration e = null;

		if (null != fRegexPatterns ) {

		    e  = fRegexPatterns.elements();
		}
		return e ;
	}

	/**
	 * Returns an appropriate and complete representation of the object in string form.
	 * @return The string representation of the object
	 * @see com.melvaza.config100.TBaseCfg
	 */
	public String
	toString() {

		StringBuffer buf = new StringBuffer();

		buf.append( kTagRoot + " :\n");

		// A null or empty list throws inside this block; the exception is swallowed and only the
		// header line is returned.
		try {
			// Stops one short so the last entry has no trailing newline; with 3 patterns, entries
			// 0 and 1 end in "\n" and entry 2 does not.
			for ( int iX = 0; iX < fRegexPatterns.size() - 1; iX++) {
				TPatternCfg fPattern = (TPatternCfg) fRegexPatterns.elementAt(iX);
				buf.append("\t");
				buf.append( fPattern.toString());
				buf.append("\n");
			}
			// last entry
			TPatternCfg fPattern = (TPatternCfg) fRegexPatterns.lastElement();
			buf.append("\t");
			buf.append( fPattern.toString());
		} catch (Exception NoSuchElementException) {
		}
		return buf.toString();

	}

	/*******************************************************************************
	 * private class TStreamChildVisitor
	 *
	 ******************************************************************************/
	private class
	TStreamChildVisitor implements TNodeVisitor {

		public
		TStreamChildVisitor() {
		}

		public boolean VisitNode(Node node, TBaseCfg parent) {

			Element element = (Element) node;
			String tagName = element.getTagName();
			Dictionary parameters = getParameters();

			if (tagName.equals(kPatternTag)) {

				TPatternCfg fTag = new TPatternCfg(element, parameters, parent);
				if ( null != fTag ) {
					fRegexPatterns.addElement(fTag);
				}
				return true;

				}
			else {
				// Unknown children are only logged; they are not added and do not mark the item
				// invalid.
				String [] parms = { TBaseCfg.InQuotes(tagName) };
				logBoth("***WARNING - Ignoring unrecognized element "
					+ parms[0] + " in regex' pattern list");
				return true;

			}
		}

	}
}
