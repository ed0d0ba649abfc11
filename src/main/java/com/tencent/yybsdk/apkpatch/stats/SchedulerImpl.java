package com.tencent.yybsdk.apkpatch.stats;

import com.tencent.yybsdk.apkpatch.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the posted work on one thread of its own, in the order posted.
 */
public class SchedulerImpl extends Scheduler {

    /**
     * If a posted task throws, this executor starts a new thread for the next post, and the order
     * of later work holds.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("apkpatch-scheduler"));

    @Override
    public void post(Runnable run) {
        executor.execute(run);
    }
}
