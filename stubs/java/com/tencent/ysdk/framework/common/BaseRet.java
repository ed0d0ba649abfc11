/*
 * Stand-in for Tencent YSDK, a sign-in and billing service that is not rebuilt here.
 */
package com.tencent.ysdk.framework.common;

/** The result fields every YSDK answer carries. */
public class BaseRet {
    public int ret;
    public int flag;
    public String msg = "";
    public int platform;
}
