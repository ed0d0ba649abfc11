/*
 * Computes MD5 digests as 32-character lowercase hex strings, either over a whole stream or file
 * or over a byte range of one. The file methods check that the file exists and is non-empty, open
 * a stream, hand it to the matching stream method and close it on every exit path. Both stream
 * methods feed 8192-byte chunks into a digest and pass the 16-byte result to toHex. Every failure
 * path and a read of zero bytes yield an empty string instead of an exception; the one exception
 * thrown on purpose is checkRange's rejection of a bad range.
 */
package com.tencent.yybsdk.apkpatch.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Reads the stream to its end but leaves closing it to the caller. A stream with no bytes
     * gives "" rather than the digest of empty input, because the byte count i stays 0.
     */
    public static final String computeMd5(InputStream in) {
        String md5;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int i = 0;
            while (true) {
                int len = in.read(buf, 0, buf.length);
                if (len == -1) {
                    break;
                }
                if (len > 0) {
                    digest.update(buf, 0, len);
                    i += len;
                }
            }
            if (i == 0) {
                md5 = "";
            } else {
                md5 = toHex(digest.digest());
            }
            return md5;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            md5 = "";
        } catch (IOException e2) {
            e2.printStackTrace();
            md5 = "";
        }
        return md5;
    }

    /**
     * Skips start bytes, then caps each read at the bytes still wanted, so nothing past the range
     * is digested. For example, length 10000 reads at most 8192 and then at most 1808. If the
     * stream ends early, the digest covers only what was read.
     */
    public static final String computeMd5Range(InputStream in, long start, long length) {
        String md5;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            in.skip(start);
            int i = 0;
            while (i < length) {
                int len = in.read(buf, 0, (int) Math.min(buf.length, length - i));
                if (len == -1) {
                    break;
                }
                digest.update(buf, 0, len);
                i += len;
            }
            if (i == 0) {
                md5 = "";
            } else {
                md5 = toHex(digest.digest());
            }
            return md5;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            md5 = "";
        } catch (IOException e2) {
            e2.printStackTrace();
            md5 = "";
        }
        return md5;
    }

    /**
     * A missing or zero-length file is logged and gives "". Any other Throwable is rethrown after
     * the stream is closed.
     */
    public static final String computeFileMd5(String filePath) {
        String result = "";
        File file = new File(filePath);
        if (file.exists() && file.length() > 0) {
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                result = computeMd5(is);
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                throw th;
            }
        } else {
            PatchLogger.logError("devuser-MD5", "filePath not exists! " + filePath);
            System.out.println("devuser-MD5 E/filePath not exists! " + filePath);
        }
        return result;
    }

    /**
     * endPos is exclusive: the range length is endPos - startPos, so startPos 0 and endPos 16
     * hashes bytes 0 to 15. checkRange runs before the file is opened and throws on a bad range.
     */
    public static final String computeFileMd5Range(String filePath, long startPos, long endPos) {
        String result = "";
        File file = new File(filePath);
        if (file.exists() && file.length() > 0) {
            checkRange(file, startPos, endPos);
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                result = computeMd5Range(is, startPos, endPos - startPos);
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                throw th;
            }
        } else {
            PatchLogger.logError("devuser-MD5", "filePath not exists! " + filePath);
            System.out.println("devuser-MD5 E/filePath not exists! " + filePath);
        }
        return result;
    }

    /**
     * Accepts only 16-byte arrays, the size of an MD5 digest, and returns "" for anything else.
     * Each byte becomes two characters, high nibble first. The & 15 discards the sign extension
     * from >>>, so byte -1 gives 'f','f' and byte 0x0A gives '0','a'.
     */
    public static final String toHex(byte[] bytes) {
        if (bytes == null || bytes.length != 16) {
            return "";
        }
        char[] digits = new char[32];
        int j = 0;
        for (byte b : bytes) {
            digits[j++] = HEX_DIGITS[(b >>> 4) & 15];
            digits[j++] = HEX_DIGITS[b & 15];
        }
        return new String(digits);
    }

    private static final void checkRange(File file, long startPos, long endPos) {
        // endPos may equal the file length, so a range may run to the last byte. A negative start,
        // or an end that is not past the start, is rejected.
        if (file.length() < endPos || endPos <= startPos || startPos < 0) {
            throw new IllegalArgumentException("Must be (length > endPos && endPos > startPos && startPos >= 0)!" + "\t" + "|length:" + file.length() + "|startPos:" + startPos + "|endPos:" + endPos + "\t" + "|File:" + file.getPath());
        }
    }
}
