package com.melvaza.log.config;

import com.melvaza.log.TGRCLogWriter;
import com.melvaza.log.TLogMode;
import com.melvaza.log.TLogWriter;

import java.io.IOException;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * Configuration for the grc writer. It has no attributes of its own, only logMode from
 * TLogWriterConfig, which also decides its validity.
 */
public class TLogGRCConfig extends TLogWriterConfig
{

    //  Private members for class TLogGRCConfig ----------------------

    // XML tags and attributes
    protected static final String kTagRoot = "grc";


    //-----------------------------------------------------------------
    /**
     *	Log GRC constructor.
     *
     *	@param	configElement	Element object for the XML condition.
     *	@param	someParameters	Dictionary with parameter values [defaults=null].
     */
    public TLogGRCConfig (Element configElement, Dictionary someParameters)
    {
        // All parsing happens in the base constructor, so an unknown logMode is the only thing
        // that makes this config invalid.
        super (configElement, someParameters);
    }

    //-----------------------------------------------------------------
    /**
     *	Log grc writer constructor.
     *
     *	@param	configElement	Element object for the XML condition.
     */
    public TLogGRCConfig (Element configElement)
    {
        this (configElement, null);
    }

    //-----------------------------------------------------------------
    /**
     *	Construct a string representation of the receiver data.
     *	Used for diagnostics.
     *
     *	@param	padding	The string to pad each line with.
     *	@return	A string form of the receiver data.
     */
    public String toString (final String padding)
    {
        StringBuffer lBufStr = new StringBuffer ();

        lBufStr.append (padding + kTagRoot + " : ");

        if (isValid () == false)
        {
            lBufStr.append (padding + "    (invalid configuration)");
        }
        else
        {
            lBufStr.append ("logMode    = " +
                            TLogMode.toString (fLogWriterLogMode));
        }
        return (lBufStr.toString ());
    }


    //-----------------------------------------------------------------

    public TLogWriter createLogWriter () throws IOException
    {
        // Each call builds a new writer, so one config used for two loggers yields two separate
        // writer instances.
        TLogWriter rLogWriter = new TGRCLogWriter ();
        // Set the log writer's log mode
        rLogWriter.setLogMode (fLogWriterLogMode);
        return rLogWriter;
    }
}
