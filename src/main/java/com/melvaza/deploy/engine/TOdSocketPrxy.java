package com.melvaza.deploy.engine;

import com.melvaza.deploy.adapters.od.TOdSocket;

import java.io.File;
import java.io.IOException;

/**
 * The TOdSocketPrxy handles all the socket communication. It exists to avoid
 * the deadlock situation where the agent and the adapter both try to read
 * from a socket and lock each other out. This proxy class reads from and
 * writes to the socket with a predefined timeout.
 */
public class TOdSocketPrxy
{
    /**
     * Stays null until connect() succeeds, unless the second constructor supplies a socket; every
     * read and write checks it first.
     */
    private TOdSocket     odSocket;
    private TTargetInfo   targetInfo;
    /**
     * Used only when there is no target info, as with the socket constructor.
     */
    private int           timeout = 120;

    /**
     * Get the timeout that is used to read the stream on the socket. If there
     * is no target info then the default timeout is used
     */
    private int getTimeout()
    {
        // A value from the target info always wins over the default timeout.
        if (targetInfo == null)
        {
            return timeout;
        }

        return targetInfo.getSenderTimeout();
    }

    /**
     * Reveals if a timeout is set on the socket
     */
    private boolean isTimeoutSet()
    {
        // Without target info the timeout is always cleared after each operation.
        if (targetInfo == null)
        {
            return false;
        }

        return targetInfo.getSocketTimeoutSet();
    }

    /**
     * Create a socket on the basis of the information provided in the target
     * info object
     */
    public TOdSocketPrxy(TTargetInfo ti)
    {
        // No socket is opened here; connect() must be called before any read or write.
        targetInfo = ti;
    }

    /**
     * construct this object with an instance of the TOdSocket
     */
    public TOdSocketPrxy(TOdSocket socket, int defTimeout)
    {
        // targetInfo stays null, so getTimeout() uses the default and connect() cannot be used,
        // since it reads every setting from targetInfo. A defTimeout of zero or less keeps 120.
        odSocket = socket;
        if (defTimeout > 0)
            timeout = defTimeout;
    }

    /**
     * Connect to the socket, using information stored in the TargetInfo. This
     * method internally retries up to the connect retry count of the target
     * info, waiting a second between attempts
     */
    public void connect() throws IOException
    {
        // A retry count of zero or less makes no attempt and ends in the IOException below. A
        // count of 3 gives up to three attempts, with a one-second pause after each failure,
        // including the last.
        for (int i = 1; i <= targetInfo.getConnectRetryCount(); i++)
        {
            try
            {
                odSocket = new TOdSocket(targetInfo.getTargetIPAddress(), 
                    targetInfo.getTargetPort(), 
                    targetInfo.getCert(), 
                    targetInfo.getKey(), 
                    targetInfo.getCAFile(),
                    targetInfo.getVerifyMode(),
                    targetInfo.getCiphers(),
                    targetInfo.getBufferSize());
                break;
            }
            catch (IOException e)
            {
                // Cleared so that both the finally check and the final null test see the failed
                // attempt.
                odSocket = null;
                try
                {
                    // An interrupt only cuts the pause short; the loop still goes on to the next
                    // attempt.
                    Thread.sleep(1000);
                }
                catch (InterruptedException ie)
                {
                } // do nothing
            }
            finally
            {
                if (odSocket != null)
                    break;
            }
        }

        if (odSocket == null)
            throw new IOException("Failed to connected to the target");
    }

    /**
     * close the socket
     */
    public void close() throws IOException
    {
        if (odSocket != null)
            odSocket.close();
    }

    /**
     * readLongLine reads a large buffer from the socket with a timeout on the
     * read operation
     */
    public String readLongLine() throws IOException
    {
        if (odSocket == null)
            throw new IOException("Socket not initialized to begin communication");
        
        // Set before every operation so a silent peer cannot block the caller forever.
        odSocket.setTimeout(getTimeout());
        String data = odSocket.readLongLine();

        // Reached only when the read returns normally; if it throws, the timeout stays set on the
        // socket.
        if (!isTimeoutSet()) 
        {
            if (odSocket != null)
                odSocket.setTimeout(0); // disable the timeout
        }

        return data;
    }

    /**
     * readLine reads a line from the socket with a timeout on the read
     * operation to avoid deadlocks between the agent and the adapters
     */
    public String readLine() throws IOException
    {
        if (odSocket == null)
            throw new IOException("Socket not initialized to begin communication");

        odSocket.setTimeout(getTimeout());
        String data = odSocket.readLine();

        if (!isTimeoutSet())
        {
            if (odSocket != null)
                odSocket.setTimeout(0); // disable the timeout
        }

        return data;
    }

    /**
     * writeLongLine writes a large buffer to the socket with a timeout on the
     * write operation. Returns -1 if the buffer is null
     */
    public int writeLongLine(String buff) throws IOException
    {
        if (odSocket == null)
            throw new IOException("Socket not initialized to begin communication");

        // A null buffer returns -1 before the timeout is touched.
        if (buff == null)
        {
            return -1;
        }

        odSocket.setTimeout(getTimeout());
        int res = odSocket.writeLongLine(buff);

        if (!isTimeoutSet()) 
        {
            if (odSocket != null)
                odSocket.setTimeout(0); // disable the timeout
        }

        return res;
    }

    /**
     * writeLine writes a line to the socket with a timeout on the write
     * operation. Returns -1 if the buffer is null
     */
    public int writeLine(String buff) throws IOException
    {
        if (odSocket == null)
            throw new IOException("Socket not initialized to begin communication");

        if (buff == null)
        {
            return -1;
        }

        // Same timeout handling as the reads: set before the write, cleared afterwards unless the
        // target info keeps it.
        odSocket.setTimeout(getTimeout());
        int res = odSocket.writeLine(buff);

        if (!isTimeoutSet()) 
        {
            if (odSocket != null)
                odSocket.setTimeout(0); // disable the timeout
        }

        return res;

    }

    /**
     * sendFile sends the contents of a file , represented by absFilePath, over
     * the socket
     */
    public boolean sendFile(String absFilePath)
    {
        TSimpleFileTransfer sft = new TSimpleFileTransfer();
        // A null name from send means failure. It is reported as an unchecked TAgentException, so
        // the method only ever returns true.
        String fileName = sft.send(odSocket, absFilePath);

        if (fileName == null)
        {
            TAgentException ae = new TAgentException("FILE_TRANSFER_ERROR");
            ae.setDetails("Error when sending file over");
            throw ae;
        }

        return true;
    }

    /**
     * receives the contents of the file over the socket and stores it under
     * the directory and name given by absFilePath
     */
    public boolean receive(String absFilePath)
    {
        TSimpleFileTransfer sft = new TSimpleFileTransfer();

        File file = new File(absFilePath);
        // For a bare file name getParent() returns null, and that is passed on as the directory.
        String dirPath  = file.getParent();
        String name     = file.getName();
        String fileName = sft.receiveWithName(odSocket, dirPath, name);

        if (fileName == null)
        {
            TAgentException ae = new TAgentException("FILE_TRANSFER_ERROR");
            ae.setDetails("Error when receiving file over ");
            throw ae;
        }

        return true;
    }

}
