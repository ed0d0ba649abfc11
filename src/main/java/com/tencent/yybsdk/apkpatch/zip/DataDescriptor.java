package com.tencent.yybsdk.apkpatch.zip;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A zip data descriptor: signature, CRC, and the two sizes, 4 bytes each or 8 when zip64 is set.
 */
public class DataDescriptor {
	public int signature;
	public int crc32;
	public int compressedSize;
	public int uncompressedSize;
	public boolean zip64 = false; // 用来标示是否为大文件
	/**
	 * Filled only when zip64 is true; otherwise the int sizes above hold the values.
	 */
	public long compressedSize64;
	public long uncompressedSize64;

	public void read(DataInputStream diss) throws IOException {
		// The signature is kept in read order, unlike the CRC and the sizes, which are
		// byte-reversed.
		this.signature = diss.readInt();
		this.crc32 = ByteOrderUtil.reverseInt(diss.readInt());
		// zip64 must be set before reading; it switches to two 8-byte sizes.
		if (!zip64) {
			this.compressedSize = ByteOrderUtil.reverseInt(diss.readInt());
			this.uncompressedSize = ByteOrderUtil.reverseInt(diss.readInt());
		} else {
			this.compressedSize64 = ByteOrderUtil.reverseLong(diss.readLong());
			this.uncompressedSize64 = ByteOrderUtil.reverseLong(diss.readLong());
		}
		
	}
}
