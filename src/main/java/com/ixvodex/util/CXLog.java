package com.ixvodex.util;

import java.io.File;
import java.util.Iterator;
import java.util.Stack;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Classe de base pour l'utilisation des traces (écriture dans les logs)
 */
public class CXLog implements IXLog
{

	protected static final String ATTR_ID = "id";

	/** Caractère pour le tracé pour les titres */
	protected static final char CHAR_TITLE = '*';

	/** Nombre de caractères de l'entête */
	protected static final int HEADER_LINE = 6;

	/** Extension standard d'un log */
	protected static final String LOG_EXT = "log";

	/** Extension standard d'un fichier log */
	protected static final String LOG_FILEEXT = "." + LOG_EXT;

	/** Indentation du log */
	private static final String LOG_INDENT = "  ";

	/** Pas de suffixe pour le nom du fichier de log */
	private static final int NO_SUFFIX = -1;

	/** Caractère de séparation du préfixe des noms de fichiers */
	protected static final char SEP_PREF = '_';

	/** Tracé des extrémités */
	protected static final String STR_TITLE = CXStringUtils.strFromChar(CHAR_TITLE, 100);

	protected static final String TAG_ENABLED = "enabled";
	protected static final String TAG_LOG = "log";

	protected static final String TAG_NBMAXFILES = "nbmaxfiles";
	protected static final String TAG_PATH = "filepath";

	/** Répertoire des logs. Si NULL pas de log */
	private CXFileDir pDir = null;

	/** Spécifie si on peut écrire dans le log */
	private boolean pEnabled = true;

	/** Le fichier log */
	private CXFileText pFile = null;

	/** Préfixe pour les noms de fichier log */
	private String pFilePrefix = null;

	/** Marge de la trace, selon l'imbrication des étapes */
	private StringBuilder pIndentStr = new StringBuilder(" ");

	/** Nombre de fichiers logs conservés. -1 pas de suffixe */
	private int pNbMaxFiles = 0;

	/** Pile des noms des étapes en cours */
	private Stack<String> pStackIndent = new Stack<String>();

	/** Heure de lancement du log exprimée en ms */
	private long pStartTime = System.currentTimeMillis();

	/**
	 * Constructeur sur un nom standard, sans suffixe
	 * @param aDir Répertoire qui contiendra les fichiers de log
	 * @param aFileName Nom du fichier de log (sans extension)
	 */
	public CXLog(CXFileDir aDir, String aFileName)
	{
		this(aDir, aFileName, NO_SUFFIX);
	}

	/**
	 * Constructeur sur un préfixe avec un nombre de fichiers logs MAX.
	 * @param aDir Répertoire qui contiendra les fichiers de log
	 * @param aFilePrefix Préfixe du nom de fichier (sans le suffixe à partir du moment ou il est plus grand que 0 et il y a autant de prefixes
	 *            que de fichiers suivant date et heure
	 * @param aNbMaxFiles Nombre maximum de fichiers de logs conservés. -1 pas de suffixe
	 */
	public CXLog(CXFileDir aDir, String aFilePrefix, int aNbMaxFiles)
	{
		pNbMaxFiles = aNbMaxFiles;
		pDir = aDir;
		if (pDir != null && !pDir.exists())
		{
			// A missing directory disables the log for good, because logOpen never opens without
			// pDir.
			pDir = null;
		}
		pFilePrefix = aFilePrefix;
		if (pFilePrefix == null || pFilePrefix.length() == 0)
		{
			pFilePrefix = CXStringUtils.strRightBack(this.getClass().getName(), '.');
		}

		if (pNbMaxFiles != NO_SUFFIX)
		{
			// In rotation mode the prefix ends with '_'. Date names and the "debug" name are built
			// on it, and logAppendInfo strips it back off for the id. A prefix "Srv" gives
			// "Srv.log" with -1 but "Srv_debug.log" with 1.
			pFilePrefix += SEP_PREF;
		}
	}

	/**
	 * Ajoute une définition [xx=true] dans une StringBuilder
	 */
	public static StringBuilder addDescrInSB(StringBuilder aSB, String aId, boolean aValue)
	{
		return addDescrInSB(aSB, aId, String.valueOf(aValue));
	}

	/**
	 * Ajoute une définition [xx=10] dans une StringBuilder
	 */
	public static StringBuilder addDescrInSB(StringBuilder aSB, String aId, int aValue)
	{
		return addDescrInSB(aSB, aId, String.valueOf(aValue));
	}

