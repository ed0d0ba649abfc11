/*
 * Thread pool executor with named threads and an abort policy that keeps a list of the
 * PatchTaskFuture runnables between their start and their end. beforeExecute adds the runnable and
 * sends every listed worker the list's current size. afterExecute unwraps the future's outcome,
 * logs a failure when the result is null, removes the future from the list and calls the worker's
 * onExecuted.
 */
package com.tencent.yybsdk.apkpatch;

import com.tencent.yybsdk.apkpatch.util.PatchLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ApkPatchThreadPool extends ThreadPoolExecutor
{
    private final String tag = "ApkPatchThreadPoolExecutor";
    /**
     * Filled in beforeExecute and drained in afterExecute, so its size is the number of tracked
     * tasks started but not yet finished.
     */
    private List pendingTasks = Collections.synchronizedList(new ArrayList());

    public ApkPatchThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue workQueue)
    {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new NamedThreadFactory("apkpatch"), new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * Every listed worker receives the same size; with three tasks running, each is told 3.
     */
    private void notifyQueueSize()
    {
        // A synchronized list is iterated under its own lock.
        synchronized (this.pendingTasks)
        {
            Iterator iterator = this.pendingTasks.iterator();
            while (iterator.hasNext())
            {
                ((PatchTaskFuture) iterator.next()).worker.updateQueueSize(this.pendingTasks.size());
            }
        }
    }

    @Override
    protected void afterExecute(Runnable runnable, Throwable throwable)
    {
        super.afterExecute(runnable, throwable);
        // Only a PatchTaskFuture with no throwable from the executor is unwrapped; anything else
        // is just logged below.
        if ((runnable instanceof PatchTaskFuture) && (throwable == null))
        {
            PatchTaskFuture future = (PatchTaskFuture) runnable;
            Object result = null;
            try
            {
                // A cancellation, an interrupt or the cause of an execution failure is caught and
                // becomes the throwable that is logged when the result is null.
                result = future.get();
            }
            catch (CancellationException e)
            {
                throwable = e;
            }
            catch (ExecutionException e)
            {
                throwable = e.getCause();
            }
            catch (InterruptedException e)
            {
                throwable = e;
            }
            if (result == null)
            {
                throwable.printStackTrace();
                PatchLogger.logWarn(this.tag, "result == null, exception: " + throwable.getClass().getSimpleName());
            }
            this.pendingTasks.remove(future);
            future.worker.onExecuted();
        }
        else
        {
            PatchLogger.logError(this.tag, "r: " + runnable);
            PatchLogger.logError(this.tag, "t: " + throwable);
        }
    }

    @Override
    protected void beforeExecute(Thread thread, Runnable runnable)
    {
        super.beforeExecute(thread, runnable);
        this.pendingTasks.add(runnable);
        try
        {
            // Swallowing errors here matters: an exception thrown from beforeExecute would stop
            // the task from running at all.
            notifyQueueSize();
        }
        catch (Throwable e)
        {
            // failures while notifying workers are ignored
        }
    }
}
