/*
 * Builds the configuration for a routeDefinition element: a source path, a production holding
 * cname and path, optional options, dnr and notify settings, and a target list. The constructor
 * checks the tag and requires src, cname and path. It then hands each child element to the inner
 * visitor, which attaches recognised children to the shared data object and warns about the rest.
 * When no targetList child was given, the target list is derived by expanding the cname through
 * the parent's nodes configuration. The object is marked valid only after all of that succeeds;
 * toString and getXML then render the stored data.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TRouteDefinitionCfg extends TRouteObjectCfg implements Serializable
{
	//	----------------------------------------------------------
	//	Constants
	//	----------------------------------------------------------

	protected static final boolean	kDEBUG			= false;

	protected static final String	kTagRoot			= "routeDefinition";
	protected static final String	kAttrSrc			= "src";
	protected static final String	kAttrCname			= "cname";
	protected static final String	kAttrPath			= "path";

	//	----------------------------------------------------------
	//	Constructor
	//	----------------------------------------------------------

	public TRouteDefinitionCfg(Element element, Dictionary parameters, TBaseCfg parent)
	{
		super(element, parameters, false, parent);

		String tagName = element.getTagName();
		debug("constructor: tagName = " + tagName);

		// Validity starts false and is set true only at the very end, so every early return below
		// leaves the object invalid.
		SetValidity(false);
		if (!tagName.equals(kTagRoot))
		{
			String[] parms =
			{ InQuotes(kTagRoot), InQuotes(tagName) };
			CfgError("OdCfgE0004", parms);
			logBoth("***ERROR - Attempt to create " + parms[0] + " from a " + parms[1] + " element.");
			return;
		}
		// Every definition is typed as production, and this happens before any attribute is read.
		setType("production");
		
		// The data object must exist before the attribute checks, because the src value is written
		// straight into it.
		initData();
		// Production settings are collected in this local object and attached to the data only at
		// the end, so a failed definition keeps its src path but has no production.
		TRouteParamProductionCfg trppc = new TRouteParamProductionCfg();
		
		String tmp;		// Holding tank for attribute retrieval.

		//	Get the src attribute from our current element.
		tmp = getAttribute(element, kAttrSrc, parameters, false);
		if ((tmp != null) && (tmp != ""))
		{
			fData.setSrcPath(tmp);
		}
		else
		{
			String[] parms =
			{ InQuotes(kAttrSrc), InQuotes(kTagRoot) };
			CfgError("OdCfgE0017", parms);
			logBoth("***ERROR - " + parms[0] + " attribute required within " + parms[1] + " element.");
			return;
		}

		//	Get the parm cname attribute from our current element.
		tmp = getAttribute(element, kAttrCname, parameters, false);
		if ((tmp != null) && (tmp != ""))
		{
			trppc.setCname(tmp);
		}
		else
		{
			String[] parms =
			{ InQuotes(kAttrCname), InQuotes(kTagRoot) };
			CfgError("OdCfgE0017", parms);
			logBoth("***ERROR - " + parms[0] + " attribute required within " + parms[1] + " element.");
			return;
		}

		//	Get the parm path attribute from our current element.
		tmp = getAttribute(element, kAttrPath, parameters, false);
		if ((tmp != null) && (tmp != ""))
		{
			trppc.setPath(tmp);
		}
		else
		{
			String[] parms =
			{ InQuotes(kAttrPath), InQuotes(kTagRoot) };
			CfgError("OdCfgE0017", parms);
			logBoth("***ERROR - " + parms[0] + " attribute required within " + parms[1] + " element.");
			return;
		}

		debug("PROD: " + trppc.toString());

		//	Recurse all child elements to the routeDefinition element.
		if (!TraverseChildElements(element, new TRootChildVisitor(), null))
		{
			SetValidity(false);
			return;
		}
		
		//	Expand the targetList for output.
		if (fTargetList == null)
		{
			TDeploymentConfiguration pobj = (TDeploymentConfiguration) parent;
			TNodesConfiguration tnc = pobj.getNodesConfiguration();
			setNodes(tnc);
			HashMap hm = tnc.expandTargetList(trppc.getCname());
			
			setTargetList(new TRouteParamTargetListCfg(hm));
		}
		
		fData.setProduction(trppc);
		SetValidity(true);
		return;
	}

	//	----------------------------------------------------------
	//	Initialization
	//	----------------------------------------------------------
	
	public void initData()
	{
		// Existing data is kept, so a second call does not discard settings already read.
		if (getData() == null)
		{
			setData(new TRouteParamDefCfg());
		}
	}
	
	//	----------------------------------------------------------
	//	Output Utilities - User
	//	----------------------------------------------------------

	public String toString(String prefix)
	{
		debug("toString()");
		StringBuffer buf = new StringBuffer();

		if (!isValid())
		{
			buf.append(prefix);
			buf.append("        (invalid routeDefinition configuration)");
		}
		else
		{
			// Output runs src, cname, path, then options, each dnr entry, notify and the target
			// list; the prefix is written before the options and notify slots even when those are
			// absent.
			HashMap dnr = getData().getDnr();

			buf.append(prefix);
			buf.append("Src: " + getData().getSrcPath() + "\n");
			buf.append(prefix);
			buf.append("Cname: " + getData().getProduction().getCname() + "\n");
			buf.append(prefix);
			buf.append("Path: " + getData().getProduction().getPath() + "\n");

			debug("checking optional sub-elements");
			buf.append(prefix);
			if (getData().getOptions() != null)
			{
				buf.append(getData().getOptions().toString());
			}
			if (dnr != null)
			{
				Iterator i = dnr.values().iterator();
				while (i.hasNext())
					buf.append(i.next().toString());
			}
			buf.append(prefix);
			if (getData().getNotify() != null)
			{
				buf.append(getData().getNotify().toString());
			}

			buf.append(prefix);
			// On the valid path the constructor always leaves a target list set, either from a
			// targetList child or by expansion.
			buf.append(getTargetList().toString());
		}
		return buf.toString();
	}

	public String toString()
	{
		return toString("");
	}

	//	----------------------------------------------------------
	//	Output Utilities - Management
	//	----------------------------------------------------------

	public String getXML()
	{
		debug("getXML");
		StringBuffer buf = new StringBuffer();
		HashMap dnr = fData.getDnr();

		// The XML adds the qa element, which toString does not print, and writes children in the
		// order qa, options, dnr entries, notify, targetList; validity is not checked.
		buf.append("    <" + kTagRoot);
		buf.append(" " + kAttrSrc + "=" + InQuotes(fData.getSrcPath()));
		buf.append(" " + kAttrCname + "=" + InQuotes(fData.getProduction().getCname()));
		buf.append(" " + kAttrPath + "=" + InQuotes(fData.getProduction().getPath()));
		buf.append(">\n");

		if (fData.getQa() != null)
			buf.append(fData.getQa().getXML());
		if (fData.getOptions() != null)
			buf.append(fData.getOptions().getXML());
		if (dnr != null)
		{
			// The entries come from a HashMap, so dnr elements are written in no guaranteed order.
			Iterator i = dnr.values().iterator();
			while (i.hasNext())
			{
				TRouteParamDnrCfg obj = (TRouteParamDnrCfg) i.next();
				buf.append(obj.getXML());
			}
		}
		if (fData.getNotify() != null)
			buf.append(fData.getNotify().getXML());

		//	Expand the targetList for output.
		buf.append(getTargetList().getXML());
		
		buf.append("    </" + kTagRoot + ">\n");
		return buf.toString();
	}

	//	----------------------------------------------------------
	//	Child Visitor
	//	----------------------------------------------------------

	private class TRootChildVisitor implements TNodeVisitor
	{

		public boolean VisitNode(Node node, TBaseCfg parent)
		{
			Element element = (Element) node;
			String tagName = element.getTagName();
			Dictionary parameters = getParameters();

			// Each recognised child is parsed into its own configuration object, using the
			// parameters held by this object, and stored in the shared data.
			if (tagName.equals("options"))
			{
				TRouteParamOptionsCfg obj;
				obj = new TRouteParamOptionsCfg(element, parameters, parent);
				if (obj != null)
					fData.setOptions(obj);
			}
			else if (tagName.equals("dnr"))
			{
				TRouteParamDnrCfg obj;
				obj = new TRouteParamDnrCfg(element, parameters, parent);
				if (obj != null)
					fData.setDnr(obj);
			}
			else if (tagName.equals("notify"))
			{
				TRouteParamNotifyCfg obj;
				obj = new TRouteParamNotifyCfg(element, parameters, parent);
				if (obj != null)
					fData.setNotify(obj);
			}
			else if (tagName.equals("targetList"))
			{
				TRouteParamTargetListCfg obj;
				obj = new TRouteParamTargetListCfg(element, parameters, parent);
				if (obj != null)
					setTargetList(obj);
				else
				{
					String[] parms =
					{ "targetList" };
					CfgError("OdCfgE0022", parms);
					logBoth("***ERROR - Unable to create " + parms[0]);
					return false;
				}
			}
			else
			{
				// Unknown tags produce a warning rather than an error and return true, so, unlike
				// a failed targetList, they report no failure to the traversal.
				String[] parms =
				{ InQuotes(tagName), kTagRoot };
				CfgWarning("OdCfgE0004", parms);
				logBoth("***WARNING - Unrecognized tag: " + parms[0] + " ignored.");
				return true;
			}

			return true;
		}
	} // class TRootChildVisitor

	/**
      * Output debugging information.
      */
	private void debug(String message)
	{
		// Logging happens only when kDEBUG is true, and it is false in this class.
		if (kDEBUG)
			logBoth("debug: " + message);
	}
}
