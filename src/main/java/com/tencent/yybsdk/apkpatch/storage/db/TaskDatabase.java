/*
 * SQLite store of patch tasks, one row per patch path with the old and new APK paths, algorithm,
 * status and creation time. Both writers hold the instance lock; save inserts or replaces a row,
 * and deleteExpiredTasks drops every row whose status is 7 or 8.
 */
package com.tencent.yybsdk.apkpatch.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.yybsdk.apkpatch.ApkPatchTaskInfo;

/**
 * The patch tasks, keyed by patch path, with their state: kept while they run, and ended ones
 * (state 7 done, 8 failed) removed by deleteExpiredTasks.
 */
public class TaskDatabase extends SQLiteOpenHelper
{
    private static final String TABLE = "apk_patch_task";

    public TaskDatabase(Context context)
    {
        super(context, "apkpatch.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE " + TABLE + " (patch_path TEXT PRIMARY KEY, old_apk_path TEXT, new_apk_path TEXT,"
                + " algorithm INTEGER, status INTEGER, create_time INTEGER)");
    }

    /**
     * Empty at schema version 1, so raising the version passed to super would leave the existing
     * table and its rows untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public synchronized void save(ApkPatchTaskInfo info)
    {
        ContentValues values = new ContentValues();
        values.put("patch_path", info.patchPath);
        values.put("old_apk_path", info.oldApkPath);
        values.put("new_apk_path", info.newApkPath);
        values.put("algorithm", info.algorithm);
        values.put("status", info.status);
        values.put("create_time", info.createTime);
        // CONFLICT_REPLACE on the patch_path primary key makes this an upsert: saving a path
        // already stored swaps the whole row, create_time included.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** True when any ended task was removed. */
    public synchronized boolean deleteExpiredTasks()
    {
        return getWritableDatabase().delete(TABLE, "status = ? OR status = ?", new String[] {"7", "8"}) > 0;
    }
}
