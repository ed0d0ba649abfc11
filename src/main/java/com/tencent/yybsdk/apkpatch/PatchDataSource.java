package com.tencent.yybsdk.apkpatch;

import java.io.IOException;

/**
 * What PatchWorker reads of a patch: its header, then each entry's header and data.
 */
public interface PatchDataSource
{
    PatchHeader readPatchHeader() throws IOException;

    PatchEntry getNextEntryHeader() throws IOException;

    /**
     * PatchWorker reads until this returns 0 or less; fewer bytes than length are allowed.
     */
    int readEntryData(byte[] buffer, int offset, int length) throws IOException;
}
