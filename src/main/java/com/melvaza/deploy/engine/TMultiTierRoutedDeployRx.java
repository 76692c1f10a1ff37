/*
 * Sets up the routing on a receiving node from values passed in: end nodes, route definition,
 * route class, local node name and built-in variable properties. No deployment config file is
 * read. The constructor checks the local node name and runs processRoutes, which computes the
 * route table and the successors of the local node. It then maps route nodes to target areas
 * resolved through a TOdBuiltInVar built from the supplied properties. The result is reported only
 * through isValid, so callers must check it before using the route table or node list.
 */
package com.melvaza.deploy.engine;

import com.melvaza.config100.TNodeSetNodeCfg;
import com.melvaza.config100.TNodesConfiguration;

import java.io.File;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

/**
 * class TMultiTierRoutedDeployRx
 * Routed deployment structure used on the receiving side to process builtInVars,
 * the route, the node list and the route table.
 * It does not process or use deployment config files.
 */

public class TMultiTierRoutedDeployRx
{
  protected TMultiTierRoutedDeployRx()
  {
    fValid = true;
  }

  /**
   * The arguments are stored as given; fValid ends true only when the local node name is non-empty
   * and processRoutes returns true.
   */
  public TMultiTierRoutedDeployRx( final Vector endNodes, 
      final String routeDefinition, 
      final String routeClass, 
      final String  localNodeName,
      final Properties odBuiltInVarProp 
  )
  throws TAgentException
  {
    fEndNodes   = endNodes;
    fRouteDefinition = routeDefinition ; 
    TDeploySvrEngine.log( "In TMultiTierRoutedDeployRx routeDefinition = " + fRouteDefinition);
    fRouteClass = routeClass ; 
    TDeploySvrEngine.log( "In TMultiTierRoutedDeployRx routeClass = " + fRouteClass); 
    fOdNodesList = new Properties();  
    fSvrLocalNodeName = localNodeName;
    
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
    TDeploySvrEngine.log( "In TMultiTierRoutedDeployRx SvrLocalNodeName = " + fSvrLocalNodeName);
     
    // Must be stored before processRoutes runs, because processRoutes builds its TOdBuiltInVar
    // from these properties.
    fOdBuiltInVarProp = odBuiltInVarProp;
    boolean res = false;
    if(fValid){
       res  = processRoutes(); 
      TDeploySvrEngine.log("In TMultiTierRoutedDeployRx rc from processRoutes = " + res );
    } 
    if(res){
      fValid = true;
    }
    else{
      fValid = false;
    }
    return ;
  }

  public boolean isValid()                      { return fValid; }
  public Vector getRouteTable()                 { return fRouteTable ; }
  public Vector getReComputeRouteTable() { return fReComputeRouteTable ; }  
  public Properties getOdNodesList()            { return fOdNodesList ; } 
    
  public String getSvrLocalNodeName()			{ 
                                                  return fSvrLocalNodeName ;
                                                }

  /**
   * Unlike the origin side, the local node is not skipped, empty target areas are accepted and no
   * config file is generated. Once the route and the nodes configuration are valid, the method
   * returns true.
   */
  public boolean processRoutes()
  {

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
    TNodeTraversal   nodeTraversal =  new TNodeTraversal( fRouteTable );
    Vector children = nodeTraversal.getChildrens( this.fSvrLocalNodeName );
    
    TDeploySvrEngine.log("Printing Successor Node  for = " + this.fSvrLocalNodeName);
    for (int i=0; i < children.size() ; i++)
    {
      TDeploySvrEngine.log("Successor Node = " + children.get(i));
    }
    final String odnodes      = TDeploySvrEngine.getOdInstHome() +File.separator       + "etc" +
    File.separator + "odnodes.xml";
    
    TNodesConfiguration      fNodesCfg = new TNodesConfiguration( odnodes, null );
    
    if(!fNodesCfg.isValid())
    {
      TDeploySvrEngine.log( "***ERROR - Could not find file '" + odnodes + "' or resulting object is not valid." ); 
      TDeploySvrEngine.logln ("***ERROR - " + fNodesCfg.toString());
      return false ;
    }

    // Built-in values come from the received properties rather than from local source and target
    // areas.
    TOdBuiltInVar  builtInVar  =  new TOdBuiltInVar(this.fOdBuiltInVarProp);
 
    HashMap nodeMap =  new HashMap();
    TDeploySvrEngine.log("Generating nodeMap for generating new deploy config file ");
    for (int i=0; i < children.size() ; i++)
    {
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
    
    
    // For example, with node list [A, B], A local and both present in odnodes.xml, both A and B
    // get resolved entries in fOdNodesList.
    for (int i=0; i < nodeList.size(); i++)
    {
      String  nodeName = (String)nodeList.get(i) ;
   
      TNodeSetNodeCfg nodeCfg = fNodesCfg.getNodeByName( nodeName );
    
      String  targetArea = "" ;
      if( nodeCfg != null )
      {
        targetArea = nodeCfg.getTargetArea(); 
        TDeploySvrEngine.log("Node Name =" + nodeName);
        TDeploySvrEngine.log("target Area =" + targetArea);
        String finalTargetArea  = builtInVar.processBuiltInVar(targetArea);
        TDeploySvrEngine.log("processes target Area =" + finalTargetArea);
        this.fOdNodesList.put(nodeName, finalTargetArea) ; 
      }
    }
    return true;
  }
  
  /**
   * Returned rather than thrown; the key is fixed and errMsg becomes the details.
   */
  public TAgentException createTAgentExceptionForConfig( final String errMsg )
  {
    final TAgentException ae = new TAgentException( "DEPLOY_CONFIG_FILE." );
    ae.setDetails( errMsg );
    return ae;
  }

  protected String  fRouteDefinition = "" ;
  protected String  fRouteClass = "" ;
  protected String  fSvrLocalNodeName="" ;
  protected Vector      fReComputeRouteTable;
  protected String  fName = "" ;
  protected Vector      fRouteTable;
  protected Vector      fEndNodes;
  /**
   * No initializer, so it is false until the constructor sets it.
   */
  protected boolean     fValid ;
  protected Properties  fOdNodesList;
  protected Properties  fOdBuiltInVarProp;

}
