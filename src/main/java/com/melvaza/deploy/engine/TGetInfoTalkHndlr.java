/*
 * Drives the sender side of a remote task. It opens a socket to the target given by a TTargetInfo
 * and trades version strings and properties to learn whether the receiver supports feature 18. If
 * it does, it runs a ping handshake and hands the task to a version-based handler, which ships the
 * task and brings back the finished copy. setTargetInfo must come first because it builds the
 * socket proxy, and runTask relies on the connection that the compatibility test leaves open. The
 * test result is cached in compatible until setTargetInfo or reset clears triedCompatibilityTest.
 */
package com.melvaza.deploy.engine;

import com.melvaza.deploy.util.TFeatureManager;
import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.deploy.util.TOdVersion;
import com.melvaza.log.TLogger;

import java.io.IOException;
import java.util.Properties;

/**
 * This class is run at the deployment sender to exchange files and commands between sender and Rx for 
 * getting info about the target and pushes test content when needed. 
 * <br>
 * <br>&nbsp;&nbsp;&nbsp; <code>
 * + isCompatibleTarget(...) <br>
 * + close()<br>
 * </code>
 */
public class TGetInfoTalkHndlr extends TAbstractGetInfoTalkHndlr   {
    /**
     * Built from both sides' version strings during the compatibility test; stays null until a
     * receiver reply has been parsed, and setVersionBasedCommHndlr reads it.
     */
    private TFeatureManager featureManager = null;
    /**
     * Static, so one lock object is shared by every instance: connects and closes through
     * initialize and close are serialized across all handlers in the JVM.
     */
    private static Integer myFlag = new Integer(0);
    private TTargetInfo targetInfo = null;
    /**
     * Cached result of the last compatibility test; only meaningful once triedCompatibilityTest is
     * true, which the finally block of isCompatibleTarget sets even when the test throws.
     */
    private boolean compatible = false;
    private boolean triedCompatibilityTest = false;
		
 
    public TGetInfoTalkHndlr(TLogger logger) {
        fLogger = logger;
    }

    /**
     * A new target gets a new socket proxy, and the cached test is cleared so the next check talks
     * to that target.
     */
    public void setTargetInfo(TTargetInfo target){
        targetInfo = target;
        //-- create the socket for communication.
        odSocketPrxy = new TOdSocketPrxy(targetInfo);
        triedCompatibilityTest = false;
    }
    
