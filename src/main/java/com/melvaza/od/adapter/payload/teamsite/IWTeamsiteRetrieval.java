package com.melvaza.od.adapter.payload.teamsite;

import com.melvaza.deploy.util.TODAdapterUtil;
import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.deploy.util.TRetrievalXMLUtil;
import com.melvaza.icm.mtparser.XMLDataGram;
import com.melvaza.icm.mtparser.XMLParseTree;
import com.melvaza.icm.mtparser.XMLScanner;
import com.melvaza.od.adapter.payload.base.IWODFileRetrieval;
import com.melvaza.search.client.MDClient;
import com.melvaza.search.client.Result;
import com.melvaza.search.client.ResultCollection;
import com.melvaza.search.client.SearchQuery;

import java.io.File;
import java.net.Socket;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * PAYLOAD ADAPTER - IWTeamsiteRetrieval.java
 * <p>
 * <b>Note: This adapter requires a valid intelligent delivery license.</b>
 *
 * <p>
 * <b>Functional Description:</b><br>
 * TeamSite adapter that retrieves a list of TeamSite files via a query.
 * </p>
 *
 * <p>
 * <b>USAGE:</b><br>
 * <ul>
 *   <li><b>Payload Adapter in od_client_config.xml:</b></li><br>
 *    This implementation returns the list of files that match a query in the search area
 *    derived from the given root directory.<br>
 *    Example:<br>
 *          <ul><b>
 *          <pre>
 *           &lt;payloadAdapter class="com.melvaza.od.adapter.payload.teamsite.IWTeamsiteRetrieval"
 *                parameter="host=search.example,
 *                port=1234,user=user1,domain=domain1,password=password1,
 *                maxResults=1000"/&gt;
 *          </pre>
 *          </ul>
 *    The parameter attribute is a set of comma delimited key-value pairs (i.e. host=search.example,
 *    port=9001,...). The parameters are used to connect to the search server. Defaults:
 *    host=localhost, port=9001, user=root, domain is empty, role=master. The 'maxResults'
 *    parameter is the number of results to retrieve (default = 100000).
 *    </b></ul><br></li>
 *
 *   <li><b>Additional Info</b> <br>
 *    A payload query must be specified in the client deployment plan or the client request.
 *    A payload query takes the following form:
 *    <ul>
 *    <b>
 *    <pre>&lt;?xml version="1.0" ?&gt;<br>
 *    &lt;!DOCTYPE query SYSTEM "odquery.dtd"&gt;<br>
 *    &lt;query&gt;<br>
 *    &lt;predicate operator="contain" value="*"&gt;<br>
 *    &lt;key name="all" /&gt;<br>
 *    &lt;/predicate&gt;<br>
 *    &lt;/query&gt;<br></pre>
 *    </b>
 *    </ul><br>
 *   </li><br>
 * </p>
 */

public class IWTeamsiteRetrieval implements IWODFileRetrieval {


