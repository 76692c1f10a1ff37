/*
 * Runs a Perl script as a child process with "-i", streams a UTF-8 input file into its standard
 * input line by line, and returns what the output gobbler collected as the job ID. Standard output
 * and error are drained on separate gobbler threads while the input is written, and a nonzero exit
 * code becomes a TArchivalRunException carrying the error gobbler's text.
 */
package com.melvaza.deploy.archive;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class TWorkflowExec {
	private String fPerlCmd;
	private String fIwwft_compile;
	private String fWfInputFile;

	public TWorkflowExec(String perlCmd, String iwwft_compile,
			String wfInputFile) {
		fPerlCmd = perlCmd;
		fIwwft_compile = iwwft_compile;
		fWfInputFile = wfInputFile;
	}

	public String exec() throws IOException, TArchivalRunException {
		String wfJobID = null;
		try {
			String[] cmd = { fPerlCmd, fIwwft_compile, "-i" };

			Runtime rt = Runtime.getRuntime();

			Process proc = rt.exec(cmd);

			OutputStream procOut = proc.getOutputStream();
			if (procOut == null)
				throw new TArchivalRunException(
						"Failed to get Workflow process OutputStream",
						2);
			//Get the output and error streams
			InputStream procIn = proc.getInputStream();
			InputStream procErr = proc.getErrorStream();

			StreamGobbler errorGobbler = new StreamGobbler(procErr, "ERROR");
			StreamGobbler outputGobbler = new StreamGobbler(procIn, "OUTPUT");

			// Both gobblers start before any input is written, so the child cannot stall on a full
			// output or error pipe while this thread is still writing.
			errorGobbler.start();
			outputGobbler.start();

			PrintWriter pw = new PrintWriter(new OutputStreamWriter(procOut, "UTF-8"));
			FileInputStream fis = new FileInputStream(fWfInputFile);
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(isr);

			String line = null;
			while ((line = br.readLine()) != null) {
				pw.println(line);
			}

			br.close();

			// Closing the writer signals end of input; a child that reads until end of input would
			// otherwise never exit, and waitFor would block.
			pw.flush();
			pw.close();

			int exitVal = proc.waitFor();
			// Joining after waitFor ensures each gobbler has finished before its data is read.
			errorGobbler.join();
			outputGobbler.join();
			procIn.close();
			procOut.close();
			procErr.close();

			if (exitVal != 0) {
				String errStr = errorGobbler.getDataBuff();
				throw new TArchivalRunException(errStr,
						2);
			}
			
			errorGobbler.getDataBuff();
			
			//Now try to get the Job ID or error message
			wfJobID = outputGobbler.getDataBuff();

		} catch (InterruptedException e) {
			throw new TArchivalRunException(e.getLocalizedMessage(),
					0);
		}
		
		return wfJobID;
	}
	
}
