/*
 * Stand-in for the Beacon analytics service, which can't be had here: it logs what it gets.
 */
package com.tencent.beacon.event;

import android.util.Log;

import java.util.Map;

public class UserAction {

    public static boolean onUserAction(String eventName, boolean isSucceed, long elapse, long size,
                                       Map<String, String> params, boolean isRealTime) {
        Log.i("UserAction", eventName + " " + isSucceed + " " + elapse + " " + size + " " + params + " " + isRealTime);
        return true;
    }
}
