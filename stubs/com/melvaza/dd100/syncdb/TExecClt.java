/*
 * Stand-in for DataDeploy (com.melvaza.dd100.syncdb), a separate product
 * that cannot be had.
 * Runs a command to completion, capturing its output and error streams;
 * fgErr is its exit code, 1 if it exited 0 but an error pattern (regex)
 * is found in the matching stream, -1 if it could not be run.
 */
package com.melvaza.dd100.syncdb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

public class TExecClt {

	public int fgErr;
	private String fOutput = "";
	private String fError = "";

	public TExecClt(String command, String[] stdoutErrPatterns, String[] stderrErrPatterns) {
		try {
			Process p = Runtime.getRuntime().exec(command);
			p.getOutputStream().close();
			final ByteArrayOutputStream err = new ByteArrayOutputStream();
			final InputStream errIn = p.getErrorStream();
			Thread errReader = new Thread() {
				public void run() {
					try {
						errIn.transferTo(err);
					} catch (IOException e) {
					}
				}
			};
			errReader.start();
			fOutput = new String(p.getInputStream().readAllBytes());
			errReader.join();
			fError = err.toString();
			fgErr = p.waitFor();
			if (fgErr == 0 && (found(stdoutErrPatterns, fOutput) || found(stderrErrPatterns, fError)))
				fgErr = 1;
		} catch (IOException e) {
			fError = e.getMessage();
			fgErr = -1;
		} catch (InterruptedException e) {
			fError = e.toString();
			fgErr = -1;
		}
	}

	private static boolean found(String[] patterns, String text) {
		for (int i = 0; patterns != null && i < patterns.length; i++)
			if (patterns[i] != null && Pattern.compile(patterns[i]).matcher(text).find())
				return true;
		return false;
	}

	public String getErrorString() {
		return fError;
	}

	public String getOutputString() {
		return fOutput;
	}
}
