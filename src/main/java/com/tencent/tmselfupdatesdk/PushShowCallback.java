/*
 * Declares a single-method callback that reports a boolean result through onEvaluateOver.
 */
package com.tencent.tmselfupdatesdk;

public interface PushShowCallback
{
  void onEvaluateOver(boolean result);
}
