package com.zenvonor.x3.lang;

import com.ixvodex.util.CResources;
import com.ixvodex.util.CXStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class CHttpAcceptLanguageUtils
{
	/**
	 * Offers every locale known to CResources as a candidate, written in Locale.toString() form
	 * such as "fr_FR".
	 */
	public final static Locale parseAcceptLanguageHeader(String in)
	{
		Locale[] availLocales = CResources.getLocales();
		ArrayList<String> availLangs = new ArrayList<String>();
		for (Locale l : availLocales)
		{
			availLangs.add(l.toString());
		}
		return parseAcceptLanguageHeader(in, availLangs);
	}

	/**
	 * 
	 * @param in
	 *            The Accept-Language header contents
	 * @param availLangs
	 *            Languages in the application
	 * @return Locale or NULL
	 */
	public final static Locale parseAcceptLanguageHeader(String in, List<String> availLangs)
	{
		return parseAcceptLanguageHeader(in, availLangs, false);
	}

	/**
	 * 
	 * @param in
	 *            The Accept-Language header contents
	 * @param availLangs
	 *            Languages in the application
	 * @param debug
	 *            Prints the parsing steps on the standard output
	 * @return Locale or NULL
	 */
	public final static Locale parseAcceptLanguageHeader(String in, List<String> availLangs, boolean debug)
	{
		// Splits on commas and trims each entry, so in must not be null; an empty header gives
		// no tokens and the method returns null.
		StringTokenizer tokens = new StringTokenizer(in, ",");
		String sVal;
		List<AcceptLanguage> langList = new ArrayList<AcceptLanguage>();
		while (tokens.hasMoreTokens())
		{
			sVal = tokens.nextToken().trim();
			float quality = 1F;
			int qpos = sVal.indexOf(";");
			if (qpos != -1)
			{
				try
				{
					// Reads the quality from two characters past the trimmed text after the semicolon,
					// so "fr;q=0.8" or "fr; q=0.8" gives 0.8; an unparsable value keeps the default 1.0.
					quality = Float.parseFloat(sVal.substring(qpos + 1).trim().substring(2).trim());
				}
				catch (NumberFormatException nfe)
				{
					if (debug)
						System.out.println("Error parsing Accept-Language value " + sVal);
				}
				sVal = sVal.substring(0, qpos).trim();
			}
			langList.add(new AcceptLanguage(sVal, quality));

		}
		if (debug)
			System.out.println("Accept-Language list : " + langList);

		if (langList.size() > 0)
		{
			AcceptLanguage useLang = null;
			String useName = null;

			boolean match = false;
			for (AcceptLanguage curLang : langList)
			{
				for (String availLang : availLangs)
				{
					match = false;
					// A two-letter tag matches any candidate that starts with it, so "fr" matches
					// "fr_FR"; longer tags must equal the candidate, ignoring case.
					if (curLang.getLanguage().length() == 2)
					{
						// Short tag, match only prefix
						if (availLang.startsWith(curLang.getLanguage()))
							match = true;
					}
					else if (availLang.equalsIgnoreCase(curLang.getLanguage()))
						match = true;

					if (match)
					{
						// Strictly greater, so on equal quality the first match wins, in header
						// order and then candidate order.
						if ((useLang == null) || (curLang.getQuality() > useLang.getQuality()))
						{
							useLang = curLang;
							useName = availLang;
						}

					}

				}
			}

			if (debug)
				System.out.println("Accept-Language using " + (useLang != null ? useLang.toString() : "<none>"));
			if (useLang != null)
			{
				Locale useLocale = createLocale(useName);
				if (useLocale != null)
				{
					if (debug)
						System.out.println("Using language " + useLang + ", locale " + useLocale);
					return useLocale;
				}
				return null;
			}
			else
				return null;

		}
		return null;
	}

	/**
	 * Construit une locale à partir d'un nom
	 * 
	 * @param locName
	 *            fr_FR, fr-FR, fr_FR_POSIX
	 * @return Null si non valide
	 */
	public final static Locale createLocale(String locName)
	{
		locName = CXStringUtils.notEmpty(locName, true);
		if (locName.isEmpty())
			return null;

		if (locName.indexOf('-') != -1)
		{
			locName = locName.replace('-', '_');
		}

		Locale locale = null;
		StringTokenizer t = new StringTokenizer(locName, "_");
		int tokens = t.countTokens();
		if (tokens == 1)
		{
			locale = new Locale(locName);
		}
		else if (tokens == 2)
		{
			locale = new Locale(t.nextToken(), t.nextToken());
		}
		else if (tokens == 3)
		{
			locale = new Locale(t.nextToken(), t.nextToken(), t.nextToken());
		}
		return locale;
	}

	public static class AcceptLanguage
	{
		private String m_language;
		private float m_quality = 1f;

		public AcceptLanguage(String lang, float quality)
		{
			// Convert tag to Java version of the language (replace - with _)
			m_language = lang.replace('-', '_');
			m_quality = quality;

		}

		public final String getLanguage()
		{
			return m_language;
		}

		public final float getQuality()
		{
			return m_quality;
		}

		public final Locale createLocale()
		{
			return CHttpAcceptLanguageUtils.createLocale(getLanguage());
		}

		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("[").append(getLanguage()).append(",").append(getQuality()).append("]");
			return sb.toString();
		}
	}
}
