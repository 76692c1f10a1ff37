package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * Configuration storage class for &ltserializeDeploymentByTime&gt elements.
 */
public class TSerializeDeploymentByTimeCfg extends TDeployBaseCfg implements Serializable
{
    //the tag name for the serialized deployment by time root element
    protected static final String kTagRoot = "serializeDeploymentByTime";

    //the attribute names for the serialize deployment by time element
    private static final String kAttrMaxDeploymentQueues = "maxDeploymentQueues";
    private static final String kAttrMaxQueueLength = "maxQueueLength";

    private static final long DEFAULT_MAX_DEPLOYMENT_QUEUES = 10L;
    private static final long DEFAULT_MAX_QUEUE_LENGTH = 10L;

    private String fSerializedMaxDeploymentQueues;
    private String fSerializedMaxQueuelength;

    private long flongSerializedMaxDeploymentQueues;
    private long flongSerializedMaxQueuelength;

    /**
     * Constructor override.
     *
     * @param  rootElement  the dom element node where configuration exists
     */
    public TSerializeDeploymentByTimeCfg(Element rootElement)
    {
        // Checks the tag, with no parameters and no parent.
        this(rootElement, null, true, null);
    }

    /**
     * Constructor override.
     *
     * @param  rootElement  the dom element node where configuration exists
     * @param  parameters   pointer to dictionary of parameters (name-value)
     */
    public TSerializeDeploymentByTimeCfg(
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
    public TSerializeDeploymentByTimeCfg(
        Element         rootElement,
        Dictionary      parameters,
        boolean         checkElement,
        TBaseCfg        parent)
    {
        super(rootElement, parameters, checkElement, parent);

        //default settings for private fields
        flongSerializedMaxDeploymentQueues = DEFAULT_MAX_DEPLOYMENT_QUEUES;
        flongSerializedMaxQueuelength = DEFAULT_MAX_QUEUE_LENGTH;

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
                return;
            }
        }

        //both attributes are optional; a missing, empty, unparsable or
        //non-positive value keeps the default
        fSerializedMaxDeploymentQueues = getAttribute(rootElement, kAttrMaxDeploymentQueues, parameters, false);
        flongSerializedMaxDeploymentQueues =
            parsePositive(fSerializedMaxDeploymentQueues, DEFAULT_MAX_DEPLOYMENT_QUEUES);
        fSerializedMaxQueuelength = getAttribute(rootElement, kAttrMaxQueueLength, parameters, false);
        flongSerializedMaxQueuelength =
            parsePositive(fSerializedMaxQueuelength, DEFAULT_MAX_QUEUE_LENGTH);

        //if we got this far, then set configuration is now valid
        SetValidity(true);
    }

    /**
     * Example: "25" gives 25. "0", "-3", "abc", "" and " 5" (parseLong does not trim) all give
     * def, and so does a value beyond Long.MAX_VALUE.
     */
    private static long parsePositive(String value, long def)
    {
        if (value == null)
            return def;
        try {
            long result = Long.parseLong(value);
            return (result > 0) ? result : def;
        } catch (NumberFormatException nfex) {
            return def;
        }
    }

    /**
     * @return the maximum number of deployment queues
     */
    public long getSerializedMaxDeploymentQueues()
    {
        return flongSerializedMaxDeploymentQueues;
    }

    /**
     * @return the maximum length of one deployment queue
     */
    public long getSerializedMaxQueuelength()
    {
        return flongSerializedMaxQueuelength;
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
        // Prints the effective values after defaulting, not the raw attribute strings.
        buf.append(super.toString());
        buf.append(kAttrMaxDeploymentQueues + "=" +
                flongSerializedMaxDeploymentQueues + "\n");
        buf.append(kAttrMaxQueueLength + "=" +
                flongSerializedMaxQueuelength + "\n");
        return buf.toString();
    }
}
