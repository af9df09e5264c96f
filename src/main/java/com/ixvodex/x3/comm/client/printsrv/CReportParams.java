/*
 * Reads a report name and its parameters from a DOM document. Each parameter is kept as a
 * name=value string in document order. These strings are later sent as the arguments of a
 * new-report call.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.tracecli.ITracer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * The report to print and its parameters, read from a report definition:
 * <code>&lt;report name="..."&gt;&lt;param name="..." value="..."/&gt;...&lt;/report&gt;</code>.
 */
public class CReportParams {

	private final String pName;
	private final List<String> pParams = new ArrayList<>();

	public CReportParams(ITracer aTracer, Document aDocument) {
		Element wRoot = aDocument.getDocumentElement();
		pName = wRoot.getAttribute("name");
		// getElementsByTagName finds param elements at any depth under the root. A missing
		// attribute reads as an empty string, so a param without a value becomes "name=".
		NodeList wParams = wRoot.getElementsByTagName("param");
		for (int wI = 0; wI < wParams.getLength(); wI++) {
			Element wParam = (Element) wParams.item(wI);
			pParams.add(wParam.getAttribute("name") + '=' + wParam.getAttribute("value"));
		}
		if (aTracer.traceLevelFilter(5)) {
			aTracer.trace(this, 5, "report " + pName + " " + pParams);
		}
	}

	String getName() {
		return pName;
	}

	/**
	 * @return the parameters, each as "name=value"
	 */
	List<String> getParams() {
		return pParams;
	}
}
