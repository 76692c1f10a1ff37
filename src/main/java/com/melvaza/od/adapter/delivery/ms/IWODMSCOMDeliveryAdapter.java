/*
 * Deploys COM DLLs that arrived in a delivery into a COM+ application by running a Windows script
 * once or more per configured DLL. deploy parses the substituted XML config into an AppConfig tree
 * of application properties, DLL entries and their components. processManifest then matches each
 * completed FILE item of the manifest to a configured DLL and checks that the DLL's proxy/stub and
 * type library also arrived. For each match, processDLL screens the values with checkArguments,
 * builds cscript command lines and hands each to execute. execute runs the command in the
 * adapter's bin directory, with StreamGobbler threads reading its output. The logger,
 * applicationConfig and manifestItems are instance state set up by deploy, so the helpers work
 * only after deploy has assigned them.
 */
package com.melvaza.od.adapter.delivery.ms;

import com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter;
import com.melvaza.od.adapter.delivery.base.IWODManifestItem;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;
import com.melvaza.xml100.xml.TDomUtils;
import com.melvaza.xml100.xml.TMissingAttributeException;
import com.melvaza.xml100.xml.TXMLParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class IWODMSCOMDeliveryAdapter extends IWODDeliveryAdapter {
	/**
	 * Stays null until deploy assigns it; every helper and each StreamGobbler logs through it, and
	 * deploy closes its appender before returning.
	 */
	private Logger logger;
	private AppConfig applicationConfig;
	/**
	 * Holds every manifest item of the current run, so receivedRelatedDLLParts can look for a
	 * DLL's companion files anywhere in the delivery.
	 */
	private List manifestItems = new ArrayList();
	static String nlChar = System.getProperty("line.separator");

	private static final String ACTION_NEW = "NEW";
	private static final String ACTION_UPDATE = "UPDATE";
	private static final String ACTION_DELETE = "DELETE";

	private static final String LOGNAME = "";

	/**
	 * Prefix of every command; the script is named relative to the working directory that execute
	 * sets, and the trailing space separates it from the first argument.
	 */
	private static final String IWOD_SCRIPT = "cscript iwodcom.wsf //Nologo ";
	/**
	 * Each command carries iwod_op=<operation>; for NEW and UPDATE the createapp command always
	 * runs before the DLL operation.
	 */
	private static final String IWOD_OP = "iwod_op";
	private static final String IWOD_OP_CREATEAPP = "createapp";
	private static final String IWOD_OP_NEWDLL = "installdll";
	private static final String IWOD_OP_UPDATEDLL = "updatedll";
	private static final String IWOD_OP_DELETEDLL = "deletedll";
	private static final String IWOD_OP_SETCOMP = "setcomp";

	/**
	 * Each file gets a pair of arguments: the rxpath is the file under the manifest's receive
	 * directory, and the deppath is the same file name under the configured deploymentDir.
	 */
	private static final String IWOD_DLLRXPATH = "iwod_dll_rxpath";
	private static final String IWOD_DLLDEPPATH = "iwod_dll_deppath";
	private static final String IWOD_DLLPRXPATH = "iwod_dll_proxy_rxpath";
	private static final String IWOD_DLLPDEPPATH = "iwod_dll_proxy_deppath";
	private static final String IWOD_DLLTRXPATH = "iwod_dll_tlb_rxpath";
	private static final String IWOD_DLLTDEPPATH = "iwod_dll_tlb_deppath";

	private static final String IWOD_APPID = "iwod_appID";
	private static final String IWOD_CLSID = "iwod_CLSID";
	private static final String IWOD_CLSIDS = "iwod_CLSIDs";
	private static final String IWOD_DLLTYPE = "iwod_dlltype";
	private static final String IWOD_DLLTYPE_COMPONENT = "iwod_dlltype_component";
	private static final String IWOD_DLLTYPE_EVENT = "iwod_dlltype_event";
	/**
	 * Sent only with the deletedll operation, carrying the DLL's attemptAppDeleteOnDLLDelete
	 * attribute as given.
	 */
	private static final String IWOD_PUSHUP_DELETE = "iwod_attemptAppDeleteOnDLLDelete";

	/**
	 * A property whose type is not String gets its type prefixed to the value, so type Long with
	 * value 5 is passed as (Long)5.
	 */
	static final String ATTR_TYPE_BOOL = "Bool";
	static final String ATTR_TYPE_LONG = "Long";
	static final String ATTR_TYPE_STRING = "String";
	static final String ATTR_NAME = "name";
	static final String ATTR_VALUE = "value";
	static final String ATTR_TYPE = "type";

	/**
	 * Parsed form of the config: the application's properties plus one DLLConfig per DLL element,
	 * in document order.
	 */
	private static class AppConfig {
		static final String ELE_COMPLUSAPP = "COMPLUSApplication";
		static final String ELE_DLLS = "DLLs";
		static final String ELE_DLL = "DLL";
		static final String ELE_COMPONENTS = "Components";
		static final String ELE_COMPONENT = "Component";
		static final String ELE_PROPERTIES = "Properties";
		static final String ELE_PROPERTY = "Property";

		static final String ATTR_APPNAME = "Name";
		static final String ATTR_ID = "ID";

		/**
		 * Holds Name, the upper-cased ID and each application Property; every entry becomes a
		 * name="value" argument of createapp, in HashMap iteration order.
		 */
		Map appProps = new HashMap();
		String execPath;
		String dtdVersion;

		private List dllConfigs = new ArrayList();

		AppConfig() {
			// empty
		}

		/**
		 * Builds a multi-line dump of the application properties followed by each DLL's own
		 * toString text.
		 */
		public String toString() {

			StringBuffer sb = new StringBuffer();

			sb.append("-- begin config for ");
			sb.append(ELE_COMPLUSAPP + ": ");
			sb.append(nlChar + "properties for " + ELE_COMPLUSAPP + " are: "
					+ appProps);

			for (int i = 0; i < dllConfigs.size(); i++) {
				DLLConfig dllConfig = (DLLConfig) dllConfigs.get(i);
				sb.append(dllConfig);
			}

			sb.append(nlChar + "-- end config for ");
			sb.append(ELE_COMPLUSAPP + "" + nlChar);
			return sb.toString();
		}

		/**
		 * helper method to return the first occurence of an element below an
		 * element. It is assumed that there will only be one element of the
		 * requested description.
		 * 
		 * @param parent
		 * @param tag
		 * @return the found Element or null if there is none
		 */
		private static Element getSinglelElement(Element parent, String tag) {
			// Only the first matching child counts; any further elements with the same tag are
			// ignored.
			Vector children = TDomUtils.GetChildrenByTagName(parent, tag);

			Element ele = (children.size() != 0) ? (Element) children.get(0)
					: null;
			return ele;
		}

		/**
		 * Returns null when the parsed document has no root element; a missing required attribute
		 * ends parsing with TMissingAttributeException, which deploy logs.
		 */
		private static AppConfig processConfig(InputSource cfgWithSubst)
				throws SAXException, IOException,
				TMissingAttributeException {
			TXMLParser parser = new TXMLParser(true, true);

			Document doc = parser.Parse(cfgWithSubst);
			
			Element rootElement = doc.getDocumentElement();
			if (rootElement == null)
				return null;

			Element app = getSinglelElement(rootElement, ELE_COMPLUSAPP);
			
			AppConfig appCfg = new AppConfig();

			String val = TDomUtils.GetRequiredAttribute(app, ATTR_APPNAME);
			appCfg.appProps.put(ATTR_APPNAME, val);

			val = TDomUtils.GetRequiredAttribute(app, ATTR_ID);
			// The ID is upper-cased once here and reused as iwod_appID in every DLL and setcomp
			// command.
			appCfg.appProps.put(ATTR_ID, val.toUpperCase());

			// iterate over all properties
			Element propContainer = getSinglelElement(app, ELE_PROPERTIES);
			if (propContainer != null) {
				Vector props = TDomUtils.GetChildrenByTagName(propContainer,
						ELE_PROPERTY);

				for (int j = 0; j < props.size(); j++) {
					Element prop = (Element) props.get(j);
					String name = TDomUtils.GetRequiredAttribute(prop,
							ATTR_NAME);
					String value = TDomUtils.GetRequiredAttribute(prop,
							ATTR_VALUE);
					String type = TDomUtils
							.GetRequiredAttribute(prop, ATTR_TYPE);

					// For example, name=Timeout, value=30, type=Long is stored as Timeout ->
					// (Long)30, while a String property keeps its bare value.
					if (!type.equals(ATTR_TYPE_STRING))
						value = "(" + type + ")" + value;
					appCfg.appProps.put(name, value);
				}
			}

			// preconditions: only one dlls container
			Element dllContainer = getSinglelElement(app, ELE_DLLS);
			// DLL elements are read only from the first DLLs container below the application
			// element.
			Vector dlls = TDomUtils
					.GetChildrenByTagName(dllContainer, ELE_DLL);
			for (int j = 0; j < dlls.size(); j++) {
				Element dlle = (Element) dlls.get(j);

				// collect all attributes of the DLL element
				List attrs = getAttributes(dlle);
				// Any of these attributes the DLL element lacks stays null, and eventDLL stays
				// false.
				String dll = null;
				String ps = null;
				String tlb = null;
				String deploymentDir = null;
				boolean eventDLL = false;
				String attemptAppDeleteOnDLLDelete = null;

				// Attributes are matched by exact name and unknown names are ignored; isEventDLL
				// counts only when its value is yes in any letter case.
				for (int n = 0; n < attrs.size(); n++) {
					Attr attr = (Attr) attrs.get(n);
					String attrName = attr.getNodeName();
					if (attrName.equals(ATTR_NAME))
						dll = attr.getNodeValue();

					else if (attrName.equals(DLLConfig.ATTR_PSDLL))
						ps = attr.getNodeValue();

					else if (attrName.equals(DLLConfig.ATTR_TYPELIB))
						tlb = attr.getNodeValue();

					else if (attrName.equals(DLLConfig.ATTR_DEPLOYMENTDIR))
						deploymentDir = attr.getNodeValue();

					else if (attrName.equals(DLLConfig.ATTR_ISEVENTDLL)
							&& attr.getNodeValue().equalsIgnoreCase("yes"))
						eventDLL = true;

					// This test stands outside the else-if chain, but the attribute names all
					// differ, so at most one branch takes each attribute.
					if (attrName.equals(DLLConfig.ATTR_PUSHUPDELETE))
						attemptAppDeleteOnDLLDelete = attr.getNodeValue();
				}

				DLLConfig dlcfg = new DLLConfig(dll, ps, tlb, eventDLL,
						deploymentDir, attemptAppDeleteOnDLLDelete);
				appCfg.dllConfigs.add(dlcfg);

				// construct list of components for the dll. components for
				// different dlls
				// in one config file are associated under their own dll node:
				//
				// <DLL .....>
				// <Components>
				// <Component ...../>
				// .
				// .
				// <Component ...../>
				// </Components>
				// </DLL>

				// preconditions there is exactly one Components element below
				// the current DLL element
				Element componentContainer = getSinglelElement(dlle,
						ELE_COMPONENTS);
				if (componentContainer != null) {
					Vector components = TDomUtils.GetChildrenByTagName(
							componentContainer, ELE_COMPONENT);
					// there can be several components under <Components>
					for (int k = 0; k < components.size(); k++) {
						Element compe = (Element) components.get(k);

						// construct and populate
						// preconditions : component element must have the
						// attribute "CLSID"

						String clsID = TDomUtils.GetRequiredAttribute(compe,
								ComponentConfig.ATTR_CLSID);

						// CLSIDs are upper-cased so the values passed to the script share one case
						// whatever the config used.
						ComponentConfig compCfg = new ComponentConfig(clsID
								.toUpperCase());

						// add optional Properties container
						Element compPropContainer = getSinglelElement(compe,
								ELE_PROPERTIES);
						if (compPropContainer != null) {
							Vector props = TDomUtils.GetChildrenByTagName(
									compPropContainer, ELE_PROPERTY);

							for (int n = 0; n < props.size(); n++) {
								Element prop = (Element) props.get(n);
								String name = TDomUtils.GetRequiredAttribute(
										prop, ATTR_NAME);
								String value = TDomUtils.GetRequiredAttribute(
										prop, ATTR_VALUE);
								String type = TDomUtils.GetRequiredAttribute(
										prop, ATTR_TYPE);

								if (!type.equals(ATTR_TYPE_STRING))
									value = "(" + type + ")" + value;
								compCfg.compProps.put(name, value);
							}
						}
						// Components are appended in document order, which fixes their order in
						// the iwod_CLSIDs list.
						dlcfg.componetConfigs.add(compCfg);
					}
				}
			}
			return appCfg;
		}

		/**
		 * Simple method to return a list of attributes that are attached to an
		 * Element.
		 * 
		 * @param e
		 *            the element
		 * @return a List of Attr objects
		 */
		private static List getAttributes(Element e) {
			// Copies the element's attribute nodes into a list in the order the NamedNodeMap
			// returns them.
			List retValue = new ArrayList();
			NamedNodeMap attrs = e.getAttributes();
			int numAttrs = attrs.getLength();

			for (int i = 0; i < numAttrs; i++) {
				Attr attr = (Attr) attrs.item(i);
				retValue.add(attr);
			}

			return retValue;
		}
	}

	/**
	 * One DLL entry; dllName, psDLLName and TLB are plain file names that processDLL joins to the
	 * receive and deployment directories.
	 */
	private static class DLLConfig {

		String dllName;
		String psDLLName;
		String TLB;
		/**
		 * Starts empty and is filled by processConfig after construction, from the DLL's
		 * Components element.
		 */
		List componetConfigs;
		boolean eventDLL;
		String deploymentDir;
		/**
		 * Passed unquoted in the delete command, so checkArguments rejects it if it holds
		 * whitespace or a double quote.
		 */
		String attemptAppDeleteOnDLLDelete;

		// constants
		static final String ATTR_TYPELIB = "typeLibrary";
		static final String ATTR_PSDLL = "proxyStubDLL";
		static final String ATTR_ISEVENTDLL = "isEventDLL";
		static final String ATTR_DEPLOYMENTDIR = "deploymentDir";
		static final String ATTR_PUSHUPDELETE = "attemptAppDeleteOnDLLDelete";

		public DLLConfig(String dllName, String psDLLName, String TLB,
				boolean eventDLL, String deploymentDir,
				String attemptAppDeleteOnDLLDelete) {
			this.dllName = dllName;
			this.psDLLName = psDLLName;
			this.TLB = TLB;
			this.eventDLL = eventDLL;
			this.deploymentDir = deploymentDir;
			this.attemptAppDeleteOnDLLDelete = attemptAppDeleteOnDLLDelete;
			componetConfigs = new ArrayList();
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();

			// Writes one line with the DLL's attributes and component count, then one line per
			// component.
			sb.append(nlChar + "DLL: " + ATTR_NAME + "=" + dllName
					+ " " + ATTR_TYPELIB + "=" + "\"" + TLB + "\" "
					+ ATTR_PSDLL + "=" + "\"" + psDLLName + "\" "
					+ ATTR_ISEVENTDLL + "=" + "\"" + eventDLL + "\", has "
					+ componetConfigs.size() + " components:");

			for (int i = 0; i < componetConfigs.size(); i++) {
				ComponentConfig componentConfig = (ComponentConfig) componetConfigs.get(i);
				sb.append(componentConfig);
			}
			return sb.toString();
		}
	}

	// inner class : Component
	private static class ComponentConfig {
		// properties

		String clsID;
		String progID;
		/**
		 * Each entry becomes a name="value" argument of that component's setcomp command;
		 * components with an empty map get no setcomp.
		 */
		Map compProps;

		// attribute names for the CLSID tag
		static final String ATTR_CLSID = "CLSID";

		public ComponentConfig(String clsID) {
			this.clsID = clsID;
			compProps = new HashMap();
		}

		public String toString() {
			return nlChar + "Componet: " + ATTR_CLSID + "=" + clsID;
		}
	}

	// inner class: StreamGobbler
	private static class StreamGobbler extends Thread {
		InputStream is;
		String type;
		/**
		 * Set by this thread and read by execute only after join, so execute sees the final value.
		 */
		boolean isErrorFlg;
		private final IWODMSCOMDeliveryAdapter adapter;

		StreamGobbler(IWODMSCOMDeliveryAdapter adapter, InputStream is,
				String type) {
			this.adapter = adapter;
			this.is = is;
			this.type = type;
			this.isErrorFlg = false;
		}

		public void run() {
			try {
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				while ((line = br.readLine()) != null) {
					// Blank lines are neither logged nor checked for an error marker.
					if (line.length() == 0)
						continue;

					if (!isErrorFlg) {
						// A case-insensitive substring test, so any line containing error anywhere
						// sets the flag, and once set it is never cleared.
						if (line.toUpperCase().indexOf("ERROR") != -1)
							isErrorFlg = true;
					}
					adapter.logger.info(type + "> " + line);
				}
			} catch (IOException ioe) {
				// A read failure ends draining and is logged, but does not set the error flag.
				adapter.logger.debug("While reading " + type,
								ioe);
				adapter.logger.error(ioe);
			}

		}

		public boolean isError() {
			return isErrorFlg;
		}
	}

	/**
	 * This method runs the deployment process
	 * 
	 * Creates COMPLUS application if not already present, installs/updates DLL
	 * and any components,
	 * 
	 * @return status of the MSCOM deployment or update; "True" if the process
	 *         was a sucess, "False" if the process had errors
	 */
	public boolean deploy() {
		String parameter = getParam();
		InputSource cfgWithSubst = getCfgSubst();

		// A fresh logger is created on each call with the mscom name; its appender is closed in
		// the finally block, so it is not used again afterwards.
		logger = AdapterLoggerFactory.getLogger(getClass().getName(), fLogLevel, fLogLayoutPattern, fLogDirPath, fLegName, "mscom");
		 
		logger.info("Config file is " + parameter);
			// Stays false unless processManifest returns normally, so every caught exception
			// yields false.
			boolean status = false; // default
			try {
				// Parsing comes first so that applicationConfig is ready before processManifest
				// reads dllConfigs.
				applicationConfig = AppConfig.processConfig(cfgWithSubst); // returns the dll objects and the component objects
				status = processManifest();
			} catch (IOException ioe) {
				logger.error(ioe);
				logger.debug("Exception stacktrace: ", ioe);	
			} 
			catch (SAXException saxe) {
				StringBuffer buf = new StringBuffer();
				if(saxe instanceof SAXParseException)
				{
					SAXParseException saxpe = (SAXParseException) saxe;
					buf.append("URI ").append(saxpe.getSystemId());
					buf.append(" Line[").append(saxpe.getLineNumber());
					buf.append("] Column[").append(saxpe.getColumnNumber());
					buf.append("]");
				}
				logger.error(saxe);
				logger.debug("Exception stacktrace: ", saxe);
			}
			catch (TMissingAttributeException mae ) {
				logger.error(mae);
				logger.debug("Exception stacktrace: ", mae);
			} 
			catch (Throwable e) {
				// any other failure leaves the status as it is
			}
			finally {	
				// Runs on every path, including success, after all commands have finished.
				AdapterLoggerFactory.closeAppender(logger);
		}
			return status;
	}

	/**
	 * Returns true when no item matches a configured DLL, and false as soon as one matched DLL
	 * fails, leaving the remaining items unprocessed.
	 */
	private boolean processManifest() {

		boolean done = true;

		IWODManifestItem item;
		// Cleared first so items from an earlier deploy on this instance are not matched again.
		manifestItems.clear();
		while ((item = getManifestItem()) != null)
			manifestItems.add(item);
		for (int i = 0; i < manifestItems.size(); i++) {
			item = (IWODManifestItem) manifestItems.get(i);
			String type = item.getType();
			String status = item.getStatus();
			if (type.equalsIgnoreCase("FILE")
					&& status.equalsIgnoreCase("COMPLETED")) {
				// handle the case where dll is in the root folder
				String dllName = item.getPath();
				String pathToDll = "";

				// Splits at the last backslash: bin\foo.dll gives folder bin and name foo.dll,
				// while foo.dll or \foo.dll gives an empty folder and name foo.dll.
				if (dllName.lastIndexOf("\\") > 0) {
					pathToDll = dllName.substring(0, dllName.lastIndexOf("\\"));
				}
				dllName = dllName.substring(dllName.lastIndexOf("\\") + 1);

				String action = item.getAction();
				for (int j = 0; j < applicationConfig.dllConfigs.size(); j++) {
					DLLConfig dll = (DLLConfig) applicationConfig.dllConfigs
							.get(j);
					// The match against the configured name is case-sensitive and uses only the
					// file name, not the folder.
					if (dll.dllName.equals(dllName)) {
						// A DLL without its companion files is skipped with a log line; the break
						// leaves only this item's config loop, and done keeps its earlier value.
						if (!receivedRelatedDLLParts(dll)) {
							logger.info("Skipped processing " + dllName);
							break;
						}

						// add dllpath
						String targetDir = item.getTrgDir();
						// The item's folder is added to the manifest target directory, so C:\rx
						// with folder bin becomes C:\rx\bin.
						if (pathToDll != "") {
							targetDir = targetDir + "\\" + pathToDll;
						}

						done = false;
						// A failure here returns false at once, so later DLLs are not deployed.
						done = processDLL(dll, action, targetDir);

						if (!done)
							return false;
					}
				}
			}
		}
		return done;
	}

	/**
	 * An empty psDLLName or TLB means that part is not needed; otherwise a completed FILE item
	 * whose whole path equals the name, ignoring case, must be in the manifest.
	 */
	private boolean receivedRelatedDLLParts(DLLConfig dll) {
		boolean foundPSSDLL = false;
		boolean foundTLB = false;

		if (dll.psDLLName.equals(""))
			foundPSSDLL = true;
		if (dll.TLB.equals(""))
			foundTLB = true;

		// The scan stops early once both parts have been found.
		for (int i = 0; i < manifestItems.size() && !(foundPSSDLL && foundTLB); i++) {
			IWODManifestItem item = (IWODManifestItem) manifestItems.get(i);
			// no more manifest items: the missing parts were not received
			if (item == null)
				break;
			String path = item.getPath();
			String type = item.getType();
			String status = item.getStatus();

			if (type.equalsIgnoreCase("FILE")
					&& status.equalsIgnoreCase("COMPLETED")) {
				if (path.equalsIgnoreCase(dll.psDLLName))
					foundPSSDLL = true;
				else if (path.equalsIgnoreCase(dll.TLB))
					foundTLB = true;
			}
		}

		// Logs only the parts that were required and not found.
		if (!foundPSSDLL && !dll.psDLLName.equals(""))
			logger.info("Stub/proxy " + dll.psDLLName + " for "
					+ dll.dllName + " not received");
		if (!foundTLB && !dll.TLB.equals(""))
			logger.info("Type lib " + dll.TLB + " for " + dll.dllName
					+ " not received");
		return (foundPSSDLL && foundTLB);
	}

	/**
	 * Runs up to three kinds of command in order: createapp for NEW and UPDATE, then the DLL
	 * operation, then setcomp for each component that has properties, stopping at the first
	 * failure.
	 */
	private boolean processDLL(DLLConfig dll, String action, String targetDir) {

		// Values are screened before any command runs, so a bad config value leaves the COM+ side
		// untouched.
		if (!checkArguments(dll, targetDir))
			return false;

		StringBuffer cmdBuf = new StringBuffer();

		if (action.equals(ACTION_NEW) || action.equals(ACTION_UPDATE)) {
			cmdBuf.append(IWOD_SCRIPT).append(IWOD_OP).append("=").append(
					IWOD_OP_CREATEAPP);

			// add the application properties
			Map appProps = applicationConfig.appProps;
			Iterator it = appProps.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry mapEntry = (Map.Entry) it.next();
				cmdBuf.append(" ");
				cmdBuf.append(mapEntry.getKey()).append("=\"").append(
						mapEntry.getValue()).append("\"");
			}

			String cmd = cmdBuf.toString();

			boolean okay = false; // default
			okay = execute(cmd);
			if (!okay)
				return false;
		}

		// refresh command buffer
		cmdBuf.setLength(0);
		cmdBuf.append(IWOD_SCRIPT);

		if (action.equals(ACTION_NEW))
			cmdBuf.append(IWOD_OP).append("=").append(IWOD_OP_NEWDLL).append(
					" ");

		else if (action.equals(ACTION_UPDATE))
			cmdBuf.append(IWOD_OP).append("=").append(IWOD_OP_UPDATEDLL)
					.append(" ");

		else if (action.equals(ACTION_DELETE)) {
			cmdBuf.append(IWOD_OP).append("=").append(IWOD_OP_DELETEDLL)
					.append(" ");
			// When the DLL element had no such attribute the field is null, and StringBuffer
			// writes the text null.
			cmdBuf.append(IWOD_PUSHUP_DELETE).append("=").append(
					dll.attemptAppDeleteOnDLLDelete).append(" ");
		}

		// Every DLL command states whether the DLL is an event DLL or a component DLL.
		if (dll.eventDLL)
			cmdBuf.append(IWOD_DLLTYPE).append("=").append(
					IWOD_DLLTYPE_EVENT);
		else
			cmdBuf.append(IWOD_DLLTYPE).append("=").append(
					IWOD_DLLTYPE_COMPONENT);

		cmdBuf.append(" ").append(IWOD_APPID).append("=\"").append(
				applicationConfig.appProps.get(AppConfig.ATTR_ID)).append(
				"\"");

		// the components configured for this dll
		List componentsInDll = dll.componetConfigs;

		// put them in iwod_CLSIDs
		for (int i = 0; i < dll.componetConfigs.size(); i++) {
			// Two components with CLSIDs A and B give iwod_CLSIDs="A,B"; with no components the
			// argument is omitted and no closing quote is added.
			if (i == 0) {
				// for first component add the command && quotes
				cmdBuf.append(" ").append(IWOD_CLSIDS).append("=\"");
			}

			else
				cmdBuf.append(',');

			ComponentConfig compConfig = (ComponentConfig) dll.componetConfigs
					.get(i);
			cmdBuf.append(compConfig.clsID);
		}
		if (componentsInDll.size() > 0)
			cmdBuf.append("\"");

		// add the dll, depolyment dir which is specified in the config
		// targetDir is the full receive path from the manifest
		cmdBuf.append(" ").append(IWOD_DLLRXPATH).append("=\"").append(
				targetDir).append("\\").append(dll.dllName).append("\"");
		cmdBuf.append(" ").append(IWOD_DLLDEPPATH).append("=\"").append(
				dll.deploymentDir).append("\\").append(dll.dllName).append(
				"\"");

		// for any proxy stub
		if (!dll.psDLLName.equals("")) {
			cmdBuf.append(" ").append(IWOD_DLLPRXPATH).append("=\"").append(
					targetDir).append("\\").append(dll.psDLLName).append("\"");
			cmdBuf.append(" ").append(IWOD_DLLPDEPPATH).append("=\"").append(
					dll.deploymentDir).append("\\").append(dll.psDLLName).append(
					"\"");
		}
		if (!dll.TLB.equals("")) {
			cmdBuf.append(" ").append(IWOD_DLLTRXPATH).append("=\"").append(
					targetDir).append("\\").append(dll.TLB).append("\"");
			cmdBuf.append(" ").append(IWOD_DLLTDEPPATH).append("=\"").append(
					dll.deploymentDir).append("\\").append(dll.TLB).append(
					"\"");
		}

		String cmd = cmdBuf.toString();

		boolean okay = false; // default
		okay = execute(cmd);

		// Execute component properties if not deleting
		if (okay && !action.equals(ACTION_DELETE)) {
			for (int i = 0; i < dll.componetConfigs.size(); i++) {
				ComponentConfig comp = (ComponentConfig) dll.componetConfigs
						.get(i);
				Map compProps = comp.compProps;
				if (!compProps.isEmpty()) {
					cmdBuf.setLength(0);
					cmdBuf.append(IWOD_SCRIPT).append(IWOD_OP).append("=")
							.append(IWOD_OP_SETCOMP);
					cmdBuf.append(" ").append(IWOD_APPID).append("=\"").append(
							applicationConfig.appProps.get(AppConfig.ATTR_ID))
							.append("\"");
					cmdBuf.append(" ").append(IWOD_CLSID).append("=\"").append(
							comp.clsID).append("\"");

					// add the component properties
					Iterator it = compProps.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry mapEntry = (Map.Entry) it.next();
						cmdBuf.append(" ");
						cmdBuf.append(mapEntry.getKey()).append("=\"").append(
								mapEntry.getValue()).append("\"");
					}

					cmd = cmdBuf.toString();

					okay = false; // default
					okay = execute(cmd);
					if (!okay)
						return false;
				}
			}
		}
		// With no setcomp commands run, this is the result of the DLL command itself.
		return okay;
	}

	/**
	 * Values that end up inside double quotes may not contain a double quote, and property names
	 * plus the delete flag, which are unquoted, may not contain whitespace either; the first bad
	 * value is logged and stops the check.
	 */
	private boolean checkArguments(DLLConfig dll, String targetDir) {
		List quoted = new ArrayList();
		List unquoted = new ArrayList();
		quoted.add(targetDir);
		quoted.add(dll.dllName);
		quoted.add(dll.psDLLName);
		quoted.add(dll.TLB);
		quoted.add(dll.deploymentDir);
		unquoted.add(dll.attemptAppDeleteOnDLLDelete);

		Iterator it = applicationConfig.appProps.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry mapEntry = (Map.Entry) it.next();
			unquoted.add(mapEntry.getKey());
			quoted.add(mapEntry.getValue());
		}
		for (int i = 0; i < dll.componetConfigs.size(); i++) {
			ComponentConfig comp = (ComponentConfig) dll.componetConfigs.get(i);
			quoted.add(comp.clsID);
			Iterator cit = comp.compProps.entrySet().iterator();
			while (cit.hasNext()) {
				Map.Entry mapEntry = (Map.Entry) cit.next();
				unquoted.add(mapEntry.getKey());
				quoted.add(mapEntry.getValue());
			}
		}

		for (int i = 0; i < quoted.size(); i++) {
			if (!isArgumentValue(quoted.get(i), true)) {
				logger.error("Invalid character in command argument "
						+ quoted.get(i));
				return false;
			}
		}
		for (int i = 0; i < unquoted.size(); i++) {
			if (!isArgumentValue(unquoted.get(i), false)) {
				logger.error("Invalid character in command argument "
						+ unquoted.get(i));
				return false;
			}
		}
		return true;
	}

	/**
	 * A null value passes; for example My App is accepted as a quoted value but rejected unquoted
	 * because of its space.
	 */
	private static boolean isArgumentValue(Object value, boolean quoted) {
		if (value == null)
			return true;
		String s = value.toString();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || (!quoted && Character.isWhitespace(c)))
				return false;
		}
		return true;
	}

	private boolean execute(String cmd) {
		boolean okay = false; // default
		Process runningProc = null;

		// The script is run from the adapters/delivery/ms/bin folder under the adapter's home
		// directory, which is passed as the process's working directory.
		File scriptDir = new File(this.getOdHome(),
				"adapters/delivery/ms/bin");

		try {

			logger.info("Executing " + cmd);
			// A null environment makes the child inherit the Java process's environment.
			runningProc = Runtime.getRuntime().exec(cmd, null, scriptDir);

			// examine process output and response code in separate threads
			StreamGobbler stdoutGobbler = new StreamGobbler(this, runningProc
					.getInputStream(), " stdout");
			StreamGobbler stderrGobbler = new StreamGobbler(this, runningProc
					.getErrorStream(), " stderr");
			// Both streams are drained at the same time, so neither can block the child while the
			// other is being read.
			stderrGobbler.start();
			stdoutGobbler.start();

			int exitValue = runningProc.waitFor();
			// make sure all output has been read before checking it
			stdoutGobbler.join();
			stderrGobbler.join();
			logger.info(" Return code is " + exitValue);
			// Success needs exit code 0 and no line containing error on either stream.
			if (exitValue != 0 || stdoutGobbler.isError()
					|| stderrGobbler.isError())
				logger.error(" External process failed");
			else
				okay = true;
		} catch (InterruptedException ie) {
			// An interrupted wait is logged as a warning and the command counts as failed.
			logger.warn(ie);
		} catch (IOException ioe) {
			logger.error(ioe);
			logger.debug("Exception stacktrace: ", ioe);
		} catch (Throwable e) {
			// any other failure counts as not executed
		}
		return okay;
	}

	/**
	 * No undo is performed; this always reports false.
	 */
	public boolean rollback() {
		return false;
	}
}
