package com.melvaza.od.adapter;


import com.melvaza.deploy.engine.IWSchKey;
import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.deploy.engine.TMacroDeploy;
import com.melvaza.deploy.engine.TestOdHome;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * Adapters at work through deployments: one engine, created as IWCDMain creates it
 * on a temporary OD home whose debug.properties turns sending on, deploys over
 * loopback to its own listener; the deployment names the adapters.
 */
public class AdapterDeployment
{
    /** The OD home and the folder the targets lie in. */
    public static File od, dst;

    /**
     * Returns f so a caller can write and use the file in one expression.
     */
    public static File write(File f, String text) throws Exception
    {
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
        return f;
    }

    public static String read(File f) throws Exception
    {
        return Files.readString(f.toPath());
    }

    /** The test class path (surefire runs the tests from a manifest-only jar). */
    public static String classPath()
    {
        // Under surefire java.class.path names a manifest-only jar, so its own property comes
        // first; otherwise java.class.path.
        return System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    }

    /** A copy of the stand-in stubs/<stub> in dir (the stand-ins record their arguments beside themselves). */
    public static File standIn(String stub, File dir) throws Exception
    {
        // The copy keeps the stub's file name and sits where its recorded arguments are found.
        File f = new File(dir, new File(stub).getName());
        dir.mkdirs();
        // stubs is resolved against the working directory. COPY_ATTRIBUTES keeps attributes such
        // as permissions, so a stub script stays runnable.
        Files.copy(new File("stubs", stub).toPath(), f.toPath(), java.nio.file.StandardCopyOption.COPY_ATTRIBUTES);
        return f;
    }

    /** An Ant home in dir whose lib holds the Ant jars of the test class path. */
    public static File antHome(File dir) throws Exception
    {
        new File(dir, "lib").mkdirs();
        // Only '/'-separated paths match. The version is dropped from the copy's name:
        // ant-launcher-1.10.14.jar becomes ant-launcher.jar.
        for (String jar : classPath().split(File.pathSeparator))
            if (jar.matches(".*/ant(-launcher)?-[0-9.]+\\.jar"))
                Files.copy(new File(jar).toPath(), new File(dir, "lib/" + new File(jar).getName().replaceAll("-[0-9.]+\\.jar", ".jar")).toPath());
        return dir;
    }

    /** Creates and starts the engine on an OD home in root. */
    public static void startEngine(File root) throws Exception
    {
        // No extra nodes: the farm's only node is rcv, this engine.
        TestOdHome.start(root, "", "", "", "");
        od = TestOdHome.od;
        dst = TestOdHome.dst;
        // start does not create od/tmp.
        new File(od, "tmp").mkdirs();
    }

    /** A file-system source of the whole area. */
    public static String area(File src)
    {
        return "<sourceFilesystem area=\"" + src + "\"><pathSpecification><path name=\".\"/></pathSpecification>"
                + "</sourceFilesystem>";
    }

    /** A payload source: the files the adapter lists from the area (parameter may be null). */
    public static String payload(File area, String adapterClass, String parameter, String rule)
    {
        // The parameter attribute is left out when parameter is null.
        return "<fileSystem name=\"src\"><payload area=\"" + area + "\"><pathSpecification><path name=\".\"/>"
                + "</pathSpecification><payLoadRules><payLoadProperties class=\"" + adapterClass + "\" logLevel=\"DEBUG\""
                + (parameter == null ? "" : " parameter=\"" + parameter + "\"") + "/>"
                + rule + "<action name=\"deploy\"/></payLoadRules></payload></fileSystem>";
    }

    /** A synchronous delivery adapter. */
    public static String adapter(String adapterClass, String parameter)
    {
        // The adapter's name is the class's simple name: x.y.MyAdapter gives MyAdapter.
        return "<odAdapter name=\"" + adapterClass.substring(adapterClass.lastIndexOf('.') + 1) + "\" class=\""
                + adapterClass + "\" parameter=\"" + parameter + "\" async=\"no\" logLevel=\"DEBUG\"/>";
    }

    /**
     * Writes conf/name.xml deploying the source to dst/name through the
     * adapters given, runs it inline and returns true when it ended done.
     */
    public static boolean deploy(String name, String source, String depAttrs, String... adapters) throws Exception
    {
        // The target is dst/name; odAdapterSet is left out when no adapter is given.
        write(new File(od, "conf/" + name + ".xml"), "<deploymentConfiguration><localNode host=\"localhost\"/>"
                + "<replicationFarmSet><replicationFarm name=\"farm\"><nodeRef useNode=\"rcv\"/></replicationFarm>"
                + "</replicationFarmSet><definition name=\"def\"><source>" + source + "</source>"
                + "<target useReplicationFarm=\"farm\"><targetFilesystem area=\"" + new File(dst, name) + "\"/>"
                + (adapters.length == 0 ? "" : "<odAdapterSet>" + String.join("", adapters) + "</odAdapterSet>")
                + "</target></definition><deployment " + depAttrs + "><execDeploymentTask useDefinition=\"def\"/>"
                + "</deployment></deploymentConfiguration>");
        IWSchKey key = new IWSchKey(name, "tester", "", true);
        // Same run parameters as TestOdHome.run, so the deployment runs inline.
        key.setRunParm("UNSPECIFIED", "false", "false", "true");
        TMacroDeploy d = TDeploySvrEngine.instance().getInitiator().startDeployment(key, new HashMap());
        // the receiving legs end on their own threads
        for (int i = 0; i < 300 && !TDeploySvrEngine.instance().getReceiver().getActiveSessions().isEmpty(); i++)
            Thread.sleep(100);
        // Read after up to 30 s of waiting; a leg still open after that does not fail here.
        return d.finalStateToBe() == TMacroDeploy.TASKDONE;
    }

    /** The logs in od/log whose names start with prefix, one after the other. */
    public static String logs(String prefix) throws Exception
    {
        StringBuilder text = new StringBuilder();
        // Files are joined in the order listFiles returns them.
        for (File f : new File(od, "log").listFiles((d, n) -> n.startsWith(prefix)))
            text.append(read(f));
        return text.toString();
    }
}
