/*
 * Builds an adapter set configuration from an XML element. A private visitor walks the child
 * elements, creates a source or target config object for each recognized tag, and stores each
 * valid one in fHash under its name. The set is marked valid only when the traversal succeeds and
 * at least one entry was stored. If the traversal fails, fHash is nulled. An empty set reports an
 * error. toString appends the stored entries to the base description.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class implements the adapterSet element.
 */
public class TAdapterSetCfg extends TDeployBaseCfg implements Serializable {
    protected static final boolean kDEBUG = false;

    /**
     * Maps each entry's getName() to its config object; a later child with the same name replaces
     * the earlier entry, because this is a HashMap.
     */
    protected HashMap fHash = new HashMap();

    /** This constructor adds all of the child elements to the target set. */
    public TAdapterSetCfg (
        final Element rootElement,
        final Dictionary parameters,
        final TBaseCfg parent)
    {
        super(rootElement, parameters, parent);

        debug("constructor");

        // If TraverseChildElements reports failure, the object returns early with fHash null and
        // SetValidity(true) is never called.
        if (!TraverseChildElements(rootElement, new TAdapterSetChildVisitor(), parent))
        {
            fHash = null;

            return;
        }

        // Every child may have been unrecognized or invalid, leaving nothing stored; that is
        // reported as an error and validity stays unset.
        if (fHash.isEmpty())
        {
            final String[] parms = {"Adapter set", "source"};

            CfgError("OdCfgE0012", null);

            logBoth("***ERROR - No set information (an empty set).");

            return;
        }

		// Reached only after a successful traversal that stored at least one entry.
		SetValidity(true);
    }

    public String toString ()
    {
        final StringBuffer buf = new StringBuffer();

        buf.append(super.toString());
        buf.append("\n" + TSetFormatter.setToString(fHash));

        return buf.toString();
    }

	/** Debug hook; currently a no-op. **/
    private void debug (final String str)
    {
    }

	/**
	 * An inner class, so it can fill the outer fHash and call the outer getParameters, CfgWarning,
	 * logBoth and debug.
	 */
	private class TAdapterSetChildVisitor implements TNodeVisitor {

		public TAdapterSetChildVisitor()
		{
		}

		/**
		 * Invalid entries of most kinds are dropped silently and the visit still returns true. For
		 * example, an invalid sourceFilesystem followed by a valid targetFilesystem leaves only
		 * the target in fHash.
		 */
		public boolean VisitNode(final Node node, final TBaseCfg parent)
		{
			// The cast throws ClassCastException if the node is not an Element.
			final Element element = (Element) node;
			final String tagName = element.getTagName();
			final Dictionary parameters = getParameters();

			debug("CV: VisitNode: Element = " + element.toString());
			debug("CV: VisitNode: tagName = " + tagName);

			if (tagName.equals("sourceFilesystem"))
			{
				debug("CV: VisitNode: Creating source file system object.");
				final TSourceFileSystemCfg srcFS = new TSourceFileSystemCfg(element, parameters, parent);

				if (srcFS != null && srcFS.isValid())
				{
					debug("CV: VisitNode: Source file system object is being added to hash.");
					fHash.put(srcFS.getName(), srcFS);
				}
			}
			else if (tagName.equals("sourceTeamsite"))
			{
				debug("CV: VisitNode: Creating source TeamSite object.");
				final TSourceTeamSiteCfg srcTS = new TSourceTeamSiteCfg(element, parameters, parent);

				if (srcTS != null && srcTS.isValid())
				{
					debug("CV: VisitNode: Source TeamSite object is being added to hash.");
					fHash.put(srcTS.getName(), srcTS);
				}
				else
				{
					// An invalid TeamSite source stops the traversal.
					return false;
				}
			}
			else if (tagName.equals("sourceCustom"))
			{
				debug("CV: VisitNode: Creating source custom object.");
				final TSourceCustomCfg srcCust = null;

				if (srcCust != null && srcCust.isValid())
				{
					debug("CV: VisitNode: Source custom object is being added to hash.");
					fHash.put(srcCust.getName(), srcCust);
				}
			}
			else if (tagName.equals("targetFilesystem"))
			{
				debug("CV: VisitNode: Creating target file system object.");
				final TTargetFileSystemCfg tgtFS = new TTargetFileSystemCfg(element, parameters, parent);

				if (tgtFS != null && tgtFS.isValid())
				{
					debug("CV: VisitNode: Target file system object is being added to hash.");
					fHash.put(tgtFS.getName(), tgtFS);
				}
			}
			else if (tagName.equals("targetTeamsite"))
			{
				debug("CV: VisitNode: Creating targetTeamSite object.");
				final TTargetTeamSiteCfg tgtTS = new TTargetTeamSiteCfg(element, parameters, parent);

				if (tgtTS != null && tgtTS.isValid())
				{
					debug("CV: VisitNode: Target TeamSite object is being added to hash.");
					fHash.put(tgtTS.getName(), tgtTS);
				}
			}
			else if (tagName.equals("targetCustom"))
			{
				debug("CV: VisitNode: Creating target custom object.");
				final TTargetCustomCfg tgtFS = new TTargetCustomCfg(element, parameters, parent);

				if (tgtFS != null && tgtFS.isValid())
				{
					debug("CV: VisitNode: Target custom object is being added to hash.");
					fHash.put(tgtFS.getName(), tgtFS);
				}
			}
			else
			{
                // An unknown tag raises a warning with the tag name quoted, and the node is
                // skipped without stopping the traversal.
                final String[] parms = {InQuotes(tagName)};

				CfgWarning("OdCfgW0010", parms);

				logBoth("***WARNING - Ignoring unrecognized element or element out of place: " + parms[0]);
			}

			return true;
		}
    }

}
