package com.ixvodex.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.InvalidPropertiesFormatException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * CResourcesControl class to access xml properties file
 * to be able to use xml properties instead of 
 * ".properties" files.
 * 
 */
public class CResourcesControlXml extends ResourceBundle.Control
{

  /**
   * Suffix given to toResourceName; FORMAT_XML below is the format name that getFormats reports.
   */
  private static final String FORMAT_XML_SUFFIX = "properties.xml";
  /**
   * The Format for Xml Properties file that will be used by Resource Bundle
   */
  private static final String FORMAT_XML = "java.properties.xml";
  /**
   * Additional format supported
   */
  private static final List<String> FORMATS;

  static
  {
    // FORMAT_DEFAULT holds the class and .properties formats. Appending XML last means that, for
    // each candidate locale, both of those are tried before the XML file.
    List<String> formats = new ArrayList<String>(FORMAT_DEFAULT);
    formats.add(FORMAT_XML);
    FORMATS = Collections.unmodifiableList(formats);
  }

  /**
   * Needs to override this method {@inheritDoc}
   */
  @Override
  public List<String> getFormats(String baseName)
  {
    return FORMATS;
  }

  /**
   * {@inheritDoc}
   * 
   * @see java.util.ResourceBundle.Control#newBundle(java.lang.String, java.util.Locale,
   *      java.lang.String, java.lang.ClassLoader, boolean)
   */
  @Override
  public ResourceBundle newBundle(String baseName,
                                  Locale locale,
                                  String format,
                                  ClassLoader loader,
                                  boolean reload)
    throws IllegalAccessException,
           InstantiationException,
           IOException
  {
    if (!FORMAT_XML.equals(format))
    { // Standard bundle (i.e. *.properties)
      return super.newBundle(baseName, locale, format, loader, reload);
    }
    // Load properties from xml file
    String bundleName = toBundleName(baseName, locale);

    // The base name "com.x.Msg" with Locale.FRENCH gives "com/x/Msg_fr.properties.xml".
    String resourceName = toResourceName(bundleName, FORMAT_XML_SUFFIX);
    URL resourceURL = loader.getResource(resourceName);
    if (resourceURL == null)
    {
      // Null tells ResourceBundle this format is absent, so the lookup moves on to the next format
      // or locale.
      return null;
    }
    InputStream stream = getResourceInputStream(resourceURL, reload);
    try
    {
      PropertyXMLResourceBundle result = new PropertyXMLResourceBundle(locale);
      result.load(stream);

      return result;
    }
    finally
    {
      // Closed even when load fails, so a malformed file does not leave the stream open.
      stream.close();
    }
  }

  /**
   * Return an InputStream on specified resource
   * 
   * @param resourceURL to load
   * @param reload if true, open the resource without using caches
   * @return opened stream on the resource
   * 
   * @exception IOException
   * 
   */
  private InputStream getResourceInputStream(final URL resourceURL, final boolean reload)
    throws IOException
  {
    // Without reload, the URL's default caching applies. With reload, caches are bypassed so an
    // edited file is read again.
    if (!reload)
    {
      return resourceURL.openStream();
    }

    try
    {
      return AccessController.doPrivileged(new PrivilegedExceptionAction<InputStream>()
      {
        public InputStream run() throws IOException
        {
          URLConnection connection = resourceURL.openConnection();
          connection.setUseCaches(false);
          return connection.getInputStream();
        }
      });
    }
    catch (PrivilegedActionException x)
    {
      // run only throws IOException, so the cause can be cast back and rethrown unwrapped.
      throw (IOException)x.getCause();
    }
  }

