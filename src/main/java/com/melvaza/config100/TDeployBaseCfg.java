/*
 * Adds configuration logging to TBaseCfg, and every constructor ends in a superclass constructor.
 * The static ...Svr methods send a line to TLogUtil under the CFG category. The instance methods
 * build the same header with TLogUtil.msgHeader, pass header plus text to the inherited fLogger as
 * a debug event, and then flush it. The ...Both methods write to the system log and then to the
 * instance log. The ln variants add a trailing newline, the Bln variants a leading one, and the
 * variants without a message number pass an empty one.
 */
package com.melvaza.config100;

import com.melvaza.deploy.util.TLogUtil;

import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * The TDeployBaseCfg class wrapper for TBaseCfg
 *
 *  TDeployBaseCfg extends TBaseCfg to add logging capability.
 *
 */
public class TDeployBaseCfg extends TBaseCfg {

    //
    //  Constructors
    //
    public TDeployBaseCfg() {  super(); }

    public TDeployBaseCfg(String name) {  super(name); }
    public TDeployBaseCfg(String name, String comment) {  super(name, comment); }

    /**
     * All element-based constructors funnel into this one, so any change to how a config element
     * is handed to TBaseCfg belongs here.
     */
    public TDeployBaseCfg(Element rootNode, Dictionary parms, TBaseCfg parent) {
	//  Pass the args on to the superclass constructor.
	super(rootNode, parms, parent);
    }

    //
    //  Convenience constructors that delegate to the one above.
    //
    public TDeployBaseCfg(Element rootNode, Dictionary parms, boolean chkElement) {
	// The chkElement flag is not used, and the parent is null, so an object built this way has no
	// parent.
	this(rootNode, parms, false, null);
    }
    public TDeployBaseCfg(Element rootNode, Dictionary parms, boolean chkElementTypet, TBaseCfg parent)
    {
	// The boolean argument is not passed on, so both element flags reach the same three-argument
	// constructor.
	this(rootNode, parms, parent);
    }
    public TDeployBaseCfg(Element rootNode) {
	this(rootNode, null, null);
    }


    //
    //  Static methods
    //
    static public void logSvr(String msgnum, String msgline) {
	TLogUtil.log(TLogUtil.CFG, msgnum, msgline);
    }

    static public void logSvr(String msgline) { TLogUtil.log(TLogUtil.CFG, "",  msgline); }

    static public void loglnSvr(String msgnum, String msgline) {
	TLogUtil.logln(TLogUtil.CFG, msgnum, msgline);
    }

    static public void loglnSvr(String msgline) {
	TLogUtil.logln(TLogUtil.CFG, "",  msgline);
    }

    static public void logBlnSvr(String msgnum, String msgline) {
	TLogUtil.logBln(TLogUtil.CFG, msgnum, msgline);
    }

    static public void logBlnSvr(String msgline) {
	TLogUtil.logBln(TLogUtil.CFG, "",  msgline);
    }
    

    //
    //  Methods for instance variable of this class
    //
    public void log(String msgnum, String msg) {
	// Instance logging does nothing while fLogger is null, and each event is flushed as soon as it
	// is written.
	if (fLogger != null) {
	    fLogger.debugEvent(TLogUtil.msgHeader(TLogUtil.CFG, msgnum) + msg);
	    fLogger.flushAll();
	}
    }

    public void log(String msg) {
	if (fLogger != null) {
	    fLogger.debugEvent(TLogUtil.msgHeader(TLogUtil.CFG, "") + msg);
	    fLogger.flushAll();
	}
    }

    public void logln(String msgnum, String msg) {
	if (fLogger != null) {
	    fLogger.debugEvent(TLogUtil.msgHeader(TLogUtil.CFG, msgnum) + msg + "\n");
	    fLogger.flushAll();
	}
    }

    public void logln(String msg) {
	if (fLogger != null) {
	    fLogger.debugEvent(TLogUtil.msgHeader(TLogUtil.CFG, "") + msg + "\n");
	    fLogger.flushAll();
	}
    }

    public void logBln(String msgnum, String msg) {
	if (fLogger != null) {
	    // The newline comes before the header, so header H and text T give the event "\n" + H + T.
	    fLogger.debugEvent("\n" + TLogUtil.msgHeader(TLogUtil.CFG, msgnum) + msg);
	    fLogger.flushAll();
	}
    }

    public void logBln(String msg) {
	if (fLogger != null) {
	    fLogger.debugEvent("\n" + TLogUtil.msgHeader(TLogUtil.CFG, "") + msg);
	    fLogger.flushAll();
	}
    }

    //
    //  Methods that log to system and instance
    //
    public void logBoth(String msgnum, String message) {
	// The system log is always written first; the instance half is skipped when fLogger is null.
	TLogUtil.log(TLogUtil.CFG, msgnum, message);
	log(msgnum, message);
    }

    public void logBoth(String message) {
	TLogUtil.log(TLogUtil.CFG, "",  message);
	log("", message);
    }

    public void loglnBoth(String msgnum, String message) {
	TLogUtil.logln(TLogUtil.CFG, msgnum, message);
	logln(msgnum, message);
    }

    public void loglnBoth(String message) {
	TLogUtil.logln(TLogUtil.CFG, "",  message);
	logln("", message);
    }

    public void logBlnBoth(String msgnum, String message) {
	TLogUtil.logBln(TLogUtil.CFG, msgnum, message);
	logBln(msgnum, message);
    }

    public void logBlnBoth(String message) {
	TLogUtil.logBln(TLogUtil.CFG, "",  message);
	logBln("", message);
    }

}
