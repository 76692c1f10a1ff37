package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Settings of one nodeRef element: the useNode, required, timeout and transactional attributes,
 * any valid nextDeployment children and one targetRules child. The object is marked valid only
 * when there is no area attribute and every child element is recognised.
 */
public class TNodeRefCfg extends TDeployBaseCfg
  implements Serializable  
{
    protected static final boolean kDEBUG = false;

protected static final boolean kIsRequired = true;
protected static final boolean kIsNotRequired = false;

protected static final String  kTagRoot   = "nodeRef";

protected static final String kAttrUseNode = "useNode";
protected static final String kAttrRequired = "required";
protected static final String kAttrTimeOut = "timeout";        
protected static final String kAttrArea = "area";
protected static final String kAttrTransactional = "transactional";

protected int    fRequired;
protected String fUseNode;
protected int    fTimeOut;
protected String fArea;
protected int    fTransactional; 

protected Vector fNextDeploymentVector;
protected TTargetPathCfg fTargetPath;



    /**
     * TNodeRefCfg: Constructor.
     * @param rootElement - XML data for a nodeRef tag to parse
     */
    public TNodeRefCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
    {
            super(rootElement, parameters, false, parent);

	String attrib = null;
        attrib = getAttribute(rootElement, kAttrUseNode,
                              parameters, false);

        if ((attrib == null) || (attrib == ""))
        {
            //  No useNode attribute present.
            fUseNode = null;
        }
        else
        {
            //  Node names are kept in lower case.
           fUseNode = attrib.toLowerCase();
        }
        attrib = getAttribute(rootElement, kAttrRequired,
                              parameters, false);
        // The returned int code is what the getters test: 101 reads as yes, 102 as no, -1 as
        // unspecified.
        fRequired = getBooleanAttribFromString(attrib);
        // Timeout is 0 unless a timeout attribute is present.
        setTimeOut(0);
        attrib = getAttribute(rootElement, kAttrTimeOut,
                              parameters, false);

        if ((attrib != null) && (attrib != ""))
        {
            // Integer.parseInt throws NumberFormatException on non-numeric text such as "30s". It
            // is not caught here, so it leaves the constructor.
            setTimeOut(Integer.parseInt(attrib));
        }

        attrib = getAttribute(rootElement, kAttrTransactional,
                              parameters, false);
        fTransactional = getBooleanAttribFromString(attrib);

	attrib = null;

	// The area attribute is no longer accepted on the nodeRef tag;
	// it now resides in the targetRules sub-tag.  If the old
	// area attribute is found we flag this as an error.
	
	fArea = getAttribute(rootElement, kAttrArea, parameters, false);
	
	// An empty area is turned into null, so getAreaString never returns "" for an absent
	// attribute.
	if ((fArea == null) || (fArea == ""))
	{
	    fArea = null;
	}
	
	if ((fArea != null) && !(fArea.equals("")))
	{
	    // OdCfgE0033
		String[] parms = { kTagRoot
			, "area"
			, InQuotes( fArea )
			, "area"
			, "targetRules"
			, kTagRoot } ;
		
		CfgError( "OdCfgE0033", parms) ;

		logBoth("***ERROR - " + parms[0] + " element contains " + parms[1] + " attribute with " + parms[2] + " as its value.  This attribute is no longer" +
				" accepted, and has been replaced by the " + parms[3] + " attribute within the " + parms[4] + " element which" +
				" can be located as a sub-element within " + parms[5]);

		// Returns before validity is set and before the deployment vector exists, so
		// getNextDeploymentSet returns null for this object.
		return;
	}
	
    // The vector must exist before traversal because the child visitor appends to it.
    fNextDeploymentVector = new Vector(10, 10);
        
	// Validity is set before traversal and cleared again below if traversal reports false.
	SetValidity(true);

	// The visitor returns false for any unrecognised child, and that makes the whole nodeRef
	// invalid.
	if (TraverseChildElements(rootElement,
            			          new TNodeRefChildVisitor(), parent) == false)
	{
	           fNextDeploymentVector = null;
		   SetValidity(false);
		   return;
	}

	// An empty list is stored as null, so callers never see an empty Vector. Null means no valid
	// nextDeployment children or a failed parse.
	if ((fNextDeploymentVector.size() == 0) )
	{
	    fNextDeploymentVector = null;
	}
    }


    /**
     * This object visits all sub elements on behalf of the parent
     * to this nodeRef object and looks at the next deployment and
     * target rules elements.
     */
    private class TNodeRefChildVisitor implements TNodeVisitor
    {
        /**
         * Constructor
         */
		public TNodeRefChildVisitor()
		{
		}
		
		/**
		 * This method is responsible for parsing child elements of the node
		 * reference tag
		 */
        public boolean VisitNode(Node node, TBaseCfg parent)
        {
            // The cast requires every visited node to be an Element; any other node type throws
            // ClassCastException.
            Element         element = (Element)node;
            Dictionary parameters = getParameters();
            TNextDeploymentCfg    nxtObj;
            String        tagName;

          tagName = element.getTagName();

          if (tagName.equals("nextDeployment"))
          {
              // An invalid nextDeployment is dropped without a warning, and traversal continues.
              nxtObj = new TNextDeploymentCfg(element, parameters, parent);

		//  add the deployment only if was determined valid
		if (nxtObj.isValid())
		{
		    fNextDeploymentVector.addElement(nxtObj);
		}
		else
		{
		    nxtObj = null;
              }
          }
          else if (tagName.equals("targetRules"))
          { 
                // A later targetRules replaces an earlier one. An invalid one is still kept in
                // fTargetPath after the warning.
                fTargetPath = new TTargetPathCfg(element, parameters, parent);
			
                if ((fTargetPath == null) || (!fTargetPath.isValid()))
                {
                    String[] parms = 
                        {InQuotes("targetRules")};
                        CfgWarning("OdCfgW0022", parms);
                        logBoth("***WARNING - "
                        		+ "Invalid " + parms[0] + " returned from "+ InQuotes("targetRules"));
                }
          }
          else
          {
            String[] parms = 
            {InQuotes(tagName)};
            CfgWarning("OdCfgW0010", parms);
            logBoth("***WARNING - "
                        + "Ignoring unrecognized element "
                        + parms[0]);
            // Returning false here makes the constructor discard the deployments and mark the
            // nodeRef invalid.
            return false;
          }
          return true;
        }
    }

    /*
     * getAreaString: String form of the area attribute
     *
     * @return  String representation of fArea
     */
    public String getAreaString()
    {
        return (fArea) ;
    }


    /*
     * isTransactional:  Returns true if the target area to which this 
     * node reference refers is to be treated in a transactional manner
     *
     * @return          .true id transactional
     *                  .false if any other value
     */
	public boolean isTransactional()
    {
        // Only code 101 counts as transactional; 102, -1 and any other value return false.
        if (fTransactional == 101)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /*
     * isTransactionalUnspecified:  
     *
     * @return  true        if property is unspecified
     *      false     if it is anything but unspecified
     */
	public boolean isTransactionalUnspecified()
    {
        if (fTransactional == -1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns whether transactional is unknown (unspecified)
     * @return
     */
    public boolean isTransactionalUnknown()
    {
        return isTransactionalUnspecified();
    }


    /*
     * setTransactional:  
     *
     * @param loc
     */
    public void setTransactional(int loc)
    {
        // Any int is accepted. Only 101 and 102 have a meaning in getTransactionalString; every
        // other value prints "unknown".
        fTransactional = loc;
    }
 
    /*
     * getTransactionalString: String formatted form of the transactional value
     *
     * @return  "yes", "no" or "unknown"
     */
    public String getTransactionalString()
    {
        StringBuffer res = new StringBuffer();
    
        if (fTransactional == 101)
        {
            res.append("yes");
        }
        else
            if (fTransactional == 102)
            {
                res.append("no");
            }
            else
            {
                res.append("unknown");
            }
        return res.toString();
    }

    /*
     * isRequired:  
     *
     * @return  true        if property is required
     *      false     if it is anything but required
     */
    public boolean isRequired()
    {
        if (fRequired == 101)
        {
            return true;
        }
        return false;
    }

    /*
     * isNotRequired:  
     *
     * @return  true        if property is notRequired
     *      false     if it is anything but notRequired
     */
    public boolean isNotRequired()
    {
        if (fRequired == 102)
        {
            return true;
        }
        return false;
    }

    /*
     * isRequiredUnspecified:  
     *
     * @return  true        if property is unspecified
     *      false     if it is anything but unspecified
     */
    public boolean isRequiredUnspecified()
    {
        if (fRequired == -1)
        {
            return true;
        }
        return false;
    }

    /**
     * Return raw property value code.
     *   
     * @return
     */
    public int getRequired() {
        return fRequired;
    }


    /*
     * getUseNodeName: name of the referenced node
     *
     * @return  name of the referenced node, or null if none is set
     */
	public String getUseNodeName()
    {
        // The name comes from the node linked by setUse, not from fUseNode, so it stays null until
        // setUse has been called. getUse must return a TNodeSetNodeCfg or the cast throws.
        if (fUse == null)
            return null;
        else
            return ((TNodeSetNodeCfg)getUse()).getName();
    }

	/**
	 * Returns the host name of the node being referenced, or null if none is set.
	 * @return
	 */
	public String getHostName()
	{
		if ( fUse == null )
		{
			return null ;
		}
		else
		{
			return ( ( TNodeSetNodeCfg ) getUse() ).getHostName() ;
		}
	}

    /*
     * getNextDeploymentsSet: same as getNextDeploymentSet
     *
     * @return  fNextDeploymentVector
     */
    public Vector getNextDeploymentsSet()
    {
        return getNextDeploymentSet();
    }

    /*
     * getNextDeploymentSet: next deployments
     *
     * @return  fNextDeploymentVector
     */
    public Vector getNextDeploymentSet()
    {
        return fNextDeploymentVector;
    }

    /*
     * getTargetPath: TargetPathCfg Object
     *
     * @return  TargetPathCfg Object
     */
    public TTargetPathCfg getTargetPath()
    {
        return fTargetPath;
    }

    /*
     * getPort: port of the referenced node
     *
     * @return  Returns the node's Port Number, or -1 if none is set
     */
    public int getPort()
    {
        // Returns -1 while no node has been linked through setUse.
        if (fUse == null)
            return -1;
		else
		    return ((TNodeSetNodeCfg)getUse()).getPort();
    }

    /*
     * getRequiredString: String formatted form of the required value
     *
     * @return  "yes", "no" or "unspecified"
     */
    public String getRequiredString()
    {
        StringBuffer res = new StringBuffer();
    
        if (isRequired())
        {
            res.append("yes");
        }
        else
            if (isNotRequired())
            {
                res.append("no");
            }
            else
            {
                res.append("unspecified");
            }
        return res.toString();
    }
    
	/*
	 * get method for returns the timeout  associated with the "nodeRef" element.
	 * @return  	the Timeout value in seconds 
	 */
    public int getTimeOut() 
    {
    	return (fTimeOut);
    }

    /*
	 * get method for returns the timeout(as String ) associated with the "nodeRef" element.
	 * @return  	the Timeout value in seconds (as String ) 
	 */
    public String getTimeOutString() 
    {
	    return(Integer.toString(fTimeOut));
    }

   
    public void setTimeOut(int aTime) 
    {
    	fTimeOut = aTime;
    }


    /*
     * getUseNodeString: String formatted form of UseNode object
     *
     * @return  String representation of fUseNode
     */
    public String getUseNodeString()
    {
        return (fUseNode);
    }

    /**
     * If it is not already set, sets the reference to the top level
     * node definition.   Already set is not an exception condition.
     */
    public void setUse(TNodeSetNodeCfg nu)
    {
        // The first non-null link wins; later calls are ignored without error.
        if ( fUse == null )
        {
            fUse = nu;
        }
    }

    /** 
     * For debugging.
     */
    public String toString()
    {
       StringBuffer buf = new StringBuffer();
    
       if (!isValid())
           buf.append("        (invalid nodeRef configuration)");
       else
       {
          buf.append(super.toString());
          buf.append("time out         ="
                     + getTimeOutString());
          buf.append("\nrequired         ="
                     + getRequiredString());
          buf.append("\nuse              =");
          buf.append(buildString(getUse(), "\n"));
          
		  buf.append("area             =");
          buf.append(buildString(getAreaString(), "\n"));

		  buf.append("target path      =");
          buf.append(buildString(fTargetPath, "\n"));
          
		  buf.append("use node         =");
          buf.append(buildString(getUseNodeString(), "\n"));

		  buf.append("transactional    ="
                     + getTransactionalString());

          buf.append("\nnext deployment  =\n");
          buf.append(TSetFormatter.setToString(fNextDeploymentVector));
        }
        
        return (buf.toString());
    }

}//class
