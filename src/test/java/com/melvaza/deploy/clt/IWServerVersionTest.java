/*
 * Starts IWServerVersion in a separate JVM, using the running java binary and class path, and
 * checks that it exits 0 with one fixed version line.
 */
package com.melvaza.deploy.clt;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class IWServerVersionTest {

	@Test
	public void printsVersion() throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), IWServerVersion.class.getName())
				.redirectErrorStream(true).start();
		// stderr is merged into stdout, and the output is read to the end before waitFor so a full
		// pipe can't block the child.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor());
		assertEquals("Version 6.2.0.0.0 Build 69716 Melvaza 20080204", out.trim());
	}
}
