package com.tencent.yybsdk.apkpatch;

import com.tencent.yybsdk.apkpatch.zip.HeaderReader;
import com.tencent.yybsdk.apkpatch.zip.DataDescriptor;

/**
 * One item of the patch: a ZIP local header, its data descriptor when flag bit 3 is set, and the
 * type byte (0 data from the old APK, 1 data in the patch, 2 a range of the old APK).
 */
public class PatchFileInfo
{
    public HeaderReader localHeader;
    public DataDescriptor dataDescriptor;
    public byte type;
    public int rangeStart;
    public int rangeLength;

    /** Bytes of the local header and the data descriptor. */
    public int getHeaderSize()
    {
        // 30 fixed bytes plus name and extra, plus 16 for a descriptor: a 19-byte name, no extra
        // and a descriptor give 65.
        return 30 + this.localHeader.fileName.length + this.localHeader.extra.length + (this.dataDescriptor != null ? 16 : 0);
    }
}
