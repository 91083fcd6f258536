/*
 * Builds the direction from the device screen to the instructions screen, carrying the device id;
 * the private constructor leaves the companion factory as the only way in.
 */
package com.veldetro.myq.features.qlink

import android.os.Bundle
import androidx.navigation.NavDirections
import com.veldetro.android.liftmaster.myq.R

class QLinkDeviceDirections private constructor() {
    private data class ActionDeviceToInstructions(
            val deviceId: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_device_to_instructions

        override fun getArguments(): Bundle {
            val result = Bundle()
            // The key "deviceId" must match the key that QLinkInstructionsFragmentArgs.fromBundle
            // reads.
            result.putString("deviceId", this.deviceId)
            return result
        }
    }

    companion object {
        fun actionDeviceToInstructions(deviceId: String): NavDirections = ActionDeviceToInstructions(deviceId)
    }
}
