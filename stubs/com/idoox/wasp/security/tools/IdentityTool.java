/*
 * Stand-in for the identity tool of Systinet WASP (com.idoox.wasp.security.tools.IdentityTool
 * in wasp_combo.jar; proprietary, not on Maven Central). Called only by com.melvaza.ws.clt
 * (IWKeyStoreUtil runs "<odsHome>/jre/bin/java ... -cp <odsHome>/websvc/lib/wasp_combo.jar
 * com.idoox.wasp.security.tools.IdentityTool <sub-command>"). The build packs this class
 * alone into target/wasp_combo.jar.
 *
 * Sub-commands (the four the keystore tools send):
 *   new -alias a -keypassword pw -config store   creates a key pair with a self-signed
 *                                                certificate (keytool -genkeypair)
 *   add -certFile f -config store                adds the certificate in f under the alias
 *                                                of the file name without its extension
 *   export -alias a -certFile f -config store    writes the certificate of a to f (DER)
 *   list -config store                           lists the entries
 * The store is a JKS KeyStore at the -config path (not WASP's XML protected store),
 * store password kStorePassword; a key is protected by its own -keypassword.
 * Exit code 0 = done, 1 = failed.
 */
package com.idoox.wasp.security.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class IdentityTool
{
	public static final String kStorePassword = "changeit";

	public static void main(String[] args)
	{
		int rc;
		try
		{
			rc = run(args);
		}
		catch (Exception e)
		{
			System.out.println("***ERROR - " + e);
			rc = 1;
		}
		System.exit(rc);
	}

	static int run(String[] args) throws Exception
	{
		Map<String, String> opts = new HashMap<String, String>();
		for (int i = 1; i + 1 < args.length; i += 2)
			opts.put(args[i], args[i + 1]);
		String cmd = args.length > 0 ? args[0] : "";
		String config = opts.get("-config");
		if (config == null)
		{
			System.out.println("Usage: IdentityTool new|add|export|list [options] -config <store>");
			return 1;
		}
		File store = new File(config);
		if (cmd.equals("new"))
		{
			store.getAbsoluteFile().getParentFile().mkdirs();
			String alias = opts.get("-alias");
			String keytool = System.getProperty("java.home") + File.separator + "bin"
				+ File.separator + "keytool";
			ProcessBuilder pb = new ProcessBuilder(keytool, "-genkeypair", "-alias", alias,
				"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + alias,
				"-keypass", opts.get("-keypassword"), "-storetype", "JKS",
				"-storepass", kStorePassword, "-keystore", store.getPath());
			pb.inheritIO();
			return pb.start().waitFor() == 0 ? 0 : 1;
		}
		KeyStore ks = load(store);
		if (cmd.equals("add"))
		{
			File certFile = new File(opts.get("-certFile"));
			String alias = certFile.getName().replaceFirst("\\.[^.]*$", "");
			if (ks.containsAlias(alias))
			{
				System.out.println("***ERROR - alias " + alias + " already exists");
				return 1;
			}
			InputStream in = new FileInputStream(certFile);
			try
			{
				ks.setCertificateEntry(alias, CertificateFactory.getInstance("X.509").generateCertificate(in));
			}
			finally
			{
				in.close();
			}
			store.getAbsoluteFile().getParentFile().mkdirs();
			save(ks, store);
			System.out.println("Certificate added with alias " + alias);
			return 0;
		}
		if (cmd.equals("export"))
		{
			String alias = opts.get("-alias");
			Certificate cert = ks.getCertificate(alias);
			if (cert == null)
			{
				System.out.println("***ERROR - no certificate with alias " + alias);
				return 1;
			}
			OutputStream out = new FileOutputStream(opts.get("-certFile"));
			try
			{
				out.write(cert.getEncoded());
			}
			finally
			{
				out.close();
			}
			System.out.println("Certificate " + alias + " exported to " + opts.get("-certFile"));
			return 0;
		}
		if (cmd.equals("list"))
		{
			System.out.println("Keystore " + store + " contains " + ks.size() + " entries");
			for (Enumeration<String> e = ks.aliases(); e.hasMoreElements(); )
			{
				String alias = e.nextElement();
				Certificate cert = ks.getCertificate(alias);
				System.out.println(alias + ", " + (ks.isKeyEntry(alias) ? "key" : "certificate")
					+ ", " + ((X509Certificate) cert).getSubjectX500Principal().getName());
			}
			return 0;
		}
		System.out.println("***ERROR - unknown command '" + cmd + "'");
		return 1;
	}

	private static KeyStore load(File store) throws Exception
	{
		KeyStore ks = KeyStore.getInstance("JKS");
		if (!store.exists())
		{
			ks.load(null, null);
			return ks;
		}
		InputStream in = new FileInputStream(store);
		try
		{
			ks.load(in, kStorePassword.toCharArray());
		}
		finally
		{
			in.close();
		}
		return ks;
	}

	private static void save(KeyStore ks, File store) throws Exception
	{
		OutputStream out = new FileOutputStream(store);
		try
		{
			ks.store(out, kStorePassword.toCharArray());
		}
		finally
		{
			out.close();
		}
	}
}
