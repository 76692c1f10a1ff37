/*
 * Parses the attributes shared by DNR script-hook elements (trigger point, when, location and
 * state) into integer codes, and picks up a nested script element for the subclasses, which add
 * their own tag check and mask. The protected constructor reads each attribute and turns a missing
 * one into an empty string. It then maps the value case-insensitively through the getIntAttribFrom
 * helpers, where any unrecognised text becomes kUnspecified. Next it hands the element's children
 * to TraverseChildElements with an inner visitor that stores a TScriptCfg in fScript, and marks
 * the object valid unless that traversal returns false. Subclasses then set fMask through
 * setMaskString after this constructor returns, and the query methods and toString read the stored
 * codes.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*-------------------------------------------------------------------------
 * TDnrBaseCfg class
 *
 *	The base class for tags that have to do with DNR script hooks
 *
 *
 * This object represents a structure like the following:
 *
 *	 <--------------------------- OdCfgTag ----------------------------->
 *   Name											 Content
 *   -------									---------------------
 *   triggerPoint									"connect" | "transfer" | "disconnect" | "rollback"
 *   when											"before" | "after"
 *   location										"source" | "target"
 *   state											"success" | "failure" | "always"
 *   mask											"" (for dnrDeployment / dnrDeploymentJob)
 *   script											OdCfgTag/empty
 *
 */
