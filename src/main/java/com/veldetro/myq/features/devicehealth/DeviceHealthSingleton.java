/*
 * Holds the single shared HealthReportState instance; the private constructor stops other classes
 * from creating more.
 */
package com.veldetro.myq.features.devicehealth;

import androidx.annotation.NonNull;

public final class DeviceHealthSingleton extends HealthReportState {

    private DeviceHealthSingleton() {
    }
    @NonNull public static final DeviceHealthSingleton INSTANCE = new DeviceHealthSingleton();

}
