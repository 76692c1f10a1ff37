package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the databaseDeployment element: its own attributes, then the standalone, das and
 * errorPatterns child tags. Any value still null after that is filled with a default.
 */
public class TDatadeploySvrCfg extends TBaseCfg implements Serializable {

    protected static final String kTagRoot = "databaseDeployment";
    protected static final String kStandaloneTagRoot = "standalone";
    protected static final String kDasTagRoot = "das";
    public static final String kAttrDdPort = "daemon_port";
    public static final String kAttrUseStorenamePrefix = "use_storename_prefix";
    public static final String kAttrRunmode = "runmode";
    public static final String kThreadPerBranch = "threadperbranch";
    public static final String kSerialDaemon = "serialdaemon";
    public static final String kDefaultPort = "2345";
    public static final String kDefaultMaxThreads = "64";
    public static final String kInternalDebugging = "DDInternalDebugging";
    public static final String kAttrEnabled = "enabled";
    public static final String kAttrDASEnabled = "das_enabled";
    public static final String kAttrMaxThreads = "max_threads";
    public static final String kAttrStandaloneEnabled = "standalone_enabled";
    public static final String kAttrExecProcess = "execProcess";
    public static final String kErrorPatternsTagRoot = "errorPatterns";
    private String fDdPort = null;
    private String fUseStorenamePrefix = null;
    private String fInternalDebugging = null;
    private String fRunmode = null;
    private String fDASEnabled = null;
    private String fMaxThreads = null;
    private String fStandaloneEnabled = null;
    private String fExecProcess = null;
    private String[] fStdoutPatterns = null;
    private String[] fStderrPatterns = null;

    public TDatadeploySvrCfg(Element rootElement, Dictionary parameters, TBaseCfg parent) {
        super(rootElement, parameters, false, parent);
        // Validity starts true, and the steps below only ever turn it false.
        SetValidity(true);
        // get the attributes specified on the databaseDeployment tag
        fDdPort = getAttribute(rootElement, kAttrDdPort, parameters, false);
        fUseStorenamePrefix = getAttribute(rootElement, kAttrUseStorenamePrefix, parameters, false);
        fRunmode = getAttribute(rootElement, kAttrRunmode, parameters, false);
        fMaxThreads = getAttribute(rootElement, kAttrMaxThreads, parameters, false);
        fInternalDebugging = getAttribute(rootElement, kInternalDebugging, parameters, false);
        // Children are read before defaults are applied. That way an enabled or execProcess value
        // from a standalone or das tag is kept, and only fields still null get "no". If traversal
        // fails, the method returns before defaults are set, so unset fields stay null.
        if (!TraverseChildElements(rootElement, new TDataDeploySvrCfgChildVisitor(), parent)) {
            SetValidity(false);
            return;
        }
        // missing attributes are filled in with defaults
        setDefaultsIfNotProvided();
        // fDdPort is non-null here because of the defaulting step. A non-numeric value such as
        // "abc" or "" throws and marks the config invalid.
        try {
            int port = Integer.parseInt(fDdPort);
            // A port of zero or below is allowed only when DAS or standalone is enabled. For
            // example, "0" with das enabled="yes" stays valid, while "0" with both disabled is
            // invalid.
            if( port <= 0 && !isDASEnabled() && !isStandaloneEnabled() )
                SetValidity(false);
        } catch(NumberFormatException e) {
            SetValidity(false);
        }
    }

    /**
     * Only null fields are replaced, so any value read from the XML is kept as given. Must run
     * after child traversal and before any isSetToYes-based check.
     */
    private void setDefaultsIfNotProvided() {
        if (fDdPort == null) {
            fDdPort = kDefaultPort;
        }
        if (fUseStorenamePrefix == null) {
            fUseStorenamePrefix = "yes";
        }
        if (fInternalDebugging == null) {
            fInternalDebugging = "no";
        }
        if (fRunmode == null) {
            fRunmode = kThreadPerBranch;
        }
        // default for DAS enabled is no
        if (fDASEnabled == null) {
            fDASEnabled = "no";
        }
        // default max threads is kDefaultMaxThreads
        if (fMaxThreads == null) {
            fMaxThreads = kDefaultMaxThreads;
        }

        // default for Standalone enabled is NO
        if (fStandaloneEnabled == null) {
            fStandaloneEnabled = "no";
        }
        // default for execProcess is NO
        if (fExecProcess == null) {
            fExecProcess = "no";
        }
        // error patterns stay null by default
    }

    // Pick off the standalone, DAS and errorPatterns tags stored under the root.
    private class TDataDeploySvrCfgChildVisitor implements TNodeVisitor {

