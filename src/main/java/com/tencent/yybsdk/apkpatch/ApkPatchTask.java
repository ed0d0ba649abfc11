/*
 * Describes one patch job: the old APK path, the patch file, the output path, the algorithm and a
 * progress callback. getTaskKey returns the patch file path, which ApkPatchManager uses as its map
 * key, so two tasks on the same patch file count as one task.
 */
package com.tencent.yybsdk.apkpatch;

import com.tencent.yybsdk.apkpatch.callback.ProgressCallback;
import com.tencent.yybsdk.apkpatch.file.PatchTarget;

public class ApkPatchTask
{
    public String ticket;
    public final String oldApkPath;
    /**
     * Must be non-null, because both getTaskKey and toString call getPath on it.
     */
    public final PatchTarget patchFile;
    public final String newApkPath;
    /**
     * Unlike the paths and the algorithm, ticket and callback are not final and can be replaced
     * after construction.
     */
    public ProgressCallback callback;
    public final short patchAlgorithm;

    public ApkPatchTask(String ticket, String oldApkPath, PatchTarget patchFile, String newApkPath, short patchAlgorithm, ProgressCallback callback)
    {
        this.ticket = ticket;
        this.oldApkPath = oldApkPath;
        this.patchFile = patchFile;
        this.newApkPath = newApkPath;
        this.callback = callback;
        this.patchAlgorithm = patchAlgorithm;
    }

    public String getTaskKey()
    {
        return this.patchFile.getPath();
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("ApkPatchTask{");
        builder.append(", ticket=").append(this.ticket);
        builder.append(", oldApkPath=").append(this.oldApkPath);
        builder.append(", patchPath=").append(this.patchFile.getPath());
        builder.append(", newApkPath=").append(this.newApkPath);
        builder.append(", patchAlgorithm=").append(this.patchAlgorithm);
        builder.append("}");
        return builder.toString();
    }
}
