/*
 * Tests the patch library's helper parts one at a time under Robolectric, using APK and patch
 * fixtures from Apks, with every file kept in a temporary folder. The parts covered are ZIP
 * end-record search and hashing, MD5 utilities, statistics reports, event timing, the scheduler,
 * device and storage config, the SDK header, network detection, patch stream skipping, the file
 * logger and file sizing. Several parts are singletons or hold static state, so tests that switch
 * something on restore it in finally blocks.
 */
package com.tencent.yybsdk.apkpatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.tencent.yybsdk.apkpatch.callback.ProgressCallback;
import com.tencent.yybsdk.apkpatch.device.SdkConfig;
import com.tencent.yybsdk.apkpatch.device.SdkInfoBuilder;
import com.tencent.yybsdk.apkpatch.device.StorageType;
import com.tencent.yybsdk.apkpatch.stats.EventRecord;
import com.tencent.yybsdk.apkpatch.stats.EventTimer;
import com.tencent.yybsdk.apkpatch.stats.Scheduler;
import com.tencent.yybsdk.apkpatch.stats.StatisticsManager;
import com.tencent.yybsdk.apkpatch.stats.TaskInfo;
import com.tencent.yybsdk.apkpatch.util.FileHasher;
import com.tencent.yybsdk.apkpatch.util.Md5Util;
import com.tencent.yybsdk.apkpatch.util.NetworkInfoCollector;
import com.tencent.yybsdk.apkpatch.util.PatchLogger;
import com.tencent.yybsdk.apkpatch.util.StorageUtils;
import com.tencent.yybsdk.apkpatch.zip.ZipArchive;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** The patch library's hashing, statistics, device and storage parts. */
@RunWith(RobolectricTestRunner.class)
public class PatchPartsTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The central directory offset sits little-endian 16 bytes into the end-of-central-directory
     * record.
     */
    private static int centralDirOffset(byte[] apk, long eocd) {
        return ByteBuffer.wrap(apk).order(ByteOrder.LITTLE_ENDIAN).getInt((int) eocd + 16);
    }

    /** The APK with an APK Signing Block put before its central directory. */
    private File signed(File apk) throws IOException {
        byte[] bytes = Files.readAllBytes(apk.toPath());
        long eocd = FileHasher.findEocdOffset(apk.getPath());
        int cd = centralDirOffset(bytes, eocd);
        // The block is 8 + 40 + 8 + 16 = 72 bytes: a leading size, 40 zero bytes of pairs, the
        // same size again and a 16-byte magic. Each size counts everything after the leading
        // field, so it is 40 + 24 = 64.
        byte[] pairs = new byte[40];
        ByteBuffer block = ByteBuffer.allocate(8 + pairs.length + 8 + 16).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(pairs.length + 24).put(pairs).putLong(pairs.length + 24).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        ByteBuffer out = ByteBuffer.allocate(bytes.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        // Copies everything before the central directory, inserts the block, and then copies the
        // central directory and end record unchanged.
        out.put(bytes, 0, cd).put(block.array()).put(bytes, cd, bytes.length - cd);
        // The end record has moved by 72 bytes, so its offset field, now at eocd + 72 + 16, is
        // rewritten to cd + 72.
        out.putInt((int) eocd + block.capacity() + 16, cd + block.capacity());
        File file = dir.newFile("signed.apk");
        Files.write(file.toPath(), out.array());
        return file;
    }

    @Test
    public void fileHasherFindsTheEndRecordAndHashesWhatPrecedesTheSigningBlock() throws Exception {
        File commented = dir.newFile("c.apk");
        Apks.oldApk(commented, "old apk comment");
        File plain = dir.newFile("p.apk");
        Apks.oldApk(plain, "");
        // The end record is 22 bytes plus its comment. "old apk comment" is 15 bytes, so the
        // record starts 37 bytes before the end of the file, and 22 bytes before the end when the
        // comment is empty.
        assertEquals(commented.length() - 22 - 15, FileHasher.findEocdOffset(commented.getPath()));
        assertEquals(plain.length() - 22, FileHasher.findEocdOffset(plain.getPath()));

        byte[] bytes = Files.readAllBytes(plain.toPath());
        // MD5 of the bytes from the file start up to the central directory. readBeforeSigningBlock
        // must return this for the plain file and the same value for the signed copy, where
        // hashing stops before the inserted block.
        String beforeCentralDir = Apks.md5(Arrays.copyOf(bytes, centralDirOffset(bytes, plain.length() - 22)));
        assertEquals(beforeCentralDir, FileHasher.readBeforeSigningBlock(plain.getPath()));
        assertEquals(beforeCentralDir, FileHasher.readBeforeSigningBlock(signed(plain).getPath()));
    }

    @Test
    public void entriesAreHashedAndLocatedByName() throws Exception {
        File apk = dir.newFile("old.apk");
        Map<String, byte[]> content = Apks.oldApk(apk, "comment");
        byte[] bytes = Files.readAllBytes(apk.toPath());
        // positions maps each name to the file offset where its data begins, and hashes maps each
        // name to a per-entry fingerprint.
        Map<?, ?> positions = FileHasher.readAllEntryPositions(apk.getPath());
        Map<?, ?> hashes = FileHasher.readAllEntries(apk.getPath());
        assertEquals(content.keySet(), positions.keySet());
        assertEquals(content.keySet(), hashes.keySet());
        try (ZipFile zip = new ZipFile(apk)) {
            for (String name : content.keySet()) {
                ZipEntry entry = zip.getEntry(name);
                int position = (Integer) positions.get(name);
                byte[] data = Arrays.copyOfRange(bytes, position, position + (int) entry.getCompressedSize());
                // For a STORED entry the expected value is the decimal int of size OR-ed bitwise
                // with CRC, not an MD5. A deflated entry is hashed over its compressed bytes as
                // they lie in the file.
                String expected = entry.getMethod() == ZipEntry.STORED ? String.valueOf((int) entry.getSize() | (int) entry.getCrc()) : Apks.md5(data);
                assertEquals(name, expected, hashes.get(name));
                if (entry.getMethod() == ZipEntry.STORED) {
                    // Stored data lies raw in the file, so the bytes at the reported position
                    // equal the written content.
                    assertArrayEquals(content.get(name), data);
                }
            }
        }
        ZipArchive archive = new ZipArchive(apk.getPath());
        // For a deflated entry, ZipArchive.getFileMd5 gives the same value as FileHasher.
        assertEquals(hashes.get("res/raw/a.bin"), archive.getFileMd5("res/raw/a.bin"));
        archive.close();

        File truncated = dir.newFile("truncated.apk");
        // Keeping two thirds of the file drops the end record, so opening must fail with an
        // IOException whose message starts with proCode=.
        Files.write(truncated.toPath(), Arrays.copyOf(bytes, bytes.length * 2 / 3));
        try {
            new ZipArchive(truncated.getPath());
            fail("a truncated APK was opened");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().startsWith("proCode="));
        }
    }

    @Test
    public void md5OfFilesAndRanges() throws Exception {
        File file = dir.newFile("data.bin");
        // 3000 copies of 10 characters plus an index come to well over 20000 bytes, so the range
        // below lies inside the file.
        byte[] bytes = Apks.repeat("md5 input ", 3000);
        Files.write(file.toPath(), bytes);
        assertEquals(Apks.md5(bytes), Md5Util.computeFileMd5(file.getPath()));
        // The range end is exclusive, matching copyOfRange(10, 20000), which covers 19990 bytes.
        assertEquals(Apks.md5(Arrays.copyOfRange(bytes, 10, 20000)), Md5Util.computeFileMd5Range(file.getPath(), 10, 20000));
        // A missing file yields an empty string rather than an exception, while a range ending one
        // byte past the file throws IllegalArgumentException.
        assertEquals("", Md5Util.computeFileMd5(new File(dir.getRoot(), "none").getPath()));
        try {
            Md5Util.computeFileMd5Range(file.getPath(), 0, bytes.length + 1);
            fail("a range past the end was hashed");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void statisticsCopyTheCallbackAndReportTheParameters() throws Exception {
        ProgressCallback callback = new ProgressCallback();
        callback.taskId = "task-7";
        callback.packageName = "com.example.game";
        callback.mergeStartTime = 1234L;
        callback.url = "https://cdn.example/game.patch32";
        callback.logId = "log-1";
        StatisticsManager stats = StatisticsManager.getInstance();
        // createTaskInfo copies the callback's fields, and mergeStartTime lands in both b18Value
        // and mergeStartTime.
        TaskInfo info = stats.createTaskInfo(callback);
        assertEquals("task-7", info.taskId);
        assertEquals("com.example.game", info.packageName);
        assertEquals(1234L, info.b18Value);
        assertEquals(1234L, info.mergeStartTime);
        // With no callback, the task id is generated and ends with an underscore followed by two
        // digit runs joined by a hyphen.
        assertTrue(stats.createTaskInfo(null).taskId.matches(".*_\\d+-\\d+"));

        File patched = dir.newFile("patched.apk");
        Files.write(patched.toPath(), "patched".getBytes());
        info.patchedApkPath = patched.getPath();
        info.serverApkCutEocdMd5 = Apks.md5("patched".getBytes());
        stats.report(info);
        // report logs under the UserAction tag, with the parameters as a braced map between a
        // fixed prefix and a trailing true or false.
        String reported = ShadowLog.getLogsForTag("UserAction").get(0).msg;
        assertTrue(reported, reported.startsWith("TMUpdateSDKTaskInfo true 0 0 {B1=task-7, ") && reported.endsWith("} true"));
        assertTrue(reported, reported.contains("B6=com.example.game") && reported.contains("B27=32")
                && reported.contains("B38=" + info.serverApkCutEocdMd5) && reported.contains("B49=1"));

        TaskInfo failed = stats.createTaskInfo(null);
        failed.resultCode = 8;
        failed.errorCode = -5;
        // The failing report ends in false, carries B58 equal to that file's MD5 and leaves out
        // B38.
        failed.b58FilePath = patched.getPath();
        stats.report(failed);
        String failure = ShadowLog.getLogsForTag("UserAction").get(1).msg;
        assertTrue(failure, failure.endsWith("} false") && failure.contains("B58=" + info.serverApkCutEocdMd5)
                && !failure.contains("B38="));
    }

    @Test
    public void eventTimerAccumulatesAndSummarizesSubEvents() throws Exception {
        EventTimer timer = new EventTimer();
        timer.start(1);
        Thread.sleep(30);
        timer.end(1);
        timer.start(1);
        Thread.sleep(30);
        timer.end(1);
        EventRecord record = timer.getEvent(1);
        // Two start and end pairs on one id add up, so the cost is at least 60 ms but no more than
        // the span from the first start to the last end.
        assertTrue(record.getCostTime() >= 60 && record.getCostTime() <= record.getEndTime() - record.getStartTime());

        // Sub-events under id 2 are timed separately. getEvent(2) sums their costs and spans from
        // the first sub-event's start to the last one's end.
        timer.start(2, 10000);
        Thread.sleep(20);
        timer.end(2, 10000);
        timer.start(2, 10001);
        Thread.sleep(20);
        timer.end(2, 10001);
        EventRecord summary = timer.getEvent(2);
        assertEquals(timer.getEvent(2, 10000).getCostTime() + timer.getEvent(2, 10001).getCostTime(), summary.getCostTime());
        assertEquals(timer.getEvent(2, 10000).getStartTime(), summary.getStartTime());
        assertEquals(timer.getEvent(2, 10001).getEndTime(), summary.getEndTime());

        timer.start(3);
        Thread.sleep(20);
        // An event that is still running reports the time elapsed since its start, and ids or
        // sub-ids never started give null.
        assertTrue(timer.getEvent(3).getCostTime() >= 20);
        assertNull(timer.getEvent(7));
        assertNull(timer.getEvent(2, 5));
    }

    @Test
    public void schedulerRunsPostedWorkOffTheCallersThread() throws Exception {
        // One slot is enough for the single posted task; poll returns null if the task has not run
        // within 10 seconds.
        BlockingQueue<Thread> ran = new ArrayBlockingQueue<Thread>(1);
        Scheduler.getInstance().post(() -> ran.add(Thread.currentThread()));
        Thread thread = ran.poll(10, TimeUnit.SECONDS);
        assertTrue(thread != null && thread != Thread.currentThread());
    }

    @Test
    public void sdkConfigReadsTheDeviceAndStorage() {
        assertEquals(Build.BRAND, SdkConfig.brand);
        assertArrayEquals(new String[] {"", ""}, SdkConfig.miuiInfo);
        // The expected core count is the number of cpuN directories, or 1 when the directory
        // cannot be listed.
        String[] cpus = new File("/sys/devices/system/cpu/").list((d, name) -> name.matches("cpu[0-9]+"));
        assertEquals(cpus == null ? 1 : cpus.length, SdkConfig.cpuCoreCount);

        // A path under /data counts as phone storage whatever the external storage state.
        assertEquals(StorageType.PHONE, SdkConfig.storageTypeOf("/data/data/com.example.game/a.apk"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With external storage removed, an /sdcard path is UNKNOWN and its free space is -1; once
        // storage is mounted, the same path is SDCARD.
        assertEquals(StorageType.UNKNOWN, SdkConfig.storageTypeOf("/sdcard/a.apk"));
        assertEquals(-1, SdkConfig.getFreeSpace("/sdcard/a.apk"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(StorageType.SDCARD, SdkConfig.storageTypeOf("/sdcard/a.apk"));
        assertTrue(SdkConfig.getFreeSpace("/data/data/com.example.game/a.apk") >= 0);
    }

    @Test
    public void sdkInfoHeaderJoinsTheChannelAndDevice() {
        SdkInfoBuilder builder = new SdkInfoBuilder();
        String header = builder.getHeaderFor(app, "0001", "A", "123", "P", "NA", 2);
        // The header ends with the SDK level followed by the last argument, here 2.
        assertTrue(header, header.startsWith("A_123_P_0001/010001&NA/000000&") && header.contains("_" + Build.VERSION.SDK_INT + "_2&")
                && header.endsWith("&NA&NA&V3"));
        // The builder caches its first header, so a second call with other arguments returns it
        // unchanged and new values need a new builder.
        assertEquals(header, builder.getHeaderFor(app, "9", "B", "456", "Q", "X", 3));
        // The slash in "Q/x" does not appear in the header.
        assertTrue(new SdkInfoBuilder().getHeaderFor(app, "2", "B", "456", "Q/x", "X", 3).startsWith("B_456_Qx/042&"));
    }

    @Test
    public void networkCollectorTellsTheNetworkTypeAndDetail() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        NetworkInfoCollector collector = NetworkInfoCollector.getInstance();
        collector.attachContext(app);
        assertTrue(collector.getSdkInfo(), collector.getSdkInfo().startsWith("TMUpdateSDK_100_NA/01100&NA/000000&"));

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // These values go on the telephony shadow that the collector reaches through the app
        // context.
        shadowOf(telephony).setNetworkOperatorName("CMCC");
        shadowOf(telephony).setNetworkOperator("46000");
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The codes the test expects are 1 for Wi-Fi, 4 for LTE, 2 for EDGE, 3 for UMTS and 0 with
        // no active network.
        assertEquals(1, collector.getNetworkType());
        assertTrue(collector.getNetworkDetail().startsWith("1:"));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals(4, collector.getNetworkType());
        // The mobile detail starts with the type code and includes the first three digits of the
        // operator code set above.
        assertEquals("4:460:0:-1:-1", collector.getNetworkDetail());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, collector.getNetworkType());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED));
        assertEquals(3, collector.getNetworkType());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, collector.getNetworkType());
        assertEquals("", collector.getNetworkDetail());

        // Without location access the platform refuses the cell lookup.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // A TelephonyManager whose cell lookup throws. The detail must still match, so the
        // collector cannot let the SecurityException escape.
        TelephonyManager refusing = new TelephonyManager(app) {
            @Override
            public List<CellInfo> getAllCellInfo() {
                throw new SecurityException("no location access");
            }
        };
        shadowOf(refusing).setNetworkOperator("46000");
        // The wrapper replaces only the telephony service; every other service still comes from
        // the app.
        collector.attachContext(new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return Context.TELEPHONY_SERVICE.equals(name) ? refusing : super.getSystemService(name);
            }
        });
        try {
            assertEquals("4:460:0:-1:-1", collector.getNetworkDetail());
        } finally {
            // The collector is a singleton, so the app context is attached again even if the
            // assertion fails.
            collector.attachContext(app);
        }
    }

    @Test
    public void patchStreamSkipsAWholeEntryThatItsBufferedFileSkipsInParts() throws Exception {
        // The first entry holds 26890 stored bytes, far more than the 1024-byte buffer below.
        // skipEntryData must therefore keep skipping until the whole entry is passed, or the next
        // header read would start inside its data.
        File patch = new Apks.Patch(2).add("assets/big.bin", Apks.repeat("big entry ", 2000), false)
                .add("assets/next.txt", Apks.repeat("next ", 10), false).writeTo(dir.newFile("skip.patch"));
        PatchInputStream in = new PatchInputStream(new BufferedInputStream(new FileInputStream(patch), 1024));
        // The patch header and an entry header must be read in this order before that entry's data
        // can be skipped.
        in.readPatchHeader();
        in.getNextEntryHeader();
        in.skipEntryData();
        assertEquals("assets/next.txt", new String(in.getNextEntryHeader().localHeader.fileName, StandardCharsets.UTF_8));
        in.close();
    }

    @Test
    public void patchLoggerWritesItsLogFileOnlyWhenSwitchedOn() throws Exception {
        ApkPatchManager.getInstance().setContext(app);
        File log = new File(StorageUtils.getLogDirectory(), "apkpatch.log");
        // Removes any log left by earlier runs, so the exists check below proves this test wrote
        // nothing while logging was off.
        log.delete();
        PatchLogger.logDebug("net", "quiet");
        assertFalse(log.exists());
        // With both flags on, each call appends one line ending in the tag, level and message. The
        // finally block turns logging off so that later tests stay quiet.
        ApkPatchManager.getInstance().setLogFlags(true, true);
        try {
            PatchLogger.logDebug("net", "first line");
            PatchLogger.logError("zip", "second line");
        } finally {
            ApkPatchManager.getInstance().setLogFlags(false, false);
        }
        java.util.List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).endsWith(" [ApkPatch-/D-net] first line"));
        assertTrue(lines.get(1), lines.get(1).endsWith(" [ApkPatch-/E-zip] second line"));
    }

    @Test
    public void storageUtilsSizesAndRenamesFiles() throws Exception {
        File file = new File(dir.getRoot(), "part.apk");
        // ensureFileSize creates a missing file at 4096 bytes, and it leaves a file that already
        // has the asked size untouched.
        StorageUtils.ensureFileSize(file.getPath(), 4096);
        assertEquals(4096, file.length());
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        StorageUtils.ensureFileSize(file.getPath(), 3);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));

        File renamed = new File(dir.getRoot(), "whole.apk");
        assertTrue(StorageUtils.renameFile(file.getPath(), renamed.getPath()));
        assertTrue(renamed.exists() && !file.exists());
        // An empty source path returns false rather than throwing.
        assertFalse(StorageUtils.renameFile("", renamed.getPath()));
    }
}
