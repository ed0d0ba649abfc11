/*
 * Singleton that runs patch tasks on a pool of three threads, keyed by patch file path, and passes
 * worker callbacks on to one outer listener. startPatch wraps each task in a PatchWorker and a
 * PatchTaskFuture and records it in runningTasks. If a task with the same key is still stopping,
 * the new task is parked in waitingTasks instead. The manager is also the workers' listener:
 * onPatchState drops finished, paused or cancelled entries and starts any task parked under that
 * key. init creates taskStore, so workers built before init receive a null store.
 */
package com.tencent.yybsdk.apkpatch;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.yybsdk.apkpatch.file.PatchTarget;
import com.tencent.yybsdk.apkpatch.storage.db.TaskDatabase;
import com.tencent.yybsdk.apkpatch.util.PatchLogger;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class ApkPatchManager
        implements ApkPatchListener
{
    private static final String TAG = ApkPatchManager.class.getSimpleName();
    private static ApkPatchManager instance;
    /**
     * Tasks parked under their task key until the stopping task with that key reports pause or
     * cancel.
     */
    private final ConcurrentHashMap waitingTasks = new ConcurrentHashMap();
    /**
     * Futures of submitted tasks, keyed by patch file path; an entry is removed when its worker
     * reports state 4, 6, 7 or 8, or when the pool rejects it.
     */
    private final ConcurrentHashMap runningTasks = new ConcurrentHashMap();
    private Context context;
    private ApkPatchListener listener;
    private ApkPatchThreadPool threadPool;
    private TaskDatabase taskStore;
    private PatchFileCache fileManager;

    private ApkPatchManager()
    {
        // Core and maximum size are both 3 with an unbounded queue, so submissions beyond three
        // running tasks wait in the queue rather than add threads.
        this.threadPool = new ApkPatchThreadPool(3, 3, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue());
        this.fileManager = new PatchFileCache();
    }

    public static ApkPatchManager getInstance()
    {
        // The instance is created lazily on the first call and reused afterwards.
        if (instance == null)
        {
            instance = new ApkPatchManager();
            PatchLogger.logDebug(TAG, "this: " + instance);
        }
        return instance;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public void setListener(ApkPatchListener listener)
    {
        this.listener = listener;
    }

    /**
     * There are three outcomes. If the key is running and stopping, the old task is stopped and
     * the new one parked. If it is running and not stopping, the new task is refused. Otherwise
     * the new task is submitted. A task that is not started has its patch file closed here, so the
     * caller should not reuse it.
     */
    public void startPatch(ApkPatchTask task)
    {
        boolean started;
        if (task == null)
        {
            PatchLogger.logError(TAG, "startPatch param task == null");
            return;
        }
        PatchLogger.logDebug(TAG, "startPatch called with param " + task.toString());
        PatchTaskFuture existingFuture = (PatchTaskFuture) this.runningTasks.get(task.getTaskKey());
        if (existingFuture != null)
        {
            if (existingFuture.stopping)
            {
                PatchLogger.logDebug(TAG, "waiting last Task for stopping");
                // getPatchInfo returns the PatchTarget of the task already running under this key,
                // so the stop goes to the old task's file, not the new task's.
                getPatchInfo(task.getTaskKey()).stop();
                // putIfAbsent keeps only the first parked task; a later start for the same key
                // returns false and has its file closed below.
                started = this.waitingTasks.putIfAbsent(task.getTaskKey(), task) == null;
            }
            else
            {
                PatchLogger.logWarn(TAG, "Task has existed" + 1);
                started = false;
            }
        }
        else
        {
            PatchWorker worker = new PatchWorker(task, this, this.taskStore);
            PatchTaskFuture future = new PatchTaskFuture(worker);
            // Registered before execute so a second startPatch with the same key sees it; on
            // rejection the entry is removed again.
            this.runningTasks.put(task.getTaskKey(), future);
            try
            {
                this.threadPool.execute(future);
                started = true;
            }
            catch (RejectedExecutionException e)
            {
                PatchLogger.logError(TAG, "mApkPatchThreadPool is full.");
                this.runningTasks.remove(task.getTaskKey());
                if (this.listener != null)
                    this.listener.onPatchState(task, 8, -32, null);
                started = false;
            }
        }
        if (!started)
        {
            try
            {
                task.patchFile.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPatchProgress(ApkPatchTask task, int progress, int total)
    {
        if (this.listener != null)
            this.listener.onPatchProgress(task, progress, total);
    }

    @Override
    public void onPatchState(ApkPatchTask task, int state, int errorCode, String errorMsg)
    {
        PatchLogger.logDebug(TAG, "onApkPatchState, state = " + state + " errorCode = " + errorCode + " errorMsg = " + errorMsg + "\n task = " + task.toString());
        if ((state == 7) || (state == 8))
        {
            PatchLogger.logInfo(TAG, "remove future task from mApkFutureTaskMap as the task end");
            // The map is keyed by patchFile path, which is exactly what getTaskKey returns in
            // startPatch.
            this.runningTasks.remove(task.patchFile.getPath());
            if (this.listener != null)
                this.listener.onPatchState(task, state, errorCode, errorMsg);
        }
        else if ((state == 4) || (state == 6))
        {
            PatchLogger.logInfo(TAG, "remove future task from mApkFutureTaskMap as the task pause|cancel");
            this.runningTasks.remove(task.patchFile.getPath());
            ApkPatchTask waitingTask = (ApkPatchTask) this.waitingTasks.get(task.patchFile.getPath());
            if (waitingTask != null)
            {
                PatchLogger.logDebug(TAG, "start a waiting task");
                this.waitingTasks.remove(waitingTask.getTaskKey());
                // The parked task starts instead of the pause or cancel being forwarded, so the
                // outer listener never sees that state for the old task.
                startPatch(waitingTask);
                return;
            }
            if (this.listener != null)
                this.listener.onPatchState(task, state, errorCode, errorMsg);
        }
    }

    public void addTaskTicket(String ticket)
    {
        this.fileManager.addTicket(ticket);
    }

    public void setLogFlags(boolean debugLogEnabled, boolean fileLogEnabled)
    {
        // These are static flags, so the setting applies to every PatchLogger user in the process.
        PatchLogger.debugLogEnabled = debugLogEnabled;
        PatchLogger.fileLogEnabled = fileLogEnabled;
    }

    public Context getContext()
    {
        return this.context;
    }

    public void init(Context context)
    {
        setContext(context);
        this.fileManager.init(this.context);
        this.taskStore = new TaskDatabase(this.context);
        // Expired tasks are purged from the store each time init runs.
        boolean deleted = this.taskStore.deleteExpiredTasks();
        PatchLogger.logDebug(TAG, "delete finished or expired apk patch task, result = " + deleted);
    }

    public void removeTaskTicket(String ticket)
    {
        this.fileManager.removeTicket(ticket);
    }

    /**
     * Returns null for an empty or null key, or for a key with no running future.
     */
    public PatchTarget getPatchInfo(String taskKey)
    {
        PatchTarget patchTarget = null;
        if (!TextUtils.isEmpty(taskKey))
        {
            PatchTaskFuture future = (PatchTaskFuture) this.runningTasks.get(taskKey);
            if (future != null)
                patchTarget = future.worker.task.patchFile;
        }
        return patchTarget;
    }
}
