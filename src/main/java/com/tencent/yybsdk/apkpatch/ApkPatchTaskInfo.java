/*
 * Mutable record of a patch task's saved progress: paths, algorithm, status, creation time, and
 * resume counters. The counters cover entries, file position and, for algorithm 64, the bspatch
 * pointers and inflate and deflate counts. Both constructors zero every counter. The second also
 * sets the paths and algorithm, while status and createTime keep the Java default 0 until
 * assigned.
 */
package com.tencent.yybsdk.apkpatch;

public class ApkPatchTaskInfo
{
    public String oldApkPath;
    public String patchPath;
    public String newApkPath;
    public short algorithm;
    /**
     * volatile so a status written on one thread is seen by readers on another without locking.
     */
    public volatile int status;
    public long createTime;
    public long successEntryCount;
    public long successFilePosition;
    public int process;
    public int bspatchNewPointer;
    public int bspatchOldPointer;
    public int bspatchReadedBytes;
    public int successInflateCount;
    public int successDeflateCount;

    /**
     * Leaves the paths null and the algorithm 0 for the caller to fill in field by field.
     */
    public ApkPatchTaskInfo()
    {
        this.process = 0;
        this.successEntryCount = 0L;
        this.successFilePosition = 0L;
        this.bspatchNewPointer = 0;
        this.bspatchOldPointer = 0;
        this.bspatchReadedBytes = 0;
        this.successInflateCount = 0;
        this.successDeflateCount = 0;
    }

    public ApkPatchTaskInfo(String oldApkPath, String patchPath, String newApkPath, short algorithm)
    {
        this.process = 0;
        this.successEntryCount = 0L;
        this.successFilePosition = 0L;
        this.bspatchNewPointer = 0;
        this.bspatchOldPointer = 0;
        this.bspatchReadedBytes = 0;
        this.successInflateCount = 0;
        this.successDeflateCount = 0;
        this.oldApkPath = oldApkPath;
        this.patchPath = patchPath;
        this.newApkPath = newApkPath;
        this.algorithm = algorithm;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("ApkPatchTaskInfo {");
        builder.append("\n").append(" oldApkPath: ").append(this.oldApkPath);
        builder.append("\n").append(" patchPath: ").append(this.patchPath);
        builder.append("\n").append(" newApkPath: ").append(this.newApkPath);
        builder.append("\n").append(" alorithm: ").append(this.algorithm);
        builder.append("\n").append(" status: ").append(this.status);
        builder.append("\n").append(" createTime: ").append(this.createTime);
        builder.append("\n").append(" successEntryCount: ").append(this.successEntryCount);
        builder.append("\n").append(" successFilePosition: ").append(this.successFilePosition);
        // The bspatch counters are printed only for algorithm 64, the same value for which
        // readPatchHeader reads the extra size and count fields.
        if (this.algorithm == 64)
        {
            builder.append("\n").append(" process: ").append(this.process);
            builder.append("\n").append(" bspatchNewPointer: ").append(this.bspatchNewPointer);
            builder.append("\n").append(" bspatchOldPointer: ").append(this.bspatchOldPointer);
            builder.append("\n").append(" bspatchReadedBytes: ").append(this.bspatchReadedBytes);
            builder.append("\n").append(" successInflateCount: ").append(this.successInflateCount);
            builder.append("\n").append(" successDeflateCount: ").append(this.successDeflateCount);
        }
        builder.append("\n").append("}");
        return builder.toString();
    }
}
