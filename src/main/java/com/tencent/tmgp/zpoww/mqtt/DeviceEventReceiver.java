/*
 * Broadcast receiver that keeps the MQTT connection service going. On a connectivity change with
 * an active network it reconnects, starts the service and rebroadcasts a network-connect action;
 * on boot and on the restart alarm it starts the service.
 */
package com.tencent.tmgp.zpoww.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.tmgp.zpoww.util.Log;

/**
 * 일정 이벤트 발생시 받아주는 리시버
 */
public class DeviceEventReceiver extends BroadcastReceiver {

    public static final String ACTION_NETWORK_CONNECT = "action_network_connect";
    public static final String ACTION_RESTART_PERSISTENTSERVICE = "action_restart_persistentservice";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Log.e("DeviceEvent : " + intent.getAction());
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active, so a loss of connection
            // triggers nothing here.
            if (networkInfo != null) {
                MQTTService.actionReConnect(context);
                MQTTConnectService.startService(context);
                Intent receiverIntent = new Intent();
                receiverIntent.setAction(ACTION_NETWORK_CONNECT);
                // The relayed ACTION_NETWORK_CONNECT broadcast carries no extras, only the action.
                context.sendBroadcast(receiverIntent);
            }
        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.e("부팅 시 채팅 정보 받기 서비스 시작");
            // 부팅 시 MQTT 서비스 자동 시작
            MQTTConnectService.startService(context);
            // startService is sent again unconditionally after the guarded start; each start
            // request runs onStartCommand, which replaces the service's reconnect timer.
            Intent i = new Intent(context, MQTTConnectService.class);
            context.startService(i);
        } else if (intent.getAction().equals(ACTION_RESTART_PERSISTENTSERVICE)) {
            Log.d("ACTION_RESTART_PERSISTENTSERVICE");
            // This action comes from the repeating alarm that MQTTConnectService registers when
            // destroyed. startService sends nothing while the service already runs, and the
            // service's onCreate cancels the alarm.
            MQTTConnectService.startService(context);
        }

    }
}
