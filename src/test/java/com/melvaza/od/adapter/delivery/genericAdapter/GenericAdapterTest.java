/*
 * Delivers files to the generic adapter, which runs shell commands taken from an XML file. The
 * first test checks that the deploy command runs after the delivered file is in place. The second
 * checks a transactional leg where the deploy command fails: the sender reports the failure, the
 * receiver fails the task, the rollback command runs and the earlier file content comes back. The
 * commands are cp, ls and touch, so these tests assume a Unix-like system.
 */
package com.melvaza.od.adapter.delivery.genericAdapter;

import static com.melvaza.od.adapter.AdapterDeployment.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenericAdapterTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void engine() throws Exception
    {
        startEngine(tmp.getRoot());
    }

    /**
     * Class name of the adapter, passed to adapter() by both tests.
     */
    private static final String kClass = "com.melvaza.od.adapter.delivery.genericAdapter.GenericAdapter";

    @Test
    public void runsTheDeployCommandAfterTheCommit() throws Exception
    {
        File src = write(new File(tmp.getRoot(), "src1/a.txt"), "alpha").getParentFile();
        File copy = new File(tmp.getRoot(), "copy.txt");
        // a bare name is looked up in OD_HOME/conf/adapters/delivery
        write(new File(od, "conf/adapters/delivery/gen.xml"), "<genericAdapter><deploy cmd=\"cp "
                + new File(dst, "gen/a.txt") + " " + copy + "\"/></genericAdapter>");
        // cp copies the delivered file to copy. Reading "alpha" back shows the command ran after
        // the file was written to dst/gen.
        assertTrue(deploy("gen", area(src), "", adapter(kClass, "gen.xml")));
        assertEquals("alpha", read(copy));
    }

    @Test
    public void aFailingCommandFailsTheLegAndRunsTheRollbackCommand() throws Exception
    {
        File src = write(new File(tmp.getRoot(), "src2/a.txt"), "alpha").getParentFile();
        File undone = new File(tmp.getRoot(), "undone");
        // ls of a path that does not exist exits with a non-zero status, which fails the deploy
        // command. touch creates undone, which marks that rollback ran.
        File cfg = write(new File(tmp.getRoot(), "fail.xml"), "<genericAdapter><deploy cmd=\"ls "
                + new File(tmp.getRoot(), "missing") + "\"/><rollback cmd=\"touch " + undone + "\"/></genericAdapter>");
        // The target already holds "old", so the rollback can be checked by reading it back.
        write(new File(dst, "fail/a.txt"), "old");
        // the files are committed before the adapter runs: the leg fails at the sender and rolls back
        assertFalse(deploy("fail", area(src), "transactional=\"yes\"", adapter(kClass, cfg.getPath())));
        assertTrue(logs("src.fail.").contains("synchronous delivery adapter failed"));
        assertTrue(logs("rcv.fail.").contains("entering task-failed"));
        // undone exists only if the rollback command ran.
        assertTrue(undone.exists());
        // After rollback the target file has its content from before the delivery again.
        assertEquals("old", read(new File(dst, "fail/a.txt")));
    }
}
