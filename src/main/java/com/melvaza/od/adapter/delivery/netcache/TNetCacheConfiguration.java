/*
 * Loads a NetCache configuration from an XML file into a tree of configuration objects. The
 * constructor parses the file with external DTD loading and external entities switched off, then
 * checks the root tag. It builds a TNetCacheServerSetCfg from each netCacheServerSet child, and
 * that object in turn builds one TNetCacheServerCfg per server. SetValidity(true) is reached only
 * when the root tag matches and nothing throws; every other path reports through CfgError instead.
 */
package com.melvaza.od.adapter.delivery.netcache;

import com.melvaza.log.TLogger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.Dictionary;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The NetCache configuration file:
 * &lt;netCacheConfiguration&gt;&lt;netCacheServerSet&gt;&lt;netCacheServer .../&gt;...
 */
public class TNetCacheConfiguration extends TNetCacheBaseCfg implements Serializable {

   protected static final String kTagRoot = "netCacheConfiguration";

   protected TNetCacheServerSetCfg fServerSet;

   public TNetCacheConfiguration(String filePath, Dictionary parameters, TLogger logger) throws FileNotFoundException {
      // The base is built with no element and no parent, because the root element is known only
      // after the file is parsed below.
      super(null, parameters, true, null);
      setLogger(logger);
      FileInputStream stream = new FileInputStream(filePath);
      try {
         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
         dbf.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE);
         // Do not resolve external entities
         dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
         dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         DocumentBuilder parser = dbf.newDocumentBuilder();
         Element rootElement = parser.parse(stream).getDocumentElement();
         if (!kTagRoot.equals(rootElement.getTagName())) {
            CfgError("***ERROR - Document element has invalid tag " + InQuotes(rootElement.getTagName()));
            // Returning here skips SetValidity(true); the finally block still closes the stream.
            return;
         }
         // If several netCacheServerSet elements are present, each one replaces the previous one,
         // so the last one wins.
         for (Node node = rootElement.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && TNetCacheServerSetCfg.kTagRoot.equals(node.getNodeName())) {
               fServerSet = new TNetCacheServerSetCfg((Element) node, getParameters(), this);
            }
         }
         SetValidity(true);
      } catch (Exception e) {
         CfgError("***ERROR - Could not read NetCache configuration " + filePath + ": " + e.getMessage());
      } finally {
         try {
            stream.close();
         } catch (java.io.IOException ignore) {
         }
      }
   }

   public TNetCacheServerSetCfg getServerSet() {
      return fServerSet;
   }
}
