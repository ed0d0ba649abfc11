/*
 * Resolves and creates the directories that the patch code writes to, and performs small file
 * operations on them. getBaseDirectory prefers a folder on writable external storage and otherwise
 * uses the app's files directory, taken from ApkPatchManager's context. getLogDirectory appends
 * "/log" to that base and creates the directory. The remaining methods delete, rename or pre-size
 * single files.
 */
package com.tencent.yybsdk.apkpatch.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.yybsdk.apkpatch.ApkPatchManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class StorageUtils {

	public static String getLogDirectory() {
		return getSubDirectory("/log");
	}

	/**
	 * Directories are left in place, and a failed delete is not reported.
	 */
	public static void deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.exists() && !file.isDirectory()) {
			file.delete();
		}
	}

	/**
	 * A missing file, or one of the wrong length, is reopened truncated. One zero byte is then
	 * written at offset size - 1, which extends the file to exactly size bytes. size must be at
	 * least 1, since FileChannel rejects a negative position.
	 */
	public static void ensureFileSize(String filePath, int size) throws IOException {
		boolean sizeMatch = true;
		File file = new File(filePath);
		if (!file.exists() || file.length() != size) {
			sizeMatch = false;
		}
		if (!sizeMatch) {
			FileOutputStream fos = null;
			FileChannel fc = null;
			try {
				fos = new FileOutputStream(filePath);
				fc = fos.getChannel();
				fc.write(ByteBuffer.allocate(1), size - 1);
			} finally {
				try {
					if (fc != null) {
						fc.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns false for an empty path; otherwise returns the result of File.renameTo.
	 */
	public static boolean renameFile(String oldPath, String newPath) {
		if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
			return false;
		} else {
			File file = new File(oldPath);
			File newFile = new File(newPath);
			return file.renameTo(newFile);
		}
	}

	/**
	 * Returns "" if reading the external path throws. Returns null if no context is available or
	 * the internal lookup throws. Otherwise it returns the absolute path after creating the
	 * directory.
	 */
	public static String getBaseDirectory() {
		String baseDirectory = null;
		String baseDir = null;
		if (isExternalStorageWritable()) {
			try {
				baseDir = new StringBuilder()
						.append(Environment.getExternalStorageDirectory().getPath())
						.append("/tencent/tassistant").toString();
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		} else {
			try {
				Context context = ApkPatchManager.getInstance().getContext();
				if (context == null) {
					return baseDirectory;
				}
				File filesDir = context.getFilesDir();
				baseDir = new StringBuilder().append(filesDir.getAbsolutePath())
						.append("/tassistant").toString();
			} catch (Exception e) {
				return baseDirectory;
			}
		}
		File baseDirFile = new File(baseDir);
		if (!baseDirFile.exists()) {
			baseDirFile.mkdirs();
		}
		baseDirectory = baseDirFile.getAbsolutePath();
		return baseDirectory;
	}

	/**
	 * subName is appended as given, so it must begin with a separator, as "/log" does.
	 */
	private static String getSubDirectory(String subName) {
		String baseDirectory = getBaseDirectory();
		String mapDir = null;
		// With no base directory there is no subdirectory either.
		if (TextUtils.isEmpty(baseDirectory)) {
			return baseDirectory;
		}
		if (TextUtils.isEmpty(subName)) {
			mapDir = baseDirectory;
		} else {
			mapDir = baseDirectory + subName;
		}
		return ensureDirectory(mapDir);
	}

	private static String ensureDirectory(String dir) {
		File file = new File(dir);
		if (!file.exists() || !file.isDirectory()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	private static boolean isExternalStorageWritable() {
		boolean flag = false;
		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				flag = Environment.getExternalStorageDirectory().canWrite();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
}
