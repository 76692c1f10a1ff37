/*
 * Builds the deletedll cscript call from the shared DLL arguments, plus an
 * iwod_attemptAppDeleteOnDLLDelete argument carrying the DLL's configured value of that setting.
 */
package com.melvaza.od.adapter.delivery.ms.complus;

import com.melvaza.od.adapter.mscomplus.COMPLUSApplicationType;
import com.melvaza.od.adapter.mscomplus.DLLType;
import com.melvaza.od.adapter.util.AdapterException;

/**
 * @class com.melvaza.od.adapter.delivery.ms.complus.TCOMPLUSDeleteDllCommand
 * 
 * IWOD delete DLL registration properties. 
 */
class TCOMPLUSDeleteDllCommand extends TCOMPLUSDllCommandBase {

    protected TCOMPLUSDeleteDllCommand(String targetDir, COMPLUSApplicationType appType, String odHome) {
        super(targetDir, appType, odHome);
        fOperation = IWOD_OP_DELETEDLL;
    }
 
    /**
     * The flag is appended last, after every argument the DLL base class adds.
     */
    public void buildCmdLine(DLLType dllType) throws AdapterException {
        super.buildCmdLine(dllType);
        fCommandLine.addArgument(IWOD_PUSHUP_DELETE + "=" + dllType.getAttemptAppDeleteOnDLLDelete());
    }
}
