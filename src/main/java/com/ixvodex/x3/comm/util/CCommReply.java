package com.ixvodex.x3.comm.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CBytesBuffer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IBytesBuffer;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.reply.CReply;
import com.ixvodex.util.reply.CReplyMessages;
import com.ixvodex.util.xml.CXmlFacilities;

import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * Reply of a communication call. It adds to CReply a value that is either a string or binary
 * bytes, the why taken from a failing CCommException, and a duration in seconds.
 */
public class CCommReply extends CReply implements IDescriber
{
  /** le raison sous forme de lib */
  public static final String LABEL_WHY = "why";

  /** libellé associé à la longueur de la value binaire */
  static final String LIB_LENGHT_OF_BIN_STRING = "BinValue.length";

  /** libellé associé à la value texte */
  static final String LIB_WALUE_STRING = "StringValue";

  /** libellé associé à la duree */
  static final String LIB_DURATION = "Duration";

  /** libelle du kind of value */
  static final String LIB_KIND_OF_VALUE = "KindOfValue";

  /** libellé associé à la propriété hasThrowable */
  static final String LIB_HASTHROWABLE = "hasThrowable";

  /** libellé associé à la propriété Throwable */
  static final String LIB_THROWABLE = "Throwable";

  /** libelé type string */
  public static final String LABEL_STR = "string";

  /** libelé type string : binaire */
  public static final String LABEL_BIN = "binary";

  /** libellé type string : indefini (sans que ce soit une erreur) */
  public static final String LABEL_UNKNOWN = "???";

  /** format de la duree */
  private static final String DURATION_FORMAT = "###0.###";

  /** formateur de la duree */
  protected static DecimalFormat sDurationFormatter = new DecimalFormat(DURATION_FORMAT);

  /*
   * Types de valeurs associées à la Value d'une réponse
   */

  /** indique que la value est de type String */
  private static final int TYP_STR = 1;

  /** indique que la value est de type Bin */
  private static final int TYP_BIN = 2;

  // Donnees de la socket /////////////////////////////////

  /** buffer des donnees binaires */
  IBytesBuffer pBytesBuffer = null;

  /** str value */
  private String pStrValue = null;

  /** Raison de problemes sous forme de numeric */
  private int pCommExceptionWhy = -1;

  /** duree de la commande */
  private double pDuration = 0.0;

  /** tag XML data */
  private static final String TAG_DATA = "DATA";

  /**
   * Constructeur
   * 
   * @param aReply
   */
  public CCommReply(CReply aReply)
  {
    super(aReply);
  }

  /**
   * Constructeur
   * 
   * @param aReply
   * @param aReplyMessages
   */
  public CCommReply(CReply aReply, CReplyMessages aReplyMessages)
  {
    super(aReply, aReplyMessages);
  }

  /**
   * Constructeur
   * 
   * @param aStatus
   */
  public CCommReply(int aStatus)
  {
    super(aStatus);
  }

  /**
   * Constructeur CCommReply(orderId, status)
   * 
   * @param aOrderId
   * @param aStatus
   */
  public CCommReply(int aOrderId, int aStatus)
  {
    super(aOrderId, aStatus);
  }

  /**
   * Constructeur CCommReply(orderId, status, Replymessages)
   * 
   * @param aOrderId
   * @param aSTAT
   * @param aReplyMessages
   */
  public CCommReply(int aOrderId, int aSTAT, CReplyMessages aReplyMessages)
  {
    super(aOrderId, aSTAT, aReplyMessages);
  }

  /**
   * Constructeur CCommReply(orderId, throwable)
   * 
   * @param aOrderId
   * @param e
   */
  public CCommReply(int aOrderId, Throwable e)
  {
    super(aOrderId, e);
    // The why is copied after the base constructor has recorded the throwable.
    storeCommExceptionWhy(e);
  }

  /**
   * Constructeur CCommReply(throwable)
   * 
   * @param e
   */
  public CCommReply(Throwable e)
  {
    super(e);
    storeCommExceptionWhy(e);
  }

  /**
   * Ajout de donnees binaires
   * 
   * @param aAddedBuffer
   * @throws CCommException
   */
  public void addBinValue(byte[] aAddedBuffer)
      throws CCommException
  {
    addBinValue(aAddedBuffer, 0, aAddedBuffer.length);
  }

