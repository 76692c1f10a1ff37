package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * Configuration storage class for a set (hashmap) of elements.
 * This base class is to provide a way to store and manipulate a more
 * specific set, such as a Logger set. A constant set configuration element such as &ltlogger&gt
 * places sub-element configuration objects into a Hash and the derived class functionality
 * allows for the retrieval and manipulation of this object.
 */
public class TSetBaseCfg extends TBaseCfg implements Serializable
  {
  //the const DEBUG flag set to false to suppress printout of debug msgs
  protected static final boolean kDEBUG = false;

  //the hashmap of TBaseCfg data objects containing sub-element configurations
  HashMap fHash;


    /**
   * Constructor override for Base set configuration (sub-elements).
   *
   * @param  rootElement  the dom element node where configuration exists
   * @param  parameters      pointer to dictionary of parameters (name-value)
   * @param  parent       the parent configuration object
   * @param  initialCapacity initial capacity of the set hashmap
   * @param  loadFactor     load factor of the set hashmap
   */
  public TSetBaseCfg(
    Element         rootElement,
    Dictionary      parameters,
    TBaseCfg        parent,
    int             initialCapacity,
    int             loadFactor)
    {
    // The element type is never checked for a set container.
    super(rootElement, parameters, false, parent);
    //create a new hastmap for the constant set
    if (fHash == null)
      {
      // fHash has no initializer, so a map already stored through setSet during the super
      // constructor survives this check. A negative capacity or a non-positive load factor makes
      // HashMap throw IllegalArgumentException. With 10 and 10, the table rounds to 16 buckets and
      // only grows after 160 entries.
      fHash = new HashMap(initialCapacity, loadFactor);
      }
    return;
    }


  /**
   * Constructor override for the TSetBaseCfg class.
   * Derivation Called by child-class constructors.
   *
   * @param  rootElement  the dom element node where configuration exists.
   */
  public TSetBaseCfg(
    Element         rootElement)
    {
    // Uses the defaults: capacity 10 and load factor 10.
    this(rootElement, null, null, 10, 10); // pass default capacity and load factor
    return;
    }


    /**
     * Constructor override for the TSetBaseCfg class.
     * Called by derived class constructors where custom capacities are reqd.
     *
     * @param  rootElement  the dom element node where configuration exists.
     */
    public TSetBaseCfg(
            Element rootElement,
            int initialCapacity,
            int loadFactor)
    {
        this(rootElement, null, null, initialCapacity, loadFactor); // pass custom capacity and load factor
        return;
    }


  /**
   * Constructor override for the TSetBaseCfg class.
   * Called to allow full parent initialization calls.
   *
   * @param rootElement   the dom element node where configuration exists
   * @param parameters    pointer to dictionary of parameters (name-value)
   */
  public TSetBaseCfg(
    Element         rootElement,
    Dictionary      parameters)
    {
    this(rootElement, parameters, null, 10, 10); // pass default capacity and load factor
    return;
    }


  /**
   * Constructor override for the TSetBaseCfg class.
   * The element type flag is not checked.
   *
   * @param  rootElement  the dom element node where configuration exists
   * @param  parameters      pointer to dictionary of parameters (name-value)
   * @param  chkElementType  flag whether to check verify the element type
   */
  public TSetBaseCfg(
    Element         rootElement,
    Dictionary      parameters,
    boolean        chkElementType,
    TBaseCfg       parent)
    {
    // chkElementType is ignored and the element type is never checked. The parent is passed on.
    this(rootElement, parameters, parent, 10, 10); // pass default capacity and load factor
    return;
    }


  /**
   * Override that returns the string representation of set configuration storage objects.
   *
   * @return string representing the configuration storage objects of the set.
   */
  public String toString()
    {
    StringBuffer buf = new StringBuffer();

    // The invalid marker is written before the base description, which is still appended.
    if (!isValid())
      buf.append("        (invalid TSetBaseCfg set configuration)");

    buf.append(super.toString());

    return buf.toString();
    }

    /**
     * Return the set hash mapping.
     *
     * @return object that represents the set hashmapping
     */
    public HashMap getSet()
    {
        // Returns the live map, not a copy, so changes made by callers change this set.
        return fHash;
    }

    /**
     * Override the set hash mapping.
     *
     * @param set representing the set mapping
     */
    public void setSet(Object set)
    {
        // Anything but a HashMap throws ClassCastException. Null is accepted, but isEmpty and
        // getByName then throw NullPointerException.
        fHash = (HashMap) set;
    }

    /**
     * Used to see if the set contains any items.
     *
     * @return true if the set contains no items.
     */
    public boolean isEmpty()
    {
        // Requires fHash to be non-null.
        return getSet().isEmpty();
    }


    /**
     * Requests the corresponding set item for the given name.
     *
     * @param name
     * @return the corresponding object if found, null when not.
     */
    public Object getByName(String name) {
        if (!isEmpty()) {
            // A key mapped to null and a missing key both give null.
            if (getSet().containsKey(name)) {
                return getSet().get(name);
            }
        }
        return null;
    }

    /**
     * Puts the item into the set hashmap, replacing any item stored under the same key.
     *
     * @param key
     * @return the item previously stored under the key, or null when there was none
     */
    public Object put(String key, Object value) {
        // Overwrites silently. The caller can detect a duplicate key through a non-null return.
        return (fHash.put(key, value));
    }


}
