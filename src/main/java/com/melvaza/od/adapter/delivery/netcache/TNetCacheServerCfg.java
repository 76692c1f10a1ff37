/*
 * Holds one NetCache server read from its DOM element: host, port, credentials, web server and log
 * file attributes, plus an optional cacheProperties child. TNetCacheServerSetCfg creates it and
 * files it under its name, or under host:port when it has none. All attribute values are kept as
 * strings, so the port is not checked as a number here.
 */
package com.melvaza.od.adapter.delivery.netcache;

import com.melvaza.config100.TBaseCfg;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One NetCache server: &lt;netCacheServer name host port userid password
 * passwordEncrypted webServer logFile&gt; with an optional &lt;cacheProperties&gt;.
 */
public class TNetCacheServerCfg extends TNetCacheBaseCfg implements Serializable {

   protected static final String kTagRoot = "netCacheServer";

   // attributes
   protected String fHost;
   protected String fPort;
   protected String fUserid;
   protected String fPassword;
   protected String fPasswordEncrypted;
   protected String fWebServer;
   protected String fLogFile;
   /**
    * Null when the element has no cacheProperties child.
    */
   protected TCachePropertiesCfg fCacheProperties;

   public String getHost()              { return fHost; }
   public String getPort()              { return fPort; }
   public String getUserid()            { return fUserid; }
   public String getPassword()          { return fPassword; }
   public String getPasswordEncrypted() { return fPasswordEncrypted; }
   public String getWebServer()         { return fWebServer; }
   public String getLogFile()           { return fLogFile; }
   public TCachePropertiesCfg getCacheProperties() { return fCacheProperties; }

   protected TNetCacheServerCfg(Element rootElement, Dictionary parameters, TBaseCfg parent) {
      // checkElement is false here, unlike the root configuration, which passes true.
      super(rootElement, parameters, false, parent);
      // Every attribute is read through the inherited getAttribute with the same parameters
      // dictionary and the same false flag, so all seven are handled alike.
      this.fHost = getAttribute(rootElement, "host", getParameters(), false);
      this.fPort = getAttribute(rootElement, "port", getParameters(), false);
      this.fUserid = getAttribute(rootElement, "userid", getParameters(), false);
      this.fPassword = getAttribute(rootElement, "password", getParameters(), false);
      this.fPasswordEncrypted = getAttribute(rootElement, "passwordEncrypted", getParameters(), false);
      this.fWebServer = getAttribute(rootElement, "webServer", getParameters(), false);
      this.fLogFile = getAttribute(rootElement, "logFile", getParameters(), false);
      // Only child elements named cacheProperties are used; if more than one appears, the last one
      // is kept.
      for (Node node = rootElement.getFirstChild(); node != null; node = node.getNextSibling()) {
         if (node instanceof Element && TCachePropertiesCfg.kTagRoot.equals(node.getNodeName())) {
            fCacheProperties = new TCachePropertiesCfg((Element) node, getParameters(), this);
         }
      }
      // Validity is set only after all attributes and the optional child have been read.
      SetValidity(true);
   }
}
