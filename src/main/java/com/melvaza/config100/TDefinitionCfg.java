package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *  TDefinitionCfg describes a TDefinition elements within an XML configuration file
 *  used for teamsite deployment.
 *
 */
public class TDefinitionCfg extends TDeployBaseCfg implements Serializable {

    /**
     * Not read anywhere in this class.
     */
    protected static final boolean kDEBUG            = false;

    //************************************************************************
    //**
    //**  XML Tag constants
    //**
    //************************************************************************

    protected static final String 	kTagRoot   		   = "definition";

    //************************************************************************
    //**
    //**  Constants
    //**
    //************************************************************************

    protected static final int     kDirectionIsUndefined = 100;
    /**
     * Direction codes. The transactional checks below use the literal codes 101, 102 and -1, not
     * these constants, even though 101 and 102 have the same values.
     */
    protected static final int     kDirectionIsForward   = 101;
    protected static final int     kDirectionIsReverse   = 102;

    protected static final String  kForwardString        = "forward";
    protected static final String  kReverseString        = "reverse";

    //************************************************************************
    //**
    //**  XML Attribute Tag constants
    //**
    //************************************************************************

	protected static final String  kAttrTransactional	= "transactional";


    //************************************************************************
    //**
    //**  Members
    //**
    //************************************************************************

	private TSourceCfg      fSrc;
	private TTargetCfg      fTgt;
	private int             fTransactional;

 	private TLogRulesCfg    fLogRules;
 	private TDataDeployCfg  fDataDeploy;

	private int             fDirection;
	private boolean			fSourceIsTeamSite;

    //************************************************************************
    //**
    //**  Public Methods
    //**
    //************************************************************************

    //
    //  Constructors
    //

    /**
     * Constructor based on a document.
     *
     */
    public TDefinitionCfg(Element rootNode, Dictionary parms, TBaseCfg parent) {
        // The boolean goes to TDeployBaseCfg, which does not pass it on to TBaseCfg.
        super(rootNode, parms, false, parent);

        //
        //  Set debugging
        //
        debug("Constructor");

        //
        //  Check the root tag
        //
        String rootTag = rootNode.getTagName();
        if (rootTag.equals(TDefinitionCfg.kTagRoot)) {
            //  The tag matches  -- great! do nothing
        } else {
            //  The tag does not match -- rats!
            String[] parms1;
            parms1 = new String[1];
            parms1[0] = InQuotes(rootTag);
            CfgError("OdCfgE0008", parms1);
            //
			//  Log both to system and instance logs
            //
            logBoth("***ERROR - Document element has invalid tag " 
				+ parms1[0]);
            // Returning here leaves every field at its Java default: references null, and
            // fDirection and fTransactional 0. So getDirectionString gives "reverse" and
            // isTransactionalUnknown gives false.
            return;
        }

		//
		//  Check for required parameters
		//
		if (((getName() == null)) || (getName().equals(""))) {
			// It must be missing -- rats!
			String[] parms2 = new String[1];
			// Error parameter is the attribute name itself.
			parms2[0] = "name".toString();
			CfgError("OdCfgE0019", parms2);
			//
			//  Log both to system and instance logs
			//
			logBoth("***ERROR - " + parms2[0] + " is a required attribute.");
			return;
		}

        //
        //  Ensure member variables are initialized properly
        //
        fSrc        = null;
        fTgt        = null;
        fLogRules   = null;
        fDataDeploy = null;
        // Must be undefined before the children are visited. The visitor accepts either forward or
        // reverse elements only while no direction has been chosen.
        setDirection(kDirectionIsUndefined);

        //
        //  Handle attributes
        //

		//------- TRANSACTION ATTRIBUTE -------------------

		String transString = getAttribute (rootNode, TDefinitionCfg.kAttrTransactional, 
			parms, false);
		// Assigned directly, not through setTransactional, so no range check is made here.
		fTransactional = getBooleanAttribFromString(transString);
		transString = null;

        //
        //  Handle child elements.
        //
        SetValidity(true);
        // The visitor returns false only when source/target and reverse elements are mixed.
        // Invalid children are nulled instead and caught by the check below.
        if ( ! TraverseChildElements(rootNode, new TDefinitionChildVisitor(), parent))
            SetValidity(false);

        //
        //  Ensure basic structure of this defintion exists
        //  (source and target are the minimum).
        //
        if (fSrc == null || !fSrc.isValid() || fTgt == null || !fTgt.isValid()) {
            if (fSrc == null || !fSrc.isValid()) {
    			String[] parms3 = new String[1];
  				parms3[0] = "source" ;
                CfgError("OdCfgE0025", parms3);
                logBoth("***ERROR - No valid " + parms3[0] + " objects.");
            }
            if (fTgt == null || !fTgt.isValid()) {
    			String[] parms4 = new String[1];
  				parms4[0] = "target" ;
                CfgError("OdCfgE0025", parms4);
                logBoth("***ERROR - No valid " + parms4[0] + " objects.");
            }
            SetValidity(false);
        }

        return;
    }