	/**
	 * Ajoute une définition [xx=3434334] dans une StringBuilder
	 */
	public static StringBuilder addDescrInSB(StringBuilder aSB, String aId, long aValue)
	{
		return addDescrInSB(aSB, aId, String.valueOf(aValue));
	}

	/**
	 * Ajoute une définition [xx=abcdef] dans une StringBuilder
	 */
	public static StringBuilder addDescrInSB(StringBuilder aSB, String aId, String aValue)
	{
		aSB.append(aId);
		aSB.append('=');
		aSB.append('[');
		aSB.append(aValue);
		aSB.append(']');
		return aSB;
	}

	/** Construction optimisée de la première ligne de log */
	private String buildFirstLogLine()
	{
		StringBuilder wSB = new StringBuilder(512);

		// Parties identifiant le log
		wSB.append("Open log -----------------------------------------------------------------------\n");
		// Labels are adjusted to width 12 so the bracketed values line up.
		addDescrInSB(wSB, CXStringUtils.strAdjustRight("File", 12, ' '), pFile.getAbsolutePath());
		wSB.append('\n');
		addDescrInSB(wSB, CXStringUtils.strAdjustRight("NbMaxFiles", 12, ' '), String.valueOf(getNbMaxFiles()));
		wSB.append('\n');
		addDescrInSB(wSB, CXStringUtils.strAdjustRight("DateTime", 12, ' '),
				CXDateTime.time2StrJJMMAAAA('/') + " - " + CXDateTime.time2StrHHMMSS(':'));
		wSB.append('\n');
		wSB.append('\n');

		// Le comtexte Java
		wSB.append("Java context:\n");
		CXJvmUtils.appendJavaContextInSB(wSB);
		wSB.append('\n');
		wSB.append("--------------------------------------------------------------------------------");

		return wSB.toString();
	}

	/**
	 * Fourni le nom du fichier en fonction du mode de gestion de la liste
	 * @throws Exception
	 */
	protected CXFileText calculateFile() throws Exception
	{
		CXFileText wRes = null;

		// S'il y a rotation des fichiers on cherche un nom avec un suffixe valide
		if (getNbMaxFiles() != 1)
		{
			int wI = 0;
			while (wRes == null)
			{
				// Rotation mode tries index 0 with no counter, then "_1", "_2" and so on until a
				// name is free, so two logs opened in the same second don't share a file. Names
				// look like prefix + date + '_' + time + "_1.log".
				wRes = new CXFileText(pDir.getAbsolutePath(), (getFileName(wI++)));
				if (wRes.exists())
				{
					wRes = null;
				}
			}
		}
		else
		{
			// Reached when getNbMaxFiles() is 1: either no suffix at all (pNbMaxFiles is -1) or a
			// single kept file (pNbMaxFiles is 1).
			wRes = new CXFileText(pDir.getAbsolutePath(), getFileName());
		}

		return wRes;
	}

