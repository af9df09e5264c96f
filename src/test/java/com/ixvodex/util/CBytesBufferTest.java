/*
 * Runs one add, insert and delete sequence against two IBytesBuffer kinds from
 * CBytesBuffer.newBytesBuffer, one in memory and one backed by a file in a temporary folder, so
 * both must give the same lengths, content and UTF-8 detection.
 */
package com.ixvodex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixvodex.tracecli.CTracerNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CBytesBufferTest
{
  @Rule
  public TemporaryFolder pTmp = new TemporaryFolder();

  private static void addInsertDelete(IBytesBuffer aBuffer) throws Exception
  {
    aBuffer.addBytes(new byte[] { (byte) 0xFF, (byte) 0xFE });
    aBuffer.addBytes("abcdef".getBytes("ISO-8859-1"));
    assertFalse(aBuffer.isUTF8());
    aBuffer.addBytes("0123456789".getBytes("ISO-8859-1"), 2, 5);
    aBuffer.addByte('g');
    aBuffer.insertBytes(4, "XY".getBytes("ISO-8859-1"), 0, 2);
    // 2 marker bytes + 6 letters + 5 digits taken from offset 2 + 1 byte + 2 inserted = 16.
    assertEquals(16, aBuffer.getLength());
    // From index 4 this removes XY and then cd, leaving 12 bytes.
    assertEquals(12, aBuffer.delete(4, 4));
    try
    {
      // Index 10 plus 3 reaches past the 12-byte length, so delete must throw.
      aBuffer.delete(10, 3);
      fail();
    }
    catch (Exception e)
    {
    }
    // The content can still be read after close.
    aBuffer.close();
    assertEquals("abef23456g", aBuffer.getString("ISO-8859-1").substring(2));
    assertEquals(12, aBuffer.getBytes().length);
    // delete with no arguments empties the buffer and returns 0.
    assertEquals(0, aBuffer.delete());
    assertFalse(aBuffer.isUTF8());
    // After emptying, these bytes lead the buffer and turn isUTF8 to true.
    aBuffer.addBytes(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'a' });
    assertTrue(aBuffer.isUTF8());
  }

  @Test
  public void memoryAndFileBuffers() throws Exception
  {
    addInsertDelete(CBytesBuffer.newBytesBuffer(-1, 4));
    addInsertDelete(CBytesBuffer.newBytesBuffer(CTracerNull.getInstance(), new java.io.File(pTmp.getRoot(), "buf"), 10));
  }
}
