/*
 * Reads one string from the application's meta-data, as MQTTService does for the broker address.
 */
package com.tencent.tmgp.zpoww.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {

    /**
     * The application's meta-data value for the key, null when there is none.
     */
    public static String getMetaValue(Context context, String metaKey) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                // Bundle.getString gives null when the key is absent or holds a non-string value,
                // so a numeric meta-data entry also comes back null.
                return ai.metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getMetaValue : " + e.getMessage());
        }
        return null;
    }
}
