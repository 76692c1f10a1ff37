package com.melvaza.xml100.xml;

/**
 * A required attribute is missing from an element.
 */
public class TMissingAttributeException extends Exception
{
    /**
     * The message names the attribute and the element, as built in TDomUtils.GetRequiredAttribute.
     */
    public TMissingAttributeException(String msg)
    {
        super(msg);
    }
}
