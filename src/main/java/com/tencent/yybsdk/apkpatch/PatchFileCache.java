/*
 * Keeps a per-instance set of ticket strings, plus the host package's name and version in static
 * fields that init fills in from the package manager.
 */
package com.tencent.yybsdk.apkpatch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The tickets of the patch files in use, and the host app's identity that the statistics carry.
 */
public class PatchFileCache
{
    /**
     * These defaults hold until init runs; if the package lookup fails, the name is still set but
     * both version fields keep their earlier values.
     */
    public static int hostVersionCode = 0;
    public static String hostVersionName = "";
    public static String hostPackageName = "";
    /**
     * A synchronized set, so adds and removes from several threads stay consistent; a duplicate
     * ticket is kept once, and removing an absent one does nothing.
     */
    private final Set<String> tickets = Collections.synchronizedSet(new HashSet<String>());

    public void init(Context context)
    {
        hostPackageName = context.getPackageName();
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(hostPackageName, 0);
            hostVersionCode = info.versionCode;
            hostVersionName = info.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    public void addTicket(String ticket)
    {
        this.tickets.add(ticket);
    }

    public void removeTicket(String ticket)
    {
        this.tickets.remove(ticket);
    }
}
