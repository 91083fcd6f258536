/*
 * Groups the child, parent, transmitter and health report of one device check, and derives two
 * flags from the child device.
 */
package com.veldetro.myq.features.devicehealth

import com.veldetro.network.framework.model.deviceservice.DeviceTransmitter
import com.veldetro.network.framework.model.v6.account.HealthReportResponse
import myq.sdk.data.model.Device2

data class DeviceHealthStatus(
    val childDevice: Device2?,
    val parentDevice: Device2?,
    val transmitter: DeviceTransmitter?,
    val healthReport: HealthReportResponse?,
) {
    fun hasHealthReport(): Boolean = healthReport != null
    /**
     * Both derived values are computed once at construction, and because they are declared in the
     * body they are left out of equals, hashCode, copy and toString; this one is false when there
     * is no child device.
     */
    val childOnline: Boolean = childDevice?.hasActiveFaultCodes ?: false
    /**
     * False when the child device or its state is null; otherwise it takes the state's isOnline.
     */
    val flagged: Boolean = childDevice?.state?.isOnline ?: false
}
