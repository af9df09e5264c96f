/*
 * Counts MBean registrations per observed class name, each in a CJmxCounter with 24 hour-of-day
 * slots. Names are kept sorted, and getNbCreate reports one line per class, such as "Foo=(9h=2;)".
 */
package com.ixvodex.util.jmx;

import java.util.Map;
import java.util.TreeMap;

public class JmxInfo implements JmxInfoMBean
  {
  Map<String, CJmxCounter> pNbCreate;
  String            pName = null;
  String            pDebug= null;
  
  @Override
  public String getName()
    {
    return pName;
    }
  
  public JmxInfo(String aName)
    {
    pNbCreate = new TreeMap<String, CJmxCounter>();
    pName = aName;
    }

  public void addElem(IJmxObjectMBean aJmxObject)
    {
    String wKey = aJmxObject.getObservableClassName(); 
    // The first registration of a class creates its counter and counts it at once, so it is never
    // recorded as zero.
    if(pNbCreate.get(wKey) == null )
      {
      pNbCreate.put(wKey, new CJmxCounter(wKey, 24));
      pNbCreate.get(wKey).addObject();;
      }
    else
      pNbCreate.get(wKey).addObject();;
    }

  @Override
  public String getNbCreate()
    {
    String result = "";
    for(String wClassName : pNbCreate.keySet())
      result+=wClassName+"=("+pNbCreate.get(wClassName).getCounter()+")\n";
    return result;
    }
  
  }
