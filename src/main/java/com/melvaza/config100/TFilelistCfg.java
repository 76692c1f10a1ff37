/*
 * Builds a filelist configuration from a DOM element and requires a non-empty filePath attribute.
 * It also reads the optional deleteAfterComplete and targetFollowLinks values, which getters
 * return with defaults filled in.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/** The filelist configuration object.
 *
 */
public class TFilelistCfg extends TSourceAdapterBaseCfg implements
    Serializable
{
    /**
     * Codes stored in fTargetFollowLinks; isTargetFollowLinks is true only for kFollowLinks.
     */
    public final static int kFollowLinks = 101;
    public final static int kDoNotFollowLinks = 102;

    protected final static boolean kDEBUG =  false;

    public final static String kTagRoot     = "filelist";

    protected final static String kAttrTargetFollowLinks
        = "targetFollowLinks";
    protected final static String kAttrFilePath
        = "filePath";
    protected final static String kAttrDeleteAfterComplete
        = "deleteAfterComplete";

    protected String fFilePath;
    protected String fDeleteAfterComplete;
    protected int fTargetFollowLinks;

    /**
     * Returns a new String copy, or an empty string when filePath was never set.
     */
    public String getFilePath()
    {
        if (fFilePath != null)
        {
            return new String(fFilePath);
        }

        return new String("");
    }

    /**
     * Defaults to "no" when the attribute is absent or was never read.
     */
    public String getDeleteAfterComplete()
    {
        if (fDeleteAfterComplete != null)
        {
            return new String(fDeleteAfterComplete);
        }

        return new String("no");
    }


    public boolean isTargetFollowLinks()
    {
        if (fTargetFollowLinks == kFollowLinks)
        {
            return true;
        }

        return false;
    }


    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append(super.toString());
        sb.append(
            "\nfilePath=" + buildString(fFilePath, null));
        sb.append(
            "\ndeleteAfterComplete="
                + buildString(fDeleteAfterComplete, null)
            );

        return sb.toString();
    }


    public TFilelistCfg(Element iE, Dictionary iParameterDict,
       TBaseCfg iParentCfg)
    {
        this(iE, iParameterDict, true, iParentCfg);
    }

    public TFilelistCfg(Element iE, Dictionary iParameterDict,
        boolean iCheckElementType, TBaseCfg iParentCfg)
    {
        // The base is told not to check the tag; this constructor checks it against filelist when
        // asked to.
        super(iE, iParameterDict, false, iParentCfg);

        debug("Constructor");

        // Stops when the base has already found the element invalid, leaving all fields unset.
        if (!isValid())
        {
            // parent class failed
            return;
        }

        String s0;
        String sFilelist = iE.getTagName();

        if (iCheckElementType)
        {
            if (!sFilelist.equals(kTagRoot))
            {
                String[] sa_ =
                {
                    kTagRoot,
                    InQuotes(sFilelist)
                };

                CfgError("OdCfgE0004", sa_);
                logBoth("05014",
                    "***ERROR - Attempted to create " + sa_[0] + " from "
                        + sa_[1] + " element.");
                return;
            }
        }

        s0 = getAttribute(iE, kAttrFilePath, iParameterDict, false);
        fFilePath = s0;
        // A missing or empty filePath reports OdCfgE0020 and returns before SetValidity(true), so
        // deleteAfterComplete and targetFollowLinks are not read.
        if (fFilePath == null || fFilePath.length() < 1)
        {

            String[] sa_ =
            {
                InQuotes(kAttrFilePath)
            };

            CfgError("OdCfgE0020", sa_);
            logBoth("05019",
                "***ERROR - " + sa_[0] +
            	" attribute is missing or empty."
            	);
            return;
        }           // end if missing or empty filePath attribute/property

        s0 = getAttribute(iE, kAttrDeleteAfterComplete,
              iParameterDict, false);
        fDeleteAfterComplete = s0;


        // Looked up against fParameters; getBooleanAttribFromString turns the string into the int
        // code kept in fTargetFollowLinks.
        s0 = getAttribute(iE, kAttrTargetFollowLinks,
              fParameters, false);

        fTargetFollowLinks = getBooleanAttribFromString(s0);

        SetValidity(true);

    }     // end instance constructor

    private void debug(String iS_)
    {
        if (kDEBUG)
        {
            System.out.println("TFilelistCfg:" + iS_);
        }
    }
}       // end class TFilelistCfg
