/*
 * Parses one central directory record from a mapped buffer, keeping its CRC, sizes, name and
 * local-header offset.
 */
package com.tencent.yybsdk.apkpatch.zip;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;

/**
 * 索引文件头:每个文件索引头有自己的属性，所属文件所在offset, 文件的两种长度值.
 * 索引头（索引文件目录）在ZIP包尾部。
 *
 */
public class CentralDirHeader implements Serializable{
    public short versionMadeBy;
    public short versionNeeded;
    public int crc32;
    public int compressedSize;
    public int localHeaderOffset;
    public byte[] fileNameBytes;
    public int uncompressedSize;

 
    /**
     * The caller must already have consumed the 4-byte signature; the first skipped int covers the
     * two version fields, so versionMadeBy and versionNeeded actually receive the flags and the
     * compression-method fields.
     */
    public void readFrom(MappedByteBuffer mapbuffer) {
        mapbuffer.getInt();
        this.versionMadeBy = ByteOrderUtil.reverseShort(mapbuffer.getShort());
        this.versionNeeded = ByteOrderUtil.reverseShort(mapbuffer.getShort());
        mapbuffer.getInt();
        this.crc32 = ByteOrderUtil.reverseInt(mapbuffer.getInt());
        this.compressedSize = ByteOrderUtil.reverseInt(mapbuffer.getInt());
        this.uncompressedSize = ByteOrderUtil.reverseInt(mapbuffer.getInt());
        // Masking with 0xFFFF makes each length unsigned, 0 to 65535.
        int nameLength = ByteOrderUtil.reverseShort(mapbuffer.getShort()) & 0xFFFF;
        int extraLength = ByteOrderUtil.reverseShort(mapbuffer.getShort()) & 0xFFFF;
        int commentLength = ByteOrderUtil.reverseShort(mapbuffer.getShort()) & 0xFFFF;
        // Skips the disk number, internal attributes and external attributes, 8 bytes in all.
        mapbuffer.getLong();
        this.localHeaderOffset = ByteOrderUtil.reverseInt(mapbuffer.getInt());
        this.fileNameBytes = new byte[nameLength];
        // A short buffer throws BufferUnderflowException here, or IllegalArgumentException on the
        // position skip below; the caller turns both into IOException.
        mapbuffer.get(fileNameBytes, 0, nameLength);
        ((Buffer) mapbuffer).position(mapbuffer.position() + extraLength + commentLength);
    }


}
