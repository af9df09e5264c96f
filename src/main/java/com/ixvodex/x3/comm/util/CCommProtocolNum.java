package com.ixvodex.x3.comm.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;

/**
 * Gestion d'un ProtocolNum
 * 
 * Les ProtocolNum sont des int de 6 digits = Vers des 3 1er digits et Rang des 3 suivant
 * les vers serveur sont de la forme Decimal + AlphaNum
 * On se base sur la vers Major (140, 150 ou 160)
 * 
 */
public class CCommProtocolNum
{
  /*
   * Condition sur les valeurs
   */
  private static final int PROTOCOLNUMVERS_140 = 140;
  private static final int PROTOCOLNUMVERS_150 = 150;
  private static final int PROTOCOLNUMVERS_160 = 160;

  /** preffixe des messages d'erreur */
  private static final String MESS_PREFIX_UCPSBS = "Unable to convert protocol number.";

  /** prefixe du rang lorsqu'il est exprime par une lettre */
  final static String DOUBLE_ZERO = "00";

  /* libelles des traces */
  static final String LIB_METHODGRPN = "getRemoteProtocolNum";
  static final String LIB_METHODGRPNS = "getRemoteProtocolNumSrv";
  static final String LIB_NUM = "Num";
  static final String LIB_NUMS = "NumSrv";
  static final String LIB_PN = "ProtocolNum";
  static final String LIB_PNS = "ProtocolNumSrv";
  static final String LIB_RANK = "Rank";
  static final String LIB_VERS = "Vers";

  /** vers du protocole */
  private int pProtocolNum;

  /** vers du protocole */
  private int pProtocolNumVers;

  /** rang du protocole */
  private int pProtocolNumRank;

  /** tracer */
  private ITracer pTracer;

  /**
   * Ajout du rang : une lettre precedee de "00" si le rang est un code de caractere
   * entre 65 et 122, sinon 3 digits
   * 
   * @param aSB
   * @param aRank le rang du protocolnum
   * @return le stringbuilder mis a jour
   */
  private static StringBuilder appendRankInSB(StringBuilder aSB, int aRank)
  {
    // Ranks 65 to 122 are written as "00" plus the character with that code, e.g. 65 gives "00A",
    // so 150065 becomes "15000A". Every other rank is padded to 3 characters, e.g. 7 gives "007".
    if(aRank > 64 && aRank < 123)
    {
      aSB.append(DOUBLE_ZERO);
      aSB.append(convertRankToChar(aRank));
    }
    else
    {
      aSB.append(CStringFacilities.padNum2String(String.valueOf(aRank), 3));
    }
    return aSB;
  }

  private static StringBuilder appendVersInSB(StringBuilder aSB, int aVers)
  {
    aSB.append(CStringFacilities.padNum2String(String.valueOf(aVers), 3));
    return aSB;
  }

  /**
   * conversion du caractere rang en int rang
   * 
   * @param aChar caractere rang
   * @return code du caractere
   */
  private static int convertCharToRank(char aChar)
  {
    // The rank is the character's code, so 'A' gives 65.
    return aChar;
  }

  /**
   * Extraction du rang (caractere) du protocol nimerique sur le serveur
   * 
   * @param aProtocolNumSrv
   * @return le rang
   * @throws CCommException si format caractere de la vers inexact
   */
  private static int extractValidProtocolNumRank(String aProtocolNumSrv)
      throws CCommException
  {
    // When the last rank character is a letter, the rank is that character's code, e.g. "15000A"
    // gives 'A' = 65. Otherwise every rank character must be a digit.
    String wProtocolNumRank = extractProtocolNumRank(aProtocolNumSrv);

    /* on va regarder le dernier caractere qui peut etre un alphanum */
    int wRankLen = wProtocolNumRank.length();
    int wIdxlastChar = wRankLen - 1; // position du derinier caractere
    char wLastChar = wProtocolNumRank.charAt(wIdxlastChar);

    /* si c'est une lettre on la convertit en numerique */
    if(Character.isLetter(wLastChar))
      return convertCharToRank(wLastChar);

    /* on va donc avoir une vers uniquement numerique */
    for(int wI = 0; wI < wRankLen; wI++)
    {
      char wChar = wProtocolNumRank.charAt(wI);
      if(!Character.isDigit(wChar))
      {
        // The rank starts after the 3 version characters, hence the 1-based position wI + 4.
        String wMess = String.format("%s The protocolNum [%s] is not valid, "
                                         + "the %dth character [%s] is not a digit. The 'rank' part is wrong.",
            MESS_PREFIX_UCPSBS, aProtocolNumSrv, wI + 4, String.valueOf(wChar));
        throw new CCommException(54, wMess);
      }
    }
    // The rank has only digits and at most 3 of them, so it is 0 to 999. Adding it to vers * 1000
    // never reaches the next major, e.g. "15067" gives 67.
    return Integer.parseInt(wProtocolNumRank);
  }

