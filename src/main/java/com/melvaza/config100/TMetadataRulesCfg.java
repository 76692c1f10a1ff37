/*
 * Builds the configuration for a metadataRules element: after checking the tag, it walks the
 * element's children with an inner visitor that fills this object's fields. An action child
 * becomes a TDeploymentActionCfg, a query child becomes a TQueryCfg and also keeps its raw
 * Element, and text or CDATA content is kept as a plain query string. The getters then hand these
 * results out, returning null for any part that was absent or failed to build. The fields are set
 * only during construction.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Handles the code for the metadataRules section of the XML 
 * file.
 * <pre>
 *  <metadataRules>
 *      <action ... />
 *      <query ... />
 *  </metadataRules>
 * </pre>
 *
 */


public class TMetadataRulesCfg extends TDeployBaseCfg implements Serializable {
	final protected static boolean kDEBUG = false;
	
	final protected static String kTagRoot = "metadataRules";
	
	// *************************************************************
	// Public class methods
	// *************************************************************
	public TMetadataRulesCfg(Element rootElement,Dictionary parameters, TBaseCfg parent) {
		this(rootElement,parameters,true,parent);
	}
	
	public TMetadataRulesCfg(Element rootElement,Dictionary parameters,boolean chkElement, TBaseCfg parent) {
		// The base does no tag check; the check against metadataRules below runs only when
		// chkElement is true, and on a mismatch the children are never read.
		super(rootElement,parameters,false,parent);
		debug("Constructor");

		String rootTag;

		rootTag = rootElement.getTagName();

		if(chkElement) {
			if (! rootTag.equals(kTagRoot)) {
				String parms[] = new String[] {
					kTagRoot,
					InQuotes(rootTag)
				};
				CfgError("OdCfgE0004",parms);
				logBoth("***ERROR - Attempted to create " + parms[0] + " from " + parms[1] + " element.");
				return;
			}
		}

		// Check if any error occurred
        if(!TraverseChildElements(rootElement, new TMetadataRulesChildVisitor(),parent)) {
            SetValidity(false);
        } else {
		SetValidity(true);
        }
	}
	
	/**
	 * Both return null when the child was missing or was built but found invalid.
	 */
	public TDeploymentActionCfg getDeploymentActionCfg() { return fDeploymentActionCfg; }
	public TQueryCfg getQueryCfg() { return fQueryCfg; }

	/**
	 * The raw query element is kept even when its TQueryCfg was invalid and discarded, so
	 * getQueryElement can be non-null while getQueryCfg is null.
	 */
	public String getArbitraryQString() { return fQStr; }
	public Element getQueryElement() { return fQElem; }

	// *************************************************************
	// Overridden base class methods
	// *************************************************************
	
	/**
	 * returns string representation
	 * @return - the string representation
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		
		buf.append("metadataRules :\n");
		
		buf.append(super.toString());
		
		// Each part is printed only when present; the plain query text shares the query label with
		// the parsed query.
		if (fDeploymentActionCfg != null) {
			buf.append("\nmetadata action         =");
			buf.append(buildString(fDeploymentActionCfg,"\n"));
		}
		
		if (fQueryCfg != null) {
			buf.append("\nmetadata query         =");
			buf.append(buildString(fQueryCfg,"\n"));
		}

		if (fQStr != null) {
			buf.append("\nmetadata query         =");
			buf.append(fQStr + "\n");
		}
		
		return buf.toString();
	}
	
	// *************************************************************
	// Private classes
	// *************************************************************
	private class TMetadataRulesChildVisitor implements TNodeVisitor {
		public TMetadataRulesChildVisitor() {
		}

		/**
		 * Called once per child node; a later child of the same kind overwrites what an earlier
		 * one stored, so with two action elements only the second survives.
		 */
		public boolean VisitNode(Node node, TBaseCfg parent) {
			Dictionary parameters = getParameters();
			// Process the child nodes
			if(node.getNodeType() == Node.TEXT_NODE
				|| node.getNodeType() == Node.CDATA_SECTION_NODE)
            // text content is kept as an arbitrary query string
         {
    		// Only the value of the last text or CDATA node seen is kept, whitespace included.
    		fQStr = node.getNodeValue();
         } else {

              Element element = (Element)node;
              String tagName = element.getTagName();
              debug("CV: Element = "+element.toString());
              debug("CV: tagName = "+tagName);

              if(tagName.equals("action")) {
                  debug("CV: Creating a action element.");
                  fDeploymentActionCfg = new TDeploymentActionCfg(element,parameters,parent);
                  // An invalid action is reported and then dropped, leaving the field null.
                  if(fDeploymentActionCfg != null && !fDeploymentActionCfg.isValid()) {
                      String parms[] = new String[] {
                          fDeploymentActionCfg.getClass().getName()
                      };
                      CfgError("OdCfgE0022",parms);
                     logBoth(
                      "***ERROR - Invalid " + 
                      parms[0] +
                      " object returned" +
							" from " + "areaDiff");
                                    fDeploymentActionCfg = null;
                                }
                    debug("CV: Returned from creating a action element.");
                            } else if (tagName.equals("query")) {
                                // Stored before the TQueryCfg is built, so it survives even if
                                // that object is rejected below.
                                fQElem = element;
                                debug("CV: Creating a query element.");
                    fQueryCfg = new TQueryCfg(element,parameters,parent);
                    if( fQueryCfg != null && !fQueryCfg.isValid()) {
                         String parms[] = new String[] {
                         fQueryCfg.getClass().getName()
                        };
                         CfgError("OdCfgE0022",parms);
                         logBoth(
                          "***ERROR - Invalid " + 
                         parms[0] +
						  " object returned" +
							" from " + "remoteDiff");
                                    fQueryCfg = null;
                     }
                    debug("CV: Returned from creating a query element.");

                } else {
					// Unknown tags only raise a warning and are skipped.
					String parms[] = new String[] {
						InQuotes(tagName)
					};
					CfgWarning("OdCfgW0010",parms);
					logBoth("***WARNING - Ignoring unrecognized element " +
							parms[0] + " in " + kTagRoot + " section\n");
				}
			}
			return(true);
		}
	}
	
	// *************************************************************
	// Private methods
	// *************************************************************
	
	private void debug(String str) {
		if(kDEBUG) {
			System.out.println("TMetadataRulesCfg." + str );
		}
	}

	// *************************************************************
	// Private member data
	// *************************************************************
	private TDeploymentActionCfg fDeploymentActionCfg;	
	private TQueryCfg fQueryCfg;
	/**
	 * Holds the text of the last text or CDATA child; stays null when there is none.
	 */
	private String fQStr;
	private Element fQElem;
} // end TMetadataRulesCfg class
