/*
 * Deploys a source area through a file-list payload adapter whose custom argument is a text file
 * of absolute paths. Files on the list arrive at the target with their relative paths kept. An
 * unlisted file in the same area does not arrive.
 */
package com.melvaza.od.adapter.payload.filelist;

import static com.melvaza.od.adapter.AdapterDeployment.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IWFilelistCompareTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void deploysTheListedFilesOfTheArea() throws Exception
	{
		startEngine(tmp.getRoot());
		File src = new File(tmp.getRoot(), "src");
		write(new File(src, "a.txt"), "alpha");
		write(new File(src, "sub/b.txt"), "beta");
		// Left off the list, so its absence at the target shows the list, not the area, decides
		// what is sent.
		write(new File(src, "c.txt"), "gamma");
		// One absolute path per line; the last line names the list file itself, which lies outside
		// the area and is not asserted on.
		File list = write(new File(tmp.getRoot(), "files.txt"), new File(src, "a.txt") + "\n" + new File(src, "sub/b.txt")
				+ "\n" + new File(tmp.getRoot(), "files.txt") + "\n");
		assertTrue(deploy("fl", payload(src, "com.melvaza.od.adapter.payload.filelist.IWFilelistCompare", null,
				"<custom>" + list + "</custom>"), ""));
		assertEquals("alpha", read(new File(dst, "fl/a.txt")));
		// The sub folder is recreated at the target from the listed path's position in the area.
		assertEquals("beta", read(new File(dst, "fl/sub/b.txt")));
		assertFalse(new File(dst, "fl/c.txt").exists());
	}
}
