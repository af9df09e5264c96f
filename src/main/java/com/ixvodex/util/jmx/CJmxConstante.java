package com.ixvodex.util.jmx;

import java.util.ArrayList;
import java.util.List;

public class CJmxConstante
  { 
  /**
   * Prefix pour les MBeans JMX
   * Default JMX
   */
  public static String PREFIXNAME = "JMX";
  
  /**
   * Suffixe pour les MBeans JMX
   * DeFault MBean
   */
  public static String SUFFIXENAME = "MBean";
  
  /** Le package de compilation de l'objet implementant IJmxObjectMBean */
  public static final String PACKAGE_COMPIL = "com.ixvodex.x3.comm.util.generate.";
  
  /**
   * Lists candidate MBean class names, most specific first. For class B extending A:
   * PACKAGE_COMPIL+"JMXB", then PACKAGE_COMPIL+"JMXA". The class whose simple name is Object,
   * compared without case, is not included.
   */
  public static List<String> buildMBeanClassName(Object aObject)
    {
    List<String> wResult = new ArrayList<String>();
    wResult.add(PACKAGE_COMPIL+PREFIXNAME+aObject.getClass().getSimpleName());
    Class<?> wClass = aObject.getClass().getSuperclass();
    while(!wClass.getSimpleName().equalsIgnoreCase("Object"))
      {
      wResult.add(PACKAGE_COMPIL+PREFIXNAME+wClass.getSimpleName());
      wClass = wClass.getSuperclass();
      }
    return wResult;
    }
  }
