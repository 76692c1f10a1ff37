package com.melvaza.deploy.engine;

import com.melvaza.deploy.util.TLogUtil;

import java.util.Properties;

/**
 * This class provides 6.1 version based implementation of class of type ICommHndlr. An instance of this class is set 
 * as an actual commHndlr if a 6.1 version support for get info feature is provided. It is used by both the sender
 * and the receiver side.
 */

public class TGetInfoV61000 implements IVersionBasedCommHndlr {

    protected TGetInfoV61000() {
    }

    /**
     * The sender sends the task file, then receives the updated one. This must stay in step with
     * runTaskRx, which receives and then sends.
     */
    public IRemoteTask runTask(TGetInfoTalkHndlr talkHndlr, IRemoteTask task, Properties senderProps){

    	TmpFile tmpFile = null;
    	try{		
    		talkHndlr.log( "Sending remote task to Rx" );
            
    		tmpFile = talkHndlr.getTmpObjFile(senderProps);
    		talkHndlr.log("Sender Remote Object is stashed in " + tmpFile.getFullFilePath());
    		talkHndlr.flattenTaskToFile( task, tmpFile.getFullFilePath());
    		talkHndlr.sendFile(tmpFile.getFullFilePath());
            
    		talkHndlr.log( "Receiving completed remote task from Rx" );

    		//--now pack the retuned object in the ostream to a file and load the generic receiver object 
    		//  at the sender
    		talkHndlr.receive(tmpFile.getFullFilePath());
    		task = talkHndlr.inflateFileToTask( tmpFile.getFullFilePath() );
            
            //-- TODO do something smart based on the error status returned.
    		String rcvrMsgStr = null;		
            
    		//--validate
    		if ( task instanceof IRemoteTask) {
    			talkHndlr.log( "Successfully reloaded remote task from rcv" );
    		}
    			
    		return( task );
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
    		// The temp file is removed on both success and failure.
    		if (tmpFile != null)
    			tmpFile.cleanup();
    	}
    }

    /**
     * This methods gets invoked from the Rx side to get the task and exeucte it. This covers version 6.1 and above
     * 
     * @param  talkHndlrRx  Rx side handler
     * @param  rcvProperties rcv side properties.
     * 
     * @return boolean 
     */
    public boolean runTaskRx(TGetInfoTalkHndlrRx talkHndlrRx, Properties rcvProperties){
    
        //-- plan: get the task from sender, unload the task (we will use a suitable way).
        //		 : cast the loaded object to IRemoteTask.
    	//       : call doTask() method on IRemoteTask.
    	 
    	TmpFile tmpFile = null;	   	
    	try{		
    		talkHndlrRx.log( "Received remote task from sender" );

    		tmpFile = talkHndlrRx.getTmpObjFile(rcvProperties);
    		
    		String rcvrMsgStr = null;

    		talkHndlrRx.log("Rcv Remote Object is stashed in " + tmpFile.getFullFilePath());
    	
    		// Receive, run, send back: the reverse of the sender's order.
    		talkHndlrRx.receive( tmpFile.getFullFilePath() );
    		
    		IRemoteTask task = talkHndlrRx.inflateFileToTask( tmpFile.getFullFilePath() );


    		//--validate		
    		if ( task instanceof TGenericRemoteTask) {
    			talkHndlrRx.log( "Successfully loaded remote task from sender" );
    			TGenericRemoteTask grt = (TGenericRemoteTask) task;
    			grt.setLogger(talkHndlrRx.getLogger());
    		}

    		talkHndlrRx.log( "Invoking remote action" );

    		//--TODO catch the exception and return error status to the XML results
    		task.doTask(rcvProperties);

    		talkHndlrRx.log( "Sending remote task back to sender" );

    		//--now pack the retuned object in the ostream to a file and send it back
    		//  to the sender
    		talkHndlrRx.flattenTaskToFile(task, tmpFile.getFullFilePath());
    		talkHndlrRx.sendFile(tmpFile.getFullFilePath());

    		return true;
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
    		if (tmpFile != null)
    			tmpFile.cleanup();
    	}    	
    }           
}
