/*
 * Runs TListenerConfiguration.main on XML written to a temporary file and captures what it prints
 * by swapping System.out. A configuration with properties and one listener must print the thread
 * life and the listener's name and port. One without any listener must print the
 * invalid-configuration marker.
 */
package com.melvaza.listener100.config;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TListenerConfigurationTest
{
	@Rule
	public TemporaryFolder fTmp = new TemporaryFolder();

	private String runMain(String xml) throws Exception
	{
		File f = fTmp.newFile();
		Files.write(f.toPath(), xml.getBytes("UTF-8"));
		PrintStream saved = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush sends each print straight to buf; the finally block restores System.out even
		// if main throws, so later tests print normally.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try
		{
			TListenerConfiguration.main(new String[] { f.getPath() });
		}
		finally
		{
			System.setOut(saved);
		}
		return buf.toString("UTF-8");
	}

	/**
	 * The shared properties element, whose threadLife of 600 shows up in the printed output.
	 */
	private static final String kProperties =
		"  <properties threadLife=\"600\"><log logMode=\"normal\"><systemOut/></log></properties>\n";

	@Test
	public void printsParsedConfiguration() throws Exception
	{
		String out = runMain("<listenerConfiguration>\n" + kProperties
			+ "  <listener name=\"admin\" port=\"20015\"><log logMode=\"verbose\"><systemOut/></log></listener>\n"
			+ "</listenerConfiguration>\n");

		assertTrue(out, out.contains("Thread life: 600"));
		assertTrue(out, out.contains("listener : name: admin, port: 20015"));
	}

	@Test
	public void configurationWithoutListenerIsInvalid() throws Exception
	{
		String out = runMain("<listenerConfiguration>\n" + kProperties + "</listenerConfiguration>\n");

		assertTrue(out, out.contains("(invalid configuration)"));
	}
}
