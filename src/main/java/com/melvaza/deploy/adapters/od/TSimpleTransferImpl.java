package com.melvaza.deploy.adapters.od;

import java.io.File;

public class TSimpleTransferImpl
{
    /**
     * Sends a file over the given OpenDeploy socket handle.
     * 
     * @param handle 
     *    OpenDeploy socket handle.
     * @param fileName 
     *    Name of file to send relative to data or top bucket of OpenDeploy 
     *    controlled area.
     * @param remoteName 
     *    Name file should be stored as on remote OpenDeploy server - this 
     *    cannot be blank.
     * @return Number representing an OpenDeploy error if any occurred.
     * @throws TSimpleTransferException 
     */
    public native int fileSend(int handle, String fileName, String remoteName) 
    					throws TSimpleTransferException;
    
    /**
     * Get the name of the file assigned with this handle 
     */
    public String getName()
    {
        File f = new File(fName);
        return f.getName();
    }
    
    /**
     * Receives a file over the given OpenDeploy socket handle.
     */    
    public native int fileReceive(int handle, String localName) 
    					throws TSimpleTransferException;
    
    public native int fileReceiveWithName(int handle, String localName, String fileName) 
			throws TSimpleTransferException;
    
    protected String fName = null;
}
