/*
 * Maps attribute names to decoded values in the order CXmlParser put them; toXml escapes each
 * value again when writing them back.
 */
package com.ixvodex.util.xml;

import com.ixvodex.util.CXStringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attributes of a start tag, in their order, values decoded.
 */
public class CXmlAttributs extends LinkedHashMap<String, String>
{
	private static final long serialVersionUID = 1L;

	public String getProperty(String aName)
	{
		return get(aName);
	}

	/**
	 * @return the value as an int, 0 when it is missing or not a number
	 */
	public int getIntPropertySecure(String aName)
	{
		return CXStringUtils.strToInt(get(aName), 0);
	}

	/**
	 * @return the attributes as in a tag: name="value" separated by a space
	 */
	public String toXml()
	{
		StringBuilder wSB = new StringBuilder();
		for (Map.Entry<String, String> wAttr : entrySet())
		{
			if (wSB.length() > 0)
				wSB.append(' ');
			// Example: a=1 and b=x&y give a="1" b="x&amp;y"; names are written as they are,
			// without escaping.
			wSB.append(wAttr.getKey()).append("=\"").append(CXmlFacilities.stringToXmlValue(wAttr.getValue())).append('"');
		}
		return wSB.toString();
	}
}
