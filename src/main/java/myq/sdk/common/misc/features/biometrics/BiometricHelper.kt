package myq.sdk.common.misc.features.biometrics

import android.content.Context
import androidx.biometric.BiometricManager

/**
 * Answers what the device's biometric sign-in can do. Each call asks the system again, so an
 * enrolment made while the app runs is seen on the next call.
 */
class BiometricHelper(
    context: Context,
    private val biometricManager: BiometricManager = BiometricManager.from(context)
) {

    private fun status(): Int =
        biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)

    fun canAuthenticate(): Boolean = status() == BiometricManager.BIOMETRIC_SUCCESS

    /**
     * The hardware is there but no fingerprint or face is enrolled yet.
     */
    fun isNoneEnrolled(): Boolean = status() == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED

    fun isHardwareMissing(): Boolean = status() == BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
}
