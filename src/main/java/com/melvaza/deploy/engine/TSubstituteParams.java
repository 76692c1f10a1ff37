package com.melvaza.deploy.engine;

import com.melvaza.config100.TBaseCfg;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Dictionary;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Rewrites attribute values only. Element text is serialized unchanged.
 */
public class TSubstituteParams
{
	public static final int kFileBlockSize = 1024;
	public static final char kDefaultStart = '[';
	public static final char kDefaultEnd = ']';

	/**
	 * Substitutes parameters in an xml file indicated by the file path.
	 * 
	 * @param params
	 *           Properties containing the Symbol (key)/Value (value) pairs that
	 *           define the context for symbol substitution.
	 * @param filePath
	 *           Absolute path to the file on which the Value substitution is to
	 *           be applied.
	 * @return  return InputSource of an xml document. 
	 */
	public static InputSource substituteParams(Dictionary params, String filePath) throws IOException
	{   
	    // Parse the Xml file, substitute into its attribute values and hand back
	    // the serialized result as an InputSource

            InputSource inputSrc = null;
            try
            {     	    
                 //Get an XML Document to parse
        	     DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();        	    
        	     // Stops the parser from loading external DTDs or expanding external entities, so
        	     // substitution sees only what is in the file itself.
        	     dbf.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE);
        	     dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	     dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	     InputStream  is = new FileInputStream(filePath);
        	     DocumentBuilder parser = dbf.newDocumentBuilder();                     
                 Document doc = parser.parse(is);
                 
                 is.close();
                 
                 //Substitute parameters into the attribute values of every element
                 NodeList list = doc.getElementsByTagName("*");

                 //Get the map for each element
                 for ( int i = 0; i < list.getLength(); i++ )
                 {                         
                     Element element = (Element) list.item(i);                                       
                     
                     //Parse the attributes
                     NamedNodeMap attrs = element.getAttributes();
                     // setValue changes a value, not the number of attributes, so the count taken
                     // once stays valid.
                     int numAttrs = attrs.getLength();
                     for (int j = 0; j < numAttrs; j++)
                     {
                         //Get each attribute node for the given element
                         Attr attr = (Attr) attrs.item(j);                         
                         String attrValue = attr.getNodeValue();
                         
                         //Apply any parameter substitutions which may or may not be present
                         String substitutedAttr = TBaseCfg.substituteParameters(attrValue, params, false);                       
                         attr.setValue (substitutedAttr);
                     }
                 }
                 
                 //Get the input stream to return
                 OutputFormat format  = new OutputFormat(doc);            	
            	 // Keeps the XML declaration so the returned text parses as a complete document.
            	 format.setOmitXMLDeclaration(false);
                 format.setIndenting(true);
            	                 
                 // kFileBlockSize is only the starting buffer size; the writer grows as needed.
                 StringWriter  sw = new StringWriter(kFileBlockSize);
                 XMLSerializer ser = new org.apache.xml.serialize.XMLSerializer(sw, format);
                 ser.serialize(doc);

                 sw.close();
                                                  
                 StringReader sr = new StringReader( sw.toString());
            	 inputSrc = new InputSource(sr);
            	 // The system id is set to the source path so relative references resolve against
            	 // the original file's directory and parse errors name it.
            	 inputSrc.setSystemId(filePath);
            	 
            	 return inputSrc;
            }
            catch(IOException e)
            {
            	// IOException reaches the caller unchanged. Parser and serializer failures are
            	// wrapped in a RuntimeException carrying only their message.
            	throw e;
            }
            catch (Exception e)
			{
            	throw new RuntimeException(e.getMessage() );
			} 		
	}       
}
