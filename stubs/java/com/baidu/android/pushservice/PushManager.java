/*
 * Stand-in for the Baidu push client, a service that can't be had here: startWork answers, as
 * the client would, by broadcasting a bind result to the app's PushMessageReceiver: error code 0
 * and a channel id made from the api key and the device, or ERROR_NO_API_KEY and no channel id
 * when the key is missing or empty.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {

    static final int ERROR_NO_API_KEY = 1;

    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i("PushManager", "startWork " + loginType + " " + apiKey);
        Intent bind = new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName());
        if (apiKey == null || apiKey.length() == 0) {
            bind.putExtra("error_code", ERROR_NO_API_KEY);
        } else {
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            UUID channel = UUID.nameUUIDFromBytes((apiKey + "/" + device).getBytes(StandardCharsets.UTF_8));
            bind.putExtra("channel_id", Long.toString(channel.getMostSignificantBits() >>> 1));
        }
        context.sendBroadcast(bind);
    }
}
