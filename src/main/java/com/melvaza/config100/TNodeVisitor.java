package com.melvaza.config100;

import org.w3c.dom.Node;

/**
 * This interface represents a traversal of a node's children
 * by an Opendeploy Config object.
 *
 */
public interface TNodeVisitor
{
	/*****************************************************************************************
	* Any class can make its children visitable by creating a class that implements
	* TNodeVisitor and passing it to the parent object's TBaseCfg.TraverseChildElements().
	* The implementing class decides what VisitNode() does with each child.
	**/

	/**
	 * VisitNode is responsible for processing a child of a parent.
	 * @param node
	 * @param parent
	 * @return
	 */
	public boolean VisitNode(Node node, TBaseCfg parent);
  
}//interface