public class TDnrBaseCfg extends TDeployBaseCfg
						implements Serializable
{
	/**
	 * Every getIntAttribFrom helper returns this when the text matches none of its words; the
	 * codes below sit in separate hundreds (1xx location, 2xx state, 3xx when, 4xx trigger), so no
	 * code from one group equals a code from another.
	 */
	public static final int kUnspecified = -1;

	// Location values

	public static final int kLocationIsSource = 101;
	public static final int kLocationIsTarget = 102;

	// State values

	public static final int kStateIsSuccess = 201;
	public static final int kStateIsFailure = 202;
	public static final int kStateIsAlways = 203;

	// When?

	public static final int kWhenIsBefore = 301;
	public static final int kWhenIsAfter = 302;

	// Trigger Point

	public static final int kTriggerConnect = 401;
	public static final int kTriggerTransfer = 402;
	public static final int kTriggerDisconnect = 403;
	public static final int kTriggerRollback = 404;


	// Attributes
	protected static final String kAttrLocation = "location";
	protected static final String kAttrWhen = "when";
	protected static final String kAttrState = "state";
	protected static final String kAttrTrigger = "triggerPoint";


	// Trigger point names

	protected static final String kTriggerConnectString = "connect";
	protected static final String kTriggerTransferString = "transfer";
	protected static final String kTriggerDisconnectString = "disconnect";
	protected static final String kTriggerRollbackString = "rollback";

	protected static final boolean kDEBUG = false;

	/**
	 * Starts as kUnspecified, but the constructor always overwrites it, like fWhen, fLocation and
	 * fState, with the code mapped from the matching attribute.
	 */
	private int fTrigger=kUnspecified;
	private int fLocation;
	private int fState;
	private int fWhen;
	/**
	 * Not read from XML in this class; subclasses fill it with setMaskString after the base
	 * constructor has run.
	 */
	private String fMask;
	/**
	 * Holds the TScriptCfg from the last child element the visitor saw, or null if that child was
	 * not valid or there was no child.
	 */
	private TScriptCfg fScript;


		// ********************************************
		//     Public methods and members
		// ********************************************


	public String getWhenString()
	{
		// Any code other than the two when values, such as kUnspecified from a missing or misspelt
		// attribute, prints as unknown.
		String result = "unknown".toString();

		switch (fWhen)
		{
			case kWhenIsBefore: result = "before".toString(); break;
			case kWhenIsAfter: result = "after".toString(); break;

			default: break;
		}

		return result;
	}


	public boolean whenIsBefore()
	{
		if (fWhen == kWhenIsBefore)
			return true;
		else
			return false;
	}


	public boolean whenIsAfter()
	{
		if (fWhen == kWhenIsAfter)
			return true;
		else
			return false;
	}


	public TScriptCfg getScript()
		{ return fScript; }


	/**
	 * Returns null while the object is invalid; TDnrConnectCfg, TDnrDeploymentCfg and
	 * TDnrDeploymentJobCfg override this to return null in every case.
	 */
	public String getMaskString()
	{
		if (!isValid())
			return null;

		return fMask;
	}


	public void setMaskString(String mask)
		{ fMask = mask; }



	public boolean stateIsSuccess()
	{
		if (fState == kStateIsSuccess)
			return true;
		else
			return false;
	}


	public boolean stateIsFailure()
	{
		if (fState == kStateIsFailure)
			return true;
		else
			return false;
	}

	public int getState()
		{ return fState; }


	public int getLocation()
		{ return fLocation; }


	public int getWhen()
		{ return fWhen; }


	public boolean locationIsSource()
	{
		if (fLocation == kLocationIsSource)
			return true;
		else
			return false;
	}


	public boolean locationIsTarget()
	{
		if (fLocation == kLocationIsTarget)
			return true;
		else
			return false;
	}


	private String getLocationString()
	{
		String result = "unknown".toString();

		switch (fLocation)
		{
			case kLocationIsSource: result = "source".toString(); break;
			case kLocationIsTarget: result = "target".toString(); break;

			default: break;
		}

		return result;
	}


	private String getStateString()
	{
		String result = "unknown".toString();

		switch (fState)
		{
			case kStateIsSuccess: result = "success".toString(); break;
			case kStateIsFailure: result = "failure".toString(); break;

			default: break;
		}

		return result;
	}

	public int getTrigger()
	{
		return fTrigger;
	}

	private String getTriggerString()
	{
		String result = "unknown".toString();

		switch (fTrigger)
		{
			case kTriggerConnect: result = "connect".toString(); break;
			case kTriggerTransfer: result = "transfer".toString(); break;
			case kTriggerDisconnect: result = "disconnect".toString(); break;
			case kTriggerRollback: result = "rollback".toString(); break;
			default: break;
		}

		return result;
	}


	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		if (!isValid())
		{
			buf.append("        (invalid DNR base configuration)");
		}
		else
		{
			buf.append(super.toString());
			buf.append("trigger =" + getTriggerString() );
			buf.append("\nlocation=" + getLocationString());
			buf.append("\nstate   =" + getStateString());
			buf.append("\nwhen    =" + getWhenString());
			buf.append("\nmask    =" + buildString(fMask, "\n"));
			buf.append("script  =" + buildString(fScript, ""));
		}

		return buf.toString();
	}



		// ********************************************
		//     Protected/Private Methods
		// ********************************************


	// Constructor for use by derived classes to just pass in an element

	protected TDnrBaseCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
		{ this(rootElement, parameters, false, parent); }

	// Constructor used by derived classes

	protected TDnrBaseCfg(Element rootElement, Dictionary parameters, boolean chkElementType, TBaseCfg parent)
	{
		super(rootElement, parameters, chkElementType, parent);

		// Trigger Point
		String attrib = getAttribute(rootElement, kAttrTrigger, parameters, false);
		// Absent attributes become the empty string because the mapping helpers call
		// compareToIgnoreCase on the value, which would throw a NullPointerException on null; the
		// empty string then maps to kUnspecified.
		if (attrib == null)
			attrib = "";
		fTrigger = getIntAttribFromTriggerString(attrib);


		//When
		attrib = getAttribute(rootElement, kAttrWhen, parameters, false);
		if (attrib == null)
			attrib = "";

		fWhen = getIntAttribFromWhenString(attrib);



		// Location
		attrib = getAttribute(rootElement, kAttrLocation, parameters, false);
		if (attrib == null)
			attrib = "";

		fLocation = getIntAttribFromLocationString(attrib);

		// State
		attrib = getAttribute(rootElement, kAttrState, parameters, false);
		if (attrib == null)
			attrib = "";
		fState = getIntAttribFromStateString(attrib);

		// And finally, check for the script tags...
		if (!TraverseChildElements(rootElement, new TDnrBaseChildVisitor(), parent))
		{
			SetValidity(false);
			return;
		}

		// Validity depends only on the traversal result, so attribute values left as kUnspecified
		// and a missing or invalid script do not make the object invalid here.
		SetValidity(true);
	}


	protected TDnrBaseCfg(Element rootElement)
		{ this(rootElement, null, null); }

	/**
	 * The whole string must equal one trigger name, ignoring case: for example Transfer gives
	 * kTriggerTransfer (402), while disconnected matches nothing and gives kUnspecified (-1).
	 */
	protected int getIntAttribFromTriggerString( String value )
	{
		/** value should be one of the following:
		kTriggerConnect
		kTriggerTransfer
		kTriggerDisconnect
		kTriggerRollback
		**/

		if( value.compareToIgnoreCase(this.kTriggerConnectString) == 0 )
		{
			return this.kTriggerConnect;
		}
		else if( value.compareToIgnoreCase(this.kTriggerDisconnectString) == 0 )
		{
			return this.kTriggerDisconnect;
		}
		else if( value.compareToIgnoreCase(this.kTriggerRollbackString) == 0 )
		{
			return this.kTriggerRollback;
		}
		else if( value.compareToIgnoreCase(this.kTriggerTransferString) == 0 )
		{
			return this.kTriggerTransfer;
		}
		else
		{
			return kUnspecified;
		}
	}

	/**
	 * Same pattern for state: success gives 201, failure gives 202, always gives 203, and anything
	 * else, including the empty string, gives -1.
	 */
	protected int getIntAttribFromStateString( String value )
	{
		/**
		// State values
		kStateIsSuccess
		kStateIsFailure
		kStateIsAlways
		**/
		if( value.compareToIgnoreCase("success") == 0 )
		{
			return this.kStateIsSuccess;
		}
		else if( value.compareToIgnoreCase("failure") == 0 )
		{
			return this.kStateIsFailure;
		}
		else if( value.compareToIgnoreCase("always") == 0 )
		{
			return this.kStateIsAlways;
		}
		else
		{
			return kUnspecified;
		}

	}

	/**
	 * Maps source to 101 and target to 102, ignoring case; any other text gives -1.
	 */
	protected int getIntAttribFromLocationString( String value )
	{
		/**
		// Location values
		kLocationIsSource
		kLocationIsTarget
		**/
		if( value.compareToIgnoreCase("source") == 0 )
		{
			return this.kLocationIsSource;
		}
		else if( value.compareToIgnoreCase("target") == 0 )
		{
			return this.kLocationIsTarget;
		}
		else
		{
			return kUnspecified;
		}

	}

	/**
	 * Maps before to 301 and after to 302, ignoring case; an empty or unknown value gives -1, so
	 * whenIsBefore and whenIsAfter both return false.
	 */
	protected int getIntAttribFromWhenString( String value )
	{
		/**
		// When?
		kWhenIsBefore
		kWhenIsAfter
		**/

		if( value.compareToIgnoreCase("before") == 0 )
		{
			return kWhenIsBefore;
		}
		else if( value.compareToIgnoreCase("after") == 0 )
		{
			return kWhenIsAfter;
		}
		else
		{
			return kUnspecified;
		}

	}

	private class TDnrBaseChildVisitor implements TNodeVisitor
	{
		public TDnrBaseChildVisitor()				{ }

		public boolean VisitNode(Node node, TBaseCfg parent)
		{
			Element element = (Element) node;
			element.getTagName();
			Dictionary parameters = getParameters();

			// Every child element is passed to TScriptCfg whatever its tag, and each visit
			// overwrites fScript, so with several children only the last one counts and an invalid
			// last child clears an earlier valid script.
			fScript = new TScriptCfg(element, parameters, parent);
			if (fScript != null && fScript.isValid())
				return true;

			String[] parms = { InQuotes("script") };
			CfgWarning("OdCfgW0020", parms);
			logBoth("***WARNING - Invalid " + parms[0] + " object returned.");

			fScript = null;

			// The visitor returns true even for a bad script, so the problem is reported only as a
			// warning with fScript left null, not through the visitor's result.
			return true;
		}
	}
}
