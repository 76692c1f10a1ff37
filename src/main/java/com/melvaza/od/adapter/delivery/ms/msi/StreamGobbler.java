package com.melvaza.od.adapter.delivery.ms.msi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** 
 * This is used to drain a stream into a shared log buffer,
 * noting whether any line reports an error.
 */
class StreamGobbler extends Thread {
    InputStream is;
    StringLogBuffer output;
    String type;
    boolean isErrorFlg;

    /**
     * @param is
     * @param output
     * @param type
     */
    StreamGobbler(InputStream is, StringLogBuffer output, String type) {
        this.is = is;
        this.output = output;
        this.type = type;
        this.isErrorFlg = false;
    }

    /** Drain the stream 
     *
     */
    public void run() {
        try {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            // Blank lines are skipped before the error check, so they are neither logged nor
            // tested.
            while ((line = br.readLine()) != null) {
                if (line.length() == 0) {
                    continue;
                }
                if (! isErrorFlg) { 
                    // The match is case-insensitive and anywhere in the line, so "errors: 0" also
                    // sets the flag. Once set, it is never cleared.
                    if (line.toUpperCase().indexOf("ERROR") != -1) { 
                        isErrorFlg = true;
                    }
                }
                // type is prepended with no separator, so it must carry its own.
                this.output.writeLogtoBuffer(new StringBuffer().append(this.type).append(line).toString());
            }
        } catch (IOException ioe) {
            // A read failure is logged and also counts as an error.
            this.output.writeLogtoBuffer(ioe.getLocalizedMessage());
            this.isErrorFlg = true;
        }
    }

    /** Returns an error flag
     * 
     * @return error flag
     */
    public boolean isError() {
        return isErrorFlg;
    }
}
