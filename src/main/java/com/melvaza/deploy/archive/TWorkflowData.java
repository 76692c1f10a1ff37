/*
 * Collects the parameters of one archival workflow run and writes them as an XML input file for
 * workflow compilation. Setters fill the branch, locale, user, run id, edition lists and delete
 * mode; generateWorkflowInput then builds a DOM whose root holds one param element per value, in a
 * fixed order, and prints it to a temporary file. Values are read through the getters only at
 * generation time, so they must be set before it is called.
 */
package com.melvaza.deploy.archive;

import com.melvaza.config100.TArchivePropertiesCfg;
import com.melvaza.config100.TConfigurationErrorListener;
import com.melvaza.xml100.xml.TXMLPrinter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.ErrorHandler;

public class TWorkflowData {
    public static final String iw_template_file = "iw_template_file";
    public static final String iw_branch = "iw_branch";
    public static final String iw_locale = "iw_locale";
    public static final String iw_role = "iw_role";
    public static final String iw_user = "iw_user";
    public static final String iw_first_time = "iw_first_time";
    public static final String iw_desc = "iw_desc";
    public static final String archival_run_id = "archival_run_id";
    /**
     * Prefix: each edition gets its zero-based index appended, as in archive_edition_0,
     * archive_edition_1.
     */
    public static final String archive_edition_ = "archive_edition_";	//Prefix
    public static final String delete_edition_ = "delete_edition_";	//Prefix
    public static final String delete_which = "delete_which";
    //Valid values for iw_role
    public static final String master = "master";
    //Valid values for delete_which
    public static final String delete_which_all = "all";
    public static final String delete_which_success = "successfully_archived";

    //Document parameters
    public static final String wf_file_prefix = "arwf";
    public static final String wf_file_suffix = ".xml";

    public static final String kRootElementName = "iwwft_compile_params";
    public static final String kWftParam = "param";
    public static final String kWftParamName = "name";
    public static final String kWftParamValue = "value";

    private String fRunUUID;
    private String fBranch;
    private String fLocale;
    private String fUser;
    private Vector fArEditions;
    private Vector fDelEditions;
    private String fDeleteWhich;

    public void setBranch(String branch)
    {
        if (branch == null)
            throw new NullPointerException(iw_branch);
        // Branch, user and run id reject null with a NullPointerException naming the parameter;
        // locale and the edition lists accept null.
        fBranch = new String(branch);
    }

    public String getBranch()
    {
        return fBranch;
    }

    public void setLocale(String locale)
    {
        if (locale == null)
            fLocale = null;
        else
            fLocale = locale;
    }

    public String getLocale()
    {
        return fLocale;
    }

    public void setUser(String user)
    {
        if (user == null)
            throw new NullPointerException(iw_user);
        fUser = user;
    }

    public String getUser()
    {
        return fUser;
    }

    public void setRunUUID(String uuid)
    {
        if (uuid == null)
            throw new NullPointerException(archival_run_id);
        fRunUUID = new String(uuid);
    }

    public String getRunUUID()
    {
        return fRunUUID;
    }

    public void setArEditions(List arEditions)
    {
        if (arEditions == null)
            fArEditions = null;
        else
            fArEditions = new Vector(arEditions);
    }

    public List getArEditions()
    {
        return fArEditions;
    }

    public void setDelEditions(List delEditions)
    {
        if (delEditions == null)
            fDelEditions = null;
        else
            fDelEditions = new Vector(delEditions);
    }

    public List getDelEditions()
    {
        return fDelEditions;
    }

    public void setDeleteWhich(String deleteWhich)
    {
        // Matching is case-insensitive, and any other value selects successfully_archived: ALL
        // gives all, none gives successfully_archived. A null argument throws NullPointerException
        // here.
        if (deleteWhich.equalsIgnoreCase(delete_which_all))
            fDeleteWhich = delete_which_all;
        else
            fDeleteWhich = delete_which_success;
    }

    public String getDeleteWhich()
    {
        return fDeleteWhich;
    }

    // Static helper functions
    public static String getWorkflowTemplateFile()
    {
        TArchivePropertiesCfg cfg = TArchiveManager.getInstance().getConfig();
        // Needs a loaded archive config; a null cfg would throw here.
        return cfg.getWorkflowCfgPath();
    }
    
