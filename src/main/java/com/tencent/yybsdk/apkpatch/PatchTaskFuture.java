package com.tencent.yybsdk.apkpatch;

import java.util.concurrent.FutureTask;

/**
 * The pool's handle on one PatchWorker; stopping is set once its patch file is asked to stop.
 */
public class PatchTaskFuture extends FutureTask<Integer>
{
    public final PatchWorker worker;
    public volatile boolean stopping = false;

    public PatchTaskFuture(PatchWorker worker)
    {
        super(worker);
        this.worker = worker;
        // Links the patch file back to this future as soon as the future is built.
        worker.task.patchFile.setFuture(this);
    }
}
