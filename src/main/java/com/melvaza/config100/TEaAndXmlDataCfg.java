package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The class represents the "eaAndXmlData"
 *  configuration of the config:input element
 *
 * <BR><BR><hr><B>Auxiliary Methods</B>
 *
 * <LI> <A HREF="#getXmlDataCfg()">getXmlDataCfg()</A>
 * <LI> <A HREF="#getExtAttrDataCfg()">getExtAttrDataCfg()</A>
 * <LI> <A HREF="#toString()">toString()</A>
 *
 */
public class TEaAndXmlDataCfg extends TDeployBaseCfg implements Serializable

{
    /**
     * Debug flag.
     */
    final protected static boolean kDEBUG = false;


    /**
     * The tag name for this configuration element is:
     * <PRE>
     * &lt;eaAndXmlData
     * </PRE>
     */
    protected static final String kTagRoot = "eaAndXmlData";


    /* ********** MEMBER FIELDS ********* */
	/**
	 * The optional extended attribute cfg
	 */
    protected TExtAttrDataCfg fExtAttrData = null;

	/**
	 * The optional xml data cfg, if specified
	 */
    protected TXmlDataCfg fXmlData = null;

    /**
     * Nested eaAndXmlData configuration; not set by this class.
     */
    protected TEaAndXmlDataCfg fEaAndXmlData = null;

    /* ********** END MEMBER FIELDS ********* */

    // ---------------------------------------------------------------
    // A U X I L I A R Y   M E T H O D S
    // ---------------------------------------------------------------

    /**
     * Retrieves xml data configuration.
     * @see #toString()
     */
    public TXmlDataCfg getXmlDataCfg() {
		return fXmlData;
    }


   /**
    * Retrieves extended attribute configuration.
    */
    public TExtAttrDataCfg getExtAttrDataCfg() {
		return fExtAttrData;
    }


   /**
    * Retrieves nested eaAndXmlData configuration.
    */
    public TEaAndXmlDataCfg getEaAndXmlDataCfg() {
		return fEaAndXmlData;
    }


    /**
     * Returns the base description followed by the extended attribute
     * and xml data configurations.
    */
     public String toString() {
      StringBuffer buf = new StringBuffer();

      if (isValid())
      {
      	buf.append( super.toString() );
      	buf.append("extattr data     =").append(buildString( fExtAttrData, "\n"));
	    buf.append("xml data         =").append(buildString( fXmlData, "\n"));
	  }
	  else
	  {
	    buf.append("        (invalid eaAndXmlData configuration)");
	  }

      return buf.toString();
     }

    /* ********** END AUXILIARY METHODS ********* */

    //-------------------------------------------------
    //      C O N S T R U C T O R S
    //-------------------------------------------------
         /**
           * Instantiates a TEaAndXmlDataCfg configuration and initializes it
      * using information provided in the <B>rootElement</B>.
           * @param rootElement the <B>config:eaAndXmlData</B> element
           *
	*/
	    protected TEaAndXmlDataCfg(Element rootElement, Dictionary parameters, TBaseCfg parent) {

      		super(rootElement, parameters, false, parent);

    	String rootTag = rootElement.getTagName();
      	// On a tag mismatch the constructor returns before reading any child, so both data fields
      	// stay null.
      	if (!rootTag.equals(kTagRoot))
      	{
    			String parms[] = { kTagRoot.toString(), InQuotes(rootTag) };
    			CfgError("OdCfgE0004",parms);
      		return;
      	}

    	TEaAndXmlDataChildVisitor ListVisitor = new TEaAndXmlDataChildVisitor();

      	// When traversal fails, the object is marked invalid even if some children were already
      	// stored.
      	if (!TraverseChildElements(rootElement,
									(TNodeVisitor) ListVisitor,
									parent)
			  )
        {
			SetValidity(false);
			return;
    	}
      	SetValidity(true);
   }


		/**
		  * Instantiates a TEaAndXmlDataCfg configuration and initializes it
		  * using information provided in the <B>rootElement</B>.
		  *  @param rootElement &lt;eaAndXmlData...
	*/
	    protected TEaAndXmlDataCfg(Element rootElement) {
	         // Passes null parameters and a null parent to the full constructor.
	         this(rootElement, null, null);
		}


        /**
         * TEaAndXmlDataChildVisitor - supports visitor pattern per GoF
         *
         */
    private class TEaAndXmlDataChildVisitor implements TNodeVisitor
    {

    	public TEaAndXmlDataChildVisitor()
    	{
    	}


		public boolean VisitNode(Node node, TBaseCfg parent)
    	{
    		Element elt = (Element) node;
    	    String tagName = elt.getTagName();
    	    Dictionary parameters = TEaAndXmlDataCfg.this.getParameters();

    		// A repeated eaData or xmlData element replaces the earlier one. If the later one is
    		// invalid, the field goes back to null.
    		if (tagName.equals("eaData"))
    		{
    			TExtAttrDataCfg extAttr = new TExtAttrDataCfg(elt, parameters, parent);

    			if ((extAttr != null) && (extAttr.isValid()) )
    			{
    			    TEaAndXmlDataCfg.this.fExtAttrData = extAttr;
    			}
				else
				{
                    // An invalid child is dropped with a warning only. The enclosing eaAndXmlData
                    // configuration still ends up valid at the end of this visit.
                    TEaAndXmlDataCfg.this.fExtAttrData = null;
   		            String parms[] = { InQuotes("eaData") };
		            TEaAndXmlDataCfg.this.CfgWarning("OdCfgW0020",parms);
    		        TEaAndXmlDataCfg.this.logBoth("***WARNING - Invalid " + parms[0] + " object returned.");
				}
    		}
    		else if (tagName.equals("xmlData"))
    		{
    			TXmlDataCfg xmlData = new TXmlDataCfg(elt, parameters, parent);

    			if ( (xmlData != null) && (xmlData.isValid()))
    			{
    				TEaAndXmlDataCfg.this.fXmlData = xmlData;
    			}
				else
				{
                    TEaAndXmlDataCfg.this.fXmlData = null;
		            String parms[] = { InQuotes("xmlData") };
		            TEaAndXmlDataCfg.this.CfgWarning("OdCfgW0020",parms);
		            TEaAndXmlDataCfg.this.logBoth("***WARNING - Invalid " + parms[0] + " object returned.");
				}
    		}
    		else
    		{
    			// Unrecognized elements return early, so they neither fail traversal nor touch
    			// validity.
    			String parms[] = { InQuotes(tagName) };
		        CfgWarning("OdCfgW0010",parms);
        		logBoth("***WARNING - Ignoring unrecognized element " + parms[0]);
    		    return true;
    		}

			// Reached for every recognized child, whether it was valid or not.
			TEaAndXmlDataCfg.this.SetValidity(true);

            return true;
    	}
    }
}
