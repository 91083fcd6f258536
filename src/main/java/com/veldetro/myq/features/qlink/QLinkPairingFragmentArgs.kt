/*
 * Rebuilds the pairing screen's arguments from a Bundle and requires a non-null "deviceId" string,
 * which the fragment uses as a device serial.
 */
package com.veldetro.myq.features.qlink

import android.os.Bundle
import androidx.navigation.NavArgs

data class QLinkPairingFragmentArgs(
        val deviceId: String
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): QLinkPairingFragmentArgs {
            // Points the bundle at this class's loader before reading any value from it.
            bundle.classLoader = QLinkPairingFragmentArgs::class.java.classLoader
            val __deviceId : String?
            if (bundle.containsKey("deviceId")) {
                __deviceId  = bundle.getString("deviceId")
                if (__deviceId == null) {
                    throw IllegalArgumentException("Argument \"deviceId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"deviceId\" is missing and does not have an android:defaultValue")
            }

            return QLinkPairingFragmentArgs(__deviceId)
        }
    }
}