  private static char convertRankToChar(int aRank)
  {
    return (char)aRank;
  }

  /**
   * Extraction du rang (les 3 digits de poids faibles i.e. les 3 derniers)
   * 
   * @param aRemoteProtocolNum
   * @return entier du rang
   */
  private static int extractRemoteProtocolNumRank(int aRemoteProtocolNum)
  {
    // These are the low 3 decimal digits, e.g. 150067 % 1000 = 67.
    return aRemoteProtocolNum % 1000;
  }

  /**
   * Extraction du rang (les chars qui suivent les 3 1er)
   * 
   * @param aProtocolNum
   * @return la chaine contenant le rang du protocolnum
   */
  private static String extractProtocolNumRank(String aProtocolNum)
  {
    // il est de taille 5 ou 6
    return aProtocolNum.substring(3);
  }

  /* gestion des vers */

  /**
   * Extraction de la major vers (3 digits de poids forts)
   * 
   * @param aRemoteProtocolNum
   * @return entier de la major vers
   */
  private static int extractRemoteProtocolNumVers(int aRemoteProtocolNum)
  {
    // For example, 150067 / 1000 = 150.
    return aRemoteProtocolNum / 1000;
  }

  /**
   * Extraction de la chaine version (les 3 chars de poids forts)
   * 
   * @param aProtocolNum
   * @return la chaine contenant la vers du protocolnum
   */
  private static String extractProtocolNumVers(String aProtocolNum)
  {
    // il est de taille 5 ou 6
    return aProtocolNum.substring(0, 3);
  }

  /**
   * conversion d'un protocol num serveur (la vers remotte)
   * 
   * @param aTracer
   * @param aRemoteProtocolNumSrv le protocolnum serveur
   * @return l'entier protocolnum
   * @throws CCommException si bug
   */
  public static int getRemoteProtocolNum(ITracer aTracer, String aRemoteProtocolNumSrv)
      throws CCommException
  {
    return convertFromProtocolNumSrv(aTracer, aRemoteProtocolNumSrv);
  }

