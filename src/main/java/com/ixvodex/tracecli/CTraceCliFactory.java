/*
 * Parses an XML definition into a CTraceCli. It reads the client's attributes with their defaults,
 * then creates one channel per chanel element. The first channel opens the connection when the
 * client is active.
 */
package com.ixvodex.tracecli;

import com.ixvodex.util.xml.CDomFacilities;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds a trace client from <code>&lt;tracecli app host port active&gt;&lt;chanel name level default/&gt;...</code>
 * (defaults: localhost, 1515, true, level 9).
 */
public class CTraceCliFactory {

	private static String getAttr(Element aElement, String aName, String aDefault) {
		return aElement.hasAttribute(aName) ? aElement.getAttribute(aName) : aDefault;
	}

	/**
	 * @return the trace client and its channels, or null for a null or empty definition
	 */
	public static CTraceCli buildTraceCli(String aSerializedDef) throws Exception {
		// Text made only of spaces counts as no definition.
		if (aSerializedDef == null || aSerializedDef.trim().length() == 0) {
			return null;
		}
		Element wDef = CDomFacilities.getDocument(aSerializedDef).getDocumentElement();
		// Boolean.parseBoolean gives true only for "true" in any case, so active="yes" makes an
		// inactive client. A non-numeric port throws NumberFormatException to the caller.
		CTraceCli wTraceCli = new CTraceCli(getAttr(wDef, "app", "TraceCli"), Boolean.parseBoolean(getAttr(wDef, "active", "true")),
				getAttr(wDef, "host", "localhost"), Integer.parseInt(getAttr(wDef, "port", "1515")));
		// getElementsByTagName finds chanel elements at any depth, in document order.
		NodeList wChanels = wDef.getElementsByTagName("chanel");
		for (int wI = 0; wI < wChanels.getLength(); wI++) {
			Element wChanel = (Element) wChanels.item(wI);
			// A missing name gives the empty string from getAttribute. When several channels say
			// default="true", the last one becomes the default.
			wTraceCli.newChanel(Boolean.parseBoolean(getAttr(wChanel, "default", "false")), wChanel.getAttribute("name"),
					Integer.parseInt(getAttr(wChanel, "level", "9")));
		}
		return wTraceCli;
	}
}
