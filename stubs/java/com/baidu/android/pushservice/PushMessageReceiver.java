/*
 * Stand-in for the Baidu push client's receiver base class, which can't be had here: the app's
 * push receiver extends it, and it hands the bind result that PushManager.startWork broadcasts
 * to onBind.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // appid, userId and requestId are always null here; the Baidu client fills them on a bind.
        onBind(context, intent.getIntExtra("error_code", 0), null, null, intent.getStringExtra("channel_id"), null);
    }

    /** The answer to startWork: error code 0 and the channel id, or a non-zero code and none. */
    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);
}
