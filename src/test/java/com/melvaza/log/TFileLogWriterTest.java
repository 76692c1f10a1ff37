/*
 * Opens two TFileLogWriter instances on one path and checks that closing the first leaves the
 * second able to write to the file.
 */
package com.melvaza.log;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TFileLogWriterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void closingOneOfTwoWritersOnAPathKeepsTheOtherWriting() throws Exception {
		File log = new File(tmp.getRoot(), "shared.log");
		TFileLogWriter first = new TFileLogWriter(log.getPath());
		TFileLogWriter second = new TFileLogWriter(log.getPath());
		first.close();
		// This line is written only after the first writer is closed, so it reaches the file only
		// if the second writer's stream is still open.
		second.debugEventNoNL("written after the first writer closed");
		second.close();
		String text = new String(Files.readAllBytes(log.toPath()));
		assertTrue(text, text.contains("written after the first writer closed"));
	}
}
