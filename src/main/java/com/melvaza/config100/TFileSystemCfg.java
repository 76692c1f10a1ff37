/*
 * Builds a fileSystem configuration from a DOM element by visiting its child elements and storing
 * each valid remoteDiff, filelist or payload configuration in the inherited name-keyed set. The
 * constructor checks the tag itself, hands each child to the inner visitor, and then requires the
 * set to be non-empty before marking itself valid. The visitor gives a name from a shared counter
 * to any child that has none, and skips a child whose name is already stored. It records the kind
 * of the last child it adds as the deploy type, which the is... queries test. Unrecognized
 * children are logged as warnings and ignored.
 */
package com.melvaza.config100;

import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TOdUtil;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** The fileSystem configuration object.
 * A fileSystem element contains one of the following deploy elements:
 * <pre>
 *   remoteDIff | filelist | payload
 * </pre>
 * These elements are stored in this TSetBaseCfg as they are processed.
 *
 */
public class TFileSystemCfg extends TSetBaseCfg implements Serializable
{
    /**
     * When false, debug() does nothing; set it to true to print trace lines to standard output.
     */
    protected final static boolean kDEBUG =  false;

    /**
     * Codes held in fDeployType; kNothing stays until a child is stored.
     */
    protected final static int kNothing = 0;
    protected final static int kRemoteDiff = 1;
    protected final static int kFileList = 2;
    protected final static int kPayLoad = 3;

    public final static String kTagRoot     = "fileSystem";

    /**
     * Kind of the most recently stored child, one of the codes above.
     */
    private int fDeployType;

    /**
     * Used by setSrcName to name children that arrive without a name. It is shared by all three
     * kinds and advanced after each use, so the first unnamed child is named from 0 and the next
     * from 1.
     */
    private int fDeployTypeItemCnt = 0;

    public TFileSystemCfg(Element iE, Dictionary iParameterDict,
       TBaseCfg iParentCfg)
    {
        // Delegates with tag checking turned on.
        this(iE, iParameterDict, true, iParentCfg);
    }

    public TFileSystemCfg(Element iE, Dictionary iParameterDict,
        boolean iCheckElementType, TBaseCfg iParentCfg)
    {
        // The base is told not to check the tag; this constructor checks it against fileSystem
        // below.
        super(iE, iParameterDict, false, iParentCfg);

        debug("Constructor");
        // Starts as kNothing, so isNothing() stays true if no child is ever stored.
        setDeployType(kNothing);

        String sFileSystem = iE.getTagName();

        if (iCheckElementType)
        {
            // On a wrong tag, reports OdCfgE0004 and returns before any child is visited and
            // before SetValidity(true).
            if (!sFileSystem.equals(kTagRoot))
            {
                String[] sa_ =
                {
                    kTagRoot,
                    InQuotes(sFileSystem)
                };

                CfgError("OdCfgE0004", sa_);
                logBoth("05014",
                    "***ERROR - Attempted to create " + sa_[0] + " from "
                        + sa_[1] + " element."
                    );
                return;
            }

        }

        // process child elements
        if (!TraverseChildElements(iE, new TFileSystemChildVisitor(),
             iParentCfg))
        {
            // child element processing error
            setSet(null);
            // A failed traversal discards the collected set, as set to null just above, and marks
            // this object invalid.
            SetValidity(false);
        }       // end if problem with child element processing

        // Having no stored child is reported as OdCfgE0012, and the constructor returns without
        // marking itself valid. This happens, for example, when every child was unrecognized or
        // invalid.
        if (getSet().isEmpty())
        {
            // no set data collected
            String[] sa_ =
            {
                "Source iwstore cfg",
                ""
            };

            CfgError("OdCfgE0012", sa_);
            logBoth("05020",
                "***ERROR - No set information (" + sa_[0] + ")");
            return;

        }     // end if no qualified set data found

        // Reached only when the tag matched and at least one child was stored.
        SetValidity(true);

    }     // end instance constructor



    /**
     * Returns the code of the last stored child; the is... queries below compare against the same
     * codes.
     */
    public int getDeployType()
    {
        return fDeployType;
    }


    /**
     * True when the last stored child was a remoteDiff; a later filelist or payload child replaces
     * it.
     */
    public boolean isRemoteDiff()
    {
        if (fDeployType == kRemoteDiff)
            return true;
        else
            return false;
    }

    public boolean isFilelist()
    {
        if (fDeployType == kFileList)
            return true;
        else
            return false;
    }


    public boolean isPayLoad()
    {
        if (fDeployType == kPayLoad)
            return true;
        else
            return false;
    }

    public boolean isNothing()
    {
        if (fDeployType == kNothing)
            return true;
        else
            return false;
    }

    /**
     * Gives the tag name, then the base description, then the stored set as formatted by
     * TSetFormatter.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append(kTagRoot + " :\n");
        sb.append(super.toString());
        sb.append("\n" + TSetFormatter.setToString(getSet()));
        return sb.toString();


    }

    /***************************************************************************
     * Internal methods
     **************************************************************************/
    protected void setDeployType(int iDeployTyrpe)
    {
        // Overwrites the previous value, so only the kind of the last stored child is kept.
        fDeployType = iDeployTyrpe;
    }

    private void debug(String iS_)
    {
        if (kDEBUG)
        {
            System.out.println("TFileSystemCfg:" + iS_);
        }
    }


