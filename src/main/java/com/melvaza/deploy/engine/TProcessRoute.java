/*
 * Checks a named route definition from the node configuration file and hands it to a route adapter
 * class, loaded by name, which computes the actual route. computeRoute drives the work: it calls
 * getRouteInfo to reload and validate the definition into fPossibleRoutes, then passes the origin
 * node, those hops and the caller's target nodes to the adapter. The adapter's computed route is
 * returned. Its recompute route and node list are kept in fields that getReComputeRoute and
 * getNodeList expose; those fields are assigned only on a successful computation, so after a
 * failure they keep their earlier values or null.
 */
package com.melvaza.deploy.engine;

import com.melvaza.config100.TDefinitionRouteCfg;
import com.melvaza.config100.TNodeInfo;
import com.melvaza.config100.TNodesConfiguration;
import com.melvaza.od.adapter.route.base.IWODRouteAdapter;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

import java.io.File;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Loads a route definition from the nodes configuration and computes the
 * route through a pluggable route adapter class.
 */
public class TProcessRoute {
    /**
     * Configuration parsed by the latest getRouteInfo call and replaced on each call.
     */
    private TNodesConfiguration fNodesCfg = null;
    private String fNodesFile = null;
    /**
     * These three results are copied from the adapter only after a successful computeRoute.
     */
    private Vector fComputedRoute;
    private Vector fReComputeRoute;
    private Vector fNodeList;
    private String fRouteName;
    /**
     * Fully qualified name of a class implementing IWODRouteAdapter, loaded by reflection in
     * computeRoute.
     */
    private String fRouteClass;
    private String fOriginNode;
    /**
     * Copy of the route definition's hop list, each element a TNodeInfo with a from node and a to
     * node; filled by getRouteInfo.
     */
    private Vector fPossibleRoutes;


    public TProcessRoute(String originNode, String route, String routeClass) {
        fRouteName = route;
        fRouteClass = routeClass;
        fOriginNode = originNode;
    }

    /**
     * Reads <od home>/etc/odnodes.xml afresh on every call and validates the hops of route
     * fRouteName. A missing route or a hop that breaks a rule is logged with a coded error and
     * gives false, but an unusable file throws TAgentException, so callers must handle both
     * outcomes.
     */
    public boolean getRouteInfo() {
        String nodesFile = new StringBuffer()
                .append(TDeploySvrEngine.getOdInstHome()).append(
                File.separator).append("etc").append(File.separator)
                .append("odnodes.xml").toString();
        fNodesCfg = new TNodesConfiguration(nodesFile, null);

        // An unusable file is fatal: a log line is written and the exception carries the
        // configuration's own description as details before it is thrown.
        if (!fNodesCfg.isValid()) {
            TAgentException e1 = new TAgentException("AGENT_CONFIG_FILE.");
            TDeploySvrEngine.log(new StringBuffer().append(
                    "***ERROR - Could not find file '").append(nodesFile)
                    .append("' or resulting object is not valid.").toString());
            e1.setDetails(new StringBuffer().append("ERROR: '").append(
                    nodesFile).append("' is not valid.").append("\n").append(
                    fNodesCfg.toString()).toString());
            TDeploySvrEngine.logln(new StringBuffer().append("***ERROR - ")
                    .append(fNodesCfg.toString()).toString());
            throw e1;

        }
        TDefinitionRouteCfg routeDef = fNodesCfg.getRouteList(fRouteName);
        if (routeDef != null) {
            LinkedList nodeList = routeDef.getNodeList();
            // Create a route vector from that
            fPossibleRoutes = new Vector(nodeList);
            // Hops are checked in definition order and the first failing hop ends the check;
            // fPossibleRoutes is already assigned by then, so it holds the rejected list after a
            // false return.
            for (int i = 0; i < fPossibleRoutes.size(); i++) {
                TNodeInfo nodeInfo = (TNodeInfo) fPossibleRoutes.get(i);
                String sourceNode = nodeInfo.getFromNode();
                String targetNode = nodeInfo.getToNode();

                // A hop to itself is rejected, compared without case: fromNode 'A' with toNode 'a'
                // returns false with code 08010.
                if (sourceNode.equalsIgnoreCase(targetNode)) {
                    TDeploySvrEngine.log("08010",
                            new StringBuffer().append("***ERROR - ").append("fromNode (").append(sourceNode).append(
                                    ") and toNode (").append(targetNode).append(") cannot be same in the route " +
                                    "Definition =").append(fRouteName).toString());

                    return false;
                }

                // A pattern-like toNode is refused on any hop that starts at the origin node,
                // compared without case: for origin 'A', a hop from 'a' to 'N.*' returns false
                // with code 08012.
                if (isRegex(targetNode)) {
                    if (sourceNode.equalsIgnoreCase(fOriginNode)) {
                        TDeploySvrEngine.log("08012", new StringBuffer().append(
                                "***ERROR - ").append("toNode (").append(targetNode).append(" )" +
                                "regular expression  can't match to the origin node (").append(fOriginNode)
                                .append(" " +
                                        "in the route Definition = ")
                                .append(fRouteName).toString());
                        return false;
                    }
                }
                if (isRegex(targetNode)) {
                    if (sourceNode.equalsIgnoreCase(fOriginNode)) {
                        TDeploySvrEngine.log("08013", new StringBuffer().append(
                                "***ERROR - ").append("toNode (").append(targetNode).append(") regular" +
                                " expression  can't match to ").append("the localNode (").append(fOriginNode)
                                .append(") in the route Definition = ")
                                .append(fRouteName).toString());
                        return false;
                    }
                }
            }
            return true;
        } else {
            // A route name absent from the file is logged with code 08000 rather than thrown.
            TDeploySvrEngine.log("08000",
                    new StringBuffer().append("***ERROR - ").append(
                            "Unable to find the routeDefinition =").append(fRouteName).toString());
            return false;
        }
    }

