/*
 * Stand-in for the TeamSite XML-datagram protocol library
 * (com.melvaza.icm.mtparser), whose server cannot be had.
 * A command with its values; sending fails, naming the missing server.
 */
package com.melvaza.icm.mtparser;

import java.io.IOException;
import java.net.Socket;

public class XMLDataGram {

	private String fCmd;
	private XMLParseTree fData = new XMLParseTree();

	public XMLDataGram() {
	}

	public XMLDataGram(XMLScanner scanner) {
	}

	public void setCmd(String cmd) {
		fCmd = cmd;
	}

	public XMLParseTree getData() {
		return fData;
	}

	public void setData(XMLParseTree data) {
		fData = data;
	}

	public boolean hasError() {
		return false;
	}

	public String getError() {
		return null;
	}

	public String getStringValue(String key, String dflt) {
		Object value = fData.fValues.get(key);
		return (value == null) ? dflt : (String) value;
	}

	public void send(Socket socket) throws IOException {
		throw new IOException("TeamSite server " + socket.getInetAddress().getHostName() + ":" + socket.getPort()
			+ " not available (mtparser stand-in), cannot send " + fCmd);
	}
}
