package com.ixvodex.util;

import java.io.File;
import java.io.PrintStream;

/**
 * Class that provides useful functions to manage some OS differences and access to information
 * using system properties
 * <ul>
 * <li> <code>display</code> methods are used to print on the given print stream system properties
 * <li> <code>get</code> methods are used to retrieve a system property value
 * <li> <code>isOsFamily</code> methods are used to know which OS family matches with the system
 * properties on the current computer.
 * </ul>
 * 
 */
public class COsFacilities
{

  /**
   * Header of string value when a property is converted to hexa mode
   */
  private static final String HEXA_PREFIX = "0x";

  /**
   * Key name in OS system property when OS is Windows XP
   */
  private static final String OSKEY_WINXP = "XP";
  /**
   * Key name in OS system property when OS is Windows NT
   */
  private static final String OSKEY_WINNT = "NT";
  /**
   * Key name in OS system property when OS is Windows 2000
   */
  private static final String OSKEY_WIN2000 = "2000";
  /**
   * Key name in OS system property when OS is Windows 2003
   */
  private static final String OSKEY_WIN2003 = "2003";

  /**
   * OS name system property name
   */
  public static final String SYS_PROPERTY_OSNAME = "os.name";

  /**
   * OS version system property name
   */
  public static final String SYS_PROPERTY_OSVERS = "os.version";

  /**
   * OS architecture (source data model) system property name
   */
  public static final String SYS_PROPERTY_OSARCH = "os.arch";

  /**
   * Temporary directory system property name
   */
  public static final String SYS_PROPERTY_TMPDIR = "java.io.tmpdir";

  /**
   * Local path to user directory system property name
   */
  public static final String SYS_PROPERTY_USERDIR = "user.dir";

  /**
   * File Separator system property name
   */
  public static final String SYS_PROPERTY_FILESEP = "file.separator";

  /**
   * Path Separator system property name
   */
  public static final String SYS_PROPERTY_PATHSEP = "path.separator";

  /**
   * Line Separator system property name
   */
  public static final String SYS_PROPERTY_LINESEP = "line.separator";

  /**
   * File Encoding system property name
   */
  public static final String SYS_PROPERTY_FILEENCODING = "file.encoding";

  /**
   * Java vendor system property name
   */
  public static final String SYS_PROPERTY_JAVAVENDOR = "java.vendor";

  /**
   * Java version system property name
   */
  public static final String SYS_PROPERTY_JAVAVERS = "java.version";

  /**
   * Java class version system property name
   */
  public static final String SYS_PROPERTY_JAVACLASSVERS = "java.class.version";

  /**
   * Prefix of the throwaway file that getTempAbsolutePath creates only to find the temporary
   * directory.
   */
  private static final String FILE_NAME_DUMMY = "dummy";

  /**
   * File.createTempFile uses the suffix verbatim, so with no leading dot the file name simply ends
   * in "txt".
   */
  private static final String FILE_EXT_TXT = "txt";

  /**
   * Print a property name & value pair on the given print stream (see
   * {@link #formatSystemProperty(PrintStream, String, String)}).
   * 
   * @param aPrintStream print stream where to display system property
   * @param aProperty name of the property to display
   */
  private static void displaySystemProperty(final PrintStream aPrintStream,
                                            final String aProperty)
  {
    formatSystemProperty(aPrintStream, aProperty, System.getProperty(aProperty));
  }

  /**
   * Print a property name & value pair on the given print stream, value is displayed after its
   * conversion into hexa mode (see {@link #propertyToHexa(String)}) This method is used to call
   * {@link #formatSystemProperty(PrintStream, String, String)} with the expected value.
   * 
   * @param aPrintStream print stream where to display system property
   * @param aProperty name of the property to display
   */
  private static void displaySystemPropertyHexa(final PrintStream aPrintStream,
                                                final String aProperty)
  {
    formatSystemProperty(aPrintStream, aProperty, propertyToHexa(System.getProperty(aProperty)));
  }

