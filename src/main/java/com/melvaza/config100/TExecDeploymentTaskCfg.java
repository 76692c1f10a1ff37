package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Configuration for an execDeploymentTask element. It requires a useDefinition attribute. Its
 * children may be any number of deployNRun, a deployNRoute and at most one getInfo.
 */
public class TExecDeploymentTaskCfg
    extends TDeployBaseCfg
    implements Serializable
{
    protected static final boolean kDEBUG    = false;
    protected static final String kTagRoot   = "execDeploymentTask";

    protected static final String kAttrUseDefinition    = "useDefinition";
    protected static final String kAttrDownRev          = "downRev";

    //
    //  Instance variables
    //
    Vector          fDeployNRunVector;      // No required definition null if no def/run set.
    TDeployNRouteCfg  fDeployNRoute;          // Only when doing deploy to a route.
    String          fUseDefinitionName;     // Name of the definition to execute
    String          fDownRev;               // No required down rev date.

	/**
	 * Set at most once by the child visitor. A second getInfo element stops the traversal.
	 */
	private TGetInfoCfg fGetInfoCfg = null;              // An optional getInfo element.

	/**
	 * Used to ask whether the configuration has provided a &lt;getInfo&gt; element.
	 *
	 * @return Returns <b>true</b> if the configuration provides a &lt;getInfo&gt;
	 *         element; <b>false</b> if it doesn't.
	 */
	public boolean hasGetInfoCfg()
	{
		boolean b = (getGetInfoCfg() != null);
		return b;
	}  // hasGetInfoCfg()

	/**
	 * Used to fetch the &lt;getInfo&gt; configuration object.
	 * This is an optional configuration piece.
	 *
	 * @return Returns the &lt;getInfo&gt; configuration object or
	 *         <b>null</b> if no such element exists.
	 */
	public TGetInfoCfg getGetInfoCfg()
	{
		return fGetInfoCfg;
	}  // getGetInfoCfg()

    //*************************************************************************
    //***                        Constructor methods                        ***
    //*************************************************************************

	public TExecDeploymentTaskCfg(Element rootElement, Dictionary parameters)
	{
		this( rootElement, parameters, null);
	}

	/**
	 * A missing useDefinition returns before SetValidity(true), leaving the deployNRun vector and
	 * the route null.
	 */
	public TExecDeploymentTaskCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
	{
		super(rootElement, parameters, false, parent);

		debug("constructor");
		//
		//  Start with the data specific to this element.
		//
		String attribStr = getAttribute(rootElement, kAttrUseDefinition, parameters, false);
		if ( (attribStr == null) || (attribStr == "") )
		{
			String parms[] = new String[1];
			parms[0] = InQuotes(kAttrUseDefinition);
			CfgError("OdCfgE0016", parms);
			logBoth("***ERROR - " + parms[0] + " attrribute is required.");
			fDeployNRunVector  = null;
			fDeployNRoute    = null;
			return;
		}
		fUseDefinitionName = attribStr;

		// Down rev attribute
		String downRevStr = getAttribute(rootElement, kAttrDownRev, parameters, false);
		// downRev is optional. An absent value is stored as an empty string, so fDownRev is never
		// null once this point is reached.
		if ( downRevStr != null  )	//  Down rev is not a required attribute.
		{
			fDownRev = downRevStr;
		}
		else
		{
			fDownRev = "";
		}

        // The vector to hold any deployNRun objects that we find.
        fDeployNRunVector = new Vector(10,10);
		// Marked valid before the children are visited. A failed traversal clears both the flag
		// and the vector, so getDeployNRunSet then returns null.
		SetValidity(true);
		//
		//  Now visit the child elements.
		//
		if (! TraverseChildElements(rootElement,
									(new TExecDeploymentTaskChildVisitor()),
									parent))
		{
			fDeployNRunVector = null;
			SetValidity(false);
		}
	}

    //*************************************************************************
    //***                        Public access methods                      ***
    //*************************************************************************

    public String       getDownRev()      {return fDownRev;}
    public Vector       getDeployNRunSet()  {return fDeployNRunVector;}
    public TDeployNRouteCfg getDeployNRoute() {return fDeployNRoute;}

    public String       getUseDefinitionName() {return fUseDefinitionName;}
    /**
     * getUse and setUse are inherited. The cast requires the stored object to be a TDefinitionCfg.
     */
    public TDefinitionCfg   getUseDefinition() {return (TDefinitionCfg)getUse();}
    public void         setUseDefinition(TDefinitionCfg def) {setUse(def);}

    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        if ( !isValid() )
        {
            buf.append("        (invalid "+kTagRoot+" configuration)");
        }
        else
        {
            buf.append(super.toString());

            buf.append("use definition=");
            if (fUseDefinitionName != null)
                buf.append(fUseDefinitionName.toString());
            else
                buf.append("<null>".toString());

            buf.append("DownRev =");
            if (fDownRev != null)
                buf.append("\n" + fDownRev);
            else
                buf.append("    no down rev specified ");


            buf.append("\ndeployNRun    =\n" +
                        TSetFormatter.setToString(fDeployNRunVector));

            if (getDeployNRoute()!= null)
                buf.append(getDeployNRoute().toString());
        }
        return buf.toString();
    }

	//*************************************************************************
	//***                    Private/protected methods                      ***
	//*************************************************************************

	private void debug(String str)
	{
	}  // debug()

    //*************************************************************************
    //***                           Inner classes                           ***
    //*************************************************************************

    private class TExecDeploymentTaskChildVisitor
        implements TNodeVisitor
    {
        public TExecDeploymentTaskChildVisitor() { }

        /**
         * Returns false only for an invalid deployNRoute or for a repeated or invalid getInfo.
         * That stops the traversal and invalidates the whole task. Invalid deployNRun children and
         * unknown tags do not stop it.
         */
        public boolean VisitNode(Node node, TBaseCfg parent)
        {
			// The cast requires the traverser to pass only element nodes.
			Element element   = (Element)node;
            String  tagName   = element.getTagName();
            Dictionary parameters = getParameters();

				debug("CV: VisitNode: Element = " + element.toString());
				debug("CV: VisitNode: tagName = " + tagName);


            if (tagName.equals("deployNRun"))
            {
                TDeployNRunCfg dnrObj = new TDeployNRunCfg(element, parameters, parent);

                // Invalid deployNRun children are dropped without any error being reported.
                if ((dnrObj != null) && dnrObj.isValid())
                {
                    debug("CV: VisitNode: deployNRun object is being added to vector.");
                    fDeployNRunVector.addElement(dnrObj);
                }
                else
                {
                    dnrObj = null;
                }
            }
            else if (tagName.equals("deployNRoute"))
            {
                TDeployNRouteCfg obj = new TDeployNRouteCfg(element, parameters, parent);

                if ((obj == null) || (!obj.isValid()))
                {
                    String parms[] = new String[1];

                    parms[0] = "deployNRoute";
                    CfgError("OdCfgE0010", parms);
                    logBoth("***ERROR - Invalid " + parms[0]);
                    return false;
                }
                else
                {
                    debug("CV: VisitNode: deployNRoute object has been created.");
                    // A later deployNRoute element replaces an earlier one.
                    fDeployNRoute = obj;
                }
            }
			else if (tagName.equals("getInfo"))
			{
				// Only one getInfo element is allowed per task.
				if ( hasGetInfoCfg() )
				{
					String parms[] = new String[1];

					parms[0] = "getInfo";
					CfgError("OdCfgE0010", parms);
					logBoth("***ERROR - Already defined " + parms[0]);
					return false;
				}
				else
				{
					// The field is assigned before the validity check. An invalid getInfo
					// therefore stays reachable through getGetInfoCfg, and hasGetInfoCfg returns
					// true for it.
					fGetInfoCfg = new TGetInfoCfg(element, parameters, parent);

					if ( !fGetInfoCfg.isValid() )
					{
						String parms[] = new String[1];

						parms[0] = "getInfo";
						CfgError("OdCfgE0010", parms);
						logBoth("***ERROR - Invalid " + parms[0]);
						return false;
					}  // if failed during construction
				}  // if this object hasn't created the kid yet
			}  // else if we're looking at a <getInfo> element
            else
            {
                // Unknown children are reported as errors, but the traversal continues.
                String parms[] = new String[2];
                parms[0] = InQuotes(tagName);
                parms[1] = kTagRoot;
                CfgError("OdCfgE0014", parms);
                logBoth("***ERROR - " + parms[0] + " element discovered when in "+ parms[1] +" mode.");
            }
            return true;    // keep visting!
        }
    }   // TExecDeploymentTaskChildVisitor class.
}
