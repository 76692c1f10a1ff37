package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** The filter configuration object for use in the exclude and include operations
 *
 * The order of items is preserved in the filter vector.
 */
public class TFiltersCfg extends TDeployBaseCfg implements Serializable
{
    protected final static boolean kDEBUG =  false;

    protected final static String kTagRoot = "filters";

    /**
     * Filter config objects, kept in the order their elements appear. Include, exclude and except
     * entries are mixed in one vector.
     */
    protected Vector fFilterVector;

    /**
     * Returns the vector itself, not a copy. It is null if the tag check failed before the vector
     * was created.
     */
    public Vector getFilterSet()
    {
        return fFilterVector;
    }


    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        // An invalid object prints a placeholder instead of its contents.
        if (!isValid())
        {
            sb.append("        (invalid filters configuration)");
        }
        else
        {
            sb.append(super.toString());
            sb.append(
                "\n" + "filter vector=\n"
                + TSetFormatter.setToString(fFilterVector)
                );
        }

        return sb.toString();
    }

    protected TFiltersCfg(Element iE, Dictionary iParameterDict,
       TBaseCfg iParentCfg)
    {
        // The base constructor gets false as its third argument. The tag check below always runs;
        // this class has no option to skip it.
        super(iE, iParameterDict, false, iParentCfg);

        String sFilter;

        sFilter = iE.getTagName();
        if (!sFilter.equals(kTagRoot))
        {
            String[] sa_ =
            {
                kTagRoot.toString(),
                InQuotes(sFilter)
            };

            CfgError("OdCfgE0004", sa_);
            // Returns with fFilterVector still null and validity left as the base set it.
            return;
        }           // end if element is not a "filters" element

        // Initial capacity 10, growing by 10 each time it fills.
        fFilterVector = new Vector(10, 10);

        // traverse and process child elements
        if (!TraverseChildElements(iE, new TFiltersChildVisitor(),
                  iParentCfg))
        {
            // A traversal failure marks the object invalid and keeps whatever filters were added
            // so far.
            SetValidity(false);
            return;
        }           // end if problem with child element processing

        // An empty filter list is reported as an error, but construction continues and
        // SetValidity(true) below still runs.
        if (fFilterVector.isEmpty())
        {
            String[] sa2_ =
            {
                kTagRoot.toString(),
                "includePattern".toString()
            };
            CfgError("OdCfgE0012", sa2_);

        }           // end if no path specifications found

        SetValidity(true);
    }     // end instance constructor


    /**
     * Builds with no parameter dictionary and no parent.
     */
    protected TFiltersCfg(Element iE)
    {
        this(iE, null, null);
    }

    /***************************************************************************
     * Internal methods and classes.
     **************************************************************************/

    /**
     * A TNodeVisitor object for use in processing <filters> child elements.
     * Each valid filter configuration object is added to the filter vector.
     */
    private class TFiltersChildVisitor implements TNodeVisitor
    {
        /**
         * Adds the filter configuration object built from a child element
         * to the filter vector.
         */
        public boolean VisitNode(Node iNode, TBaseCfg iParentCfg)
        {
            // Appends each valid child's config object to fFilterVector. Invalid children get a
            // warning and are skipped; unrecognized tags get a warning and are ignored. Always
            // returns true, so no child stops the traversal.
            Element iE = (Element) iNode;
            String tagName = iE.getTagName();
            Dictionary iParameterDict = getParameters();

            // excludePath
            if (tagName.equals("excludePath"))
            {
                TExcludePathCfg exclude = new TExcludePathCfg(iE,
                    iParameterDict, iParentCfg);

                if ((exclude != null) && (exclude.isValid()))
                {
                    // Added in document order. The order of filters in the vector follows the
                    // element order.
                    fFilterVector.addElement(exclude);
                }

                // else configuration object was invalid or failed to
                // be created
                else
                {
                    String[] sa_ =
                    {
                        InQuotes("excludePath")
                    };

                    CfgWarning("OdCfgW0020", sa_);
                    logBoth(
                        "***WARNING - Invalid " + sa_[0]
                            + " object returned.");
                }           // end if excludePath is valid
            }           // end if

            // else if excludePattern
            else if (tagName.equals("excludePattern"))
            {
                TExcludePatternCfg exclude = new
                    TExcludePatternCfg(iE, iParameterDict, iParentCfg);

                if ((exclude != null) && (exclude.isValid()))
                {
                    fFilterVector.addElement(exclude);
                }

                // else configuration object was invalid or failed to
                // be created
                else
                {
                    String[] sa_ =
                    {
                        InQuotes("excludePattern")
                    };

                    CfgWarning("OdCfgW0020", sa_);
                    logBoth(
                        "***WARNING - Invalid " + sa_[0]
                            + " object returned.");
                }           // end if excludePattern is valid
            }           // end else if

            // else if includePath
            else if (tagName.equals("includePath"))
            {
                TIncludePathCfg includePath = new TIncludePathCfg(iE,
                    iParameterDict, iParentCfg);

                if ((includePath != null) && (includePath.isValid()))
                {
                    fFilterVector.addElement(includePath);
                }

                // else configuration object was invalid or failed to be
                // created
                else
                {
                    String[] sa_ =
                    {
                        InQuotes("includePath")
                    };

                    CfgWarning("OdCfgW0020", sa_);
                    logBoth(
                        "***WARNING - Invalid " + sa_[0]
                    + " object returned.");
                }           // end if includePath is valid
            }           // end else if

            // else if includePattern
            else if (tagName.equals("includePattern"))
            {
                TIncludePatternCfg include = new
                    TIncludePatternCfg(iE, iParameterDict,
                        iParentCfg);

                if ((include != null) && (include.isValid()))
                {
                    fFilterVector.addElement(include);
                }

                // else configuration object was invalid or
                // failed to be created
                else
                {
                    String[] sa_ =
                    {
                        InQuotes("includePattern")
                    };

                    CfgWarning("OdCfgW0020", sa_);
                    logBoth(
                        "***WARNING - Invalid " + sa_[0]
                            + " object returned.");
                }           // end if includePattern is valid
            }           // end else if

            // else if exceptPath
            else if (tagName.equals("exceptPath"))
            {
                TExceptPathCfg exceptPath = new TExceptPathCfg(iE,
                    iParameterDict, iParentCfg);

                if ((exceptPath != null) && (exceptPath.isValid()))
                {
                    fFilterVector.addElement(exceptPath);
                }

                // else configuration object was invalid
                // or failed to be created
                else
                {
                    String[] sa_ =
                    {
                        InQuotes("exceptPath")
                    };

                    CfgWarning("OdCfgW0020", sa_);
                    logBoth(
                        "***WARNING - Invalid " + sa_[0]
                    + " object returned.");
                }           // end if exceptPath is valid
            }           // end else if

            // else if exceptPattern
            else if (tagName.equals("exceptPattern"))
            {
                TExceptPatternCfg except = new
                    TExceptPatternCfg(iE, iParameterDict,
                        iParentCfg);

                if ((except != null) && (except.isValid()))
                {
                    fFilterVector.addElement(except);
                }

                // else configuration object was invalid or failed
                // to be created
                else
                {
                    String[] sa_ =
                    {
                        InQuotes("exceptPattern")
                    };

                    CfgWarning("OdCfgW0020", sa_);
                    logBoth(
                        "***WARNING - Invalid " + sa_[0]
                		+ " object returned.");
                }           // end if exceptPattern is valid
            }           // end else if exceptPattern

            // else unrecognized element
            else
            {
                String[] sa_ =
                {
                    InQuotes(tagName)
                };

                CfgWarning("OdCfgW0010", sa_);
                logBoth(
                    "***WARNING - Ignoring unrecognized element "
                    + sa_[0]);

                // Returns before the SetValidity call below, so an unrecognized tag does not touch
                // validity.
                return true;
            }           // end else unrecognized element
            // Marks the enclosing TFiltersCfg valid after any recognized child, whether or not it
            // was added.
            SetValidity(true);
            return true;

        }     // end VisitNode method

    }      // end class TFiltersChildVisitor

}       // end class TFiltersCfg
