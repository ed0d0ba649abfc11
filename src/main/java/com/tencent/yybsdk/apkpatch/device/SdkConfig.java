/*
 * Collects device facts when the class is first touched, filling its static fields in declaration
 * order from Build constants, build.prop, /proc and /sys files and a reflective configuration
 * lookup, so that first access does file I/O. Each probe falls back to a value such as 0, 1 or an
 * empty string when it fails. Static methods also classify a path as phone or SD-card storage and
 * report free space for it, and initScreenSize caches screen dimensions from a Context.
 */
package com.tencent.yybsdk.apkpatch.device;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * 系统属性
 */
public class SdkConfig {

    public static final String osRelease = android.os.Build.VERSION.RELEASE;

    public static final int sdkVersion = android.os.Build.VERSION.SDK_INT;

    /**
     * Fixed at UNKNOWN, since getRootState does no detection.
     */
    public static final RootState rootState = getRootState();

    public static final float fontScale = getFontScale();

    public static final String brand = android.os.Build.BRAND;

    public static final String model = android.os.Build.MODEL;

    public static final String manufacturer = android.os.Build.MANUFACTURER;

    public static final String product = android.os.Build.PRODUCT;

    /**
     * Two-element label/version pair with separator characters stripped; both are empty when
     * neither ROM check matches. Unlike its neighbours it is not final.
     */
    public static String[] miuiInfo = getMiuiInfo();

    public static final String cpuModel = getCpuModel();

    /**
     * Falls back to 1 when the cpu directory cannot be listed.
     */
    public static final int cpuCoreCount = getCpuCoreCount();

    /**
     * Read raw from cpu0's cpufreq files, which the kernel reports in kHz; 0 on an IOException.
     */
    public static final int cpuMaxFreq = getCpuMaxFreq();

    public static final int cpuMinFreq = getCpuMinFreq();

    /**
     * Total RAM in megabytes, from the first /proc/meminfo line; 0 on failure.
     */
    public static final long totalMemory = getTotalMemory();

    /**
     * The primary ABI is arm64, the device has an arm64 ABI, the device has any 64-bit ABI.
     */
    public static final boolean supportArm64 = "arm64-v8a".equals(android.os.Build.SUPPORTED_ABIS[0]);

    public static final boolean arm64Device = java.util.Arrays.asList(android.os.Build.SUPPORTED_64_BIT_ABIS).contains("arm64-v8a");

    public static final boolean support64 = android.os.Build.SUPPORTED_64_BIT_ABIS.length > 0;

    /**
     * Patch tasks that failed since the process started.
     */
    public static int failureCount = 0;

    public enum BuildType { RELEASE, DEBUG }

    public static BuildType buildType = BuildType.RELEASE;

    /**
     * Set only after a successful measurement, so a failed initScreenSize call can be retried.
     */
    private static boolean sizeInitialized = false;

    public static int screenWidth = 0;

    public static int screenHeight = 0;

