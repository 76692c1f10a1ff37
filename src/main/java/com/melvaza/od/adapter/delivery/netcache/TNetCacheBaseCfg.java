/*
 * Common parent of the NetCache configuration classes; it only passes the DOM element, parameter
 * dictionary, check flag and parent up to TDeployBaseCfg.
 */
package com.melvaza.od.adapter.delivery.netcache;

import com.melvaza.config100.TBaseCfg;
import com.melvaza.config100.TDeployBaseCfg;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * Base class of the NetCache configuration objects.
 */
public class TNetCacheBaseCfg extends TDeployBaseCfg implements Serializable {

   protected TNetCacheBaseCfg(Element rootElement, Dictionary parameters, boolean checkElement, TBaseCfg parent) {
      super(rootElement, parameters, checkElement, parent);
   }
}
