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
 * The <CODE>TIwOdManifest</CODE> is a reperesentation of the manifest
 * file. An object of this type will be created to hold the information to be
 * marshaled to the manifest.
 */
public class TIwOdManifest
{
	/**
	 * Gets the type of manifest.
	 *
	 * @return The type of manifest.
	 */
	public String getType() 
	{
	  return fType;
	}

	/**
	 * Sets the type of manifest.
	 *
	 * @param aType The type of manifest.
	 */
	public void setType(String aType)
	{
	  fType = aType;
	}

  /**
	 * Gets the <CODE>TProfile</CODE> object for this manifest.
	 *
	 * @return The <CODE>TProfile</CODE> object for this manifest.
	 */
	public TProfile getProfile()
	{
	  return fProfile;
	}

  /**
	 * Sets the profile object for this manifest.
	 *
	 * @param profile The <CODE>TProfile</CODE> object for this manifest.
	 */
	public void setProfile(TProfile profile)
	{
	  fProfile = profile;
	}

  /**
	 * Gets all the manifest item elements.
	 *
	 * @return A <CODE>Collection</CODE> instance containing the manifest elements
	 * of type <CODE>TItem</CODE> provided by the manifest. 
	 */
	public Collection getItems() 
	{
	  // Returns the live list itself, not a copy, so changes made through it are marshaled.
	  return fItems;
	}

  /**
	 * Adds an item element to the collection.
	 *
	 * @param item The <CODE>TItem</CODE> object to add to the collection.
	 */
   public void addItem(TItem item)
   {
	  // The raw collection accepts null and duplicates, and nothing checks that the element is a
	  // TItem when it is read back.
	  fItems.add(item);
   }

  /**
	 * Gets the summary object for this manifest.
	 *
	 * @return The summary object for this manifest.
	 */
	public TSummary getSummary() 
	{
	  return fSummary;
	}

  /**
	 * Sets the summary object for this manifest.
	 *
	 * @param summary The summary object for this manifest.
	 */
	public void setSummary(TSummary summary)
	{
	  fSummary = summary;
	}

  	/**
	 * Marshals this manifest to XML.
	 * @param  aWriter    a writer to output the XML to.
	 * @throws TManifestException if the manifest cannot be marshaled.
	 */
   	public void marshal(Writer aWriter) throws TManifestException
	{
		try {
			Mapping mapping = new Mapping();
			// The Class is cached after its first lookup. The mapping file is loaded through that
			// class's loader on every call, so it must be on the same classpath as this class.
			mapping.loadMapping((tIwOdManifestClass == null ? tIwOdManifestClass = classForName("com.melvaza.deploy.event.manifest.TIwOdManifest") : tIwOdManifestClass).getClassLoader().getResource("com/melvaza/deploy/event/manifest/iwodManifestMap.xml"));
      Marshaller marshaller = new Marshaller(aWriter);
			marshaller.setMapping(mapping);
			marshaller.marshal(this);
		}
		catch(MarshalException me)
		{
			// Only a fixed summary goes to the error level. The underlying exception appears in
			// the log only with debug enabled, and the caller gets it as the cause.
			LOGGER.error("Could not create manifest XML document.");
			LOGGER.debug("Reason: ", me);			
			throw new TManifestException(me);
		}
		catch(ValidationException ve)
		{
			LOGGER.error("Error validating manifest XML document.");
			LOGGER.debug("Reason: ", ve);			
			throw new TManifestException(ve);
		}
		catch(MappingException me)
		{
			LOGGER.error("Error maping objects to manifest XML document.");
			LOGGER.debug("Reason: ", me);			
			throw new TManifestException(me);
		}
		catch(IOException me)
		{
			LOGGER.error("Error writing to manifest XML file.");
			LOGGER.debug("Reason: ", me);
			throw new TManifestException(me);
		}
	}
	
	/**
	 * Unmarshals an XML document into a corresponding object.
	 * @param  aReader a reader reading the XML.
	 * @return an object representing the XML document.
	 * @throws TManifestException if the document cannot be unmarshaled.
	 */
	public static TIwOdManifest unmarshal(Reader aReader) throws TManifestException
	{
		TIwOdManifest iwodManifest = null;
		try {
			Mapping mapping = new Mapping();
			mapping.loadMapping((tIwOdManifestClass == null ? tIwOdManifestClass = classForName("com.melvaza.deploy.event.manifest.TIwOdManifest") : tIwOdManifestClass).getClassLoader().getResource("com/melvaza/deploy/event/manifest/iwodManifestMap.xml"));
      Unmarshaller unmarshaller = new Unmarshaller(tIwOdManifestClass == null ? tIwOdManifestClass = classForName("com.melvaza.deploy.event.manifest.TIwOdManifest") : tIwOdManifestClass);
			unmarshaller.setMapping(mapping);
      // With validation on, a document breaking the mapped constraints fails with
      // ValidationException instead of yielding a partial object.
      unmarshaller.setValidation(true);
      // Unknown attributes are skipped rather than rejected.
      unmarshaller.setIgnoreExtraAttributes(true);
			iwodManifest = (TIwOdManifest)unmarshaller.unmarshal(aReader);
		}
		catch(MarshalException me)
		{
			LOGGER.error("Could not create objects from manifest XML document.");
			LOGGER.debug("Reason: ", me);
			throw new TManifestException(me);
		}
		catch(ValidationException ve)
		{
			LOGGER.error("Error validating manifest XML document.");
			LOGGER.debug("Reason: ", ve);
			throw new TManifestException(ve);
		}
		catch(MappingException me)
		{
			LOGGER.error("Error maping objects from manifest XML document.");
			LOGGER.debug("Reason: ", me);
			throw new TManifestException(me);
		}
		catch(IOException me)
		{
			LOGGER.error("Error reading from manifest XML file.");
			LOGGER.debug("Reason: ", me);
			throw new TManifestException(me);
		}

		// Reached only after a successful unmarshal; every failure above has already thrown.
		return iwodManifest;
	}

   /**
	 * Unmarshals an XML document into a corresponding object.
	 * @param  aXML    a valid XML string.
	 * @return an object representing the XML document.
	 * @throws TManifestException if the document cannot be unmarshaled.
	 */
	public static TIwOdManifest unmarshal(String aXML) throws TManifestException
	{
		// A null string fails with NullPointerException from StringReader, not with
		// TManifestException.
		Reader reader = new StringReader(aXML);
		return unmarshal(reader);
	}

  private static final Logger LOGGER = LoggerFactory.getLogger("com.melvaza.deploy.event.manifest");
  public String fType;
  public TProfile fProfile;
  /**
   * Starts empty, never null, so addItem works on a new manifest.
   */
  public Collection fItems = new LinkedList();
  /**
   * The type, profile and summary start null until set.
   */
  public TSummary fSummary;

  /**
   * Concurrent first calls may both store it, which is harmless because both store the same Class.
   */
  static Class tIwOdManifestClass;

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
