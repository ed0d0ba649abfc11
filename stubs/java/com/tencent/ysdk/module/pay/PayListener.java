/*
 * Stand-in for Tencent YSDK, a sign-in and billing service that is not rebuilt here.
 */
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
