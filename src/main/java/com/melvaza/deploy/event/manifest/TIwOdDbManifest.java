package com.melvaza.deploy.event.manifest;

import com.melvaza.log100.Logger;
import com.melvaza.log100.LoggerFactory;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.Collection;
import java.util.LinkedList;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * The <CODE>TIwOdDbManifest</CODE> is a reperesentation of the database manifest
 * file. An object of this type will be created to hold the information to be
 * marshaled to the database manifest.
 */
public class TIwOdDbManifest
{
	/**
	 * Gets all db item elements.
	 *
	 * @return A <CODE>Collection</CODE> instance containing the elements of type
	 * TDbItem provided by the database manifest. 
	 */
 	public Collection getDbItems() 
 	{
	  // Returns the live list itself, not a copy, so adding or removing through it changes what
	  // gets marshaled.
	  return this.fDbItems;
	}

  /**
	 * Adds a db item element to the collection.
	 *
	 * @param dbItem The TDbItem object to add to the collection.
	 */
    public void addDbItem(TDbItem dbItem)
    {
		// The raw collection accepts null and duplicates; the same TDbItem added twice appears
		// twice.
		fDbItems.add(dbItem);
	}

   /**
    * Marshals this manifest to XML.
    * @param  aWriter    a writer to output the XML to.
	  * @throws TDbManifestException if the manifest cannot be marshaled.
    */
	public void marshal(Writer aWriter) throws TDbManifestException
	{
		try {
			Mapping mapping = new Mapping();
			// The Class is cached after its first lookup. The mapping file is loaded through that
			// class's loader on every call, so it must be on the same classpath as this class.
			mapping.loadMapping((tIwOdDbManifestClass == null ? tIwOdDbManifestClass = classForName("com.melvaza.deploy.event.manifest.TIwOdDbManifest") : tIwOdDbManifestClass).getClassLoader().getResource("com/melvaza/deploy/event/manifest/iwodDbManifestMap.xml"));
      Marshaller marshaller = new Marshaller(aWriter);
			marshaller.setMapping(mapping);
			marshaller.marshal(this);
		}
		catch(MarshalException me)
		{
      // Only a fixed summary goes to the error level. The underlying exception appears in the log
      // only with debug enabled, and the caller gets it as the cause.
      LOGGER.error("Could not create database manifest XML document.");
      LOGGER.debug("Reason: ", me);
			throw new TDbManifestException(me);
		}
		catch(ValidationException ve)
		{
      LOGGER.error("Error validating database manifest XML document.");
      LOGGER.debug("Reason: ", ve);
			throw new TDbManifestException(ve);
		}
		catch(MappingException me)
		{
      LOGGER.error("Error maping objects to database manifest XML document.");
      LOGGER.debug("Reason: ", me);
			throw new TDbManifestException(me);
		}
		catch(IOException me)
		{
      LOGGER.error("Error writing to database manifest XML file.");
      LOGGER.debug("Reason: ", me);
			throw new TDbManifestException(me);
		}
	}

   /**
    * Unmarshals an XML document into a corresponding object.
    * @param  aReader a reader reading the XML.
 	  * @return an object representing the XML document.
	  * @throws TDbManifestException if the document cannot be unmarshaled.
    */
	public static TIwOdDbManifest unmarshal(Reader aReader) throws TDbManifestException
	{
		TIwOdDbManifest iwodDbManifest = null;
		try {
			Mapping mapping = new Mapping();
			mapping.loadMapping((tIwOdDbManifestClass == null ? tIwOdDbManifestClass = classForName("com.melvaza.deploy.event.manifest.TIwOdDbManifest") : tIwOdDbManifestClass).getClassLoader().getResource("com/melvaza/deploy/event/manifest/iwodDbManifestMap.xml"));
      Unmarshaller unmarshaller = new Unmarshaller(tIwOdDbManifestClass == null ? tIwOdDbManifestClass = classForName("com.melvaza.deploy.event.manifest.TIwOdDbManifest") : tIwOdDbManifestClass);
			unmarshaller.setMapping(mapping);
      // With validation on, a document breaking the mapped constraints fails with
      // ValidationException instead of yielding a partial object.
      unmarshaller.setValidation(true);
      // Unknown attributes are skipped rather than rejected.
      unmarshaller.setIgnoreExtraAttributes(true);
			iwodDbManifest = (TIwOdDbManifest)unmarshaller.unmarshal(aReader);
		}
		catch(MarshalException me)
		{
      LOGGER.error("Could not create objects from database manifest XML document.");
      LOGGER.debug("Reason: ", me);
			throw new TDbManifestException(me);
		}
		catch(ValidationException ve)
		{
      LOGGER.error("Error validating datbase manifest XML document.");
      LOGGER.debug("Reason: ", ve);
			throw new TDbManifestException(ve);
		}
		catch(MappingException me)
		{
      LOGGER.error("Error maping objects from database manifest XML document.");
      LOGGER.debug("Reason: ", me);
			throw new TDbManifestException(me);
		}
		catch(IOException me)
		{
      LOGGER.error("Error reading from database manifest XML file.");
      LOGGER.debug("Reason: ", me);
			throw new TDbManifestException(me);
		}

		// Reached only after a successful unmarshal; every failure above has already thrown.
		return iwodDbManifest;
	}

   /**
    * Unmarshals an XML document into a corresponding object.
    * @param  aXML    a valid XML string.
 	  * @return an object representing the XML document.
	  * @throws TDbManifestException if the document cannot be unmarshaled.
    */
	public static TIwOdDbManifest unmarshal(String aXML) throws TDbManifestException
	{
		// A null string fails with NullPointerException from StringReader, not with
		// TDbManifestException.
		Reader reader = new StringReader(aXML);
		return unmarshal(reader);
	}

	private static final Logger LOGGER = LoggerFactory.getLogger("com.melvaza.deploy.event.manifest");

  /**
   * Starts empty, never null, so addDbItem works on a new manifest.
   */
  public Collection fDbItems = new LinkedList();

	/**
	 * Concurrent first calls may both store it, which is harmless because both store the same
	 * Class.
	 */
	static Class tIwOdDbManifestClass;

  static Class classForName(String s)
  {
     try
     {
        return Class.forName(s);
     }
     catch(ClassNotFoundException _ex)
     {
        // Turns the checked ClassNotFoundException into an Error, so callers need not declare it.
        throw new NoClassDefFoundError(_ex.getMessage());
     }
  }
}