    /**
     * Executes a task as a remote opertation from sender to receiver.
     * 
     * @param  task  a receiver specific task object derived from TGenericRemoteTask
     * @param  senderProps  the context or properties from the send  
     * 
     * @return  task A receiver specific task object derived from TGenericRemoteTask  
     */
    public IRemoteTask runTask(IRemoteTask task, Properties  senderProps){
        try{
            String remoteAction = (String) senderProps.get(TDeployAttrs.REMOTEACTION);
            //--plan: learn fromn getInfo talk on compatibility with target 
            //--plan: if compatible send task to rcvr for processing
            log("Begin remote task operation [" + remoteAction+"]");
        
            log("Check target compatibility to remote operations");
            // On the first call this also connects the socket; once the test has run, the cached
            // result is returned with no new connection. A false result ends the task with null.
            if ( isCompatibleTarget(senderProps) == false )
                return( null );		
    
            log("Initializing communication with receiver for remote operation");
    
            log("Being initializing Rx with properties");
    
            int bytesWritten = 0;
            // Opens the handshake; the receiver must answer IW_BEGIN_PING_SETUP, case ignored, or
            // the task ends with null.
            bytesWritten = writeLine("IW_BEGIN_PING");
    
            String rcvrMsgStr = null;
            rcvrMsgStr = readLine();
            if (!(rcvrMsgStr != null &&  rcvrMsgStr.equalsIgnoreCase("IW_BEGIN_PING_SETUP"))){
                return( null );
            }
    
            // Runs before the properties are serialized, so the handler class name it adds to
            // senderProps when feature 18 is supported travels to the receiver with them.
            setVersionBasedCommHndlr(senderProps);
    
            String propsString = TOdUtil.propertiesToString( senderProps );
            writeLongLine(propsString);
    
            log("Completed initializing Rx with properties");	    
            //Now we should get a message from the rx to send over the remote task
            
            log("Received begin remote task message");
    
            // After the properties the receiver must acknowledge with IW_END_PING_SETUP and then
            // send IW_BEGIN_PING_TASK; any other first reply returns null.
            rcvrMsgStr = readLine();
            if (rcvrMsgStr != null &&  rcvrMsgStr.equalsIgnoreCase("IW_END_PING_SETUP")){
                //Send the task over
        		log("Request from Rx to send the remote task");          
        		rcvrMsgStr = readLine();
        		if (rcvrMsgStr.equalsIgnoreCase("IW_BEGIN_PING_TASK")){
        		    IVersionBasedCommHndlr commHndlr = getVersionBasedCommHndlr(senderProps);
        		    if( commHndlr == null ) {
            			log("Though the server is remote action capable this feature is turned off ");
        		    }
        		    else{
        				// The handler sends the task and returns the copy sent back by the
        				// receiver, which replaces task.
        				task = commHndlr.runTask( this, task, senderProps  );
        		    }
    				log( "Request to complete remote task operation" );
    				// Closing exchange: send IW_PING_CLOSE, read and discard the receiver's
    				// answer, then close the proxy.
    				odSocketPrxy.writeLine("IW_PING_CLOSE");
    				odSocketPrxy.readLine();
    				odSocketPrxy.close();
        		}
        		else if (rcvrMsgStr.equalsIgnoreCase("IW_REMACTION_NOT_ALLLOWED")  ){
        		    TAgentException ae = new TAgentException("AGENT_RECEIVER_FAILED" );
        	        ae.setDetails("Remote action[" + remoteAction + "] is not allowed on this host" );
        	        throw ae;
        		}
    			else{
    			    // Any other reply closes the proxy before failing with AGENT_RECEIVER_FAILED.
    			    odSocketPrxy.close();
    			    TAgentException ae = new TAgentException("AGENT_RECEIVER_FAILED" );
    		        ae.setDetails("Remote action[" + remoteAction + "] received expected message from target" );
    		        throw ae;
    			}
                
            }
            else{
                return( null );		
            }    
            return task;
        }
        catch( TAgentException ae ) {
            // Agent exceptions pass through unchanged; anything else is wrapped below with its
            // stack trace as details.
            throw( ae );
        }
        catch( Exception e ) {
            TAgentException ae = new TAgentException("AGENT_RECEIVER_FAILED" );
            ae.setDetails(TLogUtil.stackTrace(e));
            throw ae;
        }
    }

    /**
     * Returns this object's target node
     * 
     * @return  target node
     */	
    public TTargetInfo getTargetInfo(){
        return targetInfo;
    }

    /**
     * Initialize this connection with the "Receiver"
     */
    private void initialize(TOdSocketPrxy socketProxy) throws IOException{
        log("Initializing communication to target" );
        synchronized( myFlag ) {
            socketProxy.connect();
        }	
    }    
    /**
     * Close this connection with the "Receiver"
     */
    private void close(TOdSocketPrxy socketProxy) throws IOException{
        synchronized( myFlag ) {
            socketProxy.close();
        }
        log( "Close communication" );
    }

    public boolean isCompatible(Properties props){
        try{
            // Only the first call runs the test. Later calls reuse compatible until reset or
            // setTargetInfo clears the flag, and failures are logged and turned into false instead
            // of propagating.
            if (!triedCompatibilityTest)
                compatible = isCompatibleTarget(props);
            log("The targets compatibility to this feature is " + compatible);
        }
        catch( TAgentException ae ) {
            log( "Compatibility test  falied: \nDetails: " +  ae.getMessage() + "\n" + ae.getDetails());
            compatible = false;
        }
        catch( Exception e ) {
            log( "Compatibility test  falied: " + TLogUtil.stackTrace(e));
            compatible = false;
        }
        return compatible;
    }
    
    public void reset(){
        triedCompatibilityTest = false;
    }
    
