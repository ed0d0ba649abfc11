/*
 * Runs one patch task as a Callable: call saves a running record, runs patch, then saves the end
 * state, reports statistics and tells the listener, in that order. patch opens the patch source
 * and the old APK and streams each entry through writeEntry, noting where each local header
 * starts. It then builds the central directory from those offsets and closes the output and the
 * old APK. I/O failures while building are wrapped in a PatchFailure carrying a GenNewApk code,
 * which call turns into state 8 with that code. The task's patch file is polled for a stop between
 * entries and is closed by onExecuted, not by call.
 */
package com.tencent.yybsdk.apkpatch;

import com.tencent.tmselfupdatesdk.TMSelfUpdateErrorCode;
import com.tencent.yybsdk.apkpatch.device.SdkConfig;
import com.tencent.yybsdk.apkpatch.stats.StatisticsManager;
import com.tencent.yybsdk.apkpatch.stats.TaskInfo;
import com.tencent.yybsdk.apkpatch.storage.db.TaskDatabase;
import com.tencent.yybsdk.apkpatch.util.PatchLogger;
import com.tencent.yybsdk.apkpatch.zip.ByteOrderUtil;
import com.tencent.yybsdk.apkpatch.zip.HeaderReader;
import com.tencent.yybsdk.apkpatch.zip.DataDescriptor;
import com.tencent.yybsdk.apkpatch.zip.ZipArchive;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Builds the new APK of one task from the old APK and the patch. Each patch entry is a ZIP local
 * header, its data descriptor when flag bit 3 is set, and a type byte: type 1 has the entry's data
 * next in the patch, type 0 takes the data of the same name from the old APK. The new APK gets
 * each entry's local header, data and descriptor, then a central directory record for each and
 * the end record. Returns the end state: 7 done, 8 failed, 4 stopped.
 */
public class PatchWorker implements Callable<Integer>
{
    private static final String TAG = "PatchWorker";
    public final ApkPatchTask task;
    private final ApkPatchListener listener;
    private final TaskDatabase taskDatabase;
    /**
     * Written by updateQueueSize and used only in call's end log line; volatile so that a write
     * from another thread is seen there.
     */
    private volatile int queueSize;

    /**
     * Carries the GenNewApk code of the step that failed; its message, the cause's text, becomes
     * errorMsg.
     */
    private static class PatchFailure extends Exception
    {
        final int code;

        PatchFailure(int code, Exception cause)
        {
            super(cause.toString());
            this.code = code;
        }
    }

    public PatchWorker(ApkPatchTask task, ApkPatchListener listener, TaskDatabase taskDatabase)
    {
        this.task = task;
        this.listener = listener;
        this.taskDatabase = taskDatabase;
    }

    public void updateQueueSize(int size)
    {
        this.queueSize = size;
    }

    /**
     * Closes the task's patch file after a run; a failing close is only logged and is not reported
     * as a task failure.
     */
    public void onExecuted()
    {
        try
        {
            this.task.patchFile.close();
        }
        catch (IOException e)
        {
            PatchLogger.logWarn(TAG, "close patch file: " + e);
        }
    }

    @Override
    public Integer call()
    {
        // One start time feeds both the database record and the statistics.
        long startTime = System.currentTimeMillis();
        ApkPatchTaskInfo info = new ApkPatchTaskInfo(this.task.oldApkPath, this.task.patchFile.getPath(), this.task.newApkPath, this.task.patchAlgorithm);
        info.createTime = startTime;
        // 2: running, until the end state is stored
        info.status = 2;
        this.taskDatabase.save(info);
        // The end state starts as done and becomes 4 when patch returns false, or 8 on a
        // PatchFailure.
        int state = 7;
        int errorCode = TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_NONE;
        String errorMsg = null;
        try
        {
            if (!patch())
            {
                state = 4;
            }
        }
        catch (PatchFailure failure)
        {
            state = 8;
            errorCode = failure.code;
            errorMsg = failure.getMessage();
            // Counts failed tasks across all workers in the static SdkConfig field.
            SdkConfig.failureCount++;
        }
        info.status = state;
        // The same record is saved again, with the end state replacing 2.
        this.taskDatabase.save(info);
        PatchLogger.logInfo(TAG, "end state " + state + " " + errorCode + " " + errorMsg + ", queue " + this.queueSize);

        TaskInfo stats = StatisticsManager.getInstance().createTaskInfo(this.task.callback);
        stats.startTime = startTime;
        stats.endTime = stats.mergeEndTime = System.currentTimeMillis();
        // Statistics give 0 for a finished task and the state itself, 4 or 8, otherwise.
        stats.resultCode = state == 7 ? 0 : state;
        stats.errorCode = errorCode;
        stats.errorMsg = errorMsg;
        stats.algorithm = this.task.patchAlgorithm;
        stats.patchedApkPath = this.task.newApkPath;
        stats.b58FilePath = this.task.patchFile.getPath();
        StatisticsManager.getInstance().report(stats);

        // The listener hears last, after the record and the statistics are written.
        this.listener.onPatchState(this.task, state, errorCode, errorMsg);
        return state;
    }

