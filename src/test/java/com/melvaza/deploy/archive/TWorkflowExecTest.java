/*
 * Checks that TWorkflowExec does not hang when the tool fills stderr before reading its input. The
 * 30 s timeout turns a hang into a failure.
 */
package com.melvaza.deploy.archive;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TWorkflowExecTest {
	@Rule
	public TemporaryFolder fTmp = new TemporaryFolder();

	@Test(timeout = 30000)
	public void aLargeInputIsWrittenWhileTheWorkflowToolAlreadyWrites() throws Exception {
		File tool = fTmp.newFile("iwwft_compile.sh");
		// The script writes 200000 bytes to stderr, then drains stdin, then prints 42, so both
		// pipes must be serviced at the same time.
		Files.write(tool.toPath(), "head -c 200000 /dev/zero | tr '\\0' x >&2\ncat >/dev/null\necho 42\n".getBytes());
		File input = fTmp.newFile("wf.xml");
		Files.write(input.toPath(), "<variable key=\"x\"/>\n".repeat(20000).getBytes());
		assertEquals("42", new TWorkflowExec("sh", tool.getPath(), input.getPath()).exec());
	}
}
