package com.dev.downloader.utils;

import com.dev.downloader.constant.ThreadMode;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class CpuCoreUtil {
    private static int core = 0;

    /**
     * The count is cached after the first nonzero read, and the result is never below 1.
     */
    public static int getCpuCore() {
        if (0 == core) {
            core = getNumberOfCores();
        }
        return Math.max(1, core);
    }

    // Use this to get device cpu core num
    private static int getNumberOfCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    // Count cpu entries under /sys
    private static int getNumCoresOldPhones() {
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter for only files that are cpu0,cpu1,cpu2,cpu3
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    // Check if filename is "cpu", followed by one or more digits
                    return Pattern.matches("cpu[0-9]+", pathname.getName());
                }
            }
            File[] files = dir.listFiles(new CpuFilter());
            // Return the number of cores (virtual CPU devices)
            return files.length;
        } catch (Exception e) {
            return 1;
        }
    }

    // Get create thread num by device cpu core
    public static int getThreadNum(ThreadMode mode) {
        int ret = getCpuCore();
        switch (mode) {
            case Low:
                ret = 1;
                break;
            case Good:
                break;
            case Performance:
                ret <<= 1;
                break;
            case Extreme:
                ret <<= 2;
                break;
            default:
                ret = Math.max(2, ret >> 1);
                break;
        }
        return Math.max(1, ret);
    }
}
