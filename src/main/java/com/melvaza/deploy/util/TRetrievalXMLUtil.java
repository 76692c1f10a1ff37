package com.melvaza.deploy.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This to have the util class to convert string to xml document and back.
 */
public class TRetrievalXMLUtil {

    /**
     * Utility method to convert a node of DOM to a string.
     * @param node represent a node given by DOM.
     * @return a string represents the node
     * @throws TRetrievalUtilException.
     */
    public static String convertDOMToString(final Node node) {
	StringWriter sw = new StringWriter();
	try {
	    // normalize() merges adjacent text nodes and drops empty ones in the caller's own tree, so
	    // the passed node is changed as well as serialized.
	    node.normalize();
	    Transformer serializer = TransformerFactory.newInstance()
		    .newTransformer();
	    // The result is a bare fragment with no leading "<?xml ...?>" line, so it can be embedded
	    // in another document.
	    serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	    serializer.transform(new DOMSource(node), new StreamResult(sw));

	} catch (TransformerConfigurationException e) {
	    e.printStackTrace();
	    throw new TRetrievalUtilException(
		    "***ERROR - Could not transfer xml element to String. "
			    + "\n Error: " + e.getMessage());
	} catch (TransformerException e) {
	    e.printStackTrace();
	    throw new TRetrievalUtilException(
		    "***ERROR - Could not transfer xml element to String. "
			    + "\n Error: " + e.getMessage());
	}
	return sw.getBuffer().toString();
    }

    /**
     * Utility method to convert a string to the DOM element object.
     * Example: input String =
     *         &lt;?xml version="1.0" encoding="UTF-8" standalone="yes"?&gt;
     * 		   &lt;Pages version="3.0">&lt;/Pages&gt;
     * @param xmlStr  the string to be converted.
     * @param dtd_uri if the xmlStr came with DOCTYPE declaration, the parameter set
     *                to null; if the DOCTYPE declaration is missing this parameter
     *                identify the dtd which the xmlStr is based on.
     * @param validate indicate whether the parser should be validating.
     * @return  a new Document node
     * @throws TRetrievalUtilException.
     */
    public static Document convertStringToDOM(final String xmlStr,
	    final String dtd_uri, final boolean validate) {
	ByteArrayInputStream baStream = null;
	try {
	    // The bytes are encoded with the charset the declaration names, so the parser reads them
	    // back as declared. An unknown charset name ends up as TRetrievalUtilException. A null
	    // xmlStr gets past getEncoding but fails in getBytes with an unwrapped
	    // NullPointerException.
	    String encoding = getEncoding(xmlStr);
	    byte[] theData = xmlStr.getBytes(encoding);
	    baStream = new ByteArrayInputStream(theData);
	} catch (UnsupportedEncodingException ue) {
	    ue.printStackTrace();
	    throw new TRetrievalUtilException(
		    "***ERROR - Could not convert string to xml document. "
			    + "\n Error: " + ue.getMessage());
	}
	return convertStreamToDOM(baStream, dtd_uri, validate);
    }

    /**
     * Utility method to convert a stream to the DOM element object.
     * @param inStream input stream
     * @param dtd_uri if the xmlStr came with DOCTYPE declaration, the parameter set
     *                to null; if the DOCTYPE declaration is missing this parameter
     *                identify the dtd which the xmlStr is based on.
     * @param validate indicate whether the parser should be validating.
     * @return  a new Document node
     * @throws TRetrievalUtilException.
     */
    public static Document convertStreamToDOM(final InputStream inStream,
	    final String dtd_uri, final boolean validate) {
	Document doc = null;
	try {
	    InputSource inputSource = new InputSource(inStream);
	    if (dtd_uri != null) {
		// The system id is the base the parser resolves relative references against. With null it
		// stays unset.
		inputSource.setSystemId(dtd_uri);
	    }
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    // Validation errors reach MyErrorHandler.error, which rethrows them, so an invalid
	    // document aborts the parse as a SAXException.
	    factory.setValidating(validate);
	    // do not resolve external general or parameter entities
	    try {
		// Each setFeature below is optional. If the parser rejects a feature name, parsing goes on
		// with that parser's default.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    } catch (ParserConfigurationException ignore) {
		// the parser does not support this feature
	    }
	    try {
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    } catch (ParserConfigurationException ignore) {
		// the parser does not support this feature
	    }
	    if (!validate) {
		// the external DTD is only needed for validation
		try {
		    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException ignore) {
		    // the parser does not support this feature
		}
	    }
	    factory.setXIncludeAware(false);
	    DocumentBuilder builder = factory.newDocumentBuilder();
	    // Fatal errors already throw through DefaultHandler. This handler also makes recoverable
	    // errors fatal and turns warnings into console output.
	    builder.setErrorHandler(new MyErrorHandler());
	    doc = builder.parse(inputSource);
	    return doc;
	} catch (FactoryConfigurationError err) {
	    err.printStackTrace();
	    throw new TRetrievalUtilException(
		    "***ERROR - Could not convert stream to xml document. "
			    + "\n Error: " + err.getMessage());
	} catch (ParserConfigurationException e) {
	    e.printStackTrace();
	    throw new TRetrievalUtilException(
		    "***ERROR - Could not convert stream to xml document. "
			    + "\n Error: " + e.getMessage());
	} catch (SAXException e) {
	    e.printStackTrace();
	    throw new TRetrievalUtilException(
		    "***ERROR - Could not convert stream to xml document. "
			    + "\n SAXException: " + e.getMessage());
	} catch (IOException e) {
	    e.printStackTrace();
	    throw new TRetrievalUtilException(
		    "***ERROR - Could not convert stream to xml document. "
			    + "\n IOException: " + e.getMessage());
	}
    }

