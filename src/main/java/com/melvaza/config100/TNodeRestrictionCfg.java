/*
 * Parses a node element that carries deployment restrictions: the constructor reads the optional
 * host and keyFile attributes, then passes a private visitor to TraverseChildElements, which files
 * each valid allowedDirectories or deploymentRestrictions child into its own Vector. Accessors
 * hand out those Vectors and the attribute strings as stored, and toString lists them after the
 * base description. Validity is set only once the tag check passes, and it is cleared again, with
 * both Vectors nulled, when the traversal reports failure.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TNodeRestrictionCfg extends TNodeCfg  implements Serializable
{
    protected static final boolean kDEBUG = false;

	protected static final String  kTagRoot   = "node";

	protected static final String  kAttrHost = "host";
	protected static final String  kAttrKeyFile = "keyFile";

    
	/**
	 * Hold only children whose own config object reported isValid; both stay null if the tag check
	 * fails or the traversal returns false.
	 */
	protected Vector fAllowedDirectoriesVector;
	protected Vector fDeploymentRestrictionVector; 
	protected String fHost;
	protected String fKeyFile;
    

    /**
     * Uses no parameter dictionary and no parent, and keeps the check that the root tag is "node".
     */
    public TNodeRestrictionCfg(Element rootElement)
    {
        this(rootElement, null, true, null);
    }
	

	public Vector getAllowedDirectoriesSet()
        {
	   	
		return fAllowedDirectoriesVector;
 
        }

	public Vector getDeploymentRestrictionSet()
        {
	   	
		return fDeploymentRestrictionVector;
 
        }

	/* 
     	* Accessor for the host name
	* @return  Host Name of fHost as String
     	*	
     	*/
    	public String getHostString()
    	{
        	return (fHost);
    	}

        /*
     	* Accessor for the key file name
        * @return  key file name of fKeyFile as String
     	*
     	*/
        public String getKeyFileString()
        {
            return (fKeyFile);
        }

    	/************************************************************************
	** toString() - Display information about the Node Restriction.
	**
	** @return Node Restriction data as String
	************************************************************************/
         public String toString()
	 {
              StringBuffer buf = new StringBuffer();

		// An invalid object prints only the placeholder, so it never passes the Vectors, which may
		// be null, to TSetFormatter.
		if (!isValid())
		   buf.append("        (invalid node restrictions configuration)");
		else
		{
			
		 buf.append(super.toString());
		 buf.append("\nallowed directories set    =\n");
		 buf.append(TSetFormatter.setToString(fAllowedDirectoriesVector));
		 buf.append("\ndeployment restrictions set=\n");
		 buf.append(TSetFormatter.setToString(fDeploymentRestrictionVector));
		 

		 buf.append("\nhost name                  =");
		 buf.append(buildString(getHostString(),
                                        "\n"));

		 buf.append("\nkey file                   =");
                 buf.append(buildString(getKeyFileString(),
                                        "\n"));
		 

		 }
	        return (buf.toString());
 	    }


     protected TNodeRestrictionCfg(Element rootElement, Dictionary parameters,
                  TBaseCfg parent)
    {
        this(rootElement, parameters, true, parent);
    }

     /**
      * With checkElement false, any tag name is accepted, which lets other element names reuse
      * this parsing.
      */
     protected TNodeRestrictionCfg(Element rootElement, Dictionary parameters,
                  boolean checkElement, TBaseCfg parent)
    {      
         super(rootElement, parameters, checkElement, parent);
        String      rootTag = rootElement.getTagName();

        // A mismatched tag returns before SetValidity(true) and before the Vectors are created, so
        // the set accessors return null.
        if (checkElement 
            && ! rootTag.equals(kTagRoot))
        {
            //  Might not be the expected root tag.  This 
            //  error check can be turned off by calling on
            //  the variant that has checkElement.
            String[] parms = 
            {kTagRoot.toString(), 
			InQuotes(rootTag)};
            CfgError("OdCfgE0004", parms);
            return;
        }
        
        SetValidity(true);

        fHost = null; 
        String            attribValue;

        attribValue = getAttribute(rootElement, kAttrHost, 
        											parameters, false);
        // A missing attribute leaves fHost null rather than an empty string; fKeyFile below
        // follows the same rule.
        if ((attribValue != null) && (attribValue != ""))
            fHost = attribValue;
			
		fKeyFile = null; 
	    attribValue = getAttribute(rootElement, kAttrKeyFile, 
	    										parameters, false);
	    if ((attribValue != null) && (attribValue != ""))
	       fKeyFile = attribValue;

		// The Vectors must exist before the traversal, because the visitor appends to them
		// directly.
		fAllowedDirectoriesVector = new Vector(10, 10);
		fDeploymentRestrictionVector = new Vector(10, 10);
		if (TraverseChildElements(rootElement,
				new TNodeRestrictionChildVisitor(), parent) == false)
		{
		   fAllowedDirectoriesVector = null;
		   fDeploymentRestrictionVector = null;
		   SetValidity(false);
		}
      
    }


    /**
     * This Visitor object visits all child elements and, if valid, 
     * adds it to the collector Vectors that reference it.
     */
    private class TNodeRestrictionChildVisitor implements TNodeVisitor
    {
        private String fNodeName;

        /**
         * Constructor
         */
	public TNodeRestrictionChildVisitor()
	{
	}

	/**
	 * Traverses node restrictions and builds vectors out of them.
	 */
        public boolean VisitNode(Node node, TBaseCfg parent)
        {
            // The cast assumes TraverseChildElements passes only element nodes to this visitor.
            Element         element = (Element)node;
            String          tagName = element.getTagName();
			TAllowedDirectoriesCfg allowedObj ;
			TDeploymentRestrictionsCfg restrictionsObj ;
			Dictionary parameters = getParameters();

            if (tagName.equals("allowedDirectories"))
            {
                allowedObj = new TAllowedDirectoriesCfg(element, parameters, parent);
				// The null test can never fail after a constructor call; only isValid decides
				// whether the child is kept or a warning is issued.
				if (allowedObj != null && allowedObj.isValid() )
                {
                	fAllowedDirectoriesVector.addElement(allowedObj);
				}
					
                else
                {
                    String[] parms =                        { InQuotes( "allowedDirectories" ) } ;

                    CfgWarning("OdCfgW0022", parms) ;

					System.out.println("***WARNING - Invalid source object returned " + " from " + parms[ 0 ]);
                }
			}
            else if (tagName.equals("deploymentRestrictions"))
            {
				restrictionsObj = new TDeploymentRestrictionsCfg(element, parameters, parent);
				
				if ((restrictionsObj != null) && (restrictionsObj.isValid()))
				{
				    fDeploymentRestrictionVector.addElement(restrictionsObj);
				}
				else
				{
				    String[] parms = {"source", InQuotes("deploymentRestrictions")};
				    CfgWarning("OdCfgW0022", parms);
				    System.out.println("***WARNING - Invalid " + parms[0] + " object returned from " + parms[1]);
				}
            }
            else
            {
                String[] parms = 
                {InQuotes(tagName)};
                CfgWarning("OdCfgW0010", parms);
                System.out.println("***WARNING - "
                                   + "Ignoring unrecognized element "
                                   + parms[0]);
                // Unrecognized elements are warned about but still return true, and so does every
                // other branch, so this visitor never makes the traversal fail on its own.
                return true;
            }
			return true ;
        }
   }
}
