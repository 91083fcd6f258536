/*
 * Door device that only swaps in the garage door description string; everything else comes from
 * DoorDevice.
 */
package myq.sdk.data.model.devices

import android.content.Context
import myq.sdk.res.SR

class GarageDoorBasicDevice : DoorDevice() {

    override fun getDescription(context: Context): String {
        val description: String
        description = context.getString(SR.string.GarageDoor)
        return description
    }
}
