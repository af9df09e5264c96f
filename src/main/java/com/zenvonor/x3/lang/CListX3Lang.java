package com.zenvonor.x3.lang;

import com.ixvodex.util.rsrc.CXRsrcUriDir;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

abstract class CListX3Lang<E extends IX3SolLang>
{
	public static String SOLLANGS_NAME = "connectx3libslangs.xml";
	public static CXRsrcUriDir SOLLANGS_SUBPATH = new CXRsrcUriDir("X3_ROOT/GEN/ALL/LIB");

	public static String FLDRLANGS_NAME = "connectx3langs.xml";
	public static CXRsrcUriDir FLDRLANGS_SUBPATH = new CXRsrcUriDir("GEN/ALL/PAR");

	private List<E> availableLangs = new ArrayList<E>();

	protected CListX3Lang()
	{
	}

	public boolean isEmpty()
	{
		return availableLangs.isEmpty();
	}

	/**
	 * Returns the count as a long although the list holds at most an int count.
	 */
	public long size()
	{
		return availableLangs.size();
	}

	/**
	 * Null entries are ignored; the argument is returned so callers can chain on it.
	 */
	protected E add(E lang)
	{
		if (lang != null)
		{
			availableLangs.add(lang);
		}
		return lang;
	}

	/**
	 * Names that do not parse or that match no language are dropped, so the result can be shorter
	 * than the input.
	 */
	public List<String> localesStrToX3Lang(List<String> localesStr)
	{
		List<Locale> locales = new ArrayList<Locale>();
		for (String localStr : localesStr)
		{
			Locale loc = CHttpAcceptLanguageUtils.createLocale(localStr);
			if (loc != null)
				locales.add(loc);
		}
		return localesToX3Lang(locales);
	}

	public List<String> localesToX3Lang(List<Locale> alocalelang)
	{
		List<String> aX3Langs = new ArrayList<String>();
		for (Locale lang : alocalelang)
		{
			String x3lang = findX3Lang(lang);
			if (x3lang != null)
			{
				aX3Langs.add(x3lang);
			}
		}
		return aX3Langs;
	}

	/**
	 * Parse les entêtes HTTP Accept-Language et retourne la langue la mieux
	 * adaptée si trouvée
	 * 
	 * @param httpheader
	 *            Contenu de l'entête Accept-Language
	 * @return Null si non trouvée
	 */
	public E getMatchHttpHeader(String httpheader)
	{
		// Candidate names come from each language's locale, so a header tag like "fr-FR" can match
		// "fr_FR".
		ArrayList<String> m_languages = new ArrayList<String>(availableLangs.size());
		for (E l : availableLangs)
		{
			m_languages.add(l.getLocale().toString());

		}

		Locale loc = CHttpAcceptLanguageUtils.parseAcceptLanguageHeader(httpheader, m_languages, false);
		if (loc != null)
		{
			for (E l : availableLangs)
			{
				// The chosen locale is mapped back by exact Locale equality; the first language
				// with that locale wins.
				if (loc.equals(l.getLocale()))
					return l;
			}
		}
		return null;

	}

	public E findLangFromLocalStr(String alang)
	{
		return findLangFromLocal(CHttpAcceptLanguageUtils.createLocale(alang));
	}

	/**
	 * Matching needs full Locale equality, so Locale("fr") does not find a "fr_FR" language.
	 */
	public E findLangFromLocal(Locale locale)
	{
		if (locale == null)
		{
			return null;
		}
		E find = null;
		if (availableLangs != null && availableLangs.size() != 0)
		{
			for (int i = 0; i < availableLangs.size() && find == null; i++)
			{
				E item = availableLangs.get(i);
				if (item.getLocale().equals(locale))
				{
					find = item;
				}
			}

		}
		return find;
	}