    private boolean isCompatibleTarget(Properties props){
        
        // After a test, isCompatible sees triedCompatibilityTest set and returns the cached value
        // without calling back here, so the two methods do not loop.
        if (triedCompatibilityTest)
            return isCompatible(props);
        
        try {
            initialize(odSocketPrxy);
                
            // The sender's own version goes out first as a plain line, followed by a property set
            // copied from props with defaults for missing keys; for example, no LEGID or
            // DEPLOYNAME gives GETINFO for each.
            String externalVersion = TDeploySvrEngine.getOdVersion();
            odSocketPrxy.writeLine( externalVersion );
            String internalVersion = TFeatureManager.getTransformedVersion(externalVersion);
    		Properties properties = new Properties();
    		properties.put(TDeployAttrs.VERSION,internalVersion);
    		String legId = props.getProperty(TDeployAttrs.LEGID, "GETINFO" );
    		properties.put(TDeployAttrs.LEGID,legId);
            String deployName = props.getProperty(TDeployAttrs.DEPLOYNAME, "GETINFO" );
            properties.put(TDeployAttrs.DEPLOYNAME, deployName);
    		String def = props.getProperty(TDeployAttrs.DEFNAME, TDeployAttrs.REMOTEACTION);
    		properties.put(TDeployAttrs.DEFNAME,def);
    		String sourceHost = props.getProperty(TDeployAttrs.SOURCEHOST,"sourceHost");
    		properties.put(TDeployAttrs.SOURCEHOST,sourceHost);
    		String remoteAction = props.getProperty(TDeployAttrs.REMOTEACTION, "remoteAction");
    		properties.put(TDeployAttrs.REMOTEACTION,remoteAction);
    		String sourceInst = props.getProperty(TDeployAttrs.SOURCEINSTANCE);
    		if( sourceInst != null )
    			properties.put(TDeployAttrs.SOURCEINSTANCE, sourceInst);
    		// The probe is always sent as a forward, non-transactional exchange.
    		properties.put(TDeployAttrs.REVERSE,"false");
    		properties.put(TDeployAttrs.TRANSACTIONAL,"false");
    		String attrStr = TOdUtil.propertiesToString(properties);
            odSocketPrxy.writeLongLine(attrStr);
                
            String rcvrMsgStr = null;
            rcvrMsgStr = odSocketPrxy.readLongLine();
            // If the receiver sends nothing or its reply does not parse, compatible keeps its
            // previous value, which is false on a fresh handler.
            if ( rcvrMsgStr != null ){
                Properties rcvrAttrs = null;
                rcvrAttrs = TOdUtil.stringToProperties( rcvrMsgStr );
                if ( rcvrAttrs != null ){
                        String rcvExternalVersion = null;
                        rcvExternalVersion =
                            (String) rcvrAttrs.get(TDeployAttrs.RCVRVERSION);

                        // set the target version
                        TOdVersion.createVersionObject(externalVersion);
                        TOdVersion odvRcv = TOdVersion.createVersionObject(rcvExternalVersion);

                        // The receiver's reported version is recorded on the target before the
                        // feature check.
                        this.targetInfo.setTargetVersion(odvRcv);
                        
                        featureManager = new TFeatureManager( externalVersion, rcvExternalVersion );
                        // feature 18 is remote action, result 1 means supported
                        int supportCode = featureManager.isSupported(18);
                        // When unsupported, the receiver is told, its answer is read and the
                        // socket is closed; when supported, the connection stays open for runTask.
                        if(supportCode != 1) {
                            odSocketPrxy.writeLongLine("master=sndr:get info incompatible");
                            compatible = false;
                            rcvrMsgStr = odSocketPrxy.readLongLine(); 
                            close(odSocketPrxy);
                        }
                        else
                            compatible = true;
                }
            }
        } catch (IOException e){
            compatible = false;
            TAgentException ae = new TAgentException("AGENT_RECEIVER_FAILED" );
            ae.setDetails("Compatibility test failed: Target server might be stopped.");
            throw ae;
        }        
        catch (Exception e){
            compatible = false;
            TAgentException ae = new TAgentException("AGENT_RECEIVER_FAILED" );
            ae.setDetails( "Compatibility test failed " + TLogUtil.stackTrace(e));
            throw ae;        
        }
        finally{
            triedCompatibilityTest = true;
        }
        return compatible;
    }
    
    public TFeatureManager getFeatureManager(){
        return featureManager;
    }

    public boolean setVersionBasedCommHndlr(Properties senderProps){
        String className = "com.melvaza.deploy.engine.TGetInfoV61000";

        // Needs featureManager from a completed compatibility test. Only support code 1 for
        // feature 18 selects TGetInfoV61000; otherwise nothing is added and false is returned.
        if (featureManager.isSupported(18) == 1) {
            className = "com.melvaza.deploy.engine.TGetInfoV61000";
        }
        else
            return false;
        
        senderProps.put( "IW_REMOTE_COMM_HANDLER_TO_USER", className);
        return true;
    }

}
