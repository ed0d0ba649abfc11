/*
 * Builds and sends one statistics report per patch task. createTaskInfo makes a TaskInfo, either
 * copying fields from a ProgressCallback or generating an id, and holds it in pendingTasks under
 * its taskId. Callers then fill in timings and results. report turns the task into an ordered
 * key/value map with buildParams, passes it to a reporting method looked up by reflection, and
 * drops the task from pendingTasks. buildParams also writes a readable summary of the task to a
 * log file.
 */
package com.tencent.yybsdk.apkpatch.stats;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.yybsdk.apkpatch.PatchFileCache;
import com.tencent.yybsdk.apkpatch.callback.ProgressCallback;
import com.tencent.yybsdk.apkpatch.device.SdkConfig;
import com.tencent.yybsdk.apkpatch.util.Md5Util;
import com.tencent.yybsdk.apkpatch.util.NetworkInfoCollector;
import com.tencent.yybsdk.apkpatch.util.PatchLogger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * patch 统计管理类
 */
public class StatisticsManager {

    private static StatisticsManager instance = null;
    /**
     * Tasks created but not yet reported, keyed by taskId; ConcurrentHashMap rejects null keys, so
     * a null taskId makes put or remove throw NullPointerException.
     */
    private ConcurrentHashMap pendingTasks = new ConcurrentHashMap();
    /**
     * Static, so ids stay distinct even when two are made in the same millisecond; it is only
     * changed inside generateId.
     */
    private static int sequence = 0;

    /**
     * Infers the algorithm from the URL text. The specific substrings are tested first because any
     * URL containing "patch32" or "patch64" also contains "patch". A URL with "patch64" gives 64,
     * one with only "patch" gives 2, and one with neither gives -1.
     */
    private int getAlgorithm(String url) {
        if (url.contains("patch32"))
            return 32;
        if (url.contains("patch64"))
            return 64;
        if (url.contains("patch"))
            return 2;
        return -1;
    }

    private StatisticsManager() {
    }