  /**
   * Print the property name, its quoted value and its quoted lower case value, in aligned columns
   * 
   * @param aPrintStream print stream where to display system property
   * @param aProperty name of the property to display
   * @param aPropValue value of the property to display
   */
  static void formatSystemProperty(final PrintStream aPrintStream,
                                   final String aProperty,
                                   final String aPropValue)
  {
    // Both arguments must be non-null because their lengths are read. wLen tracks the printed
    // column, starting just after the name.
    int wLen = 0;
    wLen = aProperty.length();
    aPrintStream.print(aProperty);
    // Pads the name to 20 columns. The post-increment leaves wLen one past the column: "os.name"
    // (7 chars) gets 13 spaces and wLen ends at 21. A name of 20 chars or more gets no padding.
    while (wLen++ < 20)
    {
      aPrintStream.print(' ');
    }
    aPrintStream.print('"');
    aPrintStream.print(aPropValue);
    aPrintStream.print('"');
    wLen += aPropValue.length();
    // Because wLen is one ahead, the third quote lands at column 51, not 50. For value "Linux",
    // wLen is 26, so 24 spaces are printed and 20+7+24 = 51. Values of 29 chars or more get no
    // padding and push the last column right.
    while (wLen++ < 50)
    {
      aPrintStream.print(' ');
    }
    aPrintStream.print('"');
    // Lower-cased with the default locale.
    aPrintStream.print(aPropValue.toLowerCase());
    aPrintStream.println('"');
  }

  /**
   * Get OS name.
   * 
   * @return OS name
   */
  public static String getOsName()
  {

    return System.getProperty(SYS_PROPERTY_OSNAME);

  }

  /**
   * Get the parent path of a temporary file (the file is deleted right after creation)
   * 
   * @return the absolute temporary path from a created temporary file, null if an exception occurs
   */
  private static String getTempAbsolutePath()
  {
    String wPath = null;
    try
    {
      File wTempFile = File.createTempFile(FILE_NAME_DUMMY, FILE_EXT_TXT);

      wPath = wTempFile.getParent();
      // The result of delete is ignored. The file exists only to learn its parent directory.
      wTempFile.delete();
    }
    catch (Exception e)
    {
      // Any failure is printed and null is returned, so getTempPathWithouSeparatorChar falls back
      // to user.dir.
      System.out.println(e.getMessage());
    }
    return wPath;
  }

  /**
   * Get temporary path, given by system property name {@link #SYS_PROPERTY_TMPDIR}
   * The path always ends with the specific separator character
   * 
   * @return temporary path, either from system property or by creating a dummy temporary file.
   */
  public static String getTempPath()
  {
    String wPath = getTempPathWithouSeparatorChar();
    // lets check if the path already ends with the separator character
    if (wPath.charAt(wPath.length() - 1) != File.separatorChar) {
      wPath += File.separator;
    }
    return wPath;
  }

  /**
   * Get temporary path, given by system property name {@link #SYS_PROPERTY_TMPDIR}, else from the
   * parent of a dummy temporary file, else the user directory.
   * 
   * @return temporary path, either from system property or by creating a dummy temporary file.
   */
  public static String getTempPathWithouSeparatorChar()
  {
    // Fallback order is java.io.tmpdir, then the parent of a created temporary file, then
    // user.dir. Each is used only when the previous one is null or empty.
    String wPath = System.getProperty(SYS_PROPERTY_TMPDIR);
    if ((wPath == null) || (wPath.length() == 0))
    {
      wPath = getTempAbsolutePath();
      if ((wPath == null) || (wPath.length() == 0))
      {
        wPath = System.getProperty(SYS_PROPERTY_USERDIR);
      }
    }
    return wPath;
  }

  /**
   * Get temporary directory (File) to ensure the directory is created
   * 
   * @return temporary directory
   */
  public static File getTempDir() throws Exception
  {
    return getTempDir(true);
  }

  /**
   * Get temporary directory (File) to ensure the directory is created on request can be used by
   * other methods (example : {@link #getTempDirPath()} )
   * 
   * @param aCreate if true insure the temporary directory exists, doesn't create it otherwise
   * @return temporary directory
   */
  public static File getTempDir(final boolean aCreate) throws Exception
  {
    String wPath = COsFacilities.getTempPathWithouSeparatorChar();
    File wTempDir = new File(wPath);
    // Nothing is created when aCreate is false or the directory already exists. The mkdirs result
    // is not checked, so the File is returned either way.
    if (aCreate && !wTempDir.exists())
    {
      wTempDir.mkdirs();
    }
    return wTempDir;
  }

