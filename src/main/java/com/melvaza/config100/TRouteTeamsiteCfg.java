package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/* Sample routeTeamsite element:
   <routeTeamsite useDefinitionSrc="filesys"
                  areaQualifier="IWOV_SINGLE_AREA">
      <params type="teamsite">
      </params>
   </routeTeamsite>
*/

public class TRouteTeamsiteCfg extends TRouteObjectCfg implements java.io.Serializable
{
   /*---------------------------------------------------------------*\
    *-- DEBUG                                                     --*
   \*---------------------------------------------------------------*/
   protected static final boolean kDEBUG = false;

   /*---------------------------------------------------------------*\
    *-- KEYS - Tags and tag related values                         --*
   \*---------------------------------------------------------------*/
   protected static final String kTagRoot               = "routeTeamsite";
   protected static final String kTagParams             = "params";
   protected static final String kAttrUseDefinitionSrc  = "useDefinitionSrc";
   protected static final String kAttrAreaQualifier     = "areaQualifier";

/*-----------------------------------------------------------------*\
 *-------------------------------------------------------------------*
\*---- Public Methods ----------------------------------------------*
 *-------------------------------------------------------------------*
\*-----------------------------------------------------------------*/
    /**
     * constructor - Builds the configuration from a routeTeamsite element.
     * 
     * @param hRouteTeamsite the routeTeamsite element
     */
   public TRouteTeamsiteCfg(Element hRouteTeamsite, 
                            Dictionary p_parameters,
                            TBaseCfg   p_parent) 
   {
      super(hRouteTeamsite, p_parameters, false, p_parent);

      String tagName = hRouteTeamsite.getTagName();
      this.debug("constructor: tagName = " + tagName);
      // Start invalid so every early return below leaves the object marked invalid; only the step
      // after a successful child traversal sets it valid.
      SetValidity(false);

      /*-------------------------------------------------------------*\
       *-- Make sure this is really a routeTeamsite object         --*
      \*-------------------------------------------------------------*/
      if (!tagName.equals(kTagRoot))
      {
          // Set error key and perform substitutions on parameters
          String msgParms[] = { InQuotes(tagName), InQuotes(kTagRoot) };
          // The message parameters are the found tag and the expected tag, both quoted.
          this.CfgError("OdCfgE0004", msgParms);

          this.logBoth("***ERROR - Attempt to create " + msgParms[0]
              + " from a " + msgParms[1] + " element");
          return;
      }

      /*-------------------------------------------------------------*\
       *-- useDefinitionSrc is required; area qualifier is         --*
       *-- optional.                                               --*
      \*-------------------------------------------------------------*/
      // Get attributes.
      String definitionSrc = 
              getAttribute(hRouteTeamsite, kAttrUseDefinitionSrc, 
                                                       p_parameters, false);
      // A missing or empty useDefinitionSrc stops construction with error key OdCfgE0017; no
      // attribute values are stored and the children are not read.
      if ((definitionSrc == null) 
                || (definitionSrc == "") )
      { 
          // Error! useDefinitionSrc is required
          String msgParms[] = { 
                  InQuotes(kAttrUseDefinitionSrc),
                  InQuotes(kTagRoot)
          };
          this.CfgError("OdCfgE0017", msgParms);
          this.logBoth("***ERROR - Missing: " + msgParms[0]
              + " attribute within " + msgParms[1] + " element." );
          return;
      }
      this.debug("useDefinitionSrc: " + definitionSrc);

      String areaQualifier = 
              getAttribute(hRouteTeamsite, kAttrAreaQualifier, 
                                                       p_parameters, false);
      // A missing areaQualifier is not an error; the null or empty value is still stored below and
      // written out later by toString and getXML.
      if ((areaQualifier == null) || (areaQualifier == ""))
      {
          // Optional attribute, only noted
          this.debug("Missing: " + kAttrAreaQualifier + " optional - continue");
      }
      this.debug("areaQualifier: " + areaQualifier);

      // Store attribute values
      this.setDefinitionSrc(definitionSrc);
      this.setAreaQualifier(areaQualifier);

      // Process child elements
      if (! this.TraverseChildElements(hRouteTeamsite,      
                 new TRootChildVisitor(),
                 p_parent
                           ) )
      {
          // Error encountered, error already reported, just bail out of constructor
          SetValidity(false);
          return;
      }
      SetValidity(true);

      this.debug("Returning from constructor");

      return;
   }; // constructor

