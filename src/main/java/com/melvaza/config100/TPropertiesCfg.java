package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * Holds the name and value attributes of a properties element. Unlike the other configuration
 * classes, it never checks the root tag.
 */
public class TPropertiesCfg extends TBaseCfg implements Serializable
{
   //******************************************************************************************
   // Constants
   //******************************************************************************************
   /** the item alias */
   protected static final String kTagRoot = "properties";
   /** the name attribute */
   protected static final String kAttrName = "name";
   /** the value attribute */
   protected static final String kAttrValue = "value";

	//******************************************************************************************
	// Data Members
	//******************************************************************************************
	/** the name string */
	private String  fName;
	/** the value string */
	private String  fValue;

	//******************************************************************************************
	// Implementation
	//******************************************************************************************
	/**
	 * Constructor for a properties element.
	 * @param rootElement root <code>Element</code> to search for property definitions.
	 * @param parameters parameters Dictionary used for variable substitution.
	 * @param parent pointer to parent object for status recording.
	 */
	public TPropertiesCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
	{
		// false is passed so the base class does not check the tag. Validity is set true before
		// any attribute is read and is never cleared, so a missing name or value still yields a
		// valid object.
		super(rootElement, parameters, false, parent);
		// Always valid
		SetValidity(true);

		fName 	   = getAttribute( rootElement, kAttrName,  parameters, false );
		fValue 	   = getAttribute( rootElement, kAttrValue,  parameters, false );
   }

 	/**
 	 * No substitution parameters and no parent for status recording.
 	 */
 	public TPropertiesCfg( Element rootElement )
	{
		this( rootElement, null, null);
	}

	/**
	 * @return name string from properties, may be null
    * @see #fName
	 */
   public String getName()  { return (fName);  }
	
	/**
	 * @return value string from properties, may be null
    * @see #fValue
	 */
	public String getValue()  {return (fValue);  }
	
	/**
	 * @return stringized version of all data in this class
	 */
	public String toString()
	{
      StringBuffer buf = new StringBuffer();

      buf.append("properties :\n");

      buf.append(super.toString());
      // Either value may be null when its attribute is absent.
      buf.append("name="     + buildString(getName(),    "\n"));
      buf.append("value="     + buildString(getValue(),    "\n"));

		return (buf.toString());
	}

}
