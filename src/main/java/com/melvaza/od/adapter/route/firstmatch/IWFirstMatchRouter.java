/*
 * Builds the route for the last hop by walking back from each end node to the start node through
 * the possible-route entries (TNodeInfo from/to pairs), taking the first entry whose target
 * matches at each step. Literal targets become edges in a directed graph. Targets that look like
 * regular expressions are matched with Perl5 and recorded in fReComputeRoute with the concrete
 * node instead of becoming graph edges. The finished graph is then flattened into fNodeList and
 * fComputedRoute. computeRoute opens a per-host log file under the od home, runs the walk, stores
 * the outcome in fValid and closes the log.
 */
package com.melvaza.od.adapter.route.firstmatch;

import com.melvaza.config100.TNodeInfo;
import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.log.TFileLogWriter;
import com.melvaza.log.TLogger;
import com.melvaza.od.adapter.route.base.IWODRouteAdapter;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org._3pq.jgrapht.Edge;
import org._3pq.jgrapht.edge.DirectedEdge;
import org._3pq.jgrapht.graph.DefaultDirectedGraph;

/**
 * ROUTER TEMPLATE CLASS - IWFirstMatchRouter.java <br>
 *
 * <p>
 * <b>Functional Description:</b> <br>
 * Computes a simple route graph for the last hop using the first matching
 * entry of the possible routes.
 * </p>
 */
public class IWFirstMatchRouter extends IWODRouteAdapter
{

  /**
   * Simple graph computed by this router
   */
  private DefaultDirectedGraph fGraph;

   /**
   * Log file for router activity: $odHome/log/short_host_name_router.log
   */
  private String fLogFilepath = "";
  /**
   * Created by setupLogging; until computeRoute first runs it is null, so logln and log print to
   * System.out.
   */
  protected TLogger fLogger;
    protected TFileLogWriter fFileWriter = null;

   /**
     * Constructor
     */

   public IWFirstMatchRouter()
    {
        super();
       
    }


    /**
     * Constructor
     *
     * @param aStartNode Start node. For e.g cs1.
     * @param aPossibleRoutes Possible routes. See Data Structure format above.
     * @param aDestinationNodes Destination nodes..
     */
  public IWFirstMatchRouter(String aStartNode, Vector aPossibleRoutes, Vector aDestinationNodes)
   {
       super(aStartNode,aPossibleRoutes,aDestinationNodes);
   }

    /**
     * Builds the route graph by walking back from each end node to the
     * start node, taking the first possible route whose target matches.
     * Targets that look like patterns are matched as Perl5 regular
     * expressions and recorded for recomputation.
     *
     * @return true if a route was found
     */

    public boolean computeRoute()
    {
        // Only the graph is rebuilt on each call; the inherited fComputedRoute, fNodeList and
        // fReComputeRoute keep entries from earlier calls, and new entries are appended.
        fGraph = new DefaultDirectedGraph();
        String hostName = "";
        String shortHostName = "";
        String fileSeparator = System.getProperty("file.separator");
        
        try {
            InetAddress localHostAddr = InetAddress.getLocalHost();
            hostName = localHostAddr.getHostName();
            shortHostName = TOdUtil.getShortHostName(hostName);
        } catch (IOException ignore){}
        // With od home /opt/od and short host name h1, this gives /opt/od/log/h1_router.log.
        fLogFilepath = getOdHome()+fileSeparator+"log"+fileSeparator+shortHostName + "_router.log";
        // The result is ignored, so the route is still computed when the log file cannot be
        // opened.
        setupLogging();
        boolean ret = computeRouteHelper();
        if (ret)  logln("successful construction of route graph ");
        else logln("Unsuccessful construction of route graph ");
        fValid=ret;
        closeAdapterLog();
        return ret;
    }
               

