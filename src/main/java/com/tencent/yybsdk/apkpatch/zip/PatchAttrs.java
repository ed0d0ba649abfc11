package com.tencent.yybsdk.apkpatch.zip;

import java.io.DataInputStream;
import java.io.IOException;

public class PatchAttrs {
	public int compressedSize;
	public int uncompressedSize;
	public int totalSize;
	public boolean zip64 = false; // 用来标示是否为大文件
	public long compressedSize64;
	public long uncompressedSize64;
	public int crc32;

	public void readFrom(DataInputStream diss) throws IOException {
		// The CRC is kept in read order, unlike the sizes, which are byte-reversed.
		this.crc32 = diss.readInt();
		this.compressedSize = ByteOrderUtil.reverseInt(diss.readInt());
		// zip64 must be set before reading; it switches to two 8-byte sizes, and totalSize is then
		// left unread.
		if (!zip64) {
			this.uncompressedSize = ByteOrderUtil.reverseInt(diss.readInt());
			this.totalSize = ByteOrderUtil.reverseInt(diss.readInt());
		} else {
			this.compressedSize64 = ByteOrderUtil.reverseLong(diss.readLong());
			this.uncompressedSize64 = ByteOrderUtil.reverseLong(diss.readLong());
		}
		
	}
}
