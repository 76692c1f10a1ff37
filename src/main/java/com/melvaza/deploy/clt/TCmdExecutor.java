/*
 * Runs one command line received by the listener on its own thread, writes the text result back to
 * the client socket, and closes it.
 */
package com.melvaza.deploy.clt;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class TCmdExecutor implements Runnable {

    public static final int   kDefaultPort = 3434;

    private Socket          fSock = null;
    private String          fCmdStr = null;

    public TCmdExecutor(Socket sock, String cmdStr) {
        fSock = sock;
        fCmdStr = cmdStr;
    }
    
    public void run() {
        String resultStr = null;
        
        // The trailing space is required, so a bare iwodstart goes to the general command runner.
        if (fCmdStr.startsWith("iwodstart ")) {
            IWStartDeploy startHelper = new IWStartDeploy();
            startHelper.runCmd(fCmdStr);
            resultStr = startHelper.getResultStr() ;
        } else {
            IWDeployCLTMain cltHelper = new IWDeployCLTMain();
            cltHelper.runCmd(fCmdStr);
            resultStr = cltHelper.getResultStr() ;
        }
        
        // Write out the resultStr and close the socket
        try {
            OutputStream os     = fSock.getOutputStream();
            OutputStreamWriter osw   = new OutputStreamWriter(os);
            BufferedWriter bw   = new BufferedWriter(osw);

            // A null result becomes an error whose first line is 1, matching the exit-code-first
            // layout of the other replies.
            if (resultStr==null) {
                resultStr=new StringBuffer("1\nERROR: null result string from [").append(fCmdStr).append("]").toString();
            }
            bw.write(resultStr, 0, resultStr.length());
            bw.newLine();
            bw.flush();
            // Closing the writer closes the socket's output stream, which also closes the socket.
            bw.close();

        } catch( IOException ioex ) {
            System.out.println( "IOException: " + ioex.getMessage() ) ;
        }
    }
}
