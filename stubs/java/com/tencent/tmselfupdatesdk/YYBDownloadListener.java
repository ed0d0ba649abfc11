/*
 * Stand-in for the app store's self-update client, which can't be had here.
 */
package com.tencent.tmselfupdatesdk;

public interface YYBDownloadListener {
    void onDownloadYYBStateChanged(String packageName, int state, int errorCode, String errorMsg);

    void onDownloadYYBProgressChanged(String packageName, long receiveDataLen, long totalDataLen);

    void onCheckDownloadYYBState(String packageName, int state, long receiveDataLen, long totalDataLen);
}
