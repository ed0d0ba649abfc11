package com.tencent.tmselfupdatesdk;

public abstract interface PushTouchListener
{
  /**
   * Reports a touch on a push, passing an int code together with the push it applies to.
   */
  public abstract void onPushTouchSuccess(int paramInt, PushInfo paramPushInfo);
}
