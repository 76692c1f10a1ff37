/*
 * Carries the details of a failed sci call: the action name, a copy of its argument Vector and a
 * numeric error code, with the error text passed to Exception as the message. The getters and
 * toString read these fields back, and the printStackTrace overloads print the code before the
 * usual trace.
 */
package com.melvaza.deploy.archive;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Vector;

public class TSException extends Exception 
{
//exceptions from sci calls
public static final String SCI_FindBranchByID    = "FindBranchByID";
public static final String SCI_GetPath           = "GetPath";
public static final String SCI_LocateObjectWithVersionPath = "LocateObjectWithVersionPath";
public static final String SCI_FindEditionByID   = "FindEditionByID";
public static final String SCI_GetNextEditionsByIDBatchLiteSimple = "GetNextEditionsByIDBatchLiteSimple";
public static final String SCI_Init              = "ConnectToTeamSite";
public static final String SCI_Unknown           = "Unknown";

private Vector fArgList = null;
private int    fErrorNumber = 0;
private String fAction;

public TSException(String action, Vector argList, int errorNumber, String errorString)
{
	super(errorString);
	setAction(action);
	setArgList(argList);
	setErrorNumber(errorNumber);	
}

public void setAction(String action)
{
	// A null action falls back to SCI_Unknown, so getAction and toString never see null.
	if (action == null)
		fAction = new String(SCI_Unknown);
	else
		fAction = new String(action);
}


public String getAction()
{
	return fAction;
}

public void setArgList(Vector argList)
{
	fArgList = null;
	// Vector.clone is shallow: later adds or removes on the caller's list don't show here, but the
	// element objects are shared.
	if (argList != null) fArgList = (Vector)argList.clone();
}

public Vector getArgList()
{
	return fArgList;
}

public void setErrorNumber(int err)
{
	fErrorNumber = err;
}

public int getErrorNumber()
{
	return fErrorNumber;
}


public void printStackTrace(PrintWriter s)
{
	// Locking the stream keeps the code line and the trace together against other writers that
	// lock the same stream.
	synchronized(s)
	{
		s.println("TeamSite Code :" + this.getErrorNumber());
		super.printStackTrace(s);
	}
}

public void printStackTrace(PrintStream s)
{
	synchronized(s)
	{
		s.println("TeamSite Code :" + this.getErrorNumber());
		super.printStackTrace(s);
	}
}

public void printStackTrace()
{
	printStackTrace(System.err);
}

public String toString()
{
	// With action GetPath, error 5 and message x this yields "sci_GetPath failed. Error:
	// 5.\nDetail: \nx", with the arguments added only when a list was set.
	StringBuffer buffer = new StringBuffer("sci_");
	buffer.append(getAction());
	buffer.append(" failed. ");
	buffer.append("Error: ");
	buffer.append(fErrorNumber);
	buffer.append(".\nDetail: \n");
	buffer.append(this.getMessage());
	if (fArgList != null)
	{
		buffer.append("\nArguments:\n");
		buffer.append(fArgList.toString());
	}
	return buffer.toString();
    }
}
