package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Configuration for a "nodeFarm" element. It holds the TNodeFarmRefCfg parsed from that same
 * element, keyed by this farm's name.
 */
public class TNodeFarmCfg extends TBaseCfg implements Serializable
{

   protected static final boolean kDEBUG = false;

   /**
    *    XML root tag name
    **/
   public static final String kTagRoot = "nodeFarm";

   /**
    *    Our collection - HashMap of TNodeFarmRefCfg object
    **/
   protected HashMap fNodeFarm = null;

   /**
    *    Constructor - Expects an Node
    *    [in]  Node   The XML parent element
    **/
   public TNodeFarmCfg( Element rootElement )
   {
      this(rootElement,null,null);
   }

   public  TNodeFarmCfg ( String name )
   {
      super(name);
      // A farm built by name alone is valid with no references, and size() reports 0.
      fIsValid = true;
   }

   //   get/is functions

   public HashMap getNodeFarm()
   {
      return fNodeFarm;
   }
   //   get/is functions

   public int size()
   {
      // A collection that was never created counts as empty.
      if ( null != getNodeFarm())
         return getNodeFarm().size();
      else
         return 0;
   }
   /**
    *    Add a farm reference, keyed by the name of this farm
    **/
   public  void addNodeFarm( TNodeFarmRefCfg obj )
   {
      // Created on the first add. The high load factor lets many entries share buckets before the
      // table grows.
      if ( null == fNodeFarm )
         fNodeFarm = new HashMap(10,10.0f);
      // The key is always this farm's own name, so a later add replaces the earlier reference and
      // the map holds at most one entry.
      fNodeFarm.put(getName(),obj);
   }

   /**
    *    Set and return a textual representation
    *    of the configuration
    *    @return      The 'display ready' configuration
    **/
   public String toString()
   {
      debug("toString()");
      StringBuffer buf = new StringBuffer();
      if (! isValid() )
      {
         buf.append("        (invalid node set node configuration)");
      }
      else
      {
         buf.append(getName() + ":");

         HashMap hm = getNodeFarm();
         if ( ( null != hm ) && ( ! hm.isEmpty() ) )
         {
            Iterator i = hm.values().iterator();
            while ( i.hasNext() )
                  buf.append(i.next().toString());
         }
         buf.append(getComment() + ":");
      }
      return buf.toString();

   }   // TNodeFarmCfg.toString


   /**
    *    Constructor - Expects an Node
    *    [in]  Node   The XML element
    *    [in]  Dictionary           Optional parameter dictionary
    *    [in]  parent               Reference to parent TBaseCfg object
    **/
   public TNodeFarmCfg( Element rootElement,
                        Dictionary parameters,
                        TBaseCfg parent
                     )
   {
      /**
       *    Initialize parent
       **/
      super( rootElement, parameters, false, parent );

      /**
       *    Make sure our root tag is correct
       **/
      String rootTag = rootElement.getTagName();

      // A wrong tag reports ConfgE0001 and returns before any reference is parsed, so fNodeFarm
      // stays null and the farm is not marked valid.
      if (! rootTag.equals(kTagRoot) )
      {
         // OK - let's error out
         String[] parms = {kTagRoot.toString(),InQuotes(rootTag)};
         CfgError("ConfgE0001",parms);
         return;
      }

      //
      // Create the contained TNodeFarmRefCfg object
      //
      debug("constructor: rootTag = "+rootTag);
      debug("constructor: rootTag.name = "+getName());
      debug("constructor: rootTag.comment = "+getComment());

      // The reference object parses the child elements of this same nodeFarm element.
      TNodeFarmRefCfg farmRef = new TNodeFarmRefCfg(rootElement,parameters,parent);
      addNodeFarm(farmRef);
      SetValidity(true);
   }   // TNodeFarmCfg.constructor


   /**
    *    Get the XML represenatio of this
    *    @return      The XML string
    **/
   public String getXML()
   {
      StringBuffer buf = new StringBuffer();
      buf.append("<"+kTagRoot+" ");
      buf.append("name=\""+getName()+"\" ");
      buf.append("comment=\""+getComment()+"\" ");
      buf.append(">\n");

      // Expects a farm built from an element. The name-only constructor leaves fNodeFarm null.
      Iterator i = fNodeFarm.values().iterator();
      while ( i.hasNext() )
      {
         TNodeFarmRefCfg farmRef = (TNodeFarmRefCfg)i.next();
         buf.append( farmRef.getXML() );
      }
      buf.append("    </"+kTagRoot+">\n");

      return buf.toString();
   }   // TNodeFarmCfg.getXML


   /**
    * Writes every node-set node first, then every farm, each group in map iteration order. Values
    * of any other type are skipped.
    */
   public static String getXML( Map nodeSet )
   {
      StringBuffer buf = new StringBuffer();
      buf.append("<nodeSet>\n");

      Iterator i = nodeSet.values().iterator();
      while ( i.hasNext() )
      {
         Object obj = i.next();
         if ( obj instanceof TNodeSetNodeCfg )
         {
            TNodeSetNodeCfg node = (TNodeSetNodeCfg)obj;
            buf.append("    " + node.getXML()+"\n");
         }
      }

      Iterator i1 = nodeSet.values().iterator();
      while ( i1.hasNext() )
      {
         Object obj = i1.next();
         if ( obj instanceof TNodeFarmCfg )
         {
            TNodeFarmCfg node = (TNodeFarmCfg)obj;
            // No newline is added here because the farm XML already ends with one.
            buf.append("    " + node.getXML());
         }
      }
      buf.append("</nodeSet>\n");

      return buf.toString();
   }   // TNodeFarmCfg.getXML
   private void debug(String message){    if ( kDEBUG ) System.out.println(message);    }

}   // com.melvaza.config100.TNodeFarmCfg