   private boolean computeRouteHelper()
   {
      boolean flag =  true;
      String sourceNode = "";
      String prevSourceNode = "";
      String targetNode = "";
      String prevTargetNode = "";
      for (int j = 0; j < fEndNodes.size(); j++)
      {
         String endNode = (String)fEndNodes.get(j);
         // The visited set and the previous regex match are reset for each end node, so cycle
         // checks apply within a single walk.
         flag = true;
         Set visitedNodes = new HashSet();
         prevSourceNode ="";
         prevTargetNode ="";
         while (flag)
         {
             // Fails if the walk revisits a node. This returns at once and leaves the graph and
             // route lists partly built.
             if (!visitedNodes.add(endNode))
             {
                 logln("Unable to determine the route = " + fEndNodes.get(j) + " to start Node = " + fStartNode
                         +" Check for cycle in the routeTable ");
                 return false;
             }
             boolean isNodeFound = false;
             // Entries are scanned in table order and the scan stops at the first match, so the
             // order of the route table decides the result.
             for (int i = 0; i < fPossibleRoutes.size() && !isNodeFound; i++)
             {
                 TNodeInfo nodeInfo = (TNodeInfo)fPossibleRoutes.get(i);
                 sourceNode = nodeInfo.getFromNode();
                 targetNode = nodeInfo.getToNode();
                // quick check if it may be a wildcard
                 boolean regExpr = false;
                 // Only a metacharacter after position 0 counts. "cs.*" is treated as a pattern,
                 // but "*x" is compared literally.
                 if ((targetNode.indexOf("*") > 0) ||
                     (targetNode.indexOf("+")> 0) ||
                     (targetNode.indexOf("?")> 0) ||
                     (targetNode.indexOf("(")> 0) ||
                     (targetNode.indexOf(")")> 0) ||
                     (targetNode.indexOf(".")> 0))
                 {
                     regExpr = true;
                 }  
                 if (!regExpr)
                 {  
                    if (endNode.equals(targetNode))
                    {
                      // Adds an edge from the entry's source to the current node.
                      drawGraph(fGraph,sourceNode,endNode);
                      isNodeFound = true;
                    }
                 }   else  if (isMatch(endNode,targetNode)) {
                     isNodeFound = true;
                     // Stops when the same regex entry matches twice in a row, since the walk
                     // would otherwise repeat without reaching the start node.
                     if ((targetNode.equalsIgnoreCase(prevTargetNode)) &&
                         (sourceNode.equalsIgnoreCase(prevSourceNode)))
                     {
                         logln("Unable to determine the route = " + fEndNodes.get(j) + " to start Node = " + fStartNode
                                 +" Check for cycle in the routeTable ");
                         return false;
                     }
                     fReComputeRoute.add(new TNodeInfo(sourceNode,endNode));
                     prevSourceNode = sourceNode;
                     prevTargetNode = targetNode;
                 }
             }
             // Check if we reach the start node if so exit
             if (fStartNode.equals(sourceNode))
             {
                 flag = false;
             }
             if (!isNodeFound) {
                 logln("Unable to determine route from Node = " + fEndNodes.get(j) + " to start Node = " + fStartNode);
                 return false;
             }
             // Moves one hop toward the start. For example, with end node cs2 and entries (ho1,
             // cs2) and (cs1, ho1), the walk goes from cs2 to ho1 and then to cs1, which stops it
             // when cs1 is the start node.
             endNode = sourceNode;
          }
      }
      
      logln("Printing the complete  route graph with all vertices  and all edges below: ");
      logln(fGraph.toString());

      logln("Printing the details about each node in the route graph ");
      Set vertices = fGraph.vertexSet();
      Iterator iter = vertices.iterator();
      while (iter.hasNext())
      {
          Vector nextNodes = new Vector();
          String vertex = (String)iter.next();
          // Each vertex is added once, because the vertex set has no duplicates.
          fNodeList.add(vertex); // Gather all the nodes
          List connectedList = fGraph.outgoingEdgesOf(vertex);
          for (int j=0; j< connectedList.size() ; j++) 
          {
              Edge e1 = (Edge)connectedList.get(j);
              nextNodes.add(e1.getTarget());
              TNodeInfo nodeInfo = new TNodeInfo((String)e1.getSource(),(String)e1.getTarget());
              // Each outgoing edge becomes one route entry, so hops shared by several end nodes
              // appear only once.
              fComputedRoute.add(nodeInfo);
          }
          log("Visting node  = " + vertex);
          StringBuffer childStr = new StringBuffer(); 
          for (int count=0; count < nextNodes.size(); count++) {
            childStr.append((String)nextNodes.get(count));
            childStr.append("  ");
        } 
        log("Children of node(" + vertex + ") is " + childStr);
      }
      return true;
    }

