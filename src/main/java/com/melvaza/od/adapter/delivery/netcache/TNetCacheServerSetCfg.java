/*
 * Collects the netCacheServer children of a server set element into a map keyed by server name. A
 * server without a name is keyed by its host and port instead.
 */
package com.melvaza.od.adapter.delivery.netcache;

import com.melvaza.config100.TBaseCfg;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The &lt;netCacheServerSet&gt;: the NetCache servers keyed by name.
 */
public class TNetCacheServerSetCfg extends TNetCacheBaseCfg implements Serializable {

   protected static final String kTagRoot = "netCacheServerSet";

   protected HashMap fNetCacheServerSetHash = new HashMap();

   /**
    * Returns the live map held by this object, not a copy.
    */
   public HashMap getNetCacheServerSetHash() {
      return fNetCacheServerSetHash;
   }

   protected TNetCacheServerSetCfg(Element rootElement, Dictionary parameters, TBaseCfg parent) {
      super(rootElement, parameters, false, parent);
      for (Node node = rootElement.getFirstChild(); node != null; node = node.getNextSibling()) {
         if (node instanceof Element && TNetCacheServerCfg.kTagRoot.equals(node.getNodeName())) {
            TNetCacheServerCfg server = new TNetCacheServerCfg((Element) node, getParameters(), this);
            // For example, a server with no name, host cache1 and port 3128 gets the key
            // cache1:3128; a later server with the same key replaces the earlier entry.
            String name = server.getName() != null ? server.getName() : server.getHost() + ":" + server.getPort();
            fNetCacheServerSetHash.put(name, server);
         }
      }
      SetValidity(true);
   }
}
