package com.tencent.tmgp.zpoww.util;

/**
 * The game's log, written to android.util.Log under the tag "zpoww" unless a tag is given.
 */
public class Log {

    /**
     * The tag for the one-argument forms; the two-argument forms use the caller's tag.
     */
    private static final String TAG = "zpoww";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    /**
     * Info has only the default-tag form.
     */
    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }
}
