/*
 * Reads an input stream to its end into one byte array, in 4096-byte chunks, and leaves the stream
 * open for the caller to close.
 */
package com.tencent.tmassistantbase.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils
{
  /**
   * Every byte of the stream, up to its end.
   */
  public static byte[] readAll(InputStream is) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int len;
    while ((len = is.read(buffer)) != -1)
    {
      out.write(buffer, 0, len);
    }
    return out.toByteArray();
  }
}
