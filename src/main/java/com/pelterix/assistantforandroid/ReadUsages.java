package com.pelterix.assistantforandroid;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the CPU and memory figures that the System page and the widget show. Every figure is kept
 * in a static field, so each reading is compared with the one before it.
 */
public class ReadUsages {
    static long memUsed = 0;
    static long memFree = 0;
    static Double sysPro = 0.0;
    static Double userPro = 0.0;

    private static long lastUser = 0, lastSys = 0, lastTotal = 0;

    /**
     * Reads the cpu line of /proc/stat ("cpu user nice system idle iowait irq softirq ...") and sets
     * userPro and sysPro to the percent of the time since the previous reading (since boot at the
     * first) that went to user and to system work.
     */
    static void readProcUsage() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
            String[] f = reader.readLine().trim().split("\\s+");
            long user = Long.parseLong(f[1]) + Long.parseLong(f[2]);
            long sys = Long.parseLong(f[3]) + Long.parseLong(f[6]) + Long.parseLong(f[7]);
            long total = user + sys + Long.parseLong(f[4]) + Long.parseLong(f[5]);
            if (total > lastTotal) {
                userPro = 100.0 * (user - lastUser) / (total - lastTotal);
                sysPro = 100.0 * (sys - lastSys) / (total - lastTotal);
            }
            lastUser = user;
            lastSys = sys;
            lastTotal = total;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets memFree and memUsed in MB from the system's memory info and returns how many MB more are
     * free now than at the previous reading.
     */
    static long readMemUsage(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        long lastFree = memFree;
        memFree = mi.availMem / 1048576L;
        memUsed = (mi.totalMem - mi.availMem) / 1048576L;
        return memFree - lastFree;
    }
}
