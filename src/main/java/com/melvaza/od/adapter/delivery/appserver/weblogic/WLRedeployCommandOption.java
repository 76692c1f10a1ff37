/*
 * Copies the redeploy settings of a configuration RedeployType into the WLCommandOptionBase
 * setters, the same way the deploy options are copied but with a retire timeout added. Targets,
 * sub-module targets, id, plan and retire timeout are copied only when set, while deployment name,
 * upload and exploded format are copied unconditionally.
 */
package com.melvaza.od.adapter.delivery.appserver.weblogic;

import com.melvaza.od.adapter.wlappserver.RedeployType;

/**
 * Options of the WebLogic Server redeploy command.
 */
class WLRedeployCommandOption extends WLCommandOptionBase
{
    /**
     * Constructor
     * 
     * @param redeployType Redeploy type from the configuration file
     */
    public WLRedeployCommandOption(RedeployType redeployType)
    {
        // A null type copies nothing, so the base defaults stay.
        if (redeployType == null)
            return;
        
        if (redeployType.isSetTargets())
            setTargets(redeployType.getTargets());
        if (redeployType.isSetSubModuleTargets())
            setSubModuleTargets(redeployType.getSubModuleTargets());
        if (redeployType.isSetId())
            setId(redeployType.getId());
        setDeploymentName(redeployType.getDeploymentName());
        if (redeployType.isSetPlan())
            setPlan(redeployType.getPlan());
        setUpload(redeployType.getUpload());
        setExplodedFormat(redeployType.getExplodedFormat());
        if (redeployType.isSetRetireTimeout())
            setRetireTimeout(redeployType.getRetireTimeout());
    }
}
