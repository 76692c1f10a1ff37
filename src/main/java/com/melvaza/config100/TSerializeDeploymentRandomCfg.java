package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * Configuration storage class for &ltserializeDeploymentRandom&gt elements.
 */
public class TSerializeDeploymentRandomCfg extends TDeployBaseCfg implements Serializable
{
    //the const DEBUG flag set to false to suppress printout of debug msgs
    protected static final boolean kDEBUG = false;

    //the tag name for the serialized deployment random root element
    protected static final String kTagRoot = "serializeDeploymentRandom";

    //the attribute names for the serialize deployment random container element
    private static final String kAttrDeploymentMaxWaitTime = "deploymentMaxWaitTime";

    /**
     * Held in milliseconds (10000 ms = 10 s). The attribute itself is read in seconds and scaled
     * below, so this constant must stay in ms.
     */
    private static final long DEFAULT_SERIALIZATION_DEPLOY_MAX_WAIT = 10000L;

    //private string field to hold the max wait time for serialzied deploymnet
    //use as default 10 seconds
    private String fSerializedDeploymentMaxWaitTime;

    //private long field to hold the long max wait time in ms
    private long flongSerializedDeploymentMaxWaitTime;

    /**
     * Constructor override.
     *
     * @param  rootElement  the dom element node where configuration exists
     */
    public TSerializeDeploymentRandomCfg(Element rootElement)
    {
        // Checks the tag against kTagRoot, with no parameters and no parent.
        this(rootElement, null, true, null);
    }

    /**
     * Constructor override.
     *
     * @param  rootElement  the dom element node where configuration exists
     * @param  parameters   pointer to dictionary of parameters (name-value)
     */
    public TSerializeDeploymentRandomCfg(
        Element         rootElement,
        Dictionary      parameters,
        TBaseCfg        parent)
    {
        this(rootElement, parameters, true, parent);
    }


    /**
     * Constructor override.
     *
     * @param  rootElement      the dom element node where configuration exists
     * @param  parameters       pointer to dictionary of parameters (name-value)
     * @param  checkElement     flag whether to check verify the element type
     */
    public TSerializeDeploymentRandomCfg(
        Element         rootElement,
        Dictionary      parameters,
        boolean         checkElement,
        TBaseCfg        parent)
    {
        super(rootElement, parameters, checkElement, parent);
        debug("constructor");

        //default settings for private fields
        fSerializedDeploymentMaxWaitTime =
            String.valueOf(DEFAULT_SERIALIZATION_DEPLOY_MAX_WAIT);
        // The defaults are set before the tag check, so a rejected element still reports 10000 ms.
        flongSerializedDeploymentMaxWaitTime =
            DEFAULT_SERIALIZATION_DEPLOY_MAX_WAIT;

        // rootElement must not be null here, even when checkElement is false.
        String rootTag = rootElement.getTagName();
        //check to see if the element tag matches expected if required
        if (checkElement)
        {
            // see if root tag element matches expected
            if (!rootTag.equals(kTagRoot))
            {
                // report error
                String[] parms = { InQuotes(rootTag) };
                CfgError("OdCfgE0008", parms);
                logBoth("***ERROR - Document element has invalid tag " + parms[0]);
                // Leaves without SetValidity(true), so a wrong tag keeps the defaults and the
                // object is not marked valid.
                return;
            }
        }

        //the deploymentMaxWaitTime attribute is optional; a missing, empty or
        //unparsable value keeps the default
        fSerializedDeploymentMaxWaitTime = getAttribute(rootElement, kAttrDeploymentMaxWaitTime, parameters, false);
        // The string field now holds the raw attribute, which may be null or empty, while the long
        // field keeps its default.
        if ((null != fSerializedDeploymentMaxWaitTime)
                && (0 != fSerializedDeploymentMaxWaitTime.length())) {
            try {
                // Parsed as an int number of seconds. Text beyond int range, decimals or stray
                // characters throw and fall back to the default.
                flongSerializedDeploymentMaxWaitTime =
                    Integer.parseInt(fSerializedDeploymentMaxWaitTime);
                //Convert secs into ms
                if (flongSerializedDeploymentMaxWaitTime > 0) {
                    // Done in long, so even 2147483647 s becomes 2147483647000 ms without
                    // overflow. Example: "30" gives 30000. A value of 0 stays 0 ms, and only
                    // negatives are reset.
                    flongSerializedDeploymentMaxWaitTime *= 1000;
                } else if (flongSerializedDeploymentMaxWaitTime < 0) {
                    //reset it back to def
                    flongSerializedDeploymentMaxWaitTime =
                        DEFAULT_SERIALIZATION_DEPLOY_MAX_WAIT;
                }
            } catch (NumberFormatException nfex) {
                //reset it back to def
                flongSerializedDeploymentMaxWaitTime =
                    DEFAULT_SERIALIZATION_DEPLOY_MAX_WAIT;
            }
        }


        //if we got this far, then set configuration is now valid
        SetValidity(true);

    }

    /**
     * getSerializedDeploymentMaxWaitTime
     * Retrieves the max wait time to time-out for serialized deployment
     * @return the serialized deployment max wait time in ms
     */
    public long getSerializedDeploymentMaxWaitTime()
    {
        // Always in milliseconds: either the default or the configured seconds times 1000.
        return flongSerializedDeploymentMaxWaitTime;
    }

    /**
     * Override that returns the string representation of the configured serialize deployment settings.
     *
     * @return   string representing the serialize deployment settings
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(kTagRoot + " :\n");
        buf.append(super.toString());
        // Prints the attribute text as read, not the converted millisecond value.
        buf.append(kAttrDeploymentMaxWaitTime + "=" +
                fSerializedDeploymentMaxWaitTime + "\n");
        return buf.toString();
    }


    private void debug(
        String  msg)
    {
        // Prints only when kDEBUG is set to true; otherwise this does nothing.
        if (kDEBUG)
            System.err.println("*** DEBUG (TSerializeDeploymentRandomCfg): " + msg);
        return;
    }


}
