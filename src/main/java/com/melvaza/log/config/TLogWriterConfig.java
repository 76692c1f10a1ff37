package com.melvaza.log.config;

import com.melvaza.config100.TBaseCfg;
import com.melvaza.log.TLogWriter;

import java.io.IOException;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * Common base for each writer config. It reads the optional logMode attribute and declares the
 * factory and diagnostic methods that TLogConfig calls.
 */
public abstract class TLogWriterConfig extends TBaseCfg
{
    //  Private members for class TLogWriterConfig ----------------------

    // XML tags and attributes
    protected static String kAttrLogMode = "logMode";

    // Configuration instance data
    protected int fLogWriterLogMode = 7; // Default logging mode


    //-----------------------------------------------------------------
    /**
     *	Log writer constructor.
     *
     *	@param	configElement	Element object for the XML condition.
     *	@param	someParameters	Dictionary with parameter values [defaults=null].
     */
    public TLogWriterConfig (Element configElement,
                             Dictionary someParameters)
    {
        super (configElement, someParameters, false);
        // Reset before parsing, so every path below starts from the normal mode 7.
        fLogWriterLogMode = 7; // Default logging mode
        SetValidity (true);

        //  Look for the optional <logMode> attribute
        //  --------------------------------

        String lLogModeAttr = getAttribute (configElement, kAttrLogMode, someParameters, false);

        // Accepts four names: verbose gives 15, error 3, normal 7 and gubed 31. Unlike the
        // logger-level logMode in TLogConfig, gubed is accepted here.
        if (lLogModeAttr != null && lLogModeAttr != "")
        {
            if (lLogModeAttr.equals ("verbose"))
            {
                fLogWriterLogMode = 15;
            }
            else if (lLogModeAttr.equals ("error"))
            {
                fLogWriterLogMode = 3;
            }
            else if (lLogModeAttr.equals ("normal"))
            {
                fLogWriterLogMode = 7;
            }
            else if (lLogModeAttr.equals ("gubed"))
            {
                fLogWriterLogMode = 31;
            }
            else
            {
                // An unknown name marks the config invalid and keeps mode 7; TLogConfig then drops
                // this writer config.
                SetValidity (false);
            }
        }
        else   // Not specified. Default is Normal.
        {
            fLogWriterLogMode = 7;
        }
    }

    //-----------------------------------------------------------------
    /**
     *	Return the log writer instance for the configuration.
     *
     *	@return A new log writer instance.
     */
    public abstract TLogWriter createLogWriter() throws IOException;

    //-----------------------------------------------------------------
    /**
     *	Construct a string representation of the receiver data.
     *	Used for diagnostics.
     *
     *	@param	padding	The string to pad each line with.
     *	@return	A string form of the receiver data.
     */
    public abstract String toString(final String padding);
}
