package com.melvaza.od.adapter.delivery.appserver.weblogic;

import com.melvaza.od.adapter.util.AdapterException;
import com.melvaza.od.adapter.wlappserver.WLAppServerType;

/**
 * WebLogic AppServer "deploy" command.  
 * 
 *  
 */
class WLDeployCommand extends WLCommandBase
{

   /**
    * Constructor
    * 
    * @param appServerType the WLAppServerType corresponding to the WebLogic 
    *                     AppServer configuration file that the user provided
    *                     to the WebLogic Adapter
    * @throws AdapterException Exception occured.
    */
    public WLDeployCommand(WLAppServerType appServerType) throws AdapterException
    {
        super(appServerType);
        
        // Set after super() because the base constructor leaves the name unset and buildCmdLine
        // writes it as the deployer command.
        fCmdName = kDeployCmd;
        
        // The deploy element supplies the command options, including the exploded format the
        // adapter reads right after construction.
        fCommandOption = new WLDeployCommandOption(appServerType.getCommand().getDeploy());
    }
}