    /**
     * Drops every character at or below the space character plus / _ & | and -, so "V 12_5"
     * becomes "V125". Null or empty input gives an empty string, so callers never receive null.
     */
    private static String filterString(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] <= ' ' || chars[i] == '/' || chars[i] == '_' || chars[i] == '&' || chars[i] == '|' || chars[i] == '-') {//加自定义的过滤字符
                continue;
            }
            sb.append(chars[i]);
        }

        return sb.toString();
    }
    /**
     * Reads fontScale through the hidden ActivityManagerNative.getDefault().getConfiguration()
     * chain by reflection; any failure, including the class or method being absent, keeps the
     * default 1.0.
     */
    private static float getFontScale() {
        float fontScale = 1.0f;
        try {
            Class activityManagerNative = Class.forName("android.app.ActivityManagerNative");
            Method getDefaultMethod = activityManagerNative.getMethod("getDefault");
           // getDefault is static, so the receiver passed to invoke is ignored.
           Object activityManagerNativeInstance = getDefaultMethod.invoke(activityManagerNative);
            Method getConfiguration = activityManagerNativeInstance.getClass().getMethod("getConfiguration");
            Configuration config = (Configuration) getConfiguration.invoke(activityManagerNativeInstance);
            fontScale = config.fontScale;
        } catch (Exception ex) {

        }
        return fontScale;

    }

    private static RootState getRootState() {
        return RootState.UNKNOWN;
    }

    /**
     * Takes the text between the colon and the first lowercase k of the first line: "MemTotal:
     * 3824560 kB" gives 3824560, and dividing by 1024 truncates to 3734 megabytes. Any exception,
     * including a malformed line, is printed and leaves 0.
     */
    private static long getTotalMemory() {
        long totalMemorySize = 0;
        String dir = "/proc/meminfo";
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(dir);
            br = new BufferedReader(fr, 8192);
            String memoryLine = br.readLine();
            if (memoryLine != null) {
                String kilobytes = memoryLine.substring(memoryLine.indexOf(":") + 1,
                        memoryLine.indexOf("k"));
                totalMemorySize = Long.parseLong(kilobytes.trim()) / 1024;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return totalMemorySize;
    }

    /**
     * Drops the first two whitespace-separated tokens of the first /proc/cpuinfo line (field name
     * and colon) and joins the rest, each followed by a space: "Processor : AArch64 rev 4" gives
     * "AArch64 rev 4 ". An IOException leaves an empty string.
     */
    private static String getCpuModel() {
        String dir = "/proc/cpuinfo";
        String cpuName = "";
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(dir);
            br = new BufferedReader(fr, 8192);
            String cpuLine = br.readLine();
            String[] array = cpuLine.split("\\s+");
            for (int i = 2; i < array.length; i++) {
                cpuName = cpuName + array[i] + " ";
            }

        } catch (IOException e) {
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return cpuName;
    }

    /**
     * Counts entries of /sys/devices/system/cpu/ that CpuFilter accepts; if the directory cannot
     * be read, listFiles returns null, the resulting exception is caught and 1 is returned.
     */
    private static int getCpuCoreCount() {
        int cores = 1;
        try {
            return new File("/sys/devices/system/cpu/").listFiles(new CpuFilter()).length;
        } catch (Exception e) {

        }
        return cores;
    }

    private static int getCpuMaxFreq() {
        int maxCPUFreq = 0;
        String dir = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(dir);
            br = new BufferedReader(fr);
            String line = br.readLine();
            maxCPUFreq = Integer.valueOf(line.trim());
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return maxCPUFreq;
    }

    private static int getCpuMinFreq() {
        int minCPUFreq = 0;
        String dir = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq";
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(dir);
            br = new BufferedReader(fr);
            String line = br.readLine();
            minCPUFreq = Integer.valueOf(line.trim());
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return minCPUFreq;
    }

    /**
     * Prefers the MiuiUtils pair, then the VendorRomUtils pair, else two empty strings; both
     * elements then pass through filterString before being stored.
     */
    private static String[] getMiuiInfo() {
        String[] ret = {"", ""};
        if (MiuiUtils.isMiui()) {
            ret = MiuiUtils.getMiuiVersionInfo();
        } else if (VendorRomUtils.isVendorRom()) {
            ret = VendorRomUtils.getVendorRomInfo();
        }
        ret[0] = filterString(ret[0]);
        ret[1] = filterString(ret[1]);
        return ret;
    }

    /**
     * A path containing /data/data is internal storage; any other path, null included, counts as
     * SD card whenever external storage is mounted, whatever it points to, and UNKNOWN otherwise.
     */
    public static StorageType storageTypeOf(String path) {
        if (path != null && path.contains("/data/data")) {
            return StorageType.PHONE;
        }
        if (isSdCardMounted()) {
            return StorageType.SDCARD;
        }
        return StorageType.UNKNOWN;
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only state or any exception gives false.
     */
    public static boolean isSdCardMounted() {
        boolean result = false;
        try {
            result = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Holds back four blocks: with 4096-byte blocks and 1000 available it returns 996 × 4096 =
     * 4,079,616. Fewer than four available blocks clamp to 0.
     */
    public static long getDataFreeSpace() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long result = availableBlocks - 4;
        result = result * blockSize;
        return result >= 0 ? result : 0;
    }

    /**
     * -1 means the path's storage could not be classified; otherwise the byte count from the
     * matching free-space method.
     */
    public static long getFreeSpace(String path) {
        long ret = -1;
        StorageType storageType = storageTypeOf(path);
        if (storageType == StorageType.PHONE) {
            ret = getDataFreeSpace();
        } else if (storageType == StorageType.SDCARD) {
            ret = getSdCardFreeSpace();
        }
        return ret;
    }

    /**
     * Same four-block reserve and clamping as getDataFreeSpace, on external storage; 0 when not
     * mounted.
     */
    public static long getSdCardFreeSpace() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String path = Environment.getExternalStorageDirectory().getPath();
            File pathFile = new File(path);
            StatFs stat = new StatFs(pathFile.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            long result = availableBlocks - 4;
            result = result * blockSize;
            return result >= 0 ? result : 0;
        }
        return 0;
    }


    /**
     * Stores the size in portrait terms: portrait metrics are kept and landscape ones swapped, so
     * a 2340×1080 landscape reading gives width 1080 and height 2340; an undefined orientation
     * sets both to the shorter side. A null context or any exception returns false without marking
     * the size initialized.
     */
    public static boolean initScreenSize(Context context) {

        // Later calls return at once, even with another or a null context, so dimensions are not
        // refreshed after rotation.
        if(sizeInitialized) {
            return true;
        }

        if(context == null) {
            return false;
        }

        try {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            int height = context.getResources().getDisplayMetrics().heightPixels;
            if (context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                screenWidth = width;
                screenHeight = height;
            } else if (context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                screenWidth = height;
                screenHeight = width;
            }else {
                screenWidth =  screenHeight = Math.min(width, height);
            }
        } catch (Exception e) {
            return false;
        }

        sizeInitialized = true;

        return true;
    }

}
