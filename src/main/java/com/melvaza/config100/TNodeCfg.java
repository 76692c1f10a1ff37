/*
 * Builds the configuration for one node from an XML element, or from a name and host given
 * directly. The XML path can check that the tag is "node", then reads the required host attribute
 * and the key file attribute through the base class's getAttribute with the parameter dictionary.
 * SetValidity(true) is reached only after a host is found. The host also becomes the config's name
 * when no name was set. getHostName and toString report a node only when it is valid.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

public class TNodeCfg extends TBaseCfg implements Serializable
{

   protected static final boolean kDEBUG = false;

   /**
    *    XML root tag name
    **/
   protected static final String kTagRoot = "node";

   /**
    *    XML node tag attribute name
    **/
   protected static final String kAttrHost = "host";
   protected static final String kAttrKeyFile = "keyFile";

   /**
    *    Host name
    **/
   private String fHost;

   /**
    * Key file taken from the keyFile attribute; unlike fHost it is returned even when the node is
    * invalid.
    */
   private String fKeyFile;

   // constructor
   protected TNodeCfg( Element rootElement)
   {
      // Passes isNode false, so the root tag is not checked.
      this(rootElement,null,false,null);
   }
   protected TNodeCfg( Element rootElement,
                       Dictionary parameters )
   {
      this(rootElement,parameters, false,null);
   }
   /**
    * Main constructor: isNode asks for the tag check, and parent is handed to the base class.
    */
   protected TNodeCfg( Element rootElement,
                       Dictionary parameters,
                       boolean isNode,
                       TBaseCfg parent)
   {
      /**
       *    Initialize parent
       **/
      super(rootElement,parameters,isNode,parent);
      // Runs before any early return, so fHost stays null on every failure path.
      setHostName(null);

      /**
       *    If verify - make sure our root tag is correct
       **/
      if(isNode)
      {
         String rootTag = rootElement.getTagName();
         if (! rootTag.equals(kTagRoot) )
         {
            // The message gets the expected tag and the actual tag in quotes; returning here skips
            // SetValidity(true) and the key file read.
            String[] parms = {kTagRoot.toString(),InQuotes(rootTag)};
            CfgError("ConfgE0001",parms);
            return;
         }
      }

      /**
       *    Get the unique host name
       **/
      String hostName = getAttribute( rootElement,kAttrHost,
                                      parameters,false);
      // A missing host ends construction with error ConfgE0002 before validity or the key file is
      // set.
      if (( null == hostName ) || ( "" == hostName ))
      {
         String[] parms = {kAttrHost.toString(),kTagRoot.toString()};
         CfgError("ConfgE0002",parms);
         return;
      }
      SetValidity(true);
      setHostName(hostName);
      hostName = null;
      fKeyFile = getAttribute( rootElement,kAttrKeyFile,
                               parameters,false);

   }

   /**
    * Also names the config after the host when it has no name yet, e.g. host="alpha" with no name
    * gives getName() "alpha".
    */
   protected void setHostName( String hostName )
   {
      fHost = hostName;
      if (( getName()==null ) || ( getName()=="" ))
         setName(hostName);
   }

   //   get/is functions

   public String getHostName()
   {
      // An invalid node reports no host even if fHost holds one.
      if (! isValid() )
         return null;
      return fHost;
   }

   //   get/is functions

   public String getKeyFileString()
   {
      return fKeyFile;
   }


   /**
    *    Set and return a textual representation
    *    of the node
    *    @return      The 'display ready' configuration node
    **/
   public String toString()
   {
      StringBuffer buf = new StringBuffer();

      if (! isValid() )
         buf.append("        (invalid node configuration)");
      else
      {
         // Base text comes first, then name, host and key file; with name n1, host alpha and no
         // key file it adds "name    =n1 : host    =alphakey file=<null>".
         buf.append(super.toString());
         buf.append("name    ="+super.getName()+" : " );
         buf.append("host    =");
         if ( null != fHost )
            buf.append(getHostName());
         else
            buf.append( ("<null>").toString() );
         buf.append("key file=");
         if ( null != fKeyFile )
            buf.append(fKeyFile.toString());
         else
            buf.append( ("<null>").toString() );
      }
      return buf.toString();

   }   // TNodeCfg.toString


   /**
    * Skips all XML checks and prints the host to standard output.
    */
   public TNodeCfg(String name, String host)
   {
      super(name);
      setHostName(host);
      System.out.println("TNodeCfg : " + host);
   }


}   // com.melvaza.config100.TNodeCfg
