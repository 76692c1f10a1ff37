/*
 * Builds a routed-deployment configuration from a routedDeployment element. The three-argument
 * constructor reads the transactional, useRouteDefinition, adapterName, useServerNodeHost and two
 * dnr attributes into fields, then walks the child elements with an inner visitor. The visitor
 * appends valid execDeploymentTask and dnrDeploymentJob objects to two vectors that the
 * constructor creates just before the walk. After the walk, a failed traversal or an empty task
 * set leaves the task vector null. Getters expose the fields, and toString renders the valid
 * state.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * TRoutedDeploymentCfg - A class for representing a <code>TRoutedDeploymentCfg</code> object.
 */
public class TRoutedDeploymentCfg
extends TDeployBaseCfg
implements java.io.Serializable
{
   /*---------------------------------------------------------------*\
    *-- DEBUG                                                     --*
   \*---------------------------------------------------------------*/
   protected static final boolean kDEBUG = false;

   /*---------------------------------------------------------------*\
    *-- KEYS - Tags and tag related values                         --*
   \*---------------------------------------------------------------*/
   protected static final int kModeIsUndefined    = 0x00;
   /**
    * Mode codes read by getModeString; fMode is only assigned by setMode, so it stays 0
    * (kModeIsUndefined) until then.
    */
   protected static final int kModeIsParallel     = 0x01;
   protected static final int kModeIsSerial       = 0x02;
   protected static final String kTagRoot                = "routedDeployment";
   protected static final String kAttrTransactional      = "transactional";
   protected static final String kAttrUseRouteDefinition = "useRouteDefinition";
   protected static final String kAttrMode               = "mode";
   protected static final String kAttrAdapterName        = "adapterName";
   protected static final String kAttrUseServerNodeHost  = "useServerNodeHost";
   /**
    * Route class used when adapterName is absent or empty.
    */
   protected static final String kDefaultRouteClass          = "com.melvaza.od.adapter.route.firstmatch.IWFirstMatchRouter";

   protected static final String kAttrDnrJobInitialSrcOnly  = "dnrDeploymentJobInitialSourceOnly";
   protected static final String kAttrDnrEndTargetOnly  = "dnrEndTargetOnly";

   /*--------------------------------------------------------------*\
    *-- PROPERTIES - Member (instance) data                       --*
   \*--------------------------------------------------------------*/
      Vector fExecDeploymentTaskVector;  // TExecDeploymentTaskCfg
      /**
       * Holds only the TDnrDeploymentJobCfg children that reported themselves valid.
       */
      Vector fDnrVector;           // TDnrDeploymentJobCfg
      /**
       * Coded as 101 for yes, 102 for no and -1 for unspecified; setTransactional maps any other
       * value to -1.
       */
      protected int    fTransactional;
      protected String fUseRouteDefinition;
      protected String fUseRouteClass;
      protected boolean fUseServerNodeHost = true;
      protected boolean fDnrJobInitialSrc = false;
      protected boolean fDnrEndTarget = false;
      /**
       * Stays null unless the four-argument constructor or setNodes supplies it.
       */
      protected TNodesConfiguration fNodes;

      int            fMode;


/*-----------------------------------------------------------------*\
 *-------------------------------------------------------------------*
\*---- Public Methods ----------------------------------------------*
 *-------------------------------------------------------------------*
\*-----------------------------------------------------------------*/
   public TRoutedDeploymentCfg (Element    rootElement, 
                                Dictionary parameters)
   {
       // Delegates with a null parent.
       this(rootElement,
            parameters,
            null);
   };

   public TRoutedDeploymentCfg (Element    rootElement,
                                Dictionary parameters,
                                TBaseCfg   parent,
                                TNodesConfiguration odNodes)
   {
      // The nodes are attached only after the whole constructor, including child traversal, has
      // run, so fNodes is still null while the children are built.
      this(rootElement,
           parameters,
           parent);
      setNodes(odNodes);
   };

   public TRoutedDeploymentCfg (Element    rootElement,
                                Dictionary parameters,
                                TBaseCfg   parent)
   {
      super(rootElement, parameters, false, parent);   // call base class constructor
      
      debug("constructor");

      // Starts as 102 so that an absent attribute or any value other than a case-insensitive "yes"
      // gives not transactional; the constructor never leaves the value at -1.
      setTransactional(102 /* not transactional */ );
      String attribStr = getAttribute(rootElement, kAttrTransactional, parameters, false);
      debug("attribStr = " + attribStr + "\n");
      if (   (attribStr != null) 
          && (attribStr.compareToIgnoreCase("yes") == 0) )
      {
         setTransactional(101 /* transactional */);
         debug("Set transactional = true" + "\n");
      }
      else
      {
         // drop through (false is default)
      }

      attribStr = null;
      // Stored as read, so the field may be null.
      attribStr = getAttribute(rootElement, kAttrUseRouteDefinition, parameters, false);
      fUseRouteDefinition = attribStr;

      attribStr = null;
      attribStr = getAttribute(rootElement, kAttrAdapterName, parameters, false);
      // Null or empty falls back to the default class; for example, adapterName="" gives
      // kDefaultRouteClass.
      if (   (attribStr == null)
          || (attribStr.length() == 0)
          || (attribStr.equals("")) )
      {
          // drop through - Assume default route class
          fUseRouteClass = kDefaultRouteClass;
      }
      else
      {
          // Use the given adapter as route class
          fUseRouteClass = attribStr;
      }

      attribStr = null;
      attribStr = getAttribute(rootElement, kAttrUseServerNodeHost, parameters, false);
      if (   (attribStr == null)
          || (attribStr.length() == 0)
          || (attribStr.equals("")) )
      {
          // drop through - Assume default
          fUseServerNodeHost = true;
      }
      else
      {
          // The comparison ignores case, so "YES" keeps true and "No" gives false; any other text,
          // such as "maybe", leaves the default true.
          if (attribStr.compareToIgnoreCase("yes") == 0)
             fUseServerNodeHost = true;
          else
             {
               if (attribStr.compareToIgnoreCase("no") == 0)
                 fUseServerNodeHost = false;
               else
                 {
                   // attribute value is something other than yes or no
                 }
               }
      }

      // Only a case-insensitive "yes" sets the end-target flag; any other value leaves it false.
      attribStr = getAttribute(rootElement, kAttrDnrEndTargetOnly, parameters, false);
      if (   (attribStr != null) 
          && (attribStr.compareToIgnoreCase("yes") == 0) )
      {
         debug("Set transactional = true" + "\n");
         fDnrEndTarget = true;  
      }

      attribStr = getAttribute(rootElement, kAttrDnrJobInitialSrcOnly, parameters, false);
      if (   (attribStr != null) 
          && (attribStr.compareToIgnoreCase("yes") == 0) )
         fDnrJobInitialSrc = true;

      // Both vectors must exist before traversal, because the visitor appends to them directly.
      fExecDeploymentTaskVector = new Vector(10, 10);  // TExecDeploymentTaskCfg
      fDnrVector = new Vector(2, 2);

      // if constructor fails at anytime, call SetValidity(false);
      TDeploymentChildVisitor rcv = new TDeploymentChildVisitor();
      // Validity starts true and is cleared only if the traversal reports failure.
      SetValidity(true);                            

      //------------------------------------------------------------//
      //-- Process children elements                              --//
      //------------------------------------------------------------//
      boolean childResult = TraverseChildElements(rootElement, rcv, this);
      // On a failed traversal the task vector is dropped, so getExecDeploymentTaskSet then returns
      // null; the dnr vector is kept.
      if (!childResult)
      {
         fExecDeploymentTaskVector = null;  // TExecDeploymentTaskCfg
         SetValidity(false);                   
      }
      
      // must have a set with at least one element; otherwise error!
      if ((fExecDeploymentTaskVector != null) && fExecDeploymentTaskVector.isEmpty())
      {
          // Error: p_parms[0] has no p_parms[1] information 
          String msgParms[] = { 
                  InQuotes(kTagRoot), "exec deployment task" };
          // An empty task set, for example one whose only execDeploymentTask was invalid and so
          // not added, is reported and then nulled like the failure case.
          CfgError("OdCfgE0012", msgParms);
          logBoth("***ERROR - " + msgParms[0] + " has no set information (an empty set).");
         
          fExecDeploymentTaskVector = null;  // TExecDeploymentTaskCfg
      }
      
   }; // End - constructor

   public TNodesConfiguration getNodes()
   {
       return fNodes;
   };

   public void setNodes(TNodesConfiguration p_obj)
   { 
      fNodes = p_obj;
   };

   /**
    * Same result as getExecDeploymentTaskSet.
    */
   public Vector getExecDeploymentTask()
   { 
      return getExecDeploymentTaskSet();
   };

   public Vector getExecDeploymentTaskSet()
   { 
      return fExecDeploymentTaskVector;
   };

   /**
    * Non-null after construction, because the failure paths null only the task vector.
    */
   public Vector getDnrSet() {return fDnrVector;};

   /**
    * Each transactional predicate compares the stored code, so exactly one of the three is true at
    * a time.
    */
   public boolean isTransactional()
   {
      if (fTransactional == 101)
         return true;
      else
         return false;
   };
   public boolean isNotTransactional()
   {
      if (fTransactional == 102)
         return true;
      else
         return false;
   };
   public boolean isTransactionalUnspecified()
   {
      if (fTransactional == -1)
         return true;
      else
         return false;
   };
   /**
    * Same answer as isTransactionalUnspecified.
    */
   public boolean isTransactionalUnknown() { return isTransactionalUnspecified(); }; // Same as unspecified

   // Unknown values are stored as unspecified
   public void setTransactional(int p_value)
   {
      // Out-of-range input is normalised; for example, setTransactional(5) stores -1, which reads
      // back as "unspecified".
      if ((p_value == 101) || (p_value == 102)
          || (p_value == -1))
         fTransactional = p_value;
      else
         fTransactional = -1;
   };
   /**
    * Maps 101 to "yes", 102 to "no" and anything else to "unspecified".
    */
   public String getTransactionalString()
   {
      if (fTransactional == 101)
         return ("yes").toString();
      else if (fTransactional == 102)
         return ("no").toString();
      else
         return ("unspecified").toString();
   }; 

   public String getUseRouteDefinition()
   {
      return fUseRouteDefinition;
   };

   public boolean getUseServerNodeHost()
   {
      return fUseServerNodeHost;
   };

   public boolean getDnrEndTarget()
   {
      return fDnrEndTarget;
   };

   public boolean getDnrDeploymentJobInitialSource()
   {
      return fDnrJobInitialSrc;
   };

   public String getUseRouteClass()
   {
      return fUseRouteClass;
   };



   public void setMode(int p_value)
   {
        fMode = p_value;
   };

   /**
    * Starts with "unknown" and swaps in a new buffer only for the two known modes, so fMode 0 or
    * any other value yields "unknown".
    */
   public String getModeString()
   {
      StringBuffer opstr = new StringBuffer();
      opstr.append("unknown".toString());
      switch(fMode)
      {
         case kModeIsParallel:
            opstr = null;
            opstr = new StringBuffer();
            opstr.append("parallel".toString());
            break;
         case kModeIsSerial:
            opstr = null;
            opstr = new StringBuffer();
            opstr.append("serial".toString());
            break;
      }
      return opstr.toString();
   };

   public String toString()
   {
         StringBuffer opstr = new StringBuffer();

         // An invalid configuration prints only a placeholder line; a valid one prints the base
         // text, then transactional, mode and both sets.
         if (!isValid())
            opstr.append("        (invalid routedDeployment configuration)");
         else
         {
            opstr.append(super.toString());
            opstr.append("transactional              =" + getTransactionalString());
            opstr.append("\n");
            opstr.append("mode                       =" + getModeString());
            opstr.append("\n");

            opstr.append("exec deployment task vector=" + "\n");
            // TSetFormatter renders each collected element of the set.
            opstr.append(TSetFormatter.setToString(fExecDeploymentTaskVector)); // TExecDeploymentTaskCfg

            opstr.append("dnr vector=" + "\n");
            opstr.append(TSetFormatter.setToString(fDnrVector));

         }

         return opstr.toString();
      };

/*---------------------------------------------------------------*\
    *-- Private methods                                            --*
   \*---------------------------------------------------------------*/
   // Debug output is disabled
   private void debug(String p_s)
   { 
   };

/*---------------------------------------------------------------*\
    *-- Private classes                                            --*
   \*---------------------------------------------------------------*/
   /**
    * A visitor for the child elements of a routedDeployment element
    */
   private class TDeploymentChildVisitor
   implements TNodeVisitor
   {
       // Constructor for child visitor class
       public TDeploymentChildVisitor() { };

       /**
        * Called once per child element of routedDeployment; it returns true in every branch, so no
        * child here can make the traversal fail.
        */
       public boolean VisitNode(Node      p_node, 
                             TBaseCfg p_parent)
       {
           Element hElement = (Element)p_node;
           String  tagName  = hElement.getTagName();

           // The enclosing configuration's parameter dictionary is handed on to each child
           // constructor.
           Dictionary p_parameters = getParameters();
           debug("CV: VisitNode: Element = " + hElement.toString());
           debug("CV: VisitNode: tagName = " + tagName);

           if (tagName.equals("execDeploymentTask"))
           {
              // create an execDeploymentTask object, and add to vector
              TExecDeploymentTaskCfg edtObj = new TExecDeploymentTaskCfg(hElement, p_parameters, p_parent);
              // Only valid tasks are added; invalid ones are dropped without a message from this
              // visitor.
              if (edtObj.isValid())
              {
                  debug("CV: VisitNode: execDeploymentTask object is being added to vector.");
                  fExecDeploymentTaskVector.addElement(edtObj); // TExecDeploymentTaskCfg
              } 
              else 
              {
                  edtObj = null;
              }
           }

           else if (tagName.equals("dnrDeploymentJob"))
           {
              // create an dnrDeploymentJob object, and add to vector
              TDnrDeploymentJobCfg dnrObj = new TDnrDeploymentJobCfg(hElement, p_parameters, p_parent);
              // Only valid dnr jobs are kept; any other result is discarded.
              if ((dnrObj != null) && (dnrObj.isValid()))
              {
                 fDnrVector.addElement(dnrObj);
              } 
              else 
              {
                 dnrObj = null;
              }
           }

           else
           {
              // Warning: ignoring unrecognized element or element out of place: p_parms[0] 
              String msgParms[] = { InQuotes(tagName) };
              // An unrecognised tag raises only a warning, and traversal goes on to the next
              // sibling.
              CfgWarning("OdCfgW0010", msgParms);
              logBoth("***WARNING - Ignoring unrecongized element or element out of place: " + msgParms[0]);
           }
            
           // Returning true lets traversal continue through all siblings.
           return true;
       }
   }; // End inner class TDeploymentChildVisitor
}
