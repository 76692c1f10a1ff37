package com.melvaza.deploy.engine;

import com.melvaza.deploy.adapters.od.TOdSocket;
import com.melvaza.deploy.util.TFeatureManager;
import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.log.TLogger;

import java.io.IOException;
import java.util.Properties;

/**
 * Receiver side talk handler that runs remote tasks sent by the sender.
 */
public class TGetInfoTalkHndlrRx extends TAbstractGetInfoTalkHndlr   {
    /**
     * runTask replaces this with the receiver's properties, so REMACTIONALLOWED is read from
     * those, not from what the sender sent.
     */
    private Properties fSenderProperties = null;

    /**
     * Set logger on the talk handler
     * 
     * @param  logger
     */
    public void setLogger(TLogger logger){
		fLogger = logger;		
    }
    
    /**
     * Private routine to process the properties sent from the sender during the 'connect' phase.
     */
    private void initSenderProperties(){
    	try {
    		// the newline read is necessary in order to skip over the first data transfer phase.
    		String data = odSocketPrxy.readLine();
    		log( "Sender message " + data );	
    		log( "Initializing Rx with the sender properties" );

    		odSocketPrxy.writeLine("IW_BEGIN_PING_SETUP");	
    		String rcvrMsgStr = null;
    		rcvrMsgStr = odSocketPrxy.readLongLine();
    		fSenderProperties=TOdUtil.stringToProperties(rcvrMsgStr);
    		odSocketPrxy.writeLine("IW_END_PING_SETUP");

    		log( "Completed Initializing Rx with the sender properties" );
    	}
    	catch( TAgentException ae ) {
    		throw( ae );
    	}
    	catch( Exception e ) {
    		TAgentException ae = new TAgentException("AGENT_RECEIVER_FAILED" );
    		ae.setDetails(TLogUtil.stackTrace(e));
    		throw ae;
    	} 		
    }

    /**
     * Returns the properties received from the sender.
     * 
     * @return  sender properties
     */
    public Properties getSenderProperties(){
        return fSenderProperties;
    }
    
    /**
     * The constructor blocks on the setup exchange, and any failure surfaces from here as
     * TAgentException.
     */
    public TGetInfoTalkHndlrRx(TOdSocket odSocket,int timeOut) {
        //-- the sender properties are read right away while setting up the connection
        odSocketPrxy = new TOdSocketPrxy(odSocket, timeOut);
        initSenderProperties();
    }
    
    /**
     * Get the feature manager
     * 
     * @return  feature manager
     */
     public TFeatureManager getFeatureManager(){
            return new TFeatureManager((String)fSenderProperties.get(TDeployAttrs.EXTSNDRVERSION),
                    TDeploySvrEngine.getOdVersion());
     }

    /**
     * Ensure the remote action is allowed
     * 
     * @exception TAgentException if the remote action is not allowed
     */
    protected void enforceRemoteActionInvocation() throws IOException, TAgentException{
        String remoteAction = (String) fSenderProperties.get(TDeployAttrs.REMOTEACTION);
        String allowed = (String) fSenderProperties.get(TDeployAttrs.REMACTIONALLOWED);
        
        // Only "true" in any case allows the action. A missing key gives null, which
        // Boolean.valueOf treats as false.
        if (Boolean.valueOf(allowed))
            return;
        //-- remote action is not allowed.
        //-- send RCV not allowed msg to initiater
        odSocketPrxy.writeLine("IW_REMACTION_NOT_ALLLOWED");
        TAgentException ae = new TAgentException("AGENT_RECEIVER_FAILED" );
        ae.setDetails("Remote action[" + remoteAction + "] is not allowed on this host" );
        throw ae;
    }
    
    /**
     * Return logger held by this instance.
     */
    protected TLogger getLogger(){
        return fLogger;
    }
    
    /**
     * Run the version based task. This method gets called from the "receiver" to run the task on Rx side.
     * This is a version based method.
     * 
     * @param  rcvProperties task properties
     * 
     * @return  returns task's state
     */
   public boolean runTask(Properties rcvProperties){
       try{
           fSenderProperties=rcvProperties;
           //-- check if remote action is allowed
           enforceRemoteActionInvocation();
           
           log( "Begin remote task message to sender" );

           writeLine("IW_BEGIN_PING_TASK");
           IVersionBasedCommHndlr commHndlr = getVersionBasedCommHndlr(rcvProperties);
           boolean ret = true;
           if( commHndlr == null ) {
               ret = false;
               log("Though the server is remote action capable this feature is turned off ");
           }
           else{
            ret = commHndlr.runTaskRx( this, rcvProperties  );
           }
           //--wait for ping_close command asap if this is a get info test
           log( "Request to complete remote task operation" );	    
           String rcvrMsgStr = null;
           // Expected to be IW_PING_CLOSE. The finally block closes the connection whatever
           // arrives, so closeCommunication may run twice.
           rcvrMsgStr =  odSocketPrxy.readLine();
           closeOnRequest(rcvrMsgStr);
           log( "End remote task operation." );
           return ret;
       }
       catch( TAgentException ae ) {
           throw( ae );
       }
       catch( Exception e ) {
           TAgentException ae = new TAgentException("AGENT_RECEIVER_FAILED" );
           ae.setDetails(TLogUtil.stackTrace(e));
           throw ae;
       }
       finally{
           // This also runs after a refusal, so the sender still gets IW_PING_CLOSE unless the
           // write fails.
           closeCommunication();
       }
   }

   private void closeOnRequest(String msg){
       if ( msg != null && msg.length() == "IW_PING_CLOSE".length() && 
               msg.equalsIgnoreCase("IW_PING_CLOSE")){
           closeCommunication();
       }
   }

   /**
    * Close this connection with the "Sender"
    */

    public void closeCommunication(){	
        // Errors are swallowed, so a repeated call on an already closed socket does not throw.
        try{
            odSocketPrxy.writeLine("IW_PING_CLOSE");
            odSocketPrxy.close();		
        }
        catch(Exception e ){
            
        }
    }
    
}
