package com.tencent.yybsdk.apkpatch.device;

/**
 * Where a path's file lives, as decided by SdkConfig.storageTypeOf.
 */
public enum StorageType {
    UNKNOWN, // 存储位置未知
    PHONE, // 存在android系统盘上
    SDCARD // 存在sd卡上
}
