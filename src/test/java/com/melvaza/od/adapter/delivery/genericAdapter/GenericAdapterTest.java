package com.melvaza.od.adapter.delivery.genericAdapter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

public class GenericAdapterTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs the adapter as the receiver does with the given deploy command; returns deploy(). */
    private boolean deploy(String cmd) throws Exception
    {
        File manifest = tmp.newFile();
        Files.writeString(manifest.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        IWODDeliveryAdapter adapter = (IWODDeliveryAdapter) Class.forName(
                "com.melvaza.od.adapter.delivery.genericAdapter.GenericAdapter").getDeclaredConstructor().newInstance();
        adapter.createManifest(manifest.getPath(), "generic.xml");
        String cfg = "<genericAdapter><deploy cmd=\"" + cmd + "\"/></genericAdapter>";
        adapter.setDeployAttributes("d", "", "src", tmp.getRoot().getPath(), 100000, tmp.getRoot().getPath(), "leg",
                "INFO", null, new InputSource(new StringReader(cfg)));
        return adapter.deploy();
    }

    @Test
    public void runsTheDeployCommand() throws Exception
    {
        File done = new File(tmp.getRoot(), "done");
        assertTrue(deploy("touch " + done));
        assertTrue(done.exists());
    }

    @Test
    public void failsOnAnExceptionInTheOutput() throws Exception
    {
        assertFalse(deploy("echo java.io.IOException"));
    }
}
