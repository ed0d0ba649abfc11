/*
 * Writes an info line to the Android log under the caller's tag.
 */
package com.tencent.tmassistantbase.util;

import android.util.Log;

public class TMLog
{
  public static void i(String tag, String msg)
  {
    Log.i(tag, msg);
  }
}
