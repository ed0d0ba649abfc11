/*
 * Shared constants for the game, such as the package name, string delimiters, file and link
 * prefixes, a 720 by 1280 reference screen size, request and result codes and default values, plus
 * a helper that reads string resources through the application instance.
 */
package com.tencent.tmgp.zpoww.common.info;

import android.content.res.Resources;

import com.tencent.tmgp.zpoww.GlobalApplication;

public class AppInfo {

    public final static String PACKAGE_NAME     = "com.tencent.tmgp.zpoww";
    public final static String APP_NAME         = "ZombiePoww";

    public final static String DOLLAR       = "$";
    public final static String PLUS         = "+";
    public final static String COMMA        = ",";
    public final static String HYPHEN       = "-";
    public final static String EXP_DIVIDER  = "/";
    public final static String EXP_PERCENT  = "%";
    public final static String HTTP         = "http://";
    public final static String FILE         = "file://";
    public final static String HASHTAG      = "#";
    public final static String TAG_DELIMITER_TO_SERVER = "|";
    public final static String TAG_DELIMITER_TO_CLIENT = ",";
    public final static String TAG_DELIMITER_TO_HASHTAG = "^";
    /**
     * EMPTY is a single space character, whereas DEFAULT_STRING is the zero-length string.
     */
    public final static String EMPTY        = " ";
    public final static String DATA_EXTENTION = ".srl";
    public final static String MARKET_LINK    = "market://details?id=" + PACKAGE_NAME;

    public final static int     STANDARD_WIDTH = 720;
    public final static int     STANDARD_HEIGHT = 1280;


    public final static String  ASSET_ROOT_PATH = "file:///android_asset/";

    public final static int     DEFAULT_COLOR = 0;
    public final static int     DEFAULT_INT   = 0;
    /**
     * NullInfo.isNullInt treats this -1 as the no-value marker for int fields.
     */
    public final static int     NOTHING_INT   = -1;
    public final static String  DEFAULT_STRING = "";


    public final static int     DEFAULT_ANIM_START_DELAY = 100;
    public final static int     DEFAULT_ANIM_DURATION = 200;
    public final static int     MEDIA_TYPE_IMAGE    = 1;
    public final static int     MEDIA_TYPE_VIDEO    = 2;
    public final static int     RESULT_CODE_UPDATE  = 10001;
    public final static int REQUEST_CODE_UPDATE     = 10002;
    public final static int REQUEST_CODE_GALLERY    = 10003;
    public final static int REQUEST_CODE_CAMERA     = 10004;


    /**
     * Returns the resource string, or an empty string when the application has not been created
     * yet or the id has no matching resource. The NotFoundException is printed rather than thrown,
     * so callers cannot tell either failure from a real empty value.
     */
    public static String getString(int resId) {
        String fRet = "";
        if (NullInfo.isNull(GlobalApplication.getGlobalApplicationContext())) {
        } else {
            try {
                fRet = GlobalApplication.getGlobalApplicationContext().getString(resId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        return fRet;
    }

}
