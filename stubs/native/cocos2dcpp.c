/*
 * Stand-in for libcocos2dcpp, the game's native engine, which is not rebuilt here. Each native
 * method of ZombiePopper writes one line, "name(arg, arg, ...)", to android.util.Log under the
 * tag "cocos2dcpp", so a run and a test can see what reached the engine.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define TAG "cocos2dcpp"

/* Appends the text of an object argument (String.valueOf) to the line. */
static void append_object(JNIEnv *env, char *line, size_t size, jobject value) {
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jmethodID value_of = (*env)->GetStaticMethodID(env, string_class, "valueOf",
                                                   "(Ljava/lang/Object;)Ljava/lang/String;");
    jstring text = (jstring) (*env)->CallStaticObjectMethod(env, string_class, value_of, value);
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    strncat(line, chars, size - strlen(line) - 1);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

/* types: one letter an argument, 'o' an object, 'z' a boolean, 'i' an int, 'j' a long. */
static void report(JNIEnv *env, const char *name, const char *types, ...) {
    char line[4096];
    char number[32];
    va_list args;
    snprintf(line, sizeof line, "%s(", name);
    va_start(args, types);
    for (const char *t = types; *t; t++) {
        if (t != types) strncat(line, ", ", sizeof line - strlen(line) - 1);
        switch (*t) {
            case 'o': append_object(env, line, sizeof line, va_arg(args, jobject)); continue;
            case 'z': snprintf(number, sizeof number, "%s", va_arg(args, int) ? "true" : "false"); break;
            case 'i': snprintf(number, sizeof number, "%d", va_arg(args, int)); break;
            default: snprintf(number, sizeof number, "%lld", (long long) va_arg(args, jlong)); break;
        }
        strncat(line, number, sizeof line - strlen(line) - 1);
    }
    va_end(args);
    strncat(line, ")", sizeof line - strlen(line) - 1);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, TAG), (*env)->NewStringUTF(env, line));
}

#define NATIVE(name) JNIEXPORT void JNICALL Java_com_tencent_tmgp_zpoww_ZombiePopper_##name
#define S jstring

NATIVE(setFBMyInfo)(JNIEnv *e, jobject t, S a, S b) { report(e, "setFBMyInfo", "oo", a, b); }
NATIVE(setFBFriendInfo)(JNIEnv *e, jobject t, S a, S b) { report(e, "setFBFriendInfo", "oo", a, b); }
NATIVE(checkFacebook)(JNIEnv *e, jobject t, jboolean a) { report(e, "checkFacebook", "z", a); }
NATIVE(setAppVersion)(JNIEnv *e, jobject t, S a, S b) { report(e, "setAppVersion", "oo", a, b); }
NATIVE(buyItem)(JNIEnv *e, jobject t, jint a) { report(e, "buyItem", "i", a); }
NATIVE(checkPermissionComplete)(JNIEnv *e, jobject t) { report(e, "checkPermissionComplete", ""); }
NATIVE(initUI)(JNIEnv *e, jobject t) { report(e, "initUI", ""); }
NATIVE(checkPurchase)(JNIEnv *e, jobject t, jint a, S b, S c, S d, S f) { report(e, "checkPurchase", "ioooo", a, b, c, d, f); }
NATIVE(buyFail)(JNIEnv *e, jobject t) { report(e, "buyFail", ""); }
NATIVE(NativeMusicResume)(JNIEnv *e, jobject t) { report(e, "NativeMusicResume", ""); }
NATIVE(NativeMuteOff)(JNIEnv *e, jobject t) { report(e, "NativeMuteOff", ""); }
NATIVE(NativeMuteOn)(JNIEnv *e, jobject t) { report(e, "NativeMuteOn", ""); }
NATIVE(loginTouchReset)(JNIEnv *e, jobject t) { report(e, "loginTouchReset", ""); }
NATIVE(loginTouchClose)(JNIEnv *e, jobject t) { report(e, "loginTouchClose", ""); }
NATIVE(loginFail)(JNIEnv *e, jobject t) { report(e, "loginFail", ""); }
NATIVE(googlePlayGameLogin)(JNIEnv *e, jobject t, jboolean a, S b, S c) { report(e, "googlePlayGameLogin", "zoo", a, b, c); }
NATIVE(googlePlayGameAccount)(JNIEnv *e, jobject t, S a, S b) { report(e, "googlePlayGameAccount", "oo", a, b); }
NATIVE(adsResult)(JNIEnv *e, jobject t, jboolean a, S b) { report(e, "adsResult", "zo", a, b); }
NATIVE(adNoCount)(JNIEnv *e, jobject t) { report(e, "adNoCount", ""); }
NATIVE(facebookFriendInfo)(JNIEnv *e, jobject t, jobject a) { report(e, "facebookFriendInfo", "o", a); }
NATIVE(receivePushFriendFight)(JNIEnv *e, jobject t, S a, S b, S c) { report(e, "receivePushFriendFight", "ooo", a, b, c); }
NATIVE(receivePushFriendFightReject)(JNIEnv *e, jobject t) { report(e, "receivePushFriendFightReject", ""); }
NATIVE(loginSuccessQQ)(JNIEnv *e, jobject t, S a, S b, S c) { report(e, "loginSuccessQQ", "ooo", a, b, c); }
NATIVE(loginSuccessWeChat)(JNIEnv *e, jobject t, S a, S b) { report(e, "loginSuccessWeChat", "oo", a, b); }
NATIVE(loginSuccessGuest)(JNIEnv *e, jobject t, S a) { report(e, "loginSuccessGuest", "o", a); }
NATIVE(loginSuccessMi)(JNIEnv *e, jobject t, S a, S b) { report(e, "loginSuccessMi", "oo", a, b); }
NATIVE(getTencentUserInfo)(JNIEnv *e, jobject t, S a, S b, S c, S d, S f, S g, S h, S i) {
    report(e, "getTencentUserInfo", "oooooooo", a, b, c, d, f, g, h, i);
}
NATIVE(failBuyTencent)(JNIEnv *e, jobject t) { report(e, "failBuyTencent", ""); }
NATIVE(completeBuyTencent)(JNIEnv *e, jobject t) { report(e, "completeBuyTencent", ""); }
NATIVE(checkSelfUpdateState)(JNIEnv *e, jobject t, S a) { report(e, "checkSelfUpdateState", "o", a); }
NATIVE(selfUpdateNomal)(JNIEnv *e, jobject t, S a) { report(e, "selfUpdateNomal", "o", a); }
NATIVE(selfUpdateProgress)(JNIEnv *e, jobject t, jlong a, jlong b) { report(e, "selfUpdateProgress", "jj", a, b); }
NATIVE(selfUpdateComplete)(JNIEnv *e, jobject t) { report(e, "selfUpdateComplete", ""); }
NATIVE(selfUpdateFail)(JNIEnv *e, jobject t) { report(e, "selfUpdateFail", ""); }
NATIVE(selfUpdateNoUpdate)(JNIEnv *e, jobject t) { report(e, "selfUpdateNoUpdate", ""); }
NATIVE(logout)(JNIEnv *e, jobject t) { report(e, "logout", ""); }
