/*
 * Gives the test screen its two argument-free directions, one to the failure screen and one to the
 * success screen.
 */
package com.veldetro.myq.features.qlink

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.veldetro.android.liftmaster.myq.R

class QLinkTestDirections private constructor() {
    companion object {
        fun toFail(): NavDirections = ActionOnlyNavDirections(R.id.actionTestToFail)

        fun toSuccess(): NavDirections = ActionOnlyNavDirections(R.id.actionTestToSuccess)
    }
}
