/*
 * Stand-in for the app store's self-update client, which can't be had here.
 */
package com.tencent.tmselfupdatesdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

/**
 * Answers every check with "no update", unless a test offers one with {@link #offerUpdateForTest}
 * or makes the check or the download fail. startSelfUpdate on an offered update reports the
 * states 1 (waiting) and 2 (downloading), the progress in four steps up to the update's size,
 * then 4 (downloaded) and 100 (self-update done); a failing download reports 5, then 102.
 */
public class TMSelfUpdateManager {

    private static final TMSelfUpdateManager instance = new TMSelfUpdateManager();

    private ITMSelfUpdateListener updateListener;
    private YYBDownloadListener yybListener;
    private String channelId;
    private Bundle extra;
    private TMSelfUpdateUpdateInfo offered;
    private boolean checkFails;
    private boolean downloadFails;

    public static TMSelfUpdateManager getInstance() {
        return instance;
    }

    public void init(Context context, String channelId, ITMSelfUpdateListener updateListener,
                     YYBDownloadListener yybListener, Bundle extra) {
        this.channelId = channelId;
        this.updateListener = updateListener;
        this.yybListener = yybListener;
        this.extra = extra;
        Log.i("TMSelfUpdate", "init " + channelId);
    }

    public void checkSelfUpdate() {
        if (checkFails) {
            updateListener.onUpdateInfoReceived(new TMSelfUpdateUpdateInfo(1, 0, 0, "", 0));
        } else if (offered == null) {
            updateListener.onUpdateInfoReceived(new TMSelfUpdateUpdateInfo(0, 0, 0, "", 0));
        } else {
            updateListener.onUpdateInfoReceived(offered);
        }
    }

    /**
     * useYYB is ignored and yybListener is never called here; the store client can carry the
     * update through its own store app.
     */
    public void startSelfUpdate(boolean useYYB) {
        if (offered == null) {
            return;
        }
        updateListener.onDownloadAppStateChanged(1, 0, "");
        updateListener.onDownloadAppStateChanged(2, 0, "");
        if (downloadFails) {
            updateListener.onDownloadAppStateChanged(5, -17, "download failed");
            updateListener.onDownloadAppStateChanged(102, -17, "download failed");
            return;
        }
        long size = offered.getNewApkSize();
        for (int step = 1; step <= 4; step++) {
            updateListener.onDownloadAppProgressChanged(size * step / 4, size);
        }
        updateListener.onDownloadAppStateChanged(4, 0, "");
        updateListener.onDownloadAppStateChanged(100, 0, "");
    }

    public void onActivityResume() {
        Log.i("TMSelfUpdate", "onActivityResume");
    }

    public void destroy() {
        Log.i("TMSelfUpdate", "destroy");
        updateListener = null;
        yybListener = null;
    }

    /** Test hook: the next checks offer this version (update method 1). */
    public void offerUpdateForTest(int versionCode, String versionName, long size) {
        offered = new TMSelfUpdateUpdateInfo(0, 1, versionCode, versionName, size);
    }

    /** Test hook: checks answer status 1 and downloads fail, while set. */
    public void failForTest(boolean check, boolean download) {
        checkFails = check;
        downloadFails = download;
    }
}
