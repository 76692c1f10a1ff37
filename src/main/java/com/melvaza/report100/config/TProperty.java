package com.melvaza.report100.config;

import com.melvaza.deploy.util.B64Code;

/**
 * Generic properties for configuration objects.
 */
public class TProperty extends TNamedObject
{
  //===================================================
  //Private Data
  //---------------------------------------------------
  private String fValue;
  /**
   * When obscured, fValue holds B64Code-encoded text.
   */
  private boolean fObscured = false;

  //===================================================
  //Constructors
  //---------------------------------------------------
  public TProperty()
  {
  } //end Constructor

  public TProperty(String name, String value)
  {
    super(name);
    fValue = value;
  } //end Constructor

  //====================================================
  //Setters / Getters
  //----------------------------------------------------
  /**
   * Get the Value property.
   */
  public String getValue()
  {
    String value;
    if (!fObscured)
    {
      value = fValue;
    }
    else
    {
      // Decoding happens before expansion, so ${...} inside the decoded text is expanded too. Only
      // system properties are used here.
      value = B64Code.decode(fValue);
    }
    return TEventReportingConfig.expandAttributes(value);
  } //end getValue()

  public String getRawValue()
  {
    // Returns the stored text, neither decoded nor expanded. TProcess expands this rather than
    // getValue.
    return fValue;
  } //end getRawValue()

  /**
   * Set the Value property.
   */
  public void setValue(String value)
  {
    fValue = value;
  } //end setValue(value)

  /**
   * Get the Obscured property.
   */
  public boolean isObscured()
  {
    return fObscured;
  } //end isObscured()

  /**
   * Set the Obscured property.
   */
  public void setObscured(boolean obscured)
  {
    fObscured = obscured;
  } //end setObscured(obscured)

} //end class TProperty