  /**
   * Get temporary directory given by system property name {@link #SYS_PROPERTY_TMPDIR}, creating
   * it if needed.
   * 
   * @return absolute path of the temporary directory
   */
  public static String getTempDirPath() throws Exception
  {
    return getTempDirPath(true);
  }

  /**
   * Get temporary directory given by system property name {@link #SYS_PROPERTY_TMPDIR}
   * 
   * @param aCreate if true insure the temporary directory exists, doesn't create it otherwise
   * @return absolute path of the temporary directory
   */
  public static String getTempDirPath(final boolean aCreate) throws Exception
  {
    // The absolute path of a File carries no trailing separator, unlike getTempPath.
    return getTempDir(aCreate).getAbsolutePath();
  }

  /**
   * Get path to following relative (sub-)directory of the temporary path,
   * the path always ends with the specific separator character
   * 
   * @param aSubPath relative directory name(s) to append at the end of the temporary directory path
   * 
   * @return full path to the temporary directory suffixed with given sub directories name
   */
  public static String getTempPath(final String aSubPath)
  {
    // 128 is only the initial capacity; longer paths grow the builder.
    StringBuilder wSB = new StringBuilder(128);

    // lets get the root temporary path
    wSB.append(getTempPath());
    // lets concat the sub-dir path
    wSB.append(aSubPath);
    // lets append the path separator character if there is not already at end of path
    if (wSB.charAt(wSB.length() - 1) != File.separatorChar) {
      wSB.append(File.separatorChar);
    }
    return wSB.toString();
  }

  /**
   * Get local path to user directory
   * 
   * @return local path to user directory
   */
  public static String getUserDirPath()
  {
    return System.getProperty(SYS_PROPERTY_USERDIR);
  }

  /**
   * Get file object on the local path to the user directory
   * 
   * @return File object on the local path to the user directory
   */
  public static File getUserDirFile()
  {
    return new File(System.getProperty(SYS_PROPERTY_USERDIR));
  }

  /**
   * Is the OS compliant with Unix family standards
   * 
   * @return true if the OS is compliant with the Unix family standards, false otherwise
   */
  public static boolean isOsUnixFamily()
  {
    return isUnix();
  }

  /**
   * Is the OS compliant with Unix family standards (file separator is '/')
   * 
   * @return true if the OS is compliant with the Unix family standards, false otherwise
   */
  public static boolean isUnix()
  {
    // Decided by the file separator alone, not by os.name. Any platform using '/' counts as Unix
    // and every other one as Windows (see isWindows).
    if (File.separatorChar == '/')
    {
      return true;
    }
    return false;

  }

  /**
   * Is the OS compliant with Windows family standards
   * 
   * @return true if the OS is compliant with the Windows family standards, false otherwise
   */
  public static boolean isWindows()
  {
    return !isUnix();
  }

  /**
   * Is the OS compliant with Windows 2000 standards
   * 
   * @return true if the OS is compliant with the Windows 2000 standards, false otherwise
   */
  public static boolean isOsWindows2000()
  {
    return isOsWindows2000(getOsName());
  }

  /**
   * Is the OS compliant with Windows 2000 standards
   * 
   * @param aOsName name of the OS
   * @return true if OsName contains key for this OS else false is returned
   */
  public static boolean isOsWindows2000(final String aOsName)
  {
    // The name-based checks are case-sensitive substring tests. aOsName must be non-null, and
    // several checks can be true for the same name.
    if (aOsName.indexOf(OSKEY_WIN2000) > -1)
    {
      return true;
    }
    return false;
  }

  /**
   * Is the OS compliant with Windows 2003 standards
   * 
   * @return true if the OS is compliant with the Windows 2003 standards, false otherwise
   */
  public static boolean isOsWindows2003()
  {
    return isOsWindows2003(getOsName());
  }

  /**
   * Is the OS compliant with Windows 2003 standards
   * 
   * @param aOsName name of the OS
   * @return true if OsName contains key for this OS else false is returned
   */
  public static boolean isOsWindows2003(final String aOsName)
  {
    if (aOsName.indexOf(OSKEY_WIN2003) > -1)
    {
      return true;
    }
    return false;
  }

  /**
   * Is the OS compliant with Windows family standards
   * 
   * @return true if the OS is compliant with the Windows family standards, false otherwise
   */
  public static boolean isOsWindowsFamily()
  {
    return isWindows();

  }

