package com.tencent.yybsdk.apkpatch.callback;

/**
 * What the task's caller knows of its download, copied into the task's statistics.
 */
public class ProgressCallback
{
    public String taskId;
    public String packageName;
    public long b7Value;
    public long b8Value;
    public int b9Value;
    public String b10Value;
    public int b11Value;
    public String b12Value;
    public long b19Value;
    public long mergeStartTime;
    public String b32Value;
    public String b34Value;
    /**
     * Starts as an empty string, unlike the other String fields, which start as null.
     */
    public String url = "";
    public String logId;
}
