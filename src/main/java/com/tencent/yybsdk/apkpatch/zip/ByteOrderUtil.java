/*
 * Reverses the byte order of a short, int or long, so little-endian ZIP fields read as big-endian
 * come out right; reverseInt(0x01020304) gives 0x04030201.
 */
package com.tencent.yybsdk.apkpatch.zip;

/**
 * 对byte的进行一些解析
 */
public class ByteOrderUtil {
  
    // 逆序short
    public static short reverseShort(short v) {
        // Each masked byte lands in its own bit range, so the additions never carry and act like a
        // bitwise OR.
        return
        (short) ((((v >> 0) & 0xFF) << 8) +
        (((v >> 8) & 0xFF) << 0));
    }

    // 逆序int
    public static int reverseInt(int v) {
        return
        (((v >> 0) & 0xFF) << 24) +
        (((v >> 8) & 0xFF) << 16) +
        (((v >> 16) & 0xFF) << 8) +
        (((v >> 24) & 0xFF) << 0);
    }

    // 逆序Long 
    public static long reverseLong(long v) {
        return
        (((v >> 0) & 0xFF) << 56) +
        (((v >> 8) & 0xFF) << 48) +
        (((v >> 16) & 0xFF) << 40) +
        (((v >> 24) & 0xFF) << 32) +
        (((v >> 32) & 0xFF) << 24) +
        (((v >> 40) & 0xFF) << 16) +
        (((v >> 48) & 0xFF) << 8) +
        (((v >> 56) & 0xFF) << 0);
    }
}
