package com.melvaza.config100;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

/**
 * TODAdapterSet.java
 *
 */

public class TODAdapterSet
        extends TDeployBaseCfg implements Serializable {

    /***********************************************************************/
    /* ---------------------  Static Data Members -------------------------*/
    /***********************************************************************/

    protected static final boolean kDEBUG = false;

    /**
     * Root tag name; the protected constructor compares the element's tag with it when
     * chkElementType is set, and toString wraps the adapters in it.
     */
    protected static final String kTagRoot = "odAdapterSet";

    /**
     * The set containing the configuration data for all the OD Adapters.
     */
    protected HashMap fODAdapterSet;

    /**
     * Running count of how many OD Adapters are in fODAdapterSet.  It is
     * used as the hash key and to build a name for an adapter whose
     * adapter class is null.
     */
    protected int fODAdapterCount;

    /***********************************************************************/
    /* -------------------------     Services      ----------------------- */
    /***********************************************************************/

    /**
     * Return all of the TODAdapter objects which are contained in
     * the TODAdapterSet object for a configuration file.
     * @return the set of TODAdapter objects.
     */
    public HashMap getODAdapterSetHash() {
         return fODAdapterSet;
    }

    /**
     *  Increment the running count of how many adapters are in
     *  fODAdapterSet.    The synchronized  qualifier prevents
     *  multiple threads from using the counter at the same time, potentially
     *  creating duplicate names.
     */
    protected synchronized int updateReplicationCount() {
        // Pre-increment, so the first adapter gets 1; after three valid adapters the keys are "1",
        // "2" and "3".
        return ++fODAdapterCount;
    }

    /**
     * Return whether TODAdapterSet object is empty.
     */
    public boolean isEmpty() {
        return getODAdapterSetHash().isEmpty();
    }

    /**
     * Return the TODAdapter object for a given adapter name.
     */
    public TODAdapter getODAdapterByName(String name) {
        // A name is first tried as a sequence key, so "2" returns the second adapter stored.
        if (!isEmpty() && getODAdapterSetHash().containsKey(name))
             return (TODAdapter)getODAdapterSetHash().get(name);
        // Otherwise falls back to a linear search on the adapter class, returning the first match
        // in map iteration order; null when nothing matches.
        if (!isEmpty() && name != null) {
            Iterator iter = getODAdapterSetHash().values().iterator();
            while (iter.hasNext()) {
                TODAdapter adapter = (TODAdapter) iter.next();
                if (name.equals(adapter.getAdapterClass()))
                    return adapter;
            }
        }
        return null;
    }

    /**
     * Return the TODAdapterSet as a String.
     * @return the data contained by the TODAdapterSet object.
     */
    public String toString() {
        // Returns null, not an empty root element, when the set is invalid. Adapters appear in
        // HashMap iteration order, which need not match their order in the document.
        StringBuffer buf = new StringBuffer();
        if ( !isValid() )
            return null;
        buf.append("<" + kTagRoot + ">");
        if (fODAdapterSet != null) {
            Iterator iter = fODAdapterSet.values().iterator();
            while(iter.hasNext()) {
                  TODAdapter adapterCfg = (TODAdapter) iter.next();
                  buf.append(adapterCfg.toString());
             }
        }
        buf.append("</"+ kTagRoot + ">");
        return buf.toString();
    }

    /***********************************************************************/
    /* ------------------------      Interface    ------------------------ */
    /***********************************************************************/


    /**
     * Constructor.
     */
    protected TODAdapterSet(Element rootElement,
                            Dictionary parameters,
                            boolean chkElementType,
                            TBaseCfg parent) {

        super(rootElement, parameters, chkElementType, parent);

        // On a tag mismatch the constructor returns before the map is created, so fODAdapterSet
        // stays null.
        if (chkElementType) {
            String rootTag = rootElement.getTagName();
            if (!rootTag.equals(kTagRoot)) {
                String parms[] = new String[2];
                parms[0] = InQuotes(kTagRoot);
                parms[1] = InQuotes(rootTag);

                CfgError("OdCfgE0004", parms);
                logBoth("***ERROR - " +
                                "Attempt to create " +
                                parms[0] +
                                " from " +
                                parms[1] +
                                " element.");
                return;
            }
        }

        // Initial capacity 10 with load factor 10, so each bucket holds several entries before the
        // table grows.
        fODAdapterSet = new HashMap(10, (float) 10.0);
        fODAdapterCount = 0;

        if (!TraverseChildElements(rootElement,
                new TODAdapterSetChildVisitor(),
                parent)) {
            SetValidity(false);
            return;
        }

        // An adapterSet with no valid odAdapter child is invalid, and its map is dropped to null.
        if (fODAdapterSet.isEmpty()) {
            fODAdapterSet = null;
            SetValidity(false);
            return;
        }

        SetValidity(true);
    }


    /**
     * Constructor - parse the configuration from an input stream.
     */
    public TODAdapterSet(InputStream stream) {
        Document doc;  // The resultant Document object
        Element rootElement;   // The resultant root Document Element object
        // Receives the parser's warnings and errors. A fatal parse error also reaches the
        // SAXException handler below.
        ErrorHandler listener = new TConfigurationErrorListener();

        // Get a DocumentBuilder & parse the document
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Don't check the doc against the external DTD.
            dbf.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE);
            // Don't resolve external entities.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);


            DocumentBuilder parser = dbf.newDocumentBuilder();
            parser.setErrorHandler(listener);
            // Each failure below logs an error and returns with fODAdapterSet still null.
            doc = parser.parse( stream );   // parse document from stream
        }
        catch (IOException e) {
            String parms[] = new String[1];
            parms[0] = e.getMessage();

            CfgError("OdCfgE0007", parms);
            logBoth("***ERROR - " +
                            "Could not open InputStreamReader: " +
                            parms[0]);
            return;
        }
        catch (ParserConfigurationException e) {
            String parms[] = new String[1];
            parms[0] = e.getMessage();

            CfgError("OdCfgE0013", parms);
            logBoth("***ERROR - " +
                            "Parser error: " +
                            parms[0]);
            return;
        }
        catch (SAXException e) {
            String parms[] = new String[1];
            parms[0] = e.getMessage();

            CfgError("OdCfgE0013", parms);
            logBoth("***ERROR - " +
                            "Parser error: " +
                            parms[0]);
            return;
        }

        // Unlike the protected constructor, the root tag is not compared with kTagRoot here.
        rootElement = doc.getDocumentElement();   // begin

        fODAdapterSet = new HashMap(10, (float) 10.0);
        fODAdapterCount = 0;

        // A stream-built set is the top of the configuration tree, so children get no parent.
        TBaseCfg parent = null; // since this is the top root ...

        if (!TraverseChildElements(rootElement,
                new TODAdapterSetChildVisitor(),
                parent)) {
            SetValidity(false);
            return;
        }

        // Unlike the protected constructor, an empty result keeps an empty map and this
        // constructor leaves validity unset.
        if (!fODAdapterSet.isEmpty()) {
            SetValidity(true);
        }
    }


    /***********************************************************************/
    /*                          Helper Classes                             */
    /***********************************************************************/

    /**
     * Inner class to take care of tedious dispatching
     * of child elements to correct constructor.
     */

    private class TODAdapterSetChildVisitor
            implements TNodeVisitor {

        public TODAdapterSetChildVisitor() {
        }

        public boolean VisitNode(Node node,
                                 TBaseCfg parent) {

            // Assumes the traversal passes only element nodes; any other node type would fail this
            // cast.
            Element element = (Element) node;
            String tagName = element.getTagName();
            Dictionary parameters = getParameters();


            // Children with any other tag are skipped without a warning.
            if (tagName.equals("odAdapter")) {
                TODAdapter farm = new TODAdapter(element, parameters, parent);

                if (farm != null &&
                        farm.isValid()) {
                    // farm appears to be valid, now check the hash key ...
                    String adapterClass = farm.getAdapterClass();  // get the current name if it exists
                    // The counter advances only for valid adapters, and before the name check. An
                    // unnamed third adapter is named getName() + ".ReplFrm-3" and stored under
                    // "3".
                    String countStr = Integer.toString(updateReplicationCount());  // get the next sequential adapter number
                    if (adapterClass == null) {
                        // name does not exist, so generate one for this entry
                        StringBuffer buf = new StringBuffer();
                        buf.append(getName() + ".ReplFrm-" + countStr);
                        farm.setAdapterClass(buf.toString());
                    }

                    // Put the adapter into the adapter set hash
                    getODAdapterSetHash().put(countStr,farm);
                }
                else
                    farm = null;
            }
            // Always true, so one bad child never stops the traversal of its siblings.
            return true;
        }
    }

}
