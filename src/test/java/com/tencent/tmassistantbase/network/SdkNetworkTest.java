/*
 * Robolectric tests that drive the SDK's POST and JSON tasks against an in-process HttpServer on a
 * free loopback port; the POST task finds it through the tmassistant.server_url system property,
 * the JSON task is handed the URL. The handler records each request, can be held on a latch, and
 * answers with the status and bytes set last. Tasks report into blocking queues the tests poll;
 * later tests cover the network monitor's debouncing and the settings response's JCE reading.
 */
package com.tencent.tmassistantbase.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tmassistantbase.jce.SettingsCfg;
import com.tencent.tmassistantbase.util.AppEnvironment;
import com.tencent.tmdownloader.internal.protocol.jce.GetSettingsResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The SDK's POST and JSON tasks against a local HTTP server, its network monitor, and the JCE settings response. */
@RunWith(RobolectricTestRunner.class)
public class SdkNetworkTest {

    private HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Read by the server thread on each request, so a test can change status or answer between
     * calls; volatile lets that thread see the new value.
     */
    private volatile int status = 200;
    private volatile byte[] answer = "settings-answer".getBytes();
    /**
     * A count of zero lets the handler answer at once; a test that swaps in a latch of one keeps
     * every answer waiting until it counts down or 20 s pass.
     */
    private volatile CountDownLatch hold = new CountDownLatch(0);

    static class Result {
        final byte[] request;
        final byte[] body;
        final int code;

        Result(byte[] request, byte[] body, int code) {
            this.request = request;
            this.body = body;
            this.code = code;
        }
    }

    static class PostTask extends HttpPostTask {
        /**
         * Capacity ten; add throws once ten results sit unread, so tests take each one with next.
         */
        final BlockingQueue<Result> results = new ArrayBlockingQueue<Result>(10);

        @Override
        protected void onResponse(byte[] request, byte[] body, int code) {
            results.add(new Result(request, body, code));
        }

        /** The next response, once the task has closed its connection and takes a new request. */
        Result next() throws InterruptedException {
            Result result = results.poll(20, TimeUnit.SECONDS);
            assertTrue("no response", result != null);
            // Polls the task's future until it is null or done, so the following execute is not
            // ignored as arriving while a request still runs.
            awaitClosed(() -> future == null || future.isDone() ? null : future);
            return result;
        }
    }

