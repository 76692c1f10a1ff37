package com.melvaza.deploy.archive;

/**
 * A name/value pair carried in the argument list of a TSException.
 */
public class TTuple
{
  private String fName;
  private Object fValue;

  public TTuple(String name, Object value)
  {
    this.fName = name;
    this.fValue = value;
  }

  public String toString()
  {
    // String concatenation prints a null name or value as "null", e.g. "size=null".
    return fName + "=" + fValue;
  }
}
