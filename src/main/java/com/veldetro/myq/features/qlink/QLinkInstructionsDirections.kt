/*
 * Builds the direction from the instructions screen to the pairing screen, carrying the device id;
 * only the companion factory can create it.
 */
package com.veldetro.myq.features.qlink

import android.os.Bundle
import androidx.navigation.NavDirections
import com.veldetro.android.liftmaster.myq.R

class QLinkInstructionsDirections private constructor() {
    private data class ActionInstructionsToPairing(
            val deviceId: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_instructions_to_pairing

        override fun getArguments(): Bundle {
            val result = Bundle()
            // The key "deviceId" must match the key that QLinkPairingFragmentArgs.fromBundle
            // reads, or pairing fails its argument check.
            result.putString("deviceId", this.deviceId)
            return result
        }
    }

    companion object {
        fun actionInstructionsToPairing(deviceId: String): NavDirections = ActionInstructionsToPairing(deviceId)
    }
}
