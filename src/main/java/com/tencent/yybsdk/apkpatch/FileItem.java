/*
 * Holds one mutable flag byte, which is 0 until set.
 */
package com.tencent.yybsdk.apkpatch;

public class FileItem
{
    public byte flag;
}
