/*
 * Stand-in for Tencent YSDK, a sign-in and billing service that is not rebuilt here.
 */
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
    String OnCrashExtMessageNotify();

    byte[] OnCrashExtDataNotify();
}
