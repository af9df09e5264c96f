package com.ixvodex.util.tester;

import com.ixvodex.util.CStringFacilities;

import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Données relatives à la configuration du testeur
 * accessibles dans l'environnement du test
 */
public class CConfigTester extends Properties
{

    private static final long serialVersionUID = 3257569490463437108L;

 /**
   * Crée et charge toutes les propriétés depuis la ligne de commande
   * donnée en paramètre
   * @param aArgs Tableau de chaines contenant la ligne de commande
   */
  public CConfigTester(String []aArgs)
  {
    initProperties(aArgs);
  }

  public CConfigTester()
  {
    super();
  }

  /*
   * Initialise les propriétés
   * à partir d'un tableau de chaines
   */
  private void initProperties(String []aArgs)
  {
    // A null array leaves the object empty. With several arguments, a key repeated in a later
    // argument overwrites the earlier value.
    if (aArgs != null)
    {
      int wMax = aArgs.length;
      for (int wI = 0; wI < wMax; wI++)
        initProperties(aArgs[wI]);
    }
  }

  /*
   * Initialise les propriétés
   * à partir d'une chaine
   */
  private void initProperties(String aArgs)
  {
    if (aArgs != null && aArgs.length() > 0)
    {
      StringTokenizer wPair_tokenizer = new StringTokenizer(aArgs,"&");
      while (wPair_tokenizer.hasMoreTokens())
      {
        String wPair = wPair_tokenizer.nextToken();
        int    wPos  = wPair.indexOf('=');
        // Pairs without '=' or with an empty key are skipped: "a=1&b=&=x&c" stores a="1" and b="".
        if (wPos > 0)
        {
          String wKey = wPair.substring (0,wPos);
          String wValue;
          if (wPos < wPair.length() - 1)
            wValue = wPair.substring (wPos+1);
          else
            wValue = "";
          put(wKey,wValue);
        }
      }
    }
  }

  /**
   * Shows each name from propertyNames with its own value, one entry per line.
   */
  public String toStringDescr()
  {
    StringBuilder    wSB    = new StringBuilder();
    Enumeration<?>   wKeys  = this.propertyNames();
    for (int wI = 0; wKeys.hasMoreElements(); wI++)
    {
      if (wI > 0)
        wSB.append('\n');
      String wKey = (String)wKeys.nextElement();
      CStringFacilities.addInStringDescr(wSB, wKey, this.getProperty(wKey));
    }
    return wSB.toString();
  }
}
