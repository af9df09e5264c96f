package com.ixvodex.util;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Classe de base pour tout les objets de cet package.
 * <p>
 * Permet la gestion de la trace par un log au travers des méthodes write.
 * <p>
 */
public class CXBaseObject {

  /**
   * Constructeur de la class initialise à null le log.
   *
   */
  public CXBaseObject () {
    // With no log, every write is a no-op, logOpen() returns false and logGetInfo() and
    // logGetName() return EMPTY.
    this(null);
  }

  /**
   * Constructeur de la class.
   * 
   * @param aXLog The log
   */
  public CXBaseObject (IXLog aXLog) {
    setLog(aXLog);
  }

  // ------- Gestion du Log ------------------------------------------------

  /**
   * Positionne le CXLog.
   *
   * @param       aXLog   LOG
   ***********************************************************************************
   *
   */
  public void setLog (IXLog aXLog) {

    // Null is accepted and turns logging off for this object.
    pXLog = aXLog;

  }

  // ----- Gestion du log --------------------------------------------------

  /**
   * Retourne une référence sur le CXLog.
   * 
   * @return Le CXLog.
   */
  public IXLog getLog () {

    return pXLog;

  }

  /**
   * Ouvre le fichier de log.
   * 
   * @return       true si le Log est correctement ouvert. <br>
   */
  public boolean logOpen () {

    // Every log method goes through getLog(), so a subclass that overrides getLog() decides which
    // log is used.
    if (getLog() != null) {
      return getLog().logOpen();
    }
    else {
      return false;
    }
  }

  /**
   * Ecrit un message dans le Log.
   * 
   * @param       aFormat        Format du message préparé par l'appelant suivant les règles décrite dans la méthode format.
   * @param       aValueA   Valeur A.
   */
  public void logSprintf (String aFormat, String aValueA) {
    // The message is formatted even when no log is set; only the write itself is skipped.
    logWrite(CStringFacilities.sprintf(aFormat, aValueA));
  }

  /**
   * Ecrit un message dans le Log.
   * 
   * @param       aFormat        Format du message préparé par l'appelant suivant les règles décrite dans la méthode format.
   * @param       aValueA   Valeur A.
   * @param       aValueB   Valeur B.
   */
  public void logSprintf (String aFormat, String aValueA, String aValueB) {
    logWrite(CStringFacilities.sprintf(aFormat, aValueA, aValueB));
  }

  /**
   * Ecrit un message dans le Log.
   * 
   * @param       aFormat        Format du message préparé par l'appelant suivant les règles décrite dans la méthode format.
   * @param       aValueA   Valeur A.
   * @param       aValueB   Valeur B.
   * @param       aValueC   Valeur C.
   */
  public void logSprintf (String aFormat, String aValueA, String aValueB, String aValueC) {
    logWrite(CStringFacilities.sprintf(aFormat, aValueA, aValueB, aValueC));
  }

  /**
   * Ecrit le contenu de t'un CXFileText dans le Log.
   *
   * @param    aFile Fichier à Logguer.
   ***********************************************************************************
   *
   */
  public void logWrite (CXFileText aFile) {

    if (getLog() != null) {
      getLog().logWrite(aFile);
    }
  }

  /**
   * Ecrit un message dans le log clos par logEndStep. ATTTENTION: doit être clos par logEndStep
   *
   * @param    aText Message à écrire dans le log.
   ***********************************************************************************
   *
   */
  public void logBeginStep (String aText) {
    // Each call must be matched by a later logEndStep().
    if (getLog() != null) {
      getLog().logBeginStep(aText);
    }
  }

