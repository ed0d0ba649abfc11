/*
 * Runs whole patch tasks through the ApkPatchManager singleton and watches them through its
 * listener. End states go into a blocking queue and progress lines into a synchronized list.
 * Callbacks arrive from the manager's worker threads, so tests wait with poll timeouts, and a
 * latch inside onPatchProgress can hold a task after an item while the test stops it or starts
 * others. Each test gets a fresh old APK in setUp. The asserts show state 7 for success, 8 for
 * failure with a negative code and 4 for a stop.
 */
package com.tencent.yybsdk.apkpatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.tencent.yybsdk.apkpatch.callback.ProgressCallback;
import com.tencent.yybsdk.apkpatch.device.SdkConfig;
import com.tencent.yybsdk.apkpatch.file.PatchTarget;
import com.tencent.yybsdk.apkpatch.storage.db.TaskDatabase;
import com.tencent.yybsdk.apkpatch.util.FileHasher;
import com.tencent.yybsdk.apkpatch.zip.ZipArchive;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

/** ApkPatchManager.startPatch: a new APK from an old one and a patch, on the manager's pool. */
@RunWith(RobolectricTestRunner.class)
public class PatchTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private final ApkPatchManager manager = ApkPatchManager.getInstance();
    /**
     * End states as "ticket state errorCode" strings, taken in order by nextState.
     */
    private final BlockingQueue<String> states = new LinkedBlockingQueue<String>();
    private final List<String> progress = Collections.synchronizedList(new ArrayList<String>());
    /**
     * A count of zero lets progress run freely; a test swaps in a latch of count one to block the
     * worker until countDown. The field is volatile because the worker thread reads it.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);
    private File oldApk;
    private Map<String, byte[]> oldEntries;

    @Before
    public void setUp() throws Exception {
        // init runs before every test, and the last test shows that it also deletes ended tasks
        // from the database.
        manager.init(app);
        manager.setListener(new ApkPatchListener() {
            @Override
            public void onPatchProgress(ApkPatchTask task, int done, int total) {
                progress.add(task.ticket + " " + done + "/" + total);
                try {
                    // Blocks the worker for up to 20 seconds and restores the interrupt flag if it
                    // is interrupted.
                    gate.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public void onPatchState(ApkPatchTask task, int state, int errorCode, String errorMsg) {
                states.add(task.ticket + " " + state + " " + errorCode);
            }
        });
        oldApk = dir.newFile("old.apk");
        oldEntries = Apks.oldApk(oldApk, "old apk comment");
    }

    private ApkPatchTask task(String ticket, File patch, File newApk) {
        ProgressCallback callback = new ProgressCallback();
        callback.taskId = ticket;
        callback.packageName = "com.example.game";
        return new ApkPatchTask(ticket, oldApk.getPath(), new PatchTarget(patch.getPath()), newApk.getPath(), (short) 2, callback);
    }

    private String nextState() throws InterruptedException {
        // A hung task fails the test after 20 seconds instead of blocking it forever.
        String state = states.poll(20, TimeUnit.SECONDS);
        assertTrue("no end state", state != null);
        return state;
    }

    private File fourItemPatch(String name) throws Exception {
        try (ZipFile old = new ZipFile(oldApk)) {
            // Four items: the manifest kept, classes.dex replaced stored, a new text file deflated
            // with a descriptor and the raw resource kept. Each item is one progress step, from
            // 1/4 to 4/4.
            return new Apks.Patch(4).keep("AndroidManifest.xml", old).add("classes.dex", Apks.repeat("dex\n035 new classes ", 50), false)
                    .add("assets/new.txt", Apks.repeat("added text ", 500), true).keep("res/raw/a.bin", old).writeTo(dir.newFile(name));
        }
    }

    @Test
    public void startPatchBuildsTheNewApkWithProgress() throws Exception {
        File newApk = dir.newFile("new.apk");
        manager.startPatch(task("A", fourItemPatch("a.patch"), newApk));
        assertEquals("A 7 0", nextState());
        // All four progress calls have landed by the time state 7 is read, so the list is complete
        // here.
        assertEquals(Arrays.asList("A 1/4", "A 2/4", "A 3/4", "A 4/4"), progress);
        // Starts from the old entries, so kept items compare against their old bytes; only the key
        // sets and each entry's bytes are compared, not their order.
        Map<String, byte[]> expected = new LinkedHashMap<String, byte[]>(oldEntries);
        expected.put("classes.dex", Apks.repeat("dex\n035 new classes ", 50));
        expected.put("assets/new.txt", Apks.repeat("added text ", 500));
        assertEntries(expected, newApk);

        File newer = dir.newFile("newer.apk");
        File patchB;
        try (ZipFile old = new ZipFile(oldApk)) {
            patchB = new Apks.Patch(3).add("AndroidManifest.xml", Apks.repeat("<manifest version=\"2\"/>", 70), true)
                    .keep("classes.dex", old).add("lib/arm64-v8a/libgame.so", Apks.repeat("ELF", 300), false).writeTo(dir.newFile("b.patch"));
        }
        manager.startPatch(task("B", patchB, newer));
        assertEquals("B 7 0", nextState());
        // Only patch B's items make up the new APK, so res/raw/a.bin, which the patch does not
        // list, is not carried over.
        expected = new LinkedHashMap<String, byte[]>();
        expected.put("AndroidManifest.xml", Apks.repeat("<manifest version=\"2\"/>", 70));
        expected.put("classes.dex", oldEntries.get("classes.dex"));
        expected.put("lib/arm64-v8a/libgame.so", Apks.repeat("ELF", 300));
        assertEntries(expected, newer);
        // The output must also open as a ZipArchive and be readable by FileHasher.
        new ZipArchive(newer.getPath()).close();
        assertEquals(expected.keySet(), FileHasher.readAllEntries(newer.getPath()).keySet());
    }

    private static void assertEntries(Map<String, byte[]> expected, File apk) throws Exception {
        Map<String, byte[]> actual = Apks.read(apk);
        assertEquals(expected.keySet(), actual.keySet());
        for (String name : expected.keySet()) {
            assertArrayEquals(name, expected.get(name), actual.get(name));
        }
    }

    @Test
    public void failuresEndWithState8AndTheirStepsCode() throws Exception {
        // failureCount is static and shared across tests, so the test checks the increase of seven
        // for its seven failures.
        int failures = SdkConfig.failureCount;
        File missingEntry;
        try (ZipFile old = new ZipFile(oldApk)) {
            missingEntry = new Apks.Patch(2).keep("AndroidManifest.xml", old).keep("assets/gone.txt", old).writeTo(dir.newFile("m.patch"));
        }
        manager.startPatch(task("lacks", missingEntry, dir.newFile("1.apk")));
        // A keep of a name missing from the old APK ends with -8.
        assertEquals("lacks 8 -8", nextState());

        manager.startPatch(task("nopatch", new File(dir.getRoot(), "absent.patch"), dir.newFile("2.apk")));
        assertEquals("nopatch 8 -2", nextState());

        File patchC = fourItemPatch("c.patch");
        Files.delete(oldApk.toPath());
        manager.startPatch(task("noold", patchC, dir.newFile("3.apk")));
        assertEquals("noold 8 -1", nextState());
        // Rewrites the old APK so that the later cases have one to read.
        Apks.oldApk(oldApk, "");

        File shortHeader = dir.newFile("h.patch");
        // Six bytes are shorter than the patch header, which gives -4.
        Files.write(shortHeader.toPath(), new byte[] {0x50, 0x41, 0, 1, 0, 2});
        manager.startPatch(task("header", shortHeader, dir.newFile("4.apk")));
        assertEquals("header 8 -4", nextState());

        File cut = dir.newFile("cut.patch");
        byte[] whole = Files.readAllBytes(fourItemPatch("d.patch").toPath());
        // The last item, a keep of res/raw/a.bin, takes 30 + 13 + 1 = 44 bytes, so cutting 40
        // leaves only 4 bytes of its local header, which gives -5.
        Files.write(cut.toPath(), Arrays.copyOf(whole, whole.length - 40));
        manager.startPatch(task("cut", cut, dir.newFile("5.apk")));
        assertEquals("cut 8 -5", nextState());

        File unknownType = dir.newFile("t.patch");
        byte[] typed = Files.readAllBytes(missingEntry.toPath());
        // The final byte of that patch is the type byte of its last keep item; 5 is not a type the
        // patch uses, and it also ends with -8.
        typed[typed.length - 1] = 5;
        Files.write(unknownType.toPath(), typed);
        manager.startPatch(task("type", unknownType, dir.newFile("6.apk")));
        assertEquals("type 8 -8", nextState());

        // The output path is a directory, so writing fails with -3.
        manager.startPatch(task("nowrite", fourItemPatch("e.patch"), dir.newFolder("7.apk")));
        assertEquals("nowrite 8 -3", nextState());
        assertEquals(failures + 7, SdkConfig.failureCount);
    }

    @Test
    public void aRunningTaskRefusesAnotherAndStopLetsTheWaitingOneRun() throws Exception {
        File patch = fourItemPatch("s.patch");
        // The latch holds "first" inside its first progress callback.
        gate = new CountDownLatch(1);
        manager.startPatch(task("first", patch, dir.newFile("first.apk")));
        // Busy-waits until the first item is reported, so the task is running before the other
        // calls arrive.
        while (!progress.contains("first 1/4")) {
            Thread.sleep(5);
        }
        // While "first" runs on this patch path, the manager reports nothing for "refused",
        // neither progress nor a state.
        manager.startPatch(task("refused", patch, dir.newFile("refused.apk")));
        // getPatchInfo finds the task by patch path. After stop, "first" never reaches 2/4 and
        // queues no end state ahead of the one from "again".
        manager.getPatchInfo(patch.getPath()).stop();
        manager.startPatch(task("again", patch, dir.newFile("again.apk")));
        gate.countDown();
        assertEquals("again 7 0", nextState());
        assertTrue(progress.contains("again 4/4"));
        assertTrue(!progress.contains("first 2/4") && !progress.toString().contains("refused"));

        gate = new CountDownLatch(1);
        manager.startPatch(task("alone", patch, dir.newFile("alone.apk")));
        while (!progress.contains("alone 1/4")) {
            Thread.sleep(5);
        }
        manager.getPatchInfo(patch.getPath()).stop();
        gate.countDown();
        // A stopped task with no other task waiting ends in state 4, and no second state follows
        // within 300 ms.
        assertEquals("alone 4 0", nextState());
        assertTrue(states.poll(300, TimeUnit.MILLISECONDS) == null);

        // With no listener the task still runs. Its result is read from the future in patchFile,
        // and a task stopped before it starts yields 4.
        manager.setListener(null);
        ApkPatchTask unheard = task("unheard", patch, dir.newFile("unheard.apk"));
        unheard.patchFile.stop();
        manager.startPatch(unheard);
        assertEquals(4, (int) ((PatchTaskFuture) ReflectionHelpers.getField(unheard.patchFile, "future")).get(20, TimeUnit.SECONDS));
    }

    private static List<String> rows(Context context) {
        List<String> rows = new ArrayList<String>();
        // Lists each stored task's patch file name and status, sorted by status.
        try (Cursor cursor = new TaskDatabase(context).getReadableDatabase()
                .rawQuery("SELECT patch_path, status FROM apk_patch_task ORDER BY status", null)) {
            while (cursor.moveToNext()) {
                rows.add(new File(cursor.getString(0)).getName() + " " + cursor.getInt(1));
            }
        }
        return rows;
    }

    @Test
    public void endedTasksStayInTheDatabaseUntilInitDeletesThem() throws Exception {
        manager.startPatch(task("done", fourItemPatch("done.patch"), dir.newFile("done.apk")));
        assertEquals("done 7 0", nextState());
        manager.startPatch(task("failed", new File(dir.getRoot(), "failed.patch"), dir.newFile("failed.apk")));
        assertEquals("failed 8 -2", nextState());
        // Saves a paused task with status 4 directly, without running it.
        ApkPatchTaskInfo paused = new ApkPatchTaskInfo(oldApk.getPath(), "paused.patch", "paused.apk", (short) 2);
        paused.status = 4;
        new TaskDatabase(app).save(paused);
        assertEquals(Arrays.asList("paused.patch 4", "done.patch 7", "failed.patch 8"), rows(app));

        // init deletes the ended tasks with status 7 and 8 and keeps the paused one.
        manager.init(app);
        assertEquals(Collections.singletonList("paused.patch 4"), rows(app));
    }
}
