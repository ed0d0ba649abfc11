package com.tencent.tmgp.zpoww.ysdk;

import com.tencent.ysdk.api.YSDKApi;

/**
 * The account switch that ZombiePopper.showDiffLogin takes when LANG is "cpp".
 */
public class PlatformTest {

    /**
     * YSDK's result is returned unchanged; the flag passes straight through.
     */
    public static boolean switchUser(boolean useWakeupAccount) {
        return YSDKApi.switchUser(useWakeupAccount);
    }
}
