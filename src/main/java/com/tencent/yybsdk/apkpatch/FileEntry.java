/*
 * A DiffEntry with no state or behaviour of its own.
 */
package com.tencent.yybsdk.apkpatch;

public class FileEntry extends DiffEntry
{
    public FileEntry(int index, int entryOffset, int entryLength, byte type)
    {
        super(index, entryOffset, entryLength, type);
    }
}
