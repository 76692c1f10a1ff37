package com.melvaza.od.adapter.delivery.appserver.iis;

import com.melvaza.od.adapter.util.AdapterException;

import org.apache.log4j.Logger;

/**
 * IISAppServerBase.java implments the building block
 * methods for parsing the XML and passing it to underlying
 * system
 */
public abstract class IISAppServerBase
{
    /**
     * The native library is loaded once, when this class is first initialized. The native
     * createWebSite and createVirtualDirectory in the subclasses depend on it. If it cannot be
     * loaded, an UnsatisfiedLinkError is thrown when the first subclass instance is created.
     */
    static
    {
        System.loadLibrary("iwiisdeladpt");
    }

    protected IisAdapterConfigurationDocument.IisAdapterConfiguration fIISAdapterConf;

	protected Logger logger;
	
    protected IISAppServerAdapter fIISAppServerAdapter;

    IISAppServerBase(IISAppServerAdapter iisAdapter, 
    		IisAdapterConfigurationDocument.IisAdapterConfiguration iisAdapterconf, Logger logger) 
    {
        this.fIISAdapterConf 	= iisAdapterconf;
        this.fIISAppServerAdapter   = iisAdapter;
        this.logger = logger;
    }
    
    /**
     * Implements the parse method for the IIS Application
     * Server Delivery.
     * @throws com.melvaza.od.adapter.util.AdapterException
     */
    public abstract void parse() throws AdapterException;

    /**
     * Execute method for the IIS delivery application
     * server.  The execute method in turn calls the native
     * library method through JNI.
     * @return the result of the native call
     */
    public abstract boolean execute();

    /**
     * Logs the information into the log file for the adapter
     * @param msg
     */
    public void printInfoToLogger(String msg)
    {
        // Null messages are dropped instead of logged.
        if(msg != null) {
            logger.info(msg);
        }
    }

    /**
     * Logs the error into the log file for the adapter
     * @param msg
     */
    public void printErrorToLogger(String msg)
    {
        if(msg != null) {
            logger.error(msg);
        }
    }
}
