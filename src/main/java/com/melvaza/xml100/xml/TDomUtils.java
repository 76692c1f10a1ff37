package com.melvaza.xml100.xml;

import java.util.Vector;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Small helpers for reading DOM elements.
 */
public class TDomUtils
{
    /**
     * @return the direct child elements named tag (tag or local name), in document order
     */
    public static Vector GetChildrenByTagName(Element parent, String tag)
    {
        Vector result = new Vector();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            // The local name match also finds prefixed elements: tag "node" matches <x:node> when
            // the document was parsed namespace aware.
            if (n.getNodeType() == Node.ELEMENT_NODE
                && (tag.equals(((Element) n).getTagName()) || tag.equals(n.getLocalName())))
            {
                result.addElement(n);
            }
        }
        return result;
    }

    /**
     * @return the text and CDATA children of element, concatenated ("" if none)
     */
    public static String GetCharacterDataIn(Element element)
    {
        StringBuffer buf = new StringBuffer();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
            {
                // Child elements and comments are skipped together with their text, so
                // <a>x<b>y</b>z</a> gives "xz".
                buf.append(((CharacterData) n).getData());
            }
        }
        return buf.toString();
    }

    /**
     * @return the value of the attribute
     * @throws TMissingAttributeException if the attribute is absent or empty
     */
    public static String GetRequiredAttribute(Element element, String name)
        throws TMissingAttributeException
    {
        String value = element.getAttribute(name);
        // DOM getAttribute returns "" for an absent attribute, so absent and empty are treated
        // alike.
        if (value == null || value.length() == 0)
        {
            throw new TMissingAttributeException("Missing attribute \"" + name
                + "\" in element <" + element.getTagName() + ">");
        }
        return value;
    }
}