    /**
     * TNodeVisitor implementation for processing a fileSystem object children
     * elements,
     */
    private class TFileSystemChildVisitor implements TNodeVisitor
    {
        /**
         * Builds the configuration object that matches the child's tag and gives it a generated
         * name if it has none. It then stores the object under that name unless the name is taken.
         * allOK is never changed, so every child returns true; an invalid child or one with a
         * duplicate name is dropped here without a warning.
         */
        public boolean VisitNode(Node iNode, TBaseCfg iParentCfg)
        {
            Element iE = (Element) iNode;
            String tagName = iE.getTagName();
            boolean allOK = true;
            Object tmpObj;
            String tmpStr;
            Dictionary d = getParameters();


            debug("CV: Element = " + iE.toString());
            debug("CV: tagName = " + tagName);

            // process a "remoteDiff" element
            if (tagName.equals("remoteDiff"))
            {
                debug("CV: Creating a remoteDiff element.");
                TRemoteDiffCfg remoteDiffCfg = new TRemoteDiffCfg(iE, d,
                    iParentCfg);

                if ((remoteDiffCfg != null) && (remoteDiffCfg.isValid()))
                {
	                tmpStr = remoteDiffCfg.getName();
	                // A null or empty name is replaced by one from setSrcName, which also advances
	                // the shared counter.
	                if (tmpStr == null || tmpStr == "")
	                {
	                    setSrcName(remoteDiffCfg);
	                    tmpStr = remoteDiffCfg.getName();
	                    debug("VisitNode: Set remoteDiffCfg name to '" +
                           tmpStr + "'");
	                }
	                tmpObj = getByName(tmpStr);

	                // Only a name not yet in the set is stored; a duplicate leaves both the set
	                // and the deploy type unchanged.
	                if (tmpObj == null)
	                {
	                    debug("CV: VisitNode: Source remoteDIff is "+
                               "being added to hash.");
	                    put(tmpStr, remoteDiffCfg);
	                    setDeployType(kRemoteDiff);
	                }
                }
                debug("CV: Returned from creating a remoteDiff element.");
            }

            // else if a "filelist" element
            else if (tagName.equals(TFilelistCfg.kTagRoot))
            {
                // This tag is matched through TFilelistCfg.kTagRoot, while the other two branches
                // use literals; the naming and storing steps are the same as for remoteDiff.
                debug("CV: Creating a filelist element.");
                TFilelistCfg fileListCfg = new TFilelistCfg(iE, d,
                   iParentCfg);

                if ((fileListCfg != null) && (fileListCfg.isValid()))
                {
	                tmpStr = fileListCfg.getName();
	                if (tmpStr == null || tmpStr == "")
	                {
	                    setSrcName(fileListCfg);
	                    tmpStr = fileListCfg.getName();
	                    debug("VisitNode: Set fileListCfg name to '" + tmpStr + "'");
	                }
	                tmpObj = getByName(tmpStr);

	                if (tmpObj == null)
	                {
	                    debug("CV: VisitNode: Source fileListCfg is being added to hash.");
	                    put(tmpStr, fileListCfg);
	                    setDeployType(kFileList);
	                }
                }
                debug("CV: Returned from creating a filelist element.");
            }

            // else if a "payload" element
            else if (tagName.equals("payload"))
            {
                debug("CV: Creating a payload element.");

                TPayLoadCfg payloadcfg = new TPayLoadCfg(iE, d,
                   iParentCfg);

                if ((payloadcfg != null) && (payloadcfg.isValid()))
                {
	                tmpStr = payloadcfg.getName();
	                if (tmpStr == null || tmpStr == "")
	                {
	                    setSrcName(payloadcfg);
	                    tmpStr = payloadcfg.getName();
	                    debug("VisitNode: Set payloadcfg name to '" + tmpStr + "'");
	                }
	                tmpObj = getByName(tmpStr);
	                if (tmpObj == null)
	                {
	                    debug("CV: VisitNode: Source payloadcfg is being added to hash.");
	                    put(tmpStr, payloadcfg);
	                    setDeployType(kPayLoad);
	                }
                }
                debug("CV: Returned from creating a payload element.");
            }


            else
            {
                // Any other tag yields warning OdCfgW0010 and is ignored, and the remaining
                // children are still visited.
                String[] sa_ = { InQuotes(tagName) };

                CfgWarning("OdCfgW0010", sa_);
                logBoth("05017",
                    "***WARNING - Ignoring unrecognized element " + sa_[0]
                        + " in " + kTagRoot + " section\n"
                    );

            }            // end if element tag not recognized


            return allOK;

        }     // end VisitNode method

    }      // end class TFileSystemChildVisitor

    /**
     * Both overloads log to the CFG category; the second also passes a message id such as 05014.
     */
    public void logBoth(String s)
    {
        TLogUtil.log(TLogUtil.CFG,s);
    }

    public void logBoth(String id, String s)
    {
        TLogUtil.log(TLogUtil.CFG,
            id,s);
    }

    private void setSrcName(TBaseCfg param)
    {
        // Builds the name through TOdUtil from the prefix deployType, the pattern 0000 and the
        // current counter, then increments the counter.
        param.setName(
            TOdUtil.makeFormattedIntegerString("deployType", "0000",
               fDeployTypeItemCnt));
	    debug("TFileSystemCfg:setSrcName: name has been set to '" +
	            param.getName() + "'");
        fDeployTypeItemCnt++;
    }

}       // end class TFileSystemCfg
