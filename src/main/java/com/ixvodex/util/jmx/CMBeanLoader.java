package com.ixvodex.util.jmx;

import com.ixvodex.util.CException;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IIdentifiable;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class CMBeanLoader
  {
  /**
   * Created on the first call to getMBeanServer and shared after that.
   */
  private static CMBeanLoader sMBeanServer               = null;
  private int                 pIdx                       = 0;
  private ITracer   pTracer                    = null;
  
  public static CMBeanLoader getMBeanServer()
    {
    if(sMBeanServer==null)
      {
      sMBeanServer = new CMBeanLoader();
      return sMBeanServer;
      }
    else
      return sMBeanServer; 
    }
  
  /** Le MBeans serveur */
  private MBeanServer          pMBeanServer         = null;
  
  /** La liste des objects */
  private Map<String, ObjectName> pObservables         = null;
  
  /** La liste des MBeans */
  private Map<String, IJmxObjectMBean> pJMXBean              = null;

  /** Le bean mbean pour l'ensemble des object instancier */
  private JmxInfo                  pJmxCounter           = null;


  
  /**
   * Le constructeur par defaut du MBeans server
   */
  private CMBeanLoader()
    {
    // Beans are registered in the JVM's platform MBean server.
    pMBeanServer  = ManagementFactory.getPlatformMBeanServer();
    pObservables = new HashMap<String, ObjectName>();
    pJMXBean     = new HashMap<String, IJmxObjectMBean>();
    pJmxCounter = new JmxInfo("ClassCount");
    try
      {
      // The class counter is registered as "<package of JmxInfo>:name=JMXClass". A failure here is
      // ignored and the loader stays usable.
      ObjectName wObj = new ObjectName(pJmxCounter.getClass().getPackage().getName()+":name=JMXClass"); 
      pMBeanServer.registerMBean(pJmxCounter, wObj);
      }catch(Exception e){}
    }

  /**
   * Ajout d'un object sous la forme JMX
   * @param aObject
   */
  public void addMBean(IIdentifiable aObject)
    {
    try
      {
      // With no tracer set, the null tracer is used.
      if(pTracer==null)
        pTracer   = CTracerNull.getInstance();

      // Before each add, beans whose observable has become null are unregistered.
      checkNotDestroyMBean();

      String packageName = aObject.getClass().getPackage().getName();
      String className = aObject.getClass().getName();
      String wObjectNameStr = packageName + getPrefixObjectName(aObject) + ":name=" + className ;

      // pIdx makes every name unique, even for the same id, and is incremented even when no bean
      // class is found. Package p, class p.X and id "Srv12" give "pSrv:name=p.X_Srv12_0".
      ObjectName wObjName = new ObjectName(wObjectNameStr + "_" + aObject.getIdObservable() + "_" + (pIdx++));
      IJmxObjectMBean wJmxBean = getJmxBean(aObject);
      // null when no JMX class loads or it cannot be instantiated; nothing is then registered or
      // counted.
      if (wJmxBean!=null)
        {
        pMBeanServer.registerMBean(wJmxBean, wObjName);
        pJmxCounter.addElem(wJmxBean);
        if(pObservables != null)
          {
          String objectId = aObject.getClass().getName()+aObject.getIdObservable();
          // Both maps use the key class name + id, the one removeMBean(IIdentifiable) looks up.
          pObservables.put(objectId, wObjName);
          pJMXBean.put(objectId,wJmxBean);
          }
        pTracer.trace(this, "JMX BeanServer : load " + wObjectNameStr);
        }
      }
    catch(Exception e)
      {
      pTracer.trace(this, "JMX BeanServer : failed to load " + aObject.getClass().getSimpleName() + " Exception " + e);
      pTracer.trace(this, "JMX BeanServer : load " + CException.eToString(e));
      }
    }

  /**
   * Prefix des id des package,.<br>
   * Si l'id se termine par un chiffre, ses deux derniers caracteres sont retires.<br> 
   * @param aObject l'objet observable
   * @return le prefixe
   */
  private static String getPrefixObjectName(IIdentifiable aObject)
    {
    // "Pool12" gives "Pool", "A1" is kept because it is only 2 characters long, and null gives "".
    String wId = aObject.getIdObservable();
    if(wId!=null&&wId.length()>2&&Character.isDigit(wId.charAt(wId.length() - 1)))
      return wId.substring(0,wId.length()-2);
    if(wId!=null)
      return wId;
    return "";
    }
  
  /**
   * Suppression d'un MBean
   */
  public void removeMBean(IIdentifiable aObject)
    {
    if(pObservables != null)
      {
      final ObjectName wObjectName = pObservables.get(aObject.getClass().getName() + aObject.getIdObservable());
      try
        {
        pMBeanServer.unregisterMBean(wObjectName);
        pObservables.remove(aObject.getClass().getName() + aObject.getIdObservable());
        pJMXBean.remove(aObject.getClass().getName() + aObject.getIdObservable());
        }
      catch(Exception e)
        {
        }
      }
    }

  /**
   * Suppression des object detruit.
   */
  private void checkNotDestroyMBean()
    { 
    for(String item : pJMXBean.keySet()) 
      {
      try
        {
        final IJmxObjectMBean wObject = pJMXBean.get(item);
        // A bean whose observable is null is unregistered by its map key.
        if(wObject.getObservable()==null)
          {
          // Destruction de l'object potentiel qui aurait ete detruit
          // Pas normal !!!
          removeMBean(item);
          }
        }
      catch(Exception e)
        {
        e.printStackTrace();
        }         
      }
    }
  
  
  /**
   * Suppression d'un MBean
   */
  public void removeMBean(IJmxObjectMBean aObject)
    {
    if (pObservables!=null)
      {
      try
        {
        pMBeanServer.unregisterMBean(aObject.getObjectName());
        pObservables.remove(aObject);
        }
      catch(Exception e)
        {
        }
      }
    }
  
  /**
   * Suppression d'un MBean
   */
  public void removeMBean(String aObject)
    {
    if (pObservables!=null)
      {
      try
        {
        // The key is the one built in addMBean. Errors, including an unknown key, are ignored.
        ObjectName wObjectName = pObservables.get(aObject);
        pMBeanServer.unregisterMBean(wObjectName);
        pObservables.remove(aObject);
        }
      catch(Exception e)
        {
        }
      }
    }
  /**
   * Charge un object d'instrumentation
   * @param aObject IIdentifiable Object
   * @return MBean IIdentifiable Object
   */
  private IJmxObjectMBean getJmxBean(Object aObject)
    {
    // On tente de charger l'objet Jmx de l'objet
    // Nom de la classe préfixé par JMX
    // Exemple : objet de classe ABC => JMXABC
    List<String> wClassNames = CJmxConstante.buildMBeanClassName(aObject);
    Object wObj = null;
    Class<?> wClass = null;
    // The first name that loads wins; names that fail to load are skipped.
    for(int i=0;i<wClassNames.size();i++)
      {
      final String wClassName = wClassNames.get(i);
      try 
        {
        wClass = Class.forName(wClassName);
        if(wClass!=null)
          break; 
        } 
      catch(Exception e) {} 
      }
    if(wClass==null)
      {
      pTracer.trace(this, "JMX BeanServer : Failed to load " + aObject.getClass().getSimpleName()+"[No MBean class available]");
      return null;
      }
    // Si trouvé, on tente d'instancier l'objet
    try 
      { 
      // Needs an accessible no-arg constructor; instantiation errors are ignored and lead to the
      // null return below.
      wObj = wClass.newInstance();
      } 
    catch(Exception e) {}
  
    // L'instanciation s'est bien déroulée on a récupéré un JMX Bean valide
    // On le positionne à l'aide de l'objet métier comme paramètre
    if ((wObj!=null) && (wObj instanceof IJmxObjectMBean))
      {
      ((IJmxObjectMBean)wObj).setObservable(aObject);
      return (IJmxObjectMBean)wObj;
      }
    // Des anomalies se sont produites : on renvoi null
    pTracer.trace(this, "JMX BeanServer :can't load " + wClass.getSimpleName());
    return null;
    }
  
  }
