/*
 * Serializes a DOM document as XML text through an identity Transformer to the writer given at
 * construction. The encoding passed in is only written into the XML declaration; the characters
 * themselves are encoded by the writer. The two must therefore agree, as they do in the stream
 * constructor, which wraps the stream in a UTF-8 writer.
 */
package com.melvaza.xml100.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes a DOM document as XML text to a writer or stream.
 */
public class TXMLPrinter
{
    private Writer fWriter;
    private String fEncoding;
    /**
     * Indentation stays off unless SetPretty(true) is called before Print.
     */
    private boolean fPretty = false;

    public TXMLPrinter(Writer writer)
    {
        this(writer, "UTF-8");
    }

    /**
     * @param encoding the encoding named in the XML declaration (the writer's)
     */
    public TXMLPrinter(Writer writer, String encoding)
    {
        fWriter = writer;
        fEncoding = encoding;
    }

    public TXMLPrinter(OutputStream out)
    {
        this(new OutputStreamWriter(out, java.nio.charset.StandardCharsets.UTF_8), "UTF-8");
    }

    public void SetPretty(boolean pretty)
    {
        fPretty = pretty;
    }

    /**
     * Writes doc and flushes the writer (it is not closed).
     */
    public void Print(Document doc) throws IOException
    {
        try
        {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, fEncoding);
            if (fPretty)
            {
                t.setOutputProperty(OutputKeys.INDENT, "yes");
                // The indent amount is set through an Apache transformer property; a transformer
                // that does not know it may ignore it.
                t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            }
            t.transform(new DOMSource(doc), new StreamResult(fWriter));
        }
        catch (TransformerException e)
        {
            // Callers see transform failures as IOException carrying the transformer's message.
            throw new IOException(e.getMessage());
        }
        fWriter.flush();
    }
}
