/*
 * Builds per-entry MD5 and data-position maps for an APK through ZipArchive, and hashes the file's
 * leading region up to the APK Signing Block. That hash runs findEocdOffset to locate the
 * end-of-central-directory record, then findSigningBlockOffset, which reads the central directory
 * offset from it and checks the 24 bytes before the directory for the block's size and magic. I/O
 * errors are printed rather than thrown, leaving -1, an empty string or a partial map.
 */
package com.tencent.yybsdk.apkpatch.util;

import com.tencent.yybsdk.apkpatch.zip.ByteOrderUtil;
import com.tencent.yybsdk.apkpatch.zip.CentralDirHeader;
import com.tencent.yybsdk.apkpatch.zip.EndOfCentralDir;
import com.tencent.yybsdk.apkpatch.zip.ZipArchive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileHasher {

   
    /**
     * Widens a 16-bit field to 0..65535, so a comment length of 0xFFFF reads as 65535 rather than
     * -1.
     */
    private static final int readUnsignedShort(ByteBuffer buffer, int offset) {
        return buffer.getShort(offset) & 0xFFFF;
    }

 
    private static final long toUnsignedLong(long n) {
        return n & 0xFFFFFFFFFFFFFFFFL;
    }

    /**
     * Searches the last 65557 bytes (the 22-byte fixed record plus the largest 65535-byte comment)
     * for the record signature, accepting a candidate only when its comment-length field at offset
     * 20 equals the bytes after the fixed record: with no comment the record is at fileSize - 22,
     * with a 5-byte comment at fileSize - 27. Returns the absolute offset or -1.
     */
    public static final long findEocdOffset(String apk) {
        File file = new File(apk);
        long fileSize = file.length();

        int minEocdRecordSize = 22;
        if (fileSize < minEocdRecordSize) {
            System.out.println("jdoe-ZipUtilsERROR/[ZipUtils]findZipEndOfCentralDirectoryRecord, File size smaller than EOCD min size");
            return -1;
        }
        // 最大查找范围的eocd记录的大小
        int maxEocdRecordSize = 65557;
        int maxRegion = Math.min(maxEocdRecordSize, (int) fileSize);//实际查找范围的eocd记录的大小
        int bufMaxReadSize = Math.min(8096, maxRegion);
        int bufMinReadSize = minEocdRecordSize;
        long bufLastIdx = fileSize - bufMaxReadSize;
        long bufOffset = bufLastIdx;
        int bufReadSize = bufMaxReadSize;
        // Counts each position already tested, which equals the comment length a record at the
        // current position would need.
        int commentsLen = 0;
        while (bufReadSize >= bufMinReadSize) {//解决注释非常长的情况(不能跨段读数据)
            ByteBuffer buffer = readFileRange(file, bufOffset, bufReadSize);
            checkLittleEndian(buffer);

            int lastIdx = buffer.capacity() - minEocdRecordSize;

            for (int i = lastIdx; i >= 0; i--) {
                if (buffer.getInt(i) != 0x06054b50) {
                    //magic数不对
                    commentsLen++;
                    continue;
                }

                int actualCommentLength = readUnsignedShort(buffer, i + minEocdRecordSize - 2);
                if (actualCommentLength == commentsLen) {
                    if (PatchLogger.debugLogEnabled) {
                        System.out.println("jdoe-ZipUtilsDEBUG/[ZipUtils]findZipEndOfCentralDirectoryRecord|actualCommentLength:" + actualCommentLength);
                    }
                    return i + bufOffset;
                }
                commentsLen++;
            }

            // The next chunk ends 21 bytes past the previous chunk's start, so its last candidate
            // is the position just before the previous first one and a record straddling the
            // boundary is read whole; with fileSize 10000 the second chunk is 1925 bytes at offset
            // 0.
            bufReadSize = Math.min(bufReadSize, maxRegion - commentsLen);
            bufLastIdx -= bufReadSize - (minEocdRecordSize - 1);//前段跨一个字节
            bufOffset = bufLastIdx;
        }

        return -1;
    }

 
    /**
     * Returns the bytes in a little-endian buffer, matching ZIP field order; I/O errors are
     * printed and the buffer is still returned.
     */
    private static final ByteBuffer readFileRange(File file, long offset,
                                                  int size) {
        byte[] buffer = new byte[size];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            fis.skip(offset);
            fis.read(buffer, 0, size);
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        return byteBuffer;
    }

    private static final void checkLittleEndian(ByteBuffer buffer) {
        if (buffer.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException(
                    "ByteBuffer byte order must be little endian");
        }
    }

    /**
     * Hashes the APK file up to the start of the APK Signing Block, or up to
     * the central directory when there is no signing block.
     */
    public static final String readBeforeSigningBlock(String apk) {
        // An offset of 0, or -1 from a failed lookup, yields an empty string instead of a hash.
        int offset = findSigningBlockOffset(apk);
        if (offset > 0) {
            return Md5Util.computeFileMd5Range(apk, 0, offset);
        }
        return "";
    }

    /**
     * Maps each central-directory entry name, decoded as UTF-8, to ZipArchive's MD5 for it, in
     * iteration order; an IOException leaves the entries added before it.
     */
    public static Map readAllEntries(String pathName) {
        Map allEntriesMd5 = new LinkedHashMap();
        try {
            ZipArchive zipArchive = new ZipArchive(pathName);
            for (CentralDirHeader header : (Collection<CentralDirHeader>) zipArchive.getCentralEntries().values()) {
                String nameInSrc = new String(header.fileNameBytes, "UTF-8");
                final String hash = zipArchive.getFileMd5(nameInSrc);
                allEntriesMd5.put(nameInSrc, hash);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return allEntriesMd5;
    }

    /**
     * Same iteration as readAllEntries, with getFileDataPosition results as values.
     */
    public static Map readAllEntryPositions(String pathName) {
        Map allEntryPositions = new LinkedHashMap();
        try {
            ZipArchive zipArchive = new ZipArchive(pathName);
            for (CentralDirHeader header : (Collection<CentralDirHeader>) zipArchive.getCentralEntries().values()) {
                String nameInSrc = new String(header.fileNameBytes, "UTF-8");
                allEntryPositions.put(nameInSrc, zipArchive.getFileDataPosition(nameInSrc));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return allEntryPositions;
    }

    /**
     * Returns the signing block's start, the central directory offset when no block precedes it,
     * or -1 on any failure; a -1 EOCD offset makes map throw, which is caught.
     */
    private static int findSigningBlockOffset(String pathName) {
        int unSignedSize = -1;
        RandomAccessFile randomAccessFile = null;
        FileChannel fileChannel = null;
        int eocdOffset = (int) findEocdOffset(pathName);
        try {
            randomAccessFile = new RandomAccessFile(pathName, "r");
            fileChannel = randomAccessFile.getChannel();
            MappedByteBuffer eocd = fileChannel.map(FileChannel.MapMode.READ_ONLY, eocdOffset,  fileChannel.size() - eocdOffset);
            EndOfCentralDir endOfCentralDir = new EndOfCentralDir();
            endOfCentralDir.readFrom(eocd);

            // The block ends with its 8-byte size field and then the 16-byte magic, directly
            // before the central directory, so the size field sits 24 bytes back.
            randomAccessFile.seek(endOfCentralDir.centralDirOffset - 24);

            long blockSize = toUnsignedLong(randomAccessFile.readLong());
            //获取APK Signing Block块的8字节的magic数字末尾16个字节的值
            //该值的格式"APK Sig Block 42"
            MappedByteBuffer magicBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, endOfCentralDir.centralDirOffset - 16, 16);
            byte[] magicBytes = new byte[16];
            magicBuffer.get(magicBytes);
            String hexMagic = new String(magicBytes, "UTF-8");
            if (hexMagic.equals("APK Sig Block 42")) {
                // readLong is big-endian while the field is little-endian, hence reverseLong; the
                // size excludes the leading 8-byte size field, so a 4088 size with the directory
                // at 1,000,000 gives a start of 995,904.
                unSignedSize = endOfCentralDir.centralDirOffset - (int) ByteOrderUtil.reverseLong(blockSize) - 8;
            } else {
                // no signing block: everything before the central directory
                unSignedSize = endOfCentralDir.centralDirOffset;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != fileChannel) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != randomAccessFile) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return unSignedSize;
    }
}
