package com.melvaza.od.adapter.payload.base;

import java.util.Iterator;
import java.util.Map;

import org.xml.sax.InputSource;

/**
 * This interface provides the API for retrieval of a payload.
 * <p>
 */
public interface IWODFileRetrievalWithParamSubst {
  /**
   * These key strings match those of IWODFileRetrieval, so an adapter reads the same
   * engine-supplied entries under either interface. This variant receives the file details as an
   * InputSource rather than a config file path.
   */
  public static final String KEY_LOG_LEVEL = "logLevel";
  public static final String KEY_LOG_LAYOUT_PATTERN = "logLayoutPattern";
  public static final String KEY_LOG_DIR = "logDir";
  public static final String KEY_UNIQUE_LEG_NAME = "uniqueLegName";
  public static final String KEY_OD_HOME = "odHome";
    /**
     * Returns an Iterator of the paths of the files that are supplied to a
     * Payload group.
     *
     * @param payloadDir the Payload directory
     * @param inputSource the information about the files that need to be fetched
     * @param param the parameter listed for a Payload group in the config
     * @param extractFlag flag passed by the engine
     * @param adapterMap a map of values passed to the adapter by the engine,
     *  keyed by the KEY_ constants of this interface.
     * @return Iterator of the file paths of the payload.
     */
    public Iterator getFileList(String payloadDir, InputSource inputSource, String param, boolean extractFlag, Map adapterMap);

    public boolean isAvailable();
}