	/** Fourni l'état du log pour savoir si on peut écrire dedans ou non */
	public boolean canLog()
	{
		// Le log est actif et ouvert sans erreur
		if (pEnabled && logOpen())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Nettoie la liste des fichiers avant de calculer le nom de fichier par défaut
	 * @throws Exception
	 */
	protected void cleanFileList() throws Exception
	{

		CXSortListFiles wFileLst = getFileList();

		// Avec le nouveau fichier il faudra nettoyer la liste des fichiers.
		if (wFileLst.size() >= getNbMaxFiles())
		{
			// Tri par date le plus ancien au plus récent
			wFileLst.sortByDateAsc();

			// Destruction des fichiers les plus anciens.
			while (wFileLst.size() >= getNbMaxFiles())
			{
				// Removing from the list shrinks it even if delete fails, so the loop always ends.
				CXFileText wFile = (CXFileText) wFileLst.remove(0);
				wFile.delete();
			}
		}
	}

	/**
	 * Fourni la liste des fichiers logs répondant aux critères
	 * @throws Exception
	 */
	protected CXSortListFiles getFileList() throws Exception
	{
		// Liste des fichiers logs du répertoire
		CXSortListFiles wLst = pDir.scanAllTextFiles(LOG_EXT, false);
		CXSortListFiles wRes = new CXSortListFiles();

		// Sélection des fichiers avec le bon préfixe
		for (Iterator<?> wIt = wLst.iterator(); wIt.hasNext();)
		{
			CXFileText wF = (CXFileText) wIt.next();
			if (pFilePrefix.length() != 0)
			{
				if (wF.getName().startsWith(pFilePrefix))
				{
					wRes.add(wF);
				}
			}
			else
			{
				wRes.add(wF);
			}
		}

		return wRes;
	}

	/** Génère le nom du fichier si on n'utilise pas de suffixe */
	protected String getFileName()
	{
		if (noSuffixe())
		{
			return pFilePrefix + LOG_FILEEXT;
		}
		else
		{
			return pFilePrefix + "debug" + LOG_FILEEXT;
		}
	}

	/** Génère le nom du fichier pour tel numéro de fichier en utilisant la date */
	protected String getFileName(int aSuffixe)
	{
		String wSuffixe = (aSuffixe == 0) ? "" : "_" + aSuffixe;
		return pFilePrefix + CXDateTime.time2StrAAAAMMJJ() + SEP_PREF + CXDateTime.time2StrHHMMSS() + wSuffixe + LOG_FILEEXT;
	}

	/** Le nombre de fichiers de logs conservés. 1 si pas de suffixe */
	public int getNbMaxFiles()
	{
		// The no-suffix mode counts as one kept file.
		return (pNbMaxFiles == NO_SUFFIX) ? 1 : pNbMaxFiles;
	}

	/** Le fichier est ouvert */
	public boolean isOpen()
	{
		if (pFile != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public Element logAppendInfo(Element aElmt)
	{
		Element wElmtRoot = null;
		try
		{
			wElmtRoot = CXDomUtils.appendChildElmt(aElmt, TAG_LOG);
			// The id is the prefix without its trailing '_' separator.
			wElmtRoot.setAttribute(ATTR_ID, CXStringUtils.strLeftBack(pFilePrefix, SEP_PREF));
			CXDomUtils.appendTextChildElmt(wElmtRoot, TAG_PATH, pFile == null ? "" : pFile.getAbsolutePath());
			CXDomUtils.appendTextChildElmt(wElmtRoot, TAG_ENABLED, CXStringUtils.boolToYesNo(canLog()));
			CXDomUtils.appendTextChildElmt(wElmtRoot, TAG_NBMAXFILES, Integer.toString(getNbMaxFiles()));

		}
		catch (Throwable e)
		{
		}
		// Returns null if the log element could not be appended, because errors are swallowed.
		return wElmtRoot;
	}

	/** Débute une nouvelle étape */
	public void logBeginStep(String aStep)
	{
		logWrite("Begin " + aStep);
		pStackIndent.push(aStep);
		pIndentStr.append(LOG_INDENT);
	}

	/** Ferme le log */
	@Override
	public void logClose()
	{
		try
		{
			if (isOpen())
			{
				logWrite("CLOSE LOG");
				pFile.close();
			}
		}
		catch (Throwable e)
		{
		}
		finally
		{
			// Cleared even if close throws, so isOpen reports false afterwards.
			pFile = null;
		}
	}

	/** Termine une nouvelle étape et fourni son nom */
	public String logEndStep()
	{
		String wStep;
		if (!pStackIndent.isEmpty())
		{
			wStep = pStackIndent.pop();
		}
		else
		{
			// An end without a matching begin logs "End ??" instead of failing.
			wStep = "??";
		}
		// Removes the two characters added by logBeginStep. The min guard keeps an unmatched end
		// from throwing, but it can then eat the base space. After two begins the margin is 5
		// characters.
		pIndentStr.delete(0, Math.min(pIndentStr.length(), 2));
		logWrite("End " + wStep);
		return wStep;
	}

	/** Fourni un descriptif des infos de la classe */
	public String logGetInfo()
	{
		return logGetInfo(" - ");
	}

	/** Fourni un descriptif des infos de la classe */
	public String logGetInfo(String aSeparator)
	{
		if (pFile != null)
		{
			return "FilePath=" + pFile.getAbsolutePath() + aSeparator + "Enabled=" + canLog() + aSeparator + "NbMaxFiles=" + getNbMaxFiles();
		}
		if (pDir != null)
		{
			return "DirPath=" + pDir.getAbsolutePath() + aSeparator + "Log not opened";
		}

		return "No directory" + aSeparator + "Log not open";
	}

	/** Nom du log */
	public String logGetName()
	{
		if (pFile != null)
		{
			return pFile.getName();
		}
		return "";
	}

	/** Ouverture du log */
	public boolean logOpen()
	{
		if (pEnabled && pFile == null && pDir != null)
		{
			if (pDir.exists())
			{
				try
				{
					// Cleanup runs only when more than one file is kept, and always before the new
					// name is chosen.
					if (getNbMaxFiles() > 1)
					{
						cleanFileList();
					}
					pFile = calculateFile();
					pFile.openWrite();
					pFile.writeLine(buildFirstLogLine());
				}
				catch (Throwable e)
				{
					// Clearing pDir stops every later write from retrying the open after a
					// failure.
					pDir = null;
					pFile = null;
				}
			}
		}
		return isOpen();
	}

	/** Ecrit le contenu d'un fichier dans le log */
	public void logWrite(CXFileText aFile)
	{
		try
		{
			if (canLog())
			{
				if (aFile != null)
				{
					logWriteTitle("Begin log file - Path=" + aFile.getAbsolutePath());
					pFile.writeLine(aFile.readAll());
					logWriteTitle("End log file - Path=" + aFile.getAbsolutePath());
				}
			}
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * Ecrit une formatée dans le log
	 * @see String#format(String, Object...)
	 */
	public void logWrite(String aFormat, Object... aArgs)
	{
		// String.format runs outside any try, so a bad format or argument mismatch propagates to
		// the caller.
		logWrite(String.format(aFormat, aArgs));
	}

	/** Ecrit une ligne dans le log */
	public void logWrite(String aString)
	{
		try
		{
			if (canLog() && aString != null)
			{
				// Découpe la chaine si elle contient des CRLF
				if (aString.indexOf('\n') != -1 || aString.indexOf('\r') != -1)
				{
					// Consecutive delimiters yield no token, so blank lines are dropped and "\r\n"
					// counts as a single break.
					StringTokenizer wSt = new StringTokenizer(aString, "\n\r");
					int wCpt = 0;
					while (wSt.hasMoreTokens())
					{
						if (wCpt == 0)
						{
							// The first line carries the elapsed milliseconds since construction,
							// width 6. Continuation lines get six dashes, so they read as part of
							// the same entry.
							pFile.write(CXStringUtils.strAdjustRight(System.currentTimeMillis() - pStartTime, HEADER_LINE) + pIndentStr);
						}
						else
						{
							pFile.write(CXStringUtils.strFromChar('-', HEADER_LINE) + pIndentStr);
						}
						pFile.writeLine(wSt.nextToken());
						wCpt++;
					}
				}
				else
				{
					pFile.write(CXStringUtils.strAdjustRight(System.currentTimeMillis() - pStartTime, HEADER_LINE) + pIndentStr);
					pFile.writeLine(aString);
				}
			}
		}
		catch (Throwable e)
		{
		}
	}

	/** Ecrit une exception dans le log */
	public void logWrite(Throwable e)
	{
		// e must not be null, because getClass is called before any check.
		logWriteTitle("JAVA EXCEPTION - " + e.getClass().getName());
		logWrite("Message:" + e.getMessage());
		logWrite(CXStringUtils.getExceptionStack(e));
	}

	/**
	 * Ecrit une définition de type [xx=true]
	 */
	@Override
	public void logWriteDescr(String aKey, boolean aValue)
	{
		logWrite(addDescrInSB(new StringBuilder(), aKey, aValue).toString());
	};

	/**
	 * Ecrit une définition de type [xx=10]
	 */
	public void logWriteDescr(String aKey, int aValue)
	{
		logWrite(addDescrInSB(new StringBuilder(), aKey, aValue).toString());
	};

	/**
	 * Ecrit une définition de type [xx=3434334]
	 */
	public void logWriteDescr(String aKey, long aValue)
	{
		logWrite(addDescrInSB(new StringBuilder(), aKey, aValue).toString());
	};

	/**
	 * Ecrit une définition de type [xx=abcdef]
	 */
	public void logWriteDescr(String aKey, String aValue)
	{
		logWrite(addDescrInSB(new StringBuilder(), aKey, aValue).toString());
	}

	/** Ecrit une ligne de titre dans la trace avec cadrage */
	public void logWriteTitle(String aString)
	{
		try
		{
			if (canLog())
			{
				pFile.writeLine("");
				pFile.writeLine(STR_TITLE);
				if (aString != null)
				{
					pFile.writeLine("* " + aString);
				}
				pFile.writeLine(STR_TITLE);
				pFile.writeLine("");
			}
		}
		catch (Throwable e)
		{
		}
	}

	/** Spécifie si on doit écrire sans suffixe */
	public boolean noSuffixe()
	{
		if (pNbMaxFiles == NO_SUFFIX)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
