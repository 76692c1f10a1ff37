package com.melvaza.config100;

import com.melvaza.deploy.util.TOdUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*-------------------------------------------------------------------------
 * TDiskCfg class
 *
 *
 * The top level object encapsulating the disk map in the OD service
 * configuration file.  Such a map holds, for each directory path, the
 * percentDiskFull value configured for it.
 *
 * This object represents the following structure:
 *
 *   <!ELEMENT disk (path+)>
 *
 *
 * To catch problems early, the following tag checks are performed:
 *
 *	- List contains no path elements
 *
 */
public class TDiskCfg extends TDeployBaseCfg
				implements Serializable
{
	// Configuration file elements
	protected static final String kTagRoot = "disk";

	protected static final boolean kDEBUG = false;


	/**
	 * Maps each path, after relative-path replacement and separator conversion, to its
	 * percentDiskFull string. A value is null when the path element has no percentDiskFull
	 * attribute. The map is null whenever the constructor does not reach SetValidity(true).
	 */
	private Map fDiskMap;


		// ********************************************
		//     Public methods
		// ********************************************

	public TDiskCfg(Element rootElement)				{ this(rootElement, null, true, null); }
	public TDiskCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
													{ this(rootElement, parameters, true, parent); }


	/****************************************************************************
	* Constructor for a disk object.  A disk object may be valid or invalid,
	* depending on whether it managed to acquire a map of paths or not.
	* If no path elements are found, this is treated as an error and the
	* object will be invalid.
	****************************************************************************/


	public TDiskCfg(Element rootElement, Dictionary parameters, boolean checkElement, TBaseCfg parent)
	{
		super(rootElement, parameters, checkElement, parent);

		debug("constructor");

		// Check to see that the document root element is valid.

		String rootTag = rootElement.getTagName();

		// When checkElement is false the root tag is not checked. This return comes before the map
		// is created, so fDiskMap stays null.
		if (checkElement && !rootTag.equals(kTagRoot))
		{
			String[] parms = { InQuotes(rootTag) };

			CfgError("OdCfgE0008", parms);
			logBoth("***ERROR - Document element has invalid tag " + parms[0]);

			return;
		}

		// Read in the path map

		fDiskMap = new HashMap(10, 10);

		// A failed traversal discards any entries already added, so no partial map is ever kept.
		if (!TraverseChildElements(rootElement, new TDirectoriesChildVisitor(), parent))
		{
			fDiskMap = null;
			return;
		}

		// Check to see if we have a valid object

		if (fDiskMap.isEmpty())
		{
			logBoth("***ERROR -  has no  information.");

			// No usable path element is handled like a failed read: the map is dropped and
			// SetValidity(true) is not reached.
			fDiskMap = null;
			return;
		}

		// Reached only with at least one path entry in the map.
		SetValidity(true);
	}




 	/**************************************************************************
	* Get the Map size
	*************************************************************************/


 	public int getSize()
		{ return fDiskMap.size(); }

 	/*************************************************************************
	* Returns the map of path to percentDiskFull within this object
	*************************************************************************/


 	public Map getDiskInfo()
		{ return fDiskMap; }




 	/**************************************************************************
	* Prints this object's underlying data structures.
	*************************************************************************/


	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		buf.append("disk :\n");
		try{
			// If fDiskMap is null, the exception is caught and the result is only the "disk :"
			// header line.
			Iterator keyIter = fDiskMap.keySet( ).iterator( );
			while( keyIter.hasNext() ){
				String key = (String) keyIter.next();
				String diskPercentFull = (String) fDiskMap.get( key );
				buf.append("\t");
				buf.append("Path =" + key);
				buf.append("diskPercentFull =" + diskPercentFull);
				buf.append("\n");
			}

		}catch(Exception e){}

		return buf.toString();
	}


	/****************************************************************************
	* Child Node Visitor class to handle building the path map
	****************************************************************************/

	private class TDirectoriesChildVisitor implements TNodeVisitor
	{
		public TDirectoriesChildVisitor()		{ }

		/**
		 * Always returns true, so neither an unrecognized tag nor an invalid path element stops
		 * the traversal.
		 */
		public boolean VisitNode(Node node, TBaseCfg parent)
		{
			TDiskCfg.this.debug( "CV: VisitNode" );
			Element element = (Element) node;
			String tagName = element.getTagName();
			Dictionary parameters = getParameters();
			TDiskPathCfg fTag=null;
			TDiskCfg.this.debug( "CV: Element = " + element.toString() );
			TDiskCfg.this.debug( "CV: tagName = " + tagName );

			if (tagName.equals("path"))
			{
				fTag = new TDiskPathCfg(element, parameters, parent);

				// getPath() is null for a path element with the wrong tag or a missing or empty
				// name, so such elements are skipped here without a message.
				if( fTag != null && fTag.getPath() != null ){
					String tmpPath = TOdUtil.replaceRelativePath(fTag.getPath());
					// Use the platform's path separator
					tmpPath = tmpPath.replace( '/', File.separator.charAt(0) );
					// Writes the converted path back so fTag.getPath() matches the map key.
					fTag.setPath( tmpPath );
					TDiskCfg.this.debug( "Adding allowed directory: " + fTag.getPath() );
					// HashMap.put replaces the earlier value, so for a duplicate path the last
					// element wins.
					TDiskCfg.this.fDiskMap.put( tmpPath , fTag.getDiskPercentFull() );
				}

				return true;
			}

			String[] parms = { InQuotes(tagName) };
			CfgWarning("OdCfgW0010", parms);
			logBoth("***WARNING - Ignoring unrecognized element " + parms[0] + " in allowed directories list");

			return true;
		}
	}

	/**
	 * The body is empty, so every debug call has no effect whatever kDEBUG holds.
	 */
	private void debug(String message)
	{
	}

}
