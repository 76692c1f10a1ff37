package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class corresponds to initiatorInitialization's
 * initiatorProperties tag.
 * 
 */
public class TInitiatorPropertiesCfg extends TDeployBaseCfg
implements Serializable
{
	// tag and attribute names
	protected static final String kTagRoot  = "initiatorProperties";

	protected static final String kAttrPendSessions = "pendSessions";
	protected static final String kAttrCompletedQueueCapacity = "completedQueueCapacity";
	protected static final String kAttrSerializeDeploymentSetUp = "serializeDeploymentSetUp";

	public static final int kSerializeDeploymentSetUpOption1 = 1; // serializeDeploymentByTime
	public static final int kSerializeDeploymentSetUpOption2 = 2; // serializeDeploymentRandom

	
	/**
	 * Values above this are clamped to it when read, e.g. "250" becomes 100 and the string form
	 * becomes "100". Only the upper bound is enforced.
	 */
	protected static final int MAXIMUM_COMPLETED_QUEUE_CAPACITY = 100;
	private String fPendSessions = "no";
	private boolean fboolPendSessions = false;
	private String fCompletedQueueCapacity = "50";
	private int    fintCompletedQueueCapacity = 50;
	
	private String fSerializeDeploymentSetUp = "no";
	private boolean fboolSerializeDeploymentSetUp = false;
	
	private TSerializeDeploymentByTimeCfg fSerializeDeploymentByTimeCfg = null;
	private TSerializeDeploymentRandomCfg fSerializeDeploymentRandomCfg = null;


	/** 
	 * Constructor from information in the DOM
	 * Element, the parameter dictionary, and optional hierarchical
	 * information.
	 * The element is expected to be an instance of the initiatorProperties
	 * tag; the tag name is not checked.
	 * @param rootElement The element that details this
	 * command block.
	 * @param parameters The hash, or <code>Dictionary</code>, for the
	 * parameters.
	 * @param parent A reference to a parent. This allows
	 * access higher up in the hierarchy.
	 */
    public TInitiatorPropertiesCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
    {
    	super(rootElement, parameters, false, parent);

		// Validity is set before parsing, and nothing below clears it. Bad or missing attributes
		// fall back to defaults rather than making the object invalid.
		this.SetValidity(true);

		// Only "yes", in any case, turns pendSessions on. Any other text leaves the boolean false.
		// The string field takes whatever getAttribute returns, so a null result replaces the
		// initial "no".
		fPendSessions = getAttribute(rootElement, kAttrPendSessions, parameters, false);
		if (fPendSessions != null && fPendSessions != "") {
			if (fPendSessions.equalsIgnoreCase("yes"))
				fboolPendSessions = true;
		}
			
		// An unparsable value resets only the integer to 50. The string keeps the raw text, so
		// "abc" yields getCompletedQueueCapacityString() "abc" and getCompletedQueueCapacity() 50.
		fCompletedQueueCapacity = getAttribute(rootElement, kAttrCompletedQueueCapacity, parameters, false);
		if (fCompletedQueueCapacity != null && fCompletedQueueCapacity != "") {
			try {
				fintCompletedQueueCapacity = Integer.parseInt(fCompletedQueueCapacity);
				if (fintCompletedQueueCapacity > MAXIMUM_COMPLETED_QUEUE_CAPACITY) {
					fintCompletedQueueCapacity = MAXIMUM_COMPLETED_QUEUE_CAPACITY;
					fCompletedQueueCapacity    = new Integer(MAXIMUM_COMPLETED_QUEUE_CAPACITY).toString();
				}
			} catch (NumberFormatException nfex) {
				// hardcoded default value of 50
				fintCompletedQueueCapacity=50;
			}
		}

		fSerializeDeploymentSetUp = getAttribute(rootElement, kAttrSerializeDeploymentSetUp, parameters, false);
		// Child elements are read only when serializeDeploymentSetUp is "yes". Otherwise both
		// option objects stay null and getSerializeDeploymentOption() returns -1.
		if (null != fSerializeDeploymentSetUp && 0 != fSerializeDeploymentSetUp.length())
		{
			if (fSerializeDeploymentSetUp.equalsIgnoreCase("yes"))
			{
				fboolSerializeDeploymentSetUp = true;

				TInitiatorPropertiesChildVisitor theVisitor = new TInitiatorPropertiesChildVisitor();
				// On a failed traversal both options are cleared so the two getters report
				// nothing. Validity is left true.
				if(false == TraverseChildElements(rootElement, theVisitor, parent))
				{
					fSerializeDeploymentByTimeCfg = null;
					fSerializeDeploymentRandomCfg = null;
					return;
				}

			}
		}

    }

    // Convenience constructor.  
    public TInitiatorPropertiesCfg(Element rootElement) 
    {
        // Parameters and parent are both null here.
        this(rootElement, null, null);
    }

    /**
     * @return the string value for the <code>pendSessions</code> attribute. 
     * If there is no
     * <code>pendSessions</code> element, the default string value is "no".
     */
    public String getPendSessionsString()
    {
    	return fPendSessions;
    }

    /**
	 * @return the boolean value for the <code>pendSessions</code> attribute. 
     * If there is no
     * <code>pendSessions</code> element, the default boolean value is <code>false</code>.
     */
    public boolean getPendSessions()
    {
    	return fboolPendSessions;
    }

    /**
     * @return the string value for the <code>completedQueueCapacity</code> attribute. 
     * If there is no
     * <code>completedQueueCapacity</code> attribute, the default value is "50".
     */
    public String getCompletedQueueCapacityString()
    {
    	return fCompletedQueueCapacity;
    }

    /**
	 * @return the integer value for the <code>completedQueueCapacity</code> attribute. 
     * If there is no
     * <code>completedQueueCapacity</code> attribute, the default value is 50.
     */
    public int getCompletedQueueCapacity()
    {
    	return fintCompletedQueueCapacity;
    }

    /**
     * @return this instance.
     */
    public TInitiatorPropertiesCfg getInitiatorPropertiesCfg()
    {
        return this;
    }


	/**
	 * @return the boolean value for the <code>serializeDeploymentSetUp</code> attribute. 
	 * If there is no
     * <code>serializeDeploymentSetUp</code> element, the default boolean value is <code>false</code>.
	 */
	public boolean getSerializeDeploymentSetUpOption()
	{
		return fboolSerializeDeploymentSetUp;
	}


	/**
	 * This method is used to determine if either the serializeDeploymentByTime or
	 * serializeDeploymentRandom element was specified and which one it was.
	 *
	 * @return The integer value of the serializeDeployment option specified
	 * in the configuration file.
	 * The value will be one of kSerializeDeploymentSetUpOption1 or
	 * kSerializeDeploymentSetUpOption2 (or -1 in error conditions).  Use this
	 * value to know which object (returned from getSerializeDeploymentConfigOptionObject())
	 * should be cast to get the configuration data.
	 *
	 * If this method returns -1, then an object was not specified in the configuration.
	 * In this case, getSerializeDeploymentConfigOptionObject() will return null.
	 */
	public int getSerializeDeploymentOption()
	{
		// By-time is checked first, so it wins if both children were given.
		// getSerializeDeploymentConfigOptionObject() must keep the same order, or callers would
		// cast to the wrong type.
		if (null != fSerializeDeploymentByTimeCfg)
			return kSerializeDeploymentSetUpOption1;
		else if(null != fSerializeDeploymentRandomCfg)
			return kSerializeDeploymentSetUpOption2;
		else
			return -1;
	}

	/** 
	 * This method is used to get the serialize deployment configuration
	 * object.  The caller should have called getSerializeDeploymentOption() to
	 * determine the type of this object and then cast it appropriately.
	 *
	 * @return An object that was specified in the configuration file.
	 * 
	 * If this method returns null, an object was not specified in the configuration.
	 */
	public Object getSerializeDeploymentConfigOptionObject()
	{
		// Keep this order in step with getSerializeDeploymentOption().
		if (null != fSerializeDeploymentByTimeCfg)
			return fSerializeDeploymentByTimeCfg;
		else if (null != fSerializeDeploymentRandomCfg)
			return fSerializeDeploymentRandomCfg;
		else
			return null;
	}


    /**
     * Only the raw attribute strings are printed. The parsed booleans and the child option objects
     * are not.
     */
    public String toString()
    {
    	StringBuffer buf = new StringBuffer();

		buf.append(kTagRoot);
		buf.append(" :\n");
    	buf.append(super.toString());

		buf.append("name=");
		buf.append(TBaseCfg.buildString(this.getName(), "\n"));
    	buf.append(kAttrPendSessions + "=");
    	buf.append(TBaseCfg.buildString(fPendSessions, "\n"));
    	buf.append(kAttrCompletedQueueCapacity + "=");
    	buf.append(TBaseCfg.buildString(fCompletedQueueCapacity, "\n"));
    	buf.append(kAttrSerializeDeploymentSetUp + "=");
    	buf.append(TBaseCfg.buildString(fSerializeDeploymentSetUp, "\n"));
    	return buf.toString();
    }


	/** This private class is used to visit the child nodes that represent the serialize deployment
	 * configuration options.
	 */
	private	class TInitiatorPropertiesChildVisitor implements com.melvaza.config100.TNodeVisitor
	{
			/**
			 * Visitor for the children of initiatorProperties. A repeated child replaces the
			 * earlier one of its kind, and both kinds can be set at once.
			 */
			public TInitiatorPropertiesChildVisitor()
			{
			}

			/**
			 * the visitor function for creating instances of the children of the
			 * initiatorProperties tag.
			 * @param node The current node to process.
			 * @param parentCfg A reference to a parent.
			 * @return a <code>boolean</code> indicating success or failure *
			 */
			public boolean VisitNode(Node node, TBaseCfg parentCfg)
			{
				Element element = (Element)node;
				String tagName = element.getTagName();
				// Uses the outer object's parameters, so children substitute with the same
				// dictionary.
				Dictionary parameters = getParameters();

				if (tagName.equals("serializeDeploymentByTime") == true)
				{
					TSerializeDeploymentByTimeCfg serializeDeploymentByTimeCfg = new TSerializeDeploymentByTimeCfg(element, parameters, parentCfg);
					if ( null != serializeDeploymentByTimeCfg )
						fSerializeDeploymentByTimeCfg = serializeDeploymentByTimeCfg;
				}				
				else if(tagName.equals("serializeDeploymentRandom") == true)
				{
					TSerializeDeploymentRandomCfg serializeDeploymentRandomCfg = new TSerializeDeploymentRandomCfg(element, parameters, parentCfg);
					if ( null != serializeDeploymentRandomCfg )
						fSerializeDeploymentRandomCfg = serializeDeploymentRandomCfg;
				}				
				else
				{
					// Unknown children are only warned about. Returning true lets the traversal go
					// on.
					String[] parms = { InQuotes(tagName) };
					CfgWarning( "OdCfgW0010", parms );
					logBoth("***WARNING - Ignoring unrecognized element "
						+ parms[ 0 ] + " in " + TInitiatorPropertiesCfg.kTagRoot );
				}
				return true;
			}
	}
	
}
