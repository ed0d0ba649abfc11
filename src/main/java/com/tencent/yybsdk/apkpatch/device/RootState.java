/*
 * Tri-state root status; SdkConfig.getRootState only ever returns UNKNOWN.
 */
package com.tencent.yybsdk.apkpatch.device;

public enum RootState {
    UNKNOWN, ROOTED, UNROOTED
}
