package com.melvaza.deploy.engine;

import com.melvaza.config100.TNodeInfo;

import java.util.Vector;

/**
 * Given a routing lookup table, this class provides a method to return
 * the children of a passed in node in the table
 * 
 */
public class TNodeTraversal
{
	/**
	 * Vector of TNodeInfo entries that defines the routing between nodes
	 * Saved as memeber variable for later use
	 */
	private Vector fRouteTable;
	
	/**
	 * The table is stored by reference, not copied, so later changes to the caller's Vector show
	 * up in later lookups.
	 */
	public TNodeTraversal(Vector routeTable)
	{
		fRouteTable = routeTable;
	}
	
	/**
	 * Given the name of a parent node in the routing table
	 * this function returns a vector of all the child nodes
	 */
	public Vector getChildrens(String parent)
	{
		Vector children = new Vector();
		
		// Children come back in table order. An unknown parent yields an empty Vector, never null,
		// and duplicate rows yield duplicate children.
		for(int i = 0; i < fRouteTable.size(); i++)
		{
			TNodeInfo nodeInfo = (TNodeInfo)fRouteTable.get(i);
			String node = nodeInfo.getFromNode();
			
			// if the name of the node is NULL
			// just ignore and leave it alone. 
			if(node != null)
			{
				// if the name of the node matches that of
				// the paramter being passed in then get the "To"
				// node that corresponds for that "FROM" node.
				if(node.equals(parent))
				{
					children.add(nodeInfo.getToNode());
				}
			}
		}
		
		return children;
	}
	
	public static void main(String[] args)
	{

	}
}
