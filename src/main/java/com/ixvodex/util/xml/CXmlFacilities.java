/*
 * Builds start and end tags by plain concatenation, with no escaping of names or attribute text.
 * Also converts between raw strings and escaped XML text: stringToXmlValue is the encoder that
 * CXmlAttributs and CLDomText use, and entity2Char decodes a single entity for CXmlParser.
 */
package com.ixvodex.util.xml;

/**
 * Static helpers to build XML tags and to escape and decode XML values.
 */
public class CXmlFacilities
{
	public static String buildTagEnd(String aName)
	{
		return "</" + aName + ">";
	}

	public static String buildTagStart(String aName)
	{
		return "<" + aName + ">";
	}

	/**
	 * @param aAttributs the attributes as in a tag, e.g. CXmlAttributs.toXml()
	 */
	public static String buildTagStart(String aName, String aAttributs)
	{
		// An empty aAttributs still leaves the space, giving "<a >".
		return "<" + aName + " " + aAttributs + ">";
	}

	/**
	 * @param aEntity an entity with its '&amp;' and ';': a named one (amp, lt, gt, quot, apos),
	 *          "&amp;#65;" or "&amp;#x41;"
	 * @return its character code, -1 for an unknown entity
	 */
	public static int entity2Char(String aEntity)
	{
		// Drops the first and last characters without checking them, so aEntity must be at least
		// two characters long.
		String wId = aEntity.substring(1, aEntity.length() - 1);
		try
		{
			// The test is case-sensitive: "&#X41;" falls to the decimal branch, fails to parse and
			// gives -1. An empty number, as in "&#;", also gives -1.
			if (wId.startsWith("#x"))
				return Integer.parseInt(wId.substring(2), 16);
			// A minus sign parses, so "&#-5;" returns -5; a caller that treats any negative value
			// as unknown, as CXmlParser.decode does, rejects it too.
			if (wId.startsWith("#"))
				return Integer.parseInt(wId.substring(1));
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
		switch (wId)
		{
		case "amp":
			return '&';
		case "lt":
			return '<';
		case "gt":
			return '>';
		case "quot":
			return '"';
		case "apos":
			return '\'';
		default:
			return -1;
		}
	}

	/**
	 * @return the tag holding the escaped value, e.g. "&lt;data&gt;a &amp;amp; b&lt;/data&gt;"
	 */
	public static String genXmlOneTagFlow(String aTag, String aValue)
	{
		return buildTagStart(aTag) + stringToXmlValue(aValue) + buildTagEnd(aTag);
	}

	public static String stringToXmlValue(String aValue)
	{
		return stringToXmlValue(aValue, true);
	}

	/**
	 * Escapes '&amp;', '&lt;', '&gt;', quotes and, when aEncodeLineBreaks, '\n' and '\r'.
	 * @return "" for null
	 */
	public static String stringToXmlValue(String aValue, boolean aEncodeLineBreaks)
	{
		if (aValue == null)
			return "";
		// The 16 spare chars leave room for a few escapes before the builder has to grow.
		StringBuilder wSB = new StringBuilder(aValue.length() + 16);
		for (int wI = 0; wI < aValue.length(); wI++)
		{
			char wChar = aValue.charAt(wI);
			switch (wChar)
			{
			case '&':
				wSB.append("&amp;");
				break;
			case '<':
				wSB.append("&lt;");
				break;
			case '>':
				wSB.append("&gt;");
				break;
			case '"':
				wSB.append("&quot;");
				break;
			case '\'':
				// The apostrophe becomes a numeric reference, which entity2Char reads back as 39.
				wSB.append("&#39;");
				break;
			case '\n':
			case '\r':
				// Example: "a\nb" gives "a&#10;b" when encoding, and stays unchanged otherwise.
				if (aEncodeLineBreaks)
					wSB.append("&#").append((int) wChar).append(';');
				else
					wSB.append(wChar);
				break;
			default:
				wSB.append(wChar);
			}
		}
		return wSB.toString();
	}
}
