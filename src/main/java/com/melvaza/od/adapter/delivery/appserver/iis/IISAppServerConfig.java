/*
 * Turns the substituted adapter configuration into one IIS delivery. processConfig reads the XML
 * from the InputSource's character stream, validates it against its XMLBeans schema, then checks
 * that exactly one of the WebSite or VirtualDirectory elements is present and builds the matching
 * IISAppServerBase subclass. That handler's parse must run before execute, because parse fills the
 * values that execute passes to the native call. The boolean from execute is returned to
 * IISAppServerAdapter.deploy.
 */
package com.melvaza.od.adapter.delivery.appserver.iis;

import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.od.adapter.util.AdapterException;

import java.io.Reader;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlOptions;
import org.xml.sax.InputSource;

/**
 * IISAppServerConfig implements the processConfig method
 * to parse and validate the XML and run the WebSite or
 * VirtualDirectory delivery.
 */
public class IISAppServerConfig
{
    private IISAppServerBase fAppServerBase;

    private IISAppServerAdapter fAppServerAdapter;

	protected Logger logger;

    IISAppServerConfig(IISAppServerAdapter appServerAdapter, Logger logger)
    {
        this.fAppServerAdapter = appServerAdapter;
        this.logger = logger;
    }
    
    /**
     * @param cfgWithSubst
     * @return the result of the delivery
     * @throws AdapterException
     * @throws TRetrievalUtilException
     */
    public boolean processConfig(InputSource cfgWithSubst)
        throws AdapterException, TRetrievalUtilException
    {
        // deploy passes the config along even when it is null, so a missing config ends here and
        // deploy's catch turns it into a false result.
        if (cfgWithSubst == null)
        {
            throw new TRetrievalUtilException("***ERROR - IIS Adapter config file is not provided or is invalid.");
        }
                
        IisAdapterConfigurationDocument iisAdapterConfDoc = null;	        	
        try {
        	Reader reader = cfgWithSubst.getCharacterStream();
        	iisAdapterConfDoc = IisAdapterConfigurationDocument.Factory.parse(reader);
        }
        catch(Exception e) 
        {
        	// Any read or parse failure is rewrapped, so callers see one exception type.
        	throw new TRetrievalUtilException(e);
        }

        //Create an XmlOptions instance and set the error listener.
        XmlOptions validateOptions = new XmlOptions();
        // The listener collects XmlError objects during validate, and nothing reads it when the
        // document is valid.
        ArrayList errorList = new ArrayList();
        validateOptions.setErrorListener(errorList);

        //Validate the XML.
        boolean isValid = iisAdapterConfDoc.validate(validateOptions);

        //Throw on the first error if the XML is invalid.
        if (!isValid)
        {

            for (int i = 0; i < errorList.size(); i++)
            {
                // Only the first entry is ever reported, because the throw below leaves the loop
                // on its first pass.
                XmlError error = (XmlError) errorList.get(i);

                String errorMsg = error.getMessage() + TOdUtil.LINE_SEPARATOR;
                // The cursor text shows the offending XML fragment, so the user can find it in the
                // config.
                errorMsg += "Location of invalid XML: " +
                        error.getCursorLocation().xmlText() + TOdUtil.LINE_SEPARATOR;

                throw new TRetrievalUtilException("***ERROR - " + errorMsg);                    
            }
        }


        boolean                                              returnStatus   = true;

        IisAdapterConfigurationDocument.IisAdapterConfiguration  iisAdapterConf = iisAdapterConfDoc.getIisAdapterConfiguration();

        WebSiteDocument.WebSite                              website        = iisAdapterConf.getWebSite();
        VirtualDirectoryDocument.VirtualDirectory            virtualdir     = iisAdapterConf.getVirtualDirectory();

        // This is checked before either handler is built, so a config with both elements never
        // reaches parse.
        if (website != null && virtualdir != null)
        {
            logger.error("Found website and virtual directory tags.");
            throw new AdapterException ("XML Tags WebSite and Virtual Directory cannot be present at the sametime.");
        }

        if (website != null)
        {
            logger.info    ("WebSite tag is present in the config file.");
            this.fAppServerBase = new IISAppServerWebSite(this.fAppServerAdapter,iisAdapterConf, logger);
        }
        
        if(virtualdir != null)
        {
            logger.info    ("Virtual Directory tag is present in the config file.");
            this.fAppServerBase = new IISAppServerVirtualDirectory(this.fAppServerAdapter,iisAdapterConf, logger);
        }
            
        // This is checked after the two assignments. With neither element present, fAppServerBase
        // stays null and must not reach the parse call below.
        if(virtualdir == null && website == null) {
            logger.error("No valid element(WebSite or VirtualDirectory) is present.");
            throw new AdapterException("Either WebSite or Virtual XML tag must be present.");
        }

        // parse may throw AdapterException for blank names or bad bindings, and then execute and
        // the native call never run.
        this.fAppServerBase.parse();
        returnStatus = this.fAppServerBase.execute();

        return returnStatus;
    }
}
