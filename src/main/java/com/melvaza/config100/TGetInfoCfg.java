/*
 * Builds a getInfo configuration from a DOM element. It reads the optional maxIterations and
 * checkIntervalInMins attributes, which default to 20 and 2, and one required request element
 * whose key attribute names the requested action. An optional actionParameters element supplies
 * text that becomes the init arguments. The constructor marks the object valid before parsing, and
 * setRequestDetails checks isValid() between steps. Parameter substitution is applied to every
 * attribute read and to the action parameter text.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TGetInfoCfg extends TDeployBaseCfg implements Serializable
{
    public static final String kTagRoot = "getInfo";

    public static final String kMaxIterations_GetInfo_AttrLabel = "maxIterations";
	public static final String kCheckIntervalInMins_GetInfo_AttrLabel = "checkIntervalInMins";
	public static final String kRequest_ElmLabel = "request";
    public static final String kKey_Request_AttrLabel = "key";
    public static final String kParameter_Request_ElmLabel = "actionParameters";
    
    private String requestedAction = null;
    private String initArguments = null;
    private final int defaultMaxIterations = 20;
    private int maxIterations = defaultMaxIterations;    
    private final int defaultCheckIntervalInMins = 2;
    private int checkIntervalInMins = defaultCheckIntervalInMins;
    
    public String getRequestedAction() { return requestedAction; }
    public String getInitArguments() { return initArguments; }
    public int getMaxIterations() { return maxIterations; }
    public int getCheckIntervalInMins() { return checkIntervalInMins; }

    
    
    protected TGetInfoCfg(Element iE, Dictionary iParameterDict, TBaseCfg iParentCfg)
    {
        this(iE, iParameterDict, true, iParentCfg);
    }


    protected TGetInfoCfg(Element iE, Dictionary iParameterDict, boolean iCheckElementType,
            TBaseCfg iParentCfg)
    {
        super(iE, iParameterDict, iCheckElementType, iParentCfg);
        // Marked valid before parsing begins; setRequestDetails stops early whenever isValid() has
        // turned false.
        this.SetValidity(true);
        initializeRemoteAction(iE); 
    }
    
    protected void initializeRemoteAction(Element iE) {
        // A null element returns quietly, while a wrong tag is reported by isValidElement; in both
        // cases every field keeps its default.
        if (isValidElement(iE) == false)
            return;
        setRequestDetails(iE);
    }
    
    protected int parseInt(String number, int defaultValue) {
        // Null input returns the default without an error. Text that Integer.parseInt rejects
        // reports an error and also returns the default: for maxIterations, "abc" gives 20 while
        // "5" gives 5.
        int i = defaultValue;
        try {
            if (number != null)
                i = Integer.parseInt(number);
            
        } catch (Exception ex) {
            generateCfgError(kRequest_ElmLabel,
                        "Invalid time string", "Converting " + number + " failed in <" + kTagRoot + ">");
        }
        return i;
    }
    
    protected void initMaxIterations(String number) {
        maxIterations = parseInt(number,defaultMaxIterations);
    }

    protected void initCheckIntervalInMins(String number) {
        checkIntervalInMins = parseInt(number,defaultCheckIntervalInMins);
    }

    
    protected void setRequestDetails(Element iE) {
        String tmpStr;
        // Passed as true to every getAttribute call, so parameter references in the attribute
        // values are substituted.
        boolean interpolateParameters = true;

        tmpStr = getAttribute(iE, kMaxIterations_GetInfo_AttrLabel,
                fParameters, interpolateParameters);
        
        initMaxIterations(tmpStr);
        if (this.isValid() == false)
            return;
        
        tmpStr = getAttribute(iE, kCheckIntervalInMins_GetInfo_AttrLabel,
                fParameters, interpolateParameters);
        
        initCheckIntervalInMins(tmpStr);
        if (this.isValid() == false)
            return;
        
        // getElementsByTagName searches all descendants, not only direct children, so exactly one
        // request anywhere under getInfo is required. With none or with two, an error is reported
        // and requestedAction stays null.
        NodeList nl = iE.getElementsByTagName(kRequest_ElmLabel);
        if (nl == null || nl.getLength() != 1) {
            generateCfgError(kRequest_ElmLabel,
                    "Invalid Element undefined or defined multiple times", 
                    "Inavlid element <" + kRequest_ElmLabel + ">");
            return;
        }
        Element elm = (Element) nl.item(0);
        requestedAction = getAttribute(elm, kKey_Request_AttrLabel, 
                fParameters, interpolateParameters);

        // A missing or empty key is an error, and initArguments is then left null.
        if (requestedAction == null || requestedAction.length() == 0 ) {
            generateCfgError(kKey_Request_AttrLabel, "Invalid attribute", 
                "Invalid value for attribute [" + kKey_Request_AttrLabel + 
                "] element <" + kRequest_ElmLabel + ">");
            return;         
        }
        initArguments = getActionParamters(elm);
    }
    
    /*
     * Returns the first non-empty text or CDATA content of the
     * <actionParameters> child of a <request> element, with parameters
     * substituted.
     */
    protected String getActionParamters(Element iE) {
        String tmpStr = null;
        // Also searches all descendants. No actionParameters element gives null without an error,
        // while more than one is reported.
        NodeList nl = iE.getElementsByTagName(kParameter_Request_ElmLabel);
        if (nl == null || nl.getLength() == 0)
            return null;
        if (nl != null && nl.getLength() != 1) {
            generateCfgError(kRequest_ElmLabel,
                    "Invalid Element undefined or defined multiple times", 
                    "Inavlid element <" + kParameter_Request_ElmLabel + ">");
            return null;
        }
        Node cdata = nl.item(0);
        nl = cdata.getChildNodes();
        if (nl == null)
            return null;
        
        // Children that are neither text nor CDATA, such as comments, are skipped. The first node
        // with non-blank trimmed text is substituted and ends the loop. If no node qualifies, the
        // result is what the last text node left: an all-whitespace body gives an empty string,
        // and a body with no text nodes gives null.
        for (int i=0; i < nl.getLength(); i++) {
            cdata = nl.item(i);
            if (cdata.getNodeType() != org.w3c.dom.Node.CDATA_SECTION_NODE &&
                    cdata.getNodeType() != org.w3c.dom.Node.TEXT_NODE)
                continue;
            
            tmpStr = cdata.getNodeValue();
            if (tmpStr == null)
                continue;
            tmpStr = tmpStr.trim();
            if (tmpStr.length() == 0)
                continue;
            tmpStr = substituteParameters(tmpStr, this.fParameters, true);
            break;
        }
        return tmpStr;
    }
    
    /**
     * Returns false without reporting for null; for a different tag it reports the problem and
     * returns generateCfgError's false.
     */
    protected boolean isValidElement(Element iE) {
        if (iE == null)
            return false;

        String sRemote = iE.getTagName();
        if (!sRemote.equals(kTagRoot))
        {
            return generateCfgError(kTagRoot,sRemote,"Attempt to create " + kTagRoot + " from a "
                        + sRemote + " element.");
        }
        return true;
    }

    /**
     * Builds a single line; an unset action or unset arguments appear as null.
     */
    public String toString()
    {
        StringBuffer result = new StringBuffer();
        result.append(kMaxIterations_GetInfo_AttrLabel + ": " + getMaxIterations());
        result.append(" " + kCheckIntervalInMins_GetInfo_AttrLabel + ": " + getCheckIntervalInMins());
        result.append(" " + kRequest_ElmLabel + ": " + getRequestedAction());
        result.append(" parameter: "  + getInitArguments());
        return result.toString();
    }


    /**
     * Always reports code OdCfgE0004 with the property and the quoted second argument, logs the
     * message and returns false, so callers can return its result directly.
     */
    private boolean generateCfgError(String property, String errorNumber, String errorMessage){
        String[] sa_ =
        {
            property,
            InQuotes(errorNumber)
        };
        CfgError("OdCfgE0004", sa_);
        logBoth(
            "***ERROR - " + errorMessage
        );
        return false;
    }
}
