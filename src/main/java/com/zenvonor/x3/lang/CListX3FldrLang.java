/*
 * Loads a folder's languages from the "langue" elements of an XML document, keeping only ids that
 * the given solution language list knows, and records the element marked as default. Each kept
 * entry is added to the inherited language list, which the lookup and Accept-Language matching
 * methods search. The getUserLangs methods turn a connection language (given directly, found from
 * a locale string or matched from an HTTP header) into a CListX3UserLang. That list is ordered by
 * folder number and labelled for the connection language. When no connection language is found,
 * pDefLang or a forced default is used instead.
 */
package com.zenvonor.x3.lang;

import com.ixvodex.util.CResources;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.rsrc.CXRsrcProvider;
import com.ixvodex.util.rsrc.CXRsrcUriDir;
import com.ixvodex.util.rsrc.CXRsrcUriPath;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Tous les libéllés de folder sont tous de la même solution. L'objet représente
 * toutes les langues gérées par un folder, ainsi que la langue du user connecté
 * est les libellés associés.
 */
public class CListX3FldrLang extends CListX3Lang<IX3FldrLang>
{
	/**
	 * Set by newInstance and copied as-is by getSubset; getUserLangs falls back to its id when
	 * neither a connection nor a forced language is given.
	 */
	private IX3FldrLang pDefLang;

	/**
	 * Instances come only from newInstance, newEmptyInstance or getSubset.
	 */
	private CListX3FldrLang()
	{
	}

	public static class CX3UserLang
	{
		String label;
		String x3Lang;
		private Locale locale;

		private CX3UserLang(String x3Lang, Locale locale, String lbl)
		{
			// A null label falls back to the id; the text is then lower-cased with its first
			// letter upper-cased, so "FRANCAIS" becomes "Francais". The isEmpty check protects the
			// charAt(0) call.
			this.label = (lbl == null) ? x3Lang : lbl;
			/*
			 * Toujours passer en minuscules et mettre une majuscule en première lettre.
			 */
			if (!label.isEmpty())
			{
				label = label.toLowerCase();
				label = Character.toUpperCase(label.charAt(0)) + label.substring(1);
			}
			this.x3Lang = x3Lang;
			this.locale = locale;
		}

		public String getLabel()
		{
			return label;
		}

		public String getX3Lang()
		{
			return x3Lang;
		}

		public Locale getLocale()
		{
			return locale;
		}

	}

	public static class CListX3UserLang
	{
		private String connexionLang;
		private List<CX3UserLang> userLangs;

		public CListX3UserLang(String connexionLang)
		{
			this.connexionLang = connexionLang;
			// The field is still null when this runs, so each new list starts empty.
			this.userLangs = (this.userLangs == null) ? new ArrayList<CX3UserLang>(0) : this.userLangs;
		}

		public String getConnexionLang()
		{
			return connexionLang;
		}

		public List<CX3UserLang> getUserLangs()
		{
			return userLangs;
		}

		public boolean exists(String x3Lang)
		{
			if (get(x3Lang) != null)
				return true;
			else
				return false;
		}

		public CX3UserLang get(String x3Lang)
		{
			for (CX3UserLang l : userLangs)
			{
				// Exact, case-sensitive match, while add stores ids upper-cased, so get("fra")
				// misses an entry added as "fra".
				if (l.x3Lang.equals(x3Lang))
					return l;
			}
			return null;
		}

		public boolean add(String x3Lang)
		{
			return add(x3Lang, null, null);
		}

		public boolean add(String x3Lang, Locale locale, String label)
		{
			// Ids are stored upper-cased, so adding "fra" after "FRA" finds the existing "FRA" and
			// returns false.
			x3Lang = CXStringUtils.notEmpty(x3Lang, true).toUpperCase();
			if (x3Lang.length() > 0)
			{
				// On ne prend que la première instance portant l'id de langue
				for (CX3UserLang l : userLangs)
				{
					if (l.x3Lang.equals(x3Lang))
					{
						return false;
					}
				}

				// Pas d'extension, on essaye de deviner la locale réelle de cette langue si elle n'est pas déjà initialisée
				if (locale == null)
				{
					// With no locale given, the locale comes from the solution resources; if none
					// is known, nothing is added and the call returns false.
					locale = CResources.getLocaleFromLangId(x3Lang);
					if (locale == null)
						return false; // Folder lang non supportée par la solution X3
				}
				label = CXStringUtils.notEmpty(label, true);
				// An empty label is replaced by the language's name as given for the connection
				// language.
				if (label.length() == 0)
					label = CResources.getLangLib(x3Lang, connexionLang);
				userLangs.add(new CX3UserLang(x3Lang, locale, label));
				return true;
			}
			return false;
		}