    /**
     * Create an instance of the route adapter class and compute the route.
     *
     * @param targetNodes
     */
    public Vector computeRoute(Vector targetNodes) {
        // Null is returned for every handled failure (a rejected definition, a false result from
        // the adapter's computeRoute or isValid, or a class that cannot be found, instantiated or
        // accessed), each logged with a coded error first; an unusable nodes file still escapes as
        // TAgentException from getRouteInfo.
        String derivedClass = fRouteClass;
        TDeploySvrEngine.log(new StringBuffer().append(
                "Router Adapter Class Name = ").append(derivedClass).toString());
        Class className = null;
        try {
            // The definition is reloaded here, so every call sees the current file and hands the
            // adapter a fresh fPossibleRoutes.
            if (!getRouteInfo()) return null;

            // find the user class using the class name
            className = Class.forName(derivedClass);
            // A new adapter is created on each call through its no-argument constructor, and the
            // class must implement IWODRouteAdapter for the cast below.
            Object obj = className.newInstance();
            IWODRouteAdapter baseAdapter = (IWODRouteAdapter) obj;
            // The adapter gets the install home, then its inputs, before computeRoute is called;
            // the route is read only after both computeRoute and isValid report success.
            baseAdapter.setOdAttributes(TDeploySvrEngine.getOdInstHome());

            baseAdapter.setRouteParms(fOriginNode, fPossibleRoutes, targetNodes);
            boolean ret = baseAdapter.computeRoute();

            if (!ret) {
                TDeploySvrEngine.log("08002",
                        new StringBuffer().append("***ERROR - ").append(
                                "Route Computation  for  routeDefinition =")
                                .append(fRouteName).append(" failed ").toString());
                return null;
            }
            if (!baseAdapter.isValid()) {
                TDeploySvrEngine.log("08002",
                        new StringBuffer().append("***ERROR - ").append(
                                "Route Computation  for  routeDefinition =")
                                .append(fRouteName).append(" failed ").toString());
                return null;
            }

            // The computed route is both returned and kept, so getNodeList and getReComputeRoute
            // then describe this same computation.
            fComputedRoute = baseAdapter.getComputedRoute();
            fReComputeRoute = baseAdapter.getReComputeRoute();
            fNodeList = baseAdapter.getNodeList();
            return fComputedRoute;

        } catch (ClassNotFoundException e) {
            TDeploySvrEngine.log("08001",
                    new StringBuffer().append("***ERROR - ").append(
                            "Unable to find the class ").append(derivedClass).toString());
            return null;
        }

        catch (InstantiationException e) {
            TDeploySvrEngine.log("08001", new StringBuffer()
                    .append("Can't instantiate the class ").append(derivedClass).toString());
            TDeploySvrEngine.log(new StringBuffer().append("***WARNING - ").append(
                    "Failed executing user class ").append(className).toString());
            return null;
        } catch (IllegalAccessException e) {
            TDeploySvrEngine.log("08001", new StringBuffer().append(
                    "Illegal access for class ").append(derivedClass).toString());
            TDeploySvrEngine.log(new StringBuffer().append("***WARNING - ").append(
                    "Failed executing user class ").append(className).toString());
            return null;
        }

    }

