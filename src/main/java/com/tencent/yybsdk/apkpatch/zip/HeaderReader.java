/*
 * Reads one local file header from a stream, byte-reversing each fixed field and then reading the
 * name and extra bytes.
 */
package com.tencent.yybsdk.apkpatch.zip;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class HeaderReader {

	public int crc32;
	public int compressedSize;
	public int uncompressedSize;
	public short fileNameLength;
    public short extraLength; // 保留字段长度
    public byte[] extra; // 保留字段记录
    public short versionNeeded;
    public short flags;
    public short compressionMethod;
    public short modTime;
    public short modDate;
    public byte[] fileName;
    /**
     * Being static, this single 512-byte buffer is shared by every HeaderReader instance.
     */
    public static ByteBuffer buffer = ByteBuffer.allocate(512);
    
	/**
	 * The stream must sit at the header start; the first int is the signature, which is discarded
	 * without being checked.
	 */
	public void read(DataInputStream dis) throws IOException {
		dis.readInt();
        versionNeeded = ByteOrderUtil.reverseShort(dis.readShort());
        flags = ByteOrderUtil.reverseShort(dis.readShort());
        compressionMethod = ByteOrderUtil.reverseShort(dis.readShort());
        modTime = ByteOrderUtil.reverseShort(dis.readShort());
        modDate = ByteOrderUtil.reverseShort(dis.readShort());
        crc32 = ByteOrderUtil.reverseInt(dis.readInt());
        compressedSize = ByteOrderUtil.reverseInt(dis.readInt());
        uncompressedSize = ByteOrderUtil.reverseInt(dis.readInt());
        fileNameLength = ByteOrderUtil.reverseShort(dis.readShort());
        extraLength = ByteOrderUtil.reverseShort(dis.readShort());
        // The raw shorts are signed, so they are masked to unsigned before allocating the arrays;
        // a 0xFFFF length becomes 65535, not -1.
        int nameLength = fileNameLength & 0xFFFF;
        int extraFieldLength = extraLength & 0xFFFF;
        fileName = new byte[nameLength];
        extra = new byte[extraFieldLength];
        // readFully throws EOFException if the stream ends before the name or extra bytes are
        // complete.
        dis.readFully(fileName, 0, nameLength);
        dis.readFully(extra, 0, extraFieldLength);
	}

}
