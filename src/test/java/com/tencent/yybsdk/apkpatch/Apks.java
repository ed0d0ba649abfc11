/*
 * Builds fixtures for the patch tests with java.util.zip. It writes a small old APK and provides
 * helpers for repeated text, CRC-32, raw deflate and hex MD5. It also reads every entry of an APK
 * into a map, and the Patch builder writes the patch byte stream. oldApk returns the exact bytes
 * it wrote, so tests can compare a patched APK against them. Patch writes its header, item count
 * included, in the constructor, and then appends one item per add or keep call, in call order.
 */
package com.tencent.yybsdk.apkpatch;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Old APKs and patches for the patch tests, in the formats the library reads. */
public class Apks {

    /** An APK with a deflated AndroidManifest.xml and res/raw/a.bin, a stored classes.dex, and the comment. */
    public static Map<String, byte[]> oldApk(File file, String comment) throws IOException {
        // LinkedHashMap keeps insertion order, so the entries are written and returned in this
        // order.
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        entries.put("AndroidManifest.xml", repeat("<manifest package=\"com.example.game\"/>", 40));
        entries.put("classes.dex", repeat("dex\n035 old classes ", 30));
        entries.put("res/raw/a.bin", repeat("raw resource bytes ", 600));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                ZipEntry entry = new ZipEntry(e.getKey());
                // ZipOutputStream needs the size and CRC of a STORED entry before putNextEntry, or
                // it throws ZipException. Deflated entries get these values filled in at
                // closeEntry.
                if (e.getKey().equals("classes.dex")) {
                    entry.setMethod(ZipEntry.STORED);
                    entry.setSize(e.getValue().length);
                    entry.setCrc(crc(e.getValue()));
                }
                zip.putNextEntry(entry);
                zip.write(e.getValue());
                zip.closeEntry();
            }
            // The comment is written into the end-of-central-directory record when the stream
            // closes, and its length moves that record away from the end of the file.
            zip.setComment(comment);
        }
        return entries;
    }

    /**
     * The running index is appended after each copy, so the text is not one exact period:
     * repeat("ab", 3) gives "ab0ab1ab2" in UTF-8.
     */
    public static byte[] repeat(String text, int times) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < times; i++) {
            builder.append(text).append(i);
        }
        return builder.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static long crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    public static byte[] deflate(byte[] data) {
        // nowrap=true produces raw deflate data without the zlib header and checksum, which is the
        // form that a ZIP entry with method 8 holds.
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Loops until the deflater reports it is finished, writing each chunk of up to 4096 output
        // bytes.
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        return out.toByteArray();
    }

    public static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            // Each byte becomes two lowercase hex digits; a negative byte prints as its unsigned
            // value, so (byte) -1 gives "ff".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static Map<String, byte[]> read(File apk) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        try (ZipFile zip = new ZipFile(apk)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                // The entry stream yields uncompressed content, so a map from read compares
                // directly with the map returned by oldApk.
                entries.put(entry.getName(), zip.getInputStream(entry).readAllBytes());
            }
        }
        return entries;
    }

    /** A patch: the header, then per entry a ZIP local header, its descriptor under flag bit 3, a type byte, and data for type 1. */
    public static class Patch {
        /**
         * Holds the whole patch in memory until writeTo; out writes big-endian values into it.
         */
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(bytes);

        public Patch(int itemCount) throws IOException {
            // Header values go through DataOutputStream big-endian, unlike the little-endian ZIP
            // headers written per item.
            out.writeShort(0x5041);
            out.writeShort(1);
            out.writeShort(2);
            out.write(new byte[64]);
            out.writeInt(2);
            byte[] packageName = "com.example.game".getBytes(StandardCharsets.UTF_8);
            // The package name is prefixed by a two-byte count of its UTF-8 bytes. The version
            // after it uses the literal count 3, which fits "1.1" only.
            out.writeShort(packageName.length);
            out.write(packageName);
            out.writeShort(3);
            out.write("1.1".getBytes(StandardCharsets.UTF_8));
            out.writeInt(itemCount);
        }

        /**
         * Writes one item: a 30-byte ZIP local header plus the name, then a 16-byte data
         * descriptor if one is asked for, then a type byte, then the data for type 1 only.
         */
        private Patch entry(String name, int method, boolean descriptor, long crc, int compressed, int size, int type, byte[] data) throws IOException {
            byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
            // Fields follow the little-endian ZIP local header layout: signature, version 20,
            // flags, method, fixed time and date, CRC, compressed and uncompressed sizes, name
            // length and an empty extra field. When flag bit 3 is set, the CRC and the two sizes
            // are zero here and the real values go in the descriptor.
            ByteBuffer header = ByteBuffer.allocate(30 + nameBytes.length).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(0x04034b50).putShort((short) 20).putShort((short) (descriptor ? 8 : 0)).putShort((short) method)
                    .putShort((short) 0).putShort((short) 0x21).putInt(descriptor ? 0 : (int) crc)
                    .putInt(descriptor ? 0 : compressed).putInt(descriptor ? 0 : size)
                    .putShort((short) nameBytes.length).putShort((short) 0).put(nameBytes);
            out.write(header.array());
            // The descriptor starts with its own signature, which makes it 16 bytes in all.
            if (descriptor) {
                out.write(ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(0x08074b50).putInt((int) crc)
                        .putInt(compressed).putInt(size).array());
            }
            out.writeByte(type);
            // Type 0 items, which come from keep, carry no data bytes.
            if (type == 1) {
                out.write(data);
            }
            return this;
        }

        /** An entry whose data is in the patch, stored or deflated with a descriptor. */
        public Patch add(String name, byte[] content, boolean deflated) throws IOException {
            // The CRC and uncompressed size always come from the original content, while the
            // compressed size is the length of what is written. A deflated item always gets a
            // descriptor and a stored one never does.
            byte[] data = deflated ? deflate(content) : content;
            return entry(name, deflated ? 8 : 0, deflated, crc(content), data.length, content.length, 1, data);
        }

        /** An entry whose data comes from the old APK. */
        public Patch keep(String name, ZipFile old) throws IOException {
            ZipEntry e = old.getEntry(name);
            // A name absent from the old APK still produces a type 0 item, with method, CRC and
            // sizes all zero.
            if (e == null) {
                return entry(name, 0, false, 0, 0, 0, 0, null);
            }
            // Copies method, CRC and sizes from the old entry, so the item's header matches the
            // old APK; the casts assume the sizes fit in an int.
            return entry(name, e.getMethod(), false, e.getCrc(), (int) e.getCompressedSize(), (int) e.getSize(), 0, null);
        }

        public File writeTo(File file) throws IOException {
            Files.write(file.toPath(), bytes.toByteArray());
            return file;
        }
    }
}
