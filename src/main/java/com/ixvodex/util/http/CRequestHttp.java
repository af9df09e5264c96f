/*
 * Describes one outgoing HTTP request: its method name, an optional string body and that body's
 * mime type. Attaching a body through setBuffer always switches the method to POST, so the
 * constructor's method only lasts until setBuffer is called. The body accessors treat null and
 * empty the same way, returning 0 or null. toStringDescr summarises method, mime type and length
 * for trace lines.
 */
package com.ixvodex.util.http;

import com.ixvodex.util.CStringFacilities;

// Class/Interface : CRequestHttp
//
// Descriptif : R/P HTTP 
//
// -----------------------------------------------------------------
public class CRequestHttp
  {
  //
  // Méthodes
  //  
  public final static String METHOD_GET  = "GET";
  /**
   * Method names are plain strings, and the constructor accepts any string without checking it
   * against these.
   */
  public final static String METHOD_POST = "POST";
  public final static String METHOD_PUT  = "PUT";
  
  /**
   * Set by the constructor, where the no-argument one chooses GET. Any setBuffer call overwrites
   * it with POST.
   */
  private String  pMethod; // (Optionnel) Défaut GET
  /**
   * This and the body stay null until setBuffer is called.
   */
  private String  pMimeType = null;
  private String  pBuffer = null;
  // ------------------------------------------------------
  // CRequestHttp 
  // ------------------------------------------------------
  public CRequestHttp(final String aMethod)
    {
    pMethod = aMethod;
    }
  // ------------------------------------------------------
  // CRequestHttp 
  // ------------------------------------------------------
  public CRequestHttp()
    {
    this(METHOD_GET);
    }
  // ------------------------------------------------------
  // getLength 
  // ------------------------------------------------------
  public int getLength()
    {
    // Counts the string's chars, not its bytes. For "é" this gives 1, while getBytesBuffer yields
    // 2 bytes under UTF-8.
    if(hasBuffer())
      return pBuffer.length();
    else
      return 0;
    }
  // ------------------------------------------------------
  // getMethod 
  // ------------------------------------------------------
  public String getMethod()
    {
    return pMethod;
    }
  // ------------------------------------------------------
  // getMimeType 
  // ------------------------------------------------------
  public String getMimeType()
    {
    return pMimeType;
    }
  // ------------------------------------------------------
  // setBuffer 
  // ------------------------------------------------------
  public void setBuffer(final String aBuffer)
    {
    // The mime type defaults to text/plain.
    setBuffer("text/plain", aBuffer);
    }
  // ------------------------------------------------------
  // setBuffer 
  // ------------------------------------------------------
  public void setBuffer(final String aMimeType, final String aBuffer)
    {
    // This forces POST even if the request was created as PUT or GET, and it does so even for a
    // null or empty buffer.
    pMethod   = METHOD_POST;
    pMimeType = aMimeType;
    pBuffer   = aBuffer;
    }
  // ------------------------------------------------------
  // hasBuffer 
  // ------------------------------------------------------
  public boolean hasBuffer()
    {
    if(pBuffer!=null && pBuffer.length()>0)
      return true;
    else
      return false;
    }
  // ------------------------------------------------------
  // getStringBuilder 
  // ------------------------------------------------------
  public String getStringBuilder()
    {
    // Returns the body string itself despite the name. An empty body gives null.
    if(hasBuffer())
      return pBuffer;
    else
      return null;
    }
  // ------------------------------------------------------
  // getBytesBuffer 
  // ------------------------------------------------------
  public byte[] getBytesBuffer()
    {
    // Encodes with the platform default charset, so the byte count can differ from getLength.
    if(hasBuffer())
      return pBuffer.getBytes();
    else
      return null;
    }
  // ------------------------------------------------------
  // toString 
  // ------------------------------------------------------
  @Override
  public String toString()
    { 
    return toStringDescr();
    }
  // ------------------------------------------------------
  // toStringDescr 
  // ------------------------------------------------------
  public String toStringDescr()
    {
    StringBuilder wSB = new StringBuilder(100);
    CStringFacilities.addInStringDescr(wSB, "Method",   getMethod());
    CStringFacilities.addInStringDescr(wSB, "MimeType", getMimeType());
    CStringFacilities.addInStringDescr(wSB, "Length",   getLength());
    return wSB.toString();
    }

  }

// -----------------------------------------------------------------
// End of Class/Interface : CRequestHttp
// -----------------------------------------------------------------
