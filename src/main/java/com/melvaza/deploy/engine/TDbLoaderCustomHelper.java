/*
 * Parses a fragment of deployment XML and splices its customization elements into another DOM. The
 * constructor wraps the fragment in a deployment root and calls processConfig, which writes it to
 * a temporary file, parses it, and uses findNodes to collect the top-level
 * external-tuple-processor, filter and substitution elements. processCustomizations builds a
 * helper from a configuration's custom string and copies those elements into a target document.
 * Parse and file failures are logged and raised as a TAgentException with code DEPLOY_CONFIG_FILE.
 */
package com.melvaza.deploy.engine;

import com.melvaza.config100.TConfigurationErrorListener;
import com.melvaza.config100.TDbLoaderCustomCfg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

/**
  * Parses a custom XML blob and collects its external-tuple-processor,
  * filter and substitution nodes.
*/

public class TDbLoaderCustomHelper
{
  protected static final String kInternalRoot = "deployment";

  protected String fCustomBlob = null;

  protected Vector fTupleProcessorNodes = null;
  protected Vector fFilterNodes = null;
  protected Vector fSubstitutionNodes = null;

  public  TDbLoaderCustomHelper(String customBlob) throws TAgentException
  {
      // The wrapper gives the fragment a single root, so a blob with several sibling elements,
      // such as <filter/><substitution/>, still parses as one document.
      fCustomBlob = "<" + kInternalRoot + ">\n" + customBlob + "\n</" + kInternalRoot + ">\n";
      processConfig();
  }


  public Vector getTupleProcessorNodes()
  {
     return fTupleProcessorNodes;
  }

  public Vector getFilterNodes()
  {
      return fFilterNodes;
  }

  public Vector getSubstitutionNodes()
  {
      return fSubstitutionNodes;
  }

  /**
  * Get nodes of interest in the customization string
   */
  public boolean processConfig() throws TAgentException
  {
      FileInputStream fis = null;
      File customBlobFile = null;
      try
      {
          // A null directory selects the default temporary directory and a null suffix gives .tmp;
          // the file holds the wrapped blob until parsing ends.
          customBlobFile = File.createTempFile("oddd",null,null);
          FileWriter fw = new FileWriter(customBlobFile);
          fw.write(fCustomBlob);
          fw.close();
          fis = new FileInputStream(customBlobFile);
      }
      catch ( FileNotFoundException e )
      {
          TDeploySvrEngine.log("***ERROR - Internal custom blob file not found");
          TAgentException ae =
              new TAgentException("DEPLOY_CONFIG_FILE.");
              ae.setDetails("Internal custom blob file not found");
          throw ae;
      }
      catch ( IOException ioe )
      {
          TDeploySvrEngine.log("***ERROR - Failure creating internal custom blob file");
          TAgentException ae =
              new TAgentException("DEPLOY_CONFIG_FILE.");
              ae.setDetails("Failure creating internal custom blob file");
          throw ae;
      }

      boolean gotIt = false;
      Document doc ;
      ErrorHandler listener = new TConfigurationErrorListener();
      try
      {
          DocumentBuilderFactory dbf =
              DocumentBuilderFactory.newInstance();
          // Turns off loading of an external DTD named in the blob; setAttribute throws
          // IllegalArgumentException if the parser implementation does not recognise this feature
          // name.
          dbf.setAttribute(
              "http://apache.org/xml/features/nonvalidating/load-external-dtd",
              Boolean.FALSE);
          DocumentBuilder parser = dbf.newDocumentBuilder();
          parser.setErrorHandler(listener);
          doc = parser.parse(fis);
      }
      catch ( IOException  e)
      {
          TDeploySvrEngine.log("***ERROR - Internal custom blob file"+
             " has IO error: \n" + e.getMessage());
          TAgentException ae =
              new TAgentException("DEPLOY_CONFIG_FILE.");
              ae.setDetails("Internal custom blob file has IO error: " + e.getMessage());
          throw ae;
      }
  // The parser could not be configured.
      catch ( ParserConfigurationException e )
      {
        e.printStackTrace();
          TDeploySvrEngine.log("***ERROR - Deployment config file has XML parsing error: \n" + e.getMessage());
          TAgentException ae =
              new TAgentException("DEPLOY_CONFIG_FILE.");
              ae.setDetails("Internal custom blob file has IO error: " + e.getMessage());
          throw ae;
      }
      catch (SAXException e1)
      {
          TDeploySvrEngine.log("***ERROR - Internal custom blob file " +
              " has XML parsing error: \n" + e1.getMessage());
          TAgentException ae =
              new TAgentException("DEPLOY_CONFIG_FILE.");
          ae.setDetails("Internal custom blob file has XML parsing error: " + e1.getMessage());
          throw ae;
      }
      // The temporary file is removed once the document is in memory; a close failure is ignored.
      try {
          fis.close();
          if(customBlobFile != null)
              customBlobFile.delete();
      } catch( IOException ioe ) {}
      fis = null;


      Element rootElement=doc.getDocumentElement();
      if (rootElement == null)
      {
          TDeploySvrEngine.log("***ERROR - Internal custom blob file has no root element " +
              "(deployment). Error: \n");
          TAgentException ae =
              new TAgentException("DEPLOY_CONFIG_FILE.");
          ae.setDetails("Internal custom blob file has no root element " +
          "(deployment). Error: \n");
          throw ae;
      }

      String rootTag = rootElement.getTagName();
      // The wrapper normally makes this deployment; the check rejects any document whose root has
      // another name.
      if (!rootTag.equals(kInternalRoot))
      {
          TDeploySvrEngine.log("***ERROR - DbLoaderCustom blob root element is not deployment");
          TAgentException ae =
              new TAgentException("DEPLOY_CONFIG_FILE.");
          ae.setDetails("DbLoaderCustom blob root element is not deployment");
          throw ae;
      }
      // Only direct children of the root are collected, so an element with one of these names
      // nested deeper is not found.
      fTupleProcessorNodes = findNodes(rootElement,"external-tuple-processor");
      fFilterNodes =  findNodes(rootElement,"filter");
      fSubstitutionNodes =  findNodes (rootElement,"substitution");

      // Always true when it returns; failures are thrown instead.
      return true;
  }

