/*
 * Plain record of one patch task's statistics with no behaviour of its own: ids, opaque numbered
 * b-values (many named as in ProgressCallback), start and end times of the download, merge,
 * memory, parse and overall phases, old and new sizes, and result and error codes.
 */
package com.tencent.yybsdk.apkpatch.stats;

/**
 * One patch task's statistics, as StatisticsManager reports them.
 */
public class TaskInfo
{
    public String taskId;
    public String packageName;
    public long b7Value;
    public long b8Value;
    public int b9Value;
    public String b10Value;
    public int b11Value;
    public String b12Value;
    public long b17Value;
    public long b18Value;
    public long b19Value;
    public long b22Value;
    public long b23Value;
    public long b24Value;
    public String b32Value;
    public String b34Value;
    public long b55Value;
    public String b58FilePath = "";
    public long downloadStartTime;
    public long downloadEndTime;
    public long mergeStartTime;
    public long mergeEndTime;
    public long startTime;
    public long endTime;
    public long memoryStartTime;
    public long memoryEndTime;
    public long nonArmParseEndTime;
    public long reflectAuthEndTime;
    public long exceptionParseEndTime;
    public long allEndTime;
    public long patchInnerCostTime;
    public long oldCeSize;
    public long oldSoSize;
    public long cesSize;
    public long soSize;
    public int patchProcessResult;
    public int errorCode;
    public String errorMsg;
    public int resultCode;
    /**
     * Starts at -1 rather than 0, and the url, path, file and md5 fields start as empty strings,
     * so a report built before they are set holds these defaults, not 0 or null.
     */
    public int algorithm = -1;
    public String url = "";
    public String patchedApkPath = "";
    public String logId;
    public String serverApkCutEocdMd5 = "";
}