    private static void drawGraph(DefaultDirectedGraph g,String nodeA,String nodeB)
    {
         // Vertices are added only when absent, because several end nodes can share hops.
         if (!g.containsVertex(nodeA)) g.addVertex(nodeA);
         if (!g.containsVertex(nodeB)) g.addVertex(nodeB);
         DirectedEdge e = new DirectedEdge(nodeA,nodeB);
         // Checks for an existing edge before adding one.
         if (!g.containsEdge(e)) g.addEdge(nodeA,nodeB);
    }

    private boolean isMatch(String input, String stringPattern)
    {
        Pattern pat = null;

     try
      {
            PatternCompiler patternCompiler = new Perl5Compiler();
            // The pattern is compiled on every call. A compile error is logged and counts as no
            // match.
            pat= patternCompiler.compile(stringPattern);
      }
     catch (MalformedPatternException m)
      {
         logln("***ERROR - Error in isMatch  ");
         return false;
      }
     catch (Exception e)
      {
          logln("***ERROR - Exception in isMatch  ");
          return false;
      }
       
      Perl5Matcher matcher = new Perl5Matcher();
      // matches requires the whole input to match, so "cs.*" matches "cs12" but not "xcs1".
      if (matcher.matches(input, pat))
         return true;
      return false;
    }

    private boolean setupLogging()
    {
     fLogger = new TLogger();
     int msgLevelMask = 0x001f;
     // The same mask is applied to the logger and to the file writer.
     fLogger.setLogMode(msgLevelMask);
     
    fFileWriter = null;
    // Attempt to start log file writing
    try {
      fFileWriter = new TFileLogWriter(fLogFilepath);
      // An invalid writer is closed without being attached, and the method reports failure.
      if (fFileWriter == null || fFileWriter.isValid() != true) {
          if (fFileWriter != null) try {fFileWriter.closeNoMsg(); } catch (IOException ioErr) { }
          logln("***ERROR - Adapter log failed in logging setup.");
          return false;
      }
     fFileWriter.setLogMode(msgLevelMask);
     fLogger.addLogWriter(fFileWriter);
     logln("Begin logfile [" + fLogFilepath + "] ---------");
    } catch (Exception e) {
      // fLogger already exists here, so this message goes to the logger rather than to System.out.
      logln("***ERROR - Could not create log manager for for Adapter log." + fLogFilepath + "\n Error: " + e.getMessage() + "\n" + TLogUtil.stackTrace(e));
      if (fFileWriter != null) {
         try {  fFileWriter.closeNoMsg(); fLogger.removeLogWriter(fFileWriter); } catch (IOException ioErr) { }
      }
      return false;
    }   
     return true;  
   }

  public void logln(String msg) {
    if (fLogger != null ) {
    	// Each message gets the ADAPTER header and a newline, and is flushed right away so the log
    	// is complete even if the run stops early.
    	fLogger.debugEvent(TLogUtil.msgHeader("ADAPTER") + msg +"\n");
        fLogger.flushAll();
    }
    else System.out.println(TLogUtil.msgHeader("ADAPTER") + msg +"\n");
  }

 public void log(String msg) {
    if (fLogger != null ) {
    	// Same as logln but without a trailing newline.
    	fLogger.debugEvent(TLogUtil.msgHeader("ADAPTER") + msg);
        fLogger.flushAll();
    }
    else System.out.print(TLogUtil.msgHeader("ADAPTER") + msg);
  }
    
  public void closeAdapterLog() {
    // The end marker is written while the file writer is still attached, so it lands in the file.
    logln("End logfile [" + fLogFilepath + "]");
    if (fFileWriter == null) return;
    try {
      fFileWriter.closeNoMsg();
      // fLogger stays set after this, so later messages go to the logger but not to the file.
      fLogger.removeLogWriter(fFileWriter);
    } catch (IOException ioErr) {  };
  }
  
}
