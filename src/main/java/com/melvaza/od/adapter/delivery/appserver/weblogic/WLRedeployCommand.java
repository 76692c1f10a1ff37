package com.melvaza.od.adapter.delivery.appserver.weblogic;

import com.melvaza.od.adapter.util.AdapterException;
import com.melvaza.od.adapter.wlappserver.WLAppServerType;

/**
 * WebLogic AppServer "redeploy" command.  
 */
class WLRedeployCommand extends WLCommandBase
{
   /**
    * Constructor
    * 
    * @param appServerType the WLAppServerType corresponding to the WebLogic 
    *                     AppServer configuration file that the user provided
    *                     to the WebLogic Adapter
    * @throws AdapterException Exception occured.
    */
    public WLRedeployCommand(WLAppServerType appServerType) throws AdapterException
    {
        super(appServerType);
        
        // These fields are assigned after super returns, so the base constructor cannot see them.
        fCmdName = kRedeployCmd;
        
        // A null redeploy element still yields an option object, just with no options set.
        fCommandOption = new WLRedeployCommandOption(appServerType.getCommand().getRedeploy());
    }
}
