/*
 * Checks that TOdExecute finishes a command writing heavily to stderr while the TOdStreamHandler
 * keeps only stdout in a buffer.
 */
package com.melvaza.deploy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class TOdStreamHandlerTest {

    @Test(timeout = 30000)
    public void aCommandWritingMuchToStderrEndsWhenOnlyItsOutputIsKept() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TOdExecute exe = new TOdExecute(new TOdStreamHandler(out));
        // 100000 stderr lines exceed a pipe buffer, so the command ends only if stderr is drained
        // too; the 30 s timeout catches a hang.
        exe.setCommandline(new String[] { "sh", "-c", "yes error | head -n 100000 >&2; echo done" });
        assertEquals(0, exe.execute());
        assertTrue(out.toString().contains("done"));
    }
}
