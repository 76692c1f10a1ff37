package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds the contents of a restrictTargetFilesystem element as found in, for example:
 * <pre>
 *    <restrictTargetFilesystem>
 *    </restrictTargetFilesystem>
 * </pre>
 * It holds just one path.
 */
public class TRestrictTargetFileSystemCfg
   extends TDeployBaseCfg
   implements Serializable
{
   protected static final boolean  kDEBUG        = false;
   protected static final String   kTagRoot      = "restrictTargetFilesystem";   
   protected TPathCfg fPath;
   
   /**
    * Renders this object into a string.
    * @return  a human readable string representation of this object.
    */
   public String toString()
   {
      StringBuffer buf = new StringBuffer();
      
      if ( !isValid() ) {
         buf.append("        (invalid restrict target file system configuration)");
      } else {
         
         // put the heading and the name
         buf.append(super.toString());
         
         buf.append("path=");
         buf.append(buildString(fPath, null));
      }
      return(buf.toString());
   }
   
   /**
    * Construct this object from its DOM element.
    * <p>
    * @throws  NullPointerException if the DOM element is null
    */
   protected TRestrictTargetFileSystemCfg(Element aRoot, Dictionary aPaths, TBaseCfg aParent)
   {
      super(aRoot, aPaths, false, aParent);
     
      String tag = aRoot.getTagName();
      // The base class gets false, and this check always runs. There is no way to skip it.
      if ( !tag.equals(kTagRoot) ) 
      {
         String[] parms = new String[2];
         parms[0] = kTagRoot.toString();
         parms[1] = InQuotes(tag);         
         CfgError("OdCfgE0004", parms);
         // Returns without a log line and without marking valid. The children and path are never
         // examined.
         return;
      }
      // Marked valid before traversal. The path check below can still clear it.
      SetValidity(true);

      // traverse children of the restrictTargetFilesystem node
      if ( !TraverseChildElements(aRoot, new TRestrictTargetFileSystemChildVisitor(), aParent))
      {
         // Even after a traversal failure, the path check still runs and may report again.
         SetValidity(false);         
      }

     // must have a path to make the restrict target descriptor valid, and it
     // has only one
      if ( fPath == null || !fPath.isValid()) {
         String[] parms = new String[1];
         parms[0] =  InQuotes("path");
         CfgError("OdCfgE0022", parms);
         logBoth("***ERROR - Invalid ".concat(parms[0]).concat(" retured."));         
         SetValidity(false);
      }
   }
   
   private class TRestrictTargetFileSystemChildVisitor implements TNodeVisitor
   {
      public TRestrictTargetFileSystemChildVisitor()
      {
         // default
      }
      
      public boolean VisitNode(Node aNode, TBaseCfg aParent)
      {         
         // Note we must cast this to an element
         Element el  = (Element)aNode;                           
         String  tag = el.getTagName();         
         
         Dictionary parameters = getParameters();
         if ( tag.equals("path") )  {
            // Only the first valid path is kept, and later ones are warned about and skipped. An
            // invalid earlier path leaves fPath null, so a later valid one is still taken.
            if (fPath != null) {
               String[] parms = new String[1];
               parms[0] =  InQuotes("path");
               CfgWarning("OdCfgW0003", parms);
               logBoth("***WARNING - Subsequent ".concat(parms[0]).concat(" found, ignored."));
               return true;
            }
            TPathCfg path = new TPathCfg(el, parameters, aParent);
            if (path != null && path.isValid()) {
               fPath = path;
            } else {
               String[] parms = new String[1];
               parms[0] =  InQuotes("path");
               CfgWarning("OdCfgW0020", parms); 
               logBoth("***WARNING - Invalid ".concat(parms[0]).concat(" object returned"));               
            }
         } else {
            // Unrecognized children produce a warning but are accepted, so they never fail the
            // build.
            String[] parms = new String[1];
            parms[0] = InQuotes(tag);
            CfgWarning("OdCfgW0010", parms);   
            logBoth("***WARNING - Ignoring unrecognized element ".concat(parms[0]));
         }
         
         // always accept
         return true;
      }
   }   
}