		public CListX3UserLang sortByCode()
		{
			// Sorts a copy and builds a new list, leaving this one's order unchanged; both lists
			// hold the same CX3UserLang objects.
			Object[] array = userLangs.toArray();
			Arrays.sort(array, new Comparator<Object>()
			{
				@Override
				public int compare(Object o1, Object o2)
				{
					return ((CX3UserLang) o1).x3Lang.compareTo(((CX3UserLang) o2).x3Lang);
				}
			});

			CListX3UserLang res = new CListX3UserLang(connexionLang);
			for (Object l : array)
			{
				res.userLangs.add((CX3UserLang) l);
			}
			return res;
		}

		public CListX3UserLang sortByLabel()
		{
			Object[] array = userLangs.toArray();
			Arrays.sort(array, new Comparator<Object>()
			{
				@Override
				public int compare(Object o1, Object o2)
				{
					return ((CX3UserLang) o1).label.compareTo(((CX3UserLang) o2).label);
				}
			});

			CListX3UserLang res = new CListX3UserLang(connexionLang);
			for (Object l : array)
			{
				res.userLangs.add((CX3UserLang) l);
			}
			return res;
		}

		public StringBuilder toStringDescr(StringBuilder s)
		{
			if (s == null)
				s = new StringBuilder();
			s.append("Begin - NbLangs: ").append(userLangs.size()).append(" - connexionLang: ").append(connexionLang).append("\n");

			for (CX3UserLang l : userLangs)
			{
				s.append("  ").append(l.getX3Lang()).append(" [").append(l.getLocale()).append("]").append(" [").append(l.getLabel()).append("]\n");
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

	/**
	 * Obtient une sous-liste de langues folder composée uniquement des langues présentes dans la liste fournie en paramètre. Le tri d'origine est conservé.
	 */
	public CListX3FldrLang getSubset(List<String> listX3Lng)
	{
		CListX3FldrLang result = new CListX3FldrLang();
		result.pDefLang = this.pDefLang;
		for (IX3FldrLang l : getAvailableLangs())
		{
			// Keeps the original order; pDefLang is copied even when its id is not in listX3Lng.
			if (listX3Lng == null || listX3Lng.contains(l.getLangX3())) // Pour listLng null on prend tout par défaut
				result.add(l);
		}
		return result;
	}

	@Override
	protected StringBuilder toStringDescrHead()
	{
		return super.toStringDescrHead().append(" - DefLang: ").append(this.pDefLang != null ? pDefLang.getLangX3() : "none");
	}

	public IX3FldrLang getDefLang()
	{
		return pDefLang;
	}

	public CListX3UserLang getUserLangs(String cnxX3Lang)
	{
		return getUserLangs(cnxX3Lang, null);
	}

	public CListX3UserLang getUserLangs(String cnxX3Lang, String forceDeflang)
	{
		// Order of fallback: an explicit forceDeflang, then the folder default's id; the
		// connection language falls back to that result, and if both are null the method returns
		// null.
		forceDeflang = (forceDeflang != null) ? forceDeflang : ((this.pDefLang != null) ? this.pDefLang.getLangX3() : null);
		cnxX3Lang = (cnxX3Lang != null) ? cnxX3Lang : forceDeflang;
		if (cnxX3Lang == null)
			return null;
		else
			cnxX3Lang = cnxX3Lang.toUpperCase();

		List<IX3FldrLang> avail = getAvailableLangs();

		// Sorts the inherited list itself, so later calls to getAvailableLangs see it ordered by
		// num; entries with equal num keep their relative order.
		Collections.sort(avail, new CFldrLangCmp());

		CListX3UserLang res = new CListX3UserLang(cnxX3Lang);
		for (IX3FldrLang l : avail)
		{
			// Entries that add rejects (duplicate id, or no locale derivable) are silently left
			// out of the result.
			res.add(l.getLangX3(), l.getLocale(), l.getLabel(cnxX3Lang, forceDeflang));
		}
		return res;
	}

	public CListX3UserLang getUserLangsFromLocale(String locale)
	{
		return getUserLangsFromLocale(locale, null);
	}

	public CListX3UserLang getUserLangsFromLocale(String locale, String forceDeflang)
	{
		// An unknown or invalid locale string yields a null id, which makes getUserLangs use the
		// default language.
		IX3FldrLang l = findLangFromLocalStr(locale);
		return getUserLangs(l == null ? null : l.getLangX3(), forceDeflang);
	}

	public CListX3UserLang getUserLangsFromHttpHeader(String header)
	{
		return getUserLangsFromHttpHeader(header, null);
	}

	public CListX3UserLang getUserLangsFromHttpHeader(String header, String forceDeflang)
	{
		header = CXStringUtils.notEmpty(header, true);
		// The header is matched only against the locales of this folder's languages; with no match
		// the default-language path of getUserLangs applies.
		IX3FldrLang lang = getMatchHttpHeader(header);
		return getUserLangs((lang != null) ? lang.getLangX3() : null, forceDeflang);
	}

	public static CListX3FldrLang newInstance(Document aDom, CListX3SolLang x3SolutionLangs)
	{
		CListX3FldrLang fldrLangs = new CListX3FldrLang();
		NodeList nodes = aDom.getElementsByTagName("langue");
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			if (node instanceof Element)
			{
				Element wElem = (Element) node;
				String x3lang = CXStringUtils.notEmpty(wElem.getAttribute("id"), true);
				boolean def = CXStringUtils.strToBoolean(wElem.getAttribute("def"));
				// A missing or unparsable "num" gives 0, which sorts before any positive number in
				// getUserLangs.
				int num = CXStringUtils.strToInt(wElem.getAttribute("num"), 0);

				if (!x3lang.isEmpty())
				{
					// Ids not declared by the solution are skipped, so a folder cannot expose a
					// language the solution lacks.
					IX3SolLang solLang = x3SolutionLangs.getX3Lang(x3lang);
					if (solLang != null)
					{
						IX3FldrLang l = fldrLangs.add(new CX3FldrLang(solLang, num, def));
						if (def)
						{
							// If several elements are marked def, the last one read wins.
							fldrLangs.pDefLang = l;
						}
					}
				}
			}
		}
		return fldrLangs;
	}

	public static CXRsrcUriPath getFldrLangsPath(String folderName)
	{
		// Resolves to the folder directory, then FLDRLANGS_SUBPATH, then FLDRLANGS_NAME.
		return new CXRsrcUriPath(new CXRsrcUriDir(folderName).concat(FLDRLANGS_SUBPATH), FLDRLANGS_NAME);
	}

	public static CListX3FldrLang getFolderLangs(CXRsrcProvider prov, String folderName) throws Exception
	{
		// Reloads the solution languages on every call; the overload below takes an already loaded
		// list instead.
		CListX3SolLang solLangs = CListX3SolLang.getSolLangs(prov);
		return newInstance(prov.rsrcReadTxt(getFldrLangsPath(folderName)).getContent(), solLangs);
	}

	public static CListX3FldrLang getFolderLangs(CXRsrcProvider prov, String folderName, CListX3SolLang solLangs) throws Exception
	{
		return newInstance(prov.rsrcReadTxt(getFldrLangsPath(folderName)).getContent(), solLangs);
	}

	public static CListX3FldrLang newInstance(String xml, CListX3SolLang x3SolutionLangs) throws Exception
	{
		return newInstance(new CXDomUtils(xml).getDom(), x3SolutionLangs);
	}

	public static CListX3FldrLang newInstance(File f, CListX3SolLang x3SolutionLangs) throws Exception
	{
		return newInstance(new CXDomUtils(f).getDom(), x3SolutionLangs);
	}

	public static CListX3FldrLang newEmptyInstance()
	{
		return new CListX3FldrLang();
	}

	private static class CFldrLangCmp implements Comparator<IX3FldrLang>
	{
		@Override
		public int compare(IX3FldrLang o1, IX3FldrLang o2)
		{
			// Ascending by num: nums 1 and 3 give -2, so the language numbered 1 comes first.
			return o1.getNum() - o2.getNum();
		}
	}

}
