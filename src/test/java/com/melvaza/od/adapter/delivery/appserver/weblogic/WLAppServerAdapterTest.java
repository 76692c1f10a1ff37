/*
 * Delivers a one-file archive through the WebLogic adapter with three configurations and checks
 * the Deployer command line each one produces. One configuration uses the current schema and two
 * use the older 8.1 form, one with explodedFormat and one without. The engine and the jar path are
 * set up once for the class, and every test calls deployEar with its own name. That name keeps the
 * source folder, the configuration file, the destination and the log prefixes apart.
 */
package com.melvaza.od.adapter.delivery.appserver.weblogic;

import static com.melvaza.od.adapter.AdapterDeployment.*;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The delivered archive is handed to weblogic.Deployer (the stand-in in stubs/ prints what it is asked). */
public class WLAppServerAdapterTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Path of the code source that holds weblogic.Deployer. It is set once in engine and then
     * written into every configuration as weblogicJar.
     */
    static String fWeblogicJar;

    @BeforeClass
    public static void engine() throws Exception
    {
        startEngine(tmp.getRoot());
        fWeblogicJar = new File(weblogic.Deployer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    /** Deploys shop.ear through the adapter with the given configuration; returns the adapter's log. */
    private static String deployEar(String name, String cfg) throws Exception
    {
        // src is the per-name folder that holds shop.ear, so the archive is delivered to
        // dst/<name>/shop.ear.
        File src = write(new File(tmp.getRoot(), name + "/shop.ear"), "ear").getParentFile();
        File param = write(new File(tmp.getRoot(), name + ".xml"), cfg);
        assertTrue(deploy(name, area(src), "", adapter(
                "com.melvaza.od.adapter.delivery.appserver.weblogic.WLAppServerAdapter", param.getPath())));
        assertTrue(logs("rcv." + name + ".").contains("entering task-done"));
        // Only the adapter log for this receiver name is returned, so checks in one test never
        // match lines written by another test.
        return logs("adp.wlas.rcv." + name + ".");
    }

    @Test
    public void deploysTheArchiveWithTheCurrentConfiguration() throws Exception
    {
        // Current schema: connection, credentials and command are separate elements, and javaHome
        // is given explicitly.
        String log = deployEar("wlnew", "<WLAppServer xmlns=\"http://www.melvaza.com/od/adapter/wlappserver\""
                + " schemaVersion=\"1.0\" javaHome=\"" + System.getProperty("java.home") + "\" weblogicJar=\""
                + fWeblogicJar + "\"><connection protocol=\"t3\" server=\"localhost\" port=\"7001\"/>"
                + "<userCredentials userName=\"weblogic\" password=\"secret\"/>"
                + "<command><deploy deploymentName=\"shop\" targets=\"srv1\"/></command></WLAppServer>");
        // With the current schema, the archive path follows the targets directly, with no upload
        // flags.
        assertTrue(log, log.contains("weblogic.Deployer -adminurl t3://localhost:7001 -username weblogic -password secret"
                + " -deploy -name shop -targets srv1 " + new File(dst, "wlnew/shop.ear")));
    }

    @Test
    public void deploysTheArchiveWithThe81Configuration() throws Exception
    {
        // 8.1 form: all settings are attributes of admin, and the action element names the
        // deployment and its targets.
        String log = deployEar("wl81", "<weblogic><admin weblogicJar=\"" + fWeblogicJar + "\" explodedFormat=\"no\""
                + " userName=\"weblogic\" password=\"secret\" adminurl=\"t3://localhost:7001\"/>"
                + "<action name=\"deploy\" appName=\"shop\" targets=\"srv1\"/></weblogic>");
        // The 8.1 form adds -upload -source before the archive path when explodedFormat is "no".
        assertTrue(log, log.contains("weblogic.Deployer -adminurl t3://localhost:7001 -username weblogic -password secret"
                + " -deploy -name shop -targets srv1 -upload -source " + new File(dst, "wl81/shop.ear")));
    }

    @Test
    public void deploysTheArchiveWithAn81ConfigurationThatOmitsExplodedFormat() throws Exception
    {
        String log = deployEar("wl81plain", "<weblogic><admin weblogicJar=\"" + fWeblogicJar + "\""
                + " userName=\"weblogic\" password=\"secret\" adminurl=\"t3://localhost:7001\"/>"
                + "<action name=\"deploy\" appName=\"shop\" targets=\"srv1\"/></weblogic>");
        // With explodedFormat omitted, the command matches the "no" case and still uploads the
        // archive as a file.
        assertTrue(log, log.contains(" -deploy -name shop -targets srv1 -upload -source " + new File(dst, "wl81plain/shop.ear")));
    }
}