  /**
   * Ecrit le contenu d'un Properties dans le Log.
   * 
   * @param    aProp        Precoditions.
   * @param  aText Message à écrire dans le log.
   */
  public void logWrite (Properties aProp, String aText) {

    // A null Properties writes nothing, not even the step header, so no logEndStep is owed.
    if (aProp == null) {
      return;
    }
    else {

      // This opens the step that logEndStep below closes, so every entry is logged inside it.
      logBeginStep(aText);

      // Properties is a Hashtable, so entries come out in hash order rather than insertion order.
      // Each one is written as its Map.Entry text, in key=value form.
      Iterator           wIt = aProp.entrySet().iterator();
      Map.Entry          wEnt;

      while (wIt.hasNext()) {
        wEnt = (Map.Entry) wIt.next();
        logWrite(wEnt.toString());
      }

      logEndStep();
    }
  }

  /**
   * Clos le précédant logBeginStep.
   * 
   * @return la String "".
   * @see #logBeginStep
   */
  public String logEndStep () {
    if (getLog() != null) {
      getLog().logEndStep();
    }

    // Returns EMPTY whether or not a log is set.
    return EMPTY;
  }

  /**
   * Ecrit un message dans le Log.
   * 
   * @param       aText        Message à écrire dans le log.
   */
  public void logWrite (String aText) {
    if (getLog() != null) {
      getLog().logWrite(aText);
    }
  }

  /**
   * Ecrit un Throwable dans le Log.
   *
   * @param    e Throwable à logguer.
   ***********************************************************************************
   *
   */
  public void logWrite (Throwable e) {
    if (getLog() != null) {
      getLog().logWrite(e);
    }
  }

  /**
   * Ecrit un message dans le log sous la forme xxxxxxx : valeur.
   * 
   * @param      aId Identifiant du message.
   * @param      aValue Valeur booléenne du message.
   */
  public void logWriteDescr (String aId, boolean aValue) {
    // substring(1) drops the first character of the text built by toStringDescr.
    logWrite(CStringFacilities.toStringDescr(aId, aValue).substring(1));
  }

  /**
   * Ecrit un message dans le log sous la forme xxxxxxx : valeur.
   * 
   * @param      aId Identifiant du message.
   * @param      aValue Valeur Int du message.
   */
  public void logWriteDescr (String aId, int aValue) {
    logWrite(CStringFacilities.toStringDescr(aId, aValue).substring(1));
  }

  /**
   * Ecrit un message dans le log sous la forme xxxxxxx : valeur.
   * 
   * @param      aId Identifiant du message.
   * @param      aValue Valeur Long du message.
   */
  public void logWriteDescr (String aId, long aValue) {
    logWrite(CStringFacilities.toStringDescr(aId, aValue).substring(1));
  }

  /**
   * Ecrit un message dans le log sous la forme xxxxxxx : valeur.
   * 
   * @param      aId Identifiant du message.
   * @param      aValue Valeur String du message.
   */
  public void logWriteDescr (String aId, String aValue) {
    logWrite(CStringFacilities.toStringDescr(aId, aValue).substring(1));
  }

  /**
   * Ecrit un Titre dans le Log.
   *
   * @param aString la Chaîne a écrire en Titre.
   ***********************************************************************************
   *
   */
  public void logWriteTitle (String aString) {

    if (getLog() != null) {
      getLog().logWriteTitle(aString);
    }
  }

  /**
   * Retourne les informations sur le CXLog.
   * <p>
   *
   * @return      Informations.
   ***********************************************************************************
   *
   */
  public String logGetInfo () {

    if (getLog() != null) {
      return getLog().logGetInfo();
    }
    else {
      return EMPTY;
    }
  }

  /**
   * Retourne le nom du fichier de log.
   * 
   * @return Nom du fichier de log.
   */
  public String logGetName () {
    if (getLog() != null) {
      return getLog().logGetName();
    }
    else {
      return EMPTY;
    }
  }

  // ========================= Variables Publiques =====================================

  /** Constante chaine vide. */
  public static final String EMPTY                  = "";

  // =========================== Variables Privées =====================================

  private IXLog              pXLog                  = null;

}
