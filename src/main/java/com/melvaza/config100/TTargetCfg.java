package com.melvaza.config100;

import com.melvaza.deploy.util.TOdUtil;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

    /**
    The target configuration section consists of a single element
    which specifies the target configuration for each deployment.
    One element is defined for file system target deployments,
    one element for TeamSite target deployments, and one custom element.
    <p>
    The target configuration contains a single target element which defines the
    target deployment machines or custom implementation.
    <br>
    The target can be a file system, <b>TeamSite</b>, or custom type of system,
    although only the <b>TeamSite</b> and file system configurations have
    corresponding "elementally defined" elements.
    <br> <br>
    The target specification consists primarily of one element that identifies
    where the files will be deployed.
    <br> <br>
    Other aspects of deployment to the specified target are defined below and
    few of which, in a particular configuration, are relevant to any given
    target.
    <br> <br>
    Resources and filters specify which files are examined for deployment to
    the target(s).
    <br>
    The replication farm specification identifies a set of <b>Web</b> servers to
    which the contents will be replicated after the transfer(s).
    <br> <br>
    The comparison rules specify how to identify files that have changed.
    <br>
    The transfer rules define the manner (specifics of how each file is
    transferred, path reconstruction if any, form of load balancing) in which
    deployment takes place.
    <br>
    The permission rules specify how to build access control lists (ACL) on
    <b>UNIX</b> systems (possibly used by file system and <b>TeamSite</b> targets).
    <p>
    The configuration format is as follows...
    <code>
    <pre>
    &lt;target&gt;
    &lt;!-- There are several elements which may or may not be specified per target. --&gt;
    &lt;!-- Valid elements, one per target, are: targetFilesystem, targetTeamsite, and targetCustom.  --&gt;
    ...
    &lt;/target&gt;
    </pre>
    </code>
    */
    
public class TTargetCfg extends TDeployBaseCfg  implements Serializable {
    
    /**
     * When false, debug() logs nothing.
     */
    protected static final boolean kDEBUG = false;
    
    /**
        An enumeration value or type for target type information
        denoting that no "explicit" target type has been specified.
    */
    
    public static final int kIsNothing         = 0;

    /**
        An enumeration value or type for target type information
        denoting that the target type is a file system target.
    */
    
    public static final int kIsTargetFileSystem = 1;
    
    /**
        An enumeration value or type for target type information
        denoting that the target type is a custom target.
    */
    
    public static final int kIsTargetCustom     = 2;
    
    /**
        An enumeration value or type for target type information
        denoting that the target type is a <b>TeamSite</b> target.
    */
    
    public static final int kIsTargetTeamSite   = 3;
    
    /** A literal string value representing an <i>undefined</i> object or value. */
    
    public static final String kNothingString    = "nothing";
    
    /** A literal string value representing a file system target type. */
    
    public static final String kTargetFSString    = "targetFilesystem";
    
    /** A literal string value representing a custom target type. */
    
    public static final String kTargetCustomString = "custom";
    
    /** A literal string value representing a <b>TeamSite</b> target type. */
    
    public static final String kTargetTSString    = "targetTeamsite";
        
    /**
        The tag name of the root element for the target configuration object
        string.
    */

    public static final String  kTagRoot = "target";
    
    /**
        The value of the useReplicationFarm attribute which
        identifies a particular replication farm.
    */
    
     protected static final String kAttrUseReplicationFarm     = "useReplicationFarm";
     /**
      * Attribute naming the deployment node. It may not be combined with useReplicationFarm.
      */
     protected static final String kAttrUseNode     = "useNode";

    /** A vector containing the target item(s). */
    
    protected Vector fTargetVector;
    
    /** The target type. */
    
    protected int fTargetType;
    
    /** The comparison rules. */
    
    protected TComparisonRulesCfg fComparisonRules;
    
    /** The transfer rules. */
    
    protected TTransferRulesCfg fTransferRules;
    
    /** The permission rules. */
    
    protected TPermissionRulesCfg fPermissionRules;
    
    /** The replication farms. */

    protected TReplicationFarmCfg fReplicationFarm;

    /** The replication farm link. */

    protected TReplicationFarmLinkCfg fReplicationFarmLink;

    /** The replication farm name. */

    protected String fUseReplicationFarmName;

    /** The deployment node to use. */

    protected TNodeSetNodeCfg fTargetNode;

