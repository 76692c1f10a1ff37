package com.melvaza.od.adapter.payload.scm.cvs;

import com.melvaza.deploy.util.TODAdapterUtil;
import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.od.adapter.cvs.CVSCheckoutType;
import com.melvaza.od.adapter.cvs.CVSType;
import com.melvaza.od.adapter.cvs.CvsDocument;
import com.melvaza.od.adapter.payload.scm.TODScmAdapterEx;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;

import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlOptions;
import org.xml.sax.InputSource;

/**
 * SCM adapter for CVS. It calls the execute() method to do the CVS checkout
 * work and returns the resulting file list.
 *
 */
public class IWODCvsAdapter extends TODScmAdapterEx {

    /**
     * Set by execute and read later by getFileList to get the checked out files.
     */
    private TCvsCommandBase cvsCommand = null;

    /**
     * Parses the adapter configuration, validate against the schema, configure
     * and run the check out command. If the methods fails, it throws an
     * exception.
     *
     * @param cfgWithSubst    the configuration data for CVS adapter
     * @param adapterMap    all information needed by cvs adapter
     * @throws Exception if errors occur during parsing, validation or running cvs checkout command.
     */
    public void execute(InputSource cfgWithSubst, Map adapterMap)
            throws Exception {
        if (cfgWithSubst == null) {
            throw new TRetrievalUtilException(
                    "***ERROR - SCM config file is not provided or is invalid.");
        }

        CvsDocument cvsDoc = null;
        /* parse the configuration file */
        try {
            Reader configReader = cfgWithSubst.getCharacterStream();
            cvsDoc = CvsDocument.Factory.parse(configReader);
        } catch (Exception e) {
            // Parse errors are wrapped so that callers handle a single exception type.
            throw new TRetrievalUtilException(e);
        }

        XmlOptions ops = new XmlOptions();
        final ArrayList errorList = new ArrayList();
        ops.setErrorListener(errorList);
        // Validate against the schema. If it has validation errors,
        // the first one is reported and the transfer stops.
        if (!cvsDoc.validate(ops)) {
            // Throws on the first error, so the later ones are not reported.
            for (int i = 0; i < errorList.size(); i++) {
                XmlError error = (XmlError) errorList.get(i);
                String msg = error.getMessage()
                        + TOdUtil.LINE_SEPARATOR
                        + "Location of invalid XML: "
                        + error.getCursorLocation().xmlText()
                        + TOdUtil.LINE_SEPARATOR;
                throw new TRetrievalUtilException("***ERROR - " + msg);
            }
        }

        // The schema validation passed, iterate the element and determine
        // which ScmAdapter command it is using.
        final CVSType cvsType = cvsDoc.getCvs();

        if (cvsType.isSetName()) {
            String nameSCMConfigItem = cvsType.getName();
            logger.info("SCM config name: " + nameSCMConfigItem);
        }

        BigDecimal schemaVersion = cvsType.getSchemaVersion();
        // The version is compared as a number, so "1" and "1.0" both pass and "1.1" is rejected.
        if ((schemaVersion != null) && (1 == schemaVersion.doubleValue())) {
            CVSCheckoutType checkout = cvsType.getCvsCheckout();
            if (checkout == null) {
                throw new TRetrievalUtilException("***ERROR - Invalid CVS configuration command.");
            } else {
                String tempDir = getTempDir(adapterMap);
                cvsCommand = new TCvsCheckoutCommand(checkout, tempDir);
                if (cvsCommand != null) {
                    cvsCommand.setExecPath(cvsType.getExecPath());
                    cvsCommand.run(logger);
                }
            }
        } else {
            throw new TRetrievalUtilException("***ERROR - Invalid CVS XML schema version.");
        }
    }

    /**
     * Runs the CVS checkout and returns the list of checked out files.
     * The query format is rejected.
     *
     * @param area          unused area parameter
     * @param cfgWithSubst  the configuration data for CVS adapter
     * @param parameter     unused parameter
     * @param isQuery       must be false
     * @param adapterMap    all information needed by cvs adapter
     * @return          An Iterator of file list
     */
    public Iterator getFileList(String area, InputSource cfgWithSubst,
                                String parameter, boolean isQuery, Map adapterMap) {
        try {
            if (isQuery) {
                throw new TRetrievalUtilException("***ERROR - Should not be the query format.");
            }
            // Setup with the "cvs" name comes before any use of the logger.
            init(adapterMap, "cvs");
            // Outputs the configuration information
            TODAdapterUtil.logConfiguration(cfgWithSubst, logger);
            logger.info("Starting a SCM data aggregation from *** CVS *** ...");

            execute(cfgWithSubst, adapterMap);

            // Stays null, and null is returned, when no checkout command was built.
            Iterator fileList = null;
            if (cvsCommand != null)
                fileList = cvsCommand.getFileList(logger);
            logger.info("Successfully aggregate data from CVS system.");
            return fileList;
        } catch (TRetrievalUtilException re) {
            logger.error(re);
            logger.debug("Error on accessing CVS", re);
            // Exceptions already carrying an adapter message are rethrown unchanged.
            throw re;
        } catch (Exception e) {
            logger.error("General exception", e);
            // Other exceptions are replaced by a generic message; the details go only to the log.
            throw new TRetrievalUtilException("***ERROR - Unexpected error found! Please check log files for error details!");
        } finally {
            // Runs on success and on failure.
            AdapterLoggerFactory.closeAppender(logger);
        }
    }

}
