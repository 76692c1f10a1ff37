/*
 * Reads a "remoteAction" element into a requested action name, an optional argument string and a
 * replication farm link. The constructor marks the object valid and then checks the tag; a
 * matching tag leads to the request details being read in a fixed order: the key attribute first,
 * then the arguments, then the farm link, with a missing or empty key stopping before the last
 * two. Every error goes through generateCfgError, which logs, reports code OdCfgE0004 and returns
 * false.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TRemoteActionCfg extends TDeployBaseCfg implements Serializable
{
	public static final String kTagRoot = "remoteAction";

	public static final String kRequest_ElmLabel = "requestAction";
	public static final String kKey_Request_AttrLabel = "key";
    public static final String kParameter_Request_ElmLabel = "actionParameters";

    /**
     * Stays null unless setRequestDetails gets as far as a non-empty key.
     */
    private String requestedAction = null;
    private String initArguments = null;
    
    protected TReplicationFarmLinkCfg fReplicationFarmLink= null;
    
    public String getRequestedAction()
	{
		return requestedAction;
	}
    
    public String getInitArguments()
	{
		return initArguments;
	}
    
    public TReplicationFarmLinkCfg getReplicationFarmLink()
	{
		return this.fReplicationFarmLink;
	}
    
    protected TRemoteActionCfg(Element rootElement, Dictionary tempFinders, TBaseCfg parent)
    {
    	this(rootElement, tempFinders, true, parent );
    }

    protected TRemoteActionCfg(Element rootElement, Dictionary tempFinders, boolean checkElement, TBaseCfg parent)
    {
    	super(rootElement, tempFinders, checkElement, parent);
    	
    	// Validity is set before parsing; the error paths below report through generateCfgError
    	// and do not call SetValidity.
    	SetValidity(true);
        initializeRemoteAction(rootElement);
    }
    
    protected void initializeRemoteAction( Element remoteActionElement)
    {
        // A null element or a wrong tag ends parsing here, leaving all three fields null.
        if( !isValidElement(remoteActionElement) )
        {
            return ;
        }
        
        setRequestDetails(remoteActionElement);
    }
    
    protected void setRequestDetails( Element remoteActionElement)
    {
        NodeList nl;
        // getElementsByTagName matches descendants at any depth, so zero matches or two (even one
        // nested deeper) both give an error.
        nl = remoteActionElement.getElementsByTagName(kRequest_ElmLabel);
        
        if(nl == null || nl.getLength() != 1)
        {
            generateCfgError( kRequest_ElmLabel, "Invalid Element undefined or defined multiple times", "Inavlid element <"+ kRequest_ElmLabel  +">");
            return;
        }
        Element requestNode = (Element)nl.item(0);
        
         requestedAction = getAttribute(requestNode, kKey_Request_AttrLabel, fParameters, true);

        if(requestedAction == null || requestedAction.length() == 0)
        {
            generateCfgError( kKey_Request_AttrLabel, "Invalid attribute" ,"Invalid value for attribute [" + kKey_Request_AttrLabel +"] element <"+ kRequest_ElmLabel   +">");
            return;
        }
          
        // Both steps run only after a non-empty key was read.
        initArguments = getActionParamters( requestNode);
        setReplicationFarmLink( requestNode );
    }
    
    protected String getActionParamters( Element requestNode)
    {
        String tmpStr = null;
        
        NodeList nl;
        nl = requestNode.getElementsByTagName(kParameter_Request_ElmLabel);
        
        // No "actionParameters" element is allowed and yields null arguments with no error; more
        // than one is an error.
        if(nl ==  null || nl.getLength() == 0)
        {
            return null;
        }

        if(nl == null || nl.getLength() != 1)
        {
            generateCfgError( kRequest_ElmLabel, "Invalid Element undefined or defined multiple times", "Inavlid element <"+ kParameter_Request_ElmLabel  +">");
            return null;
        }
        
        Node node = nl.item(0);
        nl = node.getChildNodes();
        
        if(nl == null)
        {
            return null;
        }
        
        // Children are scanned in order and the first text or CDATA child whose trimmed value is
        // non-empty is returned after substitution with fParameters; element children are passed
        // over. Example: children "  \n" then CDATA " -a x " gives "-a x" before substitution.
        for( int i=0; i<nl.getLength(); ++i)
        {
            node = nl.item(i);
             
            switch( node.getNodeType())
            {
            case Node.CDATA_SECTION_NODE:
            case Node.TEXT_NODE:
                tmpStr = node.getNodeValue();
                if(tmpStr != null)
                {
                    tmpStr = tmpStr.trim();
                    if(tmpStr.length() != 0)
                    {
                        // Do substitution in parameters string
                        tmpStr = substituteParameters(tmpStr, fParameters, true);
                        return tmpStr;
                    }
                }
                break;
            }
        }
        
        // Reached when no child text was non-blank: it returns the last value read, which is "" if
        // a blank text node was seen, or null if none.
        return tmpStr;
    }
    
    protected void setReplicationFarmLink( Element requestNode)
    {
        NodeList nl;
        nl = requestNode.getElementsByTagName("replicationFarmLink");
        
        // Exactly one "replicationFarmLink" under the request element is required, searched at any
        // depth.
        if(nl ==  null || nl.getLength() != 1)
        {
            generateCfgError( "replicationFarmLink", "Not Present or too many", "Error evaluating <"+ kRequest_ElmLabel  +"> for <" + "replicationFarmLink" + ">");
            return;
        }
        
        Element replicationFarmLinkElement = (Element)nl.item(0);

        // This object is given as the link's parent; the field is set only when the built link
        // reports valid, so on failure it stays null.
        TReplicationFarmLinkCfg farmLink = new TReplicationFarmLinkCfg( replicationFarmLinkElement, fParameters, this);
        if(farmLink == null || !farmLink.isValid())
        {
            generateCfgError( "replicationFarmLink", "Invalid element", "Error evaluating <"+ kRequest_ElmLabel  +"> for <" + "replicationFarmLink" + ">");
            return;
        }

      	fReplicationFarmLink = farmLink;

    }

    /**
     * verifies if the Element passed is valid or not
     * @param remoteActionElement
     * @return true, if the root tag name == "remoteAction"
     */
    protected boolean isValidElement( Element remoteActionElement)
    {
        // A null element fails without reporting an error.
        if(remoteActionElement == null) 
            return false;

        String rootTag = remoteActionElement.getTagName();

        if (!rootTag.equals(kTagRoot))
        {
            return generateCfgError( kTagRoot, rootTag, "Attempt to create " + kTagRoot+ " from a " + rootTag + " element.");
        }
        
        return true;
    }
    
    public String toString()
    {
        StringBuffer result = new StringBuffer();
        
        // The parts are joined with no separator, and unset fields print as "null".
        result.append("request: " + getRequestedAction());
        result.append("parameter: " + getInitArguments());
        result.append("replicationFramLink: "+ getReplicationFarmLink());
        
        return result.toString();
    }
    
 

    /**
     * msg1 is used as given while msg2 is quoted; returning false lets isValidElement return the
     * call's result directly.
     */
    private boolean generateCfgError(
        String msg1,  
        String msg2,
        String fullMsg)
    {
        String[] parms = {msg1, InQuotes(msg2)};
        CfgError("OdCfgE0004", parms);
        logBoth( "***ERROR - " + fullMsg);
        return false;
    }

}
