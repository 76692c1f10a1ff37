package com.melvaza.deploy.adapters.od;

import com.melvaza.config100.TSourceAdapterBaseCfg;

/**
 * Encapsulates the parameters used to create a filelist.
 */
public class TFilelistCreateParm {

    /**
     * No constructor sets these fields. Each getter returns null until its setter runs, and no
     * value is checked.
     */
    private TSourceAdapterBaseCfg fCfg;
    private String fInternalDepName;
    private String fLogDir;
    private String fLegName;
    private String fFilelistPath;

    /**
     * Set the TSourceAdapterBaseCfg representing my adapter configuration entry.
     */
    public void setCfg(TSourceAdapterBaseCfg cfg) {
	fCfg = cfg;
    }
    
    /**
     * Get the TSourceAdapterBaseCfg representing my adapter configuration entry.
     */
    public TSourceAdapterBaseCfg getCfg() {
	return fCfg;
    }

    public void setInternalDepName(String internalDepName) {
	fInternalDepName = internalDepName;
    }

    public String getInternalDepName() {
	return fInternalDepName;
    }

    public void setLogDir(String logDir) {
	fLogDir = logDir;
    }

    public String getLogDir() {
	return fLogDir;
    }

    public void setLegName(String legName) {
	fLegName = legName;
    }

    public String getLegName() {
	return fLegName;
    }

    public void setFilelistPath(String filelistPath) {
	fFilelistPath = filelistPath;
    }

    public String getFilelistPath() {
	return fFilelistPath;
    }

}
