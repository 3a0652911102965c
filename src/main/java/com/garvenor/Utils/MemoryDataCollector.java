/*
 * Takes a new snapshot of system memory from the ActivityManager on each call. It returns either
 * the memory still available or the threshold below which the system counts memory as low, both in
 * bytes.
 */
package com.garvenor.Utils;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryDataCollector {

    private Context context;

    public MemoryDataCollector(Context context) {
        this.context = context;
    }

    /**
     * Fills a new MemoryInfo on every call, so each getter reads current values and no state is
     * kept between calls.
     */
    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * Get the available memory, IN BYTES.
     * */
    public long getAvailableMemory() {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo();
        return memoryInfo.availMem;
    }

    public long getMemoryThreshold() {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo();
        return memoryInfo.threshold;
    }
}
