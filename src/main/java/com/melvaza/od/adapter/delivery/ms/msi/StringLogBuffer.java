package com.melvaza.od.adapter.delivery.ms.msi;

/**
 * A string buffer that can be shared among multiple stream gobbler threads.
 */
class StringLogBuffer {

    /**
     * Appends and reads are synchronized because several gobbler threads write here at the same
     * time.
     */
    private StringBuffer strOutput = new StringBuffer();
    static String sysLineSeparator = System.getProperty("line.separator"); 

    public StringLogBuffer() {
    }

    /**
     * Log Message
     * 
     * @param line Message
     */
    public synchronized void writeLogtoBuffer(String line) {
        // Null or empty lines are dropped; each kept line ends with the platform line separator.
        if (line != null && line.length() > 0) {
            this.strOutput.append(line).append(sysLineSeparator);
        }
    }

    /**
     * get Log string
     * 
     * @return log message
     */
    public synchronized String getLogBufferString() {
        return this.strOutput.toString();
    }
}
