/*
 * Parses the end-of-central-directory record, which supplies the entry count and the offset where
 * the central directory starts.
 */
package com.tencent.yybsdk.apkpatch.zip;

import java.io.IOException;
import java.nio.MappedByteBuffer;

/**
 * 索引说明文件
 *
 */
public class EndOfCentralDir{
	public short diskNumber;
	public short centralDirDisk;
	public short entriesOnDisk;
	public short totalEntries;
	public int centralDirSize;
	public int centralDirOffset;
	public short commentLength;
	public byte[] comment;
	public long recordLength = 0;

	/**
	 * The buffer must start at the signature, and 22 bytes is the fixed part of the record without
	 * its comment.
	 */
	public void readFrom(MappedByteBuffer mapbuffer) throws IOException {
		if (mapbuffer.remaining() < 22) {
			throw new IOException("EndOfCentralDirRecord is truncated");
		}
		int signature = mapbuffer.getInt();
		// The signature is compared without byte reversal, like the ZipHelper constants.
		if (signature != ZipHelper.ZIP_END_SIG) {
			throw new IOException(
					"signature != EndOfCentralDirRecord.SIGNATURE");
		}
		this.diskNumber = ByteOrderUtil.reverseShort(mapbuffer.getShort());
		this.centralDirDisk = ByteOrderUtil.reverseShort(mapbuffer.getShort());
		this.entriesOnDisk = ByteOrderUtil.reverseShort(mapbuffer.getShort());
		// Stored as a signed short, so counts above 32767 read as negative.
		this.totalEntries = ByteOrderUtil.reverseShort(mapbuffer.getShort());
		this.centralDirSize = ByteOrderUtil.reverseInt(mapbuffer.getInt());
		this.centralDirOffset = ByteOrderUtil.reverseInt(mapbuffer.getInt());
		this.commentLength = ByteOrderUtil.reverseShort(mapbuffer.getShort());
		int length = this.commentLength & 0xFFFF;
		if (length > mapbuffer.remaining()) {
			throw new IOException("EndOfCentralDirRecord comment is truncated");
		}
		comment = new byte[length];
		if (length > 0) {
			mapbuffer.get(comment, 0, length);
		}
		// Adds instead of assigning, so each call grows the total; one call with no comment gives
		// 22.
		recordLength += length + 22;

	}
}