  /**
   * conversion d'un protocol num serveur
   * 
   * @param aTracer le tracer
   * @param aProtocolNumSrv le protocolnum serveur string de 5 ou 6 caracteres
   * @return l'entier protocolnum
   * @throws CCommException si bug
   */
  public static int convertFromProtocolNumSrv(ITracer aTracer, String aProtocolNumSrv)
      throws CCommException
  {
    try
    {
      if(aProtocolNumSrv == null)
      {
        String wMess = String.format("%s The value to be converted is null.",
            MESS_PREFIX_UCPSBS);
        throw new CCommException(51, wMess);
      }

      // Only 5 or 6 characters are accepted: 3 for the major version, then 2 or 3 for the rank.
      // Any other length fails with why 51, and null has already failed with 51.
      int wProtocolNumSrvLen = aProtocolNumSrv.length();

      /* validation d'un format */
      if(wProtocolNumSrvLen >= 5 && wProtocolNumSrvLen <= 6)
      {
        // Upper-casing before any check makes a lowercase rank letter yield the code of its
        // capital, so "15000a" also gives 65.
        aProtocolNumSrv = aProtocolNumSrv.toUpperCase();
        // un peu longdans le principe (?!?) mais on reste souple sur le format
        for(int wI = 0; wI < wProtocolNumSrvLen; wI++)
        {
          // Every character must be a letter or a digit. The reported position is 1-based over the
          // whole string.
          char wChar = aProtocolNumSrv.charAt(wI);
          if(!Character.isLetterOrDigit(wChar))
          {
            String wMess = String.format("%s The protocolNum [%s] is not valid, "
                                             + "the %dth character [%s] is not a digit or a letter.",
                MESS_PREFIX_UCPSBS, aProtocolNumSrv, wI + 1, String.valueOf(wChar));
            throw new CCommException(54, wMess);
          }
        }

        /* la vers major du protocolnum */
        int wProtocolNumVers = extractValidProtocolNumVers(aProtocolNumSrv);

        /* on compose la vers commerciale a partie des prefixes 3 char :
         * - la major obligatoire : 3 1er Digit
         */
        wProtocolNumVers *= 1000;
        /* - le rang optionnel apres le vers major : 3 derniers digits */
        wProtocolNumVers += extractValidProtocolNumRank(aProtocolNumSrv);

        /* petit cout de debug... */
        if(traceDebugOn(aTracer))
          traceGetRemoteProtocolNum(aTracer, aProtocolNumSrv,
              extractRemoteProtocolNumVers(wProtocolNumVers),
              extractRemoteProtocolNumRank(wProtocolNumVers), wProtocolNumVers);

        // The result is major * 1000 + rank, e.g. "150067" gives 150 * 1000 + 67 = 150067.
        return wProtocolNumVers;
      }
      else
      {
        String wMess = String.format("%s The length of the value is [%d]. Must be 5 or 6.",
            MESS_PREFIX_UCPSBS, wProtocolNumSrvLen);
        throw new CCommException(51, wMess);
      }
    }
    catch(CCommException aCCommE)
    {
      // Rethrown as is, so the specific why (51 or 54) set above is not replaced by the generic 51
      // below.
      throw aCCommE;
    }
    catch(Exception aE)
    {
      // Any other failure, such as a null tracer reaching traceDebugOn, is wrapped as why 51
      // together with the input value.
      String wMess = String.format("%s The value to be converted is [%s]. %s",
          MESS_PREFIX_UCPSBS, aProtocolNumSrv, aE.getLocalizedMessage());
      throw new CCommException(51, aE, wMess);
    }
  }

  /**
   * extraction et validation de la major de la vers à partir du protocolnum serveur
   * 
   * @param aProtocolNum le protocolNum serveur sous forme de chaine
   * @return l'entier version majeure de la version protocole
   * @throws CCommException si bug
   */
  private static int extractValidProtocolNumVers(String aProtocolNum)
      throws CCommException
  {

    String wStr = extractProtocolNumVers(aProtocolNum);

    /* l'extraction est correcte mais on controle que ce n'est pas bidon en desagreant la vers
     * on va le faire directement la.. c'est tp sale mais tp pratique
     */
    int wStrLen = wStr.length();
    // The 3 version characters must all be digits (why 54), and the major must be 140, 150 or 160
    // (why 51).
    for(int wI = 0; wI < wStrLen; wI++)
    {
      char wChar = wStr.charAt(wI);
      if(!Character.isDigit(wChar))
      {
        String wMess = String.format("%s The protocolNum [%s] is not valid, "
                                         + "the %dth character [%s] is not a digit. The 'version' part is wrong.",
            MESS_PREFIX_UCPSBS, aProtocolNum, wI + 1, String.valueOf(wChar));
        throw new CCommException(54, wMess);
      }
    }

    int wProtocolNumVers = Integer.parseInt(wStr);

    if(wProtocolNumVers != PROTOCOLNUMVERS_140 && wProtocolNumVers != PROTOCOLNUMVERS_150
        && wProtocolNumVers != PROTOCOLNUMVERS_160)
    {
      String wMess = String.format("%s The major version [%d] of the protcolnum [%s] is not valid. Must be %d, %d ou %d.",
          MESS_PREFIX_UCPSBS, wProtocolNumVers, aProtocolNum, PROTOCOLNUMVERS_140,
          PROTOCOLNUMVERS_150, PROTOCOLNUMVERS_160);
      throw new CCommException(51, wMess);
    }

    return wProtocolNumVers;
  }

