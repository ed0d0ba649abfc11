package com.tencent.tmselfupdatesdk;

/**
 * Receives a fetched push along with a callback for reporting the evaluation result.
 */
public abstract interface PushGetListener
{
  public abstract void onGetPushSuccess(PushInfo paramPushInfo, PushShowCallback paramPushShowCallback);
}
