/*
 * Holds a required file's name as given, with an absolute path that is set separately and stays
 * null until setAbsolutePath is called.
 */
package com.melvaza.od.adapter.delivery.ms.msi;

/**
 * Represents a file required by an MSI package.
 */
class FileRequired {
    private String fileName;
    private String absolutePath;

    public FileRequired(String fileName) {
        this.fileName = fileName;
    }

    public String getRequiredFileName() {
        return this.fileName;
    }

    public void setAbsolutePath(final String absPath) {
        this.absolutePath = absPath;
    }

    public String getAbsolutePath() {
        return this.absolutePath;
    }
}
