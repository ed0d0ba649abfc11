/*
 * Stand-in for Tencent YSDK, a sign-in and billing service that is not rebuilt here.
 */
package com.tencent.ysdk.module.share.impl;

public class ShareRet {
    public enum ShareType { QQFriend, QZone, WXFriend, WXTimeline }

    public ShareType shareType = ShareType.QQFriend;
    public int retCode;
    public String retMsg = "";
}
