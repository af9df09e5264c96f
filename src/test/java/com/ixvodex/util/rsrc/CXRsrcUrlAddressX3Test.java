/*
 * Checks how CXRsrcUrlAddressX3 builds a direct-connect URL and how it refuses bad workflow
 * fields. newAddress fills in every required field, and each case then changes a single field so
 * that only one cause is exercised.
 */
package com.ixvodex.util.rsrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CXRsrcUrlAddressX3Test
{
  private static CXRsrcUrlAddressX3 newAddress()
  {
    CXRsrcUrlAddressX3 wAddr = new CXRsrcUrlAddressX3();
    wAddr.setServer("srv");
    wAddr.setPort(8080);
    wAddr.setLang("ENG");
    wAddr.setTrtSrvHost("trt");
    wAddr.setTrtSrvPort(17000);
    wAddr.setFolder("DEMO");
    wAddr.setSupVers("v1");
    wAddr.setSolution("SOL");
    wAddr.setFonction("GESBPC");
    return wAddr;
  }

  @Test
  public void generateX3Url() throws Exception
  {
    IXRsrcUrlAddressX3 wAddr = newAddress();
    // Expected URL: the server parameters a to g and SUP in the query, then the inner client URL
    // percent-encoded as URL, then ixvodex.wkf joining
    // fonction~variante/retour/event/operation/keys.
    wAddr.setUser("u");
    wAddr.setVariante("V");
    wAddr.setRetour(2);
    wAddr.setEvent("E");
    wAddr.setOperation("M");
    wAddr.setSilentClose(true);
    // The null key is skipped, so the keys come out as K1~K2.
    wAddr.setKeys(new String[] { "K1", null, "K2" });
    assertEquals("http://srv:8080/adxwebconnect/CONNECT/directconnect.jsp?a=u&b=&c=ENG&e=trt&f=17000&g=DEMO&SUP=v1"
        + "&URL=http%3A//srv%3A8080/adxweb/X3_CLIENT/WEBF/_INT/HTML/X3.htm%3FK%3Dadxweb%26P%3Dadxwebdata/SOL%26L%3DHTML%26X%3DFENW"
        + "&ixvodex.wkf=GESBPC~V/2/E/M/K1~K2", wAddr.generateX3Url());
  }

  /**
   * fail throws an AssertionError, which is an Error and is not trapped by catch (Exception). A
   * URL built without an error therefore still fails the test, and a thrown exception must carry
   * exactly aMessage.
   */
  private static void assertRefused(CXRsrcUrlAddressX3 aAddr, String aMessage)
  {
    try
    {
      aAddr.generateX3Url();
      fail(aMessage);
    }
    catch (Exception e)
    {
      assertEquals(aMessage, e.getMessage());
    }
  }

  @Test
  public void requiredOrBadFieldThrows()
  {
    CXRsrcUrlAddressX3 wAddr = newAddress();
    // Each case starts from a fresh address, so an earlier bad value cannot hide the next check.
    // retour accepts only 1 or 2, and operation accepts only A or M.
    wAddr.setFonction(null);
    assertRefused(wAddr, "ixvodex.wkf 'fonction' param can not be null !");
    wAddr = newAddress();
    wAddr.setRetour(3);
    assertRefused(wAddr, "ixvodex.wkf 'retour' param can take only values 1 or 2");
    wAddr = newAddress();
    wAddr.setOperation("X");
    assertRefused(wAddr, "ixvodex.wkf 'operation' param can take only values 'A' or 'M'");
  }
}
