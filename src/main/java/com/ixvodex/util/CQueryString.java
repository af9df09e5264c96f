package com.ixvodex.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * CQueryString parses HTTP queryString syntax and splits it in to set of
 * parameters and associated values.
 * 
 */
public class CQueryString extends Properties
{

  /**
   * serialVersionUID : Used to identify the version of this class while using Serialize process.
   * 
   * @serial Must be updated when the format of the class is modified
   */
  private static final long serialVersionUID = 3256441400173279030L;

  /**
   * EMPTY strings & other no empty constants
   */
  static final String EMPTY = "";

  /**
   * Default constructor does nothing
   */
  public CQueryString()
  {
    // Do Nothing
  }

  /**
   * CQueryString constructor using given queryString.
   * 
   * @param aQueryString string to decode
   */
  public CQueryString(String aQueryString)
  {
    this();
    // No form fallback here: a null or empty query string leaves the table empty.
    setQStrToHtab(aQueryString, null);
  }

  /**
   * Split queryString in parameters and values then store them in the hash table.
   * If the query string passed is empty it will use the form string instead.
   * 
   * @param aQueryString The query string to parse.
   * @param aForm The form to be used if the query string is null or empty.
   */
  private void setQStrToHtab(String aQueryString,
                             String aForm)
  {
    if ((aQueryString == null) || aQueryString.length() == 0)
    {
      aQueryString = aForm;
    }
    if (aQueryString != null && aQueryString.length() > 0)
    {
      StringTokenizer wPair_tokenizer = new StringTokenizer(aQueryString, "&");
      while (wPair_tokenizer.hasMoreTokens())
      {
        // Pairs are split on '&' before decoding, so "%26" stays inside its pair. Each pair is
        // then decoded before '=' is searched, so "%3D" splits it like a literal '='.
        String wPair = getUrlDecode(wPair_tokenizer.nextToken());

        int wPos = wPair.indexOf('=');
        String wKey, wValue;

        // Pairs with no '=', or starting with '=', are dropped. "a=" stores an empty value, and a
        // repeated key keeps its last value.
        if (wPos > 0)
        {
          wKey = wPair.substring(0, wPos);

          if (wPos < (wPair.length() - 1))
          {
            wValue = wPair.substring(wPos + 1);
          }
          else
          {
            // Empty Value
            wValue = EMPTY;
          }
          put(wKey, wValue);
        }
      }
    }
  }

  /**
   * Decode "%XX" hexadecimal escapes of the given URL encoded string.
   * 
   * @param aIn text to decode
   * @return decoded string
   */
  private static String getUrlDecode(String aIn)
  {
    char wCh;
    StringBuilder wOut = new StringBuilder(aIn.length());
    ByteArrayOutputStream wBytes = new ByteArrayOutputStream();
    int i = 0;
    int wMax = aIn.length();
    while (i < wMax)
    {
      wCh = aIn.charAt(i++);
      if (wCh == '%' && i + 2 <= wMax && Character.digit(aIn.charAt(i), 16) >= 0
          && Character.digit(aIn.charAt(i + 1), 16) >= 0)
      {
        // Escaped bytes are collected and decoded as UTF-8. A '%' not followed by two hex
        // digits is kept as is. '+' is kept as is.
        wBytes.write(Integer.parseInt(aIn.substring(i, i + 2), 16));
        i += 2;
        continue;
      }
      appendBytes(wOut, wBytes);
      wOut.append(wCh);
    }
    appendBytes(wOut, wBytes);
    return wOut.toString();
  }

  /**
   * Append the collected bytes decoded as UTF-8, then clear them.
   * 
   * @param aOut target builder
   * @param aBytes collected bytes
   */
  private static void appendBytes(StringBuilder aOut, ByteArrayOutputStream aBytes)
  {
    if (aBytes.size() > 0)
    {
      aOut.append(new String(aBytes.toByteArray(), StandardCharsets.UTF_8));
      aBytes.reset();
    }
  }

  /**
   * Return a value for a given parameter,
   * return null if parameter is not in list.
   * 
   * @param aKey - key previously returned by the Enumeration.
   * @return the parameter value as a String.
   */
  public String getValue(String aKey)
  {
    String wValue = null;
    if (this.containsKey(aKey))
    {
      wValue = (String)this.get(aKey);
    }
    return wValue;
  }
}
