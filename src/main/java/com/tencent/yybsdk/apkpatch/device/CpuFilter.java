package com.tencent.yybsdk.apkpatch.device;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the cpuN folders of /sys/devices/system/cpu, one a core.
 */
public class CpuFilter implements FileFilter {

    /**
     * matches() must cover the whole name, so entries such as cpufreq or cpuidle are not counted
     * as cores.
     */
    private static final Pattern CPU = Pattern.compile("cpu[0-9]+");

    @Override
    public boolean accept(File file) {
        return CPU.matcher(file.getName()).matches();
    }
}
