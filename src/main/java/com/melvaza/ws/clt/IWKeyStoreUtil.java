package com.melvaza.ws.clt;

import com.melvaza.deploy.clt.IWDeployCLTMain;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Builds the keystore tool's command line from the OpenDeploy paths, runs it as a child JVM, and
 * captures its combined stdout and stderr.
 */
public class IWKeyStoreUtil
{
    // -----------------------------------------------------------
    // Instance variables
    // -----------------------------------------------------------
	protected static boolean fDebug = false;

    protected String fODHome = null;
    protected String fODSHome = null;
    protected String fODInstHome = null;
    protected String fOdInstName = "initial";

//  Actual constructor for IWKeyStoreUtil
    IWKeyStoreUtil(String odHome, String odSHome, String odInstHome)
    {
    	fODHome = odHome;
    	fODSHome = odSHome;
    	fODInstHome = odInstHome;
    }

    public static  String printVersion()
    {
        return  "Version 6.2.0.0.0 Build 69716 Melvaza 20080204";
    }

    /**
     * Call execCommand with cmd created from the config parameters.
     *
     * @param command is the subcommand to include in the assembled command
     * @return an exit code from the process
     */
    protected int runIt(String command, StringBuffer inputToCommand, StringBuffer outputFromCommand)
    {
        int exitCode = 0;      // Return or Exit code.
        Exception e = null;
        StringBuffer fResultBuff = new StringBuffer("");

        boolean fIsUnix = true;
        if (File.separator.equals("/"))
        {
            fIsUnix = true;
        }
        else
        {
            fIsUnix = false;    // must be looking at ms windows
        }

        // assemble the parts of the command
        String javaCmd = fODSHome + File.separator + "jre" +
                File.separator + "bin" + File.separator + "java";

        // The instance home supplies wasp.location and the JAAS config, while the short home
        // supplies the JRE and the classpath jar.
        String waspLocation = " -Dwasp.location=\"" +  fODInstHome + File.separator + "websvc\"";
        
        
        // Naming the parser and transformer factories pins the child JVM to the Xerces and Xalan
        // implementations instead of the JRE defaults.
        String docBuilderProp = " -Djavax.xml.parsers.DocumentBuilderFactory=org.apache.xerces.jaxp.DocumentBuilderFactoryImpl";
        String saxParserProp = " -Djavax.xml.parsers.SAXParserFactory=org.apache.xerces.jaxp.SAXParserFactoryImpl";
        String xniParserConfigProp = " -Dorg.apache.xerces.xni.parser.XMLParserConfiguration=org.apache.xerces.parsers.StandardParserConfiguration";
        String saxDriverProp = " -Dorg.xml.sax.driver=org.apache.xerces.parsers.SAXParser";  
        String transformerFactoryProp = " -Djavax.xml.transform.TransformerFactory=org.apache.xalan.processor.TransformerFactoryImpl";
                                                                 
        String jaasConfigProp = " -Djava.security.auth.login.config=\"" + 
                fODInstHome + File.separator + "websvc" + File.separator + "conf" +
                File.separator + "jaas.config\"";
        
        String classpathOption = " -cp " + 
                fODSHome + File.separator + "websvc" + File.separator + "lib" +
                File.separator + "wasp_combo.jar";
        // The trailing space separates the class name from the subcommand appended after it.
        String toolClass = " com.idoox.wasp.security.tools.IdentityTool ";
        

        String cmd = javaCmd +
                waspLocation  +
                docBuilderProp +
                saxParserProp +
                xniParserConfigProp +
                saxDriverProp +
                transformerFactoryProp +
                jaasConfigProp +
                classpathOption +
                toolClass + command;

        // This is printed before the cmd.exe prefix is added, so the Windows wrapper never shows
        // in the debug output.
        if (fDebug)
            System.out.println("COMMAND:\n" + cmd);

        if (!fIsUnix)
        {
            // With /C, cmd.exe runs the line and exits. /S governs how it strips quotes around the
            // rest of the line, which carries quoted paths.
            cmd = "cmd.exe /Q /E:ON /S /C "+cmd;
        }

        StringReader inReader = null;
        if (inputToCommand != null)
        {
            inReader = new StringReader(inputToCommand.toString());   // convert from StringBuffer to StringReader
        }

        StringWriter outWriter = new StringWriter();

        // This should run the command, and wait for it to finish
        int rc = 0;
        rc = execCommand(cmd, inReader, outWriter);
        
        // outputFromCommand must not be null. It receives both output streams and any launch error
        // text.
        outputFromCommand.append(outWriter.toString());
        return rc;
    }

