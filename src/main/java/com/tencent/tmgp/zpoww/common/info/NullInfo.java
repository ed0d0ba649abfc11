/*
 * Static null checks, a -1 check for ints, and a helper that blanks out an argument array.
 */
package com.tencent.tmgp.zpoww.common.info;

import java.util.Arrays;

public class NullInfo {

    public static boolean isNull(Object object) {
        if (object == null)     return true;
        else                    return false;
    }

    public static boolean isNullInt(int integer) {
        if (integer == AppInfo.NOTHING_INT) return true;
        else                    return false;
    }

    /**
     * Only the slots of the varargs array are set to null; variables the caller passed in keep
     * their references.
     */
    public static void toNull(Object... objects) {
        if (!NullInfo.isNull(objects)) {
            Arrays.fill(objects, null);
        }
    }

}
