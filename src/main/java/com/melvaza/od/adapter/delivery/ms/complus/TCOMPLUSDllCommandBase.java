/*
 * Builds the argument list for a COM+ DLL command: after the base arguments it adds the
 * application name, then paired path arguments for the DLL and, when set, its proxy/stub DLL and
 * type library, and finally the update-by-ProgID value.
 */
package com.melvaza.od.adapter.delivery.ms.complus;

import com.melvaza.od.adapter.mscomplus.COMPLUSApplicationType;
import com.melvaza.od.adapter.mscomplus.DLLType;
import com.melvaza.od.adapter.util.AdapterException;

/**
 * @class com.melvaza.od.adapter.delivery.ms.complus.TCOMPLUSDllCommandBase
 * 
 * Base class for the DLL command implementations.  
 */
abstract class TCOMPLUSDllCommandBase extends TCOMPLUSCommandBase {
    
    /**
     * Directory joined to each file name in the first argument of every path pair.
     */
    protected String fTargetDir = null;
    
    protected TCOMPLUSDllCommandBase(String targetDir, COMPLUSApplicationType appType, String odHome) {
        super(appType, odHome);
        fTargetDir = targetDir;        
    }
    
    public void buildCmdLine(DLLType dllType) throws AdapterException {
        super.buildCmdLine();
        fCommandLine.addArgument(getAppName());
        // Each pair joins a directory and file name with a backslash, so target dir C:\stage and
        // DLL a.dll give C:\stage\a.dll; the second argument uses the deployment directory
        // instead.
        fCommandLine.addArgument(IWOD_DLLRXPATH + "=" + fTargetDir + "\\" + dllType.getName());
        fCommandLine.addArgument(IWOD_DLLDEPPATH + "=" + dllType.getDeploymentDir() + "\\" + dllType.getName());
        if (dllType.isSetProxyStubDLL()) {
            fCommandLine.addArgument(IWOD_DLLPRXPATH + "=" + fTargetDir + "\\" + dllType.getProxyStubDLL());
            fCommandLine.addArgument(IWOD_DLLPDEPPATH + "=" + dllType.getDeploymentDir() + "\\" + dllType.getProxyStubDLL());
        }
        if (dllType.isSetTypeLibrary()) {
            fCommandLine.addArgument(IWOD_DLLTRXPATH + "=" + fTargetDir + "\\" + dllType.getTypeLibrary());
            fCommandLine.addArgument(IWOD_DLLTDEPPATH + "=" + dllType.getDeploymentDir() + "\\" + dllType.getTypeLibrary());
        }
        // Added whether or not the optional files are set.
        fCommandLine.addArgument(IWOD_UPDATE_BY_PROGID + "=" + dllType.getUpdateByProgID());
    }
}
