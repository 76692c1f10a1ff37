package com.melvaza.deploy.engine;

import com.melvaza.deploy.util.TLogUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * This utility class implements utility methods to list (in various different
 * manners) items in OD agent configuration directories.
 * <p>
 * The root directory for listings is the OD config directory; anything rooted
 * below that is accessible, except for the protected subdirectories.
 */
public class TConfLister
{
	public static final int    kListFilesCode  = 1;
	public static final String kListFiles      = "LIST_FILES";

	public static final int    kListDirsCode   = 2;
	public static final String kListDirs       = "LIST_DIRS";

	public static final int    kListFilesDirsCode = 3;
	public static final String kListFilesDirs       = "LIST_DIRITEMS";
	
	public static final String kConfDir             = "conf";
	public static final String kRouterDir           = "iwodrouter";
	public static final String kOfferDir            = "iwodoffer";
	public static final String kSelectDeployDir     = "iwselectdeploy";
	public static final String kSubscrDir           = "iwodsubscr";
	public static final String kFileSuffix          = ".xml";

	public static final String kDeep      = "deep";
	public static final String kShallow   = "shallow";
	public static final String kAllowed   = "allowed";
	public static final String kUnallowed = "unallowed";
	
	
	/**
	 * The filters are inner classes, so each one needs an enclosing TConfLister instance; that is
	 * why getOdConfList creates one.
	 */
	public class  TFileSuffixFilter implements FilenameFilter
	{
		/**
		 * The protected names are hidden whenever the parent directory is called "conf", at any
		 * depth, not only at the conf root. Only non-directory entries ending in ".xml" pass.
		 */
		public boolean accept(File dir, String name)
		{
			// leave out the protected files
			if (dir.getName().equals(TConfLister.kConfDir)
				&&
				(name.equals(TConfLister.kOfferDir)
					|| name.equals(TConfLister.kSubscrDir)
					|| name.equals(TConfLister.kSelectDeployDir)
					|| name.equals(TConfLister.kRouterDir)))
			{
				return false;
			}
			File entry = new File(dir, name);
			
			if ( entry.isDirectory() ) {
			    return false;
			}
			
			// only expose xml files
			if (name.endsWith(TConfLister.kFileSuffix) ) {
			    return true;
			} else {
			    return false;
			}
		} // accept
	} // class TFileSuffixFilter

	public class TSubDirsFilter implements FilenameFilter
	{
		/**
		 * Passes every directory except the protected ones; files are always rejected.
		 */
		public boolean accept(File dir, String name)
		{
			// leave out the protected files
			if (dir.getName().equals(TConfLister.kConfDir)
				&&
				(name.equals(TConfLister.kOfferDir)
					|| name.equals(TConfLister.kSubscrDir)
					|| name.equals(TConfLister.kSelectDeployDir)
					|| name.equals(TConfLister.kRouterDir)))
			{
				return false;
			}
			File entry = new File(dir, name);
			if ( entry.isDirectory() ) {
			    return true;
			} else {
			    return false;
			}
		} // accept
	} // class TSubDirsFilter

	public class TDirItemsFilter implements FilenameFilter
	{
		/**
		 * Passes directories and .xml files. The deep walk always uses this filter so it can keep
		 * descending, and it filters by list type afterward.
		 */
		public boolean accept(File dir, String name)
		{
			// leave out the protected files
			if (dir.getName().equals(TConfLister.kConfDir)
				&&
				(name.equals(TConfLister.kOfferDir)
					|| name.equals(TConfLister.kSubscrDir)
					|| name.equals(TConfLister.kSelectDeployDir)
					|| name.equals(TConfLister.kRouterDir)))
			{
				return false;
			}
			
			// start by allowing all subdirs and entries
			File entry = new File(dir, name);
			if ( entry.isDirectory() ) {
			    return true;
			}
			
			// allow only xml files
			if (name.endsWith(TConfLister.kFileSuffix) ) {
			    return true;
			} else {
			    return false;
			}
		} // accept
	} // class TDirItemsFilter

