package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * TAllowedDeploymentCfg is the allowedDeployment object, one of the main
 * sections of the configuration file.  This object is instantiated from
 * the allowedDeployment tag.  Set items in this object are strictly related:
 * either they are all restrictDnr objects or restrictTransferRule objects
 * etc., as appropriate.  Elements of another kind are reported as errors
 * and skipped.
 */

public class TAllowedDeploymentCfg extends TDeployBaseCfg implements Serializable {


	// Debugging
	protected static final boolean	kDEBUG = false;

	// Defines

	// Types
	protected final static int kRestrictDnrType = 1;	
	protected final static int kTransferType = 2;
	protected final static int kPermissionsType = 4;	
	protected final static int kTargetType = 8;	

	// Strings
	protected final static String kRestrictDnrString = "restrictDnr";
	protected final static String kTransferString = "restrictTransferRules";
	protected final static String kPermissionsString = "restrictPermissions";
	protected final static String kTargetString = "restrictTargetFilesystem";

    // XML-related stuff
	protected static final String		kTagRoot = "allowedDeployment";

	// Instance variables
	int fRestrictionsType;
	Vector fRestrictionsVector;


	// Constructors

	public TAllowedDeploymentCfg (Element rootElement, Dictionary parameters, TBaseCfg parent) {

		this (rootElement, parameters, false, parent);
	}

	public TAllowedDeploymentCfg (	Element rootElement,
									Dictionary parameters,
									boolean checkElement, 
									TBaseCfg parent) {

		super (rootElement, parameters, checkElement, parent);

		rootElement.getTagName();
		
		fRestrictionsVector = new Vector(10, 10);
				
		SetValidity(true);

		// Allowed Deployment has 1 to n child elements. Traverse them.
	
		if (TraverseChildElements (rootElement, new TAllowedDeploymentChildVisitor(), parent) == false) {
	    
			fRestrictionsVector = null;
			SetValidity(false);
						return;
		}
		
		// An empty set of restrictions is reported as an error
		if(fRestrictionsVector.isEmpty()) {
	    
	    	String[] parms = new String[2];
		    parms[0] = InQuotes("allowedDeployment");
		    parms[1] = "restrictions";
		    CfgError("OdCfgE0012",null);
			logBoth( "***ERROR - " + parms[0] + 
		    		 " has no set information (an empty set).");

			fRestrictionsVector = null;
			SetValidity(false);
			return;
		}

	} // constructor(rootElement, parameters, checkElement, parent)

	public boolean isTargetType() {
			
			if (fRestrictionsType == kTargetType) {
		   		return true;
	    	}
	    	else {
		   		return false;
			}
	}

	public boolean isTransferType() {
			
			if (fRestrictionsType == kTransferType) {
		   		return true;
	    	}
	    	else {
		   		return false;
			}
	}
	public boolean isDnrType() {
		
		if (fRestrictionsType == kRestrictDnrType) {
	    	return true;
	    }
	    else {
	    	return false;
	    }
	}

	public boolean isPermissionsType() {
			
			if (fRestrictionsType == kPermissionsType) {
		   		return true;
	    	}
	    	else {
		   		return false;
			}
	}
		
	public String getRestrictionsTypeString()
	{
		StringBuffer buf = new StringBuffer();

	    switch (fRestrictionsType) {
	    	case kRestrictDnrType:
	    		buf.append(kRestrictDnrString.toString());
				break;
	    	case kTransferType:
	    		buf.append(kTransferString.toString());
	    		break;
            case kPermissionsType:
                buf.append("restrictPermissionRules".toString());
                break;
	    	case kTargetType:
	    		buf.append(kTargetString.toString());
				break;
	    	default:
	    		buf.append("unknown"); 
	    }

	    return buf.toString();
	}

	public Vector getRestrictionsVector() {
	
		return fRestrictionsVector;
	}

	// Inherited Methods

