/*
 * Builds a store configuration from an iwStore DOM element by visiting its children and collecting
 * areaDiff, remoteDiff, filelist and payload configurations into the inherited named set, keyed by
 * each child's name. Children without a name get a generated one from a per-instance counter, and
 * a child whose name is already in the set is dropped. Each accepted child also sets the deploy
 * type to its kind, so the type reflects the last child accepted. The three-argument constructor
 * adds reading of the recordExtAttr flag on top of the four-argument one.
 */
package com.melvaza.config100;

import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TOdUtil;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TIWStoreCfg extends TSetBaseCfg implements Serializable
{
    protected final static boolean kDEBUG = false;

    /**
     * Deploy type codes stored in fDeployType; kNothing means no child has been accepted yet, and
     * the is methods below compare against these values.
     */
    protected final static int kNothing    = 0;
    protected final static int kAreaDiff   = 1;
    protected final static int kRemoteDiff = 2;
    protected final static int kFileList   = 3;
    protected final static int kPayLoad    = 4;

    public final static String kTagRoot = "iwStore";
	public static final String kAttrRecordEAs = "recordExtAttr";

    private boolean fRecordEAs;
    private int fDeployType;

	/**
	 * Counter for generated names; it rises by one each time an unnamed child is named, so each
	 * unnamed child is named from a different counter value.
	 */
	private int fDeployTypeItemCnt = 0;

    public TIWStoreCfg( Element rootElement, Dictionary parameters,
                        TBaseCfg parent)
    {
        this(rootElement, parameters, true, parent);

    	// The flag is read after the full four-argument construction has run, even when the tag
    	// check there failed. Only a value starting with y or Y, such as "yes", turns it on; "no"
    	// or a missing attribute leaves the field at its default of false.
    	String recordEAs = getAttribute(rootElement, kAttrRecordEAs, parameters, false);

    	if(recordEAs != null && (recordEAs.startsWith("y") || recordEAs.startsWith("Y"))) {
    		fRecordEAs = true;
    	}
    }



    public TIWStoreCfg( Element rootElement, Dictionary parameters,
    					boolean chkElement, TBaseCfg parent)
    {
        super(rootElement, parameters, kDEBUG, parent);
        debug("Constructor");
        // Starting at kNothing means a store whose children are all rejected reports isNothing()
        // as true.
        setDeployType(kNothing);

        String rootTag = rootElement.getTagName();

        if(chkElement && !rootTag.equals(kTagRoot)) {
            String[] parms = new String[2];
            parms[0] = kTagRoot;
            parms[1] = InQuotes(rootTag);

            CfgError("OdCfgE0004", parms); // Specified root tag did not match the type of cfg file
            logBoth("05014","***ERROR - Attempted to create "+parms[0]+
                    " from "+parms[1]+" element.");
            return ;
        }

        // A traversal failure discards the set and marks the store invalid; the visitor itself
        // always returns true, so such a failure comes from TraverseChildElements rather than from
        // a child.
        if(!TraverseChildElements(rootElement, new TIWStoreChildVisitor(), parent)) {
            setSet(null);
            SetValidity(false);
            return ;
        }
        // is the set empty
        if(getSet().isEmpty()) {
            String[] parms = new String[2];
            parms[0] = "Source iwstore cfg";
            parms[1] = "";
            CfgError("OdCfgE0012", parms); // Parameter not specified
            logBoth("05020", "***ERROR - No set information ("+parms[0]+")");
            return ;
        }
        SetValidity(true);
    }

    public int getDeployType()
    {
        return fDeployType;
    }

    public boolean getRecordEAs()
    {
    	return fRecordEAs;
    }

    public boolean isAreaDiff()
    {
        if(fDeployType == kAreaDiff)
            return true;

        return false;
    }

    public boolean isRemoteDiff()
    {
        if(fDeployType == kRemoteDiff)
            return true;

        return false;
    }

    public boolean isFilelist()
    {
        if(fDeployType==kFileList)
            return true;

        return false;
    }

    public boolean isPayLoad()
    {
        if(fDeployType==kPayLoad)
            return true;

        return false;
    }


    public boolean isNothing()
    {
        if(fDeployType == kNothing)
        return true;

        return false;
    }


    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        // Output is the root tag, then the inherited description, then the collected set as
        // formatted by TSetFormatter.
        buf.append(kTagRoot);   buf.append(" :\n");
        buf.append(super.toString());
        buf.append("\n");
        buf.append(TSetFormatter.setToString(getSet()));

        return buf.toString();
    }


    protected void setDeployType(int mode)
    {
        fDeployType = mode;
    }

    /**
     * Empty body: every debug call in this class builds its message string but emits nothing.
     */
    private void debug(String str)
    {
    }


    /**
     * Both overloads write to the CFG log category; the two-argument form also passes a message
     * number such as "05014".
     */
    public void logBoth(String message)
    {
        TLogUtil.log(TLogUtil.CFG, message);
    }

    public void logBoth(String msgNum, String message)
    {
        TLogUtil.log(TLogUtil.CFG, msgNum, message);
    }



    //////////////////////////////////////////////////////
    //// set name for objects with no name
    //////////////////////////////////////////////////////
    private void setSrcName(TBaseCfg obj)
    {

        // Names an unnamed child from the deployType prefix, the "0000" pattern and the current
        // counter, then increments the counter so the next unnamed child gets the next value.
        obj.setName(TOdUtil.makeFormattedIntegerString("deployType", "0000", fDeployTypeItemCnt));
        debug("TIWStoreCfg:setSrcName: name has been set to \'"+obj.getName()+"\'");
        fDeployTypeItemCnt++;
        return;
    }


    //====================================================================
    // Inner classes
    private class TIWStoreChildVisitor implements TNodeVisitor {

        public TIWStoreChildVisitor(){ }


        public boolean VisitNode(Node node, TBaseCfg parent){

            Element element = (Element) node;
            String tagName = element.getTagName();
            Dictionary parameters = getParameters();

            debug("CV: Element = "+element.toString());
            debug("CV: tagName = "+tagName);


            // Each of the four recognized tags follows the same steps: build the child config,
            // drop it silently if it is invalid, name it if its name is null or empty, add it only
            // if no entry with that name exists, and set the deploy type.
            if(tagName.equals("areaDiff")) {
                debug("CV: Creating a areaDiff element.");

                TAreaDiffCfg areaDiffCfg = new TAreaDiffCfg(element,parameters,parent);
                if(areaDiffCfg != null && areaDiffCfg.isValid()) {
                    String srcName = areaDiffCfg.getName();
                    if(srcName==null || "".equals(srcName)) {
                        setSrcName(areaDiffCfg);
                        srcName = areaDiffCfg.getName();
                        debug("VisitNode: Set areaDiff name to '"+srcName+"'");
                    }

                    // validate the object
                    // hash should not contain the object
                    if(getByName(srcName) == null) {
                        debug("CV: VisitNode: Source areaDiff is being added to hash.");
                        put(srcName, areaDiffCfg);
                        setDeployType(kAreaDiff);
                    }

                }
                debug("CV: Returned from creating a areaDiff element.");
            }

            else if(tagName.equals("remoteDiff")) {
                debug("CV: Creating a remoteDiff element.");

                TRemoteDiffCfg remoteDiffCfg = new TRemoteDiffCfg(element,parameters,parent);
                if(remoteDiffCfg != null && remoteDiffCfg.isValid()) {
                    String srcName = remoteDiffCfg.getName();
                    if(srcName==null || "".equals(srcName)) {
                        setSrcName(remoteDiffCfg);
                        srcName =  remoteDiffCfg.getName();
                        debug("VisitNode: Set remoteDiffCfg name to '"+srcName+"'");
                    }

                    // validate the object
                    // hash should not contain the object
                    if(getByName(srcName) == null) {
                        debug("CV: VisitNode: Source remoteDIff is being added to hash.");
                        put(srcName, remoteDiffCfg);

                        // The deploy type is overwritten for each accepted child: an areaDiff
                        // followed by a remoteDiff leaves the store reporting isRemoteDiff() true
                        // and isAreaDiff() false.
                        setDeployType(kRemoteDiff);
                    }
                }
                debug("CV: Returned from creating a remoteDiff element.");
            }

            else if(tagName.equals("filelist")) {
                debug("CV: Creating a filelist element.");

                TFilelistCfg fileListCfg = new TFilelistCfg(element,parameters,parent);
                if(fileListCfg != null && fileListCfg.isValid()) {
                    String srcName = fileListCfg.getName();
                    if(srcName==null || "".equals(srcName)) {
                        setSrcName(fileListCfg);
                        srcName =  fileListCfg.getName();
                        debug("VisitNode: Set fileListCfg name to '"+srcName+"'");
                    }

                    // validate the object
                    // hash should not contain the object
                    if(getByName(srcName) == null) {
                        debug("CV: VisitNode: Source fileListCfg is being added to hash.");
                        put(srcName, fileListCfg);
                        setDeployType(kFileList);
                    }
                }
                debug("CV: Returned from creating a filelist element.");
            }

            else if(tagName.equals("payload")) {
                debug("CV: Creating a payload element.");

                TPayLoadCfg payloadCfg = new TPayLoadCfg(element,parameters,parent);
                if(payloadCfg != null && payloadCfg.isValid()) {
                    String srcName = payloadCfg.getName();
                    if(srcName==null || "".equals(srcName)) {
                        setSrcName(payloadCfg);
                        srcName = payloadCfg.getName();
                        debug("VisitNode: Set payloadCfg name to '"+srcName+"'");
                    }

                    // validate the object
                    // hash should not contain the object
                    if(getByName(srcName) == null) {
                        debug("CV: VisitNode: Source payloadCfg is being added to hash.");
                        put(srcName, payloadCfg);
                        setDeployType(kPayLoad);
                    }
                }
                debug("CV: Returned from creating a payload element.");
            }

    		else {
                // Valid, but ignored, element
                String[] parms = new String[1];
                parms[0] = InQuotes(tagName);
                CfgWarning("OdCfgW0010", parms); // Warning - Strange but valid element

                // Unrecognized tags are only warned about and add nothing to the set, so a store
                // holding only such tags ends with the empty-set error.
                logBoth("05017","***WARNING - Ignoring unrecognized element "+parms[0]+
                        " in "+kTagRoot+" section\n");
        	}

            // Returning true for every tag means no child ever aborts the traversal.
            return true;
        }
    }   // End - private class TIWStoreChildVisitor implements TNodeVisitor
}   // End - public class TIWStoreCfg extends TSetBaseCfg
