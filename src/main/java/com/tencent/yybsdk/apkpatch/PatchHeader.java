/*
 * A plain holder of the patch file's header fields, filled in by the reader.
 */
package com.tencent.yybsdk.apkpatch;

/**
 * The patch file's header, as PatchInputStream.readPatchHeader reads it.
 */
public class PatchHeader
{
    public int magic;
    public short version;
    public short algorithm;
    public byte[] oldDigest;
    public byte[] oldLegacyDigest;
    public byte[] newDigest;
    public byte[] newLegacyDigest;
    public int versionCode;
    public short packageNameSize;
    public byte[] packageName;
    public short localVersionNameSize;
    public byte[] localVersionName;
    /**
     * PatchWorker reads only this field: the number of entries it writes to the new APK.
     */
    public int fileItemCount;
    public int newApkSize;
    public int diffFileCount;
    public int oldMergeTotalSize;
}
