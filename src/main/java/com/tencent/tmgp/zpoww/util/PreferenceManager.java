package com.tencent.tmgp.zpoww.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static wrappers around one private SharedPreferences file. The instance constructor adds
 * nothing.
 */
public class PreferenceManager {

    /**
     * 작업 디버깅 키보드 default 높이
     */
    private static final int DEFAULT_KEYBOARD_HEIGHT = 400;

    /**
     * 프리퍼런스 이름
     */
    private static final String PREFERENCE_NAME = "zombiepoww";

    /**
     * Constructor
     */
    public PreferenceManager() {

    }

    /**
     * 프리퍼런스 로드
     */
    private static SharedPreferences getPrefer(Context context) {
        SharedPreferences prefer = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return prefer;
    }

    /**
     * 프리퍼런스 초기화
     */
    public static void clear(Context context) {
        SharedPreferences.Editor editor = getPrefer(context).edit();
        editor.clear();
        // commit writes synchronously on the calling thread. Every key in the file is removed,
        // including the saved user seq.
        editor.commit();
    }

    /**
     * 서버에서 받은 유저 인덱스 저장
     * @param value
     */
    public static void saveMyUserServerSeq(Context context, String value) {
        SharedPreferences.Editor editor = getPrefer(context).edit();
        String key = "my_user_server_seq";
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 서버에서 받은 my user seq를 가져오는 기능
     */
    public static String loadMyUserServerSeq(Context context) {
        SharedPreferences pref = getPrefer(context);
        String key = "my_user_server_seq";
        // Returns an empty string when nothing has been saved or after clear.
        return pref.getString(key, "");
    }

    /**
     * Whether the game has started the push service: actionStart sets it, actionStop clears it
     */
    public static void savePushStarted(Context context, boolean value) {
        SharedPreferences.Editor editor = getPrefer(context).edit();
        editor.putBoolean("push_started", value);
        editor.commit();
    }

    /**
     * Whether the push service is started, false until the game first starts it
     */
    public static boolean loadPushStarted(Context context) {
        return getPrefer(context).getBoolean("push_started", false);
    }

}