    /**
     * Retrieve the encoding value from the xml processing instruction.
     * @param xmlStr the xml string
     * @return the declared encoding, or "UTF-8" if none is found
     */
    public static String getEncoding(final String xmlStr) {
	// Only a declaration starting at index 0 is read, so leading whitespace or a byte order mark
	// gives "UTF-8".
	String rt = "UTF-8";
	if (null != xmlStr && xmlStr.startsWith("<?xml")
		&& xmlStr.indexOf("?>") != -1) {
	    String pi = xmlStr.substring(xmlStr.indexOf("<?xml"), xmlStr
		    .indexOf("?>"));
	    if (pi.indexOf("encoding") == -1) {
		return rt;
	    }
	    // Example: for '<?xml version="1.0" encoding="ISO-8859-1"?>', sub is
	    // 'encoding="ISO-8859-1"', fromIndex is 10 and endIndex is 20, giving "ISO-8859-1".
	    String sub = pi.substring(pi.indexOf("encoding"));
	    int fromIndex = sub.indexOf("\"") + 1;
	    int endIndex = sub.indexOf("\"", fromIndex);
	    // fromIndex is 0 only when no double quote follows "encoding". A single-quoted value
	    // therefore also yields "UTF-8".
	    if (fromIndex == 0 || endIndex == -1) {
		return rt;
	    }
	    rt = sub.substring(fromIndex, endIndex);
	}
	return rt;
    }

    static class MyErrorHandler extends DefaultHandler {
	/**
	 * Rethrows parse errors.
	 */
	public void error(final SAXParseException e) throws SAXParseException {
	    // Rethrowing turns validity errors into a failed parse instead of a silently accepted
	    // document.
	    throw e;
	}

	/**
	 * Prints parse warnings to standard output.
	 */
	public void warning(final SAXParseException err) throws SAXParseException {
	    // Warnings never stop the parse. They are only printed to standard output.
	    System.out.println("** Warning" + ", line " + err.getLineNumber()
		    + ", uri " + err.getSystemId());
	    System.out.println("   " + err.getMessage());
	}
    }
    
    /**
     * Substitute the predefined entity with the escaped version.
     * @param input the text to escape, may be null
     * @return the escaped text, or null if input is null
     */
    public static String substituteWithPredefinedEntity(final String input){
	// Null comes back as null and an empty string comes back as an empty string.
	if(null == input){
	    return input;
	}
	final int len = input.length();
	final StringBuffer strBuffer = new StringBuffer();
	// All five predefined entities are replaced, so the output can go into element text or into an
	// attribute value quoted with either quote mark. Text that is already escaped is escaped
	// again: "&lt;" becomes "&amp;lt;".
	for(int i=0;i<len;i++){
	    final char ch = input.charAt(i);
	    switch(ch){
	    case '&':
		strBuffer.append("&amp;");
		break;
	    case '<':
		strBuffer.append("&lt;");
		break;
	    case '>':
		strBuffer.append("&gt;");
		break;
	    case '\"':
		strBuffer.append("&quot;");
		break;
	    case '\'':
		strBuffer.append("&apos;");
		break;
	    default: 
		strBuffer.append(ch);
		break;
	    }
	}
	return strBuffer.toString();
    }

}