	/**
	 * this prints out an OD Agent file listing
	 * @param type one of three values defined above
	 *     kListFiles     -> will list only files
	 *     kListDirs      -> will list only directories
	 *     kListFilesDirs -> will list files and directories
     * @param deep one of two values
     *     kDeep       -> will dig deeply into the directory
     *     kShallow    -> will not dig into subdirectories
	 * @param relPath subdirectory beneath the conf dir; null, empty or "."
	 * will issue current confdir listing.
	 */
	public static void printOdConfListing(String type, String deep,
									 String relPath)
	{
	    String[] entries = null;
	    entries = getOdConfList(type, deep, relPath);

		System.out.println("--------- " + (entries != null ? entries.length : 0) + " entries------------");
		if (entries != null) {
			int ix = 0;
			for (ix = 0; ix < entries.length; ix++) {
				System.out.println("entry: " + entries[ix]);
			}
		} else {
			System.out.println("null entries");
		}
		System.out.println("------------------------------");

	} // printOdConfListing
	
	/*
	 * Used primarily for test purposes
	 */
	public static void printOdConfListings(String relPath)
	{
		// Prints all six combinations of list type and depth for one relPath.
		System.out.println("DEEP LIST OF FILES");
	    printOdConfListing(kListFiles, kDeep, relPath);
	    System.out.println("DEEP LIST OF DIRS");
	    printOdConfListing(kListDirs, kDeep, relPath);
	    System.out.println("DEEP LIST OF FILES & DIRS");
	    printOdConfListing(kListFilesDirs, kDeep, relPath);
	    System.out.println("SHALLOW LIST OF FILES");
	    printOdConfListing(kListFiles, kShallow, relPath);
	    System.out.println("SHALLOW LIST OF DIRS");
	    printOdConfListing(kListDirs, kShallow, relPath);
	    System.out.println("SHALLOW LIST OF FILES & DIRS");
	    printOdConfListing(kListFilesDirs, kShallow, relPath);
	}

	/*
	 * Walks the directory tree below fullPath and collects the entries
	 * matching the list type, relative to fullPath.  Non-recursive implementation.
	 */
	private String[] getDeepItemsPerFilter(String fullPath, int listType)
	{
	    File[] files = null;
	    File localDir = null;
	    File currPath = null;
	    boolean stillMoreDirs = true;
	    
	    // local structures used
	    // create dir_stack
	    ArrayList arrstack = new ArrayList(16);
	    // create list of result entries
	    ArrayList arrlist = new ArrayList(16);
	    
	    // create top-level dir, add to dir_stack, save its length
	    File   topPath     = new File(fullPath);
	    String topPathStr  = topPath.getAbsolutePath();
        // The extra one skips the separator after the top path. With top "/od/conf" (8
        // characters), "/od/conf/a/b.xml" becomes "a/b.xml". Both sides use absolute paths, so the
        // prefix always matches.
        int    relStartIdx = topPathStr.length() + 1;
	    arrstack.add(topPath);
        
	    try {
		    // while dir_stack.len != 0
		    while (stillMoreDirs) {
		        // Entries are removed from the end, which makes the list a stack and the walk
		        // depth-first. Result order follows that walk and is not sorted.
		        if (arrstack.size() == 0) {
		            stillMoreDirs = false;
		            continue;
		        }
		        
		        // pop dir away
		        currPath = (File) arrstack.remove(arrstack.size() - 1);
		        
		        // get filtered contents
		        files = currPath.listFiles(new TDirItemsFilter());
		        
		        // add each dir to dir_stack
		        if ((files == null) || (files.length == 0)) {
		            // listFiles returns null for a path that is not a readable directory, so such
		            // a path yields no entries instead of failing.
		            continue;
		        } else {
			        // accumulate request items
			        for (int ix = 0; ix < files.length; ix++) {
			            if (files[ix].isDirectory()) {
			                arrstack.add(files[ix]);
			            }
	            		
	            		// calc and add files and dirs based on listType
			            StringBuffer fullEntryStr = new StringBuffer(files[ix].getAbsolutePath());
	            		String relEntryStr = fullEntryStr.substring(relStartIdx);
			            // The walk filter admits only .xml files, so a deep file listing holds the
			            // same kind of files as a shallow one.
			            if (listType == kListFilesCode) {
			                if (files[ix].isFile()) {
			                    arrlist.add(relEntryStr);
			                }
	            		} else if (listType == kListDirsCode) {
			                if (files[ix].isDirectory()) {
			                    arrlist.add(relEntryStr);
			                }
			            } else {
			                arrlist.add(relEntryStr);
			            }
		            }
		        }
		    }
		    //return String[] of List
		    String[] strArr = new String[0];
		    return (String[])arrlist.toArray(strArr);
	    } catch (NullPointerException ee) {
	        TDeploySvrEngine.log("***ERROR - getListing: null path arg\n" + TLogUtil.stackTrace(ee));
	        return null;
	    }	    
	} // getDeepItemsPerFilter
	
