/*
 * Runs IWPassCoder in a child JVM on the argument secret, and checks that it exits 0 and prints
 * the expected encoded text.
 */
package com.melvaza.deploy.clt;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class IWPassCoderTest
{
	@Test
	public void printsTheEncodedPassword() throws Exception
	{
		TCltChild run = new TCltChild(new File("."), "com.melvaza.deploy.clt.IWPassCoder", "secret");

		assertEquals(0, run.fRc);
		assertEquals("c2VjcmV0", run.fOut.trim());
	}
}