        /**
         * interface method to return a list of files
         * under a root directory given a request in a query.
         *
         * @param aRootDir Specifies the teamsite path associated with this payload query
         * @param aRequest An XML blob which provides the query.
         * @param aParameter Additional parameters for the retrieval. It is
         *	a value provided in Payload Adapter in od_client_config.xml.
         * @param isQuery True means that the aRequest is a query
         * @param anAdapterMap A map containing the odHome environment
         *	variable to look for the odquery.dtd file.
         * @return an iterator over the matching file paths, each prefixed with the root directory.
         */
	public Iterator getFileList(String aRootDir, String aRequest, String aParameter, boolean isQuery, Map anAdapterMap) {
                String encryptedLabel = "intelligent delivery";
                String decryptedLabel = "isIdLicensed";
                String encryptedClassname = "com.melvaza.deploy.engine.TDeploySvrEngine";
                Class[] encryptedMethodname = null;
                String decryptedMethodName = null;
                String errorMsg = "The license for intelligent delivery is invalid!";
                TODAdapterUtil.checkLicense(encryptedLabel,
                                        decryptedLabel,encryptedClassname,
                                        encryptedMethodname,
                                        decryptedMethodName,
                                        null, errorMsg);

		Collection result = new ArrayList();
		if (!isQuery){
			throw new TRetrievalUtilException("***ERROR - Not using the query format.");
		}
		StringBuffer aBuffer = new StringBuffer();
		aBuffer.append("<?xml version=\"1.0\"?>\n");
		aBuffer.append("<!DOCTYPE query SYSTEM \"odquery.dtd\">\n");
		aBuffer.append(aRequest);

		String dtd_url = null;
		boolean validate = false;
		String odHome = (String) anAdapterMap.get("odHome");
		if (null != odHome){
			dtd_url = odHome + File.separator + "conf" + File.separator + "dtd" + File.separator + "odquery.dtd";
			validate = true;
		}
		Document query= TRetrievalXMLUtil.convertStringToDOM(aBuffer.toString(),dtd_url,validate);
		Element queryElem = query.getDocumentElement();
		Node node = queryElem.getFirstChild();

		while (node.getNodeType() == Node.TEXT_NODE){
			node = node.getNextSibling();

		}
		Map conjunctorMap = new HashMap(3);
		conjunctorMap.put("and", "and");
		conjunctorMap.put("or", "or");

		// get all the key-value pair
		Map parameterMap = new HashMap();
		if (null != aParameter && aParameter.length()>0) parameterMap = processParameter(aParameter);

		String host = "localhost";
		if (null != parameterMap.get("host")) host = (String)parameterMap.get("host");
		int port = 9001;
		String portS = (String)parameterMap.get("port");
		if (null != portS){
			port = new Integer(portS).intValue();
		}
		String user = "root";
		if (null != parameterMap.get("user")) user = (String)parameterMap.get("user");
		String password = "<password>";
		if (null != parameterMap.get("password")) password = (String)parameterMap.get("password");
		String domain = "";
		if (null != parameterMap.get("domain")) domain = (String)parameterMap.get("domain");
		String role = "master";
		if (null != parameterMap.get("role")) role = (String)parameterMap.get("role");
		int maxResults = 100000;
		String maxResultsS = (String)parameterMap.get("maxResults");
		if (null != maxResultsS){
			maxResults = new Integer(maxResultsS).intValue();
		}

		try{
			MDClient mdsc = new MDClient(host, port);
			mdsc.setDebug(true);
			String ss = getSessionString(user, domain, password, role, host, port);
			SearchQuery searchObj = new SearchQuery();

			if (null != aRootDir){
				String branchName = aRootDir.substring(0, aRootDir.lastIndexOf(File.separator));
				branchName = branchName.substring(1);
				searchObj.addSearchArea( branchName );
			}

			processQuery(node, conjunctorMap, searchObj, new StringBuffer());
			ResultCollection resultColl = mdsc.search(ss, searchObj, 0, maxResults);

			for (int i=0; i < resultColl.getSize(); i++){
				Result item = resultColl.getResult(i);
				String fileName = item.getFileName();
				// handle ;rev_num. This means that there is a version control.
				// search result could return two items which are the same file
				// but with different version number.
				if (fileName.indexOf(";") != -1) fileName = fileName.substring(0, fileName.indexOf(";"));
				fileName = aRootDir + File.separator + fileName;
				result.add(fileName);
			}
		}catch(Exception e){
			throw new TRetrievalUtilException("***ERROR - Could not perform teamsite search \n Error: "+e.getMessage());
		}
		return result.iterator();

	}

	String getSessionString(String userName, String domain, String pass, String role, String host, int port) throws Exception {
		XMLDataGram req = new XMLDataGram();
		XMLDataGram res = new XMLDataGram();
		req.setCmd("getSessionString");
		XMLParseTree data = req.getData();
		data.setValue("userName", userName);
		data.setValue("domain", domain);
		data.setValue("passwd", pass);
		data.setValue("role", role);
		send(req, res, host, port);
		if ( res.hasError() ) {
			throw new Exception(res.getError());
		}
		return ( res.getStringValue("sessionString", null) );
	}