    private Document generateXMLDocument()
    {
        Document doc = createDocObject();
        Element rootElem = doc.createElement(kRootElementName);
        doc.appendChild(rootElem);

        // Element order is fixed: template file, branch, locale, role master, user, first-time
        // flag true, run id and description, then the archive editions, the delete mode and the
        // delete editions.
        createWfElement(doc, rootElem, iw_template_file, getWorkflowTemplateFile());
        createWfElement(doc, rootElem, iw_branch, getBranch());
        createWfElement(doc, rootElem, iw_locale, getLocale());
        createWfElement(doc, rootElem, iw_role, master);
        createWfElement(doc, rootElem, iw_user, getUser());
        createWfElement(doc, rootElem, iw_first_time, "true");
        createWfElement(doc, rootElem, archival_run_id, getRunUUID());
        createWfElement(doc, rootElem, iw_desc, "Archival workflow.");
        
        List arEditions = getArEditions();
        addEditions(doc, rootElem, arEditions, archive_edition_);
        
        createWfElement(doc, rootElem, delete_which, getDeleteWhich());
        
        List delEditions = getDelEditions();
        addEditions(doc, rootElem, delEditions, delete_edition_);
        
        return doc;
    }
    
	private static void addEditions(Document doc, Element rootElem,
					List editions, String prefix) {
		// A null list adds no elements, the same as an empty one.
		if (editions == null)
			return ;
			
		Iterator it = editions.iterator();
        int idx = 0;
        while (it.hasNext()) {
            String edition = (String) it.next();

            // With prefix delete_edition_ and editions [a, b] this adds params named
            // delete_edition_0 and delete_edition_1.
            createWfElement(doc, rootElem, prefix + idx, edition);
            ++idx;
        }
	}

    public File generateWorkflowInput()
    {
        Document doc = generateXMLDocument();

        //Now write it out to a file.
        File tempFile = null;
        try {
            // The file is created under the tmp directory of fgIWOdHome, with a name starting arwf
            // and ending .xml.
            String tempDir = TArchiveManager.fgIWOdHome + File.separator + "tmp";

            tempFile = File.createTempFile(wf_file_prefix, wf_file_suffix, new File(tempDir));

            FileOutputStream outStream = new FileOutputStream(tempFile);
            TXMLPrinter filePrinter = new TXMLPrinter(outStream);
            filePrinter.SetPretty(true);
            filePrinter.Print(doc);
            outStream.flush();
            outStream.close();
        }
        catch (IOException e) {
            // IO errors are only logged: if createTempFile failed the method returns null,
            // otherwise it returns the file even when writing stopped part way.
            TArchiveManager.logln("***ERROR - Archival Workflow parameter file has IO error: \n" + e.getMessage());
        }
        return tempFile;
    }

    // Utility functions
    private static Attr createAttr(Document doc, String name, String value) {
        Attr attr = doc.createAttribute(name);
        attr.setValue(value);
        return attr;
    }

    private static Element createWfElement(Document doc, Element root, String name, String value)
    {

        // Each value becomes a param element with a name attribute and a single value child
        // holding the text, appended to the root.
        Element elemParam = doc.createElement(kWftParam);
        elemParam.setAttribute(kWftParamName, name);
        Text textValue = doc.createTextNode(value);
        Element elemValue = doc.createElement(kWftParamValue);
        elemValue.appendChild(textValue);
        elemParam.appendChild(elemValue);
        root.appendChild(elemParam);

        return elemParam;
    }


    private Document createDocObject() {
        ErrorHandler listener = new TConfigurationErrorListener();

        Document doc = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBldr = dbf.newDocumentBuilder();
            docBldr.setErrorHandler(listener);

            doc = docBldr.newDocument();
        }
        catch (ParserConfigurationException e) {
            // On a parser configuration failure the trace is printed and null is returned.
            e.printStackTrace();
        }
        return doc;
    }

    public String toString()
    {
        // The delete list follows the archive list with no label of its own; a null list prints as
        // an empty line.
        return 	iw_branch + ": " + fBranch + "\n" +
                iw_locale + ": " + fLocale + "\n" +
                iw_user + ": " + fUser + "\n" +
                delete_which + ": " + fDeleteWhich + "\n" +
                "Editions to be archived: \n" +
                (fArEditions == null ? "" : fArEditions.toString()) + "\n" +
                (fDelEditions == null ? "" : fDelEditions.toString()) + "\n";
    }
}
