package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * Configuration options related to web service definition.  This class should
 * always be instantiated from within the configuration class.
 * 
 * <p>
 * <TT><PRE>
 * 	<u>Attributes</u>
 * maxReadTime		default 40,000
 * 	maxThreads		default 255
 * 	minThreads		default 5
 * 	maxIdleTime		default 2000
 * </PRE></TT>
 * 
 */
public class TWebServiceTransportCfg extends TBaseCfg implements Serializable {
	/**
	 * String that identifies a transport.
	 */
	protected static final String kTagRoot = "webServiceTransport";

	// other strings specific to this class
	protected static final String kAttrMaxReadTime = "maxReadTime";

	protected static final String kAttrMaxThreads = "maxThreads";

	protected static final String kAttrMinThreads = "minThreads";

	protected static final String kAttrMaxIdleTime = "maxIdleTime";

	// attribute data
	private String fMaxReadTime = null;

	/**
	 * All four values are kept as text; only the ...Int getters convert them.
	 */
	private String fMaxThreads = null;

	private String fMinThreads = null;

	private String fMaxIdleTime = null;

	/**
	 * @param rootElement
	 *            the XML or parse tree definition root element of a
	 *            TWebServiceTransportCfg instance.
	 * @param parameters
	 * @param parent
	 */
	public TWebServiceTransportCfg(Element rootElement, Dictionary parameters,
			TBaseCfg parent) {
		// The element type is not checked here.
		super(rootElement, parameters, false, parent);

		// Begin: maxReadTime

		fMaxReadTime = getAttribute(rootElement, kAttrMaxReadTime, parameters,
				false);

		// Defaults apply only when the attribute is absent; a present empty or non-numeric value
		// is kept as is and not checked here.
		if (fMaxReadTime == null) {
			// Matches the class documentation's default for maxReadTime; the other attributes
			// below follow the same pattern.
			fMaxReadTime = "40000";
		}

		// Begin: maxThreads

		fMaxThreads = getAttribute(rootElement, kAttrMaxThreads, parameters,
				false);

		if (fMaxThreads == null) {
			fMaxThreads = "255";
		}

		// Begin: minThreads

		fMinThreads = getAttribute(rootElement, kAttrMinThreads, parameters,
				false);

		if (fMinThreads == null) {
			fMinThreads = "5";
		}

		// Begin: maxIdleTime

		fMaxIdleTime = getAttribute(rootElement, kAttrMaxIdleTime, parameters,
				false);

		if (fMaxIdleTime == null) {
			fMaxIdleTime = "2000";
		}

		// if we've made it this far with no problem, set the valid flag
		SetValidity(true);

	}

	/**
	 * @param rootElement
	 *            the XML or parse tree definition root element of a
	 *            TWebServiceTransportCfg) instance.
	 */
	public TWebServiceTransportCfg(Element rootElement) {
		this(rootElement, (Dictionary) null, (TBaseCfg) null);
	}

	/**
	 * @returns the configured attribute value.
	 */
	public String getMaxReadTime() {
		return fMaxReadTime;
	}

	/**
	 * @returns the configured attribute value.
	 */
	public int getMaxReadTimeInt() {
		// Parsed on every call rather than in the constructor, so a non-numeric value, including
		// an empty one, throws NumberFormatException only here.
		return Integer.parseInt(fMaxReadTime);
	}

	/**
	 * @returns the configured attribute value.
	 */
	public String getMaxThreads() {
		return fMaxThreads;
	}

	/**
	 * @returns the configured attribute value.
	 */
	public int getMaxThreadsInt() {
		return Integer.parseInt(fMaxThreads);
	}

	/**
	 * @returns the configured attribute value.
	 */
	public String getMinThreads() {
		return fMinThreads;
	}

	/**
	 * @returns the configured attribute value.
	 */
	public int getMinThreadsInt() {
		return Integer.parseInt(fMinThreads);
	}

	/**
	 * @returns the configured attribute value.
	 */
	public String getMaxIdleTime() {
		return fMaxIdleTime;
	}

	/**
	 * @returns the configured attribute value.
	 */
	public int getMaxIdleTimeInt() {
		return Integer.parseInt(fMaxIdleTime);
	}

	/**
	 * @returns a textual description of this configuration.
	 */
	public String toString() {
		// Printed regardless of validity, with the values as stored text, defaults included.
		StringBuffer buf = new StringBuffer();
		buf.append(kTagRoot.toString() + " :\n");
		buf.append(super.toString()); // all valid subclasses will enter from
										// here.
		buf.append("maxReadTime=" + buildString(getMaxReadTime(), "\n"));
		buf.append("maxThreads=" + buildString(getMaxThreads(), "\n"));
		buf.append("minThreads=" + buildString(getMinThreads(), "\n"));
		buf.append("maxIdleTime=" + buildString(getMaxIdleTime(), "\n"));
		return buf.toString();
	}
}