        public TDataDeploySvrCfgChildVisitor() {}

        public boolean VisitNode(Node node, TBaseCfg parent) {
            Element element = (Element) node;
            String tagName = element.getTagName();
            Dictionary parameters = getParameters();
            // deal with the standalone tag
            if (tagName.equals(kStandaloneTagRoot)) {
                // If the standalone tag appears more than once, the last one wins. A missing
                // attribute on a later tag resets the field to null, and it is defaulted to "no"
                // afterwards.
                fStandaloneEnabled = getAttribute(element, kAttrEnabled, parameters, false);
                fExecProcess = getAttribute(element, kAttrExecProcess, parameters, false);
            } // end if (tagName.equals(kStandaloneTagRoot))
            else if (tagName.equals(kDasTagRoot)) {    // process the das tag
                // Same last-wins rule as the standalone tag.
                fDASEnabled = getAttribute(element, kAttrEnabled, parameters, false);
            } // end else if (tagName.equals(kDasTagRoot))
            else if (tagName.equals(kErrorPatternsTagRoot)) {
                // An invalid errorPatterns tag marks the whole configuration invalid. Returning
                // false stops the traversal of the remaining children.
                TErrorPatternsCfg fErrorPatternTag = new
                        TErrorPatternsCfg(element, parameters, parent);
                if (null == fErrorPatternTag || !fErrorPatternTag.isValid()) {
                    fErrorPatternTag = null;
                    String[] parms = new String[1];
                    parms[0] = InQuotes(kErrorPatternsTagRoot);
                    SetValidity(false);
                    return false;
                }
                // construct Output stream errors and fill the fStdoutPatterns
                TStreamCfg outputStream = fErrorPatternTag.getOutputStream();
                if (null != outputStream && outputStream.isValid()) {
                    // The array is sized from getSize(), so the enumeration must not yield more
                    // elements than that, or the indexed store throws. If it yields fewer, the
                    // trailing slots stay null. For example, a size of 3 with 2 patterns gives
                    // [r1, r2, null].
                    int numErrPatterns = outputStream.getSize();
                    // With zero patterns, the array from any earlier errorPatterns tag, or null,
                    // is left in place.
                    if (numErrPatterns > 0) {
                        fStdoutPatterns = null;  // defensive code
                        fStdoutPatterns = new String[numErrPatterns];
                        // get the enumeration of each pattern and should
                        // get error regex
                        Enumeration errPatterns = outputStream.getEnumeration();
                        if (null != errPatterns) {
                            TPatternCfg tmpCfg = null;
                            int counter = 0;
                            while (errPatterns.hasMoreElements()) {
                                // Every element of the enumeration must be a TPatternCfg, or the
                                // cast throws ClassCastException.
                                tmpCfg = (TPatternCfg) errPatterns.nextElement();
                                fStdoutPatterns [counter++] = tmpCfg.getRegex();
                            }
                        }
                    }
                }
                // construct error stream errors and fill fStderrPatterns
                TStreamCfg errorStream = fErrorPatternTag.getErrorStream();
                // Same sizing rules as the output stream: getSize() bounds the array, and zero
                // patterns leaves the previous value.
                if (null != errorStream && errorStream.isValid()) {
                    int numErrPatterns = errorStream.getSize();
                    if (numErrPatterns > 0) {
                        fStderrPatterns = null;  // defensive code
                        fStderrPatterns = new String[numErrPatterns];
                        // get the enumeration of each pattern and should
                        // get error regex
                        Enumeration errPatterns = errorStream.getEnumeration();
                        if (null != errPatterns) {
                            TPatternCfg tmpCfg = null;
                            int counter = 0;
                            while (errPatterns.hasMoreElements()) {
                                tmpCfg = (TPatternCfg) errPatterns.nextElement();
                                fStderrPatterns [counter++] = tmpCfg.getRegex();
                            }
                        }
                    }
                }
            } //end error pattern tags
            return true;
        }
    }

    // -------------------------------------------------------------------
    public TDatadeploySvrCfg(Element rootElement) {
        this(rootElement, null, null);
    }

    // -------------------------------------------------------------------
    // Access methods
    // get the DataDeployment configuration
    public TDatadeploySvrCfg getDatadeploySvrCfg() {
        return this;
    }

    // -------------------------------------------------------------------
    // Boolean to indicate whether the entire DataDeployment configuration
    // is enabled in the configuration file.
    // -------------------------------------------------------------------
    public boolean isEnabled() {
        // Enabled means only that parsing succeeded. No enabled flag on databaseDeployment itself
        // is consulted.
        if (isValid()) { // uses default validity check
            return true;
        }
        return false;
    }