  /**
   * Ajout de donnees binaires d'un buffer partiellemt rempli
   * 
   * @param aAddedBuffer
   * @param aAddedOffset
   * @param aAddedLen
   * @throws CCommException
   */
  public void addBinValue(byte[] aAddedBuffer, int aAddedOffset, int aAddedLen)
      throws CCommException
  {
    try
    {
      // The first chunk goes through setValue, which also clears any string value. Later chunks
      // are appended to the existing buffer. Any failure becomes why 106.
      if(pBytesBuffer == null)
        // si la pBytesBuffer n'existe pas..
        setValue(Arrays.copyOfRange(aAddedBuffer, aAddedOffset, aAddedOffset + aAddedLen));
      else
        // buffer deja initialisé
        pBytesBuffer.addBytes(aAddedBuffer, aAddedOffset, aAddedLen);
    }
    catch(Exception aE)
    {
      throw new CCommException(106, aE);
    }
  }

  @Override
  public StringBuilder addDescrFullInSB(StringBuilder aSB)
  {
    // On failure the exception name and message are appended to whatever the builder already
    // holds, so a description never throws.
    try
    {
      return addDescrInSB(aSB, true, "UTF-8");
    }
    catch(Exception aE)
    {
      return aSB.append(aE.getClass().getSimpleName()).append(' ')
                 .append(aE.getMessage());
    }
  }

  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB)
  {
    try
    {
      return addDescrInSB(aSB, false, "UTF-8");
    }
    catch(Exception aE)
    {
      return aSB.append(aE.getClass().getSimpleName()).append(' ')
                 .append(aE.getMessage());
    }
  }

  /**
   * Description in SB
   * 
   * @param aSB
   * @param aWithContent
   * @param aEncoding : encoding de la value binaire
   * @return le stringbuilder mise a jour
   * @throws CCommException
   */
  public StringBuilder addDescrInSB(StringBuilder aSB, boolean aWithContent,
                                    String aEncoding)
      throws CCommException
  {
    // valeur si demande
    if(aWithContent)
    {
      // With content, the value text comes first and ends with a newline, ahead of the general
      // description.
      addStrValueInSB(aSB, aEncoding);
      aSB.append('\n');
    }

    /* partie générale (objet et fenetre concernee) sans why ni value
     * pour etre factorise avec le XML
     */
    aSB = addDescrMiniInSB(aSB);

    /* ce why */
    if(hasWhy())
      CStringFacilities.addInStringDescr(aSB, LABEL_WHY, getWhyString());

    /* duree */
    if(pDuration > 0)
      CStringFacilities.addInStringDescr(aSB, LIB_DURATION, getDurationSSSmmm());

    /* la value */
    if(hasValue())
      aSB = addValueInfoInSB(aSB, aWithContent, aEncoding);

    /* et les messssssages */
    char wSeparator = aWithContent ? '\n' : '\0';
    // Messages are separated by newlines only when content is included. Otherwise '\0' is passed
    // as the separator.
    aSB = super.addMessagesInSB(aSB, wSeparator);

    return aSB;
  }

  /**
   * Description in TB
   * 
   * @param aTB
   * @return la trace buffer mis à jour
   */
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
  {
    try
    {
      // This is the full description with content, decoded as UTF-8. Errors are appended instead
      // of thrown.
      return addDescrInTB(aTB, true, "UTF-8");
    }
    catch(Exception aE)
    {
      return aTB.append(aE.getClass().getSimpleName()).append(' ')
                .append(aE.getMessage());
    }
  }

  /**
   * Description in TB
   * 
   * @param aTB
   * @param aWithContent
   * @param aEncoding
   * @return la trace buffer mis à jour
   * @throws CCommException
   */
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB, boolean aWithContent,
                                   String aEncoding)
      throws CCommException
  {
    /* partie générale (objet et fenetre concernee) sans why ni value
     * pour etre factorise avec le XML
     */
    aTB = addDescrMiniInTB(aTB);

    /* ce why */
    if(hasWhy())
      aTB.appendDescr(LABEL_WHY, getWhyString());

    /* la duree */
    if(pDuration > 0)
      aTB.appendDescr(LIB_DURATION, getDurationSSSmmm());

    /* l'exception eventuelle */
    if(hasThrowable())
    {
      // The throwable is written only when present, each entry on its own line.
      aTB.appendDescr(LIB_HASTHROWABLE, hasThrowable());
      aTB.append('\n');

      aTB.appendDescr(LIB_THROWABLE, getThrowable());
      aTB.append('\n');
    }

    /* le reste */
    aTB = super.addMessagesInTB(aTB, '\n');

    /* valeur si demande */
    if(hasValue())
    {
      // In the trace form the value info comes last, after the messages, framed by newlines.
      aTB.append('\n');
      aTB = addValueInfoInTB(aTB, aWithContent, aEncoding);
      aTB.append('\n');
    }

    /* et voila ! */
    return aTB;
  }

  /**
   * Ajoute la value de la reply in SB
   * 
   * @param aSB
   * @param aEncoding encoding
   * @return stringbuilder mis a jour
   * @throws CCommException
   */
  public StringBuilder addStrValueInSB(StringBuilder aSB, String aEncoding)
      throws CCommException
  {
    aSB.append(getStrValue(aEncoding));
    return aSB;
  }

  // ----------------------------------------------- Value PART ----------------------------------------------- //

  /**
   * Ajoute la value de la reply in TB (lue en UTF-8)
   * 
   * @param aTB
   * @param aEncoding
   * @return la trace buffer mis à jour
   */
  public CTraceBuffer addStrValueInTB(CTraceBuffer aTB, String aEncoding)
  {
    try
    {
      if(hasValue())
        aTB.append(getStrValue("UTF-8"));
    }
    catch(Exception aE)
    {
      // Failures are written into the trace rather than thrown, so tracing cannot break the
      // caller.
      aTB.append(aE.getClass().getSimpleName()).append(' ').append(aE.getMessage());
    }
    return aTB;
  }

  /**
   * add value info in SB
   * 
   * @param aSB
   * @param aWithContent
   * @param aEncoding
   * @return le string builder mise à jour
   * @throws CCommException
   */
  protected StringBuilder addValueInfoInSB(StringBuilder aSB, boolean aWithContent,
                                           String aEncoding)
      throws CCommException
  {
    CStringFacilities.addInStringDescr(aSB, LIB_KIND_OF_VALUE,
        kindValueToString(getValueKind()));

    if(hasValueStr())
      CStringFacilities.addInStringDescr(aSB, LIB_WALUE_STRING, pStrValue);

    if(hasValueBin())
      CStringFacilities.addInStringDescr(aSB, LIB_LENGHT_OF_BIN_STRING,
          pBytesBuffer.getLength());

    return aSB;
  }

  /**
   * Ajoute les infos de la value de la reply in TB
   * 
   * @param aTB
   * @param aWithContent
   * @param aEncoding
   * @return la trace buffer mis à jour
   */
  public CTraceBuffer addValueInfoInTB(CTraceBuffer aTB, boolean aWithContent,
                                       String aEncoding)
      throws CCommException
  {
    aTB.appendDescr("Value.kind", kindValueToString(getValueKind()));

    if(hasValueStr())
      aTB.appendDescr("StrValue", pStrValue);

    if(hasValueBin())
    {
      aTB.appendDescr("BinValue.length", pBytesBuffer.getLength());

      // Decoded bytes are added only on request and only for a binary value. A string value is
      // already written as StrValue.
      if(aWithContent)
      {
        aTB.append('\n');
        addStrValueInTB(aTB, aEncoding);
      }
    }

    return aTB;
  }

  /**
   * XML
   * 
   * @param aSB
   */
  @Override
  protected StringBuilder addXmlInSB(StringBuilder aSB)
  {
    super.addXmlInSB(aSB);
    aSB.append(CXmlFacilities.genXmlOneTagFlow(TAG_DATA, getStrValue()));
    return aSB;
  }

  /**
   * XML
   */
  @Override
  protected String buildXml()
  {
    // buffer : 256 + lenght of value
    StringBuilder wSB = new StringBuilder(256 + getValueLength());
    // The capacity given above is only a hint. With no value it is 256 - 1 = 255.
    addXmlInSB(wSB);
    return wSB.toString();
  }

  /**
   * Recuperation de la value binaire
   * 
   * @return les octets de la value ou null
   */
  public byte[] getBinValue()
      throws Exception
  {
    // Returns null rather than an empty array when there is no binary value.
    if(hasValueBin())
      return pBytesBuffer.getBytes();
    else
      return null;
  }

  public IBytesBuffer getBytesBuffer()
  {
    return pBytesBuffer;
  }

  /**
   * Conversion de la value binaire en chaine
   * 
   * @param aEncoding encoding des octets
   * @return la chaine ou null s'il n'y a pas de value binaire
   */
  public String getBinValueInStr(String aEncoding)
      throws CCommException
  {
    // Returns null when there is no binary value, including when a string value is set.
    if(!hasValueBin())
      return null;

    try
    {
      return pBytesBuffer.getString(aEncoding);
    }
    catch(Exception aE)
    {
      // A decoding failure becomes why 106 with a message naming the encoding.
      throw new CCommException(106, aE, "Can't convert bytes to string with the encoding : "
          + aEncoding);
    }
  }

  /**
   * retour de la duree de la fenetre en secondes
   * 
   * @return duree de la fenetre en secondes
   */
  public double getDuration()
  {
    // Duration is in seconds and stays 0.0 until setDuration is called. Descriptions omit it
    // unless it is positive.
    return pDuration;
  }

  /** retour de la duree formatee */
  private String getDurationSSSmmm()
  {
    // The pattern "###0.###" keeps at most 3 decimals and no grouping, e.g. 1.23456 prints
    // "1.235".
    return sDurationFormatter.format(getDuration());
  }

  /** longueur de la description simple media = valeur en ascii etendu */
  @Override
  public int getLengthOfDescr()
  {
    return getLengthOfDescr(false);
  }

  /**
   * longueur de la description
   * 
   * @param aWithContent avec le contenu ?
   * @return la longueuyr de la deescription etendue
   */
  public int getLengthOfDescr(boolean aWithContent)
  {
    // base
    int wLen = 512;

    // The value length is added only when there is a value, so the -1 from getValueLength never
    // shrinks the 512 base.
    if(aWithContent && hasValue())
      // le contentu = es valeurs=messages min... peut etre tres long
      wLen += getValueLength();

    return wLen;
  }

  /**
   * Recuperation de la value sous forme de string
   * 
   * @return value de la reponse sous forme de string
   */
  public String getStrValue()
  {
    // Errors are returned as text instead of thrown, so the XML DATA tag is always produced.
    try
    {
      return getStrValue("UTF-8");
    }
    catch(Exception aE)
    {
      return "Can't get the string value of the reply: " + aE.getMessage();
    }
  }

  /**
   * Recuperation de la value sous forme de string
   * 
   * @return value de la reponse sous forme de string
   * @throws CCommException
   */
  public String getStrValue(String aEncoding)
      throws CCommException
  {
    // A string value takes precedence. Without one the bytes are decoded, and null comes back when
    // there is no value at all.
    if(hasValueStr())
      return pStrValue;
    else
      return getBinValueInStr(aEncoding);
  }

  /**
   * Recuperation du type stringkind de la value de la reponse
   * 
   * @return type de la value de la reponse
   */
  public int getValueKind()
  {
    // String is tested first, matching getStrValue. A result of -1 means no value and prints as
    // "???".
    if(hasValueStr())
      return TYP_STR;
    if(hasValueBin())
      return TYP_BIN;
    return -1;
  }

  /**
   * Recuperation de la langueur de la value de la reponse
   * 
   * @return la longueur de la value
   */
  public int getValueLength()
  {
    // Returns -1 when there is no value. The binary length is narrowed to int, so only its low 32
    // bits are kept.
    if(hasValueStr())
      return pStrValue.length();
    if(hasValueBin())
      return new Long(pBytesBuffer.getLength()).intValue();
    return -1;
  }

  /**
   * Recuperation de la raison de l'erreur
   * 
   * @return la raison de l'erreur
   */
  public int getWhy()
  {
    return pCommExceptionWhy;
  }

  /**
   * recuperation de la raison de l'erreur sous forme de string
   * 
   * @return le why sous forme de string ou null
   */
  public String getWhyString()
  {
    return CCommException.convertWhy(pCommExceptionWhy);
  }

  public boolean hasValue()
  {
    if(hasValueStr() || hasValueBin())
      return true;
    else
      return false;
  }

  /**
   * Indique si la socket contient de la donnee binaire c a d un array of byte
   * rempli
   * 
   * @return vrai si la socket contient de la donnee binaire
   */
  public boolean hasValueBin()
  {
    // An allocated but empty buffer does not count as a binary value.
    if(pBytesBuffer != null && pBytesBuffer.getLength() > 0)
      return true;
    else
      return false;
  }

  /**
   * @return vrai si la value est une chaine
   */
  public boolean hasValueStr()
  {
    if(pStrValue != null)
      return true;
    else
      return false;
  }

  /**
   * indique si la raison de l'erreur est valide
   * 
   * @return vrai s'il contient un why valide
   */
  public boolean hasWhy()
  {
    // Whether the stored why, -1 until set, is valid is decided by CException.isValidWhy.
    return CException.isValidWhy(pCommExceptionWhy);
  }

  /**
   * Initialisation de la memoire de manière brutasse
   * 
   * @param aAllocSize
   * @throws CCommException
   */
  public void initValueBin(int aAllocSize)
      throws CCommException
  {
    try
    {
      // Any previous buffer is replaced, not emptied.
      pBytesBuffer = CBytesBuffer.newBytesBuffer(-1, 128 * 1024);
    }
    catch(Exception aE)
    {
      throw new CCommException(106, aE);
    }
  }

  /**
   * Initialisation de la memoire via une BytesBufffer externe
   * 
   * @param aBytesBuffer
   */
  public void initValueBin(IBytesBuffer aBytesBuffer)
  {
    // The given buffer is stored as is. A string value already set is not cleared and still takes
    // precedence over it.
    pBytesBuffer = aBytesBuffer;
  }

  /**
   * Nom au format String du type de la value
   * 
   * @param aKind
   * @return Nom au format String
   */
  public String kindValueToString(int aKind)
  {
    switch(aKind)
    {
      case TYP_STR : return LABEL_STR;
      case TYP_BIN : return LABEL_BIN;
      default: return LABEL_UNKNOWN;
    }
  }

  /**
   * update de la duree de la fenetre en secondes
   * 
   * @param aDuration valeur de la duree de la fenetre en secondes
   */
  public void setDuration(double aDuration)
  {
    pDuration = aDuration;
  }

  /** sans why avant : on met a jour ici */
  @Override
  public void setStatusNOTOK(Throwable e)
  {
    super.setStatusNOTOK(e);
    storeCommExceptionWhy(e);
  }

  /** sans why avant : on met a jour ici */
  public void setStatusNOTOK(int aCommExceptionWhy, String aMess)
  {
    // The message-only base call sets no why, so it is stored afterwards.
    super.setStatusNOTOK(aMess);
    setCommExceptionWhy(aCommExceptionWhy);
  }

  /**
   * Mise a jour de la valeur (en mode bin)
   * 
   * @param aValue nouvelle value de la socket
   * @throws CCommException
   */
  public void setValue(byte[] aValue)
      throws CCommException
  {
    // A reply holds either a string or a binary value. The string is cleared first so it no longer
    // shadows the bytes. An existing buffer is emptied and reused rather than replaced.
    pStrValue = null;
    try
    {
      if(pBytesBuffer == null)
        initValueBin(0);
      else
        pBytesBuffer.delete();

      pBytesBuffer.addBytes(aValue);
    }
    catch(Exception aE)
    {
      throw new CCommException(106, aE);
    }
  }

  /**
   * Mise a jour de la valeur de la socket
   * 
   * @param aValue nouvelle value de la socket
   */
  public void setValue(String aValue)
  {
    // Dropping the buffer keeps the two value kinds exclusive. A non-null empty string still
    // counts as a value, but an empty binary buffer does not.
    pStrValue = aValue;
    pBytesBuffer = null;
  }

  /**
   * reprise du why dans le CException source
   * 
   * @param e
   */
  private void storeCommExceptionWhy(Throwable e)
  {
    // Only CCommException carries a why. Any other throwable leaves the current why, initially -1,
    // in place.
    if(e instanceof CCommException)
    {
      CCommException wCCE = (CCommException)e;
      setCommExceptionWhy(wCCE.getCauseWhy());
    }
  }

  /**
   * Mise a jour du why ici uniquement..
   * 
   * @param aCommExceptionWhy
   */
  protected void setCommExceptionWhy(int aCommExceptionWhy)
  {
    pCommExceptionWhy = aCommExceptionWhy;
  }

  /**
   * Description courte en string
   * 
   * @return la description courte en string
   */
  @Override
  public String toStringDescr()
  {
    try
    {
      // sans contenu
      return toStringDescr(false, "UTF-8");
    }
    catch(Exception aE)
    {
      return aE.getClass().getSimpleName() + ' ' + aE.getMessage();
    }
  }

  /**
   * Description en string, avec ou sans le contenu
   * 
   * @return la description en string
   * @throws CCommException
   */
  public String toStringDescr(boolean aWithContent)
      throws CCommException
  {
    return toStringDescr(aWithContent, "UTF-8");
  }

  /**
   * Description en string, avec ou sans le contenu
   * 
   * @param aWithContent
   * @param aEncoding
   * @return la description en string
   * @throws CCommException
   */
  public String toStringDescr(boolean aWithContent, String aEncoding)
      throws CCommException
  {
    // The capacity comes from getLengthOfDescr: 512, plus the value length when content is
    // requested and a value exists.
    StringBuilder wSB = new StringBuilder(getLengthOfDescr(aWithContent));
    addDescrInSB(wSB, aWithContent, aEncoding);
    return wSB.toString();
  }
}