    public Vector getNodeList() {
        return fNodeList;
    }

    public Vector getReComputeRoute() {
        return fReComputeRoute;
    }

    /**
     * Check if the given string pattern is matching with given input string or not.
     *
     * @param input
     * @param stringPattern
     * @return
     */
    private boolean isMatch(String input, String stringPattern) {
        // Compiles stringPattern as a Perl5 expression with Jakarta ORO and requires the whole
        // input to match, so 'N.*' matches 'NODE1' while 'N' does not; a malformed pattern or any
        // other compile error is logged and yields false.
        Pattern pat = null;
        try {
            PatternCompiler patternCompiler = new Perl5Compiler();
            pat = patternCompiler.compile(stringPattern);
        } catch (MalformedPatternException m) {
            TDeploySvrEngine.log("***ERROR - Error in isMatch  ");
            return false;
        } catch (Exception e) {
            TDeploySvrEngine.log("***ERROR - Exception in isMatch  ");
            return false;
        }
        Perl5Matcher patternMatcher = new Perl5Matcher();
        if (patternMatcher.matches(input, pat)) return true;
        else return false;


    }

    /**
     * Check if input string can be considered as full regular expression.
     *
     * @param inputStr
     * @return
     */
    private boolean isRegex(String inputStr) {

        // Looks for any of * + ? ( ) . at an index above zero, so a metacharacter in the first
        // position does not count: 'N*' and 'a.b' are treated as expressions, while '*N' and a
        // plain name such as 'NODE1' are not.
        if (inputStr.indexOf("*") > 0 || inputStr.indexOf("+") > 0 || inputStr.indexOf("?") > 0 || inputStr
                .indexOf("(") > 0 || inputStr.indexOf(")") > 0 || inputStr.indexOf(".") > 0) {
            return true;
        }
        return false;

    }

    /**
     * ************************** Test main method *****************************
     */
    public static void main(String[] args) {
        // Exercises computeRoute for origin A toward targets D and E, printing each hop of the
        // result, or a message when no route comes back.
        String origNode = "A";
        String route = "route";
        Vector targetNodes = new Vector();
        targetNodes.add("D");
        targetNodes.add("E");


        TProcessRoute processRoute = new TProcessRoute(origNode, route, "");
        Vector routeList = processRoute.computeRoute(targetNodes);
        if (routeList == null) {
            System.out.println(new StringBuffer().append(" Empty route. Unable to get route for " +
                    "routeDefinition = ").append(route).toString());
            return;
        }
        for (int i = 0; i < routeList.size(); i++) {
            TNodeInfo nodeInfo = (TNodeInfo) routeList.get(i);
            System.out.println(new StringBuffer().append(
                    "From Node = ").append(nodeInfo.getFromNode()).toString());
            System.out.println(new StringBuffer().append(
                    "To Node = ").append(nodeInfo.getToNode()).toString());

        }
        Vector nodeList = processRoute.getNodeList();
        if (nodeList == null) {
            System.out.println(new StringBuffer().append(" Empty route. Unable to get route for " +
                    "routeDefinition = ").append(route).toString());
            return;
        }
    }

}