    // get the use_storename_prefix attribute
    public String getUseStorenamePrefix() {
        return fUseStorenamePrefix;
    }

    // get the boolean value of whether to use the storename prefix in Data
    // Deployment
    public boolean useStorenamePrefix() {
        return isSetToYes(getUseStorenamePrefix());
    }

    // get the DDInternalDebugging attribute
    public String getInternalDebugging() {
        return fInternalDebugging;
    }

    // get the boolean value of whether DDInternalDebugging is set to yes
    public boolean doInternalDebugging() {
        return isSetToYes(fInternalDebugging);
    }

    // get the das_enabled attribute
    public String getDASEnabled() {
        return fDASEnabled;
    }

    // get the boolean value of whether Data Deployment das is enabled.
    public boolean isDASEnabled() {
        return isSetToYes(getDASEnabled());
    }

    // get the max_threads attribute
    public String getMaxThreads() {
        return fMaxThreads;
    }

    // get the standalone_enabled attribute
    public String getStandaloneEnabled() {
        return fStandaloneEnabled;
    }

    // get the boolean value of whether Data Deployment Standalone is enabled
    public boolean isStandaloneEnabled() {
        return isSetToYes(getStandaloneEnabled());
    }

    // get the execProcess attribute
    public String getExecProcess() {
        return fExecProcess;
    }

    // get the boolean value of whether Data Deployment execProcess is enabled
    public boolean doExecProcess() {
        return isSetToYes(getExecProcess());
    }

    // get the Data Deployment runmode attribute
    public String getDdRunmode() {
        return fRunmode;
    }

    // get the Data Deployment daemon_port attribute
    public String getDdPort() {
        return fDdPort;
    }

    // get Output stream error patterns
    public String[] getOutputStreamErrorPatterns() {
        // Returns the stored array itself, so changes by the caller affect this config. Null when
        // no output patterns were read.
        return fStdoutPatterns;
    }

    /**
     * Same as above for stderr patterns. Null when none were read.
     */
    public String[] getErrorStreamErrorPatterns() {
        return fStderrPatterns;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(kTagRoot + " :\n");
        // get the common attributes
        buf.append(super.toString());
        // get the specific attributes
        buf.append("name" + "=" + buildString(getName(), "\n"));
        buf.append(kAttrDdPort + "=" + buildString(getDdPort(), "\n"));
        buf.append(kAttrUseStorenamePrefix + "=" + buildString(getUseStorenamePrefix(), "\n"));
        buf.append(kAttrRunmode + "=" + buildString(getDdRunmode(), "\n"));
        // DDInternalDebugging is printed only when it is set to yes.
        if (doInternalDebugging()) {
            buf.append(kInternalDebugging + "=" + buildString(getInternalDebugging(), "\n"));
        }
        buf.append(kDasTagRoot + " :\n");
        buf.append(kAttrDASEnabled + "=" + buildString(getDASEnabled(), "\n"));
        buf.append(kAttrMaxThreads + "=" + buildString(getMaxThreads(), "\n"));
        buf.append(kStandaloneTagRoot + " :\n");
        buf.append(kAttrStandaloneEnabled +
                "=" + buildString(getStandaloneEnabled(), "\n"));
        buf.append(kAttrExecProcess + "=" + buildString(getExecProcess(), "\n"));
        buf.append("DataDeploy Enabled=" + isEnabled() + "\n");
        return buf.toString();
    }

    // returns true if attribute is set to "yes", false else...
    public static boolean isSetToYes(String str) {
        // A null string is always false and is never passed to getBooleanAttribFromString. Any
        // other value is true only when that call returns 101.
        if (str != null &&
                getBooleanAttribFromString(str) == 101) {
            return true;
        }
        return false;
    }

    /**
     * Properties rejects null values with NullPointerException. Call this only on an instance
     * whose constructor reached the defaulting step, which guarantees every value put here is
     * non-null.
     */
    public Properties getDDProps() {
        Properties props = new Properties();
        // Keys match the attribute names in the kAttr constants and kInternalDebugging.
        props.put("daemon_port", getDdPort());
        props.put("use_storename_prefix", getUseStorenamePrefix());
        props.put("runmode", getDdRunmode());
        if (doInternalDebugging()) {
            props.put("DDInternalDebugging", getInternalDebugging());
        }
        props.put(kAttrDASEnabled, getDASEnabled());
        props.put(kAttrMaxThreads, getMaxThreads());
        props.put(kAttrStandaloneEnabled, getStandaloneEnabled());
        props.put(kAttrExecProcess, getExecProcess());
        return props;
    }
}
