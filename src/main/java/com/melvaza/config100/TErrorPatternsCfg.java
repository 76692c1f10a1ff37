package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The class represents the "errorPatterns" element config
 *  of the config element
 *
 * <BR><BR><hr><B>Auxiliary Methods</B>
 *
 * <LI> <A HREF="#getOutputStream()">getOutputStream()</A>
 * <LI> <A HREF="#getErrorStream()">getErrorStream()</A>
 * <LI> <A HREF="#toString()">toString()</A>
 *
 */
public class TErrorPatternsCfg extends TDeployBaseCfg implements Serializable

{

	 /**
     * The tag name for this configuration element is:
     * <PRE>
     * &lt;errorPatterns
     * </PRE>
     */
	protected static final String kTagRoot = "errorPatterns";

     /* ********** MEMBER FIELDS ********* */

	/**
     * Optional. configuration information for stdout.
     */
	protected TStreamCfg fOutputStream = null;

     /**
     * Optional.  configuration information for stderr.
     */
	protected TStreamCfg fErrorStream = null;

     /* ********** END MEMBER FIELDS ********* */

    // ---------------------------------------------------------------
    // A U X I L I A R Y   M E T H O D S
    // ---------------------------------------------------------------




	 /**
     * Returns configuration information for stdout.
     */
	public TStreamCfg getOutputStream(){
		return fOutputStream;
	}

    /**
     * Returns configuration information for stderr.
     */
	public TStreamCfg getErrorStream(){
	    return fErrorStream;
	}


	/**
	  *  @return the base description followed by the output and error stream configurations
	*/
    public String toString() {
      StringBuffer buf = new StringBuffer();

      if (isValid())
      {
      	buf.append( super.toString() );
      	buf.append("\nOutput stream     =").append(buildString( fOutputStream, "\n"));
	    buf.append("Error Stream     =").append(buildString( fErrorStream, "\n"));
	  }
	  else
	  {
	    buf.append("        (invalid webServices configuration)");
	  }

      return buf.toString();
     }

    /* ********** END AUXILIARY METHODS ********* */



   //-------------------------------------------------
   //      C O N S T R U C T O R S
   //-------------------------------------------------

	/**
	* Instantiates a TErrorPatternsCfg configuration and initializes it
	* using information provided in the <B>rootElement</B>.
	* @param rootElement &lt;errorPatterns
	*/
	protected TErrorPatternsCfg(Element rootElement, Dictionary parameters, TBaseCfg parent) {

     	super(rootElement, parameters, false, parent);

     	String rootTag = rootElement.getTagName();
      	// On a tag mismatch the constructor logs and returns before reading children, so both
      	// streams stay null and validity is not set here.
      	if (!rootTag.equals(kTagRoot))
      	{
   			String parms[] = { kTagRoot.toString(), InQuotes(rootTag) };
   			logBoth("***ERROR - Attempt to create TErrorPatternsCfg from " + InQuotes(rootTag) + " element");
      		return;
      	}

    	TErrorPatternsChildVisitor ListVisitor = new TErrorPatternsChildVisitor();

      	// fChildrenValid is checked as well as the traversal result, because an invalid stdout or
      	// stderr still lets traversal return true.
      	if (!TraverseChildElements(rootElement, (TNodeVisitor) ListVisitor, parent) || !ListVisitor.fChildrenValid)
    	{
			SetValidity(false);
			return;
    	}
    	SetValidity(true);
  }



 	/**
   	* Instantiates a TErrorPatternsCfg configuration and initializes it
   	* using information provided in the <B>rootElement</B>.
   	* @param rootElement &lt;errorPatterns/&gt;
   	*/
	protected TErrorPatternsCfg(Element rootElement) {
	   // Passes null parameters and a null parent to the full constructor.
	   this(rootElement, null, null);
	}

        /**
         * TErrorPatternsChildVisitor - supports visitor pattern per GoF
         *
         */
    private class TErrorPatternsChildVisitor implements TNodeVisitor
    {

    	/**
    	 * The flag only moves from true to false, so one invalid stream child keeps the whole
    	 * errorPatterns invalid.
    	 */
    	private boolean fChildrenValid = true;

    	public TErrorPatternsChildVisitor()
    	{
    	}

		public boolean VisitNode(Node node, TBaseCfg parent)
    {
        Element elt = (Element) node;
        String tagName = elt.getTagName();
        Dictionary parameters = TErrorPatternsCfg.this.getParameters();

        // A repeated stdout or stderr replaces the earlier one. An invalid repeat nulls the field
        // and fails the configuration.
        if ( tagName.equals("stdout") )
        {
            TStreamCfg newChild =
            new TStreamCfg(elt, parameters, parent);

            if ((newChild != null) && (newChild.isValid()))
            {
                TErrorPatternsCfg.this.fOutputStream = newChild;
            }
                else
                {
                    TErrorPatternsCfg.this.fOutputStream = null;
                    fChildrenValid = false;
                    String parms[] = { InQuotes("stdout") };
                    TErrorPatternsCfg.this.SetValidity(false);
                    TErrorPatternsCfg.this.logBoth("***ERROR - Invalid " + parms[0] + " object returned.");

                }
            }
            else if ( tagName.equals("stderr") )
            {
                 TStreamCfg newChild =
                new TStreamCfg(elt, parameters, parent );

                if ((newChild != null) && (newChild.isValid()))
                {
                    TErrorPatternsCfg.this.fErrorStream = newChild;
                }
                else
                {
                    TErrorPatternsCfg.this.fErrorStream = null;
                    fChildrenValid = false;

                    String parms[] =
                        { InQuotes("stderr") };

                     TErrorPatternsCfg.this.SetValidity(false);
                     TErrorPatternsCfg.this.logBoth("***ERROR - Invalid " + parms[0] + " object returned.");
                 }
              }
          else
          {
              // Unrecognized elements only log and return early, leaving validity unchanged.
              String parms[] = { InQuotes(tagName) };
              TErrorPatternsCfg.this.logBoth("***WARNING - Ignoring unrecognized element " + parms[0]);
          return true;
      }

      // Because the flag never returns to true, a valid child that follows an invalid one cannot
      // restore validity.
      TErrorPatternsCfg.this.SetValidity(fChildrenValid);

          return true;
    }

    }

}
