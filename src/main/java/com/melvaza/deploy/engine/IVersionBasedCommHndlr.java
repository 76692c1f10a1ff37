package com.melvaza.deploy.engine;

import java.util.Properties;

/**
 * TAbstractGetInfoTalkHndlr creates implementations through Class.forName(...).newInstance(), so
 * each needs a public no-argument constructor. runTask returns the task as it comes back, not the
 * one passed in.
 */
public interface IVersionBasedCommHndlr
{

    /**
     *   Handling communication with the user.
     *   Must send commands to start the interworking
     *   and then recieve the task.
     *               @param odSocketPrxy talk handler used for communication
     *               @param localTask current version of the
     *                      remote task
     *               @param runProperties run properties
     *
     *               @return new version of the task
     */
    public IRemoteTask runTask(TGetInfoTalkHndlr odSocketPrxy,
                               IRemoteTask localTask,
                               Properties runProperties);



    /**
     *   Handling communication with the user.
     *   Must send commands to start the interworking
     *   and then recieve success notification.
     *               @param odSocketPrxy talk handler used for communication
     *               @param runProperties run properties
     *
     *               @return operation success indicator
     */
    public boolean runTaskRx(TGetInfoTalkHndlrRx odSocketPrxy,
                             Properties runProperties);
}
