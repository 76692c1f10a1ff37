/*
 * Exercises command-line key store tools against a fake OD home laid out before each test. A
 * shared helper builds each tool's argument array, captures its standard output and returns its
 * exit code. Later tests chain the tools: create a key, list it, export its certificate, and add a
 * certificate file back. A missing file must be refused without creating a store.
 */
package com.melvaza.ws.clt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IWKeyStoreToolsTest
{
	@Rule
	public TemporaryFolder fTmp = new TemporaryFolder();

	/**
	 * Root of the fake OD home, also the first three arguments of every tool call.
	 */
	private String fOd;
	/**
	 * Standard output captured from the most recent run call.
	 */
	private String fOut;

	/** Lays out <odsHome>/jre/bin/java and <odsHome>/websvc/lib/wasp_combo.jar as README says. */
	@Before
	public void layOutOdHome() throws Exception
	{
		File od = fTmp.getRoot();
		fOd = od.getPath();
		new File(od, "jre/bin").mkdirs();
		new File(od, "websvc/lib").mkdirs();
		Files.createSymbolicLink(Paths.get(fOd, "jre/bin/java"),
			Paths.get(System.getProperty("java.home"), "bin", "java"));
		Files.copy(Paths.get("target/wasp_combo.jar"), Paths.get(fOd, "websvc/lib/wasp_combo.jar"));
	}

	/**
	 * The shared shape of each tool's runIt, so tools can be passed as method references.
	 */
	private interface TTool
	{
		int runIt(String[] args, StringBuffer resBuff);
	}

	/**
	 * Builds the tool arguments and captures System.out during the call. For options -c c1 the
	 * arguments are od, od, od, -c, c1.
	 */
	private int run(TTool tool, String... opts)
	{
		String[] args = new String[opts.length + 3];
		args[0] = args[1] = args[2] = fOd;
		System.arraycopy(opts, 0, args, 3, opts.length);
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Auto-flush so everything printed reaches the buffer before it is read.
		System.setOut(new PrintStream(buf, true));
		try {
			return tool.runIt(args, new StringBuffer());
		} finally {
			System.setOut(out);
			fOut = buf.toString();
		}
	}

	@Test
	public void createsAKeyThatIsListed() throws Exception
	{
		// Creates key c1 with a password; the store file pstore.xml appears under websvc/conf.
		assertEquals(0, run(new IWKeyStoreCreate()::runIt, "-c", "c1", "-p", "secret1"));
		assertTrue(new File(fOd, "websvc/conf/pstore.xml").isFile());

		assertEquals(0, run(new IWKeyStoreList()::runIt));
		// Each listing line reads alias, entry type, subject.
		assertTrue(fOut, fOut.contains("c1, key, CN=c1"));
	}

	@Test
	public void exportsTheCertificate() throws Exception
	{
		run(new IWKeyStoreCreate()::runIt, "-c", "c1", "-p", "secret1");

		assertEquals(0, run(new IWKeyStoreExportCrt()::runIt, "-c", "c1"));
		// The certificate is exported as c1.crt in websvc/conf and parsed as X.509 to check its
		// subject.
		InputStream in = new FileInputStream(new File(fOd, "websvc/conf/c1.crt"));
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		in.close();
		assertEquals("CN=c1", cert.getSubjectX500Principal().getName());
	}

	@Test
	public void addsACertificate() throws Exception
	{
		run(new IWKeyStoreCreate()::runIt, "-c", "c1", "-p", "secret1");
		run(new IWKeyStoreExportCrt()::runIt, "-c", "c1");
		File partner = new File(fTmp.getRoot(), "partner.crt");
		// Copied under a new name; the listing shows alias partner, taken from the file name, with
		// the subject of c1.
		Files.copy(Paths.get(fOd, "websvc/conf/c1.crt"), partner.toPath());

		assertEquals(0, run(new IWKeyStoreAddCrt()::runIt, "-c", partner.getPath()));
		run(new IWKeyStoreList()::runIt);
		assertTrue(fOut, fOut.contains("partner, certificate, CN=c1"));
	}

	@Test
	public void refusesACertificateFileThatDoesNotExist() throws Exception
	{
		// A missing file gives exit code 1, an error line on standard output, and no store file.
		assertEquals(1, run(new IWKeyStoreAddCrt()::runIt, "-c", new File(fOd, "none.crt").getPath()));
		assertTrue(fOut, fOut.contains("***ERROR - "));
		assertFalse(new File(fOd, "websvc/conf/pstore.xml").exists());
	}
}
