package com.melvaza.od.adapter.payload.base;

import java.util.Iterator;
import java.util.Map;

/**
 * This interface provides the API for retrieval of a payload.
 * <p>
 */
public interface IWODFileRetrieval {
  /**
   * These are the keys under which the engine places values in the adapterMap passed to
   * getFileList.
   */
  public static final String KEY_LOG_LEVEL = "logLevel";
  public static final String KEY_LOG_LAYOUT_PATTERN = "logLayoutPattern";
  public static final String KEY_LOG_DIR = "logDir";
  public static final String KEY_UNIQUE_LEG_NAME = "uniqueLegName";
  public static final String KEY_OD_HOME = "odHome";
    /**
     * Returns the list of file paths making up the payload.
     * <p>
     * @param area this is the payload area specified in deployment wizard.
     * @param adapterConfig  the adapter config file specified during creating the leg.
     * @param param the parameter specified during creating the leg.
     * @param isQuery whether the call is made in query format.
     * @param adapterMap a map of values passed to the adapter by the OD engine,
     *  keyed by the KEY_ constants of this interface.
     * @return Iterator of the file paths of the payload.
     */
    public Iterator getFileList(String area, String adapterConfig, String param, boolean isQuery, Map adapterMap);

    public boolean isAvailable();
}
