package com.melvaza.config100;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Set formatter utility used to return the string representation of set objects that may be used in
 * the AFW configuration process.
 * Each "Element" item is written using its toString() method.
 */
public class TSetFormatter
  {

  /**
   * Only static methods are used; the protected constructor allows subclassing but no direct use.
   */
  protected TSetFormatter()
    {
    return;
    }

  /**
   * Returns the string representation of any Enumerations object - one "Element" per line.
   * No recusion used for "Element" strings.
   *
   * @return string with one "Element".toString() per line.
   */
  public static String setToString(Enumeration enumeration)
    {
    StringBuffer buf = new StringBuffer();

    // Only a null argument gives "<empty>". An empty enumeration still gives the begin and end
    // lines with nothing between them.
    if (enumeration == null)
      {
      // empty
      buf.append("<empty>");
      return buf.toString();
      }

    // build hash string
    buf.append("Set begin ");
    // Names the runtime implementation class, not the declared type.
    buf.append(enumeration.getClass().getName());
    buf.append(" [");

    int iX = 0;
    //pre-increment counter as block executes, rather than post-increment just before repeating
    while ( enumeration.hasMoreElements())
      {
      // Numbering starts at 1. Example: two elements give "(1) Element begin [a] (1) Element end"
      // and then "(2) ...".
      iX++;
      buf.append("\n(");
      buf.append(Integer.toString(iX));

      buf.append(") Element begin [");
      // Consumes the enumeration, so it is exhausted afterwards. A null element throws
      // NullPointerException.
      buf.append(enumeration.nextElement().toString() );
      buf.append("] (");
      buf.append(Integer.toString(iX));
      buf.append(") Element end");

      }

    // build end of hash string
    buf.append("\n] Set end ");
    buf.append(enumeration.getClass().getName());

    return buf.toString();
    }



  /**
   * Returns the string representation of any HashMap object.
   * Null values are written as empty elements.
   *
   * @return string with one "Element".toString() per line.
   */
  public static String setToString(HashMap hash)
    {
    StringBuffer buf = new StringBuffer();

    if (hash == null)
      {
      // empty
      buf.append("<empty>");
      return buf.toString();
      }

    // build hash string
    buf.append("Set begin ");
    buf.append(hash.getClass().getName());
    buf.append(" [");
    buf.append("\n");

    buf.append("hash size=");
    // The entry count is written before the elements, so it reflects the map at the start of the
    // walk.
    buf.append(Integer.toString(hash.size()));

    //get helper for walking the hashmap set
    TSetHandler setHdlr = new TSetHandler(hash);
    int iX = 0;
    //pre-increment counter as block executes, rather than post-increment just before repeating
    while ( setHdlr.hasMore())
      {
      iX++;
      buf.append("\n(");
      buf.append(Integer.toString(iX));

      buf.append(") Element begin [");
      //refer to the next value
      Object obj = setHdlr.getNextValue();
      // A null value leaves empty brackets rather than failing.
      if (obj != null)
        {
        buf.append(obj.toString());
        }

      buf.append("] (");
      buf.append(Integer.toString(iX));
      buf.append(") Element end");
      }


    // build end of hash string
    buf.append("\n] Set end ");
    buf.append(hash.getClass().getName());

    //null out set handler items
    setHdlr = null;
    hash = null;

    return buf.toString();
    }


  /**
   * Returns the string representation of any Vector object.
   *
   * @return string with one "Element".toString() per line.
   */
  public static String setToString(Vector vector)
    {
    StringBuffer buf = new StringBuffer();

    if (vector == null)
      {
      // empty
      buf.append("<empty>");
      return buf.toString();
      }

    // build hash string
    buf.append("Set begin ");
    buf.append(vector.getClass().getName());
    buf.append(" [");
    buf.append("\n");

    //verify that we can get data from the vector
    int vSize = vector.size();
    buf.append("vector size=");
    buf.append(Integer.toString(vSize));

    // The elements are walked through TSetHandler, which returns them in vector index order.
    TSetHandler vecSet = new TSetHandler(vector);

    int iX = 0;
    //pre-increment counter as block executes, rather than post-increment just before repeating
    while ( vecSet.hasMore())
      {
      iX++;
      buf.append("\n(");
      buf.append(Integer.toString(iX));

      buf.append(") Element begin [");
      //refer to the next value
      Object obj = vecSet.getNextValue();
      // A null vector element throws NullPointerException here, unlike in the HashMap form.
      buf.append(obj.toString());

      buf.append("] (");
      buf.append(Integer.toString(iX));
      buf.append(") Element end");
      }


    // build end of hash string
    buf.append("\n] Set end ");
    buf.append(vector.getClass().getName());

    vecSet = null;

    return buf.toString();
    }


  /**
   * Returns the string representation of any List object.
   *
   * @return string with one "Element".toString() per line.
   */
  public static String setToString(List list)
    {
    StringBuffer buf = new StringBuffer();

    if (list == null)
      {
      // empty
      buf.append("<empty>");
      return buf.toString();
      }

    // build hash string
    buf.append("Set begin ");
    buf.append(list.getClass().getName());
    buf.append(" [");
    buf.append("\n");

    //verify that we can get data from the list
    int lSize = list.size();
    buf.append("list size=");
    buf.append(Integer.toString(lSize));

    //get the iterator for the list
    Iterator listIter = list.iterator();

    int iX = 0;
    //pre-increment counter as block executes, rather than post-increment just before repeating
    while ( listIter.hasNext())
      {
      iX++;
      buf.append("\n(");
      buf.append(Integer.toString(iX));

      buf.append(") Element begin [");
      // A null list element throws NullPointerException here as well.
      buf.append(listIter.next().toString() );

      buf.append("] (");
      buf.append(Integer.toString(iX));
      buf.append(") Element end");

      }


    // build end of hash string
    buf.append("\n] Set end ");
    buf.append(list.getClass().getName());

    return buf.toString();
    }


  /**
   * Returns the string representation of a HashMap whose values are lists.
   * Each List value is formatted with setToString(List); other values are left empty.
   *
   * @return string with one formatted list per "Element".
   */
  public static String setListToString(HashMap hash) {
        StringBuffer buf = new StringBuffer();

        if (hash == null) {
            // empty
            buf.append("<empty>");
            return buf.toString();
        }

        // build hash string
        buf.append("Set begin ");
        buf.append(hash.getClass().getName());
        buf.append(" [");
        buf.append("\n");

        buf.append("hash size=");
        buf.append(Integer.toString(hash.size()));

        //get helper for walking the hashmap set
        TSetHandler setHdlr = new TSetHandler(hash);
        int iX = 0;
        //pre-increment counter as block executes, rather than post-increment just before repeating
        while (setHdlr.hasMore()) {
            iX++;
            buf.append("\n(");
            buf.append(Integer.toString(iX));

            buf.append(") Element begin [");
            //refer to the next value
            Object obj = setHdlr.getNextValue();
            if (obj != null) {
                //if list, then call the list builder
                if (obj instanceof List) {
                    // Each list value opens its own nested "Set begin" block. Values that are not
                    // lists leave empty brackets.
                    buf.append(setToString((List) obj));
                }
            }

            buf.append("] (");
            buf.append(Integer.toString(iX));
            buf.append(") Element end");
        }


        // build end of hash string
        buf.append("\n] Set end ");
        buf.append(hash.getClass().getName());

        //null out set handler items
        setHdlr = null;
        hash = null;

        return buf.toString();
    }

  }