   /**
    * toString - For now, this is just a textual representation of the element.
    * 
    * @param p_indent - Each line of output is indented by this amount.
    */
   public String toString(String p_indent)
   {
      this.debug("toString(" + p_indent + ")" );
      StringBuffer opstr = new StringBuffer();

      // An invalid object prints a fixed line with no trailing newline instead of its values.
      if (!isValid())
          opstr.append(p_indent).append("        (invalid routeTeamsite configuration)");
      else
      {
          opstr.append(p_indent).append("\tuseDefinitionSrc: ").append(getDefinitionSrc()).append("\n");
          opstr.append(p_indent).append("\tareaQualifier: ").append(getAreaQualifier()).append("\n");
          opstr.append(p_indent).append("\tparams:type: ").append(getType()).append("\n");
          opstr.append(p_indent).append(getData().toString());
          // The trailing indent has no newline after it, so the caller's next output continues on
          // this line.
          opstr.append(p_indent);
      }

      return opstr.toString();
   };

   // Create string using default indent
   public String toString() { return toString(""); };

   /**
    * getXML - Return a pretty printed XML version of the element,
    *          without a prolog or root element.
    */
   public String getXML()
   {
       this.debug("getXML");

       // Validity is not checked here, so an invalid object yields whatever the getters return.
       // Output has three lines: the opening routeTeamsite tag with both attributes, a
       // self-closing params tag, and the closing root tag.
       StringBuffer opstr = new StringBuffer();

       opstr.append("    ")          // indent inside root element
            .append("<")
            .append(kTagRoot)
            .append(" ");

       opstr.append(kAttrUseDefinitionSrc)
            .append("=")
            .append(InQuotes(getDefinitionSrc()));

       opstr.append(" ")
            .append(kAttrAreaQualifier)
            .append("=")
            .append(InQuotes(getAreaQualifier()))
            .append(">").append("\n");

       opstr.append("      ")  // indent inside routeTeamsite
            .append("<").append(kTagParams)
            .append(" ");

       // Only the type attribute of params is written; no other params content is reproduced.
       opstr.append("type=")
            .append(InQuotes(getType()))
            .append("/>").append("\n");

       opstr.append("    ")
            .append("</")
            .append(kTagRoot)
            .append(">")
            .append("\n");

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
    * A visitor for TRouteTeamsiteCfg object
    */
   private class TRootChildVisitor implements TNodeVisitor
   {
       // Constructor for child visitor class
       public TRootChildVisitor() { };

       /**
        * Called once per child element. Each call first clears the outer object's validity and
        * sets it again only for a params element that has a type; the constructor sets it again
        * once traversal succeeds.
        */
       public boolean VisitNode(Node p_node, 
                             TBaseCfg p_parent)
       {
           Element hElement = (Element)p_node;
           String  tagName  = hElement.getTagName();
           Dictionary p_parameters = getParameters();

           TRouteTeamsiteCfg.this.debug("CV:VisitNode: tagName = " + tagName);

           // Assume failure...
           TRouteTeamsiteCfg.this.SetValidity(false);
      
           // For now we expect only one sub-element...
           if (!tagName.equals(kTagParams))
           {
               // Any child other than params is rejected without an error message, unlike a
               // missing type below.
               return false;
           }
      
           // Get attributes.
           String type = TBaseCfg.getAttribute(hElement, "type", p_parameters, false);
           // The type attribute is required on params; its absence is reported with the same error
           // key as a missing useDefinitionSrc.
           if ((type == null) || (type == ""))
           {
               // Error: missing required type attribute in routeTeamsite
               String msgParms[] = {
                   TBaseCfg.InQuotes("type"),
                   TBaseCfg.InQuotes(TRouteTeamsiteCfg.kTagRoot)
               };
               TRouteTeamsiteCfg.this.CfgError("OdCfgE0017", msgParms);
               TRouteTeamsiteCfg.this.logBoth("***ERROR - Missing "
                           + msgParms[0] + " attribute " + "in " + msgParms[1] + " element" + ".");
               return false;
           }
           else
           {
                   TRouteTeamsiteCfg.this.debug("CV:VisitNode: type = " + type);
      
                   // Store attribute value(s)
                   TRouteTeamsiteCfg.this.setType( type );
      
                   TRouteTeamsiteCfg.this.SetValidity(true);
                   return true;
           }
      
       };
   }; // End inner class TRootChildVisitor

}; // End - TRouteTeamsiteCfg
