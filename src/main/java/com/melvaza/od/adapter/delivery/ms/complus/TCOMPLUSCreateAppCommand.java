/*
 * Builds the createapp cscript call: after the common script, no-logo and operation arguments, it
 * adds Name=<application name>, then ID=<id> when an ID is set and non-empty, then one argument
 * per configured application property.
 */
package com.melvaza.od.adapter.delivery.ms.complus;

import com.melvaza.od.adapter.mscomplus.COMPLUSApplicationType;
import com.melvaza.od.adapter.util.AdapterException;

/**
 * @class com.melvaza.od.adapter.delivery.ms.complus.TCOMPLUSCreateAppCommand
 * 
 * Create iwod App command implementation.
 */
class TCOMPLUSCreateAppCommand extends TCOMPLUSCommandBase {
    
    protected TCOMPLUSCreateAppCommand(COMPLUSApplicationType appType, String odHome){
        super(appType, odHome);
        fOperation = IWOD_OP_CREATEAPP;
    }
    
     public void buildCmdLine() throws AdapterException {
        super.buildCmdLine();
        fCommandLine.addArgument(APP_NAME + "=" + fAppType.getName());
        if (fAppType.isSetID() && !fAppType.getID().equals("")) {
            fCommandLine.addArgument(APP_ID + "=" + fAppType.getID());
        }
        if (fAppType.isSetProperties()) {
            getProperties(fAppType.getProperties());
        }
    }
}
