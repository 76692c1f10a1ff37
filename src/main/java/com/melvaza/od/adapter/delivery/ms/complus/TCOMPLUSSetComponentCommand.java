/*
 * Builds the command that sets one COM+ component's properties. The base arguments come first,
 * then the application name, then the component's ProgID as IWOD_PROGID=value, and then the
 * properties added by getProperties.
 */
package com.melvaza.od.adapter.delivery.ms.complus;

import com.melvaza.od.adapter.mscomplus.COMPLUSApplicationType;
import com.melvaza.od.adapter.mscomplus.ComponentType;
import com.melvaza.od.adapter.util.AdapterException;

/**
 * @class com.melvaza.od.adapter.delivery.ms.complus.TCOMPLUSSetComponentCommand
 *
 * IWOD set component properties command implementation.
 */
class TCOMPLUSSetComponentCommand extends TCOMPLUSCommandBase {
    
    protected TCOMPLUSSetComponentCommand(COMPLUSApplicationType appType, String odHome){
        super(appType, odHome);
        // The operation code is assigned after the base constructor has run, so this value is the
        // one in effect.
        fOperation = IWOD_OP_SETCOMP;
    }
    
    public void buildCmdLine(ComponentType component) throws AdapterException {
        super.buildCmdLine();
        fCommandLine.addArgument(getAppName());
        fCommandLine.addArgument(IWOD_PROGID + "=" + component.getProgID());
        getProperties(component.getProperties());
    }    
}
