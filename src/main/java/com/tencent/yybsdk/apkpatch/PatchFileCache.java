package com.tencent.yybsdk.apkpatch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The tickets of the patch files in use, and the host app's identity that the statistics carry:
 * b2Value its version code, b3Value its version name, b33Value its package name.
 */
public class PatchFileCache
{
    public static int b2Value = 0;
    public static String b3Value = "";
    public static String b33Value = "";
    private final Set<String> tickets = Collections.synchronizedSet(new HashSet<String>());

    public void init(Context context)
    {
        b33Value = context.getPackageName();
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(b33Value, 0);
            b2Value = info.versionCode;
            b3Value = info.versionName;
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