    /** The deployment node name. */

    protected String fUseNodeName;

    /** The filter specification. */

    protected TFiltersCfg fFilter;
    
    /** The OD adapters. */
    
    protected TODAdapterSet fODAdapterSet = null;
    
    /**
     * Counts the names generated by setTgtName. It only grows and is never reset within one
     * object.
     */
    protected int fTgtItemCnt = 0;
    
    /**
        Determines if a "nothing" type target has been defined.
        
        @return <b>True</b> if no target type has been *explicitly* defined, or
                <b>False</b> otherwise.
    */
    
    public boolean isNothing( )
    {
        // Holds until a valid target is accepted, so it stays true if every target element was
        // invalid.
        if( fTargetType == kIsNothing )
        {
            return( true );
        }
        
        return( false );
    }
    
    /**
        Determines if the target type is file system.
        
        @return <b>True</b>   if the target type is file system, or
                <b>False</b> otherwise.
    */
    
    public boolean isTargetFileSystem( )
    {
        if( fTargetType == kIsTargetFileSystem )
        {
            return( true );
        }
        
        return( false );
    }
    
    /**
        Determines if the target type is TeamSite.
        
        @return <b>True</b>   if the target type is <b>TeamSite</b>, or
                <b>False</b> otherwise.
    */
    
    public boolean isTargetTeamSite()
    {
        if( fTargetType == kIsTargetTeamSite )
        {
            return( true );
        }
        
        return( false );
    }
    
    /**
        Determines if the target type is custom.
        
        @return <b>True</b>   if the target type is custom, or
                <b>False</b> otherwise.
    */
    
    public boolean isTargetCustom()
    {
        if( fTargetType == kIsTargetCustom )
        {
            return( true );
        }
        
        return( false );
    }

     /**
        A string representation of the target type.
        
        @return A string representation of the target type.
    */
    
    public String getTargetTypeNameString()
    {
        // The custom type maps to "custom", not to the "targetCustom" tag name. Any value outside
        // 0 to 3 yields "unknown".
        switch( fTargetType )
        {
            case kIsNothing:
                return( kNothingString.toString() );
                
            case kIsTargetFileSystem:
                return( kTargetFSString.toString() );

            case kIsTargetTeamSite:
                return( kTargetTSString.toString() );
                
            case kIsTargetCustom:
                return( kTargetCustomString.toString() );
            default:;
        }
        
        return( "unknown".toString() );
    }
     
     
    /**
     * gets the replication farm to use
     * @return the replication farm name
    */
    
    public String getReplicationFarmNameToUse()
    {
        return fUseReplicationFarmName;
    }
     
     /**
     * gets the node to use
     * @return the  name
    */
    
    public String getNodeNameToUse()
    {
        return fUseNodeName;
    }
    
    /**
     * Same value as getNodeNameToUse: lower-cased, or null when the attribute was absent or empty.
     */
    public String getUseNodeNameString()
    {
        return this.getNodeNameToUse();
    }
    
    /**
     * sets the target node to use as a reference
     * @param node a node configuration
    */
    public void setNodeToUseReference(TNodeSetNodeCfg node)
    {
        this.fTargetNode = node;
    }
    
    public Vector getTargetSet()
    {
        return( getSet() );
    }
    
    public Vector getSet()
    {
        return( fTargetVector );
    }
    
    public int getTargetType()
    {
        return( fTargetType );
    }
    
    public TComparisonRulesCfg getComparisonRules()
    {
        return( fComparisonRules );
    }
    
    public TODAdapterSet getODAdapterSet()
    {
        return fODAdapterSet;
    }
    
    public TTransferRulesCfg getTransferRules()
    {
        return( fTransferRules );
    }
    
    public TPermissionRulesCfg getPermissionRules()
    {
        return( fPermissionRules );
    }
    
    public TReplicationFarmCfg getReplicationFarm()
    {
        return( fReplicationFarm );
    }

      public TReplicationFarmLinkCfg getReplicationFarmLink()
    {
        return( fReplicationFarmLink );
    }
    
    public TNodeSetNodeCfg getTargetNode()
    {
        return( fTargetNode );
    }
    
    public TFiltersCfg getFilter()
    {
        return( getFilters() );
    }
    
    public TFiltersCfg getFilters()
    {
        return( fFilter );
    }
    
