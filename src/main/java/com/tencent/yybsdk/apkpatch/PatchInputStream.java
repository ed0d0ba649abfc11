/*
 * Sequential reader for the patch format: a header, then per-entry ZIP local headers, optional
 * data descriptors, a type byte and the entry data. Calls must follow the file order.
 * readPatchHeader comes first, since the entry and list readers depend on its counts.
 * getNextEntryHeader must then come before readEntryData or skipEntryData for each entry. position
 * counts the bytes consumed by these methods, but bytes read through inherited DataInputStream
 * methods called directly are not added.
 */
package com.tencent.yybsdk.apkpatch;

import com.tencent.yybsdk.apkpatch.zip.HeaderReader;
import com.tencent.yybsdk.apkpatch.zip.DataDescriptor;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PatchInputStream extends DataInputStream implements PatchDataSource
{
    /**
     * Bytes of the current entry's data consumed by readEntryData; reset to 0 by every
     * getNextEntryHeader call.
     */
    public int entryBytesRead;
    private PatchHeader header;
    private PatchEntry currentEntry;
    private PatchFileInfo fileInfo;
    private List diffEntries;
    private List fileEntries;
    /**
     * Number of entry headers read so far, compared with header.fileItemCount to detect the end.
     */
    private int entryIndex = 0;
    private long position = 0;

    public PatchInputStream(InputStream in)
    {
        super(in);
    }

    /**
     * Stored entries (method 0) use the uncompressed size and other methods use the compressed
     * size, because that is how many bytes the stream holds. When flag bit 3 is set and a
     * descriptor with the expected signature was read, the descriptor's size wins, since ZIP
     * allows the local header sizes to be left zero in that case.
     */
    public int getEntryLength(PatchEntry entry)
    {
        int length;
        // 1347094280 is the "PK\7\8" data descriptor signature read big-endian
        if (entry.localHeader.compressionMethod == 0)
        {
            if (((this.currentEntry.localHeader.flags & 0x8) == 8) && (entry.dataDescriptor != null) && (entry.dataDescriptor.signature == 1347094280))
                length = entry.dataDescriptor.uncompressedSize;
            else
                length = entry.localHeader.uncompressedSize;
        }
        else if (((this.currentEntry.localHeader.flags & 0x8) == 8) && (entry.dataDescriptor != null) && (entry.dataDescriptor.signature == 1347094280))
            length = entry.dataDescriptor.compressedSize;
        else
            length = entry.localHeader.compressedSize;
        return length;
    }

    public int readEntryData(byte[] buffer, int offset, int length)
            throws IOException
    {
        if (this.currentEntry == null)
            throw new IOException("getNextEntryHeader first");
        // Each read is capped at what remains of the entry so it never runs into the next header.
        // For example, with dataLength 100, 70 already read and 64 requested, at most 30 bytes are
        // read, and the next call returns -1.
        int remaining = this.currentEntry.dataLength - this.entryBytesRead;
        int count;
        if (remaining <= 0)
            count = -1;
        else
        {
            count = read(buffer, offset, remaining < length ? remaining : length);
            // A result of 0 or -1 leaves both counters unchanged.
            if (count > 0)
            {
                this.entryBytesRead += count;
                this.position += count;
            }
        }
        return count;
    }

    public long getPosition()
    {
        return this.position;
    }

    /**
     * Reads header.diffFileCount records, each an int index, a byte type, an int offset and an int
     * length (13 bytes). readPatchHeader sets that count only for algorithm 64, and these reads do
     * not advance position.
     */
    public List readDiffEntries()
            throws IOException
    {
        this.diffEntries = new ArrayList();
        for (int i = 0; i < this.header.diffFileCount; i++)
        {
            int index = readInt();
            byte type = readByte();
            int entryOffset = readInt();
            int entryLength = readInt();
            DiffEntry diffEntry = new DiffEntry(index, entryOffset, entryLength, type);
            this.diffEntries.add(diffEntry);
        }
        return this.diffEntries;
    }

    /**
     * Reads header.diffFileCount records with the same 13-byte layout into FileEntry objects, also
     * without advancing position.
     */
    public List readFileEntries()
            throws IOException
    {
        this.fileEntries = new ArrayList();
        for (int i = 0; i < this.header.diffFileCount; i++)
        {
            int index = readInt();
            byte type = readByte();
            int entryOffset = readInt();
            int entryLength = readInt();
            FileEntry fileEntry = new FileEntry(index, entryOffset, entryLength, type);
            this.fileEntries.add(fileEntry);
        }
        return this.fileEntries;
    }

    /**
     * Reads a local header, then a data descriptor only when flag bit 3 is set, then the type
     * byte, then for type 2 a range start and a range length. position advances by
     * fileInfo.getHeaderSize().
     */
    public PatchFileInfo readFileHeader()
            throws IOException
    {
        this.fileInfo = new PatchFileInfo();
        this.fileInfo.localHeader = new HeaderReader();
        this.fileInfo.localHeader.read(this);
        if ((0x8 & this.fileInfo.localHeader.flags) == 8)
        {
            this.fileInfo.dataDescriptor = new DataDescriptor();
            this.fileInfo.dataDescriptor.read(this);
        }
        this.fileInfo.type = readByte();
        if (this.fileInfo.type == 2)
        {
            this.fileInfo.rangeStart = readInt();
            this.fileInfo.rangeLength = readInt();
        }
        this.position += this.fileInfo.getHeaderSize();
        return this.fileInfo;
    }

    /**
     * Fields are read big-endian in this order: magic, version, algorithm, two 32-byte digests,
     * version code, and the length-prefixed package name and version name. After those come the
     * file item count and, for algorithm 64, three more sizes. Each length is validated before its
     * array is allocated.
     */
    public PatchHeader readPatchHeader()
            throws IOException
    {
        this.header = new PatchHeader();
        this.header.magic = readUnsignedShort();
        this.header.version = readShort();
        this.header.algorithm = readShort();
        byte[] oldDigest = new byte[32];
        readFully(oldDigest, 0, 32);
        // Algorithms 32 and 64 store the digests in oldDigest and newDigest; any other value
        // stores them in the legacy fields.
        if ((this.header.algorithm != 32) && (this.header.algorithm != 64))
            this.header.oldLegacyDigest = oldDigest;
        else
            this.header.oldDigest = oldDigest;
        byte[] newDigest = new byte[32];
        readFully(newDigest, 0, 32);
        if ((this.header.algorithm != 32) && (this.header.algorithm != 64))
            this.header.newLegacyDigest = newDigest;
        else
            this.header.newDigest = newDigest;
        this.header.versionCode = readInt();
        this.header.packageNameSize = readShort();
        if (this.header.packageNameSize <= 0)
            throw new IOException("patchFileHeader.packageNameSize = " + this.header.packageNameSize);
        byte[] packageName = new byte[this.header.packageNameSize];
        readFully(packageName, 0, this.header.packageNameSize);
        this.header.packageName = packageName;
        this.header.localVersionNameSize = readShort();
        // A version name length of 0 is allowed and leaves localVersionName null, while a negative
        // length is rejected.
        if (this.header.localVersionNameSize > 0)
        {
            byte[] localVersionName = new byte[this.header.localVersionNameSize];
            readFully(localVersionName, 0, this.header.localVersionNameSize);
            this.header.localVersionName = localVersionName;
        }
        else if (this.header.localVersionNameSize < 0)
            throw new IOException("patchFileHeaderV2.localVersionNameSize = " + this.header.localVersionNameSize);
        this.header.fileItemCount = readInt();
        if (this.header.fileItemCount <= 0)
            throw new IOException("patchFileHeaderV2.fileItemCount = " + this.header.fileItemCount);
        if (this.header.algorithm == 64)
        {
            this.header.newApkSize = readInt();
            if (this.header.newApkSize <= 0)
                throw new IOException("patchFileHeaderV2.newApkSize = " + this.header.newApkSize);
            this.header.diffFileCount = readInt();
            if (this.header.diffFileCount <= 0)
                throw new IOException("patchFileHeaderV2.diffFileCount = " + this.header.diffFileCount);
            this.header.oldMergeTotalSize = readInt();
            if (this.header.oldMergeTotalSize <= 0)
                throw new IOException("patchFileHeaderV2.oldMergeTotalSize = " + this.header.oldMergeTotalSize);
        }
        // position grows by a fixed 164 plus both name lengths; a 10-byte package name and a
        // 5-byte version name add 179.
        this.position += this.header.localVersionNameSize + 164 + this.header.packageNameSize;
        return this.header;
    }

    /**
     * Reads one flag byte and counts it in position.
     */
    public FileItem readEntryFlag()
            throws IOException
    {
        FileItem fileItem = new FileItem();
        fileItem.flag = readByte();
        this.position += 1L;
        return fileItem;
    }

    /**
     * Returns null once fileItemCount headers have been read. It also clears currentEntry, so
     * later readEntryData or skipEntryData calls throw.
     */
    public PatchEntry getNextEntryHeader()
            throws IOException
    {
        PatchEntry entry = null;
        if (this.header == null)
            throw new IOException("PatchHeader is null.");
        if (this.entryIndex >= this.header.fileItemCount)
        {
            this.entryBytesRead = 0;
            this.currentEntry = null;
        }
        else
        {
            this.currentEntry = new PatchEntry();
            this.currentEntry.localHeader = new HeaderReader();
            this.entryBytesRead = 0;
            this.currentEntry.localHeader.read(this);
            if ((0x8 & this.currentEntry.localHeader.flags) == 8)
            {
                this.currentEntry.dataDescriptor = new DataDescriptor();
                this.currentEntry.dataDescriptor.read(this);
            }
            // The type byte follows the header and descriptor, so dataLength can only be computed
            // once all three are read.
            this.currentEntry.type = readByte();
            this.currentEntry.dataLength = getEntryLength(this.currentEntry);
            this.entryIndex += 1;
            this.position += 1 + this.currentEntry.getHeaderSize();
            entry = this.currentEntry;
        }
        return entry;
    }

    /**
     * Skips the entry's full dataLength regardless of entryBytesRead. skipBytes may skip fewer
     * bytes at end of stream, and position adds only the count actually skipped.
     */
    public long skipEntryData()
            throws IOException
    {
        if (this.currentEntry == null)
            throw new IOException("getNextEntryHeader first");
        int skipped = skipBytes(this.currentEntry.dataLength);
        this.position += skipped;
        return skipped;
    }

    /**
     * This is the number of headers read so far, not header.fileItemCount.
     */
    public int getEntryCount()
    {
        return this.entryIndex;
    }
}