  /**
   * Simple resource bundle implementation using properties store as
   * Property-XML format
   * 
   * @see java.util.ResourceBundle
   * 
   */
  public static class PropertyXMLResourceBundle
      extends ResourceBundle
  {

    /**
     * Property object to store properties to read from xml file
     */
    private final Properties properties = new Properties();

    private final Locale pLocale;

    /**
     * Create Resouce bundle for given Locale
     * 
     * @param aLocale
     */
    PropertyXMLResourceBundle(Locale aLocale)
    {
      pLocale = aLocale;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Locale getLocale()
    {
      return pLocale;
    }

    /**
     * Load properties from xml file stream
     * 
     * @param stream input xml stream to get properties from
     * @throws IOException
     */
    public void load(InputStream stream) throws IOException
    {
      propLoadFromXml(this.properties, stream);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object handleGetObject(String key)
    {
      // Returns null for an unknown key, which makes ResourceBundle look in the parent bundle.
      return properties.getProperty(key);
    }

    /**
     * {@inheritDoc}
     */
    public Enumeration<String> getKeys()
    {
      final Enumeration<Object> keys = properties.keys();
      return new Enumeration<String>()
      {
        public boolean hasMoreElements()
        {
          return keys.hasMoreElements();
        }

        public String nextElement()
        {
          // Keys come from loadFromXML, which stores only strings, so the cast holds.
          return (String)keys.nextElement();
        }
      };
    }
  }

  /**
   * Read properties from given xml file
   * 
   * @param aProperties - properties to update from the stream
   * @param aStream - xml stream
   * @return given instance containing properties from given stream
   * @throws IOException
   * @throws InvalidPropertiesFormatException
   */
  public static Properties propLoadFromXml(Properties aProperties,
                                           InputStream aStream) throws IOException,
                                                               InvalidPropertiesFormatException
  {
    Iterator<Map.Entry<Object, Object>> xIt;

    // Null input returns aProperties unchanged, or null if it was null, without reading the
    // stream.
    if ((aProperties == null) || (aStream == null))
    {
      return aProperties;
    }
    aProperties.loadFromXML(aStream);
    xIt = aProperties.entrySet().iterator();
    while (xIt.hasNext())
    {
      Map.Entry<Object, Object> wEntry = xIt.next();
      // Only the values of existing keys are replaced. That is not a structural change to the
      // Hashtable, so the iterator keeps working.
      aProperties.put((String)wEntry.getKey(), decodeSpecChars((String)wEntry.getValue()));
    }

    return aProperties;
  }

  /**
   * Decode escape sequences (\\, \r, \t, \n) of the given string.
   * 
   * @param aStr to decode
   * @return decoded string (escape sequences replaced by their characters)
   */
  public static String decodeSpecChars(String aStr)
  {
    // Null or empty input gives "".
    StringBuilder wNewVal = new StringBuilder(aStr == null ? 0 : aStr.length());
    if ((aStr == null) || aStr.length() == 0)
    {
      return wNewVal.toString();
    }

    char wChar;
    int wNbSlash = 0;

    for (int i = 0, wLen = aStr.length(); i < wLen; i++)
    {
      wChar = aStr.charAt(i);
      // A backslash followed by 'r', 't' or 'n' becomes CR, tab or LF. Two backslashes become one.
      // A backslash followed by any other char keeps both chars.
      if (wChar == '\\')
      {
        // backslash: count occurrences 
        wNbSlash++;
        // The count never passes 2 because a pair is emitted at once and reset. Three backslashes
        // therefore give one backslash plus a pending escape.
        if (wNbSlash == 2) {
          // an escaping backslash
          wNewVal.append('\\');
          wNbSlash = 0;
        }
        continue;
      } else if (wNbSlash != 0) {
        // write literal character of escape
        if (wChar == 'r') {
          wNewVal.append('\r');
        } else if (wChar == 't') {
          wNewVal.append('\t');
        } else if (wChar == 'n') {
          wNewVal.append('\n');
        } else {
          wNewVal.append('\\').append(wChar);
        }
        wNbSlash = 0;
      } else {
        // write currently processed char
        wNewVal.append(wChar);
      }
    }
    // manage remaining escaping backslash
    if (wNbSlash == 1)
    {
      wNewVal.append('\\');
    }
    return wNewVal.toString();
  }

}