	/*
	 * Given the input type string, this method determines whether it is a valid
	 * list request and returns the list.  Currently valid request types are
	 * defined above as TConfLister constants.  If the listing string is not
	 * recognized, null is returned.
	 */
	private String[] getItemsOfType(String listType, boolean deep, String fullPath)
	{
		// An unrecognized list type returns null before touching the file system; a null type
		// throws NullPointerException here.
		int       filterType = -1;
		FilenameFilter filter = null;

		if (listType.equals(TConfLister.kListFiles)) {
			filterType = TConfLister.kListFilesCode;
			filter = new TFileSuffixFilter();
		} else if (listType.equals(TConfLister.kListDirs)) {
			filterType = TConfLister.kListDirsCode;
			filter = new TSubDirsFilter();
		} else if (listType.equals(TConfLister.kListFilesDirs)) {
			filterType = TConfLister.kListFilesDirsCode;
			filter = new TDirItemsFilter();
		} else {
			return null;
		}
		// Shallow listings use the type-specific filter; deep ones pass only the numeric code.
		if (deep) {
			return getDeepItemsPerFilter(fullPath, filterType);
		} else {
			return getShallowItemsPerFilter(fullPath, filter);
		}
	} // getItemsOfType

	/*
	 * Lists the entries of the directory that match the specified filter. Used
	 * for shallow listings.
	 */
	private String[] getShallowItemsPerFilter(String fullPath, FilenameFilter filter)
	{
		String[] items = null;
		File     localDir = null;

	    try {
			localDir = new File(fullPath);
			// Returns bare names, not paths, in no guaranteed order, and null when the path is not
			// a readable directory.
			items = localDir.list(filter);
			return items;
	    } catch (NullPointerException ee) {
	        TDeploySvrEngine.log("***ERROR - getListing: null path arg\n" + TLogUtil.stackTrace(ee));
	        return null;
	    }
	} // getShallowItemsPerFilter

	/*
	 * Used to return an array of strings that represent the OD conf dir listing
	 * 
	 * @param   listType    one of TConfLister's defined constants
	 * @param   traverse    whether listing is deep or shallow - defined in
	 * 		TConfLister's constants
	 * @param   relPath     use this string for specifying an subdirectory
	 * 		beneath the conf dir -- ignored if null, zero-length, "." or
	 * 		the file separator
	 */
	 public static String[] getOdConfList(String listType, String traverse, 
	 					String relPath)
	 {
		TConfLister confLister = new TConfLister();
		String fullPath = null;
		boolean deepFlag = false;
		
		// Without an install home there is no conf directory, so null is returned.
		if (TDeploySvrEngine.getOdInstHome() == null) {
			return null;
		}
		String odHomeConf = 
			(new StringBuffer())
				.append(TDeploySvrEngine.getOdInstHome())
				.append(File.separator)
				.append(TConfLister.kConfDir)
				.toString();
		// A relPath of null, empty, "." or the separator leaves the listing at the conf root.
		fullPath = odHomeConf;

		// patch the path if necessary
		if ((relPath == null) || (relPath.length() <= 0) 
			|| (relPath.equals(".")) || relPath.equals(File.separator)) 
			{
			// no patch to do if null relPath
		} else {
			fullPath = (new StringBuffer())
				.append(odHomeConf)
				.append(File.separator)
				.append(relPath)
				.toString();
			// Both paths are normalized before comparing, so a relPath such as "../x" that
			// resolves outside the conf directory yields null. Path.startsWith matches whole name
			// elements, so a sibling such as "conf2" does not count as inside "conf".
			if (!new File(fullPath).toPath().normalize()
				.startsWith(new File(odHomeConf).toPath().normalize())) {
				return null;
			}
		} 

		// Any traverse value other than kDeep, including unrecognized ones, gives a shallow
		// listing.
		if (traverse.equals(TConfLister.kDeep)) {
			deepFlag = true;
		}
		return confLister.getItemsOfType(listType, deepFlag, fullPath);
	} // getOdConfList
	
	
} // end of class TConfLister
