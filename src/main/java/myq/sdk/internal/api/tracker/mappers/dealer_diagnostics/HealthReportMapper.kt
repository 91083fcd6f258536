/*
 * Builds health report parameters from a Device2: model number, serial number, and one bracketed,
 * comma-separated string of its active fault codes.
 */
package myq.sdk.internal.api.tracker.mappers.dealer_diagnostics

import myq.sdk.data.model.Device2

internal class HealthReportMapper {

    fun map(data: Device2): Map<String, String> {
        // A missing state or missing fault list gives an empty list, and null or blank codes are
        // dropped.
        val errors: MutableList<String?> = data.state?.activeFaultCodes
            ?.map { it.code }
            ?.filterNot { it.isNullOrBlank() }
            ?.toMutableList() ?: mutableListOf()

        // A disallowed unattended close is reported as an error as well
        if (data.isUnattendedCloseAllowed == false) {
            errors.add("unattended_close")
        }

        // Example: codes A1 and B2 with unattended close disallowed give "[A1, B2,
        // unattended_close]", and no errors give "[]".
        return mapOf(
            KEY_MODEL_NUMBER to (data.modelNumber ?: ""),
            KEY_SERIAL_NUMBER to data.serialNumber,
            KEY_ERROR_CODES to errors.joinToString(", ", prefix = "[", postfix = "]"),
        )
    }

    private companion object {
        private const val KEY_MODEL_NUMBER = "myq_device_model_number"
        private const val KEY_SERIAL_NUMBER = "myq_device_serial_number"
        private const val KEY_ERROR_CODES = "error_code"
    }
}