    public String toString( )
    {
        StringBuffer buf = new StringBuffer();
        
        // An invalid configuration is flagged on the first line, before the base class text.
        if( !isValid() )
            buf.append( "        (invalid target configuration)\n" );
        
        buf.append( super.toString() );
        
        
        buf.append( "\ntarget type             ="            + getTargetTypeNameString()              );
        buf.append( "\ntarget vector           =\n"          + TSetFormatter.setToString(fTargetVector)      );
        buf.append( "\ncomparison rules        ="      + buildString(fComparisonRules,"\n")   );
        buf.append( "transfer rules            ="       + buildString(fTransferRules, "\n")    );
        buf.append( "permission rules          ="     + buildString(fPermissionRules, "\n")  );
        buf.append( "filter                    ="             + buildString(fFilter, "\n")       );
        buf.append( "Use Replication farm name = " + buildString(fUseReplicationFarmName,"\n")     );
        buf.append( "Replication farm          = " + buildString(fReplicationFarm,"\n")   );
        buf.append( "Replication farm link          = " + buildString(fReplicationFarmLink,"\n")   );
        buf.append( "Use node name             = " + buildString(fUseNodeName,"\n")   );
        // The last entry passes null as its separator, unlike the entries above it.
        buf.append( "Target node               = " + buildString(fTargetNode,  null)                );

        return( buf.toString() );
    }
    
    /**
     * Builds with no parameters and no parent, and with the root tag checked against "target".
     */
    public TTargetCfg( Element rootElement )
    {
        this( rootElement, null, null);
    }
    
    /**
     * Element-type checking is always on through this constructor.
     */
    public TTargetCfg( Element rootElement, Dictionary parameters, TBaseCfg parent )
    {
        this( rootElement, parameters, true, parent );
    }
    
    /**
     * With chkElementType false, any root tag is accepted and the tag test below is skipped.
     */
    public TTargetCfg( Element rootElement, Dictionary parameters, boolean chkElementType, TBaseCfg parent )
    {
        super( rootElement, parameters, chkElementType, parent );
        
        debug( "constructor");
        
        String rootTag = rootElement.getTagName();
        
        // A tag mismatch reports OdCfgE0004 and returns before validity is ever set true.
        if( chkElementType && !rootTag.equals( kTagRoot ) )
        {
            String[] parms = { InQuotes(kTagRoot), InQuotes(rootTag) };
            
            CfgError("OdCfgE0004",parms);
            logBoth( "***ERROR - Attempted to create "  + parms[0] +
                                " from "                + parms[1] + " element."   );
            
            // Returning here leaves fTargetVector null, so getSet and getTargetSet return null for
            // an object built from the wrong element.
            return;
        }
        
        debug( "constructor: rootTag = " + rootTag );
        
        // create the target vector here...
        
        fTargetVector = new Vector( 1, 10 );
        
        // Check for the useReplicationFarm attribute...
         String attrib = this.getAttribute(rootElement, kAttrUseReplicationFarm, parameters, false);
        this.fUseReplicationFarmName = attrib;
        
        // An empty useReplicationFarm value is normalized to null, so callers only need a null
        // test.
        if ((attrib == null) || attrib.equals(""))
            fUseReplicationFarmName = null;
        attrib = this.getAttribute(rootElement, kAttrUseNode, parameters, false);
        // The node name is lower-cased using the default locale and the farm name is kept as
        // written. An empty value becomes null.
        if ((attrib == null) || attrib.equals(""))
            fUseNodeName = null;
        else
            fUseNodeName = attrib.toLowerCase();

        // Both attributes together is an error. Returning here happens before SetValidity(true),
        // so this object is left with whatever validity the base constructor set. The target
        // vector exists but stays empty, and no children are read.
        if ((fUseReplicationFarmName != null) && (fUseNodeName != null))
        {
            //both attributes are specified!!!
            String[] parms = { InQuotes(kAttrUseReplicationFarm), InQuotes(kAttrUseNode) };
            this.CfgError("OdCfgE0009", parms);
             String s = "***ERROR -  - " + InQuotes(kTagRoot) + "cannot contain both: " + parms[0] + " and " + parms[1] + " attrbiutes.";
             this.logBoth(s);
             return;
        }
                 
        // Valid so far.
        
        SetValidity(true);
        
        // Traverse the child elements...
        
        if( !TraverseChildElements( rootElement, new TTargetChildVisitor(), parent ) )
        {
            // Reset the target vector...
            
            fTargetVector = null;
            
            // Mark this object invalid...
            
            SetValidity( false );
            
            return;
        }
        
        // This check runs after all children are visited, so it also covers the case where every
        // target element was invalid or rejected.
        if( fTargetVector.isEmpty() )
        {
            CfgError("OdCfgE0015", null );
            
            logBoth( "***ERROR - The vector of targets is empty." );
        }
    }
    
