/*
 * Gives handlers of a remote info exchange shared helpers built on a socket proxy and a logger.
 * Line, long-line and file transfers pass straight to odSocketPrxy, which must be set before any
 * of them is called; nothing here assigns it. Tasks travel as Java-serialized files:
 * flattenTaskToFile writes an IRemoteTask and inflateFileToTask reads one back through a class
 * filter. Two helpers read properties: one locates the temporary object file, the other optionally
 * instantiates a communication handler class named in them.
 */
package com.melvaza.deploy.engine;

import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.license.LicInfo;
import com.melvaza.log.TLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**  
*   Abstract GetInfoTalk Handler
**/


public class TAbstractGetInfoTalkHndlr
{

	protected TLogger fLogger = null;
	/**
	 * Every transfer method dereferences this without a null check.
	 */
	protected TOdSocketPrxy odSocketPrxy = null;

    public int writeLine( final String msg )
    throws IOException
    {
		return odSocketPrxy.writeLine( msg );
    }

    public String readLine()
    throws IOException
    {
		return odSocketPrxy.readLine();
    }

    public int writeLongLine( final String msg )
    throws IOException
    {
		return odSocketPrxy.writeLongLine( msg );
    }

    public String readLongLine()
    throws IOException
    {
		return odSocketPrxy.readLongLine();
    }

    public boolean sendFile( final  String absFilePath )
    {
		return odSocketPrxy.sendFile( absFilePath );
    }

    public boolean receive( final String absFilePath )
    {
		return odSocketPrxy.receive( absFilePath );
    }

    /**
     * Returns true on success; a failure is thrown instead.
     */
    public boolean flattenTaskToFile( IRemoteTask task, String absFilePath )
    throws Exception
    {
		final FileOutputStream fos = new FileOutputStream( new File( absFilePath ) );
		
		final ObjectOutputStream oos = new ObjectOutputStream( fos );
		oos.writeObject( task );
		oos.flush();
		oos.close();
		return true;
    }


    public IRemoteTask inflateFileToTask(final String absFilePath)
    throws Exception
    {
		final FileInputStream fis = new FileInputStream(new File(absFilePath));

		final ObjectInputStream ois = new ObjectInputStream(fis);
		// only remote tasks and the types their fields hold (strings, properties, licence info, bytes)
		ois.setObjectInputFilter(info -> {
			final Class<?> cl = info.serialClass();
			return (cl == null || IRemoteTask.class.isAssignableFrom(cl) || cl == String.class
					|| cl == Properties.class || cl == Hashtable.class || cl == LicInfo.class
					|| cl == byte[].class || cl == Map.Entry[].class)
				? ObjectInputFilter.Status.ALLOWED : ObjectInputFilter.Status.REJECTED;
		});
		final Object obj = ois.readObject();

		ois.close();
		// The filter also admits a bare String or Properties as the top object, in which case this
		// cast throws ClassCastException.
		return (IRemoteTask) obj;
    }


    public TmpFile getTmpObjFile(final Properties props)
    {
		// Both keys must hold String values or the casts throw ClassCastException.
		final String dirPath = (String)props.get("REM_OBJ_DIR");
		final String fileName = (String)props.get("REM_OBJ_FILE");
		return TmpFile.getTmpFile( dirPath, fileName );
    }

    public void log(final String message)
    {
		TLogUtil.logToLogger( fLogger, message );
    }

    /**
    *   Returns instance of VersionBasedCommHndlr, or null if none is configured.
    */
    protected IVersionBasedCommHndlr getVersionBasedCommHndlr( final Properties props )
    throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
		// A missing or empty property yields null; otherwise the class needs an accessible
		// no-argument constructor and must implement the interface, or the cast throws
		// ClassCastException.
		final String className = (String)props.get("IW_REMOTE_COMM_HANDLER_TO_USER");
		if (className != null && className.length() != 0)
        {
			final IVersionBasedCommHndlr commHndlr =
				(IVersionBasedCommHndlr) (Class.forName(className).newInstance());
			return commHndlr;
		}
		return null;
    }

}
