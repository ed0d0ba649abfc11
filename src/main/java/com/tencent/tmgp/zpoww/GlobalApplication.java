/*
 * Application subclass that keeps static references to itself and to the activity last reported as
 * current, and tracks whether a ZombiePopper activity has been reported since the process started.
 */
package com.tencent.tmgp.zpoww;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;

import com.tencent.tmgp.zpoww.common.info.NullInfo;
import com.tencent.tmgp.zpoww.util.Log;

public class GlobalApplication extends Application {

    private volatile static GlobalApplication instance = null;
    private volatile static Activity currentActivity   = null;
    public static       boolean        isCreate        = false;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Returns true until a ZombiePopper has been passed in, and false for every call after that.
     * For example, a launcher activity first gives true, then ZombiePopper gives false, and any
     * other activity reported later still gives false.
     */
    public static boolean setCurrentActivity(Activity p_currentActivity) {
        Log.e("GlobalApplication currentActivity : " + p_currentActivity);
        currentActivity = p_currentActivity;
        boolean fRet = true;
        // 게임 activity가 한 번 실행되면 이후에는 false를 반환한다.
        if (!NullInfo.isNull(p_currentActivity)) {
            if (p_currentActivity instanceof ZombiePopper) {
                isCreate = true;
            }
        }
        fRet = isCreate;
        return !fRet;
    }

    public static GlobalApplication getGlobalApplicationContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e("GlobalApplication onCreate");
        // Until this assignment runs, getGlobalApplicationContext returns null, which
        // AppInfo.getString handles by returning an empty string.
        GlobalApplication.instance = this;
        isCreate = false;
        //애니메이션 속도 0 세팅
        ValueAnimator.setFrameDelay(0);
    }

}
