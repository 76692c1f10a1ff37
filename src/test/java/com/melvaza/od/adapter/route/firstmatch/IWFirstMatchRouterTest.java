/*
 * Drives a route adapter directly, without an engine: it sets an OD home, a start node, a table of
 * from/to edges and the wanted end nodes, then computes the route. Results are read as an
 * unordered set of from>to strings, so the checks ignore the order the router returns edges in.
 * Three cases are covered: a concrete end node, an end node matched by a pattern edge, and an
 * unknown node. A cyclic table is also run under a timeout.
 */
package com.melvaza.od.adapter.route.firstmatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvaza.config100.TNodeInfo;
import com.melvaza.od.adapter.route.base.IWODRouteAdapter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IWFirstMatchRouterTest
{
    /**
     * A per-test rule gives each test a fresh root, so newFolder("log") does not hit a folder left
     * by an earlier test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Computes the route from cs1 as TProcessRoute does; routes: cs1 -> hub -> web1, hub -> edge.* */
    private IWODRouteAdapter route(String... endNodes) throws Exception
    {
        tmp.newFolder("log");
        IWODRouteAdapter router = (IWODRouteAdapter) Class.forName(
                "com.melvaza.od.adapter.route.firstmatch.IWFirstMatchRouter").getDeclaredConstructor().newInstance();
        router.setOdAttributes(tmp.getRoot().getPath());
        // Raw vectors of TNodeInfo(from, to); edge.* is a pattern target, not a node name.
        Vector routes = new Vector(Arrays.asList(new TNodeInfo("cs1", "hub"), new TNodeInfo("hub", "web1"),
                new TNodeInfo("hub", "edge.*")));
        router.setRouteParms("cs1", routes, new Vector(Arrays.asList(endNodes)));
        router.computeRoute();
        return router;
    }

    /**
     * Reduces a vector of TNodeInfo to a set of from>to strings; for example cs1 to hub becomes
     * cs1>hub, and duplicate edges collapse.
     */
    private static Set edges(Vector nodeInfos)
    {
        Set edges = new HashSet();
        for (Object o : nodeInfos)
            edges.add(((TNodeInfo) o).getFromNode() + ">" + ((TNodeInfo) o).getToNode());
        return edges;
    }

    @Test
    public void computesTheRouteToAnEndNode() throws Exception
    {
        IWODRouteAdapter router = route("web1");
        assertTrue(router.isValid());
        assertEquals(new HashSet(Arrays.asList("cs1>hub", "hub>web1")), edges(router.getComputedRoute()));
        // The node list holds every node on the path, the start included.
        assertEquals(new HashSet(Arrays.asList("cs1", "hub", "web1")), new HashSet(router.getNodeList()));
    }

    @Test
    public void patternTargetIsLeftForRecomputation() throws Exception
    {
        // edge7 matches hub's edge.* entry, so the concrete hop hub>edge7 appears in the recompute
        // route instead.
        IWODRouteAdapter router = route("edge7");
        assertTrue(router.isValid());
        assertEquals(new HashSet(Arrays.asList("hub>edge7")), edges(router.getReComputeRoute()));
    }

    @Test
    public void unknownEndNodeHasNoRoute() throws Exception
    {
        assertFalse(route("nowhere").isValid());
    }

    /**
     * The timeout turns an endless loop over the hub/web1 cycle into a failure after ten seconds.
     */
    @Test(timeout = 10000)
    public void plainCycleInTheRouteTableHasNoRoute() throws Exception
    {
        tmp.newFolder("log");
        IWODRouteAdapter router = new IWFirstMatchRouter();
        router.setOdAttributes(tmp.getRoot().getPath());
        // The start node cs1 has no outgoing edge in this table, and the only edges form a cycle.
        router.setRouteParms("cs1", new Vector(Arrays.asList(new TNodeInfo("hub", "web1"), new TNodeInfo("web1", "hub"))),
                new Vector(Arrays.asList("web1")));
        assertFalse(router.computeRoute());
    }
}
