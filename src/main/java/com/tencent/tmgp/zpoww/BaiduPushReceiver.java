package com.tencent.tmgp.zpoww;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.tencent.tmgp.zpoww.util.Log;

/**
 * The Baidu push client's answers to initBaiduPush. A successful bind's channel id is the push id
 * that getPushID gives the engine.
 */
public class BaiduPushReceiver extends PushMessageReceiver {

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        Log.d("push onBind : " + errorCode + " / " + channelId);
        // Only a successful bind sets the id; on failure an earlier id stays as it was.
        if (errorCode == 0) {
            ZombiePopper.pushId = channelId;
        }
    }
}