  /**
   * Is the OS compliant with Windows family standards
   * 
   * @param aOsName name of the OS
   * @return true if OsName contains key for this OS else false is returned
   */
  public static boolean isOsWindowsFamily(final String aOsName)
  {
    // True when any of the four keys appears in aOsName. Unlike isOsWindowsFamily(), which looks
    // only at the file separator, this can be false for a Windows name that contains none of them.
    if (!isOsWindowsXP(aOsName) &&
        !isOsWindows2000(aOsName) &&
        !isOsWindows2003(aOsName) &&
        !isOsWindowsNT(aOsName))
    {
      return false;
    }
    return true;
  }

  /**
   * Is the OS compliant with Windows NT standards
   * 
   * @return true if the OS is compliant with the Windows NT standards, false otherwise
   */
  public static boolean isOsWindowsNT()
  {
    return isOsWindowsNT(getOsName());
  }

  /**
   * Is the OS compliant with Windows NT standards
   * 
   * @param aOsName name of the OS
   * @return true if OsName contains key for this OS else false is returned
   */
  public static boolean isOsWindowsNT(final String aOsName)
  {
    if (aOsName.indexOf(OSKEY_WINNT) > -1)
    {
      return true;
    }
    return false;
  }

  /**
   * Is the OS compliant with Windows XP standards
   * 
   * @return true if the OS is compliant with the Windows XP standards, false otherwise
   */
  public static boolean isOsWindowsXP()
  {
    return isOsWindowsXP(getOsName());
  }

  /**
   * Is the OS compliant with Windows XP standards
   * 
   * @param aOsName name of the OS
   * @return true if OsName contains key for this OS else false is returned
   */
  public static boolean isOsWindowsXP(final String aOsName)
  {
    if (aOsName.indexOf(OSKEY_WINXP) > -1)
    {
      return true;
    }
    return false;
  }

  /**
   * Test and display system properties
   * 
   * @param args according java standard this method don't use any parameter
   */
  public static void main(String[] args)
  {
    System.out.println(COsFacilities.class.getName());
    System.out.println();
    try
    {
      // A failure is only reported on System.out; main still ends normally.
      printSystemProps(System.out);
    }
    catch (Exception e)
    {
      System.out.println("couldn't write to System.out.");
      System.out.println(e);
    }
  }

  /**
   * Display a set of system properties on the given print stream, the line separator being
   * displayed in hexa mode (see {@link #propertyToHexa(String)}).
   */
  public static void printSystemProps(final PrintStream ps)
  {
    displaySystemProperty(ps, SYS_PROPERTY_OSNAME);
    displaySystemProperty(ps, SYS_PROPERTY_OSARCH);
    displaySystemProperty(ps, SYS_PROPERTY_OSVERS);
    displaySystemProperty(ps, SYS_PROPERTY_JAVAVENDOR);
    displaySystemProperty(ps, SYS_PROPERTY_JAVACLASSVERS);
    displaySystemProperty(ps, SYS_PROPERTY_JAVAVERS);
    displaySystemProperty(ps, SYS_PROPERTY_FILESEP);
    displaySystemProperty(ps, SYS_PROPERTY_PATHSEP);
    // The line separator is shown in hex because its raw characters would break the line and the
    // column layout.
    displaySystemPropertyHexa(ps, SYS_PROPERTY_LINESEP);
  }

  /**
   * Convert any string into its hexadecimal form
   * 
   * @param aValue to convert
   * @return converted string from aValue, formated like following : 0x41,0x42,0x43 Note that empty
   *         is returned if no value or an empty value is given
   */
  private static String propertyToHexa(final String aValue)
  {
    StringBuilder hexStr = new StringBuilder();
    int i;
    if ((aValue != null) && (aValue.length() > 0))
    {
      for (i = 0; i < aValue.length(); i++)
      {
        if (i > 0)
        {
          hexStr.append(',');
        }
        // One entry per char, in lower-case hex with no zero padding: "\r\n" gives "0xd,0xa". Null
        // or empty input gives "".
        hexStr.append(HEXA_PREFIX).append(Integer.toString(aValue.charAt(i), 16));
      }
    }
    return hexStr.toString();
  }

}
