/*
 * Builds and checks the origin side of a routed deployment. The constructor loads the deployment
 * config with the KEYVALUES substitutions, echoes the raw file to the log and validates it through
 * TValidateConfig, rejecting unsupported features. It then copies the route and area settings into
 * fields and calls processRoutes. processRoutes computes the route table, the direct successors of
 * the local node and each route node's resolved target area, then asks TGenRoutedDeployCfg for a
 * generated deploy config. Config load and validation failures throw TAgentException, while
 * routing failures only leave isValid false, so callers must check isValid before using the
 * getters.
 */
package com.melvaza.deploy.engine;

import com.melvaza.config100.TAgentConfiguration;
import com.melvaza.config100.TDeploymentConfiguration;
import com.melvaza.config100.TNodeSetNodeCfg;
import com.melvaza.config100.TNodesConfiguration;
import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.log.TLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class TMultiTierRoutedDeploy
{
  /**
   * Marks the object valid without loading anything, so a subclass using this constructor must
   * fill the fields itself.
   */
  protected TMultiTierRoutedDeploy()
  {
    fValid = true;
  }

  /**
   * attrs must hold DEPLOYNAME and KEYVALUES. A missing config file, a number format error, an
   * invalid configuration or an unsupported feature throws TAgentException. An empty local node
   * name or a failed route computation returns normally with isValid false.
   */
  public TMultiTierRoutedDeploy( final String     deployFilePath,
                                 final Map        attrs,
                                 TMacroDeployMgr  manager,
                                 String           genDeployConfig 
                               ) 
                          throws TAgentException
  {
    // Starts invalid; only the outcome of processRoutes at the end of the successful branch can
    // set it back to true.
    fValid = false;
    fDeployOrgCfg = deployFilePath ;
    fGenDeployCfg = genDeployConfig ;

    fName = (String)attrs.get( "DEPLOYNAME" );
    String  keyValuesString  =  (String)attrs.get( "KEYVALUES" ) ;
    // The KEYVALUES string becomes the substitution dictionary handed to TDeploymentConfiguration.
    Dictionary subsDict           =  TOdUtil.propertiesStringToDictionary( keyValuesString ) ; 

    //process nodes configuration
    final String odnodes = TDeploySvrEngine.getOdInstHome() +File.separator+ "etc" +File.separator+ "odnodes.xml";
    // Reads etc/odnodes.xml under the install home; its validity is not checked in the
    // constructor.
    fNodesCfg = new TNodesConfiguration( odnodes, null );

    //process deployment configuration
    try {
          TLogger  logger = null ;
          fDepCfg = new TDeploymentConfiguration( fDeployOrgCfg, subsDict, fNodesCfg, logger);
        }
    catch (FileNotFoundException e)
    {
        final String errMsg = "Deployment config file "+fDeployOrgCfg+" not found";
        TDeploySvrEngine.log( "***ERROR - " + errMsg );
        throw createTAgentExceptionForConfig( errMsg );
    } 
    catch (NumberFormatException e)
    {
        final String errMsg = e.getMessage();
        TDeploySvrEngine.log( "***ERROR - " + errMsg );    
        throw createTAgentExceptionForConfig( errMsg );
    }

    // A null or invalid configuration skips this whole block and falls through to the exception at
    // the end of the constructor.
    if (fDepCfg != null && fDepCfg.isValid())
    {
      try
      {
    	    // The file is read a second time only to echo its text to the log; an IOException here
    	    // is logged and does not stop the deployment.
    	    FileReader   fr = new FileReader(fDeployOrgCfg);
    	    BufferedReader br = new BufferedReader(fr);    	  
        StringWriter sw = new StringWriter();
    	    BufferedWriter bw = new BufferedWriter(sw);
    	    
    	    String textline = br.readLine();
    	    
    	    while (textline != null)
    	    {
    	      bw.write(textline,0,textline.length());
    	      bw.newLine();
    	      textline = br.readLine();  
    	    }
    	    // bw must be flushed before sw.toString() is used below, and its close does that;
    	    // closing sw first does no harm because closing a StringWriter has no effect.
    	    fr.close();
    	    br.close(); 
    	    sw.close();  
    	    bw.close(); 
           TDeploySvrEngine.log( "OpenDeploy Multi Tier routing deployment config file[" + fDeployOrgCfg + "]" );
           TDeploySvrEngine.log( "-----------------------------------------------------------\n" +
        		                     sw.toString() );
           TDeploySvrEngine.log( "-----------------------------------------------------------" );
        }
        catch (IOException frErr) 
        {
    	    TDeploySvrEngine.log( "Failed logging deployment config file[" + fDeployOrgCfg + "]" );     
        }
        
      //process agent configuration if at origin
      TAgentConfiguration agtCfg = null;
      
      // Only an initiator manager supplies an agent configuration; for any other manager
      // TValidateConfig receives null.
      if(manager instanceof TMacroDeployInitiator)
      {         	
    	    agtCfg = ( (TMacroDeployInitiator)manager ).getAgentConfiguration();
      }
      TValidateConfig  cfgObject = null;
      try {
	           TLogger  logger = null ;
             cfgObject = new TValidateConfig(fName, fDepCfg, agtCfg, logger);
          }
      catch (TAgentException ae) {
               TDeploySvrEngine.log( "***ERROR - Failed to start deployment." );
               // The validation error is logged and rethrown unchanged.
               throw ae;
      }  
    	    
      // Each unsupported feature logs its own message code and throws; when several apply, the
      // order of these checks decides which message is reported.
      if ( cfgObject.isMultiDefinition() )
      {     
        final String errMsg = "MultiDefinition is not supported for Routed Deployment" ;     
        TDeploySvrEngine.log( "08003", errMsg );
        TDeploySvrEngine.log( "***ERROR - " + errMsg );
        throw createTAgentExceptionForConfig( errMsg );	   	    
      }
      if ( cfgObject.isReverseDeploy() )
      {
        final String errMsg = "Reverse Deploy is not supported for Routed Deployment" ;
        TDeploySvrEngine.log( "08014", errMsg );
        TDeploySvrEngine.log( "***ERROR - " + errMsg );
        throw createTAgentExceptionForConfig( errMsg );
      }
      if(  cfgObject.isMultiSrcFileSystem()   )
      {
        final String errMsg = "Multiple Source is not supported for Routed Deployment" ;
        TDeploySvrEngine.log( "08009", errMsg );
        TDeploySvrEngine.log( "***ERROR - " + errMsg );
        throw createTAgentExceptionForConfig( errMsg );	    	    
      }  
      TDeploySvrEngine.log("Successful validation of config file for routed deployment") ;
      // processRoutes and the generated config read these validated settings from the fields
      // rather than from cfgObject.
      fEndNodes   = cfgObject.getUseNodes();	
      fRouteDefinition = cfgObject.getRouteDefinition(); 
      TDeploySvrEngine.log( "In TMultiTierRoutedDeploy routeDefinition = " + fRouteDefinition);	  
      fRouteClass = cfgObject.getRouteClass() ; 
      TDeploySvrEngine.log( "In TMultiTierRoutedDeploy routeClass = " + fRouteClass); 
      fUseServerNodeHost = cfgObject.getUseServerNodeHost() ; 
      TDeploySvrEngine.log( "In TMultiTierRoutedDeploy UseServerNodeHost = " + fUseServerNodeHost); 
      fDnrEndTarget = cfgObject.getDnrEndTarget() ; 
      TDeploySvrEngine.log( "In TMultiTierRoutedDeploy DnrEndTarget = " + fDnrEndTarget);
      fDnrDeploymentJobInitialSource = cfgObject.getDnrDeploymentJobInitialSource() ; 
      TDeploySvrEngine.log( "In TMultiTierRoutedDeploy DnrDeploymentJobInitialSource = " + fDnrDeploymentJobInitialSource);
  	  fReplicationFarm =  cfgObject.getReplicationFarm();
  	  TDeploySvrEngine.log( "In TMultiTierRoutedDeploy replicationFarm = " + fReplicationFarm);
  	  fSourceArea  = cfgObject.getSourceArea() ;
  	  TDeploySvrEngine.log( "In TMultiTierRoutedDeploy SourceArea = " + fSourceArea);
  	  fTargetArea  =  cfgObject.getTargetArea() ;
  	  TDeploySvrEngine.log( "In TMultiTierRoutedDeploy TargetArea = " + fTargetArea);
  	  fFileList  = cfgObject.isFileList();
  	  fFileListName = cfgObject.getFileListName();
  	  fTeamSite  = cfgObject.isTeamSite();
  	  fPayLoad  = cfgObject.isPayLoad();
  	  // A fresh list is created here so that processRoutes fills an empty one.
  	  fOdNodesList = new Properties();  
  	  fSvrLocalNodeName = cfgObject.getSvrLocalNodeName();
  	  // The route is computed relative to this node, so a null or empty name marks the object
  	  // invalid and skips route processing.
  	  if(fSvrLocalNodeName != null && 
  	    !fSvrLocalNodeName.equals("") && 
  	     fSvrLocalNodeName.length() != 0 ){
  		  fValid = true;
  	  }
  	  else{
  		  TDeploySvrEngine.log("08004", "***ERROR -  Server local Node Name is empty " );
  		  TDeploySvrEngine.log( "***ERROR -  Please set the Local Node Name" + 
  				  " before running Routed deployment " );
  		  fValid = false; 
  	  }
  	boolean res = false;
  	if(fValid){
  		res  = processRoutes(); 
  		TDeploySvrEngine.log("In TMultiTierRoutedDeploy, rc from processRoutes = " + res );
  	}

  	// res stays false when routing was skipped, so fValid ends equal to the result of
  	// processRoutes.
  	if(!res){
  		fValid = false;
  	}
  	else{
  		fValid = true;
  	}
  	return ;
    }

    // Reached only when the deployment configuration is null or invalid.
    final String errMsg = "Failed to processing config file " + fDeployOrgCfg;
    TDeploySvrEngine.log( "***ERROR - " + errMsg );
    throw createTAgentExceptionForConfig( errMsg );
  }

  /**
   * The route getters return null until processRoutes has set the matching field.
   */
  public boolean isValid()                      { return fValid; }
  public Vector getEndNodes()                      { return fEndNodes ; } 
  public String getRouteDefinition()            { return fRouteDefinition ; } 	
  public String getRouteClass()                 { return fRouteClass ; }
  public Vector getRouteTable()                 { return fRouteTable ; }
  
  public Vector getReComputeRouteTable() { return fReComputeRouteTable ; }
  
  public Properties getOdNodesList()            { return fOdNodesList ; } 
  public boolean  isTeamSite()                  { return fTeamSite ; } 
  public boolean  isPayLoad()                   { return fPayLoad ; } 
  public boolean  isFileList()                  { return fFileList ; } 
  public String   getFileListName()             { return fFileListName ; }
  public boolean  getUseServerNodeHost()        { return fUseServerNodeHost ; }
  public boolean  getDnrEndTarget()             { return fDnrEndTarget ; }
  public boolean  getDnrDeploymentJobInitialSource() { return fDnrDeploymentJobInitialSource ; }
  public Properties getOdBuiltInVars()          { return fOdBuiltInVars ;}
  public String getSvrLocalNodeName()			{ 
	                                                  return fSvrLocalNodeName ;
                                                    }


  /**
   * Returns false at the first failing step and leaves the fields it already set in place. For
   * example, fRouteTable may be set while fOdNodesList is only partly filled.
   */
  public boolean processRoutes()
  {


    // A null route table or node list from TProcessRoute means no route exists for the end nodes.
    TProcessRoute  processRoute =  new TProcessRoute( this.fSvrLocalNodeName, 
                                                      this.fRouteDefinition, 
                                                      this.fRouteClass );
    fRouteTable = processRoute.computeRoute( this.fEndNodes ) ;
    if( this.fRouteTable == null )
    {
      TDeploySvrEngine.log( " Empty route. Unable to get route for routeDefinition = " + 
                            this.fRouteDefinition ); 
      return false;
    }
    fReComputeRouteTable = processRoute.getReComputeRoute();
    Vector  nodeList =  processRoute.getNodeList() ;
    if( nodeList == null )
    {
      TDeploySvrEngine.log( " Empty route. Unable to get route for routeDefinition = " + 
                            this.fRouteDefinition );
      return false; 
    }
    // Only the direct successors of the local node in the route table are collected; they alone go
    // into nodeMap for the generated config.
    TNodeTraversal   nodeTraversal =  new TNodeTraversal( fRouteTable );
    Vector children = nodeTraversal.getChildrens( this.fSvrLocalNodeName );
    
    TDeploySvrEngine.log("Printing Successor Node  for = " + this.fSvrLocalNodeName);
    for (int i=0; i < children.size() ; i++)
    {
      TDeploySvrEngine.log("Successor Node = " + children.get(i));
    }
    final String odnodes      = TDeploySvrEngine.getOdInstHome() +File.separator       + "etc" +
                                File.separator + "odnodes.xml";
    
    // This local variable has the same name as the field, so the method reads odnodes.xml again
    // and checks the validity of this copy.
    TNodesConfiguration      fNodesCfg = new TNodesConfiguration( odnodes, null );

    if(!fNodesCfg.isValid())
    {
      TDeploySvrEngine.log( "***ERROR - Could not find file '" + odnodes + "' or resulting object is not valid." ); 
      TDeploySvrEngine.logln ("***ERROR - " + fNodesCfg.toString());
      return false ;
    }

    // The built-in variables come from the local node name, the source and target areas and the
    // replication farm. They are used to resolve each node's target area and are also kept for
    // getOdBuiltInVars.
    TOdBuiltInVar  builtInVar  =  new TOdBuiltInVar(this.fSvrLocalNodeName,
      	                                        this.fSourceArea,
      	                                        this.fTargetArea,
      	                                        this.fReplicationFarm);
    fOdBuiltInVars  = builtInVar.getOdBuiltInVars();
    HashMap nodeMap =  new HashMap();
    TDeploySvrEngine.log("Generating nodeMap for generating new deploy config file ");
    for (int i=0; i < children.size() ; i++)
    {
      // A successor that is missing from odnodes.xml is left out of nodeMap without any message.
      TNodeSetNodeCfg nodeCfg = fNodesCfg.getNodeByName( (String)children.get(i)); 
      String  targetArea = "" ;
      if( nodeCfg != null )
      {
        targetArea = nodeCfg.getTargetArea();
        TDeploySvrEngine.log("children Node Name =" + children.get(i));
        TDeploySvrEngine.log("children target Area =" + targetArea);
        String finalTargetArea  = builtInVar.processBuiltInVar(targetArea);
        TDeploySvrEngine.log("children final target Area =" + finalTargetArea);
        nodeMap.put(children.get(i), finalTargetArea);
      }
      
    }	  
    
    
    // The local node is matched case-insensitively and skipped, and nodes missing from odnodes.xml
    // are skipped. For example, a node B with an empty target area that is not an end node logs
    // 08008 and fails the method. If B is an end node, it is stored after built-in variable
    // processing.
    for (int i=0; i < nodeList.size(); i++)
    {
      String  nodeName = (String)nodeList.get(i) ;
      
      //the local node is skipped; every other node needs a target area unless it is an end node
      if (nodeName.equalsIgnoreCase(this.fSvrLocalNodeName) == false)
      {  
        TNodeSetNodeCfg nodeCfg = fNodesCfg.getNodeByName( nodeName );
      
        String  targetArea = "" ;
        if( nodeCfg != null )
        {
          targetArea = nodeCfg.getTargetArea();
          if(targetArea==null || targetArea.length()==0 || targetArea.equals(""))
          {
            boolean nodeNameIsEndNode = false;
            // The end node match ignores case; the loop keeps scanning after a match, which does
            // not change the result.
            for (int idx=0; idx < this.fEndNodes.size(); idx++)
            {
              if (nodeName.equalsIgnoreCase((String)this.fEndNodes.get(idx))) nodeNameIsEndNode = true;
            }
            if (nodeNameIsEndNode == false)
            {
              TDeploySvrEngine.log("08008", "Target Area cannot be empty for Node = " + nodeName );
              return false ;
            }
          }
          TDeploySvrEngine.log("Node Name =" + nodeName);
    	  TDeploySvrEngine.log("target Area =" + targetArea);
    	  String finalTargetArea  = builtInVar.processBuiltInVar(targetArea);
    	  TDeploySvrEngine.log("processes target Area =" + finalTargetArea);
    	  this.fOdNodesList.put(nodeName, finalTargetArea) ; 
        }
      }
    }	  
 
    //generate a new deploy config file for the routed deployment
    boolean  result  = TGenRoutedDeployCfg.genOriginNodeDeployCfg(this.fDeployOrgCfg, 
                                                                  this.fGenDeployCfg,
                                                                  nodeMap, 
                                                                  this.fEndNodes);
    if( result ){
      TDeploySvrEngine.log("Successful generation of deploy config file");
      return true ; 	   
    }
    else{
      TDeploySvrEngine.log("08005", "Unsuccessful generation of deploy config file" );
      return  false;
    }
  }
  
  /**
   * The exception is returned rather than thrown, so callers write throw with it. Its key is fixed
   * and errMsg goes into the details.
   */
  public TAgentException createTAgentExceptionForConfig( final String errMsg )
  {
      final TAgentException ae = new TAgentException( "DEPLOY_CONFIG_FILE." );
      ae.setDetails( errMsg );
      return ae;
  }

  /**
   * The string fields start empty and the route vectors start null until processRoutes sets them.
   */
  protected String  fDeployOrgCfg = "";
  protected String  fGenDeployCfg = "";
  protected String  fRouteDefinition = "" ;
  protected String  fRouteClass = "" ;
  protected String  fSvrLocalNodeName="" ;
  protected String  fName = "" ;
  protected TDeploymentConfiguration  fDepCfg;
  
  protected Vector      fRouteTable;
  protected Vector      fReComputeRouteTable;
  protected Vector      fEndNodes;
  protected boolean     fValid = false ;
  protected Properties  fOdNodesList;
  protected Properties  fOdBuiltInVars ;
  protected String      fReplicationFarm = "";
  protected String      fTargetArea = "";
  protected String      fSourceArea = "";
  protected boolean     fTeamSite = false ;
  protected boolean     fPayLoad = false ;
  protected boolean     fFileList = false ;
  protected String      fFileListName = "" ;
  /**
   * Defaults to true, but the constructor replaces it with the value from the validated config.
   */
  protected boolean     fUseServerNodeHost = true;
  protected boolean     fDnrEndTarget = false;
  protected boolean     fDnrDeploymentJobInitialSource = false;
  /**
   * Set by the constructor from odnodes.xml, while processRoutes reads the file into its own local
   * copy.
   */
  public TNodesConfiguration      fNodesCfg;
}