  /**
   * construction d'un protocolnum sur le serveur (num+car)
   * 
   * @param aTracer
   * @param aRemoteProtocolNum
   * @return protocolnum des serveurs
   */
  public static String getRemoteProtocolNumSrv(ITracer aTracer, int aRemoteProtocolNum)
  {
    return convertToProtocolNumSrv(aTracer, aRemoteProtocolNum);
  }

  /**
   * Conversion du protocolnum client en protocolnum serveur
   * 
   * @param aTracer
   * @param aRemoteProtocolNum
   * @return le protocolnum du serveur
   */
  public static String convertToProtocolNumSrv(ITracer aTracer, int aRemoteProtocolNum)
  {
    // No validation happens here. The number is only split into major and rank and rebuilt as
    // text, e.g. 150067 gives "150067".
    int wProtocolNumVers = extractRemoteProtocolNumVers(aRemoteProtocolNum);
    int wProtocolNumRank = extractRemoteProtocolNumRank(aRemoteProtocolNum);

    // le protocol construit
    String wProtocolNumSrv = buildProtocolNumSrv(wProtocolNumVers, wProtocolNumRank);

    // petit cout de debug...
    if(traceDebugOn(aTracer))
      traceGemoteProtocolNumSrv(aTracer, aRemoteProtocolNum, wProtocolNumVers,
          wProtocolNumRank, wProtocolNumSrv);

    return wProtocolNumSrv;
  }

  /**
   * construction d'un protocolnum sur le serveur
   * 
   * pattern = [Vers3digits] + ["00" + lettre | Rank3digits]
   * 
   * @param aProtocolNumVers
   * @param aProtocolNumRank
   * @return le protocolnum serveur
   */
  private static String buildProtocolNumSrv(int aProtocolNumVers, int aProtocolNumRank)
  {
    StringBuilder wSB = new StringBuilder();

    appendVersInSB(wSB, aProtocolNumVers);

    /* - le rang : une lettre ou 3 digits */
    appendRankInSB(wSB, aProtocolNumRank);

    // retour
    return wSB.toString();
  }

  /**
   * Test de la version majeure du protocolnum en parametre
   * 
   * @param aProtocolNum
   * @param aProtocolVers
   * @return vrai si la version majeure est correcte
   */
  public static boolean isRemoteProtocolVers(int aProtocolNum, int aProtocolVers)
  {
    // Only the major part is compared, e.g. 150067 matches 150.
    if(extractRemoteProtocolNumVers(aProtocolNum) == aProtocolVers)
      return true;
    else
      return false;
  }

  /* 2 petites methodes de trace */

  private static boolean traceDebugOn(ITracer aTracer)
  {
    // Trace buffers are built only when the tracer accepts level 9. A null tracer throws
    // NullPointerException here.
    return aTracer.traceLevelFilter(9);
  }

  /**
   * trace du getRemoteProtocolNumSrv
   * 
   * @param aTracer
   * @param aNum
   * @param aVers
   * @param aRank
   * @param aProtocolNumSrv
   */
  private static void traceGemoteProtocolNumSrv(ITracer aTracer, int aNum, int aVers,
                                                int aRank, String aProtocolNumSrv)
  {
    // The buffer is taken from the tracer and handed back after the trace. Keep popTraceBuffer and
    // pushTraceBuffer paired.
    CTraceBuffer wTB = aTracer.popTraceBuffer();

    wTB.appendMethodName(LIB_METHODGRPNS);
    wTB.appendDescr(LIB_NUM, aNum);
    wTB.appendDescr(LIB_VERS, aVers);
    wTB.appendDescr(LIB_RANK, aRank);
    wTB.appendDescr(LIB_PNS, aProtocolNumSrv);

    aTracer.trace(CCommProtocolNum.class, 9, wTB);

    aTracer.pushTraceBuffer(wTB);
  }

