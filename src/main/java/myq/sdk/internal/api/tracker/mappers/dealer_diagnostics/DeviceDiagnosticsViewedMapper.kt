/*
 * Builds the parameters for a diagnostics view from a Device2: its model number, or an empty
 * string when there is none, and its serial number.
 */
package myq.sdk.internal.api.tracker.mappers.dealer_diagnostics

import myq.sdk.data.model.Device2

internal class DeviceDiagnosticsViewedMapper {

    fun map(data: Device2): Map<String, String> {
        val modelNumber = data.modelNumber
        return mapOf(
            KEY_MODEL_NUMBER to (modelNumber ?: ""),
            KEY_SERIAL_NUMBER to data.serialNumber,
        )
    }

    private companion object {
        private const val KEY_MODEL_NUMBER = "myq_device_model_number"
        private const val KEY_SERIAL_NUMBER = "myq_device_serial_number"
    }
}