    /** False when the task was stopped before the end. */
    private boolean patch() throws PatchFailure
    {
        PatchDataSource patch;
        try
        {
            // The patch source opens first, so a missing patch file is reported before the old APK
            // is touched.
            patch = new PatchInputStream(this.task.patchFile.open());
        }
        catch (IOException e)
        {
            throw new PatchFailure(TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_GenNewApk_patchfile_not_found, e);
        }
        ZipArchive oldApk;
        try
        {
            oldApk = new ZipArchive(this.task.oldApkPath);
        }
        catch (IOException e)
        {
            throw new PatchFailure(TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_GenNewApk_openoldapk_failed_io, e);
        }
        try
        {
            PatchHeader header;
            try
            {
                header = patch.readPatchHeader();
            }
            catch (IOException e)
            {
                throw new PatchFailure(TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_GenNewApk_readitemcount_io, e);
            }
            RandomAccessFile out;
            try
            {
                out = new RandomAccessFile(this.task.newApkPath, "rw");
                // Truncating to zero drops any bytes of an earlier, longer output that would
                // otherwise follow the new end record.
                out.setLength(0);
            }
            catch (IOException e)
            {
                throw new PatchFailure(TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_GenNewApk_newgenapk_not_found, e);
            }
            try
            {
                // Parallel lists: position i holds an entry and the offset of its local header,
                // and both are needed for its central directory record.
                List<PatchEntry> entries = new ArrayList<PatchEntry>();
                List<Integer> offsets = new ArrayList<Integer>();
                for (int i = 0; i < header.fileItemCount; i++)
                {
                    // Stop is checked only between entries, so an entry already started is written
                    // whole; returning false gives state 4.
                    if (this.task.patchFile.isStopped())
                    {
                        return false;
                    }
                    PatchEntry entry;
                    try
                    {
                        entry = patch.getNextEntryHeader();
                    }
                    catch (IOException e)
                    {
                        throw new PatchFailure(TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_GenNewApk_read_patch_io, e);
                    }
                    // Taken before writeEntry, since the central record points at the start of the
                    // local header.
                    offsets.add((int) position(out));
                    writeEntry(patch, entry, oldApk, out);
                    entries.add(entry);
                    // Progress counts written entries, for example 3 of 120 after the third.
                    this.listener.onPatchProgress(this.task, i + 1, header.fileItemCount);
                }
                // A stop after the last entry still leaves the file without a central directory or
                // end record.
                if (this.task.patchFile.isStopped())
                {
                    return false;
                }
                int centralDirOffset = (int) position(out);
                try
                {
                    for (int i = 0; i < entries.size(); i++)
                    {
                        out.write(centralDirRecord(entries.get(i), offsets.get(i)));
                    }
                }
                catch (IOException e)
                {
                    throw new PatchFailure(TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_GenNewApk_write_cdfh_io, e);
                }
                try
                {
                    // The 22-byte end record holds the signature, the two zero disk numbers in one
                    // int, the entry count twice, the directory's size and offset, and a zero
                    // comment length. Three entries with 10-byte names make a directory of 3 × 56
                    // = 168 bytes.
                    out.write(ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN).putInt(0x06054b50).putInt(0)
                            .putShort((short) entries.size()).putShort((short) entries.size())
                            .putInt((int) position(out) - centralDirOffset).putInt(centralDirOffset).putShort((short) 0).array());
                }
                catch (IOException e)
                {
                    throw new PatchFailure(TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_GenNewApk_write_endofcdr, e);
                }
            }
            finally
            {
                // Runs on every exit, including a stop and a failure.
                closeQuietly(out);
            }
        }
        finally
        {
            // The old APK is closed after the output, on every exit from the try.
            closeQuietly(oldApk.file);
        }
        return true;
    }

    private static long position(RandomAccessFile out) throws PatchFailure
    {
        try
        {
            return out.getFilePointer();
        }
        catch (IOException e)
        {
            // A failure to read the file pointer is reported with the local header write code.
            throw new PatchFailure(TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_GenNewApk_write_lfh, e);
        }
    }

    private static void closeQuietly(RandomAccessFile file)
    {
        try
        {
            file.close();
        }
        catch (IOException e)
        {
            PatchLogger.logWarn(TAG, "close: " + e);
        }
    }

    /** The entry's local header, its data from the patch or the old APK, and its descriptor. */
    private void writeEntry(PatchDataSource patch, PatchEntry entry, ZipArchive oldApk, RandomAccessFile out) throws PatchFailure
    {
        HeaderReader h = entry.localHeader;
        // The local header is 30 fixed bytes plus the name and extra, copied field by field from
        // the patch entry; "classes.dex" with no extra gives 41 bytes.
        write(out, ByteBuffer.allocate(30 + h.fileName.length + h.extra.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(0x04034b50).putShort(h.versionNeeded).putShort(h.flags).putShort(h.compressionMethod)
                .putShort(h.modTime).putShort(h.modDate).putInt(h.crc32).putInt(h.compressedSize).putInt(h.uncompressedSize)
                .putShort((short) h.fileName.length).putShort((short) h.extra.length).put(h.fileName).put(h.extra).array());
        // One 8192-byte buffer serves both the patch copy and the old APK copy.
        byte[] buffer = new byte[8192];
        if (entry.type == 1)
        {
            int count;
            int copied = 0;
            // Copies until readEntryData returns 0 or less; only a short total fails, for example
            // 5000 bytes for a dataLength of 8000.
            while ((count = read(patch, buffer)) > 0)
            {
                write(out, buffer, count);
                copied += count;
            }
            if (copied < entry.dataLength)
            {
                throw new PatchFailure(TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_GenNewApk_read_patch_io,
                        new java.io.EOFException("patch ends inside an entry"));
            }
        }
        else if (entry.type == 0)
        {
            long position;
            int remaining;
            try
            {
                // The entry is found in the old APK by its name decoded as UTF-8.
                String name = new String(h.fileName, "UTF-8");
                position = oldApk.getFileDataPosition(name);
                remaining = oldApk.getFileDataLength(name);
            }
            catch (IOException e)
            {
                throw new PatchFailure(TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_GenNewApk_patchfile_data_error, e);
            }
            // Copies in buffer-sized chunks, so 20000 bytes go as 8192, 8192 and 3616.
            while (remaining > 0)
            {
                int count = Math.min(remaining, buffer.length);
                try
                {
                    oldApk.file.seek(position);
                    oldApk.file.readFully(buffer, 0, count);
                }
                catch (IOException e)
                {
                    throw new PatchFailure(TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_GenNewApk_openoldapk_failed_io, e);
                }
                write(out, buffer, count);
                position += count;
                remaining -= count;
            }
        }
        else
        {
            // Any type other than 0 or 1 fails the task with the data error code.
            throw new PatchFailure(TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_GenNewApk_patchfile_data_error,
                    new IOException("unknown entry type " + entry.type));
        }
        DataDescriptor d = entry.dataDescriptor;
        // Written only when the entry has a descriptor, as 16 bytes: signature, CRC and both
        // sizes.
        if (d != null)
        {
            write(out, ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(ByteOrderUtil.reverseInt(d.signature))
                    .putInt(d.crc32).putInt(d.compressedSize).putInt(d.uncompressedSize).array());
        }
    }

    /**
     * Reads one chunk of the current entry's data, turning an I/O error into a read_patch_io
     * failure.
     */
    private static int read(PatchDataSource patch, byte[] buffer) throws PatchFailure
    {
        try
        {
            return patch.readEntryData(buffer, 0, buffer.length);
        }
        catch (IOException e)
        {
            throw new PatchFailure(TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_GenNewApk_read_patch_io, e);
        }
    }

    private static void write(RandomAccessFile out, byte[] bytes) throws PatchFailure
    {
        write(out, bytes, bytes.length);
    }

    /**
     * Every write failure, for headers and data alike, carries the write_lfh code.
     */
    private static void write(RandomAccessFile out, byte[] bytes, int length) throws PatchFailure
    {
        try
        {
            out.write(bytes, 0, length);
        }
        catch (IOException e)
        {
            throw new PatchFailure(TMSelfUpdateErrorCode.SelfUpdateSDKErrorCode_GenNewApk_write_lfh, e);
        }
    }

    /** The central directory record of an entry whose local header is at offset. */
    private static byte[] centralDirRecord(PatchEntry entry, int offset)
    {
        HeaderReader h = entry.localHeader;
        DataDescriptor d = entry.dataDescriptor;
        // A 46-byte fixed record plus the name, with version made by set to 20 and no extra,
        // comment or attributes. CRC and sizes come from the descriptor when there is one, since
        // with flag bit 3 set the local header may hold zeros there.
        return ByteBuffer.allocate(46 + h.fileName.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(0x02014b50).putShort((short) 20).putShort(h.versionNeeded).putShort(h.flags).putShort(h.compressionMethod)
                .putShort(h.modTime).putShort(h.modDate).putInt(d != null ? d.crc32 : h.crc32)
                .putInt(d != null ? d.compressedSize : h.compressedSize).putInt(d != null ? d.uncompressedSize : h.uncompressedSize)
                .putShort((short) h.fileName.length).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .putInt(0).putInt(offset).put(h.fileName).array();
    }
}
