/*
 * Install-DLL command for a COM+ application: it sets the install operation code and extends the
 * base DLL command line with one argument giving the DLL type.
 */
package com.melvaza.od.adapter.delivery.ms.complus;

import com.melvaza.od.adapter.mscomplus.COMPLUSApplicationType;
import com.melvaza.od.adapter.mscomplus.DLLType;
import com.melvaza.od.adapter.util.AdapterException;

/**
 * @class com.melvaza.od.adapter.delivery.ms.complus.TCOMPLUSInstallDllCommand
 * 
 * IWOD install DLL command implementation. 
 */
class TCOMPLUSInstallDllCommand extends TCOMPLUSDllCommandBase {

    protected TCOMPLUSInstallDllCommand(String targetDir, COMPLUSApplicationType appType, String odHome) {
        super(targetDir, appType, odHome);
        fOperation = IWOD_OP_INSTALLDLL;
    }
 
    public void buildCmdLine(DLLType dllType) throws AdapterException {
        super.buildCmdLine(dllType);
        // Appended after the base arguments as IWOD_DLLTYPE=value, where value is the event
        // constant for a DLL flagged as an event DLL and the component constant otherwise.
        fCommandLine.addArgument(IWOD_DLLTYPE + "=" + (dllType.getIsEventDLL() ? IWOD_DLLTYPE_EVENT : IWOD_DLLTYPE_COMPONENT));
    }
}
