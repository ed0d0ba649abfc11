/*
 * Stand-in for Tencent YSDK, a sign-in and billing service that is not rebuilt here.
 */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.framework.common.ePlatform;

import java.util.UUID;

/**
 * Signs in on the platform asked for with a new account, keeps one login record, and answers
 * the listeners at once. A wake-up is an intent from another app with the extras
 * {@link #EXTRA_PLATFORM} (ePlatform value) and {@link #EXTRA_OPEN_ID} (the account). Payments
 * are never made: buyGoods answers unpaid unless a test calls {@link #setPaidForTest}. The
 * lifecycle calls do nothing.
 */
public class YSDKApi {

    public static final String EXTRA_PLATFORM = "platform";
    public static final String EXTRA_OPEN_ID = "open_id";

    private static UserListener userListener;
    private static BuglyListener buglyListener;
    private static IScreenImageCapturer screenCapturer;
    private static UserLoginRet record;
    private static WakeupRet wakeup;
    private static boolean paid;

    public static void onCreate(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setScreenCapturer(IScreenImageCapturer capturer) {
        screenCapturer = capturer;
    }

    /**
     * A fixed id here, unlike YSDK, which returns the channel the package was built for.
     */
    public static String getChannelId() {
        return "00000000";
    }

    /**
     * Each call signs in a new random account with no prompt; YSDK shows the platform's own
     * sign-in.
     */
    public static void login(ePlatform platform) {
        signIn(platform.val(), UUID.randomUUID().toString());
    }

    private static void signIn(int platform, String openId) {
        record = new UserLoginRet();
        record.platform = platform;
        record.open_id = openId;
        record.pf = "desktop_m_" + ePlatform.getEnum(platform).name().toLowerCase();
        record.pf_key = UUID.randomUUID().toString();
        record.accessToken = UUID.randomUUID().toString();
        record.payToken = UUID.randomUUID().toString();
        UserLoginRet ret = new UserLoginRet();
        getLoginRecord(ret);
        userListener.OnLoginNotify(ret);
    }

    /** Fills ret with the login record; ret stays non-zero (flag 3100) while nobody is signed in. */
    public static int getLoginRecord(UserLoginRet ret) {
        if (record == null) {
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = "not signed in";
            return ret.flag;
        }
        ret.ret = 0;
        ret.flag = 0;
        ret.platform = record.platform;
        ret.open_id = record.open_id;
        ret.pf = record.pf;
        ret.pf_key = record.pf_key;
        ret.accessToken = record.accessToken;
        ret.payToken = record.payToken;
        return 0;
    }

    public static void logout() {
        record = null;
    }

    public static void handleIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_PLATFORM) || !intent.hasExtra(EXTRA_OPEN_ID)) {
            return;
        }
        wakeup = new WakeupRet();
        wakeup.platform = intent.getIntExtra(EXTRA_PLATFORM, 0);
        wakeup.open_id = intent.getStringExtra(EXTRA_OPEN_ID);
        if (record == null) {
            wakeup.flag = 3301;
        } else if (record.platform == wakeup.platform && record.open_id.equals(wakeup.open_id)) {
            wakeup.flag = 3302;
        } else {
            wakeup.flag = 3303;
        }
        userListener.OnWakeupNotify(wakeup);
    }

    /** true signs in the account that woke the game, false keeps the local one. */
    public static boolean switchUser(boolean useWakeupAccount) {
        if (useWakeupAccount && wakeup != null) {
            signIn(wakeup.platform, wakeup.open_id);
        }
        return record != null;
    }

    public static void buyGoods(String zoneId, String goodsTokenUrl, byte[] appResData, String ysdkExt, PayListener listener) {
        PayRet ret = new PayRet();
        ret.ysdkExtInfo = ysdkExt;
        if (record == null) {
            ret.ret = 1;
            ret.flag = 3100;
        } else {
            ret.platform = record.platform;
            ret.payState = paid ? PayRet.PAYSTATE_PAYSUCC : PayRet.PAYSTATE_PAYCANCEL;
        }
        listener.OnPayNotify(ret);
    }

    /** Test hook: only a test's own call makes buyGoods answer paid. */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }
}
