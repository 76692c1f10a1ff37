/*
 * Starts mainClass in a new JVM from the current java home, with the given working folder and
 * arguments, waits for it to end, and keeps its exit code and merged output.
 */
package com.melvaza.deploy.clt;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs a tool that calls System.exit in a child JVM with the test class path. */
class TCltChild
{
	int fRc;
	String fOut;

	TCltChild(File dir, String mainClass, String... args) throws Exception
	{
		// Surefire's test class path is preferred; java.class.path is used when that property is
		// unset.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		List<String> cmd = new ArrayList<String>(Arrays.asList(
			new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp, mainClass));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		// Output is drained before waitFor so a full pipe can't stall the child; the bytes are
		// decoded with the platform default charset.
		fOut = new String(in.readAllBytes());
		fRc = p.waitFor();
	}
}
