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
    public int fileSend(int handle, String fileName, String remoteName) 
    					throws TSimpleTransferException
    {
        // The file read is remoteName resolved under fileName as parent, so both parts are needed.
        File f = new File(fileName, remoteName);
        try
        {
            java.io.DataOutputStream out = new java.io.DataOutputStream(TIwSession.outputOf(handle));
            byte[] data = java.nio.file.Files.readAllBytes(f.toPath());
            // Frame order is name, 8-byte length, then bytes; fileReceiveWithName reads in the
            // same order.
            TIwSession.writeStr(out, remoteName);
            out.writeLong(data.length);
            out.write(data);
            out.flush();
            fName = f.getPath();
            return 0;
        }
        catch (java.io.IOException e)
        {
            throw new TSimpleTransferException("fileSend failed", f + ": " + e);
        }
    }
    
    /**
     * Get the name of the file assigned with this handle 
     */
    public String getName()
    {
        // fName is null until a transfer succeeds, and File(null) throws NullPointerException.
        File f = new File(fName);
        return f.getName();
    }
    
    /**
     * Receives a file over the given OpenDeploy socket handle.
     */    
    public int fileReceive(int handle, String localName) 
    					throws TSimpleTransferException
    {
        return fileReceiveWithName(handle, localName, null);
    }
    
    public int fileReceiveWithName(int handle, String localName, String fileName) 
			throws TSimpleTransferException
    {
        try
        {
            java.io.DataInputStream in = new java.io.DataInputStream(TIwSession.inputOf(handle));
            String name = TIwSession.readStr(in);
            // The 8-byte length is cast to int, so values beyond the int range wrap; a negative
            // result throws NegativeArraySizeException, which is not caught.
            byte[] data = new byte[(int) in.readLong()];
            in.readFully(data);
            // Without fileName only the last component of the sent name is kept, so it lands
            // directly in localName.
            File f = new File(localName, fileName != null ? fileName : new File(name).getName());
            java.nio.file.Files.write(f.toPath(), data);
            fName = f.getPath();
            return 0;
        }
        catch (java.io.IOException e)
        {
            throw new TSimpleTransferException("fileReceive failed", localName + ": " + e);
        }
    }
    
    protected String fName = null;
}
