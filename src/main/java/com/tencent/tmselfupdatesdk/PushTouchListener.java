/*
 * Declares a single-method callback that receives an int code together with a PushInfo.
 */
package com.tencent.tmselfupdatesdk;

public interface PushTouchListener
{
  void onPushTouchSuccess(int code, PushInfo pushInfo);
}
