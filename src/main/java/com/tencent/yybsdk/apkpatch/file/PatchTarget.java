/*
 * Holds one task's patch file path and the stream last opened on it; open and close share the
 * instance lock, and close clears the field, so a second close does nothing. stop raises a
 * volatile flag and, when setFuture has already attached a future, sets that future's stopping
 * field too, so setFuture must come before stop for the future to see it.
 */
package com.tencent.yybsdk.apkpatch.file;

import com.tencent.yybsdk.apkpatch.PatchTaskFuture;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A task's patch file. stop() asks the task that reads it to end.
 */
public class PatchTarget
{
    private final String path;
    private InputStream stream;
    private volatile boolean stopped = false;
    private volatile PatchTaskFuture future;

    public PatchTarget(String path)
    {
        this.path = path;
    }

    public String getPath()
    {
        return this.path;
    }

    public synchronized InputStream open() throws IOException
    {
        this.stream = new BufferedInputStream(new FileInputStream(this.path));
        return this.stream;
    }

    public synchronized void close() throws IOException
    {
        if (this.stream != null)
        {
            this.stream.close();
            this.stream = null;
        }
    }

    public void setFuture(PatchTaskFuture future)
    {
        this.future = future;
    }

    public void stop()
    {
        this.stopped = true;
        if (this.future != null)
        {
            this.future.stopping = true;
        }
    }

    public boolean isStopped()
    {
        return this.stopped;
    }
}
