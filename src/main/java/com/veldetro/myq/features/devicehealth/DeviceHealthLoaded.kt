/*
 * Wraps a loaded DeviceHealthStatus as one HealthReportState.
 */
package com.veldetro.myq.features.devicehealth

class DeviceHealthLoaded(
    val status: DeviceHealthStatus,
) : HealthReportState()