	/**
	 * Requiert uniquement l'identifiant X3
	 * 
	 * @param aX3lang
	 *            Identifiant X3 de la langue
	 * @return Null si non trouvée
	 */
	public E findLangFromX3(String aX3lang)
	{
		E find = null;
		if (availableLangs != null && availableLangs.size() != 0)
		{
			for (int i = 0; i < availableLangs.size() && find == null; i++)
			{
				E item = availableLangs.get(i);
				if (item.getLangX3().equals(aX3lang))
				{
					find = item;
				}
			}
		}
		return find;
	}

	/**
	 * Returns the locale of the first language whose id matches exactly, or null.
	 */
	public Locale findLocalLang(String aX3lang)
	{
		Locale find = null;
		if (availableLangs != null && availableLangs.size() != 0)
		{
			for (int i = 0; i < availableLangs.size() && find == null; i++)
			{
				E item = availableLangs.get(i);
				if (item.getLangX3().equals(aX3lang))
				{
					find = item.getLocale();
				}
			}
		}
		return find;
	}

	/**
	 * 
	 * @param localStr
	 *            Nom de locale (fr_FR, fr-FR...)
	 * @return Null si non trouvé
	 */
	public String findX3LangFromLocalStr(String localStr)
	{
		return findX3Lang(CHttpAcceptLanguageUtils.createLocale(localStr));
	}

	/**
	 * 
	 * @param locale
	 *            Locale recherchée
	 * @return Null si non trouvé !!!
	 */
	public String findX3Lang(Locale locale)
	{
		if (locale == null)
		{
			return null;
		}
		String find = null;
		if (availableLangs != null && availableLangs.size() != 0)
		{
			for (int i = 0; i < availableLangs.size() && find == null; i++)
			{
				E item = availableLangs.get(i);
				if (item.getLocale().equals(locale))
				{
					find = item.getLangX3();
				}
			}
		}
		return find;
	}

	/**
	 * Liste de toutes les langues disponibles (solution ou folder)
	 * 
	 */
	public List<E> getAvailableLangs()
	{
		return availableLangs;
	}

	/**
	 * 
	 * @param x3Lang
	 *            X3 language id, case insensitive
	 * @return null if not found
	 */
	public E getX3Lang(String x3Lang)
	{
		if (x3Lang == null)
			return null;

		for (ListIterator<E> it = availableLangs.listIterator(); it.hasNext();)
		{
			E l = it.next();
			if (l.getLangX3().equalsIgnoreCase(x3Lang))
			{
				return l;
			}
		}
		return null;
	}

	/**
	 * 
	 * @param locale
	 *            Locale of the language
	 * @return null if not found
	 */
	public E getX3Lang(Locale locale)
	{
		if (locale == null)
			return null;

		for (ListIterator<E> it = availableLangs.listIterator(); it.hasNext();)
		{
			E l = it.next();
			if (l.getLocale().equals(locale))
			{
				return l;
			}
		}
		return null;
	}

	/**
	 * Obtient une sous-liste de langues composée uniquement des langues
	 * présentes dans la liste fournie en paramètre. Le tri d'origine est
	 * conservé.
	 */
	public List<E> getListOfX3Lang(List<String> listX3Lng)
	{
		List<E> result = new ArrayList<E>();
		for (int i = 0; i < availableLangs.size(); i++)
		{
			E item = availableLangs.get(i);
			if (listX3Lng.contains(item.getLangX3()))
			{
				result.add(item);
			}
		}
		return result;
	}


	protected StringBuilder toStringDescrHead()
	{
		StringBuilder s = new StringBuilder();
		return s.append(this.getClass().getSimpleName()).append(" - Nb langs: ").append(availableLangs.size());
	}

	public StringBuilder toStringDescr(StringBuilder s)
	{
		if (s == null)
			s = new StringBuilder();
		s.append("Begin - ").append(toStringDescrHead()).append("\n");
		for (int i = 0; i < availableLangs.size(); i++)
		{
			E l = availableLangs.get(i);
			s.append("[").append(i).append("] - [").append(l.getLangX3()).append("]\n");
			s.append(l.toString());
		}
		s.append("End\n");
		return s;
	}

	@Override
	public String toString()
	{
		return toStringDescr(null).toString();
	}

}