	private void send(XMLDataGram req, XMLDataGram res, String host, int port) throws Exception {
		Socket sok = null;
		try {
			byte[] buffer = new byte[5000000];
			sok = new Socket(host, port);
			req.send(sok);

			int n = 0;
			while (true) {
				int b = sok.getInputStream().read();
				if (b == -1) {
					break;
				} else {
					buffer[n] = (byte) b;
					n++;
				}
			}
			if (n > 0) {
				String converted = new String(buffer, 0, n, "UTF-8");
				XMLScanner scan = new XMLScanner(converted);
				XMLDataGram result = new XMLDataGram(scan);

				XMLParseTree data = result.getData();
				res.setData(data);
			}
		} catch (Exception e) {
			throw new Exception("Connection lost to server (" + e.getMessage() + ")");
		} finally {
			if (null != sok) {
				try { sok.close(); } catch (Exception ce) { }
			}
		}
	}

	private Map processParameter(String aParameter){
		// expecting key1=value1, key2=value2,...
		Map returnMap = new HashMap();
		StringTokenizer tokenizer1 = new StringTokenizer(aParameter, ",");
		while(tokenizer1.hasMoreTokens()){
			String token = tokenizer1.nextToken();
			StringTokenizer tokenizer2 = new StringTokenizer(token, "=");
			if (tokenizer2.hasMoreTokens()) returnMap.put(tokenizer2.nextToken().trim(), tokenizer2.hasMoreTokens()?tokenizer2.nextToken().trim():"");
		}
		return returnMap;
	}

     	private void processQuery(Node aNode, Map conjunctorMap, SearchQuery sq, StringBuffer words) {

		String firstElemName = aNode.getNodeName();
		if (firstElemName.equalsIgnoreCase("and")) {
			String value = (String)conjunctorMap.get("and");
			processConjunctor(aNode, value, conjunctorMap, sq, words);
		}else if (firstElemName.equalsIgnoreCase("or")) {
			String value = (String)conjunctorMap.get("or");
			processConjunctor(aNode, value, conjunctorMap, sq, words);
		}else{ // predicate
			Element predicateElem = (Element) aNode;
			// the operator is read but not used by the search
			String operator = predicateElem.getAttribute("operator");
			String value = predicateElem.getAttribute("value");
			NodeList keyElemNodeList = predicateElem.getElementsByTagName("key");
			Element keyElem = (Element) keyElemNodeList.item(0);
			String keyName = keyElem.getAttribute("name");

			Date dateValue = null;
			NodeList keyTypeNodeList;

			String format = null;
			keyTypeNodeList = keyElem.getElementsByTagName("dateType");

			if (keyTypeNodeList != null && keyTypeNodeList.getLength() > 0 ){
				Element dateTypeElem = (Element) keyTypeNodeList.item(0);
				format = dateTypeElem.getAttribute("format");
			}
			// format is a SimpleDateFormat pattern, e.g. MM/dd/yy
			if (format != null){
				SimpleDateFormat formatter = new SimpleDateFormat (format);
				ParsePosition pos = new ParsePosition(0);
				dateValue = formatter.parse(value, pos);
			}
			value = TRetrievalXMLUtil.substituteWithPredefinedEntity(value);
			keyName = TRetrievalXMLUtil.substituteWithPredefinedEntity(keyName);
			// each predicate adds its words to the search's any-words list
			if (words.length() > 0) words.append(' ');
			words.append(value);
			sq.setAnyWords(words.toString());
		}
	}


	private void processConjunctor(Node aNode, String conjunctor, Map conjunctorMap, SearchQuery sq, StringBuffer words) {
		Node node = getAnElementNode(aNode.getFirstChild());
		if (null == node) return;
		processQuery(node, conjunctorMap, sq, words);

		Node nextNode = getAnElementNode(node.getNextSibling());
		while (null != nextNode) {
			processQuery(nextNode, conjunctorMap, sq, words);
			nextNode = getAnElementNode(nextNode.getNextSibling());
		}
	}

	private Node getAnElementNode(Node node){
		if (null== node) return null;
		while (node.getNodeType() == Node.TEXT_NODE ){
			node = node.getNextSibling();
			if (null == node ) return null;
		}
		return node;
	}

        /**
         * Reports whether this payload adapter is available.
         *
         * @return Always true.
         */
        public boolean isAvailable()
        {
               return true;
        }
}
