/*
 * Gives the pairing screen its one exit, an argument-free direction to the test screen built from
 * the action id alone.
 */
package com.veldetro.myq.features.qlink

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.veldetro.android.liftmaster.myq.R

class QLinkPairingDirections private constructor() {
    companion object {
        fun toTest(): NavDirections = ActionOnlyNavDirections(R.id.actionPairingToTest)
    }
}
