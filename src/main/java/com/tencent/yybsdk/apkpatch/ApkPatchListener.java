package com.tencent.yybsdk.apkpatch;

/**
 * Progress and end state of patch tasks. States: 4 stopped, 6 cancelled, 7 done, 8 failed, with
 * a TMSelfUpdateErrorCode GenNewApk code on failure.
 */
public interface ApkPatchListener
{
    /**
     * progress counts the entries written so far; total is the patch's item count.
     */
    void onPatchProgress(ApkPatchTask task, int progress, int total);

    void onPatchState(ApkPatchTask task, int state, int errorCode, String errorMsg);
}