    /** Execute a command. Give it input from Reader, write its output
     *  and error stream to the given Writer.
     *  @param cmd the command to run.
     *  @param stdin an optional stream to get input from, if desired.
     *  @param outWriter receives the output and error stream of the command.
     *  @return the the return value of the command.
     */
    public int execCommand(String cmd, Reader stdin, Writer outWriter)
    {
        if (fDebug)
            System.err.println("Executing command: '" + cmd + "'");

        PrintWriter fOut = new PrintWriter(outWriter);
        // stdout and stderr share one writer, but each proxy buffers separately, so the two
        // streams can end up out of order relative to each other.
        PrintWriter fErr = fOut;
        
        // You must make sure that the input, output (and err) streams are
        // drained otherwise the process will probably not terminate properly.
        Reader procOut = null;
        Reader procErr = null;
        Writer procIn = null;

        // rc stays 1 if the process cannot be started or the wait is interrupted.
        int rc = 1;
        try
        {
            Runtime runtime = Runtime.getRuntime();

            Process process = runtime.exec(cmd);

            ThreadGroup grp = new ThreadGroup(cmd);
            // A daemon group and daemon threads keep a stuck copy thread from holding the JVM
            // open.
            grp.setDaemon(true);

            // Send process stdout to the output writer
            procOut = new InputStreamReader(process.getInputStream());
            Thread tOut = new Thread(grp, new TConsoleProxy(procOut, fOut), "stdout");
            tOut.setDaemon(true);

            // Send process stderr to the same output writer
            procErr = new InputStreamReader(process.getErrorStream());
            Thread tErr = new Thread(grp, new TConsoleProxy(procErr, fErr), "stderr");
            tErr.setDaemon(true);

            // Send stdin to process stdin
            procIn = new OutputStreamWriter( process.getOutputStream() );
            // With a null reader nothing is sent. The child's stdin then stays open until the
            // finally block closes it after the process has ended.
            Thread tIn = new Thread(grp, new TConsoleProxy(stdin, procIn), "stdin");
            tIn.setDaemon(true);

            // All three copiers start before the wait, because a child that fills an undrained
            // pipe blocks and waitFor would never return.
            tErr.start();
            tOut.start();
            tIn.start();

            // Wait for task to die.
            process.waitFor();
            rc = process.exitValue();
            if (fDebug)
                System.err.println("Command returned: " + rc );

            // Wait for the streams to be drained.
            tIn.join();
            tOut.join();
            tErr.join();

        }
        catch (IOException e)
        {
            // fErr writes straight into outWriter, so this message reaches the caller's result
            // buffer.
            fErr.write("***ERROR - Unable to execute command '" +
                cmd + "'.\n" +
                "  Reason: " + e.getLocalizedMessage());
            if (fDebug)
            {
                e.printStackTrace();
            }
        }
        catch (InterruptedException e)
        {
            fErr.write("***ERROR - Interrupted wile executing command '" +
                cmd + "'.");
            if (fDebug)
            {
                e.printStackTrace();
            }
        }
        finally
        {
            // Clean up. Close all inputs, outputs and error streams.
            try { if (procIn  != null) procIn.close();  } catch (IOException e)
            {
                fErr.write("***ERROR - I/O Error from external process.\n" +
                    "  Reason: "+ e.getLocalizedMessage());
                if (fDebug)
                {
                    e.printStackTrace();
                }
            }
            try { if (procOut != null) procOut.close(); } catch (IOException e)
            {
                fErr.write("***ERROR - I/O Error from external process.\n" +
                    "  Reason: "+ e.getLocalizedMessage());
                if (fDebug)
                {
                    e.printStackTrace();
                }
            }
            try { if (procErr != null) procErr.close(); } catch (IOException e)
            {
                fErr.write("***ERROR - I/O Error from external process.\n" +
                    "  Reason: "+ e.getLocalizedMessage());
                if (fDebug)
                {
                    e.printStackTrace();
                }
            }
        }
        return rc;
    }

    /** Send the contents of one stream to another.
     *  If the from-stream is empty, then the output stream will
     *  never get anything, but the two-stream interface is kept.
     *  If there is no from-stream, then the output stream never gets
     *  anything.
     *  If the to-stream is null, then the input is discarded.
     */
    public class TConsoleProxy implements Runnable
    {

        private Reader fFrom;
        private Writer fTo;

        /** Constructor. Stash the streams away.
         */
        public TConsoleProxy(Reader from, Writer to)
        {
            if (from == null)
            {
                fFrom = null;
            }
            else
            {
                // The buffered wrappers mean nothing reaches the target until the flush at the end
                // of run.
                fFrom = new BufferedReader(from);
            }

            if (to == null)
            {
                fTo = null;
            }
            else
            {
                fTo = new BufferedWriter(to);
            }
        }

        /** Implement Runnable.
         */
        public void run()
        {
            try
            {
                // last starts as a newline, so empty input adds nothing at the end.
                char last = '\n';

                if (fFrom != null)
                {
                    char [] cbuf = new char[1024];
                    for (int i = fFrom.read(cbuf); i >= 0; i = fFrom.read(cbuf))
                    {
                        if (fTo != null)
                        {
                            fTo.write(cbuf, 0, i);
                        }
                        // Reader.read blocks until it has at least one char or returns -1, so i is
                        // at least 1 here.
                        last = cbuf[i-1];
                    }
                }
                if (fTo != null)
                {
                    if (last != '\n')
                    {
                        // This makes captured output end with a newline. Example: "abc" becomes
                        // "abc\n".
                        fTo.write("\n");
                    }
                    // The BufferedWriter is never closed, so without this flush the tail of the
                    // output would stay in its buffer.
                    fTo.flush();
                }
            }
            catch (IOException e)
            {
            	StringBuffer myResultBuff = new StringBuffer();
            	IWDeployCLTMain.printAppendLine("***ERROR - I/O Error from external process.\n" +
                    "  Reason: "+ e.getLocalizedMessage(), myResultBuff);
                if (fDebug)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Any separator other than "/" is treated as Windows.
     */
    public static boolean isUnix()
    {
        return (File.separator.equals("/"));
    }

}
