package com.tencent.yybsdk.apkpatch.stats;

public abstract class Scheduler {
    /**
     * Shared instance of Scheduler
     */
    protected static Scheduler instance;

    /**
     * returns the singleton instance of Scheduler
     */
    public static synchronized Scheduler getInstance() {
        // Lazily creates the shared instance on first call; synchronized so that concurrent first
        // calls still create only one.
        if (instance == null) {
            instance = new SchedulerImpl();
        }
        return instance;
    }

    public final long timeoutMillis = 10000;

    /**
     * post {@code Runnable} for execution.
     */
    public abstract void post(Runnable run);

    public static boolean enabled = true;
}
