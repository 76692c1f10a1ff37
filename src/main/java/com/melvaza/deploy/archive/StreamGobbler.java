/*
 * Drains an input stream on its own thread and appends each line it reads to one string, which
 * callers fetch after the thread finishes. An IOException ends the read, is logged with the type
 * label in front, and is not rethrown.
 */
package com.melvaza.deploy.archive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class StreamGobbler extends Thread {
    InputStream is;
    String type;
    String dataBuff;

    StreamGobbler(final InputStream is, final String type) {
        super();
        this.dataBuff = new String();
			this.is = is;
			this.type = type;
		}

    public String getDataBuff() {
        return this.dataBuff;
    }

    public void run() {
        try {
            final InputStreamReader isr = new InputStreamReader(this.is);
            final BufferedReader br = new BufferedReader(isr);
            String line = null;

            while ((line = br.readLine()) != null) {
                // Line terminators are dropped, so the lines are joined with no separator between
                // them.
                this.dataBuff += line;
            }
        } catch (final IOException ioe) {
            TArchiveManager.logBln(this.type + ">" + ioe.toString());
            ioe.printStackTrace();
        }
    }
}
