package com.ixvodex.util;

import java.util.Stack;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Traces écrites dans la console
 */
public class CXLogConsole implements IXLog
{
	protected static final String ATTR_ID = "id";
	/** Caractère pour le tracé pour les titres */
	protected static final char CHAR_TITLE = '*';
	private static final String CRLF = "\r\n";
	/** Les divers délimiteurs pour la découpe des chaines */
	private static final String DELIMITERS = "\n\r\u000c";
	/** Chaine vide */
	private static final String EMPTY = "";
	/** Nombre de caractères de l'entête */
	protected static final int HEADER_LINE = 6;

	private static final String LF = "\n";

	private static final String LFXXXLF = "\n]\n";
	protected static final char CHAR_XXX = ']';
	private static final String LFLF = "\n\n";

	/** Extension standard d'un log */
	protected static final String LOG_EXT = "log";

	/** Extension standard d'un fichier log */
	protected static final String LOG_FILEEXT = "." + LOG_EXT;

	/** Indentation du log */
	private static final String LOG_INDENT = "  ";
	/** Caractère de séparation du préfixe des noms de fichiers */
	protected static final char SEP_PREF = '_';

	/** Séparateur de ligne, permet de voir où elle commence et où elle finie */
	private static final String SEPARATOR = "|";

	/** Tracé des extrémités */
	protected static final String STR_TITLE = CXStringUtils.strFromChar(CHAR_TITLE, 100);
	protected static final String TAG_ENABLED = "enabled";
	protected static final String TAG_LOG = "log";
	protected static final String TAG_NBMAXFILES = "nbmaxfiles";
	protected static final String TAG_PATH = "filepath";

	/** Indique si on met un numéro de ligne pour les logs mutli-lignes */
	final static boolean WITH_LINE_NUMBER = true;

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

	/** Spécifie si on peut écrire dans le log */
	private boolean pEnabled = true;

	/** Marge de la trace, selon l'imbrication des étapes */
	private StringBuilder pIndentStr = new StringBuilder(" ");

	/** Pile des noms des étapes en cours */
	private Stack<String> pStackIndent = new Stack<String>();

	/** Heure de lancement du log exprimée en ms */
	private long pStartTime = System.currentTimeMillis();

	/**
	 * @return TRUE si un saut de ligne (ou un changement de ligne est présent)
	 */
	private boolean isMultiLines(String aString)
	{
		return ((aString.indexOf('\n') != -1) || (aString.indexOf('\r') != -1));
	}

	/** Spécifie si on peut écrire dans le log */
	public boolean isOpen()
	{
		return pEnabled;
	}

	/**
	 * Ajoute des informations sur le logger au DOM
	 * @param aElmt Element parent
	 * @return l'élément
	 */
	@Override
	public Element logAppendInfo(Element aElmt)
	{
		Element wElmtRoot = null;
		try
		{
			wElmtRoot = CXDomUtils.appendChildElmt(aElmt, TAG_LOG);
			wElmtRoot.setAttribute(ATTR_ID, "console");
			CXDomUtils.appendTextChildElmt(wElmtRoot, TAG_PATH, "console");
			CXDomUtils.appendTextChildElmt(wElmtRoot, TAG_ENABLED, CXStringUtils.boolToYesNo(isOpen()));
			CXDomUtils.appendTextChildElmt(wElmtRoot, TAG_NBMAXFILES, "0");
		}
		catch (Throwable e)
		{
		}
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
		pEnabled = false;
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
			wStep = "??";
		}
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
		return "Log to console open";
	}

	/** Nom du log */
	public String logGetName()
	{
		return "console";
	}

	/** Ouverture du log */
	public boolean logOpen()
	{
		pEnabled = true;
		return isOpen();
	}

	/** Ecrit le contenu d'un fichier dans le log */
	public void logWrite(CXFileText aFile)
	{
		try
		{
			if (isOpen() && aFile != null)
			{
				logWriteTitle("Begin log file - Path=" + aFile.getAbsolutePath());
				logMultiLines(aFile.readAll(), WITH_LINE_NUMBER);
				logWriteTitle("End log file - Path=" + aFile.getAbsolutePath());
			}
		}
		catch (Throwable e)
		{
			writeLine(CException.eInString(e));
		}
	}

	/** Ecrit une ligne dans le log */
	public void logWrite(String aString)
	{
		if (isOpen() && aString != null)
		{
			if (isMultiLines(aString))
			{
				logMultiLines(aString, !WITH_LINE_NUMBER);
			}
			else
			{
				logOneLine(aString);
			}
		}
	}

	/**
	 * Ecrit une formatée dans le log
	 * @see String#format(String, Object...)
	 */
	public void logWrite(String aFormat, Object... aArgs)
	{
		logWrite(String.format(aFormat, aArgs));
	}

	/** Ecrit une exception dans le log */
	public void logWrite(Throwable e)
	{
		if (isOpen() && e != null)
		{
			logWriteTitle("JAVA EXCEPTION - " + e.getClass().getName());
			logWrite("Message:" + e.getMessage());
			logWrite(CXStringUtils.getExceptionStack(e));
		}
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
		if (isOpen())
		{
			logWrite("");
			logWrite(STR_TITLE);
			if (aString != null)
			{
				logWrite("* " + aString);
			}
			logWrite(STR_TITLE);
			logWrite("");
		}
	}

	/** Ecriture présentée dans la console */
	protected void write(String aString)
	{
		System.out.print(aString);
	}

	/** Ecriture présentée dans la console */
	protected void writeLine(String aString)
	{
		System.out.println(aString);
	}

	/** Ecriture d'une chaine multi-lignes dans la console */
	private void logMultiLines(String aMultiLines, boolean aWithLineNumber)
	{
		aMultiLines = aMultiLines.replace(CRLF, LF);
		aMultiLines = aMultiLines.replace(LFLF, LFXXXLF); // pour éviter que le stringTokenizer
															// ne supprime les lignes vides
		StringTokenizer wSt = new StringTokenizer(aMultiLines, DELIMITERS);
		String wHeader = CXStringUtils.strAdjustRight(System.currentTimeMillis() - pStartTime, HEADER_LINE) + pIndentStr;
		String wHeaderOtherLine = CXStringUtils.strFromChar('-', HEADER_LINE) + pIndentStr;
		if (!aWithLineNumber)
		{
			wHeaderOtherLine += SEPARATOR;
		}

		int wCpt = 0;
		while (wSt.hasMoreTokens())
		{
			String wLine = wSt.nextToken();
			if (wLine.length() == 1 && wLine.charAt(0) == CHAR_XXX)
			{
				wLine = EMPTY;
			}
			write(wHeader);

			if (aWithLineNumber)
			{
				write(SEPARATOR);
				write(CXStringUtils.strAdjustRight(wCpt, HEADER_LINE));
				write(SEPARATOR);
			}
			writeLine(wLine);
			wCpt++;

			wHeader = wHeaderOtherLine;
		}
	}

	/** Ecriture d'une chaine monoligne dans la console */
	private void logOneLine(String aLine)
	{
		write(CXStringUtils.strAdjustRight(System.currentTimeMillis() - pStartTime, HEADER_LINE) + pIndentStr);
		writeLine(aLine);
	}
}
