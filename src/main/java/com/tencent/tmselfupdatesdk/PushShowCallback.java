package com.tencent.tmselfupdatesdk;

public abstract interface PushShowCallback
{
  /**
   * Called once evaluation of the pushed item has finished; the flag carries its outcome.
   */
  public abstract void onEvaluateOver(boolean paramBoolean);
}