	public String toString() {
		StringBuffer buf = new StringBuffer();

			if (isValid() == false) {	
				buf.append("        (invalid allowedDeployment configuration)");
			} else {
			    buf.append(super.toString());
			    buf.append("restrictions type=" + 
				       getRestrictionsTypeString() + "\n");
			    buf.append("restrictions vector=\n" + 
				       TSetFormatter.setToString(fRestrictionsVector));
			}

		return buf.toString();
	}

	// Protected Methods

    protected boolean isRestrictDnrType() {

    if (fRestrictionsType == kRestrictDnrType) {
	return true;
     }
     else {
	return false;
     }
  }

    protected boolean isRestrictTransferRulesType() {
	
	if (fRestrictionsType == kTransferType) {
	    return true;
	}
	else {
	    return false;
	}
    }
    protected boolean isRestrictPermissionsType() {
	
		if (fRestrictionsType == kPermissionsType) {
	    	return true;
		}
		else {
	    	return false;
		}
	}
    protected boolean isRestrictTargetFileSystemType() {
	
		if (fRestrictionsType == kTargetType) {
	    	return true;
		}
		else {
	    	return false;
		}
    }

    protected boolean isNothing() {
	if (fRestrictionsType == 0) {
	    return true;
	}
	else {
	    return false;
	}
    }


	protected void setRestrictionsType(int mode) {

		fRestrictionsType = mode;
	}

	// Visitor Classes

	private class TAllowedDeploymentChildVisitor implements TNodeVisitor {
				
		public TAllowedDeploymentChildVisitor() {

	    // Nothing to do
		}

		public boolean VisitNode(Node node, TBaseCfg parent) {
	
			Element element = (Element) node;
			String tagName = element.getTagName();

			Dictionary parameters = getParameters();

			if ( tagName.equals(kRestrictDnrString)   && 
			    (isRestrictDnrType() || isNothing() ) ) {
			    
			    // then process, it's the right kind of set 

				TRestrictDnrCfg dnrObj = 
				new TRestrictDnrCfg(element, parameters, parent);
			    if (dnrObj.isValid()) {
            fRestrictionsVector.addElement(dnrObj);
			    		setRestrictionsType(kRestrictDnrType);
	
			    } else {
			    		dnrObj = null;
			    }
			}
			else if ( tagName.equals(kTransferString) && 
			     	  (isTransferType() || isNothing()) ) {
				
			    // then process it, it's the right kind of set
				
			    TRestrictTransferRulesCfg tfrObj = 
				new TRestrictTransferRulesCfg(element, parameters, parent);
			    if (tfrObj.isValid()) {
            fRestrictionsVector.addElement(tfrObj);
			    		setRestrictionsType(kTransferType);
						
			    } else {
			    		tfrObj = null;
			    }
			}
			else if ( tagName.equals(kPermissionsString) && 
			          (isPermissionsType() || isNothing()) ) {

			    // then process it, it's the right  kind of set
					
			    TPermissionRulesCfg prmObj =
				new TPermissionRulesCfg(element, parameters, false, parent);
	
			    if (prmObj.isValid()) {
                    fRestrictionsVector.addElement(prmObj);
					setRestrictionsType(kPermissionsType);
					
			    } else {
	
			    	prmObj = null;
	                
			    }
			} 
			else if (tagName.equals(kTargetString)  &&
			        (isTargetType() || isNothing() ) ) {

			    // then process it, it's the right  kind of set
					
			    TRestrictTargetFileSystemCfg tfsObj =
				new TRestrictTargetFileSystemCfg(element,parameters,parent);
	
			    if (tfsObj.isValid()) {

			    	fRestrictionsVector.addElement(tfsObj);
					setRestrictionsType(kTargetType);
					
			    } else {
			    	tfsObj = null;             
			    }
			} 
			else {

			    String[] parms = new String[1];
			    parms[0] = InQuotes(tagName);
			    CfgError("OdCfgW0010",parms);

				logBoth( "***ERROR - Unrecognized element or element out of place "+
				parms[0] + " in " +
				InQuotes("allowedDeployment") + " section.");    
										
			}

            return true;

		} // VisitNode()

	} // TAllowedDeploymentChildVisitor
	
} // TAllowedDeploymentCfg
