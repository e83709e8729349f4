/*
 * Used in three steps: fetch a feed's text, parse it into a DOM Document, then read the values
 * under each item element. Network and parse failures reach the caller as exceptions; only a
 * missing element is turned into an empty string.
 */
package com.alsavo.blings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fetches a song feed and reads its XML.
 */
public class RingtoneParser {

	/** The body of a GET of the url, read as UTF-8. */
	public String getXmlFromUrl(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// All bytes are collected before decoding, so a multi-byte UTF-8 character split
			// across two 4096-byte reads is still decoded whole.
			while ((count = in.read(buffer)) != -1)
				body.write(buffer, 0, count);
			return body.toString(StandardCharsets.UTF_8.name());
		}
	}

	public Document getDomElement(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/** The text of the first element of that name under item, or "" when there is none. */
	public String getValue(Element item, String name) {
		// getElementsByTagName searches every descendant, not only direct children, and
		// getTextContent joins all text beneath the element it finds.
		NodeList nodes = item.getElementsByTagName(name);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
	}
}