    /**
     * Returns once the supplier gives null or ten seconds pass; it does not fail on timeout,
     * leaving that to the caller's later assertions.
     */
    static void awaitClosed(java.util.function.Supplier<Object> connection) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (connection.get() != null && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            // Recorded before the hold, so a test can see a request arrived while its answer is
            // still held back; a request with no Content-Type records "null".
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
            try {
                hold.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.setProperty("tmassistant.server_url", url());
    }

    @After
    public void stopServer() {
        hold.countDown();
        server.stop(0);
        System.clearProperty("tmassistant.server_url");
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Test
    public void postSendsTheBodyAndHandsOnTheAnswer() throws Exception {
        PostTask task = new PostTask();
        byte[] body = {1, 2, 3, 4, 5, 6};
        task.execute(body);
        Result result = task.next();
        assertEquals(0, result.code);
        assertArrayEquals(body, result.request);
        assertEquals("settings-answer", new String(result.body));
        assertEquals("POST application/octet-stream " + new String(body), requests.get(0));

        // Changing the answer before the second execute shows the same task object is reusable
        // once next has seen its connection end.
        answer = "{\"second\":true}".getBytes();
        task.execute("again".getBytes());
        assertEquals("{\"second\":true}", new String(task.next().body));
    }

    @Test
    public void postFailuresGiveTheirCodes() throws Exception {
        PostTask task = new PostTask();
        answer = "tiny".getBytes();
        task.execute(new byte[] {1});
        // The test expects 701 for this four-byte answer even at status 200, and again below for a
        // longer answer at status 202.
        assertEquals(701, task.next().code);

        answer = "accepted, not ok".getBytes();
        status = 202;
        task.execute(new byte[] {2});
        assertEquals(701, task.next().code);

        int closed;
        // Binding port 0 and closing the socket at once leaves a port with no listener, so the
        // connect below is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("tmassistant.server_url", "http://127.0.0.1:" + closed + "/");
        task.execute(new byte[] {3});
        Result refused = task.next();
        // A refused connection gives code 1 and no body, unlike the 7xx codes for answers the
        // server did send.
        assertEquals(1, refused.code);
        assertNull(refused.body);

        System.setProperty("tmassistant.server_url", "no address");
        task.execute(new byte[] {4});
        assertEquals(700, task.next().code);
    }

    @Test
    public void aRunningPostBlocksASecondAndCancelEndsIt() throws Exception {
        // Holds every answer, so the first request stays open while the later executes arrive.
        hold = new CountDownLatch(1);
        PostTask task = new PostTask();
        task.execute("first".getBytes());
        // Sent before the first has connected; the final request list shows it never reaches the
        // server.
        task.execute("before the first connects".getBytes());
        long end = System.currentTimeMillis() + 10000;
        // Waits until the server has recorded the request and the task exposes its connection, so
        // the cancel below meets a live one.
        while ((requests.isEmpty() || task.connection == null) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        task.execute("second".getBytes());
        task.cancel();
        // cancel clears the connection at once, before the cancelled request's thread ends; the
        // result then reported carries a non-zero code.
        assertNull(task.connection);
        assertTrue(task.next().code != 0);
        hold.countDown();
        // the cancelled request's thread clears the connection once more as it ends
        Thread.sleep(300);

        task.execute("third".getBytes());
        assertEquals(0, task.next().code);
        // Only first and third reached the server: both executes made while first was in flight
        // were ignored.
        assertEquals(Arrays.asList("POST application/octet-stream first", "POST application/octet-stream third"), requests);
    }

    static class JsonTask extends HttpJsonTask {
        final BlockingQueue<Object[]> results = new ArrayBlockingQueue<Object[]>(10);

        @Override
        protected void onResult(JSONObject json, int code) {
            results.add(new Object[] {json, code});
        }
    }

    @Test
    public void jsonTaskParsesTheAnswerOrGivesItsErrorCode() throws Exception {
        JsonTask task = new JsonTask();
        answer = "{\"version\":7,\"name\":\"zpoww\"}".getBytes();
        hold = new CountDownLatch(1);
        task.execute(url());
        // Issued while the first GET is held, so it is ignored; the request count of 2 after the
        // next call bears that out.
        task.execute(url());
        hold.countDown();
        Object[] ok = task.results.poll(20, TimeUnit.SECONDS);
        task.thread.join(10000);
        assertEquals(0, ok[1]);
        assertEquals(7, ((JSONObject) ok[0]).getInt("version"));
        // A GET sends no Content-Type header and an empty body, so the record reads "GET null ".
        assertEquals("GET null ", requests.get(0));

        answer = "not json".getBytes();
        task.execute(url());
        Object[] bad = task.results.poll(20, TimeUnit.SECONDS);
        // An answer that is not JSON gives code 604 and a null object.
        assertEquals(604, bad[1]);
        assertNull(bad[0]);
        assertEquals(2, requests.size());
    }

    @Test
    public void networkMonitorDebouncesABurstIntoOneCallEach() {
        // AppEnvironment gets the application context before the singleton monitor is registered.
        AppEnvironment.getInstance().setContext(RuntimeEnvironment.getApplication());
        NetworkMonitorReceiver monitor = NetworkMonitorReceiver.getInstance();
        int[] calls = new int[2];
        NetworkChangeListener first = () -> calls[0]++;
        NetworkChangeListener second = () -> calls[1]++;
        monitor.addListener(first);
        // The same listener twice and a null one: the final count of one call each shows the
        // duplicate is held once and the null is skipped.
        monitor.addListener(first);
        monitor.addListener(null);
        monitor.addListener(second);
        monitor.register();

        for (int i = 0; i < 3; i++) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
        // Broadcasts went out at 0, 1000 and 2000 ms of looper time and the loop idled to 3000;
        // 2400 more reaches 3.4 s past the last broadcast, 5.4 s past the first, and no listener
        // has run yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertEquals(0, calls[0] + calls[1]);
        // At 3.6 s past the last broadcast each listener has run exactly once for the whole burst.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertArrayEquals(new int[] {1, 1}, calls);

        monitor.unregister();
        // A second unregister is tolerated, and a broadcast afterwards reaches no listener even
        // after 4 s.
        monitor.unregister();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertArrayEquals(new int[] {1, 1}, calls);
        monitor.removeListener(first);
        monitor.removeListener(second);
    }

    private static GetSettingsResponse roundTrip(GetSettingsResponse response) {
        JceOutputStream out = new JceOutputStream();
        response.writeTo(out);
        GetSettingsResponse back = new GetSettingsResponse();
        back.readFrom(new JceInputStream(out.toByteArray()));
        return back;
    }

    @Test
    public void settingsResponseComesBackFromItsJceBytes() {
        // Each pair is {ret, number of settings}; ret covers zero, a negative, and values needing
        // more than one and more than two bytes, and the list covers empty, one and several
        // entries.
        for (int[] sizes : new int[][] {{0, 1}, {-5, 3}, {300, 0}, {70000, 2}}) {
            ArrayList<SettingsCfg> settings = new ArrayList<SettingsCfg>();
            for (int i = 0; i < sizes[1]; i++) {
                settings.add(new SettingsCfg());
            }
            GetSettingsResponse back = roundTrip(new GetSettingsResponse(sizes[0], settings));
            assertEquals(sizes[0], back.ret);
            assertEquals(sizes[1], back.settings.size());
            if (sizes[1] > 0) {
                assertTrue(back.settings.get(0) instanceof SettingsCfg);
            }
        }
        // A null settings list reads back as null, not as an empty list.
        GetSettingsResponse bare = roundTrip(new GetSettingsResponse(9, null));
        assertEquals(9, bare.ret);
        assertNull(bare.settings);

        // Entries holding an int, a short and a long string, a byte array and nested structs are skipped whole.
        byte[] longString = new byte[300];
        Arrays.fill(longString, JceStruct.STRUCT_END);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.writeBytes(new byte[] {0x00, 7, 0x19, 0x00, 2, 0x0A, 0x02, 0, 1, 0, 0, 0x16, 2, 0x0B, 0x0B, 0x27, 0, 0, 1, 44});
        bytes.writeBytes(longString);
        bytes.writeBytes(new byte[] {0x3D, 0x00, 0x00, 2, 0x0B, 0x0B, 0x4A, 0x06, 1, 'x', 0x1A, 0x0B, 0x0B, 0x0B, 0x0A, 0x0B});
        // Read from hand-built bytes rather than written ones: the reader must still find ret 7
        // and exactly two settings entries.
        GetSettingsResponse written = new GetSettingsResponse();
        written.readFrom(new JceInputStream(bytes.toByteArray()));
        assertEquals(7, written.ret);
        assertEquals(2, written.settings.size());

        // With only the settings field written the read throws a RuntimeException, so ret is
        // required while settings is not.
        JceOutputStream noRet = new JceOutputStream();
        noRet.write(new ArrayList<SettingsCfg>(Collections.singletonList(new SettingsCfg())), 1);
        try {
            new GetSettingsResponse().readFrom(new JceInputStream(noRet.toByteArray()));
            fail("a response without ret was read");
        } catch (RuntimeException expected) {
        }
    }
}
