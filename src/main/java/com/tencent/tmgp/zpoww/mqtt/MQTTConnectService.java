/*
 * Service that keeps retrying the MQTT connection: every start triggers a reconnect at once and
 * then a Timer that reconnects every 5000 ms. While the service lives, the restart alarm is
 * cancelled. When destroyed, it stops the timer and arms a repeating alarm that asks
 * DeviceEventReceiver to start it again. Static helpers check the running service list so that
 * start and stop requests are sent only when needed.
 */
package com.tencent.tmgp.zpoww.mqtt;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.tencent.tmgp.zpoww.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class MQTTConnectService extends Service {

    public final static int RECONNECT_TIME = 5000;
    private Context context;
    private Timer timer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("MQTT Reconnect 서비스스타트");
        context = this;
        Log.e("MQTT Reconnect Async 실행");
        // MQTT 연결 호출
        MQTTService.actionReConnect(context);

        // 타이머를 돌려 주기적으로 재연결한다.
        TimerTask reconnectTask = new TimerTask() {
            // This counter only numbers the timer ticks in the log.
            int i = 0;

            public void run() {
                Log.e("MQTT Reconnect timer" + i);
                MQTTService.actionReConnect(context);
                i++;
            }
        };
        // A later start replaces the running timer, so only one timer reconnects.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // A first delay of 0 makes the task run right away, so each start leads to two reconnect
        // calls close together: the direct one above and the first tick.
        timer.schedule(reconnectTask, 0, RECONNECT_TIME);
        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // then runs again with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        this.context = this;

        // 알람 매니져 설정 해제
        unregisterRestartAlarm();

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        // 알람 매니져에 서비스 재 시작. 등록
        registerRestartAlarm();
        super.onDestroy();
    }

    void registerRestartAlarm() {
        Intent intent = new Intent(this, DeviceEventReceiver.class);
        intent.setAction(DeviceEventReceiver.ACTION_RESTART_PERSISTENTSERVICE);
        // Register and unregister build equal intents with request code 0, so the PendingIntent
        // cancelled in unregisterRestartAlarm matches the one armed here.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += 1000; // 1초 후에 알람이벤트 발생
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device to
        // deliver the broadcast.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 1000 * 10, sender); // 10초 마다 알람이벤트 발생
    }

    void unregisterRestartAlarm() {
        Log.d("mqtt unregisterRestartAlarm");
        Intent intent = new Intent(this, DeviceEventReceiver.class);
        intent.setAction(DeviceEventReceiver.ACTION_RESTART_PERSISTENTSERVICE);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * MQTT 연결 서비스가 작동 중인지 확인
     *
     * @return true면 작동중
     */
    public static boolean isServiceRunning(Context p_context) {
        ActivityManager manager = (ActivityManager) p_context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE removes the cap on how many running services are listed; a match is by
        // fully qualified class name only.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MQTTConnectService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * MQTT 연결 서비스 시작 시킴
     */
    public static void startService(Context p_context) {
        if (!isServiceRunning(p_context)) {
            Intent i = new Intent(p_context, MQTTConnectService.class);
            p_context.startService(i);
        }
    }


    /**
     * MQTT 연결 서비스 중지시킴
     */
    public static void stopService(Context p_context) {
        if (isServiceRunning(p_context)) {
            Intent i = new Intent(p_context, MQTTConnectService.class);
            p_context.stopService(i);
            Log.e("mqtt stopService service stop");
        }
    }

}
