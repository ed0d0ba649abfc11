/*
 * Holds four values fixed at construction: an index, an entry offset and length, and a type byte.
 */
package com.tencent.yybsdk.apkpatch;

public class DiffEntry
{
    public final int index;
    public final int entryOffset;
    public final int entryLength;
    public final byte type;

    public DiffEntry(int index, int entryOffset, int entryLength, byte type)
    {
        this.index = index;
        this.entryOffset = entryOffset;
        this.entryLength = entryLength;
        this.type = type;
    }
}
