package com.melvaza.xml100.xml;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM parser for configuration files: namespace aware, non-validating,
 * external DTDs and entities are not loaded.
 */
public class TXMLParser
{
    private DocumentBuilderFactory fFactory;

    public TXMLParser()
    {
        // Both flags are ignored by the other constructor, so any arguments give the same parser.
        this(true, true);
    }

    /**
     * @param namespaceAware kept for the callers; the DOM is always namespace aware
     * @param ignoreWhitespace kept for the callers; whitespace text nodes are kept
     */
    public TXMLParser(boolean namespaceAware, boolean ignoreWhitespace)
    {
        fFactory = DocumentBuilderFactory.newInstance();
        // Always namespace aware, whatever the argument, so elements carry a local name.
        fFactory.setNamespaceAware(true);
        fFactory.setValidating(false);
        try
        {
            // A parser that does not support these features throws here. The constructor then
            // fails with IllegalStateException instead of running with external loading on.
            fFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            fFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (ParserConfigurationException e)
        {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public Document Parse(InputSource source) throws SAXException, IOException
    {
        return newBuilder().parse(source);
    }

    public Document Parse(File file) throws SAXException, IOException
    {
        return newBuilder().parse(file);
    }

    /**
     * Each parse gets its own builder, so one builder is never used by two parses at once.
     */
    private DocumentBuilder newBuilder() throws SAXException
    {
        try
        {
            return fFactory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e)
        {
            // Rethrown as SAXException so that Parse keeps its declared exceptions.
            throw new SAXException(e.getMessage());
        }
    }
}
