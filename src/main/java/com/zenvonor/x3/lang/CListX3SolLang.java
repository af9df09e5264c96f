/*
 * Builds the list of solution languages. getSolLangs reads the XML text through a resource
 * provider, makes one CX3SolLang per <langue> element in document order, and adds each to the
 * list. Each language keeps its trimmed code, a locale parsed from the locale attribute and a map
 * from language code to label.
 */
package com.zenvonor.x3.lang;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.rsrc.CXRsrcProvider;
import com.ixvodex.util.rsrc.CXRsrcUriPath;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The languages of the solution, read from X3_ROOT/GEN/ALL/LIB/connectx3libslangs.xml: one
 * &lt;langue id="FRA" locale="fr_FR"&gt; each, holding its labels as &lt;lib lang="ENG"&gt;FRENCH&lt;/lib&gt;.
 */
public class CListX3SolLang extends CListX3Lang<IX3SolLang> {

	private static class CX3SolLang implements IX3SolLang {
		private final String pLangX3;
		private final Locale pLocale;
		private final Map<String, String> pLabels = new TreeMap<String, String>();

		private CX3SolLang(Element aElmt) {
			pLangX3 = aElmt.getAttribute("id").trim();
			pLocale = CHttpAcceptLanguageUtils.createLocale(aElmt.getAttribute("locale"));
			// getElementsByTagName matches every descendant <lib>; a repeated lang attribute keeps
			// the last label.
			NodeList wLibs = aElmt.getElementsByTagName("lib");
			for (int wI = 0; wI < wLibs.getLength(); wI++) {
				Element wLib = (Element) wLibs.item(wI);
				pLabels.put(wLib.getAttribute("lang"), wLib.getTextContent().trim());
			}
		}

		@Override
		public Locale getLocale() {
			return pLocale;
		}

		@Override
		public String getLangX3() {
			return pLangX3;
		}

		@Override
		public String getLabel(String aX3Lang) {
			// The null check matters because a TreeMap with natural ordering throws on a null key;
			// an unknown code gives null.
			return (aX3Lang == null) ? null : pLabels.get(aX3Lang);
		}

		@Override
		public String toString() {
			return "  locale [" + pLocale + "] labels " + pLabels + "\n";
		}
	}

	/**
	 * Private, so lists come only from getSolLangs.
	 */
	private CListX3SolLang() {
	}

	public static CListX3SolLang getSolLangs(CXRsrcProvider aProvider) throws Exception {
		String wXml = aProvider.rsrcReadTxt(new CXRsrcUriPath(SOLLANGS_SUBPATH, SOLLANGS_NAME)).getContent();
		NodeList wLangs = new CXDomUtils(wXml).getDom().getElementsByTagName("langue");
		CListX3SolLang wList = new CListX3SolLang();
		for (int wI = 0; wI < wLangs.getLength(); wI++) {
			wList.add(new CX3SolLang((Element) wLangs.item(wI)));
		}
		return wList;
	}
}
