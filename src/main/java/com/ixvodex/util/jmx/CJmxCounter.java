package com.ixvodex.util.jmx;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * Classe permettant le comptage d'un dans la classe JMX.<br> 
 * Supervision separe par les heures : Pour nbHour = 24 (0h -> 23h)<br>
 * Pour nbHour = 5, 5 "compteurs" sont supervises.<br>
 * A chaque utilisation de la methode addObject(), le compteur incremente l'heure
 * courante.<br>
 * D'autres stat sont fait dans la classe JMXInfo<br> 
 */
public class CJmxCounter
  {
  /**
   * Keys are hour slots 0 to pNbHour-1; the TreeMap keeps them sorted.
   */
  Map<Integer, Integer> pListCounter = new TreeMap<Integer, Integer>();
  int                   pNbHour      = 0;
  String                pName        = null;
  
  public CJmxCounter(String aName, int aNbHour)
    {
    pNbHour = aNbHour;
    pName   = aName;
    }
  
  public void addObject()
    {
    // With pNbHour 5, an event at 13h falls into slot 3. A pNbHour of 0 throws
    // ArithmeticException. Slots are never reset, so counts build up across days.
    int wHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) % pNbHour;
    if(pListCounter.get(wHour)!=null)
      pListCounter.put(wHour, pListCounter.get(wHour)+1);
    else
      pListCounter.put(wHour, 1);
    }
  
  public String getCounter()
    {
    String result = ""; 
    // Only slots with a count appear, for example "3h=2;7h=1;".
    for(int i=0;i<pNbHour;i++)
      {
      if(pListCounter.get(i)!=null)
        result += i+"h="+pListCounter.get(i)+";";
      }
    return result;
    }
  
  public int getNbElem()
    {
    int result = 0;
    // Total over all slots.
    for(int key : pListCounter.keySet())
      result=result + pListCounter.get(key);
    return result;
    }
  
  }
