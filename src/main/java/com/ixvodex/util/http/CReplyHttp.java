/*
 * Holds the outcome of one HTTP call: a status and messages kept in the CReply base, the response
 * bytes, an exception when the call failed, timings, and the content type and encoding. The
 * status-based constructors record the message as info on success or as an error otherwise. The
 * exception constructor keeps the exception and leaves the data unset. The accessors tolerate null
 * data, and two description methods build a short or a fuller key/value summary for trace lines.
 */
package com.ixvodex.util.http;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.reply.CReply;

// Class/Interface : CReplyHttp
//
// Descriptif : R/P HTTP 
//
// -----------------------------------------------------------------
public class CReplyHttp extends CReply
  {
  /**
   * This is null after the exception constructor or the two-argument constructor. The data
   * constructors replace a null array with an empty one.
   */
  private byte[]    pData;
  /**
   * Only the exception constructor sets this, and hasException tests it.
   */
  private Exception pException = null;
  /**
   * Set by the four-argument constructor (0 when the three-argument one is used) or by
   * setTotalDuration. It appears as Duration in both descriptions.
   */
  private long      pTotalDuration = 0;
  /**
   * Only setServerDuration sets this, and neither description includes it.
   */
  private long      pServerDuration = 0;
  private String    pContentEncoding = null;
  private String    pContentType = null;
  
  // ------------------------------------------------------
  // CReplyHttp 
  // ------------------------------------------------------
  public CReplyHttp(final boolean aStatus, final String aMessage)
    {
    // true maps to STATUS_OK and false to STATUS_NOTOK. The same flag then picks the message kind
    // below.
    super(aStatus?STATUS_OK:STATUS_NOTOK);
    if(aStatus)
      getMessages().addMessageInfo(aMessage);
    else
      getMessages().addMessageError(aMessage);
    }  
  // ------------------------------------------------------
  // CReplyHttp 
  // ------------------------------------------------------
  public CReplyHttp(final boolean aStatus, final String aMessage, final byte[] aData)
    {
    // The total duration defaults to 0.
    this(aStatus,aMessage, aData, 0);
    }  
  // ------------------------------------------------------
  // CReplyHttp 
  // ------------------------------------------------------
  public CReplyHttp(final boolean aStatus, final String aMessage, final byte[] aData, final long aTotalDuration)
    {
    // Status and message are recorded first. Data and duration are set afterwards.
    this(aStatus,aMessage);
    if(aData!=null)
      pData = aData;
    else
      pData = new byte[0];
    setTotalDuration(aTotalDuration);
    }  
  // ------------------------------------------------------
  // CReplyHttp 
  // ------------------------------------------------------
  public CReplyHttp(final Exception aE)
    {
    super(aE);
    pException = aE;
    }  
  // ------------------------------------------------------
  // getData 
  // ------------------------------------------------------
  public byte[] getData()
    {
    return pData;
    }
  // ------------------------------------------------------
  // getDataInString 
  // ------------------------------------------------------
  public String getDataInString()
    {
    // Decodes with the platform default charset. Returns null when no data array was set, while an
    // empty array gives an empty string.
    return pData!=null?new String(pData):null;
    }
  // ------------------------------------------------------
  // getDataLength 
  // ------------------------------------------------------
  public int getDataLength()
    {
    // This is a count of bytes, not characters. Null data gives 0.
    return pData!=null?pData.length:0;
    }
  // ------------------------------------------------------
  // getException 
  // ------------------------------------------------------
  public Exception getException()
    { 
    return pException;
    }
  // ------------------------------------------------------
  // getServerDuration 
  // ------------------------------------------------------
  public long getServerDuration()
    { 
    return pServerDuration;
    }
  // ------------------------------------------------------
  // hasData 
  // ------------------------------------------------------
  public boolean hasData()
    { 
    // An empty array counts as no data, the same as null.
    if(pData!=null && pData.length > 0)
      return true;
    else
      return false;
    }
  // ------------------------------------------------------
  // hasException 
  // ------------------------------------------------------
  public boolean hasException()
    { 
    if(pException!=null)
      return true;
    else
      return false;
    }
  // ------------------------------------------------------
  // setContentEncoding 
  // ------------------------------------------------------
  public void setContentEncoding(String aContentEncoding)
    {
    pContentEncoding = aContentEncoding;
    }
  // ------------------------------------------------------
  // setContentType 
  // ------------------------------------------------------
  public void setContentType(String aContentType)
    {
    pContentType = aContentType;
    }
  // ------------------------------------------------------
  // setServerDuration 
  // ------------------------------------------------------
  public void setServerDuration(long aDuration)
    { 
    pServerDuration = aDuration;
    }
  // ------------------------------------------------------
  // setTotalDuration 
  // ------------------------------------------------------
  public void setTotalDuration(long aDuration)
    { 
    pTotalDuration = aDuration;
    }
  // ------------------------------------------------------
  // toMiniStringDescr 
  // ------------------------------------------------------
  public String toMiniStringDescr()
    { 
    StringBuilder wSB = new StringBuilder(128);
    CStringFacilities.addInStringDescr(wSB, "isOK", isOk());
    // This is the total duration given at construction or set later, not the server duration.
    CStringFacilities.addInStringDescr(wSB, "Duration", pTotalDuration);
    // Content-length here is the byte length of the stored data, for example 0 for a reply built
    // from an exception, rather than a received header.
    CStringFacilities.addInStringDescr(wSB, "Content-length", getDataLength());
    
    return wSB.toString();
    }
  // ------------------------------------------------------
  // toStringDescr 
  // ------------------------------------------------------
  @Override
  public String toStringDescr()
    { 
    StringBuilder wSB = new StringBuilder(256);
    wSB.append(toMiniStringDescr());
    
    // Type and encoding are appended only when set, so a reply without them prints only the mini
    // form.
    if(pContentType!=null)
      CStringFacilities.addInStringDescr(wSB, "Content-type", pContentType);

    if(pContentEncoding!=null)
      CStringFacilities.addInStringDescr(wSB, "ContentEncoding", pContentEncoding);

    return wSB.toString();
    }

  }

// -----------------------------------------------------------------
// End of Class/Interface : CReplyHttp
// -----------------------------------------------------------------
