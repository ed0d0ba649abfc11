package com.tencent.yybsdk.apkpatch;

/**
 * An entry of the new APK as the patch gives it; dataLength is the length of its data.
 */
public class PatchEntry extends PatchFileInfo
{
    /**
     * For type 1, PatchWorker fails when the patch yields fewer bytes than this.
     */
    public int dataLength;
}