    /**
     * 获取 patch 统计管理类单例
     */
    public static synchronized StatisticsManager getInstance() {
        // Created lazily on the first call; the synchronized modifier keeps two threads from each
        // making an instance.
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    /**
     * 生成 id
     */
    private synchronized String generateId() {
        long ts = System.currentTimeMillis();
        // sequence++ yields the old value, so two calls in the same millisecond T give host_T-0
        // and then host_T-1, where host is the host package name.
        return PatchFileCache.hostPackageName + "_" + ts + "-" + (sequence++);
    }

    private HashMap buildParams(TaskInfo task) {
        // A LinkedHashMap keeps keys in insertion order, so both the logged map and the reported
        // map list them in the order they are put here.
        HashMap params = new LinkedHashMap();
        params.put("B1", task.taskId);
        params.put("B2", PatchFileCache.hostVersionCode + "");
        if (!TextUtils.isEmpty(PatchFileCache.hostVersionName)) {
            try {
                params.put("B3", URLEncoder.encode(PatchFileCache.hostVersionName, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();// impossible
            }
        }
        params.put("B4", "v1.8.5");
        if (!TextUtils.isEmpty(NetworkInfoCollector.getInstance().getSdkInfo())) {
            try {
                params.put("B5", URLEncoder.encode(NetworkInfoCollector.getInstance().getSdkInfo(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();// impossible
            }
        }
        params.put("B6", task.packageName);
        params.put("B7", task.b7Value + "");
        params.put("B8", task.b8Value + "");
        params.put("B9", task.b9Value + "");
        params.put("B10", task.b10Value);
        params.put("B11", task.b11Value + "");
        params.put("B12", task.b12Value);
        params.put("B13", task.downloadStartTime + "");
        params.put("B14", task.downloadEndTime + "");
        params.put("B15", task.mergeStartTime + "");
        params.put("B16", task.mergeEndTime + "");
        params.put("B17", task.b17Value + "");
        params.put("B18", task.b18Value + "");

        params.put("B19", task.b19Value + "");
        params.put("B20", task.startTime + "");
        params.put("B21", task.endTime + "");
        params.put("B22", task.b22Value + "");
        params.put("B23", task.b23Value + "");
        params.put("B24", task.b24Value + "");
        params.put("B25", task.errorCode + "");
        String encodeMsg = "";
        if (!TextUtils.isEmpty(task.errorMsg)) {
            try {
                encodeMsg = URLEncoder.encode(task.errorMsg, "UTF-8");
                if (encodeMsg.length() > 1000) {
                    encodeMsg = encodeMsg.substring(0, 1000);// truncate beyond 1K
                    // A "%XY" escape cut short at the end is dropped whole.
                    int escape = encodeMsg.lastIndexOf('%');
                    // Each escape spans three chars, so one starting at 997 ends exactly at 999
                    // and is kept. A '%' at 998 or 999 starts an incomplete escape; for example, a
                    // '%' at 998 cuts the text to 998 chars.
                    if (escape > 997) {
                        encodeMsg = encodeMsg.substring(0, escape);
                    }
                }
                // B26 is only present when errorMsg is non-empty.
                params.put("B26", encodeMsg);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();// impossible
            }
        }
        // The inferred value is written back to the task, so later calls skip the URL check. A
        // task whose algorithm is already set keeps that value whatever the URL says.
        if (task.algorithm == -1)
            task.algorithm = getAlgorithm(task.url);
        params.put("B27", task.algorithm + "");
        params.put("B29", NetworkInfoCollector.getInstance().getNetworkType() + "");
        params.put("B31", task.resultCode + "");
        params.put("B32", task.b32Value);
        if (!TextUtils.isEmpty(PatchFileCache.hostPackageName)) {
            try {
                params.put("B33", URLEncoder.encode(PatchFileCache.hostPackageName, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();// impossible
            }
        }

        params.put("B34", task.b34Value);
        params.put("B37", task.url);

        String cutEocdMd5New = "";
        // The patched file's digest and the fields derived from it are only added for resultCode
        // 0. Otherwise cutEocdMd5New stays empty, but it is still used in the log summary below.
        if (task.resultCode == 0) {
            cutEocdMd5New = Md5Util.computeFileMd5(task.patchedApkPath);
            if (TextUtils.isEmpty(cutEocdMd5New)) {
                // An empty digest is replaced by a note saying whether the file exists, and B49
                // then compares the server digest against this note.
                cutEocdMd5New = "cutEocdMd5New empty,exists:" + new File(task.patchedApkPath).exists();
            }
            params.put("B38", cutEocdMd5New);

            // Both values are durations ending at endTime. With startTime 1000, downloadEndTime
            // 4000 and endTime 6500, B46 is 5500 and B47 is 2500.
            params.put("B46", (task.endTime - task.startTime) + "");
            params.put("B47", (task.endTime - task.downloadEndTime) + "");
        }

        params.put("B45", task.logId);

        params.put("B48", task.serverApkCutEocdMd5);
        if (task.resultCode == 0) {
            // Gives "1" when the server digest matches the patched file's digest and "0"
            // otherwise. task.serverApkCutEocdMd5 is dereferenced here and again in the log, so it
            // must be non-null.
            params.put("B49", task.serverApkCutEocdMd5.equals(cutEocdMd5New) ? "1" : "0");
        }

        // B50 to B52 and B54 to B56 are sent only for algorithm 64, whether it was set on the task
        // or inferred from a "patch64" URL.
        if (task.algorithm == 64) {
            // Seven phase timestamps joined by commas; the order here is the order of the values
            // in B50.
            String hookPhases = task.downloadStartTime + ","
                    + task.memoryStartTime + ","
                    + task.memoryEndTime + ","
                    + task.nonArmParseEndTime + ","
                    + task.reflectAuthEndTime + ","
                    + task.exceptionParseEndTime + ","
                    + task.allEndTime;

            params.put("B50", hookPhases);

            // Joins the hardware name with three device capability flags from SdkConfig.
            String cpuInfo = Build.HARDWARE + ","
                    + SdkConfig.supportArm64 + ","
                    + SdkConfig.arm64Device + ","
                    + SdkConfig.support64;
            params.put("B51", cpuInfo);

            params.put("B52", SdkConfig.failureCount + "");

            params.put("B54", task.patchInnerCostTime + "");

            params.put("B55", task.b55Value + "");

            String soSizes = task.oldCeSize + ","
                    + task.oldSoSize + ","
                    + task.cesSize + ","
                    + task.soSize;
            params.put("B56", soSizes);
        }

        params.put("B53", task.patchProcessResult + "");

        params.put("B57", NetworkInfoCollector.getInstance().getNetworkDetail());

        // B58 holds the digest of b58FilePath only for negative error codes.
        if (task.errorCode < 0) {
            params.put("B58", Md5Util.computeFileMd5(task.b58FilePath));
        }

        PatchLogger.logDebug("StatisticsManager", params.toString());

        // The summary formats the timestamps with Date, which treats them as epoch milliseconds.
        // It also repeats the durations and the digest comparison computed above.
        StringBuilder logBuilder = new StringBuilder("ApkPatchLog :");
        logBuilder.append("\n {").append("mPackageName:").append(task.packageName).append(",\n ").append("mAlgorithm:")
                .append(task.algorithm).append(",\n ").append("mDownloadStartTime:").append(new Date(task.downloadStartTime))
                .append(",\n ").append("mDownloadEndTime:").append(new Date(task.downloadEndTime)).append(",\n ")
                .append("mStartTime:").append(new Date(task.startTime)).append(",\n ").append("mEndTime:")
                .append(new Date(task.endTime)).append(",\n ").append("costTime:").append((task.endTime - task.startTime))
                .append(",\n ").append("feelTime:").append((task.endTime - task.downloadEndTime)).append(",\n ")
                .append("SeverApkCutEocdMd5:").append(task.serverApkCutEocdMd5).append(",\n ").append("PatchApkCutEocdMd5:")
                .append(cutEocdMd5New).append(",\n ").append("MD5Check:")
                .append(task.serverApkCutEocdMd5.equals(cutEocdMd5New)).append(",\n ").append("url:")
                .append(task.url).append(",\n ").append("mErrorCode:").append(task.errorCode).append(",\n ")
                .append("mResultCode:").append(task.resultCode).append(",\n ").append("encodeMsg:")
                .append(encodeMsg).append(",");
        logBuilder.append("}");
        PatchLogger.writeTimestampedLog("TMUpdateSDKTaskInfo", "apkupdate.log", logBuilder.toString());

        return params;
    }

    /**
     * 创建统计项
     */
    public TaskInfo createTaskInfo(ProgressCallback callback) {
        // With a callback, the task takes its id and request fields from it; without one, it gets
        // a generated id. Either way it is registered in pendingTasks before being returned, so
        // report can remove it later.
        TaskInfo task = new TaskInfo();
        if (callback != null) {

            task.taskId = callback.taskId;
            task.packageName = callback.packageName;
            task.b7Value = callback.b7Value;
            task.b8Value = callback.b8Value;
            task.b9Value = callback.b9Value;
            task.b10Value = callback.b10Value;
            task.b11Value = callback.b11Value;
            task.b12Value = callback.b12Value;
            task.b19Value = callback.b19Value;
            // b18Value and mergeStartTime both start from the callback's mergeStartTime.
            task.b18Value = callback.mergeStartTime;
            task.mergeStartTime = callback.mergeStartTime;
            task.b32Value = callback.b32Value;
            task.b34Value = callback.b34Value;
            task.url = callback.url;
            task.logId = callback.logId;
        } else {
            task.taskId = generateId();
        }
        pendingTasks.put(task.taskId, task);
        return task;
    }

    public void report(TaskInfo info) {
        if (info != null) {
            // 通过反射获取上报接口
            boolean isSuccess = info.resultCode == 0 ? true : false;
            try {
                // The reporting class is found by name at run time, so this code still runs when
                // that class is absent.
                Class<?> forName = Class.forName("com.tencent.beacon.event.UserAction");
                Method declaredMethod = forName.getDeclaredMethod("onUserAction", String.class, boolean.class, long.class, long.class,
                        Map.class, boolean.class);
                // The method is static, so the receiver is null. buildParams runs only after the
                // lookup succeeds, so without the reporting class neither the map nor the log
                // summary is produced. Any Throwable, including one from buildParams, is printed
                // and ignored.
                declaredMethod.invoke(null, "TMUpdateSDKTaskInfo", true, 0, 0, buildParams(info), isSuccess);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Runs whether or not sending succeeded, so a task leaves pendingTasks even when its
            // report fails.
            pendingTasks.remove(info.taskId);
        }
    }
}
