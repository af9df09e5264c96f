/*
 * Loads once, in a static initializer, the table of connection languages from a resource beside
 * the class: parallel lists of index, id and locale plus a default id. Instances use that table to
 * pick a locale and open a resource bundle through CResourcesControlXml, then return labels
 * formatted with MessageFormat. Static lookups map a language id to its locale or display name,
 * and fall back to the default language when an id is unknown.
 */
package com.ixvodex.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Messages and labels of a resource bundle in a connection language, and the table of the
 * connection languages (id, index, locale) read from CResourcesLangs.txt.
 */
public class CResources {

	private static final String LANGS_FILE = "CResourcesLangs.txt";
	private static final String LANGS_DEFAULT = "default";

	/**
	 * The three lists are parallel: the same index gives one language's id, number and locale.
	 */
	private static final ArrayList<String> sLangsIds = new ArrayList<String>();
	private static final ArrayList<Integer> sLangsIdxs = new ArrayList<Integer>();
	private static final ArrayList<Locale> sLocales = new ArrayList<Locale>();
	/**
	 * Stays null unless the file holds a "default" line.
	 */
	private static String sDefaultCnxLangId = null;

	static {
		// Any failure while reading or parsing aborts class initialization, leaving the class
		// unusable.
		try (BufferedReader wBR = new BufferedReader(new InputStreamReader(CResources.class.getResourceAsStream(LANGS_FILE),
				StandardCharsets.UTF_8))) {
			String wLine;
			while ((wLine = wBR.readLine()) != null) {
				// Line format: a first column starting with "#" is a comment, "default;id" sets
				// the default id, and "index;id;lang_COUNTRY" adds a language; other lines are
				// skipped.
				String[] wCols = wLine.trim().split(";");
				if (wCols[0].startsWith("#")) {
					continue;
				} else if (wCols[0].equals(LANGS_DEFAULT)) {
					sDefaultCnxLangId = wCols[1];
				} else if (wCols.length == 3) {
					sLangsIdxs.add(Integer.valueOf(wCols[0]));
					sLangsIds.add(wCols[1]);
					String[] wLoc = wCols[2].split("_");
					// The locale column needs an underscore, as in "fr_FR", giving language and
					// country.
					sLocales.add(new Locale(wLoc[0], wLoc[1]));
				}
			}
		} catch (Exception e) {
			throw new CExceptionInternal(e);
		}
	}

	private final ResourceBundle pBundle;

	/**
	 * @param aResId
	 *          base name of the bundle (.properties or .properties.xml)
	 * @param aLang
	 *          id of the connection language, the default one when unknown
	 */
	public CResources(String aResId, String aLang) {
		Locale wLocale = getLocaleFromLangId(aLang);
		// An unknown language id falls back to the locale of the default id.
		pBundle = ResourceBundle.getBundle(aResId, wLocale != null ? wLocale : getLocaleFromLangId(sDefaultCnxLangId),
				new CResourcesControlXml());
	}

	public static String getDefaultCnxLangId() {
		return sDefaultCnxLangId;
	}

	/**
	 * @return the name of the language aLangId in the locale aLocale, or aLangId when it is unknown
	 */
	public static String getLangLib(String aLangId, Locale aLocale) {
		Locale wLocale = getLocaleFromLangId(aLangId);
		// An unknown id is returned as is instead of a name.
		return wLocale != null ? wLocale.getDisplayName(aLocale) : aLangId;
	}

	/**
	 * @return the name of the language aLangId in the language aInLangId
	 */
	public static String getLangLib(String aLangId, String aInLangId) {
		Locale wInLocale = getLocaleFromLangId(aInLangId);
		return getLangLib(aLangId, wInLocale != null ? wInLocale : getLocaleFromLangId(sDefaultCnxLangId));
	}

	public static String[] getLangsIds() {
		// A new array each call; changing it leaves the table untouched.
		return sLangsIds.toArray(new String[0]);
	}

	public static String getLangsIdsInString() {
		StringBuilder wSB = new StringBuilder(256);
		for (int wI = 0; wI < sLangsIds.size(); wI++) {
			// Each id is written with its index as the value.
			CStringFacilities.addInStringDescr(wSB, sLangsIds.get(wI), sLangsIdxs.get(wI).intValue());
		}
		return wSB.toString();
	}

	public static int[] getLangsIdxs() {
		int[] wIdxs = new int[sLangsIdxs.size()];
		for (int wI = 0; wI < wIdxs.length; wI++) {
			wIdxs[wI] = sLangsIdxs.get(wI);
		}
		return wIdxs;
	}

	/**
	 * @return one line a language: its id and its name in the locale aLocale
	 */
	public static String getLangsLibsInString(Locale aLocale) {
		StringBuilder wSB = new StringBuilder(512);
		for (String wLangId : sLangsIds) {
			// Every entry, the first included, starts with a newline.
			wSB.append('\n').append(wLangId).append('=').append(getLangLib(wLangId, aLocale));
		}
		return wSB.toString();
	}

	/**
	 * @return the locale of the language aLangId (case ignored), or null when it is unknown
	 */
	public static Locale getLocaleFromLangId(String aLangId) {
		for (int wI = 0; wI < sLangsIds.size(); wI++) {
			// equalsIgnoreCase is false for null, so a null id returns null.
			if (sLangsIds.get(wI).equalsIgnoreCase(aLangId)) {
				return sLocales.get(wI);
			}
		}
		return null;
	}

	public static Locale[] getLocales() {
		return sLocales.toArray(new Locale[0]);
	}

	public static String getLocalesInString() {
		StringBuilder wSB = new StringBuilder(512);
		for (Locale wLocale : sLocales) {
			wSB.append('\n').append(wLocale).append('=').append(wLocale.getDisplayName());
		}
		return wSB.toString();
	}

	/**
	 * @return the text of aKey (aKey itself when the bundle lacks it), its {0}, {1}... replaced by
	 *         aArgs
	 */
	public String getLabel(String aKey, String... aArgs) {
		// A key missing from the bundle is returned as its own label, so no lookup ever throws for
		// a missing key.
		String wText = pBundle.containsKey(aKey) ? pBundle.getString(aKey) : aKey;
		// MessageFormat runs only when arguments are given: "Hello {0}" with "Ann" gives "Hello
		// Ann", while text without arguments is returned untouched, quotes included.
		return aArgs.length == 0 ? wText : MessageFormat.format(wText, (Object[]) aArgs);
	}

	public String getMessage(String aKey, String... aArgs) {
		// Same lookup as getLabel; messages and labels share one bundle.
		return getLabel(aKey, aArgs);
	}
}