  /**
   * Returns the direct element children of element whose name equals nodeName exactly, in document
   * order, or an empty vector if there are none. Text, comment and other node types are skipped.
   */
  public static Vector findNodes(Element element,String nodeName)
  {
      Vector nodes = new Vector();
      Node currNode;

      for (currNode = element.getFirstChild(); currNode != null;
          currNode = currNode.getNextSibling())
      {
          if (currNode.getNodeType() == Node.ELEMENT_NODE)
          {
              String currNodeName = currNode.getNodeName();
              if (currNodeName.compareTo(nodeName) == 0)
              {
                  nodes.add(currNode);
              }
          }
      }
      return nodes;
  }

  /**
   * Imports the custom nodes into the deployment document: tuple
   * processors are appended to rootElement, filters and substitutions
   * to deploymentElement. Does nothing if dbLoaderCustomCfg is null.
   */

  public static void processCustomizations(
      TDbLoaderCustomCfg dbLoaderCustomCfg,
      Element deploymentElement,
      Element rootElement
    )
  {
      if (dbLoaderCustomCfg == null)
      {
          return;
      }

      String customStr = dbLoaderCustomCfg.getArbitraryCustomString();

      // Parse failures surface as TAgentException from this constructor and propagate to the
      // caller, since nothing here catches them.
      TDbLoaderCustomHelper dbLoaderCustomHelper =
          new TDbLoaderCustomHelper(customStr);

      // importNode with deep set to true copies each element and its whole subtree into this
      // document, leaving the helper's own document unchanged.
      Document owningDoc = deploymentElement.getOwnerDocument();
      Node node = null;
      Vector tupleProcessorNodes = dbLoaderCustomHelper.getTupleProcessorNodes();
      if ((tupleProcessorNodes != null) && (tupleProcessorNodes.size() > 0))
      {
          for (int j = 0;j < tupleProcessorNodes.size();j++)
          {
              // Need to import the node into the deployment owningDoc before attaching
              node = owningDoc.importNode((Node)tupleProcessorNodes.elementAt(j),true);
              rootElement.appendChild(node);
          }
      }

      Vector filterNodes = dbLoaderCustomHelper.getFilterNodes();
      if ((filterNodes != null) && (filterNodes.size() > 0))
      {
          // Elements are appended in blob order after any existing children; for example, a blob
          // with two filter elements adds both, in that order, as the last children of
          // deploymentElement.
          for (int i = 0;i < filterNodes.size();i++)
          {
              // Need to import the node into the deployment owningDoc before attaching
              node = owningDoc.importNode((Node)filterNodes.elementAt(i),true);
              deploymentElement.appendChild(node);
          }
      }

      Vector substitutionNodes = dbLoaderCustomHelper.getSubstitutionNodes();
      if ((substitutionNodes != null) && (substitutionNodes.size() > 0))
      {
          for (int j = 0;j < substitutionNodes.size();j++)
          {
              // Need to import the node into the deployment owningDoc before attaching
              node = owningDoc.importNode((Node)substitutionNodes.elementAt(j),true);
              deploymentElement.appendChild(node);
          }
      }

  }

    /**
     * Tester method. Parses a fixed sample blob.
     * @param args unused
     */
    public static void main(String[] args) {
        // Once wrapped, this becomes <deployment><myXmlBlob><mysubElem/></myXmlBlob></deployment>;
        // none of the three searched names is a direct child of the root, so all three vectors
        // come out empty.
        String xmlblob = "<myXmlBlob><mysubElem/></myXmlBlob>";

        new TDbLoaderCustomHelper(xmlblob);
    }
}
