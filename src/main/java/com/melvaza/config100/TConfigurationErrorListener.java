package com.melvaza.config100;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 *
 * Error listener that silently ignores all parser warnings and errors.
 *
 */
public class TConfigurationErrorListener implements ErrorHandler
{

        /**
         * Each callback returns without throwing, so this handler itself never aborts a parse.
         */
        public void warning(SAXParseException err) 
        {
        }

        public void fatalError(SAXParseException err) 
        {
        }

        public void error(SAXParseException err)
        {
        }
}
