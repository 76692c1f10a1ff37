package com.melvaza.od.adapter.delivery.appserver.weblogic;

import com.melvaza.od.adapter.util.AdapterException;
import com.melvaza.od.adapter.wlappserver.WLAppServerType;

/**
 * Undeploy command
 */
class WLUndeployCommand extends WLCommandBase
{
  /**
   * constructor
   * 
   * @param appSvrType_ top level app server information
   * @throws AdapterException
   */
  public WLUndeployCommand(WLAppServerType appSvrType_)
      throws AdapterException {
    // let the base constructor set things up
    super(appSvrType_);
    // set command
    fCmdName = kUndeployCmd;
    // load in undeploy option
    fCommandOption = new WLUndeployCommandOption(appSvrType_
        .getCommand().getUndeploy());
  }
}