    /**
     * A non-static inner class, so each visit writes straight into the enclosing object's fields
     * and reads its parameters. Returning true lets the traversal continue even after an error has
     * been reported.
     */
    private class TTargetChildVisitor implements TNodeVisitor
    {
        public TTargetChildVisitor()
        {
        }
        
        /**
         * The cast assumes the traversal hands over only element nodes; any other node type would
         * throw ClassCastException here. A tag naming a different target type than the one already
         * accepted fails its branch condition. It then falls through to the final else and is only
         * warned about as unrecognized, not reported as a second target type.
         */
        public boolean VisitNode( Node node, TBaseCfg parent )
        {
            Element     element = (Element) node;
            String      tagName = element.getTagName();
            Dictionary  parameters = getParameters();
            
            debug( "CV: Element = " + element.toString() );
            debug( "CV: tagName = " + tagName );
            
            //-------------------------------------------------------------------------     
            // Saving the elements by creating element specific objects
            // using the element (Node?) for context.
            //------------------------------------------------------------------------- 
            
           if ( tagName.equals(kTargetFSString) && 
                        ( (isTargetFileSystem()) ||  isNothing()) )
            {
                debug( "CV: Creating a target filesystem element." );
                
                TTargetFileSystemCfg target = new TTargetFileSystemCfg( element, parameters, parent );
                
                if( target != null && target.isValid() )
                {
                    // Naming runs before the duplicate check, so a rejected second target still
                    // takes a generated name and advances fTgtItemCnt.
                    if ((target.getName() == null) || target.getName().equals(""))
                        setTgtName(target);
                    
                    // Only one target is ever kept. The type check in the branch condition stops a
                    // different type from reaching here, so this error fires only when the same
                    // target type appears twice. An invalid earlier target leaves the vector empty
                    // and the type unchanged, so a later valid target of any type is still
                    // accepted.
                    if( fTargetVector.size() == 0 )
                    {
                        fTargetVector.addElement( target );
                        fTargetType = kIsTargetFileSystem;
                    }
                    else
                    {
                        CfgError("OdCfgE0029", null  );
                    
                        logBoth( "***ERROR - More than one target type found. Only one target type is allowed." );
                    }
                }
                else
                {
                    String[] parms = { kTargetFSString.toString() };
                    
                    CfgError("OdCfgE0022",parms);
                    
                    logBoth( "***ERROR - Invalid "   + parms[0] 
                                        +   " object returned."   );
                }
                
                debug( "CV: Returned from creating a target filesystem element." );
            }
            else if( tagName.equals(kTargetTSString) &&
                        ( ( isTargetTeamSite() ) ||  isNothing() ) ) 
            {
                debug( "CV: Creating a target teamsite element." );
                
                TTargetTeamSiteCfg  target = new TTargetTeamSiteCfg(element, parameters, parent);
                
                // Save the target teamsite object if its created && valid...
                
                if( target != null && target.isValid() )
                {
                    if ((target.getName() == null) || target.getName().equals(""))
                        setTgtName(target);
                        
                    if( fTargetVector.size() == 0 )  
                    {
                        fTargetVector.addElement( target );
                        fTargetType = kIsTargetTeamSite;
                    }
                    else
                    {
                        CfgError("OdCfgE0029", null  );
                    
                        logBoth( "***ERROR - More than one target type found. Only one target type is allowed." );
                    }
                }
                else
                {
                    // We have an error with the target object...
                    
                    String[] parms = { kTargetTSString.toString() };
                    
                    CfgError("OdCfgE0022",parms);
                    
                    logBoth( "***ERROR - Invalid "   + parms[0] 
                                        +   " object returned."   );
                }    
                
                debug( "CV: Returned from creating a target TeamSite element." );
            }
            else if( tagName.equals(TTargetCustomCfg.kTagRoot) &&
                        ( isTargetCustom() ||  isNothing() ) )
            {
                // TTargetCustomCfg calls SetValidity(false) when built from a matching element, so
                // this branch goes to the OdCfgE0022 report rather than storing a target.
                TTargetCustomCfg    target = new
                        TTargetCustomCfg( element, parameters, parent );

                // Save the targetCustom object if its created && valid...
                    
                if( target != null && target.isValid() )
                {
                    if ((target.getName() == null) || target.getName().equals(""))
                        setTgtName(target);
                
                    if( fTargetVector.size() == 0 )
                    {
                        fTargetVector.addElement( target );
                        
                        fTargetType = kIsTargetCustom;
                    }
                    else
                    {
                        CfgError("OdCfgE0029", null  );
                    
                        logBoth( "***ERROR - More than one target type found. Only one target type is allowed." );
                    }
                }
                else
                {
                    // We have an error with the target object...
                    
                    String[] parms = { TTargetCustomCfg.kTagRoot };
                    
                    CfgError("OdCfgE0022",parms);
                    
                    logBoth( "***ERROR - Invalid "   + parms[0] 
                                        + " object returned to "
                                        + kTagRoot          );
                }
            }
            else if( tagName.equals("comparisonRules") )
            {
                TComparisonRulesCfg comparison =
                        new TComparisonRulesCfg( element, parameters, parent );
                
                // Save the TComparisonRulesCfg object if its created && valid...
                    
                if( comparison != null )
                {
                    if( comparison.isValid() )
                    {
                        // For comparisonRules, transferRules and permissionRules the first valid
                        // element wins and later ones only raise warning OdCfgW0003.
                        if( fComparisonRules == null )
                        {
                            fComparisonRules = comparison;
                        }
                        else
                        {
                            String[] parms = { "comparisonRules" };
                            
                            CfgWarning("OdCfgW0003",parms);
                            
                            logBoth( "***WARNING - More than one "
                                                + parms[0]  
                                                + " found."    );
                        }
                    }
                    else
                    {
                        // We have an error with the target object...
                        
                        String[] parms = { "comparisonRules" };
                        
                        CfgError("OdCfgE0022",parms);
                        
                        logBoth( "***ERROR - "   + parms[0] 
                                            + " object is invalid." );
                    }
                }
            }
            else if( tagName.equals("transferRules") )
            {
                TTransferRulesCfg   transfer = new
						TTransferRulesCfg( element, parameters, parent );
                
                // Save the transfer object if its created && valid...
                    
                if( transfer != null && transfer.isValid() )
                {
                    if( fTransferRules == null )
                    {
                        fTransferRules = transfer;
                    }
                    else
                    {
                        String[] parms = { "transferRules" };
                        
                        CfgWarning("OdCfgW0003",parms);
                       
                        logBoth( "***WARNING - More than one "
                                            + parms[0]  + " found." );
                    }
                }
                else
                {
                    // We have an error with the object...
                    
                    String[] parms = { "transferRules" };
                    
                    CfgError("OdCfgE0022",parms);
                    
                    logBoth( "***ERROR - Invalid "   + parms[0] 
                                        + " object returned."  );
                }
            }
            else if( tagName.equals("permissionRules") )
            {
                debug( "CV: Creating a TPermissionRulesCfg object" );
                
                TPermissionRulesCfg permission =
                        new TPermissionRulesCfg( element, parameters, parent );
                
                // Save the permission object if its created && valid...
                    
                if( permission != null && permission.isValid() )
                {
                    debug( "CV: Got something to use" );
                    
                    if( fPermissionRules == null )
                    {
                        fPermissionRules = permission;
                    }
                    else
                    {
                        String[] parms = { "permissionRules" };
                        
                        CfgWarning("OdCfgW0003",parms);
                       
                        logBoth( "***WARNING - More than one "
                                            + parms[0]  
                                            + " found."    );
                    }
                }
                else if( permission != null && !permission.isValid() )
                {
                    // We have an error with the object...
                    
                    String[] parms = { "permissionRules" };
                    
                    CfgError("OdCfgE0022",parms);
                    
                    logBoth( "***ERROR - Invalid "   + parms[0] 
                                        + " object returned."   );
                }
            }
            else if( tagName.equals("filters") )
            {
                debug( "CV: Creating a filters element." );
            
                TFiltersCfg filter = 
                        new TFiltersCfg( element, parameters, parent );
                
                // Save the filter object if its created && valid...
                
                if( filter != null && filter.isValid() )
                {
                    debug( "CV: Saving the filter" );
                    
                    // Unlike the rules elements, a later valid filters element replaces an earlier
                    // one without a warning.
                    fFilter = filter;
                }
                else
                {
                    // We have an error with the object...
                    
                    String[] parms =
                    {
                        "filters"
                    };
                    
                    CfgWarning("OdCfgW0020",parms);
                    
                    logBoth( "***WARNING - "
                                        + parms[0]
                                        + " object returned to "
                                        + "pathSpecification"   );
                }
                
                debug( "CV: Returned from creating a filters element." );
            }
            else if (tagName.equals("odAdapterSet")) 
            {
                debug ("TRCV: found ODAdapterSet");
                // This is the one branch that returns false. A second odAdapterSet aborts the
                // whole traversal, which makes the constructor null the target vector and mark
                // this object invalid. Every other duplicate is only warned about or overwritten.
                if (fODAdapterSet != null) 
                {
                    // can contain only one
                    String[] parms = {InQuotes ("odAdapterSet")};
                    CfgError ("OdCfgE0002", parms);
                    logBoth ("***ERROR - Already have a " + parms[0] + ".");
                    return false;
                }
                // should we save it?
                TODAdapterSet farmSet = new TODAdapterSet(element, parameters, false, parent);
                // An adapter set that is valid but empty is treated like an invalid one. It is
                // reported with OdCfgE0012 and not stored, and a later odAdapterSet element can
                // then still be accepted.
                if (farmSet != null && farmSet.isValid() && !farmSet.isEmpty()) 
                {
                    // Yes we should...
                    debug ("Saving replicationFarmSet");
                    fODAdapterSet = farmSet;
                    
                } 
                else 
                {
                    // No...
                    
                    // we ignore the element...
                    String[] parms = {"Deployment configuration", InQuotes ("odAdapterSet")};
                    CfgError ("OdCfgE0012", parms);
                    logBoth ("***ERROR -  - Deployment configuration object has no " + parms[0] + " information (an empty set).");

                }
            
            }
            else if (tagName.equals("replicationFarmLink"))
            {
                debug ("TRCV: found replicationFarmLink");
                TReplicationFarmLinkCfg farmLink = new TReplicationFarmLinkCfg(element, parameters, parent);
                if((farmLink != null ) && (farmLink.isValid()))
                {
                    // Yes we should...
                    debug ("Saving replicationFarmLink");
                    // A later valid replicationFarmLink replaces an earlier one without a warning.
                    fReplicationFarmLink = farmLink;
                    
                } 
                else 
                {
                    // No...
                    
                    // we ignore the element...
                    String[] parms = {"Deployment configuration", InQuotes ("replicationFarmLink")};
                    CfgError ("OdCfgE0012", parms);
                    logBoth ("***ERROR -  - Deployment configuration object has no " + parms[0] + " information (an empty set).");
                }
            }
            else // unrecognized element: warn and ignore it
            {
                String[] parms = { InQuotes( tagName ) };
                CfgWarning("OdCfgW0010",parms);
                logBoth( "***WARNING - Ignoring unrecognized element "
                                + parms[0]
                                + " in "
                                + kTagRoot
                                + " section."      );
            }
            
            //-------------------------------------------------------------------------     
            // End - Saving the element specific objects...
            //------------------------------------------------------------------------- 
            
            return( true );
        }
   }

        
        /**
         * Assigns a generated name from base "tgt", format "0000" and the running count, starting
         * at 0, then advances the count. Each call yields a different count, so unnamed targets in
         * one configuration get distinct inputs.
         */
        private void setTgtName(TBaseCfg obj)
        {
            String formatString = "0000";
            String baseName = "tgt";
            obj.setName(TOdUtil.makeFormattedIntegerString(baseName, formatString, this.fTgtItemCnt));
            debug("name has been set to '" + obj.getName() + "'");
            this.fTgtItemCnt += 1;
        }     
    
    

    
    /**
     * Logs only when kDEBUG is true, with the class name as prefix.
     */
    private void debug( String message )
    {
        if( kDEBUG )
            logBoth( "TTargetCfg: " + message );
    }
}
