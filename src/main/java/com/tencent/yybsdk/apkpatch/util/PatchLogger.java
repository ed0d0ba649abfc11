/*
 * Writes tagged log lines to the platform log and to the apkpatch.log file in the storage log
 * directory. The logX level methods send a tag prefixed with "ApkPatch-" to Log, then pass a
 * level-marked tag to writeTimestampedLog. That method adds a timestamp and appends the line
 * through writeToFile.
 */
package com.tencent.yybsdk.apkpatch.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Console output goes through debugLogEnabled, while the file write in writeTimestampedLog goes
 * through fileLogEnabled, so the console and the file are switched on separately.
 */
public class PatchLogger {
	public static boolean fileLogEnabled = false;
	public static boolean debugLogEnabled = false;
	private static SimpleDateFormat timeFormat = null;

	/**
	 * Returns a timestamp such as 03-14 09:26:53.589.
	 */
	private static synchronized String formatTime() {
		// The format object is created on first use and shared, so callers take turns with it.
		if (timeFormat == null) {
			timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
		}
		return timeFormat.format(System.currentTimeMillis());
	}

	private static String prefixTag(String tag) {
		return "ApkPatch" + '-' + tag;
	}

	/**
	 * Caps the trace at its first 200 characters so that it fits in a short log line.
	 */
	public static String getTruncatedStackTrace(Throwable t) {
		String stackTrace = Log.getStackTraceString(t);
		if (stackTrace != null) {
			int length = stackTrace.length();
			int maxLength = 200;
			if (length > maxLength) {
				stackTrace = stackTrace.substring(0, maxLength);
			}
		} else {
			stackTrace = "";
		}
		return stackTrace;
	}

    /**
     * Writes to the file only when fileLogEnabled is also set, because logToFile checks it further
     * down. The file tag keeps its level marker, so the bracket reads "ApkPatch-/D-tag".
     */
    public static void logDebug(String tag, String msg) {
        if(debugLogEnabled) {
            Log.d(prefixTag(tag), msg);
            logToFile("/D-" + tag, msg);
        }
    }

	public static void writeTimestampedLog(String tag, String fileName, String msg) {
		if(fileLogEnabled) {
			String logMsg = new StringBuilder().append(formatTime()).append(" [").append(prefixTag(tag))
					.append("] ").append(msg).toString();
			writeToFile(logMsg, fileName, true);
		}
	}

	/**
	 * Opens, writes and closes the file on every call, and ends each line with CRLF. An empty log
	 * directory is reported to Log.e and nothing is written. Every error, including
	 * OutOfMemoryError, is printed and swallowed, so logging never throws to the caller.
	 */
	public static void writeToFile(String msg, String fileName, boolean append) {
		BufferedWriter writer = null;
		try {
			String logDir = StorageUtils.getLogDirectory();
			if (TextUtils.isEmpty(logDir)) {
				Log.e("ApkPatchLog", "writeToFile, logDir=" + logDir);
			} else {
				if (!new File(logDir).exists()) {
					new File(logDir).mkdirs();
				}
				String logPath = logDir + File.separator + fileName;
				// append keeps the existing content of the file
				writer = new BufferedWriter(new FileWriter(logPath, append));
				writer.write(msg + "\r\n");
				writer.flush();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void logInfo(String tag, String msg) {
		if(debugLogEnabled) {
			Log.i(prefixTag(tag), msg);
			logToFile("/I-" + tag, msg);
		}
	}

	public static void logWarn(String tag, String msg) {
		if(debugLogEnabled) {
			Log.w(prefixTag(tag), msg);
			logToFile("/W-" + tag, msg);
		}
	}

	public static void logError(String tag, String msg) {
		if(debugLogEnabled) {
			Log.e(prefixTag(tag), msg);
			logToFile("/E-" + tag, msg);
		}
	}

	public static void logToFile(String tag, String msg) {
		writeTimestampedLog(tag, "apkpatch.log", msg);
	}
}