    //
    //  Operations on the object
    //

    /**
     * @return true if this definition describes deployment in the forward direction.
     */
    public boolean isDirectionForward() {
        if (fDirection == kDirectionIsForward)
            return true;
        return false;
    }

    /**
     * @return true if this definition describes deployment in the reverse direction.
     */
    public boolean isDirectionReverse() {
        if (fDirection == kDirectionIsReverse)
            return true;
        return false;
    }

    /**
     * @return true if the source for this definition indicates that files are
     *         on a teamsite server.
     */
    public boolean isSourceTeamSite() {
        return fSourceIsTeamSite;
    }

    /**
     * @return true if this definition describes a tranactional deployment.
     */
    public boolean isTransactional() {
        // 101 is the yes code.
        if (fTransactional == 101)
            return true;
        return false;
    }

    /**
     * @return true if this definition describes a non-transactional deployment.
     */
    public boolean isNotTransactional() {
        // 102 is the no code.
        if (fTransactional == 102)
            return true;
        return false;
    }

    /**
     * @return true if this attribute is not set to yes/no/true/false or
     *         hasn't been set.
     */
    public boolean isTransactionalUnknown() {
        // Only -1 counts here. Other codes, such as the 0 left by an early constructor return, are
        // not yes, no or unknown, but getTransactionalString still reports them as "unknown".
        if (fTransactional == -1)
            return true;
        return false;
    }

    /**
     * @return true if the transactional attribute is unknown or unset.
     */
    public boolean isTransactionalUnspecified() {
        return isTransactionalUnknown();
    }

    /**
     * @return the direction as a string.
     */
    public String getDirectionString() {
        if (fDirection == kDirectionIsForward)
            return kForwardString.toString();
        // Undefined (100) and any other non-forward value are reported as "reverse".
        return kReverseString.toString();
    }

    /**
     * @return the TLogRulesCfg data object for this section.
     */
    public TLogRulesCfg getLogRules() {
        return fLogRules;
    }

    /**
     * @return the TDataDeployCfg data object for this section.
     */
    public TDataDeployCfg getDataDeploy() {
        return fDataDeploy;
    }

    /**
     * @return the source of this definition.
     */
    public TSourceCfg getSource() {
        return fSrc;
    }

    /**
     * @return the target of this definition.
     */
    public TTargetCfg getTarget() {
        return fTgt;
    }

    /**
     * @return the transactional setting as a string (yes, no or unknown).
     */
    public String getTransactionalString() {
        // Same codes as isTransactional and isNotTransactional. Every other value maps to
        // "unknown".
        if (fTransactional == 101)
            return "yes".toString();
        if (fTransactional == 102)
            return "no".toString();
        return "unknown".toString();
    }

    /**
     * @param mode Transactional value: 101 = true, 102 = false, anything else sets up -1
     *
     *
     */
    public void setTransactional(int mode) {

        //Anything but yes, no or unknown is treated as unknown
        if (mode != 101
                && mode != 102
                && mode != -1) {
            // Example: setTransactional(5) stores -1, and setTransactional(102) stores 102.
            fTransactional = -1;
        } else {
            fTransactional = mode;
        }
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append(kTagRoot + " :\n");
        buf.append(super.toString());

        buf.append("\ntransactional  =" + getTransactionalString());
        buf.append("\nsource teamsite=" + fSourceIsTeamSite);
        buf.append("\ndirection      =" + getDirectionString());
        buf.append("\nsource         =");
        buf.append(buildString(fSrc, "\n"));
        buf.append("target         =");
        buf.append(buildString(fTgt, "\n"));
        buf.append("log rules      =");
        buf.append(buildString(fLogRules, "\n"));
        buf.append("datadeploy     =");
        buf.append(buildString(fDataDeploy, "\n"));

        return buf.toString();
    }

