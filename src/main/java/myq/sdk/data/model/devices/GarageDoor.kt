/*
 * Garage door variant of DoorDevice with its own description and its own drawable choice. It shows
 * the unknown icon while the device is unavailable or offline.
 */
package myq.sdk.data.model.devices

import android.content.Context
import myq.sdk.common.DoorState
import myq.sdk.res.SR

class GarageDoor : DoorDevice() {
    override fun getDescription(context: Context): String {
        return context.getString(SR.string.GarageDoor)
    }

    /**
     * Unlike the parent mapping, NOT_CLOSED_TILT_SWITCH shows the stopped drawable, and the
     * compact flag has no effect.
     */
    override fun getTypeResIdForMode(compact: Boolean): Int {
        if (needsStateRefresh) {
            return SR.drawable.garage_door_unknown
        } else {
            val state = state2

            return when (state) {
                DoorState.CLOSED -> SR.drawable.garage_door_closed
                DoorState.OPEN -> SR.drawable.garage_door_open
                DoorState.STOPPED, DoorState.NOT_CLOSED_TILT_SWITCH -> SR.drawable.garage_door_stopped
                DoorState.OPENING -> SR.drawable.garage_door_opening
                DoorState.CLOSING -> SR.drawable.garage_door_closing
                else -> SR.drawable.garage_door_unknown
            }
        }
    }
    
}
