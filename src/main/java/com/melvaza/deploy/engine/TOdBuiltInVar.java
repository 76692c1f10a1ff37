/*
 * Holds four placeholder tokens with their values and substitutes those values into text. The
 * values come either from explicit arguments or from a Properties keyed by the tokens themselves.
 * In both cases the same token-to-value map is built and exposed by getOdBuiltInVars.
 */
package com.melvaza.deploy.engine;

import com.melvaza.deploy.util.TOdStringUtil;

import java.util.Properties;

public class TOdBuiltInVar {
	private String	fOrigNode,
					fOrigNodeSrcDir,
					fEndNodeTrgDir,
					fRepFarm;

	private Properties fOdBuiltInVars;

	private static String fgOrigNode = "{ORIGNODE}";
	private static String fgOrigNodeSrcDir = "{ONODESRCDIR}";
	private static String fgEndNodeTrgDir = "{ENODETARGDIR}";
	private static String fgRepFarm = "{REPFARM}";
	
	/**
	 * Properties rejects null values, so each argument must be non-null.
	 */
	public TOdBuiltInVar(	String origNode,
							String origNodeSrcDir,
							String endNodeTrgDir,
							String repFarm)
   {
   	
		fOrigNode		= origNode;
		fOrigNodeSrcDir	= origNodeSrcDir;
		fEndNodeTrgDir	= endNodeTrgDir;
		fRepFarm		= repFarm;

		fOdBuiltInVars = new Properties();

		fOdBuiltInVars.put(fgOrigNode, fOrigNode);
		fOdBuiltInVars.put(fgOrigNodeSrcDir, fOrigNodeSrcDir);
		fOdBuiltInVars.put(fgEndNodeTrgDir, fEndNodeTrgDir);
		fOdBuiltInVars.put(fgRepFarm, fRepFarm);
		
	}

	public TOdBuiltInVar(Properties prop)
	{

		fOrigNode		= (String) prop.get(fgOrigNode);
		fOrigNodeSrcDir	= (String) prop.get(fgOrigNodeSrcDir);
		fEndNodeTrgDir	= (String) prop.get(fgEndNodeTrgDir);
		fRepFarm		= (String) prop.get(fgRepFarm);

		fOdBuiltInVars = new Properties();

		fOdBuiltInVars.put(fgOrigNode, fOrigNode);
		fOdBuiltInVars.put(fgOrigNodeSrcDir, fOrigNodeSrcDir);
		fOdBuiltInVars.put(fgEndNodeTrgDir, fEndNodeTrgDir);
		fOdBuiltInVars.put(fgRepFarm, fRepFarm);
		
	}

	public Properties getOdBuiltInVars()
	{
		return fOdBuiltInVars;
	}
	
	/**
	 * The two directory fields are rewritten in place before substitution, but the map from
	 * getOdBuiltInVars keeps the values from construction. For example, with source dir
	 * "C:\src\a", "{ONODESRCDIR}\x" becomes "/src/a\x".
	 */
	public String processBuiltInVar(String text)
	{
		String result = null;

		fOrigNodeSrcDir = stripDrive(fOrigNodeSrcDir);
		fEndNodeTrgDir = stripDrive(fEndNodeTrgDir);

		result = TOdStringUtil.replaceSubstring(	text, fgOrigNode, fOrigNode);

		result = TOdStringUtil.replaceSubstring(	result, fgOrigNodeSrcDir, fOrigNodeSrcDir);

		result = TOdStringUtil.replaceSubstring(	result, fgEndNodeTrgDir, fEndNodeTrgDir);

		result = TOdStringUtil.replaceSubstring(	result, fgRepFarm, fRepFarm);

		return result;

	}
	
	// removes a leading drive letter such as "C:"
	private String stripDrive(String inputStr)
	{
	    String tmpStr;

	    // A colon at index 1 marks a drive prefix, so "D:\out" becomes "/out". A path such as
	    // "/a:b" keeps its characters apart from having its slashes converted.
	    if(inputStr.indexOf(":") == 1)
	      tmpStr = inputStr.substring(2);
	    else
          tmpStr = inputStr;
	    
	    // convert \ to /
	    tmpStr = tmpStr.replace('\\', '/');
	    
	    return tmpStr;		
	}
}
