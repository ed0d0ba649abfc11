/*
 * Keeps the local-header lengths needed to find an entry's data.
 */
package com.tencent.yybsdk.apkpatch.zip;

/**
 * 本地文件头，此类记录ZIP包内的每个记录的头信息。
 */
class LocalFileHeader{
    public short fileNameLength;
    public short extraFieldLength;
    public byte[] fileName;
    final ZipArchive owner;

    LocalFileHeader(ZipArchive owner) {
        this.owner = owner;
    }

    public int getDataOffset() {
        // Example: name 10 and extra 4 put the data at byte 44 of the header.
        return 30 + fileNameLength + extraFieldLength;
    }

}
