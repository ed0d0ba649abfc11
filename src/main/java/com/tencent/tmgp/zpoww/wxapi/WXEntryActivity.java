/*
 * Supplies a WeChat entry activity whose behaviour is entirely inherited from YSDKWXEntryActivity.
 */
package com.tencent.tmgp.zpoww.wxapi;

import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;

public class WXEntryActivity extends YSDKWXEntryActivity {
}
