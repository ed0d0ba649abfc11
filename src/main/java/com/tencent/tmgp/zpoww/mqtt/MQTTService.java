/*
 * Drives the push client through service intents. The static action methods record whether push is
 * started and send an intent, and onStartCommand queues each action on one worker thread, where
 * connect and disconnect replace the single static client. Pushes come in on the client's own
 * thread in messageArrived. It posts them to the running game on its UI thread or, when there is
 * no game, saves a flag and shows a notification.
 */
package com.tencent.tmgp.zpoww.mqtt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.tencent.tmgp.zpoww.ZombiePopper;
import com.tencent.tmgp.zpoww.manager.AlarmManager;
import com.tencent.tmgp.zpoww.util.Log;
import com.tencent.tmgp.zpoww.util.PreferenceManager;
import com.tencent.tmgp.zpoww.util.Utils;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the one push connection to the broker named by the meta-data "mqtt_broker", subscribed to
 * the topic of the user whose seq SAVE_USER_SEQ stored: TOPIC_PREFIX + user seq. A push is a JSON
 * object: {"type":"friend_fight","nickName":..,"userSeq":..,"fightApplySeq":..,"message":..} or
 * {"type":"friend_fight_reject"}.
 */
public class MQTTService extends Service implements MqttCallback {

    /**
     * These are the actions onStartCommand tells apart; any other action is handled the same way
     * as reconnect.
     */
    public static final String ACTION_START = "com.tencent.tmgp.zpoww.mqtt.START";
    public static final String ACTION_STOP = "com.tencent.tmgp.zpoww.mqtt.STOP";
    public static final String ACTION_RECONNECT = "com.tencent.tmgp.zpoww.mqtt.RECONNECT";
    /**
     * The topic is this prefix followed by the user seq, so seq 1234 subscribes to
     * "zpoww/user/1234".
     */
    public static final String TOPIC_PREFIX = "zpoww/user/";
    public static final String TYPE_FRIEND_FIGHT = "friend_fight";
    public static final String TYPE_FRIEND_FIGHT_REJECT = "friend_fight_reject";

    /**
     * Static, so it outlives a service instance; connect, disconnect and the isConnected check
     * touch it only on the worker thread.
     */
    private static MqttClient client = null;
    // Connecting blocks, so every action runs here, off the main thread, in the order sent.
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void actionStart(Context context) {
        // The flag is saved before the intent goes out, so later reconnect actions connect again.
        PreferenceManager.savePushStarted(context, true);
        sendAction(context, ACTION_START);
    }

    public static void actionStop(Context context) {
        // Cleared first, so a reconnect handled after this stop does nothing.
        PreferenceManager.savePushStarted(context, false);
        sendAction(context, ACTION_STOP);
    }

    public static void actionReConnect(Context context) {
        sendAction(context, ACTION_RECONNECT);
    }

    private static void sendAction(Context context, String action) {
        Intent intent = new Intent(context, MQTTService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Start connects anew, so a new user seq takes effect; reconnect connects only a service that
     * was started and not stopped since, when not connected; stop disconnects and stops the
     * service. Whether it was started is kept in the preferences, so it outlives a reboot.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a sticky restart the system delivers a null intent, which is handled as a
        // reconnect.
        final String action = intent == null ? ACTION_RECONNECT : intent.getAction();
        Log.d("mqtt " + action);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (ACTION_STOP.equals(action)) {
                    disconnect();
                    stopSelf();
                } else if (ACTION_START.equals(action)
                        || PreferenceManager.loadPushStarted(MQTTService.this) && (client == null || !client.isConnected())) {
                    connect();
                }
            }
        });
        return START_STICKY;
    }

    private void connect() {
        // Closing any earlier client first keeps at most one client and one subscription.
        disconnect();
        String userSeq = PreferenceManager.loadMyUserServerSeq(this);
        // With no stored user seq there is no topic, so the old client is gone and none replaces
        // it until a later connect finds a seq.
        if (userSeq.length() == 0) {
            Log.d("mqtt no user seq yet");
            return;
        }
        try {
            client = new MqttClient(Utils.getMetaValue(this, "mqtt_broker"), MqttClient.generateClientId(), new MemoryPersistence());
            // The callback is set before connecting so that a push arriving right after the
            // subscribe is not missed.
            client.setCallback(this);
            client.connect();
            // QoS 1 delivers at least once, so the same push can arrive twice.
            client.subscribe(TOPIC_PREFIX + userSeq, 1);
            Log.d("mqtt connected : " + TOPIC_PREFIX + userSeq);
        } catch (MqttException e) {
            Log.e("mqtt connect failed : " + e);
            // Left null, so the next reconnect action sees no connection and tries again.
            client = null;
        }
    }

    private static void disconnect() {
        if (client == null) {
            return;
        }
        try {
            if (client.isConnected()) {
                client.disconnect();
            }
            client.close();
        } catch (MqttException e) {
            Log.e("mqtt disconnect failed : " + e);
        }
        // Cleared even when disconnect or close threw, so connect always builds a new client.
        client = null;
    }

    @Override
    public void connectionLost(Throwable cause) {
        // Only logged; the lost client stays in place with isConnected false, which lets the next
        // reconnect action connect again.
        Log.e("mqtt connectionLost : " + cause);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        try {
            // The payload is read as UTF-8 JSON; a missing "type" or other needed field throws
            // JSONException, and the catch below drops the whole push.
            JSONObject push = new JSONObject(new String(message.getPayload(), "UTF-8"));
            String type = push.getString("type");
            final ZombiePopper game = ZombiePopper.getInstance();
            Log.d("mqtt push : " + topic + " " + push);
            if (TYPE_FRIEND_FIGHT.equals(type)) {
                final String nickName = push.getString("nickName");
                final String userSeq = push.getString("userSeq");
                final String fightApplySeq = push.getString("fightApplySeq");
                if (game != null) {
                    // messageArrived runs on the client's thread, so the game call is posted to
                    // the UI thread.
                    game.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            game.sendFriendFight(nickName, userSeq, fightApplySeq);
                        }
                    });
                } else {
                    // With no game instance, the push survives only as a saved flag and a
                    // notification whose intent opens ZombiePopper with is_notice_enter set; the
                    // nick name and seqs are not stored.
                    SharedPreferences.Editor editor = getSharedPreferences("zombie_poww", MODE_PRIVATE).edit();
                    editor.putBoolean("is_friend_fight_notice", true);
                    editor.commit();
                    Intent intent = new Intent(this, ZombiePopper.class);
                    intent.putExtra("is_notice_enter", true);
                    AlarmManager.getInstance(getApplicationContext()).sendTextNotification(this, push.getString("message"), type, intent);
                }
            } else if (TYPE_FRIEND_FIGHT_REJECT.equals(type) && game != null) {
                game.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        game.sendFriendFightReject();
                    }
                });
            }
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            Log.e("mqtt bad push : " + e);
        }
    }

    /**
     * Empty because this client only subscribes and never publishes.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
