package com.melvaza.od.adapter.route.base;

import java.util.Vector;

/**
 * ROUTER TEMPLATE CLASS - IWODRouteAdapter.java <br>
 *
 * <p>
 * <b>Functional Description:</b> <br>
 * Base class for routers that compute the route for the last hop,
 * from the start node to the end nodes.
 * </p>
 *
 * @see com.melvaza.od.adapter.route.firstmatch.IWFirstMatchRouter
 */
public abstract class IWODRouteAdapter
{
    /**
     * Od install home directory.
     */
    protected String fOdHome = "";

    /**
     * This defines the "Home" for this router.
     */
    protected String fStartNode;

    /**
     * This defines the "Destination" for this router.
     */
    protected Vector fEndNodes; // EXAMPLE = [cs1, cs2]

    /**
     * Possible routes. <br><br>
     * The Data Structure is as follows<br>
     * [<br>
     *   TNodeInfo(fromNode, nextNode),<br>
     *   TNodeInfo(fromNode, nextNode),<br>
     *   TNodeInfo(fromNode, nextNode),<br>
     *   ...<br>
     * ]<br>
     * EXAMPLE<br>
     * [<br>
     *   TNodeInfo(cs1, ho1),<br>
     *   TNodeInfo(ho1, me2),<br>
     *   ...<br>
     * ]<br>
     */
    protected Vector fPossibleRoutes;

    /**
     * Computed route..
     *
     * The Data Structure is as follows<br>
     * [<br>
     *   TNodeInfo(fromNode, nextNode),<br>
     *   TNodeInfo(fromNode, nextNode),<br>
     *   TNodeInfo(fromNode, nextNode),<br>
     *   ...<br>
     * ]<br>
     * EXAMPLE<br>
     * [<br>
     *   TNodeInfo(cs1, ho1),<br>
     *   TNodeInfo(ho1, me2),<br>
     *   ...<br>
     * ]<br>
     */
    protected Vector fComputedRoute = new Vector();

    /**
     * This is a vector which contains the route entries that are to be
     * recalculated.
     */
    protected Vector fReComputeRoute = new Vector();

    /**
     * This is a vector which contains the nodes
     * in the computed route.
     */
    protected Vector fNodeList;


    /**
     * Whether the last route computation succeeded.
     */

    protected boolean fValid;

   /**
     * Constructor
     */

    public IWODRouteAdapter()
    {
        // These vectors start empty and nothing in this class clears them, so repeated
        // computations on one instance append to earlier results.
        fNodeList = new Vector();
        // fValid stays false until a subclass computation succeeds.
        fValid = false;
    }

   /**
     * Constructor
     *
     * @param aStartNode Start node. For e.g cs1.
     * @param aPossibleRoutes Possible routes. See Data Structure format above.
     * @param aDestinationNodes Destination nodes..
     */
  public IWODRouteAdapter(String aStartNode, 
                           Vector aPossibleRoutes, 
                           Vector  aDestinationNodes)
    {
        fNodeList = new Vector();
        setRouteParms(aStartNode, aPossibleRoutes, aDestinationNodes);
        fValid = false;
    }


    /**
     * Method can be used by the adapter
     * to check if the the route computation failed or not
     *
     */

    public boolean isValid() {
        return fValid;
    }

      /**
         * Sets the Od Home Directory
         *
         * @param anOdHome Od home directory.
         */
        public void setOdAttributes(String anOdHome)
        {
            fOdHome = anOdHome;
        }

    /**
     * Return the computed simple graph computed for the last hop.
     *
     */
    public Vector getComputedRoute()
    {
        // Returns the live vector, not a copy.
        return fComputedRoute;
    }

    /**
     * Return the route entries that need to be recalculated.
     *
     */
    public Vector getReComputeRoute()
    {
        return fReComputeRoute;
    }

   /**
     * Method can be used by the adapter
     * to retrieve  the nodes which are involved in the routing.
     */
    public Vector getNodeList()
    {
        return fNodeList;
    }

    /**
     * Accessor for the od home attribute
     *
     * @return the internal od home value
     */
    protected String getOdHome()
    {
        // This is an empty string unless setOdAttributes was called. Subclasses build file paths
        // from it.
        return fOdHome;
    }

    /**
     * Sets the start node, the possible routes and the destination nodes.
     *
     * @param aStartNode Start node. For e.g cs1.
     * @param aPossibleRoutes Possible routes. See Data Structure format above.
     * @param aDestinationNodes Destination nodes..
     */
    public void setRouteParms(String aStartNode, Vector aPossibleRoutes,
                              Vector aDestinationNodes)
    {
        // The vectors are stored by reference, not copied, so later changes by the caller are
        // visible to the router.
        fStartNode = aStartNode;
        fPossibleRoutes = aPossibleRoutes;
        fEndNodes = aDestinationNodes;

      }

    /**
     * Computes the route. The base implementation does nothing and
     * returns false; concrete routers override it.
     */
    public boolean computeRoute()
    {
        // The base class leaves fValid false.
        return false;

    }

}