    //************************************************************************
    //**
    //**  Protected Methods
    //**
    //************************************************************************

    /**
     * @param mode The direction to set the definition to.
     */
    protected void setDirection(int mode) {
        // Only the forward and reverse codes are kept. Every other value falls back to undefined.
        switch (mode) {
        case kDirectionIsForward:
        case kDirectionIsReverse:
            fDirection = mode;
            break;

        case kDirectionIsUndefined:
        default:
            fDirection = kDirectionIsUndefined;
            break;
        }
    }

    /**
     * Assert the direction for this DefinitionCfg object is forward.
     */
    protected void setDirectionForward() { this.setDirection(kDirectionIsForward); }

    /**
     * Assert the direction for this DefinitionCfg object is reverse.
     */
    protected void setDirectionReverse() { this.setDirection(kDirectionIsReverse); }

    //************************************************************************
    //**
    //**  Private Methods
    //**
    //************************************************************************

    /**
     * Used only for debugging.
     */
    private void debug(String msg) {
    }

    //************************************************************************
    //**
    //**  Private Visitor Classes
    //**
    //************************************************************************

    /**
     * TDefinitionChildVisitor handles XML child element of "definition".
     */
    private class TDefinitionChildVisitor implements TNodeVisitor {
        /**
         * Visitor rules: source and target set forward, reverseSource and reverseTarget set
         * reverse. Once a direction is set, an element of the other kind returns false. A repeated
         * element replaces the earlier one, so the last occurrence wins.
         */
        public TDefinitionChildVisitor() { }
        public boolean VisitNode(Node n, TBaseCfg parent)  {
            Element pe        = (Element)n;
            String tagName    = pe.getTagName();
            Dictionary parms  = TDefinitionCfg.this.getParameters();

            debug("CV: Element = " + pe.toString());
            debug("CV: tagName = " + tagName);

            //  In either case -- reverseTarget or reverseSource -- the
            //  definition's direction is set to reverse.

            if (tagName.equals("source")) {
                debug("CV: Creating a source element.");

                //
                //  See if we're in the proper mode for this element
                //
                if (isDirectionReverse()) {// Already in reverse mode
					String[] parms12 = new String[2];
	  				parms12[0] = "source" ;
	  				parms12[1] = kReverseString ;
                    CfgError("OdCfgE0015", parms12);
                    logBoth("***ERROR - " 
						+ parms12[0] + " element discovered when in " 
						+ parms12[1] + " mode.");
                    return false;
                }

                //
                //  Create the source object
                //
                fSrc = new TSourceCfg(pe, parms, parent);
                // An invalid source is dropped to null. The constructor's final check then reports
                // it.
                if (fSrc != null && !fSrc.isValid()) {
					String[] parms6 = new String[1];
	  				parms6[0] = fSrc.getClass().getName();
                    CfgError("OdCfgE0022", parms6);
                    logBoth("***ERROR - Invalid " + parms6[0] 
							+ " object returned"
							+ " from " + "source" );
                    fSrc = null;
                }
                // Set only for a valid forward source. For a reverse source or an invalid source
                // it keeps its previous value, false by default.
                if (fSrc != null) {
                    fSourceIsTeamSite = fSrc.isTeamSite();
                }
                //
                //  Assert we're now in a forward mode
                //
                setDirectionForward();
                debug("CV: Returned from creating a source element.");
            } else if (tagName.equals("target")) {
                debug("CV: Creating a target element.");

                //
                //  See if we're in the proper mode for this element
                //
                if (isDirectionReverse()) { // already in reverse mode
					String[] parms13 = new String[2];
	  				parms13[0] = "target" ;
	  				parms13[1] = kReverseString ;
                    CfgError("OdCfgE0014", parms13);
                    logBoth("***ERROR - " 
						+ parms13[0] + " element discovered when in " 
						+ parms13[1] + " mode.");
                    return false;
                }

                //
                //  Create and handle the target object
                //
                fTgt = new TTargetCfg(pe, parms, parent);
                if (fTgt != null && !fTgt.isValid()) {
                    //
                    //  See what kind of object we got back. The error
                    //  code (OdCfgE0022) displays a desc-classname pair.
                    //
					String[] parms7 = new String[2];
  	  				parms7[0] = "target";
                    parms7[1] = fTgt.getClass().getName();
                    CfgError("OdCfgE0022", parms7);
                    logBoth("***ERROR - Invalid " + parms7[0]
											+ " object returned" 
											+ " from " + parms7[1] );
                    fTgt = null;
                }
                // As with source, forward is set even if the target was dropped as invalid.
                setDirectionForward();

            } else if (tagName.equals("reverseSource")) {
                //
                //  See if we're in the proper mode for this element
                //
                if (isDirectionForward()) {
					String[] parms8 = new String[2];
	  				parms8[0] = "Reverse source";
	  				parms8[1] = "regular source/target";
                    CfgError("OdCfgE0014", parms8);
                    logBoth("***ERROR - " 
						+ parms8[0] + " element discovered" 
						+ " when in " + parms8[1] + " mode.");
                    return false;
                }

                //
                //  Create the source object
                //
                fSrc = new TReverseSourceCfg(pe, parms, parent);
                if (fSrc != null && !fSrc.isValid()) {
					String[] parms9 = new String[2];
	  				parms9[0] = "source";
                    parms9[1] = fSrc.getClass().getName();
                    CfgError("OdCfgE0022", parms9);
                    logBoth("***ERROR - Invalid " + parms9[0]
								+ " object returned" 
								+ " from " + parms9[1] );
                    fSrc = null;
                }

                //
                //  Assert we're now in a reverse mode
                //
                setDirectionReverse();

            } else if (tagName.equals("reverseTarget")) {
                //
                //  See if we're in the proper mode for this element
                //
                if (isDirectionForward()) {
					String[] parms10 = new String[2];
	  				parms10[0] = "Reverse target";
	  				parms10[1] = "regular soure/target";
                    CfgError("OdCfgE0014", parms10);
                    logBoth("***ERROR - " 
						+ parms10[0] + " element discovered"
						+ " when in "
						+ parms10[1] + " mode.");
                    return false;
                }

                //
                //  Create and handle the target object
                //
                fTgt = new TReverseTargetCfg(pe, parms, parent);
                if (fTgt != null) {
                }
                if (fTgt != null && !fTgt.isValid()) {
                    //
                    //  See what kind of object we got back. The error
                    //  code (OdCfgE0022) displays a desc-classname pair.
                    //
					String[] parms11 = new String[2];
	  				parms11[0] = "target";
                    parms11[1] = fTgt.getClass().getName();
                    CfgError("OdCfgE0022", parms11);
                    logBoth("***ERROR - Invalid " + parms11[0]
													+ " object returned" 
													+ " from " + parms11[1] );
                    fTgt = null;
                }

                //
                //  Assert we're now in a reverse mode
                //
                setDirectionReverse();

            } else if (tagName.equals("logRules")) {
                debug("CV: Creating a log rules element.");
                fLogRules = new TLogRulesCfg(pe, parms, parent);
                // An invalid logRules is dropped but the visit still succeeds, so the definition
                // stays valid without log rules.
                if (fLogRules != null && !fLogRules.isValid()) {
					String[] parms14 = new String[1];
	  				parms14[0] = "logRules".toString();
                    CfgError("OdCfgE0020", parms14);
                    logBoth("***ERROR - Invalid " + parms14[0] + " target object returned.");

                    fLogRules = null;
                }
            } else if (tagName.equals("dataDeploy")) {
                debug("CV: Creating a datadeploy element.");
                //
                //  Create and handle the datadeploy object
                //
                fDataDeploy = new TDataDeployCfg(pe, parms, parent);
                // Same as logRules: an invalid dataDeploy does not invalidate the definition.
                if (fDataDeploy != null && !fDataDeploy.isValid()) {
					String[] parms15 = new String[1];
	  				parms15[0] = "dataDeploy".toString();
                    CfgError("OdCfgE0020", parms15);
                    logBoth("***ERROR - Invalid " 
								+ parms15[0] + " target object returned.");

                    fDataDeploy = null;
                }
            } else {
				// Unknown elements only produce a warning. The visit returns true, so validity is
				// not affected.
				String[] parms16 = new String[1];
	  			parms16[0] = TBaseCfg.InQuotes(tagName) ;
                CfgWarning("OdCfgW0010", parms16);
                logBoth("***WARNING - Ignoring unrecognized element " 
				+ parms16[0]
				+ " in " + kTagRoot + " section\n");
            }

            // Successful visitor run
            return true;
        }
    }
}
