package com.garvenor.Utils;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

public class ThermalStatus {

    private Context context;

    public ThermalStatus(Context context) {
        this.context = context;
    }

    /**
     * Gets the CurrentThermalState of the device.
     * This only works on API 29 and above, and returns -1 on
     * lower API versions.
     *
     * Returns an Int representing the state:
     * 0, THERMAL_STATUS_NONE
     * 1, THERMAL_STATUS_LIGHT
     * 2, THERMAL_STATUS_MODERATE
     * 3, THERMAL_STATUS_SEVERE
     * 4, THERMAL_STATUS_CRITICAL
     * 5, THERMAL_STATUS_EMERGENCY
     * 6, THERMAL_STATUS_SHUTDOWN
     * */
    public int getThermalState() {
        // Stays -1 below API 29, where getCurrentThermalStatus does not exist; callers must read
        // -1 as unknown, not as a status level.
        int thermalState = -1;
        if (Build.VERSION.SDK_INT >= 29) {
            PowerManager powerManager = (PowerManager) context.getSystemService(context.POWER_SERVICE);
            thermalState = powerManager.getCurrentThermalStatus();
        }
        return thermalState;
    }

}