  /**
   * trace du getRemoteProtocolNum
   * 
   * @param aTracer
   * @param aNumSrv
   * @param aVers
   * @param aRank
   * @param aProtocolNum
   */
  private static void traceGetRemoteProtocolNum(ITracer aTracer, String aNumSrv,
                                                int aVers, int aRank, int aProtocolNum)
  {
    // trace ...
    CTraceBuffer wTB = aTracer.popTraceBuffer();

    wTB.appendMethodName(LIB_METHODGRPN);
    wTB.appendDescr(LIB_NUMS, aNumSrv);
    wTB.appendDescr(LIB_VERS, aVers);
    wTB.appendDescr(LIB_RANK, aRank);
    wTB.appendDescr(LIB_PN, aProtocolNum);

    aTracer.trace(CCommProtocolNum.class, 9, wTB);

    aTracer.pushTraceBuffer(wTB);
  }

  /**
   * controle simple de protocolnum
   */
  private static int validProtocolNum(int aProtocolNum)
      throws CCommException
  {
    // Only protocol numbers up to 150067 are accepted. That exact value returns at once, and any
    // other value must print as 6 characters and not exceed it.
    if(150067 == aProtocolNum)
      return aProtocolNum;

    int wProtocolNumLen = String.valueOf(aProtocolNum).length();
    
    if(wProtocolNumLen != 6)
    {
      String wMess = String.format("The protocolNum [%s] is not valid, it must have a %d digits length.",
          aProtocolNum,6);
      throw new CCommException(54,wMess);
    }

    // le test de conformite de la version qui me semble le plus pertinent
    if(aProtocolNum > 150067)
    {
      String wMess = String.format("The protocolNum [%s] is not valid, " 
                                   + "it's greater than the current protocol [%s] supported by the client."
                                   ,aProtocolNum,150067);
      throw new CCommException(54,wMess);
    }
    
    return aProtocolNum;
  }

  // ------------------- Construction et accesseurs ------------------- //
  public static CCommProtocolNum newFromProtocolNum(ITracer aTracer, String aProtocolNum)
      throws CCommException
  {
    // The server string is parsed, then the constructor validates the number. "15000A" gives
    // 150065 and passes. "160001" parses, since 160 is an accepted major, but the constructor then
    // rejects it with why 54.
    return new CCommProtocolNum(aTracer, convertFromProtocolNumSrv(aTracer, aProtocolNum));
  }

  /**
   * constructeur du CCommProtocolNum a partir du int
   * 
   * @param aProtocolNum version du protocole
   * @throws CCommException si format version bidon
   */
  private CCommProtocolNum(ITracer aTracer, int aProtocolNum)
      throws CCommException
  {
    // Validation runs before version and rank are derived, so a rejected value never yields an
    // object.
    pTracer = aTracer;

    // validation
    pProtocolNum = validProtocolNum(aProtocolNum);

    // extraction de vers majeure & rang
    pProtocolNumVers = extractRemoteProtocolNumVers(pProtocolNum);
    pProtocolNumRank = extractRemoteProtocolNumRank(pProtocolNum);
  }

  /**
   * getProtocolNum, qui n'est jamais que le int du constructeur
   * 
   * @return le protocolnum sui a servi à initialiser l'objet en int
   */
  public int getProtocolNum()
  {
    return pProtocolNum;
  }

  /**
   * remontee de la vers du protocole
   * 
   * @return la version majeure du protocolnum de l'objet
   */
  public int getProtocolNumVers()
  {
    return pProtocolNumVers;
  }

  /**
   * remontee de la rang du protocole
   * 
   * @return le rang du protocolnum de l'objet
   */
  public int getProtocolNumRank()
  {
    return pProtocolNumRank;
  }

  /**
   * retour sous forme de chaine du protocolnum du serveur
   * 
   * @return la chaine vers du protocolnum
   */
  public String getRemoteProtocolNumSrv()
  {
    // The string is rebuilt on each call and traced with the tracer given at construction.
    String wProtocolNumSrv = buildProtocolNumSrv(getProtocolNumVers(),
        getProtocolNumRank());

    // petit cout de debug...
    if(traceDebugOn(pTracer))
      traceGemoteProtocolNumSrv(pTracer, getProtocolNum(), getProtocolNumVers(),
          getProtocolNumRank(), wProtocolNumSrv);

    return wProtocolNumSrv;
  }

  @Override
  public String toString()
  {
    // This is the decimal number, not the server string: 150065 prints "150065", not "15000A".
    return String.valueOf(getProtocolNum());
  }
}
