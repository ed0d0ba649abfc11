/*
 * Robolectric tests that start an in-process MQTT broker on a free local port, point the app's
 * "mqtt_broker" manifest metadata at it, launch ZombiePopper and then drive pushes, service starts
 * and notifications end to end. Robolectric only records startService calls, so runStartedServices
 * drains those records and runs each MQTTService start itself; tests call it after anything that
 * may start a service. A Paho client named "game-server" publishes payloads on user topics, and
 * assertions read Engine.calls(), Engine.log and the shadowed NotificationManager and
 * AlarmManager. Setup order matters: broker first, then metadata, then the activity and the 9000
 * request for user "1001".
 */
package com.tencent.tmgp.zpoww;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.tencent.tmgp.zpoww.manager.AlarmManager;
import com.tencent.tmgp.zpoww.mqtt.DeviceEventReceiver;
import com.tencent.tmgp.zpoww.mqtt.MQTTConnectService;
import com.tencent.tmgp.zpoww.mqtt.MQTTService;

import io.moquette.broker.Server;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;

/** Friend-fight pushes from an in-process MQTT broker into the game or a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Shared by every helper; services and system managers are all looked up from this
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per test, so each test gets its own broker, started in setup
     * and stopped in teardown.
     */
    private final Server broker = new Server();
    private String brokerUrl;
    private ActivityController<ZombiePopper> controller;

    @Before
    public void startBrokerAndGame() throws Exception {
        int port;
        // Port 0 asks the OS for a free port, and the socket is closed at once so the broker can
        // bind that same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(port));
        // Persistence is off, so the broker keeps nothing on disk between tests.
        config.setProperty("persistence_enabled", "false");
        broker.startServer(config);
        brokerUrl = "tcp://127.0.0.1:" + port;
        // Set before the activity is built on the next line, so the URL is in place when the
        // game's code looks it up.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("mqtt_broker", brokerUrl);

        controller = Robolectric.buildActivity(ZombiePopper.class).setup();
        // Request 9000 with "1001" names the user whose topic, zpoww/user/1001, connect() later
        // waits for the service to subscribe to.
        GameRequestsTest.send(9000, "1001");
    }

    @After
    public void stopAll() {
        // The stop is only queued as a service start, so it must be run here, and the wait for no
        // connected clients keeps the broker from stopping while a client is still attached.
        MQTTService.actionStop(app);
        runStartedServices();
        Engine.await(() -> broker.listConnectedClients().isEmpty());
        broker.stopServer();
    }

    /** Runs the MQTTService starts the app asked for, as Android would; returns every start asked for. */
    private List<Intent> runStartedServices() {
        List<Intent> started = new ArrayList<Intent>();
        // getNextStartedService removes each intent it returns, so the loop drains the queue,
        // including starts made while it runs services, and a later call sees only newer starts.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent);
            if (intent.getComponent().getClassName().equals(MQTTService.class.getName())) {
                // Each MQTTService intent gets a fresh service instance with flags 0 and start id
                // 1; other components, such as MQTTConnectService, are only recorded.
                Robolectric.buildService(MQTTService.class, intent).create().startCommand(0, 1);
            }
        }
        return started;
    }

    /** Runs the start the game's onResume sent, until the service has subscribed. */
    private void connect() {
        runStartedServices();
        // This log line appears once the service has subscribed to the topic of the user set in
        // setup.
        Engine.await(() -> Engine.log("zpoww").contains("mqtt connected : zpoww/user/1001"));
    }

    private void publish(String topic, String payload) throws Exception {
        // A separate client plays the server side; QoS 1 with retained false means only
        // subscribers connected at that moment get the message.
        MqttClient server = new MqttClient(brokerUrl, "game-server", new MemoryPersistence());
        server.connect();
        server.publish(topic, payload.getBytes("UTF-8"), 1, false);
        server.disconnect();
        server.close();
    }

    private static String fight(String nick, String userSeq, String fightSeq, String message) {
        // Values go in as written, with no escaping, so callers pass plain text.
        return "{\"type\":\"friend_fight\",\"nickName\":\"" + nick + "\",\"userSeq\":\"" + userSeq
                + "\",\"fightApplySeq\":\"" + fightSeq + "\",\"message\":\"" + message + "\"}";
    }

    @Test
    public void pushesToTheUsersTopicReachTheRunningGame() throws Exception {
        connect();
        publish("zpoww/user/1001", fight("Ann", "2002", "77", "Ann wants a fight"));
        // The 4242 topic belongs to another user; the exact list below shows it never reaches the
        // game, while the 1001 messages keep their order.
        publish("zpoww/user/4242", fight("Bob", "3003", "78", "not for this user"));
        publish("zpoww/user/1001", fight("Cid", "5005", "79", "Cid wants a fight"));
        publish("zpoww/user/1001", "{\"type\":\"friend_fight_reject\"}");
        // The reject is published last, so once it is seen the assertion expects the whole
        // sequence.
        Engine.await(() -> Engine.calls().contains("receivePushFriendFightReject()"));
        assertEquals(java.util.Arrays.asList("receivePushFriendFight(Ann, 2002, 77)", "receivePushFriendFight(Cid, 5005, 79)",
                "receivePushFriendFightReject()"), Engine.calls());
    }

    @Test
    public void withTheGameNotRunningARequestPostsANotificationThatEntersTheGame() throws Exception {
        connect();
        // With the activity finished and destroyed, only the service is left, and the test expects
        // a notification instead of an engine call.
        controller.get().finish();
        controller.pause().stop().destroy();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        String longText = "Bob challenges you to a friend fight right now, come and play!";
        publish("zpoww/user/1001", fight("Bob", "3003", "78", longText));
        Engine.await(() -> shadowOf(notifications).getNotification(AlarmManager.NOTI_ID) != null);

        Notification notification = shadowOf(notifications).getNotification(AlarmManager.NOTI_ID);
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
        assertEquals(longText, shadowOf(notification).getContentText().toString());
        // The text is 62 characters, so the ticker keeps the first 43 and adds "..."; the last
        // test checks the 44 and 45 character boundary.
        assertEquals(longText.substring(0, 43) + "...", notification.tickerText.toString());
        // The game's static friend-fight notice flag is also expected to be set by this push.
        assertTrue(ZombiePopper.isFriendFightNotice());
        Intent enter = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ZombiePopper.class.getName(), enter.getComponent().getClassName());
        // The content intent reopens ZombiePopper with is_notice_enter set to true.
        assertTrue(enter.getBooleanExtra("is_notice_enter", false));

        // Checking with the same type as the push removes the notification; the last test shows
        // that a different type leaves it.
        AlarmManager.getInstance(app).checkNotification(MQTTService.TYPE_FRIEND_FIGHT);
        assertNull(shadowOf(notifications).getNotification(AlarmManager.NOTI_ID));

        // A second push posts under the same NOTI_ID, and its 17-character text is short enough to
        // be kept whole as the ticker.
        publish("zpoww/user/1001", fight("Dee", "6006", "80", "Dee wants a fight"));
        Engine.await(() -> shadowOf(notifications).getNotification(AlarmManager.NOTI_ID) != null);
        assertEquals("Dee wants a fight", shadowOf(notifications).getNotification(AlarmManager.NOTI_ID).tickerText.toString());
        // The no-argument check clears it too, and with the game gone no push reached
        // Engine.calls().
        AlarmManager.getInstance(app).checkNotification();
        assertNull(shadowOf(notifications).getNotification(AlarmManager.NOTI_ID));
        assertTrue(Engine.calls().isEmpty());
    }

    @Test
    public void mainSceneAndResumeConnectAndLogoutClosesTheConnection() {
        // The launch and request 9000 in setup already queued these starts, so the test inspects
        // them directly instead of calling connect().
        List<Intent> started = runStartedServices();
        assertTrue(actions(started).contains(MQTTService.ACTION_START));
        // Exactly one MQTTConnectService start is expected; its timer may add reconnect starts at
        // any time, so actions are checked with contains rather than by count.
        assertEquals(1, connectServiceStarts(started));
        Engine.await(() -> broker.listConnectedClients().size() == 1);
        // The client id is kept to show that a reconnect keeps the same identity.
        String client = broker.listConnectedClients().iterator().next().getClientID();

        // Request 9005 is expected to queue ACTION_RECONNECT, and the broker still holds the same
        // client id afterwards.
        GameRequestsTest.send(9005, null);
        assertTrue(actions(runStartedServices()).contains(MQTTService.ACTION_RECONNECT));
        Engine.await(() -> Engine.log("zpoww").contains("mqtt " + MQTTService.ACTION_RECONNECT));
        assertEquals(client, broker.listConnectedClients().iterator().next().getClientID());

        // Request 7010 queues ACTION_STOP, and the broker then loses its only client.
        GameRequestsTest.send(7010, null);
        assertTrue(actions(runStartedServices()).contains(MQTTService.ACTION_STOP));
        Engine.await(() -> broker.listConnectedClients().isEmpty());
    }

    @Test
    public void connectServiceReconnectsPeriodicallyButNotAfterLogoutAndArmsTheRestartAlarmWhenDestroyed() throws Exception {
        connect();
        // Logging out first means the timer's reconnect starts below still arrive but open no
        // connection.
        GameRequestsTest.send(7010, null);
        // Starting MQTTConnectService directly starts its timer; the loop below collects starts
        // until three reconnects have come.
        ServiceController<MQTTConnectService> service = Robolectric.buildService(MQTTConnectService.class).create().startCommand(0, 1);
        List<Intent> seen = new ArrayList<Intent>();
        Engine.await(() -> {
            seen.addAll(runStartedServices());
            return Collections.frequency(actions(seen), MQTTService.ACTION_RECONNECT) >= 3;
        });
        ((ExecutorService) ReflectionHelpers.getStaticField(MQTTService.class, "worker")).submit(() -> { }).get();
        assertTrue(broker.listConnectedClients().isEmpty());

        // A second start replaces the timer, and destroying the service ends it.
        int before = Collections.frequency(actions(seen), MQTTService.ACTION_RECONNECT);
        // Start id 2 restarts the timer, and two more reconnects show it still runs.
        service.startCommand(0, 2);
        Engine.await(() -> {
            seen.addAll(runStartedServices());
            return Collections.frequency(actions(seen), MQTTService.ACTION_RECONNECT) >= before + 2;
        });
        service.destroy();
        runStartedServices();
        // Sleeps one full RECONNECT_TIME plus 500 ms after destroy; a reconnect in that span would
        // mean the timer outlived the service.
        Thread.sleep(MQTTConnectService.RECONNECT_TIME + 500);
        assertFalse(actions(runStartedServices()).contains(MQTTService.ACTION_RECONNECT));
        // Resuming the activity queues a start that connects again, even after the earlier logout.
        controller.pause().resume();
        runStartedServices();
        Engine.await(() -> broker.listConnectedClients().size() == 1);

        android.app.AlarmManager alarms = app.getSystemService(android.app.AlarmManager.class);
        // Destroying the service scheduled an alarm whose PendingIntent carries
        // ACTION_RESTART_PERSISTENTSERVICE.
        assertEquals(DeviceEventReceiver.ACTION_RESTART_PERSISTENTSERVICE,
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getAction());
        // Creating the service again clears that alarm.
        Robolectric.buildService(MQTTConnectService.class).create();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    /**
     * Actions come back in the same order as the intents; an intent with no action adds null.
     */
    private static List<String> actions(List<Intent> intents) {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : intents) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /** The starts of MQTTConnectService among these (MQTTConnectService's timer may add reconnects at any time). */
    private static int connectServiceStarts(List<Intent> intents) {
        int count = 0;
        for (Intent intent : intents) {
            // Matches by class name, so only MQTTConnectService starts are counted and MQTTService
            // starts are skipped.
            count += intent.getComponent().getClassName().equals(MQTTConnectService.class.getName()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void connectServiceStartsAndStopsByWhetherItRuns() {
        runStartedServices();
        MQTTConnectService.stopService(app);
        // A stop while the service is missing from ActivityManager's running list sends nothing.
        assertNull(shadowOf(app).getNextStoppedService());
        MQTTConnectService.startService(app);
        // With the running list empty, startService starts it once.
        assertEquals(1, connectServiceStarts(runStartedServices()));

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new android.content.ComponentName(app, MQTTConnectService.class);
        // Listing MQTTConnectService as running flips both checks: the start becomes a no-op and
        // the stop is sent.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        MQTTConnectService.startService(app);
        assertEquals(0, connectServiceStarts(runStartedServices()));
        MQTTConnectService.stopService(app);
        assertEquals(MQTTConnectService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void deviceEventsReconnectAndRestartTheService() {
        runStartedServices();
        DeviceEventReceiver receiver = new DeviceEventReceiver();
        // With a network present, a connectivity change queues a reconnect and one connect-service
        // start, and broadcasts ACTION_NETWORK_CONNECT.
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        List<Intent> started = runStartedServices();
        assertTrue(actions(started).contains(MQTTService.ACTION_RECONNECT));
        assertEquals(1, connectServiceStarts(started));
        assertTrue(actions(shadowOf(app).getBroadcastIntents()).contains(DeviceEventReceiver.ACTION_NETWORK_CONNECT));

        // With no active network, the same broadcast starts nothing.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(0, connectServiceStarts(runStartedServices()));

        // After a reboot the connection is gone and the preferences stay; the boot reconnects.
        Engine.await(() -> Engine.log("zpoww").contains("mqtt connected : zpoww/user/1001"));
        // Dropping the client from the broker side makes the client log connectionLost, which is
        // awaited before the boot broadcast.
        broker.disconnectClient(broker.listConnectedClients().iterator().next().getClientID());
        Engine.await(() -> Engine.log("zpoww").stream().anyMatch(line -> line.startsWith("mqtt connectionLost")));
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Boot completion queues two MQTTConnectService starts.
        assertEquals(2, connectServiceStarts(runStartedServices()));
        // Runs one start of the service and destroys it; the restart broadcast that follows queues
        // one start, and the client connects again.
        Robolectric.buildService(MQTTConnectService.class).create().startCommand(0, 1).destroy();
        receiver.onReceive(app, new Intent(DeviceEventReceiver.ACTION_RESTART_PERSISTENTSERVICE));
        assertEquals(1, connectServiceStarts(runStartedServices()));
        Engine.await(() -> broker.listConnectedClients().size() == 1);
    }

    @Test
    public void notificationTickerIsCutFrom45CharactersAndOnlyItsTypeCancelsIt() {
        AlarmManager alarms = new AlarmManager(app);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // 44 characters are kept whole; one more makes 45 and cuts to 43 plus "...", so the ticker
        // is at most 46 characters.
        String text44 = "12345678901234567890123456789012345678901234";
        // Arguments are text, type and intent; every call here posts under id 1, so each replaces
        // the last.
        alarms.sendTextNotification(app, text44, "a", new Intent(app, ZombiePopper.class));
        assertEquals(text44, shadowOf(notifications).getNotification(1).tickerText.toString());
        alarms.sendTextNotification(app, text44 + "5", "b", new Intent(app, ZombiePopper.class));
        assertEquals(text44.substring(0, 43) + "...", shadowOf(notifications).getNotification(1).tickerText.toString());

        // Only the current notification's type cancels it: "c" leaves "b" posted, "b" removes it,
        // and "a" does not match "d".
        alarms.checkNotification("c");
        assertFalse(shadowOf(notifications).getNotification(1) == null);
        alarms.checkNotification("b");
        assertNull(shadowOf(notifications).getNotification(1));
        alarms.sendTextNotification(app, "again", "d", new Intent(app, ZombiePopper.class));
        alarms.checkNotification("a");
        assertFalse(shadowOf(notifications).getNotification(1) == null);
    }
}
