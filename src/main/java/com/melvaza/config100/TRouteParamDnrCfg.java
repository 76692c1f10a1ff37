/*
 * Reads one dnr element, which describes a script command, and renders its settings in four text
 * forms. The constructor checks the tag, requires the location and when attributes and reads the
 * optional state. It then lets the inner visitor read the script child's cmd, as, async and where
 * attributes. The object becomes valid only when both steps succeed. toString, get45String,
 * getConfigXML and getXML only read the stored fields, and the two XML forms differ only in the
 * outer element name.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TRouteParamDnrCfg extends TDeployBaseCfg implements Serializable {
	static protected final boolean kDEBUG = false;

	// tag scope specific constants
	static protected final String kTagRoot = "dnr";

	static protected final String kTagScript = "script";

	static protected final String kAttrLocation = "location";

	static protected final String kAttrState = "state";

	static protected final String kAttrWhen = "when";

	static protected final String kAttrAs = "as";

	static protected final String kAttrAsync = "async";

	static protected final String kAttrCmd = "cmd";

	static protected final String kAttrWhere = "where";

	/**
	 * Required. get45String turns the value "source" into "client" and every other value into
	 * "server".
	 */
	protected String fLocation = null;

	/**
	 * Optional, and stored as read, so it may be null or empty.
	 */
	protected String fState = null;

	protected String fWhen = null;

	protected String fAs = null;

	protected String fAsync = null;

	/**
	 * Required on the script child and set only by the visitor; it stays null until a script child
	 * has been read.
	 */
	protected String fCmd = null;

	protected String fWhere = null;

	public TRouteParamDnrCfg(Element element, Dictionary parameters,
			TBaseCfg parent) {
		super(element, parameters, false, parent);
		String tagName = element.getTagName();

		debug("constructor: tagName = " + tagName);
		// Starts invalid, so each early return below leaves the object invalid.
		SetValidity(false);

		if (!tagName.equals(kTagRoot)) {
			String[] parms = new String[2];
			parms[0] = InQuotes(tagName);
			parms[1] = InQuotes(kTagRoot);

			CfgError("OdCfgE0004", parms);
			logBoth("***ERROR - Incorrect tag: " + parms[0] + " != " + parms[1]
					+ ".");
			return;
		}

		String location = getAttribute(element, kAttrLocation, parameters, false);

		// An empty location is treated the same as a missing one: it is reported and the
		// constructor stops.
		if (location == null || location.isEmpty()) {
			String[] parms = new String[2];
			parms[0] = InQuotes(kAttrLocation);
			parms[1] = InQuotes(kTagRoot);

			CfgError("OdCfgE0017", parms);
			logBoth("***ERROR - Missing: " + parms[0] + " attribute in "
					+ parms[1] + " element.");
			return;
		} else {
			debug("location: " + location);
		}

		String when = getAttribute(element, kAttrWhen, parameters, false);

		// when is required in the same way as location.
		if (when == null || when.isEmpty()) {
			String[] parms = new String[2];
			parms[0] = InQuotes(kAttrWhen);
			parms[1] = InQuotes(kTagRoot);

			CfgError("OdCfgE0017", parms);
			logBoth("***ERROR - Missing: " + parms[0]
					+ " attribute within " + parms[1] + "element.");
			return;
		} else {
			debug("when: " + when);
		}

		String state = getAttribute(element, kAttrState, parameters, false);

		// A missing state is not an error; the null or empty value is stored as is.
		if (state == null || state.isEmpty()) {
			debug("Missing: state optional - continue");
		}
		debug("state: " + state);

		// Attributes are stored before the children are visited. If the traversal fails they
		// remain, but the object is invalid.
		setLocation(location);
		setWhen(when);
		setState(state);
		
		// The visitor rejects any child that is not a script element and any script element
		// without a cmd.
		if (!TraverseChildElements(element, new TRootChildVisitor(), parent)) {
			debug("Traversing Child Failed?");
			SetValidity(false);
			return;
		}
		// Reached only after the visitor accepted every child.
		SetValidity(true);
	}

	public void setAs(String val) {
		fAs = val;
	}

	public String getAs() {
		return fAs;
	}

	public void setAsync(String val) {
		fAsync = val;
	}

	public String getAsync() {
		return fAsync;
	}

	public void setCmd(String val) {
		fCmd = val;
	}

	public String getCmd() {
		return fCmd;
	}

	public void setLocation(String val) {
		fLocation = val;
	}

	public String getLocation() {
		return fLocation;
	}

	public void setState(String val) {
		fState = val;
	}

	public String getState() {
		return fState;
	}

	public void setWhen(String val) {
		fWhen = val;
	}

	public String getWhen() {
		return fWhen;
	}

	public void setWhere(String val) {
		fWhere = val;
	}

	public String getWhere() {
		return fWhere;
	}

	public String toString() {
		debug("toString()");
		StringBuffer buf = new StringBuffer();

		if (!isValid()) {
			buf.append("        (invalid " + kTagRoot + " configuration)");

		} else {
			String attr = null;
			// location, when and cmd are always printed, and show as "null" when unset. state, as,
			// async and where are printed only when non-null.
			buf.append("\t" + kTagRoot + ":" + kAttrLocation + ": "
					+ getLocation() + "\n");

			if ((attr = getState()) != null) {
				buf.append("\t" + kTagRoot + ":" + kAttrState + ": "
						+ attr + "\n");
			}

			buf.append("\t" + kTagRoot + ":" + kAttrWhen + ": "
					+ getWhen() + "\n");
			buf.append("\t" + kTagRoot + ":" + kAttrCmd + ": "
					+ getCmd() + "\n");

			if ((attr = getAs()) != null) {
				buf.append("\t" + kTagRoot + ":" + kAttrAs + ": "
						+ attr + "\n");
			}
			if ((attr = getAsync()) != null) {
				buf.append("\t" + kTagRoot + ":" + kAttrAsync + ": "
						+ attr + "\n");
			}
			if ((attr = getWhere()) != null) {
				buf.append("\t" + kTagRoot + ":" + kAttrWhere + ": "
						+ attr + "\n");
			}
		}
		return buf.toString();
	}

	/**
	 * Builds a single tilde-separated line. For example, cmd "run.sh", as "root", location
	 * "source", when "pre" and state "failure" give
	 * "deploy_run_script=run.sh~as=root~when=client_pre_deploy on_failure".
	 */
	public String get45String() {
		debug("get45String");
		StringBuffer buf = new StringBuffer();

		String attr;
		buf.append("deploy_run_script=" + getCmd());

		if ((attr = getAs()) != null) {
			buf.append("~as=" + attr);
		}

		String l = (getLocation().equals("source")) ? "client" : "server";
		buf.append("~when=" + l + "_" + getWhen() + "_deploy");

		// A state of "always" adds nothing. Any other non-null state is appended after a space as
		// on_ plus the state, so an empty state gives a trailing "on_".
		if ((attr = getState()) != null && !attr.equals("always")) {
			buf.append(" on_" + attr);
		}

		if ((attr = getAsync()) != null) {
			buf.append("~async=" + attr);
		}

		if ((attr = getWhere()) != null) {
			buf.append("~where=" + attr);
		}

		return buf.toString();
	}

	/**
	 * Same content as getXML, but wrapped in a dnrDeployment element instead of a dnr element.
	 */
	public String getConfigXML() {
		debug("getConfigXML");
		StringBuffer buf = new StringBuffer();

		buf.append("      <dnrDeployment");
		buf.append(" " + kAttrLocation + "=" + InQuotes(getLocation()));

		String attr;
		// Only a null state is left out, so an empty state is written as an empty attribute.
		if ((attr = getState()) != null) {
			buf.append(" " + kAttrState + "=" + InQuotes(attr));
		}

		buf.append(" " + kAttrWhen + "=" + InQuotes(getWhen()));

		buf.append(">\n");

		buf.append("        <" + kTagScript + " " + kAttrCmd + "="
				+ InQuotes(getCmd()));

		if ((attr = getAs()) != null) {
			buf.append(" " + kAttrAs + "=" + InQuotes(attr));
		}

		if ((attr = getAsync()) != null) {
			buf.append(" " + kAttrAsync + "=" + InQuotes(attr));
		}
		
		if ((attr = getWhere()) != null) {
			buf.append(" " + kAttrWhere + "=" + InQuotes(attr));
		}

		buf.append("/>\n");

		buf.append("      </dnrDeployment>\n");

		return buf.toString();
	}

	public String getXML() {
		debug("getXML");
		StringBuffer buf = new StringBuffer();

		// Writes a dnr element with one self-closing script child that holds cmd and whichever
		// optional attributes are non-null.
		buf.append("      <" + kTagRoot);
		buf.append(" " + kAttrLocation + "=" + InQuotes(getLocation()));

		String attr;
		if ((attr = getState()) != null) {
			buf.append(" " + kAttrState + "=" + InQuotes(attr));
		}

		buf.append(" " + kAttrWhen + "=" + InQuotes(getWhen()));
		
		buf.append(">\n");
		
		buf.append("        <" + kTagScript + " " + kAttrCmd + "="
				+ InQuotes(getCmd()));
		
		if ((attr = getAs()) != null) {
			buf.append(" " + kAttrAs + "=" + InQuotes(attr));
		}
		
		if ((attr = getAsync()) != null) {
			buf.append(" " + kAttrAsync + "=" + InQuotes(attr));
		}
		
		if ((attr = getWhere()) != null) {
			buf.append(" " + kAttrWhere + "=" + InQuotes(attr));
		}
	   
		buf.append("/>\n");
		
		buf.append("      </" + kTagRoot + ">\n");

		return buf.toString();
	}

	// miscellaneous methods
	private void debug(String str) {
		if (kDEBUG) {
			System.out.println("TRouteParamDnrCfg: " + str);
		}
	}

	//
	// Private Utility Inner Class
	//

	//
	// This Object visits the script children of a dnr element
	//
	private class TRootChildVisitor implements TNodeVisitor {
		public TRootChildVisitor() {
		}

		/**
		 * Reads the attributes of one script child into the outer object.
		 */
		public boolean VisitNode(Node node, TBaseCfg parent) {
			Element element = (Element) node;
			String tagName = element.getTagName();
			// initialize result
			boolean result = true;

			// extract this object's parameters
			Dictionary parameters = getParameters();

			debug("CV:VisitNode: tagName = " + tagName);
			// Validity is cleared first, so every return on failure leaves the object invalid;
			// only reaching the end sets it back to valid.
			SetValidity(false);

			// Script Tag
			if (!tagName.equals(kTagScript)) {
				// Any child other than script makes the visitor return false, which fails the
				// whole dnr element.
				return false;
			}

			// Cmd Attribute
			String attr = getAttribute(element, kAttrCmd,
					parameters, false);
			// cmd is required; if it is missing or empty, the error names the dnr element.
			if (attr == null || attr.isEmpty()) {
				String[] parms = new String[2];
				parms[0] = InQuotes(kAttrCmd);
				parms[1] = InQuotes(TRouteParamDnrCfg.this
						.kTagRoot);

				CfgError("OdCfgE0017", parms);
				logBoth("***ERROR - Missing " + parms[0]
						+ " attribute within " + parms[1] + "element.");
				return false;
			} else {
				debug("CV:VisitNode: cmd = " + attr);
				setCmd(attr);
			}

			// As Attribute
			attr = getAttribute(element, kAttrAs, parameters, false);
			// Empty optional attributes are skipped rather than stored. With several script
			// children, a value from an earlier child is kept, while cmd is overwritten.
			if (attr == null || attr.isEmpty()) {
				;
			} else {
				debug("CV:VisitNode: as = " + attr);
				setAs(attr);
			}
			
			// Async Attribute
			attr = getAttribute(element, kAttrAsync, parameters, false);
			if (attr == null || attr.isEmpty()) {
				;
			} else {
				debug("CV:VisitNode: async = " + attr);
				setAsync(attr);
			}

			// Where Attribute
			attr = getAttribute(element, kAttrWhere, parameters, false);
			if (attr == null || attr.isEmpty()) {
				;
			} else {
				debug("CV:VisitNode: where = " + attr);
				setWhere(attr);
			}

			SetValidity(true);
			return result;
		}
	}
}
