/*
 * Parses an XML stream into a flat map from the name of each direct child element of the root to
 * that element's text.
 */
package org.syvirex.lib;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

public class ParseXmlService {
	/**
	 * Maps each child element of the root to its text, e.g. versioncode, url, updateContent.
	 */
	public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inStream);
		Element root = document.getDocumentElement();
		NodeList childNodes = root.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			// Only element nodes count, so whitespace text and comments between elements are
			// skipped; a repeated name keeps the last element's text, and getTextContent joins the
			// text of nested elements too.
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				hashMap.put(child.getNodeName(), child.getTextContent());
			}
		}
		return hashMap;
	}
}
