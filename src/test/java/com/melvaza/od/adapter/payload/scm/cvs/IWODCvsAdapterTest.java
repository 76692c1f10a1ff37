package com.melvaza.od.adapter.payload.scm.cvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import com.melvaza.od.adapter.payload.base.IWODFileRetrievalWithParamSubst;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

public class IWODCvsAdapterTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void run(File dir, String... cmd) throws Exception
    {
        assertEquals(0, new ProcessBuilder(cmd).directory(dir).inheritIO().start().waitFor());
    }

    @Test
    public void checksOutTheModuleAndListsItsFiles() throws Exception
    {
        assumeTrue("cvs is installed", new File("/usr/bin/cvs").canExecute());
        File root = tmp.newFolder("cvsroot");
        File src = tmp.newFolder("import");
        File wd = tmp.newFolder("wd");
        tmp.newFolder("tmp");
        Files.writeString(new File(src, "hello.txt").toPath(), "hello");
        run(src, "cvs", "-d", root.getPath(), "init");
        run(src, "cvs", "-d", root.getPath(), "import", "-m", "first", "site", "vendor", "start");

        String cfg = "<cvs xmlns=\"http://www.melvaza.com/od/adapter/cvs\" schemaVersion=\"1.0\" execPath=\"/usr/bin\">"
                + "<cvsCheckout workingDir=\"" + wd + "\"><globalOption>"
                + "<cvsRepository accessMethod=\"local\" repositoryPath=\"" + root + "\"/></globalOption>"
                + "<cvsModule modulePath=\"site\"/></cvsCheckout></cvs>";
        Map adapterMap = new HashMap();
        adapterMap.put("odHome", tmp.getRoot().getPath());
        adapterMap.put("logLevel", "INFO");
        adapterMap.put("logDir", tmp.getRoot().getPath());
        adapterMap.put("uniqueLegName", "leg");
        IWODFileRetrievalWithParamSubst adapter = (IWODFileRetrievalWithParamSubst) Class.forName(
                "com.melvaza.od.adapter.payload.scm.cvs.IWODCvsAdapter").getDeclaredConstructor().newInstance();
        List files = new ArrayList();
        for (Iterator it = adapter.getFileList(wd.getPath(), new InputSource(new StringReader(cfg)), null, false,
                adapterMap); it.hasNext(); )
            files.add(new File((String) it.next()).getCanonicalPath());

        File hello = new File(wd, "site/hello.txt");
        assertEquals(List.of(hello.getCanonicalPath()), files);
        assertEquals("hello", Files.readString(hello.toPath()));
    }
}
