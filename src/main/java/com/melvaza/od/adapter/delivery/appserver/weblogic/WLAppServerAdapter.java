/*
 * Picks the WebLogic adapter that does the real work by reading the root element of the
 * substituted config document. A missing or blank schemaVersion attribute selects
 * WLAppServerAdapter81, and any other value selects WLAppServerAdapterNew. deploy and rollback
 * each open a "wlas" logger, run init to parse and pick the delegate, forward the call to it, and
 * then close the appender. init copies this adapter's deploy attributes and manifest onto the
 * delegate, so it must run before the delegate is used.
 */
package com.melvaza.od.adapter.delivery.appserver.weblogic;

import com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;
import com.melvaza.xml100.xml.TXMLParser;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class WLAppServerAdapter extends IWODDeliveryAdapter {

    /**
     * Root attribute whose value alone decides which delegate class is built.
     */
    protected static final String kSchemaVersion = "schemaVersion";

    /**
     * Delegate chosen by init; it is rebuilt on every deploy or rollback call, so no state carries
     * over between calls.
     */
    private IWODDeliveryAdapter fWLAdapter = null;
    private Logger fLogger;

    /**
     * Returns false if parsing throws or no delegate exists; on true the delegate holds the same
     * deploy attributes and manifest as this adapter.
     */
    private boolean init() {
	try {
	    InputSource cfgWithSubst = getCfgSubst();
	    TXMLParser parser = new TXMLParser();
	    Document doc = parser.Parse(cfgWithSubst);

	    Element rootElement = doc.getDocumentElement();
	    // DOM getAttribute yields an empty string for an absent attribute, so the trim test covers
	    // both absent and blank; for example schemaVersion="  " still selects
	    // WLAppServerAdapter81.
	    String schemaVersion = rootElement.getAttribute(kSchemaVersion);
            if ((schemaVersion == null) || 
                (schemaVersion.trim().length() == 0)) {
		fWLAdapter = new WLAppServerAdapter81(fLogger, doc);
            } else {
		fWLAdapter = new WLAppServerAdapterNew(fLogger, doc);
            }
        } catch (Exception e) {
            // The logger may be null if the factory returned none, so logging is guarded here.
            if (fLogger != null) {
                fLogger.debug(
                    "Caught exception in parsing WebLogic AppServer adapter config file.", e);
                fLogger.error("Invalid WebLogic AppServer config file.");
            }
            return false;
        }
        if (fWLAdapter == null) {
            fLogger.error("Initialization of WebLogic AppServer adapter failed.");
            return false;
        }

        // Inherit member variables to the newly loaded WebLogic deploy adapter.
        fWLAdapter.setDeployAttributes(fDeployName,
                                       fDeploySuffix, 
                                       fSourceHost, 
                                       fOdHome, 
                                       fRollOverSize, 
                                       fLogDirPath,                             
                                       fLegName,
                                       fLogLevel, 
                                       fLogLayoutPattern, null);

        // Passing the manifest path and parameter gives the delegate the same manifest items and
        // target config parameter that this adapter received.
        fWLAdapter.createManifest(fManifestPath, fParameter);
        return true;
    }

    /**
   * @see com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter#deploy()
   */
    public boolean deploy() {
	
        // The logger is created before init so that parse errors from init are written to the same
        // log the delegate uses.
        fLogger = AdapterLoggerFactory.getLogger(
            this.getClass().getName(), fLogLevel, fLogLayoutPattern,
            fLogDirPath, fLegName, "wlas");
      
        if (!init()) {
            if (fLogger != null) {
                fLogger.error("Initialize WebLogic AppServer adapter failed.");
            }
            return false;
        }
        boolean result  = fWLAdapter.deploy();
        if (fLogger != null) {
            AdapterLoggerFactory.closeAppender(fLogger);
        }
      
        return result;
    }

    /**
   * @see com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter#rollback()
   */
    public boolean rollback() {
	
        // Rollback is built the same way as deploy; what rollback means is left entirely to the
        // delegate.
        fLogger = AdapterLoggerFactory.getLogger(
            this.getClass().getName(), fLogLevel, fLogLayoutPattern,
            fLogDirPath, fLegName, "wlas");
      
        if (!init()) {
            if (fLogger != null) {
                fLogger.error("Initialize WebLogic AppServer adapter failed.");
            }
            return false;
        }
        boolean result = fWLAdapter.rollback();
        if (fLogger != null) {
            AdapterLoggerFactory.closeAppender(fLogger);
        }
      
        return result;
    }

}
