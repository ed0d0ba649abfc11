/*
 * Stand-in for the app store's self-update client, which can't be had here.
 */
package com.tencent.tmselfupdatesdk.model;

public class TMSelfUpdateUpdateInfo {
    public int versioncode;
    public String versionname;
    private final int status;
    private final int updateMethod;
    private final long newApkSize;

    public TMSelfUpdateUpdateInfo(int status, int updateMethod, int versioncode, String versionname, long newApkSize) {
        this.status = status;
        this.updateMethod = updateMethod;
        this.versioncode = versioncode;
        this.versionname = versionname;
        this.newApkSize = newApkSize;
    }

    public int getStatus() {
        return status;
    }

    public int getUpdateMethod() {
        return updateMethod;
    }

    public long getNewApkSize() {
        return newApkSize;
    }
}
