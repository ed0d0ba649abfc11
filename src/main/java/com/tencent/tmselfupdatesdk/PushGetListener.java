/*
 * Declares a single-method callback that takes a PushInfo and a PushShowCallback.
 */
package com.tencent.tmselfupdatesdk;

public interface PushGetListener
{
  void onGetPushSuccess(PushInfo pushInfo, PushShowCallback callback);
}
