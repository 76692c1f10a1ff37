package com.melvaza.report100.config;

import java.io.Serializable;

/**
 * A named Java object suitable for manipulation by Castor. This object may
 *  be serialized and then portably marschalled and unmarshalled to XML format.
 *  The same XML format may be used by Castor to reconstitute the original object
 *  from which the XML document was generated.
 *
 *  Since Castor requires Java Bean style objects for marshalling and unmarshalling
 *  this object and derivatives must have no-args constructors and getter and setter
 *  methods.
 */
public class TNamedObject implements Serializable
{
  //================================================
  //Private Data
  //------------------------------------------------
  private String fName;
  /**
   * One counter is shared by every subclass because the static field lives in this class, so the
   * numbers keep rising across types.
   */
  private static int fInstanceNum = 0;

  //================================================
  //Internal Methods
  //------------------------------------------------
  /** Not this element - but the next unique element of this type name created */
  public TNamedObject()
  {
    int num;
    synchronized (getClass())
    {
      num = ++fInstanceNum;
    }
    String name = getClass().getName();
    // The generated name ends with '-' and the counter value, for example '-1' or '-2'.
    fName = new StringBuffer().
                append(name.substring(name.lastIndexOf('.') + 2)).
                append("-").
                append(num).
                toString();
  } //end Constructor

  public TNamedObject(String name)
  {
    fName = name;
  } //end Constructor

  public String getName()
  {
    return fName;
  } //end getName()

  public void setName(String name)
  {
    fName = name;
  } //end setName(name)

  public int hashCode()
  {
    int rc;
    // A null name hashes to 0.
    if (fName != null)
    {
      rc = fName.hashCode();
    }
    else
    {
      rc = 0;
    }
    return rc;
  } //end hashCode()

  public boolean equals(Object o)
  {
    // Equality uses only the name, so a TLog and a TProcess with the same name compare equal and
    // hash alike.
    if (o instanceof TNamedObject)
    {
      return fName.equals(((TNamedObject)o).getName());
    }
    else
    {
      return o.equals(fName);
    }
  } //end equals(o)

  public String toString()
  {
    return fName;
  } //end toString()

} //end class TNamedObject
