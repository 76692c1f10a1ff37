/*
 * Copies the deploy settings of a configuration DeployType into the option setters of
 * WLCommandOptionBase. Targets, sub-module targets, id and plan are copied only when the type
 * reports them as set, while deployment name, upload and exploded format are copied
 * unconditionally.
 */
package com.melvaza.od.adapter.delivery.appserver.weblogic;

import com.melvaza.od.adapter.wlappserver.DeployType;

/**
 * Options of the WebLogic Server deploy command.
 */
class WLDeployCommandOption extends WLCommandOptionBase
{
    /**
     * Constructor
     * 
     * @param deployType Deploy type from the configuration file
     */
    public WLDeployCommandOption(DeployType deployType)
    {
        // A null type copies nothing, so every option keeps the base class default.
        if (deployType == null)
            return;
        
        if (deployType.isSetTargets())
            setTargets(deployType.getTargets());
        if (deployType.isSetSubModuleTargets())
            setSubModuleTargets(deployType.getSubModuleTargets());
        if (deployType.isSetId())
            setId(deployType.getId());
        setDeploymentName(deployType.getDeploymentName());
        if (deployType.isSetPlan())
            setPlan(deployType.getPlan());
        setUpload(deployType.getUpload());
        setExplodedFormat(deployType.getExplodedFormat());
    }
}
